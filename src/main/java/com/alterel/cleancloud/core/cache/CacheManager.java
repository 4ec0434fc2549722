/*
 * Coordinates cache scanning for packages. startScan wraps each PackageSource in a ScanEntry
 * carrying a name hash and passes the batch to the package-level dispatcher. Package lookups go
 * through queryRecords for the local record store and queryAndMarkMissing for the cloud.
 * dispatchResults saves cleanable matches, resolves their path and pattern lists on disk and sends
 * entries with found files to the item-level dispatcher; notifyCallback finishes that second
 * stage. initialize must run before startScan accepts work, and stop flushes statistics and shuts
 * both dispatchers down.
 */
package com.alterel.cleancloud.core.cache;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.cleancloud.CleanCloudEnvironment;
import com.alterel.cleancloud.CloudScanner;
import com.alterel.cleancloud.ItemGroup;
import com.alterel.cleancloud.PackageSource;
import com.alterel.cleancloud.ScanEntry;
import com.alterel.cleancloud.CachePathItem;
import com.alterel.cleancloud.core.stats.CacheQueryState;
import com.alterel.cleancloud.core.stats.CacheStatus;
import com.alterel.cleancloud.core.util.DigestUtil;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class CacheManager implements CloudScanner {
    /**
     * Package-level statistics, filled from queryDispatcher and packageQuery and locked on itself
     * while flushing.
     */
    private StatsBucket primaryStats;
    /**
     * Item-level statistics, filled from itemDispatcher and nameQuery and locked on itself while
     * flushing.
     */
    private StatsBucket secondaryStats;
    private TargetCacheHandler queryDispatcher;
    private ItemCacheHandler itemDispatcher;
    private CacheNameQuery nameQuery;
    private RecordStore recordStore;
    private CacheRequestBuilder packageQuery;
    /**
     * Set by initialize and cleared by stop, both under the instance lock; startScan reads it
     * without taking that lock.
     */
    private boolean initialized;
    /**
     * Holds the cache root; buildPath and prefixRoot turn stored relative paths into file paths
     * under it.
     */
    private com.alterel.cleancloud.core.base.PathCache cachePaths;
    private String language;
    /**
     * Source of request ids for startScan and for the item-level queries started by
     * dispatchResults; the first id issued is 1.
     */
    private AtomicInteger taskCounter;
    CacheFileFinder fileFinder;
    /**
     * Shared by both dispatchers once initialize runs; getPendingCount reads it and stop clears
     * it.
     */
    private com.alterel.cleancloud.core.base.CountLimiter countLimiter;
    private CleanCloudEnvironment config;

    /**
     * Both network queries start with "en", while recordStore starts with the core's current
     * language until setLanguage changes all three.
     */
    public CacheManager(Context ctx, CleanCloudEnvironment config) {
        language = "en";
        this.config = config;
        cachePaths = new com.alterel.cleancloud.core.base.PathCache();
        taskCounter = new AtomicInteger();
        fileFinder = new CacheFileFinder();
        primaryStats = new StatsBucket(config, 5);
        queryDispatcher = new TargetCacheHandler(this, ctx, primaryStats);
        secondaryStats = new StatsBucket(config, 7);
        itemDispatcher = new ItemCacheHandler(this, ctx);
        nameQuery = new CacheNameQuery(ctx, config);
        recordStore = new RecordStore(ctx, config);
        packageQuery = new CacheRequestBuilder(ctx, config);
        recordStore.setLanguage(com.alterel.cleancloud.core.CleanCloudCore.getInstance().getLanguage());
        countLimiter = new com.alterel.cleancloud.core.base.CountLimiter();
        packageQuery.setLanguage(language);
        packageQuery.setKeys((short) 3001, "YOUR_SECRET_KEY", "YOUR_PASSWORD_KEY");
        nameQuery.setLanguage(language);
        nameQuery.setKeys((short) 3001, "YOUR_SECRET_KEY", "YOUR_PASSWORD_KEY");
    }

    @Override
    public void resetStats() {
        primaryStats.reset();
        secondaryStats.reset();
    }

    @Override
    public void release() {
        cachePaths.clearCache();
    }

    @Override
    public String getRootPath() {
        return cachePaths.getRoot();
    }

    @Override
    public void stop() {
        synchronized (this) {
            if (initialized) {
                // Statistics are flushed before the counters are reset and the dispatchers stop,
                // so the final counts are still reported.
                flushPendingStats();
                countLimiter.clear();
                recordStore.close();
                itemDispatcher.stop();
                queryDispatcher.stop();
                packageQuery.resetStats();
                nameQuery.resetStats();
                initialized = false;
                resetStats();
            }
        }
    }

    @Override
    public boolean startScan(Collection queryItems, com.alterel.cleancloud.CacheScanCallback callback, boolean checkRecord,
            boolean immediate) {
        int taskId = 0;
        // Returns false and does nothing unless the manager is initialized, a callback is given
        // and the collection is non-empty.
        if (initialized && queryItems != null && callback != null && queryItems != null
                && !queryItems.isEmpty()) {
            // The new id reaches the callback through onProgress before any query starts.
            taskId = nextRequestId();
            callback.onProgress(taskId);
            ArrayList<ScanEntry> entries = new ArrayList<ScanEntry>(queryItems.size());
            // One digest instance is reused to hash every package name in the batch.
            MessageDigest digest = DigestUtil.createDigest();
            for (Object obj : queryItems) {
                PackageSource item = (PackageSource) obj;
                ScanEntry entry = new ScanEntry();
                entry.source = item;
                entry.language = getLanguage();
                entry.group = new ItemGroup();
                // PendingLists rides on entry.tag and starts with only the name hash;
                // dispatchResults later reads its path and pattern lists.
                PendingLists state = new PendingLists();
                state.nameHash = DigestUtil.computeHash(digest, item.name);
                entry.tag = state;
                entries.add(entry);
            }
            return queryDispatcher.query(entries, callback, checkRecord, immediate, taskId);
        }
        return false;
    }

    private int nextRequestId() {
        return taskCounter.incrementAndGet();
    }

    @Override
    public boolean initialize() {
        synchronized (this) {
            if (!initialized) {

                // Both dispatchers get the same limiter, so getPendingCount sees the work of both.
                queryDispatcher.setLimiter(countLimiter);
                itemDispatcher.setLimiter(countLimiter);

                initialized = true;
            }
            return initialized;
        }
    }

    /**
     * Moves each dispatcher's status and the matching cloud query statistics into its StatsBucket
     * and reports it. Each side is handled under its own bucket's lock. Always returns true.
     */
    private boolean flushPendingStats() {        
        synchronized (this.primaryStats) {
            CacheStatus recordStatus = queryDispatcher.getStatus();
            // A side that made no queries reports nothing and keeps its counters as they are.
            if (recordStatus.queryCount > 0) {
                CacheQueryState cloudStats = packageQuery.getStats();
                primaryStats.setQueryState(cloudStats);
                // Counters are reset right after they are copied, so the next flush counts only
                // newer queries.
                packageQuery.resetStats();
                primaryStats.setCacheStatus(recordStatus);
                queryDispatcher.resetStatus();
                primaryStats.report();
            }
        }

        synchronized (this.secondaryStats) {
            CacheStatus stats = itemDispatcher.getStatus();
            if (stats.queryCount > 0) {
                CacheQueryState cloudStats = nameQuery.getStats();
                secondaryStats.setQueryState(cloudStats);
                nameQuery.resetStats();
                secondaryStats.setCacheStatus(stats);
                itemDispatcher.resetStatus();
                secondaryStats.report();
            }
        }
        return true;
    }

    @Override
    public int getPendingCount(long timeoutMs, boolean wait) {
        return countLimiter.getPendingCount(timeoutMs, wait);
    }

    /**
     * Both network queries get the data version, but only packageQuery's result is returned.
     */
    public boolean setVersion(String ver, int dataMinorVer) {
        nameQuery.setDataVersion(ver, dataMinorVer);
        return packageQuery.setDataVersion(ver, dataMinorVer);
    }

    @Override
    public boolean setRootPath(String path) {
        return cachePaths.setRoot(path);
    }

    @Override
    public boolean setLanguage(String language) {
        // A null or empty language is rejected, and none of the three components is changed.
        if (TextUtils.isEmpty(language)) {
            return false;
        }

        this.language = language;
        recordStore.setLanguage(language);
        packageQuery.setLanguage(language);
        nameQuery.setLanguage(language);
        return true;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public CachePathItem[] queryItems(String name, boolean nameIsKeyword, boolean allSummary) {
        return recordStore.queryByName(name, nameIsKeyword, allSummary);
    }

    boolean queryRecords(Collection requests, com.alterel.cleancloud.CacheScanCallback callback) {
        return recordStore.query(requests, callback);
    }

    /**
     * When packageQuery.query returns false, entries still at type 0 are marked -1, while entries
     * that already have another type keep it.
     */
    boolean queryAndMarkMissing(Collection requests, com.alterel.cleancloud.CacheScanCallback callback) {
        boolean exists = packageQuery.query(requests, callback);
        if (!exists) {
            for (Object obj : requests) {
                ScanEntry entry = (ScanEntry) obj;
                if (entry.type == 0) {
                    entry.type = -1;
                }
            }
        }

        return exists;
    }

    /**
     * Splits package results into entries that are reported at once and entries whose found files
     * need an item-level name query. Null or empty input returns without calling the callback.
     */
    void dispatchResults(Collection entries, com.alterel.cleancloud.CacheScanCallback callback, boolean complete,
            int taskId, int status, int errorCount) {
        LinkedList<ScanEntry> unresolved = new LinkedList<ScanEntry>();
        if (null == entries) {
            return;
        }

        if (entries.size() == 0) {
            return;
        }

        LinkedList<ScanEntry> deletable = new LinkedList<ScanEntry>();
        LinkedList<ScanEntry> directResults = new LinkedList<ScanEntry>();
        int matchedSniffers = 0, matchedWrongs = 0, matchedKnowns = 0, matchedUnknowns = 0;
        // First pass: entries with type 0, cleanType 1 and a group of nonzero kind are saved to
        // the record store before any path is resolved.
        for (Object obj : entries) {
            ScanEntry entry = (ScanEntry) obj;
            if (entry.type != 0 || entry.cleanType != 1)
                continue;
            if (entry.group == null || entry.group.kind == 0)
                continue;

            if (deletable == null) {
                deletable = new LinkedList<ScanEntry>();
            }
            deletable.add(entry);
        }

        recordStore.saveResults(deletable);

        for (Object obj : entries) {
            ScanEntry entry = (ScanEntry) obj;
            // An ignored entry with nonzero type but a group of nonzero kind becomes a type 0,
            // cleanType 3 match, so it goes through path resolution below.
            if (entry.type != 0 && entry.ignored == true && entry.group != null
                    && entry.group.kind != 0) {
                entry.type = 0;
                entry.cleanType = 3;
            }

            // Entries with no usable match go straight to the unresolved list; the others have
            // their pending lists resolved into group.children.
            if (entry.type != 0 || entry.group == null || entry.group.kind == 0
                    || entry.cleanType == 0) {
                if (unresolved == null) {
                    unresolved = new LinkedList<ScanEntry>();
                }
                unresolved.add(entry);
            } else {
                // children starts empty for each resolution, and every pending list is cleared and
                // set to null after use, so its items are never resolved twice.
                entry.group.children = new LinkedList<CachePathItem>();
                PendingLists state = (PendingLists) entry.tag;
                if (state.paths != null) {
                    resolveFilePaths(state.paths, callback, entry, true);
                    state.paths.clear();
                    state.paths = null;
                }
                if (state.secondaryPaths != null) {
                    resolveFilePaths(state.secondaryPaths, callback, entry, false);
                    state.secondaryPaths.clear();
                    state.secondaryPaths = null;
                }
                if (state.patterns != null) {
                    resolvePatternPaths(state.patterns, callback, entry, true);
                    state.patterns.clear();
                    state.patterns = null;
                }
                if (state.secondaryPatterns != null) {
                    resolvePatternPaths(state.secondaryPatterns, callback, entry, false);
                    state.secondaryPatterns.clear();
                    state.secondaryPatterns = null;
                }
                // Entries whose paths matched nothing on disk are reported with the unresolved
                // ones.
                if (entry.group.children != null && entry.group.children.size() > 0) {
                    directResults.add(entry);
                } else {
                    unresolved.add(entry);
                }
            }

            // Tallies matches by cleanType for the package statistics. Example: one type 0 entry
            // with cleanType 2 adds 1 to matchedKnowns and 1 to matchedWrongs.
            if (entry.type == 0 && entry.group.kind != 0) {
                matchedKnowns++;
                if (entry.cleanType == 1) {
                    matchedSniffers++;
                } else if (entry.cleanType == 2) {
                    matchedWrongs++;
                } else if (entry.cleanType == 3) {
                    matchedUnknowns++;
                }
            }
        }

        primaryStats.addMatchCounts(matchedWrongs, matchedUnknowns, matchedSniffers, matchedKnowns);
        // Children of entries with found files are gathered into one item-level query; the
        // CacheTask built from the callback, taskId, directResults and complete goes to
        // itemDispatcher under a fresh request id.
        if (directResults != null && directResults.size() > 0) {
            LinkedList<CachePathItem> queryItems = new LinkedList<CachePathItem>();
            for (Object obj : directResults) {
                ScanEntry entry = (ScanEntry) obj;
                if (entry.type == 0 && entry.group != null
                        && entry.group.kind != 0) {
                    if (entry.group.children != null) {
                        primaryStats.addResultCount(entry.group.children.size());
                    }
                }

                for (Object o : entry.group.children) {
                    CachePathItem infoBean = (CachePathItem) o;
                    // Items with nonzero count and extra whose signature is neither system nor
                    // enabled are left out of the name query; CacheRecordCodec.applyResult leaves
                    // rule matches in exactly that state.
                    if (infoBean.count != 0
                            && infoBean.extra != 0
                            && infoBean.signature != null && !infoBean.signature.isSystem
                            && !infoBean.signature.isEnabled) {
                        continue;
                    }
                    queryItems.add(infoBean);
                }
            }

            CacheTask task = new CacheTask(callback, taskId, directResults, complete);
            itemDispatcher.query(queryItems, task, true, false, nextRequestId());
        }

        if (unresolved.size() > 0) {
            // The complete flag is passed on here only when no entry went to the item query;
            // otherwise it goes with the CacheTask.
            callback.onResults(taskId, unresolved, complete && (directResults == null || directResults.size() == 0));
        }
    }

    /**
     * Checks each plain path item that passes CacheFilter against the file system under the cache
     * root. It sets pathString and pathExists on each, and only items whose path exists are added
     * to the entry's group.
     */
    private void resolveFilePaths(Collection infos, com.alterel.cleancloud.CacheScanCallback callback,
            ScanEntry entry, boolean filesOnly) {
        LinkedList<CachePathItem> unresolved = new LinkedList<CachePathItem>();

        for (Object obj : infos) {
            CachePathItem infoItem = (CachePathItem) obj;
            if (TextUtils.isEmpty(infoItem.path)
                    || !CacheFilter.matches(entry.source.category, infoItem)) {
                continue;
            }

            String path = cachePaths.buildPath(infoItem.path);
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            // A null config lets every item through; otherwise an item is skipped when isAllowed
            // returns true for CC_PREFIX and its signId.
            if (null == config || !config.isAllowed(CacheConfig.CC_PREFIX, infoItem.signId)) {
                File file = new File(cachePaths.prefixRoot(path));
                infoItem.pathString = file.getPath();
                if (!file.exists()) {
                    infoItem.pathExists = false;
                    unresolved.add(infoItem);
                } else {
                    infoItem.pathExists = true;
                    entry.group.children.add(infoItem);
                }
            }
        }

    }

    /**
     * Expands pattern items. The part before the separator names a folder under the cache root,
     * and fileFinder matches the part after it inside that folder. Each found file becomes a clone
     * of the item added to the entry's group, so one pattern can add several children.
     */
    private void resolvePatternPaths(Collection infos, com.alterel.cleancloud.CacheScanCallback callback,
            ScanEntry entry, boolean relaxed) {
        for (Object obj : infos) {
            CachePathItem infoItem = (CachePathItem) obj;
            if (TextUtils.isEmpty(infoItem.path)
                    || !CacheFilter.matches(entry.source.category, infoItem)) {
                continue;
            }

            if (null == config || !config.isAllowed(CacheConfig.CC_PREFIX, infoItem.signId)) {
                // The path must be "folder//pattern" with exactly one separator. For example,
                // "a//b//c" or a trailing "a//" are skipped.
                String[] seg = infoItem.path.split("//");
                if (2 != seg.length) {
                    continue;
                }

                String folderPath = cachePaths.buildPath(seg[0]);
                if (TextUtils.isEmpty(folderPath)) {
                    continue;
                }

                File file = new File(cachePaths.prefixRoot(folderPath));
                // A missing folder drops the item, and nothing is added for it.
                if (!file.exists()) {
                    continue;
                }

                ArrayList<File> files = findMatchingFiles(file, seg[1], callback);
                if (null != files && files.size() != 0) {
                    for (File found : files) {
                        // Each clone keeps the item's rule fields but gets its own path and
                        // pathExists set to true.
                        CachePathItem cp = CachePathItem.cloneItem(infoItem);
                        cp.pathString = found.getPath();
                        cp.pathExists = true;
                        entry.group.children.add(cp);
                    }
                }
            }
        }
    }

    private ArrayList<File> findMatchingFiles(File file, String pattern, com.alterel.cleancloud.CacheScanCallback callback) {
        return fileFinder.findFiles(file, pattern, callback);
    }

    /**
     * Finishes an item-level query. Items with count 3 and extra 1 are saved to the record store,
     * and every item with nonzero count is tallied by extra into the item statistics. The task is
     * then processed with the given sequence. Example: an item with count 3 and extra 1 is saved
     * and counted once as known and once as sniffer.
     */
    void notifyCallback(Collection itemGroups, CacheTask task, boolean complete, int sequence,
            int status, int errorCount) {
        if (null == itemGroups) {
            return;
        }

        if (itemGroups.size() == 0) {
            return;
        }

        LinkedList<CachePathItem> namedItems = new LinkedList<CachePathItem>();
        int matchedSniffers = 0, matchedWrongs = 0, matchedKnowns = 0, matchedUnknowns = 0;
        for (Object obj : itemGroups) {
            CachePathItem item = (CachePathItem) obj;
            if (item.count == 3 && item.extra == 1) {
                namedItems.add(item);
            }
            // Items with count 0, the state applyResult gives to unmatched items, are skipped by
            // the counters but were still checked for saving above.
            if (item.count == 0) {
                continue;
            }
            matchedKnowns++;
            if (item.extra == 1) {
                matchedSniffers++;
            } else if (item.extra == 2) {
                matchedWrongs++;
            } else if (item.extra == 3) {
                matchedUnknowns++;
            }
        }

        secondaryStats.addMatchCounts(matchedWrongs, matchedUnknowns, matchedSniffers, matchedKnowns);

        recordStore.saveResults(namedItems);
        task.process(sequence, null, complete);
    }

    boolean queryNames(Collection requests, CacheTask task) {
        return nameQuery.query(requests, task);
    }

    boolean lookUpNames(Collection items, CacheTask task) {
        return recordStore.lookUpNames(items);
    }

    /**
     * An entry counts as unresolved when its group kind is 0 or it is marked ignored; group must
     * be non-null.
     */
    boolean isUnresolved(ScanEntry entry, com.alterel.cleancloud.CacheScanCallback callback) {
        return entry.group.kind == 0
                || (entry.ignored == true);
    }

    /**
     * A null callback counts as not cancelled.
     */
    boolean isCancelled(com.alterel.cleancloud.CacheScanCallback callback) {
        if ((null != callback) && callback.isCancelled()) {
            return true;
        }
        return false;
    }

}
