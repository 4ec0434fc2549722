/*
 * Finds leftover folders for one named entry on primary external storage by asking the cloud
 * database for rules. queryCloud, which scan also reaches, resets the counters, prepares the
 * database, queries by scanName and passes the result to scanWithResult. scanWithResult runs
 * handleCloudResult only while storage is available. Each selected entry of a type 3 group goes
 * through processItem, which validates the rule, sets label, records hasLeftovers or hasAdvice,
 * applies the filter and exclusion checks, and adds the entry's folder to paths when it exists.
 * The public fields hold the outcome for the caller.
 */
package com.alterel.scan;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alterel.cleancloud.CleanCloudConstants;
import com.alterel.cleancloud.CloudDatabase;
import com.alterel.cleancloud.CloudQueryResult;
import com.alterel.cleancloud.ResultEntry;
import com.alterel.cleancloud.ResultGroup;
import com.alterel.cleancloud.RuleUtils;
import com.alterel.cleancloud.core.CleanCloudFactory;
import com.alterel.device.StorageState;
import com.alterel.filter.FilterManager;
import com.alterel.rubbish.LocaleHelper;
import com.alterel.util.CustomPathFilter;
import com.alterel.util.NameUtils;
import com.ixvatra.security.update.FileReplacer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ResidualScanner {

    /**
     * scanNameKey is the NameUtils key of the name, compared with exclude entries in hasOtherPath.
     * The storage root is read once here and joined to every relative path later.
     */
    public ResidualScanner(String name, Context context) {
        pathChecker = new CustomPathFilter();

        scanName = name;

        scanNameKey = NameUtils.toKey(name);
        this.context = context;

        sdCardPath = Environment.getExternalStorageDirectory().toString();
    }

    /**
     * includeAll defaults to true. When it is false, only kind 1 rules add paths, although kinds 2
     * and 4 still set hasAdvice.
     */
    public void setIncludeAll(boolean value) {
        includeAll = value;
    }

    /**
     * Runs before each query, so paths from an earlier run do not carry over. label, hasLeftovers
     * and hasAdvice are not reset and carry across runs on the same instance.
     */
    private void resetCounters() {
        fileCount = 0;
        totalSize = 0;
        totalBytes = 0;
        paths.clear();
    }

    /**
     * Returns without effect unless the result holds a type 3 group with at least one item. Items
     * must be ResultEntry objects, or the cast throws ClassCastException.
     */
    protected void handleCloudResult(CloudQueryResult result) {

        ResultGroup groups = result.groups;

        if (groups == null) {
            return;
        }

        if (groups.items == null) {
            return;
        }
        if (groups.type != 3) {
            return;
        }
        if (groups.items == null) {
            return;
        }
        if (groups.items.size() <= 0) {
            return;
        }

        for (Object e : groups.items) {
            ResultEntry entry = (ResultEntry) e;
            // processItem checks selected again; this test only avoids the call.
            if (entry.selected) {
                processItem(entry);
            }
        }
    }

    /**
     * A null result falls back to a full query through scan. Otherwise the given result is
     * processed only if StorageState reports storage as available. A true return does not mean any
     * path was found.
     */
    public boolean scanWithResult(CloudQueryResult result) {
        boolean ret = false;
        if (result == null) {
            ret = scan();
        } else {
            resetCounters();

            if (StorageState.isAvailable(false)) {
                handleCloudResult(result);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Resets counters, queries the cloud database by scanName, and returns whatever scanWithResult
     * returns for that result, or false when there is none.
     */
    public boolean queryCloud() {

        boolean ret = false;
        resetCounters();

        CloudDatabase cloudDb = null;

        do {

            // Database setup runs in this order: prepare files, get the database, initialize, then
            // set the language and root path before the query is issued.
            FileReplacer.prepare();
            cloudDb = CleanCloudFactory.getDatabase();

            String key = LocaleHelper.getCurrentLocale();
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();

            cloudDb.initialize();
            cloudDb.setLanguage(key);
            cloudDb.setRootPath(root);

            CloudQueryResult result = cloudDb.queryResult(scanName, false, 7000);
            // With no result the run ends with false, and paths stays empty after resetCounters.
            if (result == null) {
                break;
            }
            ret = scanWithResult(result);

        } while (false);

        return ret;
    }

    public boolean scan() {

        return queryCloud();
    }
    /**
     * Example: sub "foo/bar" becomes the storage root, a separator, then "foo/bar". A null or
     * empty sub, a lone separator, or a path that does not exist is dropped.
     */
    private void addPathIfExists(String sub, boolean residual) {

        String path = null;
        do {

            if (TextUtils.isEmpty(sub)) {
                break;
            }

            if (sub.equals(File.separator)) {
                break;
            }

            path = sdCardPath + File.separator + sub;

            File f = new File(path);
            if (!f.exists()) {
                break;
            }

            path = f.getAbsolutePath();
            paths.add(path);
        } while (false);
    }

    /**
     * True for a null or empty collection.
     */
    static boolean isEmptyCollection(Collection coll) {
        return (coll == null) || (coll.isEmpty());
    }

    /**
     * Each failed check breaks out of the do-while block and skips the entry without touching
     * paths. Only an entry that passes every check reaches addPathIfExists.
     */
    private void processItem(ResultEntry entry) {

        do {
            if (!entry.selected) {
                break;
            }

            if (entry.item == null) {
                break;
            }

            if (entry.item.rule == null) {
                break;
            }
            if (!RuleUtils.isValidRule(entry.item.rule)) {
                break;
            }

            // label takes the rule title when label is empty or still equals scanName, ignoring
            // case, and falls back to scanName if it ends up empty. Example: label "" and title
            // "Foo" give "Foo", and a later title "Bar" leaves "Foo". A rule without info leaves
            // label untouched.
            if (entry.item.rule.info != null) {
                do {
                    if (!TextUtils.isEmpty(label)) {
                        if (!label.equalsIgnoreCase(scanName)) {
                            break;
                        }
                    }
                    label = entry.item.rule.info.title;
                } while (false);

                do {
                    if (!TextUtils.isEmpty(label)) {
                        break;
                    }
                    label = scanName;
                } while (false);
            }

            // only rule kinds 1, 2 and 4 are handled here
            if (entry.item.rule.kind != 1) {
                if (entry.item.rule.kind != 2) {
                    if (entry.item.rule.kind != 4) {
                        break;
                    }
                }
            }

            // The two flags are set before the includeAll and filter checks, so they report the
            // rule kinds seen even when no path is added.
            boolean residual = entry.item.rule.kind == 1;
            if (residual) {
                hasLeftovers = true;
            } else {
                hasAdvice = true;
            }

            if (!includeAll && !residual) {
                break;
            }

            int ruleId = entry.item.rule.ruleId;

            // FilterManager can hide a rule by its id under the residual key.
            if ((FilterManager.getInstance().isFiltered(CleanCloudConstants.FILTER_KEY_RESIDUAL, String.valueOf(ruleId)))) {
                break;
            }

            // Repeats a check that isValidRule has already passed.
            if (isEmptyCollection(entry.item.rule.excludes)) {
                if (isEmptyCollection(entry.item.rule.patterns)) {
                    break;
                }
            }

            // skip when another listed path is still present
            if (hasOtherPath(scanNameKey, entry.item.rule.excludes)) {
                break;
            }

            // skip when a pattern matches a folder other than this one
            Collection patterns = entry.item.rule.patterns;
            if (patterns != null) {
                if (patterns.size() > 0) {

                    // The folder list is fetched once per entry and reused for every pattern.
                    List folderList = pathChecker.getPaths();

                    boolean hasMatchedPattern = false;
                    for (Object p : patterns) {

                        String pattern = (String) p;
                        if (TextUtils.isEmpty(pattern)) {
                            continue;
                        }

                        // An empty folder list counts as a match, so then any non-empty pattern
                        // skips the entry.
                        boolean match = matchesAnyPattern(pattern, scanName, folderList);

                        if (match) {
                            hasMatchedPattern = true;
                            break;
                        }
                    }
                    if (hasMatchedPattern) {
                        break;
                    }
                }
            }

            // entry.path is taken as relative to the storage root.
            addPathIfExists(entry.path, residual);
        } while (false);
    }

    /**
     * Returns true on the first exclude, other than name itself, that pathChecker matches; null
     * excludes give false. Entries must be Strings.
     */
    public boolean hasOtherPath(String name, Collection excludes) {

        if (excludes != null) {
            for (Object s : excludes) {

                String path = (String) s;

                if (path.equals(name)) {
                    continue;
                }

                if (pathChecker.matchesPath(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An invalid pattern yields false, and the folder equal to exclude is skipped. matches needs
     * the whole name to fit: "cache.*" matches "cache_tmp" but not "my_cache".
     */
    public boolean matchesAnyPattern(String pattern, String exclude, List dirList) {
        boolean result = false;
        do {
            if (TextUtils.isEmpty(pattern)) {
                break;
            }

            // nothing to compare against counts as a match
            if (dirList.isEmpty()) {
                result = true;
                break;
            }

            Pattern p = null;
            try {
                p = Pattern.compile(pattern);
            } catch (PatternSyntaxException e) {
                break;
            }
            if (p == null) {
                break;
            }

            for (Object o : dirList) {
                String dir = (String) o;
                if (dir.equals(exclude)) {
                    continue;
                }

                Matcher m = p.matcher(dir);
                if (m == null) {
                    continue;
                }

                if (m.matches()) {
                    result = true;
                    break;
                }
            }

        } while (false);
        return result;
    }
    public String scanName = "";

    public String scanNameKey = "";

    /**
     * Display label for the scan, set by processItem from rule titles.
     */
    public String label = "";
    /**
     * Absolute paths of the existing folders to clean, filled by addPathIfExists.
     */
    public ArrayList paths = new ArrayList();

    public long fileCount = 0;

    public long totalSize = 0;

    public long totalBytes = 0;

    /**
     * Set once any kind 1 rule is seen; hasAdvice is set for kinds 2 and 4.
     */
    public boolean hasLeftovers = false;

    public boolean hasAdvice = false;

    Context context = null;
    private boolean includeAll = true;
    private String sdCardPath = null;
    private CustomPathFilter pathChecker = null;
}
