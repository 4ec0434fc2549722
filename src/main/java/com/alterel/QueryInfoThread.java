/*
 * Answers a queryInfo request on its own thread. It sets the cloud database to the current locale
 * and storage root, then for each path asks the client whether to stop, queries the database and
 * sends back the title it found. The client sees onProgress(total) first, then shouldSkip and
 * onInfo for each path, then onComplete.
 */
package com.alterel;

import android.os.Environment;
import android.text.TextUtils;

import com.alterel.cleancloud.CloudDatabase;
import com.alterel.cleancloud.ScanResultItem;
import com.alterel.cleancloud.core.CleanCloudFactory;
import com.alterel.rubbish.LocaleHelper;
import com.alterel.sdk.IQueryInfoCallback;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("rawtypes")
class QueryInfoThread extends Thread
{
    /**
     * Raw list whose elements are cast to String one at a time. A non-String element throws
     * ClassCastException and ends the thread with no onComplete.
     */
    final List paths;
    final IQueryInfoCallback callback;

    final CleanService.KSCleanerImp service;

	QueryInfoThread(CleanService.KSCleanerImp service, String threadName, IQueryInfoCallback callback, List paths)
	{
	    super(threadName);

	    this.service = service;
	    this.callback = callback;
	    this.paths = paths;
	}

	@Override
    public void run()
    {
		// Language and root path are set before the first query, so every query uses the same
		// locale and storage root.
		CloudDatabase cleanCloud = CleanCloudFactory.getDatabase();

		String locale = LocaleHelper.getCurrentLocale();
		String storageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

		// These three return values are not read.
		cleanCloud.initialize();
		cleanCloud.setLanguage(locale);
		cleanCloud.setRootPath(storageDirectory);

		int counter = 0;

		try
		{
            // The full path count is reported once, before any path is queried.
            this.callback.onProgress(this.paths.size());

            Iterator it = paths.iterator();
            while (it.hasNext())
            {
            	// For example, with three paths where the client answers true for the second, the
            	// client sees onProgress(3), shouldSkip(p1,1), onInfo(p1,…), shouldSkip(p2,2),
            	// then onComplete.
            	String path = (String) it.next();

            	// The counter is 1-based. A true answer stops the loop, and onComplete is still
            	// sent.
            	if (true == this.callback.shouldSkip(path, ++counter)) {
            		break;
            	}

            	ScanResultItem[] lines = cleanCloud.queryItems(path, true, true, locale);

            	// A path with no named item is reported with an empty string, never null.
            	String foundItem = "";

            	// Use the name from the last matching item that has one
            	if ((null != lines) && (lines.length > 0))
            	{
            		// Walks from the end, so the last item with a non-empty name wins.
            		for (int i = lines.length - 1; i >= 0; --i)
                    {
            			ScanResultItem scanResultItem = lines[i];

                		// Each link of the chain is checked for null, so an item missing its rule,
                		// its info or a non-empty title counts as unnamed.
                		if (null != scanResultItem && null != scanResultItem.rule && null != scanResultItem.rule.info && !TextUtils.isEmpty(scanResultItem.rule.info.title))
                		{
                			foundItem = scanResultItem.rule.info.title;
                			break;
                		}
                    }
            	}

            	this.callback.onInfo(path, foundItem);
            } // </while>

			this.callback.onComplete();
        }
		catch (android.os.RemoteException e)
		{
            // A failed callback ends the run, and onComplete is not sent.
            e.printStackTrace();
        }
    }
}
