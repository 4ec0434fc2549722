/*
 * Runs two pipelines over one local database and two network queues. Path scans build
 * ScanResultItem records keyed by segment hashes and go through ResidualScanWorker, whose hooks
 * call back into queryLocal, queryNetwork, needsNetwork and dispatchToCallback here. Name queries
 * build CloudQueryResult records and go through the query worker. The query entry points call
 * prepareQuery, which stamps the access time and schedules the refresh and flush timers at most
 * once until a timer clears its started flag. Name results whose entries exist on disk are
 * rescanned as paths, and the rescan reports back through ResidualResultForwarder.
 */
package com.alterel.cleancloud.core.residual;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.cleancloud.CloudDatabase;
import com.alterel.cleancloud.CleanCloudEnvironment;
import com.alterel.cleancloud.CloudQueryResult;
import com.alterel.cleancloud.CloudRecordInfo;
import com.alterel.cleancloud.CloudRule;
import com.alterel.cleancloud.CloudScanListener;
import com.alterel.cleancloud.GlobalTaskRunner;
import com.alterel.cleancloud.ItemSource;
import com.alterel.cleancloud.ResultEntry;
import com.alterel.cleancloud.ResultGroup;
import com.alterel.cleancloud.ScanCallback;
import com.alterel.cleancloud.ScanResultItem;
import com.alterel.cleancloud.ScanStats;
import com.alterel.cleancloud.core.CleanCloudCore;
import com.alterel.cleancloud.core.stats.CacheQueryState;
import com.alterel.cleancloud.core.stats.CacheStatus;
import com.alterel.cleancloud.core.util.DigestUtil;
import com.alterel.cleancloud.core.base.CountLimiter;
import com.alterel.cleancloud.core.base.PathCache;
import com.alterel.cleancloud.core.base.TimedTask;
import com.alterel.cleancloud.core.cache.StatsBucket;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Residual-path cloud database. primaryTask scans ScanResultItem paths and secondaryTask runs
 * CloudQueryResult name queries, and both share scanGate. The scan and batch entry points return
 * false or null until initialize has set initialized.
 */
public class ResidualCloudQueryImpl implements CloudDatabase {
    public static final String TAG = "KResidualCloudQueryImpl";
    private boolean initialized;
    private CleanCloudEnvironment config;
    private ResidualLocalQuery pathResolver;
    private ResidualScanWorker primaryTask;
    private ResidualQueryWorker secondaryTask;
    private ResidualPathQueue primaryQueue;
    private ResidualResultQueue secondaryQueue;
    /**
     * Driven by refreshPolicy, so each run calls clearSession; primaryStarted tracks whether it is
     * scheduled.
     */
    private TimedTask primaryTimer;
    /**
     * Driven by flushPolicy, so each run calls flushStats; secondaryStarted tracks whether it is
     * scheduled.
     */
    private TimedTask secondaryTimer;
    /**
     * Receives the name pipeline's counts (secondaryTask, secondaryQueue) and the match counts
     * from dispatchToLegacyCallback, despite the primary name.
     */
    private volatile StatsBucket primaryStats;
    /**
     * Receives the path pipeline's counts (primaryTask, primaryQueue) and the match counts from
     * dispatchToCallback.
     */
    private volatile StatsBucket secondaryStats;
    private String locale;
    private ItemSource itemSource;
    private PathCache pathCache;
    private ResidualCacheSync cacheSync;
    /**
     * One limiter shared by both workers, attached in initialize; upgrade refreshes it and
     * getPendingCount reads it.
     */
    private CountLimiter scanGate;
    /**
     * Shared by both pipelines for request numbers; the first nextSequence call returns 1.
     */
    private AtomicInteger sequence;
    /**
     * Volatile so the unsynchronized first check in ensureSecondaryStarted sees writes from
     * flushStats on the timer thread.
     */
    private volatile boolean secondaryStarted;
    private volatile boolean primaryStarted;
    /**
     * Last query time, set by prepareQuery and read by both policies as the last access time.
     */
    private volatile long timestamp;
    private RefreshTaskPolicy refreshPolicy;
    private FlushTaskPolicy flushPolicy;

    /**
     * Builds the parts that need no Context, including the two policies, which the public
     * constructor's timers depend on.
     */
    private ResidualCloudQueryImpl() {
        this.initialized = false;
        this.locale = "en";
        this.itemSource = null;
        this.cacheSync = new ResidualCacheSync(this);
        this.pathCache = new PathCache();
        this.sequence = new AtomicInteger();
        this.secondaryStarted = false;
        this.primaryStarted = false;
        this.timestamp = 0L;
        this.refreshPolicy = new RefreshTaskPolicy(this);
        this.flushPolicy = new FlushTaskPolicy(this);
    }

    /**
     * Must chain to this() first, because the timers built below take refreshPolicy and
     * flushPolicy.
     */
    public ResidualCloudQueryImpl(Context context, CleanCloudEnvironment config) {
        this();
        this.config = config;
        this.scanGate = new CountLimiter();
        this.pathResolver = new ResidualLocalQuery(context, config);
        this.pathResolver.setDbOpener(CleanCloudCore.getInstance().getDbOpener());
        this.primaryTask = new ResidualScanWorker(this, context);
        this.secondaryTask = new ResidualQueryWorker(this, context);
        this.primaryQueue = new ResidualPathQueue(context, config);
        this.primaryQueue.setKeys((short)3001, "YOUR_API_KEY", "YOUR_API_SECRET");
        // Starts both queues on the "en" locale set by this(); setLanguage later updates both
        // queues and the resolver.
        this.primaryQueue.setLanguage(this.locale);
        this.secondaryQueue = new ResidualResultQueue(context, config);
        this.secondaryQueue.setKeys((short)3001, "YOUR_API_KEY", "YOUR_API_SECRET");
        this.secondaryQueue.setLanguage(this.locale);
        this.primaryTimer = new TimedTask(this.refreshPolicy);
        this.secondaryTimer = new TimedTask(this.flushPolicy);
        this.primaryStats = new StatsBucket(config, 3);
        this.secondaryStats = new StatsBucket(config, 1);
    }

    /**
     * Idempotent and always returns true; the shared limiter is attached only on the first call or
     * the first call after clearCache.
     */
    @Override
    public boolean initialize() {
        synchronized (this) {
            if (!this.initialized) {
                this.primaryTask.setLimiter(this.scanGate);
                this.secondaryTask.setLimiter(this.scanGate);
                this.initialized = true;
            }

            return true;
        }
    }

    @Override
    public void clearCache() {
        synchronized (this) {
            if (this.initialized) {
                // Reports the pending counts before the workers and resolver are torn down. This
                // also clears secondaryStarted, so the next query reschedules the flush timer.
                this.flushStats();
                this.itemSource = null;
                // Cleared before the timers are removed so that any policy posting in between is
                // refused by scheduleTask.
                this.initialized = false;
                this.scanGate.clear();
                this.primaryTask.stop();
                this.pathResolver.close();
                this.flush();
                this.pathCache.clearCache();
                this.cacheSync.clear();
                GlobalTaskRunner.getInstance().remove(this.secondaryTimer);
                GlobalTaskRunner.getInstance().remove(this.primaryTimer);
                // Resetting this lets the next prepareQuery reschedule the refresh timer after it
                // was removed above.
                this.primaryStarted = false;
                return;
            }
        }

    }

    /**
     * A null or empty locale is rejected and the current one is kept. New items carry the locale
     * in their name field.
     */
    @Override
    public boolean setLanguage(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return false;
        } else {
            this.locale = locale;
            this.pathResolver.setLanguage(locale);
            this.primaryQueue.setLanguage(locale);
            this.secondaryQueue.setLanguage(locale);
            return true;
        }
    }

    @Override
    public boolean setRootPath(String root) {
        return this.pathCache.setRoot(root);
    }

    @Override
    public void flush() {
    }

    @Override
    public String getRootPath() {
        return this.pathCache.getRoot();
    }

    @Override
    public String getDbPath() {
        return this.pathResolver.getDbPath();
    }

    @Override
    public CloudRecordInfo getRecord(int type, String label) {
        this.prepareQuery();
        return this.pathResolver.getRecord(type, label);
    }

    @Override
    public boolean setItemSource(ItemSource source) {
        if (source == null) {
            return false;
        } else {
            this.itemSource = source;
            return true;
        }
    }

    @Override
    public String getVersion() {
        return this.pathResolver.getVersion();
    }

    @Override
    public void reload() {
        this.pathCache.clearCache();
    }

    /**
     * Adds to both queues but returns only the path queue's result.
     */
    public boolean recordPath(String path, int i) {
        this.secondaryQueue.addIntParam(path, i);
        return this.primaryQueue.addIntParam(path, i);
    }

    public void discardPath(String invalidPath) {
    }

    private int nextSequence() {
        return this.sequence.incrementAndGet();
    }

    /**
     * One digest is reused for every path. Returns null if none can be created, and each item gets
     * a fresh rule and the current locale.
     */
    private Collection buildStatItems(Collection paths) {
        MessageDigest digest = DigestUtil.createDigest();
        if (digest == null) {
            return null;
        } else {
            ArrayList<ScanResultItem> items = new ArrayList<>(paths.size());
            Iterator<String> iterator = paths.iterator();

            while(iterator.hasNext()) {
                String path = iterator.next();
                PathHash extra = this.hashPath(digest, path);
                ScanResultItem item = new ScanResultItem();
                item.rule = new CloudRule();
                item.name = this.locale;
                item.extra = extra;
                item.path = path;
                items.add(item);
            }

            return items;
        }
    }

    /**
     * Same as buildStatItems, but it reads paths from ResultEntry objects.
     */
    private Collection buildStatItemsFromEntries(Collection entries) {
        MessageDigest digest = DigestUtil.createDigest();
        if (digest == null) {
            return null;
        } else {
            ArrayList<ScanResultItem> items = new ArrayList<>(entries.size());
            Iterator<ResultEntry> iterator = entries.iterator();

            while(iterator.hasNext()) {
                ResultEntry entry = iterator.next();
                PathHash extra = this.hashPath(digest, entry.path);
                ScanResultItem item = new ScanResultItem();
                item.rule = new CloudRule();
                item.name = this.locale;
                item.extra = extra;
                item.path = entry.path;
                // Links each entry to its scan item, so a rescan of fetched entries fills results
                // the name listener already holds.
                entry.item = item;
                items.add(item);
            }

            return items;
        }
    }

    /**
     * Builds name-query records keyed by the raw path, each with a fresh group and a file-name
     * hash.
     */
    private Collection buildQueryItems(Collection paths) {
        MessageDigest digest = DigestUtil.createDigest();
        if (digest == null) {
            return null;
        } else {
            ArrayList<CloudQueryResult> results = new ArrayList<>(paths.size());
            Iterator<String> iterator = paths.iterator();

            while(iterator.hasNext()) {
                String path = iterator.next();
                NameHash extra = this.hashFileName(digest, path);
                CloudQueryResult result = new CloudQueryResult();
                result.groups = new ResultGroup();
                result.name = this.locale;
                result.extra = extra;
                result.key = path;
                results.add(result);
            }

            return results;
        }
    }

    @Override
    public ScanResultItem[] queryItems(String path, boolean splitPath, boolean checkCloud, String lang) {
        // Separators are trimmed from both ends, so "/a/b/" becomes "a/b". A path of only
        // separators becomes empty and returns null.
        if (path != null && path.length() != 0) {
            while(path.startsWith(File.separator)) {
                path = path.substring(1);
            }

            while(path.endsWith(File.separator)) {
                path = path.substring(0, path.length() - 1);
            }

            if (path.length() == 0) {
                return null;
            } else {
                // An empty language falls back to the instance locale.
                if (TextUtils.isEmpty(lang)) {
                    lang = this.locale;
                }

                this.prepareQuery();
                final StringBuilder builder = new StringBuilder(path.length());
                Collection paths;
                int i;
                // For example, "a/b/c" queries "a", "a/b" and "a/b/c", in that order.
                if (splitPath) {
                    // Query every ancestor prefix of the path as well.
                    String[] groups = path.split("/");
                    paths = new ArrayList<>(groups.length);

                    for(i = 0; i < groups.length; ++i) {
                        builder.append(groups[i]);
                        paths.add(builder.toString());
                        builder.append(File.separator);
                    }
                } else {
                    paths = new ArrayList<>(1);
                    paths.add(path);
                }

                Collection<ScanResultItem> items = this.buildStatItems(paths);
                this.pathResolver.queryPaths(items, checkCloud, lang);

                // Two passes: the first counts matches of type 0 with category 2, so the array is
                // sized exactly and null is returned when none match.
                int count = 0;
                for (ScanResultItem item : items) {
                    if (item.type == 0 && item.rule.category == 2) {
                        ++count;
                    }
                }

                if (count > 0) {
                    ScanResultItem[] retval = new ScanResultItem[count];
                    int index = 0;
                    for (ScanResultItem item : items) {
                        if (item.type == 0 && item.rule.category == 2) {
                            if (index >= count) {
                                return retval;
                            }
                            retval[index] = item;
                            ++index;
                        }
                    }
                    return retval;
                }

                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean scanWithCallback(Collection paths, ScanCallback callback, boolean refresh, boolean immediate) {
        // Rejects calls before initialize and null or empty input. Each accepted call takes a
        // fresh sequence.
        return !this.initialized || paths == null || callback == null || paths.isEmpty() ? false : this.queryWithSequence(this.nextSequence(), paths, callback, refresh, immediate);
    }

    /**
     * Also used by dispatchToCallback to rescan uncached items under the original sequence, with
     * refresh and immediate both false.
     */
    private boolean queryWithSequence(int sequence, Collection paths, ScanCallback callback, boolean refresh, boolean immediate) {
        this.prepareQuery();
        callback.onStep(sequence);
        Collection<ScanResultItem> items = this.buildStatItems(paths);
        // The answers of the deep query (immediate: every item asked on the network) are final.
        if (immediate) {
            for (ScanResultItem item : items) {
                item.installState = 1;
            }
        }
        return this.primaryTask.query(items, callback, refresh, immediate, sequence);
    }

    // Key is the hash of the first segment, '+' the hash of the second segment, '+' the rest of the path.
    private PathHash hashPath(MessageDigest digest, String path) {
        PathHash result = new PathHash();
        // For a null or empty path, or no digest, the PathHash is returned with neither field set.
        if (!TextUtils.isEmpty(path) && digest != null) {
            result.hash = DigestUtil.hash(digest, path);
            // n1 is the last index and n2 the first separator. For "a/b/c/d", n2 is 1 and n3 is 3,
            // so the key is hash("a")+'+'+hash("b")+'+'+"c/d".
            int n1 = path.length() - 1;
            int n2 = path.indexOf(File.separatorChar);
            // With no separator, as in "a", the key is the full-path hash.
            if (-1 == n2) {
                result.key = result.hash;
            } else {
                StringBuilder builder = new StringBuilder();
                String str1 = path.substring(0, n2);
                String str2 = null;
                String parent = null;
                // A trailing separator ends the key early: "a/" gives hash("a"), and "a/b/" gives
                // hash("a")+'+'+hash("b").
                if (n2 != n1) {
                    int n3 = path.indexOf(File.separatorChar, n2 + 1);
                    if (-1 == n3) {
                        str2 = path.substring(n2 + 1);
                    } else {
                        str2 = path.substring(n2 + 1, n3);
                        if (n3 != n1) {
                            parent = path.substring(n3 + 1);
                        }
                    }
                }

                if (str1 != null) {
                    builder.append(DigestUtil.hash(digest, str1));
                }

                if (str2 != null) {
                    String md5 = DigestUtil.hash(digest, str2);
                    builder.append('+');
                    builder.append(md5);
                }

                if (parent != null) {
                    builder.append('+');
                    builder.append(parent);
                }

                result.key = builder.toString();
            }
        }

        return result;
    }

    /**
     * Hashes the whole path with the digest's name hash; no key is set.
     */
    private NameHash hashFileName(MessageDigest digest, String path) {
        NameHash result = new NameHash();
        result.hash = DigestUtil.hashName(digest, path);
        return result;
    }

    /**
     * Path-worker hook that resolves items against the local database; the callback is not used.
     */
    protected boolean queryLocal(Collection collection, ScanCallback callback) {
        return this.pathResolver.queryLocal(collection);
    }

    /**
     * Path-worker hook that sends items to the path queue together with the callback.
     */
    protected boolean queryNetwork(Collection collection, ScanCallback callback) {
        return this.primaryQueue.query(collection, callback);
    }

    /**
     * An item needs the network when its rule has category 0 or its stored answer is stale. The
     * callback is not consulted.
     */
    protected boolean needsNetwork(ScanResultItem item, ScanCallback callback) {
        return item.rule.category == 0 || item.stale;
    }

    /**
     * Path-worker hook that tallies outcomes and feeds level-1 matches to the local cache. It
     * rescans any items the path cache and cacheSync report as uncached, then always ends with
     * onFoundBatch.
     */
    protected void dispatchToCallback(Collection collection, ScanCallback callback, boolean refresh, int sequence, int action, int arg) {
        int unresolved = 0;
        int discarded = 0;
        int resolved = 0;
        int background = 0;

        LinkedList pathList = null;
        Iterator<ScanResultItem> items = collection.iterator();

        while (items.hasNext()) {
            ScanResultItem item = items.next();

            // Matches of type 0, level 1 and non-zero category are collected to update the local
            // cache.
            if (item.type == 0 && item.level == 1 && item.rule != null && item.rule.category != 0) {
                if (pathList == null) {
                    pathList = new LinkedList();
                }

                pathList.add(item);
            }

            // A stale item that still has a non-zero type is promoted to type 0, level 3, and is
            // then counted as discarded.
            if (item.type != 0 && item.stale && item.rule != null && item.rule.category != 0) {
                item.type = 0;
                item.level = 3;
            }

            // Only type-0 items with non-zero category are counted. Three such items at levels 1,
            // 2 and 3 give background 3 and one each of resolved, unresolved and discarded.
            if (item.type != 0 || item.rule.category == 0) {
                continue;
            }

            ++background;
            switch (item.level) {
                case 1:
                    ++resolved;
                    break;
                case 2:
                    ++unresolved;
                    break;
                case 3:
                    ++discarded;
                    break;
            }
        }

        // Argument order is unresolved, discarded, resolved, then total.
        this.secondaryStats.addMatchCounts(unresolved, discarded, resolved, background);
        this.pathResolver.updateCache(pathList);
        // The current item source is handed over before filtering, because clearCache sets it to
        // null.
        this.cacheSync.setSource(this.itemSource);
        Collection uncached = ResidualResultFilter.collectUncached(collection, this.pathCache, this.cacheSync);
        if (callback != null) {
            // onFound is told the next sequence number. The rescan then re-enters this method
            // through the worker, under the original sequence.
            if (uncached != null && !uncached.isEmpty()) {
                callback.onFound(sequence, uncached, this.nextSequence());
                this.queryWithSequence(sequence, uncached, callback, false, false);
            }

            callback.onFoundBatch(sequence, collection, refresh);
        }
    }

    protected boolean shouldStop(ScanCallback callback) {
        return callback.isStopped();
    }

    /**
     * Blocks the caller. It returns the CloudQueryResult collection built from paths once await
     * returns, reading results from the same objects the worker fills.
     */
    @Override
    public Collection queryBatch(Collection paths, boolean refresh, long timeout) {
        if (!this.initialized) {
            return null;
        } else if (paths != null && !paths.isEmpty()) {
            // The input collection of path strings is replaced by the built records, which are
            // what the method returns.
            paths = this.buildQueryItems(paths);
            if (paths == null) {
                return null;
            } else {
                this.prepareQuery();
                BlockingQueryListener callback = new BlockingQueryListener(paths);
                int sequence = this.nextSequence();
                callback.onStep(sequence);
                // The caller's refresh flag goes in the slot where scanWithListener passes
                // immediate, and the third argument is fixed to false.
                this.secondaryTask.query(paths, callback, false, refresh, sequence);
                callback.await(timeout);
                // Called after await returns, whether or not the worker finished.
                callback.release();
                return paths;
            }
        } else {
            return null;
        }
    }

    /**
     * Asynchronous counterpart of queryBatch. It rejects calls before initialize and null or empty
     * input, and results arrive through the listener.
     */
    @Override
    public boolean scanWithListener(Collection paths, CloudScanListener callback, boolean refresh, boolean immediate) {
        if (!this.initialized || paths == null || callback == null || paths.isEmpty()) {
            return false;
        } else {
            this.prepareQuery();
            int sequence = this.nextSequence();
            callback.onStep(sequence);
            Collection<CloudQueryResult> items = this.buildQueryItems(paths);
            return this.secondaryTask.query(items, callback, refresh, immediate, sequence);
        }
    }

    @Override
    public CloudQueryResult queryResult(String path, boolean refresh, long timeout) {
        ArrayList<String> paths = new ArrayList<String>(1);
        paths.add(path);
        Collection results = this.queryBatch(paths, refresh, timeout);
        // Runs a batch of one path. Returns null when the batch gives nothing, including before
        // initialize.
        return results == null || results.isEmpty() ? null : (CloudQueryResult)results.iterator().next();
    }

    /**
     * Name-pipeline counterpart of queryLocal; the listener is not used.
     */
    protected boolean queryLocalNames(Collection collection, CloudScanListener callback) {
        return this.pathResolver.queryLocalResults(collection);
    }

    protected boolean queryNetworkNames(Collection collection, CloudScanListener callback) {
        return this.secondaryQueue.query(collection, callback);
    }

    protected boolean nameNeedsNetwork(CloudQueryResult result, CloudScanListener callback) {
        // A result needs the network when its group type is 0 or its stored answer is stale.
        return result.groups.type == 0 || result.stale;
    }

    /**
     * Name-pipeline dispatch. It sorts results into those with an entry present on disk (updated)
     * and the rest (cached). Present entries are rescanned as paths, and cached results are
     * reported at once.
     */
    protected void dispatchToLegacyCallback(Collection collection, CloudScanListener callback, boolean refresh, int sequence, int count, int sum) {
        LinkedList<CloudQueryResult> updated = null;
        LinkedList<CloudQueryResult> cached = null;
        LinkedList<ResultEntry> fetched = null;

        int matched = 0;
        int background = 0;
        int unresolved = 0;
        int discarded = 0;

        LinkedList<CloudQueryResult> notified = null;
        Iterator<CloudQueryResult> results = collection.iterator();

        while (results.hasNext()) {
            CloudQueryResult result = results.next();

            // Successful state-1 results with a non-zero group type are sent to updateResultCache.
            if (result.code == 0 && result.state == 1 && result.groups != null && result.groups.type != 0) {
                if (notified == null) {
                    notified = new LinkedList<CloudQueryResult>();
                }

                notified.add(result);
            }

            // A failed result with a stale stored answer and a non-zero group type is treated as
            // success with state 3.
            if (result.code != 0 && result.stale && result.groups != null && result.groups.type != 0) {
                result.code = 0;
                result.state = 3;
            }

            // Any result with a non-empty entry list becomes group type 3 and success. A timed-out
            // result is then marked state 2.
            if (result.groups != null && result.groups.items != null && !result.groups.items.isEmpty() && result.groups.type != 3) {
                result.groups.type = 3;
                if (result.code != 0) {
                    result.code = 0;
                }

                if (result.timedOut && result.state != 2) {
                    result.state = 2;
                }
            }

            if (result.code == 0 && result.groups != null && result.groups.items != null && !result.groups.items.isEmpty()) {
                boolean present = false;
                Iterator<ResultEntry> entries = result.groups.items.iterator();


                while (entries.hasNext()) {
                    ResultEntry entry = entries.next();

                    if (TextUtils.isEmpty(entry.label)) {
                        continue;
                    }

                    // Entries with an empty label, or one the path cache cannot map to a path, are
                    // skipped.
                    String path = this.pathCache.buildPath(entry.label);
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }

                    entry.path = path;
                    // An entry is selected only if its root-prefixed file exists. For example,
                    // with labels "x" and "y" where only y's file exists, y goes to fetched and
                    // the result goes to updated.
                    entry.selected = (new File(this.pathCache.prefixRoot(entry.path))).exists();
                    if (entry.selected) {
                        if (fetched == null) {
                            fetched = new LinkedList<ResultEntry>();
                        }

                        fetched.add(entry);
                        present = true;
                    }
                }

                if (present) {
                    if (updated == null) {
                        updated = new LinkedList<CloudQueryResult>();
                    }

                    updated.add(result);
                }
                else {
                    if (cached == null) {
                        cached = new LinkedList<CloudQueryResult>();
                    }

                    cached.add(result);
                }
            }
            else {
                if (cached == null) {
                    cached = new LinkedList<CloudQueryResult>();
                }

                cached.add(result);
            }

            // Counts successful results with a non-zero group type: states 1, 2 and 3 go to
            // background, unresolved and discarded, and all of them go to matched.
            if (result.code != 0 || result.groups.type == 0) {
                continue;
            }

            ++matched;
            switch (result.state) {
                case 1:
                    ++background;
                    break;
                case 2:
                    ++unresolved;
                    break;
                case 3:
                    ++discarded;
                    break;
            }
        }

        // Argument order is unresolved, discarded, background, then matched.
        this.primaryStats.addMatchCounts(unresolved, discarded, background, matched);
        this.pathResolver.updateResultCache(notified);

        if (updated != null && fetched != null) {
            // The follow-up scan gets its own sequence. The forwarder reports the updated results
            // to the listener under the original sequence.
            int flags = this.nextSequence();
            Collection<ScanResultItem> scanItems = this.buildStatItemsFromEntries(fetched);
            ResidualResultForwarder forwarder = new ResidualResultForwarder(sequence, refresh, callback, updated);
            this.primaryTask.query(scanItems, forwarder, false, false, true, flags);
        }

        if (cached != null && callback != null) {
            // When a rescan is pending, the completion flag sent here is false, and the forwarder
            // delivers the caller's refresh flag when the scan finishes.
            callback.onFound(sequence, cached, refresh && updated == null);
        }

    }

    protected boolean shouldStopLegacy(CloudScanListener callback) {
        return callback.isStopped();
    }

    /**
     * Refreshes the shared limiter and reschedules only the timers marked as started.
     */
    @Override
    public void upgrade() {
        this.scanGate.refresh();
        if (this.primaryStarted) {
            this.primaryTimer.schedule();
        }
        if (this.secondaryStarted) {
            this.secondaryTimer.schedule();
        }
    }

    @Override
    public int getPendingCount(long timeoutMs, boolean wait) {
        return this.scanGate.getPendingCount(timeoutMs, wait);
    }

    /**
     * Reads only the path pipeline (primaryQueue, primaryTask).
     */
    @Override
    public ScanStats getStatistics() {
        ScanStats stats = new ScanStats();
        CacheQueryState queryState = this.primaryQueue.getStats();
        stats.cloudItemCount = queryState.itemCount;
        stats.cloudQueryCount = queryState.queryCount;
        // Success is network queries minus failures: 10 network queries with 3 failures give 7,
        // which also sets hasCloudResult.
        stats.cloudSuccessCount = queryState.netQueryCount - queryState.failedQueryCount;
        stats.cloudFailureCount = queryState.failedQueryCount;
        stats.cloudTimeoutCount = queryState.timeoutErrorCount;
        CacheStatus cacheStatus = this.primaryTask.getStatus();
        stats.cacheItemCount = cacheStatus.itemCount;
        stats.cacheLookupCount = cacheStatus.lookupCount;
        stats.cacheQueryCount = cacheStatus.queryCount;
        stats.cacheHitCount = cacheStatus.hitCount;
        stats.cacheMissCount = cacheStatus.missCount;
        stats.hasCloudResult = stats.cloudSuccessCount > 0;
        stats.endTime = System.currentTimeMillis();
        return stats;
    }

    /**
     * Run by the refresh timer. Caches are cleared only if the resolver closed as idle. Clearing
     * primaryStarted lets the next query reschedule the timer.
     */
    final boolean clearSession() {
        boolean value = this.pathResolver.closeIfIdle();
        if (value) {
            this.pathCache.clearCache();
            this.cacheSync.clear();
            this.scanGate.clearExpired();
            this.primaryStarted = false;
        }

        return value;
    }

    /**
     * Run by the flush timer and by clearCache. Clearing secondaryStarted lets the next
     * prepareQuery reschedule the flush timer.
     */
    final boolean flushStats() {
        synchronized (this.secondaryTimer) {
            if (this.secondaryStarted) {
                this.secondaryStarted = false;
            }
        }

        // The name pipeline reports into primaryStats only after at least one query. Its queue and
        // worker counts are reset after being copied, so each report covers one period.
        synchronized (this.primaryStats) {
            CacheStatus stats = this.secondaryTask.getStatus();
            if (stats.queryCount > 0) {
                this.primaryStats.setQueryState(this.secondaryQueue.getStats());
                this.secondaryQueue.resetStats();
                this.primaryStats.setCacheStatus(stats);
                this.secondaryTask.resetStatus();
                this.primaryStats.report();
            }
        }

        // The path pipeline reports into secondaryStats under the same rule.
        synchronized (this.secondaryStats) {
            CacheStatus stats = this.primaryTask.getStatus();
            if (stats.queryCount > 0) {
                this.secondaryStats.setQueryState(this.primaryQueue.getStats());
                this.primaryQueue.resetStats();
                this.secondaryStats.setCacheStatus(stats);
                this.primaryTask.resetStatus();
                this.secondaryStats.report();
            }
        }

        return true;
    }

    boolean scheduleTask(Runnable task, long delay) {
        // Refused before initialize or after clearCache. Any earlier posting of the same runnable is
        // removed before it is posted again.
        if (!this.initialized) {
            return false;
        } else {
            GlobalTaskRunner.getInstance().remove(task);
            return GlobalTaskRunner.getInstance().postDelayed(task, delay);
        }
    }

    /**
     * The timestamp is set before the timers are scheduled, so a new timer reads the current
     * access time.
     */
    private void prepareQuery() {
        this.setTimestamp(System.currentTimeMillis());
        this.ensurePrimaryStarted();
        this.ensureSecondaryStarted();
    }

    /**
     * Double-checked on the timer's lock, so concurrent queries schedule the timer once; the
     * volatile flag makes the outer check valid.
     */
    private void ensurePrimaryStarted() {
        if (!this.primaryStarted) {
            synchronized (this.primaryTimer) {
                if (!this.primaryStarted) {
                    this.primaryTimer.schedule();
                    this.primaryStarted = true;
                }
            }
        }

    }

    private void ensureSecondaryStarted() {
        if (!this.secondaryStarted) {
            synchronized (this.secondaryTimer) {
                if (!this.secondaryStarted) {
                    this.secondaryTimer.schedule();
                    this.secondaryStarted = true;
                }
            }
        }

    }

    /**
     * Read by both policies as their last access time.
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
