/*
 * Finds privacy-relevant history sources and deletes the ones the user selects, keeping them as
 * PriHistoryItem entries in one shared list. The sources are clipboard text, content providers
 * listed in a configured searchhistory table, the installed YouTube app, and a system
 * search-settings activity. scan clears the list and the stop flag, then runs the four add steps
 * in a fixed order; each step reports new items to the listener through onItemFound. clean takes
 * selected items out of the list and deletes each on its own HistoryRemoveTask thread, while
 * removeItem deletes one item on the caller's thread. Every read or write of the list, counters
 * included, holds the list's own monitor.
 */
package com.alterel.privacy.cleaner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.alterel.logging.AppLog;
import com.alterel.common.PackageUtils;
import com.alterel.privacy.data.SearchHistoryStore;
import com.alterel.privacy.cleaner.mode.AbstractCleaner;
import com.alterel.privacy.scanitem.PriHistoryItem;
import com.alterel.sdk.R;
import com.alterel.util.QueryCursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HistoryCleaner extends AbstractCleaner {
    public static final String GMAIL_PACKAGE = "com.google.android.gm";
    public static final String VENDING_PACKAGE = "com.android.vending";
    public static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
    /**
     * Comes from the "clipboard" system service and may be null, so every use checks it first.
     */
    private ClipboardManager cm;
    /**
     * Set by stopScan and cleared when a scan starts; after stopScan every later step of that scan
     * adds nothing.
     */
    private volatile boolean stopped = false;
    /**
     * Guarded by its own monitor, which is also held while listener callbacks such as onItemFound
     * and onItemRemoved run.
     */
    private List<PriHistoryItem> items = null;
    private SearchHistoryStore historyStore = null;
    private Context context = null;

    public HistoryCleaner(Context context) {
        super(AbstractCleaner.CLEANER_TYPE.HISTORY_CLEANER);
        this.context = context;
        this.cm = (ClipboardManager) context.getSystemService("clipboard");
        this.items = new ArrayList<>();
        this.historyStore = new SearchHistoryStore(context);
    }

    public SearchHistoryStore getHistoryStore() {
        return this.historyStore;
    }

    @Override // com.alterel.privacy.cleaner.mode.AbstractCleaner
    public int getScannedCount() {
        // Counts items whose checked flag is false. The clipboard item is unchecked, YouTube and
        // phone-search items are checked, and provider items keep PriHistoryItem's default.
        int i = 0;
        synchronized (this.items) {
            for (PriHistoryItem priHistoryItem : this.items) {
                if (!priHistoryItem.isChecked()) {
                    i++;
                }
            }
        }
        return i;
    }

    @Override // com.alterel.privacy.cleaner.mode.AbstractCleaner
    public int getItemCount() {
        int size;
        synchronized (this.items) {
            size = this.items.size();
        }
        return size;
    }

    @Override // com.alterel.privacy.cleaner.mode.AbstractCleaner
    public int getCleanedSize() {
        // Counts selected items, while getSelectedSize sums their visit counts: a selected
        // clipboard item (1) and a selected provider item (5) give 2 here and 6 there.
        int i = 0;
        synchronized (this.items) {
            for (PriHistoryItem priHistoryItem : this.items) {
                if (priHistoryItem.isSelected()) {
                    i++;
                }
            }
        }
        return i;
    }

    @Override // com.alterel.privacy.cleaner.mode.AbstractCleaner
    public int getTotalSize() {
        int i;
        synchronized (this.items) {
            i = 0;
            for (PriHistoryItem priHistoryItem : this.items) {
                // Visit counts can be -1 (the YouTube item, or a row whose useless column is
                // "-1"): not measured, so such an item adds nothing.
                i += Math.max(0, priHistoryItem.getVisitCount());
            }
        }
        return i;
    }

    @Override // com.alterel.privacy.cleaner.mode.AbstractCleaner
    public int getSelectedSize() {
        int i;
        synchronized (this.items) {
            i = 0;
            for (PriHistoryItem priHistoryItem : this.items) {
                if (priHistoryItem.isSelected()) {
                    i += Math.max(0, priHistoryItem.getVisitCount());
                }
            }
        }
        return i;
    }

    @Override // com.alterel.privacy.cleaner.mode.AbstractCleaner
    public void stopScan() {
        // Only raises the flag, so a running scan finishes its current provider and still fires
        // onScanFinish.
        this.stopped = true;
    }

    @Override // com.alterel.privacy.cleaner.mode.AbstractCleaner
    public void scan() {
        // Cleared first so a rescan does not append to the items of the previous scan, nor stop
        // at a stop left over from it.
        this.stopped = false;
        synchronized (this.items) {
            this.items.clear();
        }
        if (this.listener != null) {
            this.listener.onScanStart(getCleanerType());
        }
        // These calls fix the list order: clipboard, provider items, YouTube, then phone search.
        addClipboardItem();
        addSearchHistoryItems();
        addYoutubeItem();
        addPhoneSearchItem();
        if (this.listener != null) {
            this.listener.onScanFinish(getCleanerType());
        }
    }

    @Override // com.alterel.privacy.cleaner.mode.AbstractCleaner
    protected void clean() {
        if (this.listener != null) {
            this.listener.onCleanStart(getCleanerType());
        }
        // The list lock stays held while onItemRemoved runs and threads start. Deletion itself
        // happens on those threads, so onCleanFinish can fire before any history is actually gone.
        synchronized (this.items) {
            Iterator it = this.items.iterator();
            if (it == null) {
                return;
            }
            while (it.hasNext()) {
                PriHistoryItem priHistoryItem = (PriHistoryItem) it.next();
                if (priHistoryItem != null && priHistoryItem.isSelected()) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that a direct list remove would cause mid-iteration.
                    it.remove();
                    if (this.listener != null) {
                        this.listener.onItemRemoved(getCleanerType(), priHistoryItem);
                    }
                    new Thread(new HistoryRemoveTask(this, priHistoryItem)).start();
                }
            }
        }
        if (this.listener != null) {
            this.listener.onCleanFinish(getCleanerType());
        }
    }

    /**
     * Removes the first element equal to the item; an item that is already gone, for example one
     * taken out by clean, leaves the list unchanged.
     */
    private void removeFromList(PriHistoryItem priHistoryItem) {
        synchronized (this.items) {
            if (this.items.contains(priHistoryItem)) {
                this.items.remove(priHistoryItem);
            }
        }
    }

    /**
     * Picks the deletion by what the item carries. A provider item has a path (its authority),
     * which clearHistory gets. A path-less item with the Play Store package as its domain clears
     * market history, and priority 3 (set here only on the clipboard item) clears the clipboard.
     * The domain must be non-null whenever the path is empty; the phone-search item (priority 1)
     * reaches only the log line.
     */
    final void deleteHistory(PriHistoryItem priHistoryItem) {
        if (priHistoryItem.getPath() == null || priHistoryItem.getPath().length() <= 0) {
            if (priHistoryItem.getDomain().equals(VENDING_PACKAGE)) {
                this.historyStore.clearMarketHistory();
            } else if (priHistoryItem.getPriority() == 3) {
                clearClipboard();
            }
        } else {
            this.historyStore.clearHistory(priHistoryItem.getPath());
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Remove History --> dbid:");
        // For provider items, flags hold the searchhistory row _id, so the log shows that row.
        sb.append(Integer.toString(priHistoryItem.getFlags()));
        sb.append(" ");
        sb.append(priHistoryItem.getDomain());
        AppLog.log(sb.toString());
    }

    /**
     * Runs on the caller's thread, unlike clean. It fires onItemRemoved and onCleanFinish without
     * onCleanStart.
     */
    public void removeItem(PriHistoryItem priHistoryItem) {
        deleteHistory(priHistoryItem);
        removeFromList(priHistoryItem);
        if (this.listener != null) {
            this.listener.onItemRemoved(getCleanerType(), priHistoryItem);
            this.listener.onCleanFinish(getCleanerType());
        }
    }

    /**
     * Added only while the clipboard reports text. It is selected, with visit count 1, and
     * priority 3, which routes its deletion to clearClipboard. This method is public and reads the
     * flag left by the last scan or stopScan.
     */
    public void addClipboardItem() {
        if (!this.stopped && hasClipboardText()) {
            PriHistoryItem priHistoryItem = new PriHistoryItem();
            priHistoryItem.setIcon(this.context.getResources().getDrawable(R.drawable.clipboard_rubbish_icon));
            priHistoryItem.setDomain(this.context.getString(R.string.clipboard));
            priHistoryItem.setTitle(this.context.getString(R.string.clipboard));
            priHistoryItem.setUrl(this.context.getString(R.string.clip_board_history_desc));
            priHistoryItem.setChecked(false);
            priHistoryItem.setSelected(true);
            priHistoryItem.setVisitCount(1);
            priHistoryItem.setPriority(3);
            synchronized (this.items) {
                this.items.add(priHistoryItem);
                if (this.listener != null) {
                    this.listener.onItemFound(getCleanerType(), priHistoryItem);
                }
            }
        }
    }

    private void clearClipboard() {
        if (this.cm != null) {
            this.cm.setText("");
        }
    }

    /**
     * Returns null when there is no clipboard service or no text; otherwise it returns
     * String.valueOf of the clip's CharSequence.
     */
    public String getClipboardText() {
        return this.cm != null && hasClipboardText() ? String.valueOf(this.cm.getText()) : null;
    }

    private boolean hasClipboardText() {
        if (this.cm == null) {
            return false;
        }
        return this.cm.hasText();
    }

    /**
     * Needs config for the prepared query, and yields nothing when config is null or listing
     * providers fails.
     */
    private void addSearchHistoryItems() {
        List list;
        if (!this.stopped && this.config != null) {
            PackageManager packageManager = this.context.getPackageManager();
            try {
                // A null process name asks PackageManager for content providers from all
                // processes.
                list = packageManager.queryContentProviders(null, 0, 0);
            } catch (Exception e) {
                list = null;
            }
            if (list != null && !this.stopped) {
                Iterator it = list.iterator();
                // Columns come back as 0 authority, 1 useless, 2 _id, and bind index 1 is the
                // pkgname placeholder.
                QueryCursor cursor = this.config.prepareQuery(" SELECT authority, useless, _id FROM searchhistory WHERE pkgname=?".trim());
                try {
                    // A null cursor means the loop never runs, and the stop flag is checked again
                    // before each provider.
                    while (cursor != null && it.hasNext() && !this.stopped) {
                        ProviderInfo providerInfo = (ProviderInfo) it.next();
                        if (!providerInfo.enabled || !providerInfo.exported || providerInfo.authority == null || providerInfo.packageName == null || providerInfo.packageName.length() <= 0) {
                            continue;
                        }
                        try {
                            cursor.bindString(1, providerInfo.packageName);
                            if (cursor.query() != 1) {
                                continue;
                            }
                            String authority = cursor.getString(0);
                            int rowId = cursor.getInt(2);
                            // The stored authority must match the provider's own authority
                            // exactly, so a package whose authority changed is skipped.
                            if (TextUtils.isEmpty(authority) || !authority.equals(providerInfo.authority)) {
                                continue;
                            }
                            String useless = cursor.getString(1);
                            int visitCount;
                            // An empty useless column counts every entry; if counting fails, visitCount
                            // stays -1 and the provider is skipped.
                            if (TextUtils.isEmpty(useless)) {
                                visitCount = -1;
                                try {
                                    visitCount = this.historyStore.queryCount(authority);
                                } catch (Exception e) {
                                }
                                if (visitCount <= 0) {
                                    continue;
                                }
                            } else if (useless.equalsIgnoreCase("-1")) {
                                visitCount = -1;
                            } else {
                                // Example: a count of 10 and useless "3,7" give 10 - 2 = 8. If
                                // counting fails, total stays -1, the result is negative and the
                                // provider is skipped.
                                int total = -1;
                                try {
                                    total = this.historyStore.queryCount(authority);
                                } catch (Exception e) {
                                }
                                // entries listed as useless are not counted
                                visitCount = total - useless.split(",").length;
                                if (visitCount <= 0) {
                                    continue;
                                }
                            }
                            // Provider items are the only ones here that get a path, and
                            // deleteHistory hands that path to clearHistory.
                            PriHistoryItem priHistoryItem = new PriHistoryItem();
                            ApplicationInfo applicationInfo = providerInfo.applicationInfo;
                            priHistoryItem.setDomain(providerInfo.packageName);
                            priHistoryItem.setTitle(applicationInfo.loadLabel(packageManager).toString());
                            priHistoryItem.setIcon(applicationInfo.loadIcon(packageManager));
                            priHistoryItem.setUrl(this.context.getString(R.string.search_history));
                            priHistoryItem.setPath(authority);
                            priHistoryItem.setVisitCount(visitCount);
                            priHistoryItem.setSelected(true);
                            priHistoryItem.setCategory(useless);
                            priHistoryItem.setFlags(rowId);
                            priHistoryItem.setPriority(2);
                            synchronized (this.items) {
                                this.items.add(priHistoryItem);
                                if (this.listener != null) {
                                    this.listener.onItemFound(getCleanerType(), priHistoryItem);
                                }
                            }
                        } catch (SecurityException e) {
                            // provider not accessible, skip it
                        } catch (Exception e) {
                            // The wrapped exception still passes through the finally below, which
                            // resets the cursor, and then the outer catch ends the whole provider
                            // loop; items already added stay in the list.
                            throw new RuntimeException(e);
                        } finally {
                            // This also runs on every continue, so each provider's result is
                            // closed and its binding cleared before the next bind.
                            try {
                                cursor.closeCursor();
                                cursor.clearBindings();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    // any other failure ends the scan
                } finally {
                    // The prepared statement is closed once, after the loop, whether the loop
                    // ended normally or by exception.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Added only when the YouTube package lookup returns non-null. It has no path and visit count
     * -1, and is checked but not selected, so clean skips it by default.
     */
    public void addYoutubeItem() {
        if (!this.stopped) {
            PackageManager packageManager = this.context.getPackageManager();
            PackageInfo packageInfo = PackageUtils.findInstalledPackage(this.context, YOUTUBE_PACKAGE);
            if (packageInfo != null) {
                PriHistoryItem priHistoryItem = new PriHistoryItem();
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                priHistoryItem.setDomain(YOUTUBE_PACKAGE);
                priHistoryItem.setTitle(applicationInfo.loadLabel(packageManager).toString());
                priHistoryItem.setIcon(applicationInfo.loadIcon(packageManager));
                priHistoryItem.setPath(null);
                priHistoryItem.setVisitCount(-1);
                priHistoryItem.setCategory(null);
                priHistoryItem.setChecked(true);
                priHistoryItem.setSelected(false);
                priHistoryItem.setUrl(this.context.getString(R.string.search_history));
                synchronized (this.items) {
                    this.items.add(priHistoryItem);
                    if (this.listener != null) {
                        this.listener.onItemFound(getCleanerType(), priHistoryItem);
                    }
                }
            }
        }
    }

    public void addPhoneSearchItem() {
        // Added only when some activity handles the search-settings action; it is checked but
        // unselected, with priority 1 and no visit count set.
        if (!this.stopped && hasSearchSettings()) {
            PriHistoryItem priHistoryItem = new PriHistoryItem();
            priHistoryItem.setIcon(this.context.getResources().getDrawable(R.drawable.phone_search));
            priHistoryItem.setTitle(this.context.getString(R.string.phone_search));
            priHistoryItem.setDomain(this.context.getString(R.string.phone_search));
            priHistoryItem.setUrl(this.context.getString(R.string.search_history));
            priHistoryItem.setChecked(true);
            priHistoryItem.setSelected(false);
            priHistoryItem.setPriority(1);
            synchronized (this.items) {
                this.items.add(priHistoryItem);
                if (this.listener != null) {
                    this.listener.onItemFound(getCleanerType(), priHistoryItem);
                }
            }
        }
    }

    private boolean hasSearchSettings() {
        // MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT; a null
        // or empty result means no item.
        List<ResolveInfo> queryIntentActivities = this.context.getPackageManager().queryIntentActivities(new Intent("android.search.action.SEARCH_SETTINGS"), PackageManager.MATCH_DEFAULT_ONLY);
        if (queryIntentActivities == null || queryIntentActivities.size() <= 0) {
            return false;
        }
        return true;
    }
}
