/*
 * Resolves a slash-separated relative path, where each segment is a regex, against the real
 * directory tree. Each level lists refDir through a CacheFileFilter for its segment, recurses into
 * the matches, and at the last segment collects the matches as File objects. The result is null
 * instead of an empty list when the path is empty, nothing matches, or the scan is cancelled.
 */
package com.alterel.cleancloud.core.cache;

import android.text.TextUtils;

import com.alterel.cleancloud.CacheScanCallback;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class CacheFileFinder
{
	public ArrayList findFiles(File rootDir, String relativePath, CacheScanCallback callback)
	{
		ArrayList ret = null;

		if (!TextUtils.isEmpty(relativePath))
		{
			// Example: "cache/.*\\.tmp" lists root entries named "cache", then the names under
			// each of them that match ".*\.tmp". A leading slash produces an empty first segment,
			// which matches nothing and yields null.
			String[] segments = relativePath.split("/");
			if (segments != null && segments.length >= 1)
			{
				ret = findFilesRecursive(rootDir, segments, 0, callback);
			}
		}

		return ret;
	}

	final boolean isAborted(CacheScanCallback callback)
	{
		return ((callback != null && callback.isCancelled()) ? true : false);
	}

	private ArrayList findFilesRecursive(File refDir, String[] pathSegments, int namePos,
                                         CacheScanCallback callback)
	{
		assert (pathSegments != null);
		assert (namePos < pathSegments.length);

		ArrayList ret = null;

		ArrayList temp = new ArrayList();
		FilenameFilter fileFilter = new CacheFileFilter(this, pathSegments[namePos], callback);
		// list() returns null when refDir is not a directory or cannot be read, which ends this
		// branch with null.
		String[] list = refDir.list(fileFilter);

		if (list != null && list.length != 0 && !isAborted(callback))
		{
			int nextSegIndex = namePos + 1;
			// Matches at earlier segments are treated as directories. A match that is a plain file
			// lists as null and adds nothing.
			if (pathSegments.length > nextSegIndex)
			{
				// iterate folders
				for (int i = 0; i < list.length; ++i)
				{
					File dir = new File(refDir, list[i]);
					// do recursive search
					ArrayList files = findFilesRecursive(dir, pathSegments, nextSegIndex, callback);
					if (files != null && !files.isEmpty())
					{
						temp.addAll(files);
					}

					list[i] = null; // free memory
				}
			}
			else
			{
				// last item to check
				for (int i = 0; i < list.length; ++i)
				{
					File f = new File(refDir, list[i]);
					temp.add(f);

					list[i] = null; // free memory
				}
			}

			// Returns null rather than an empty list, so callers must check for null.
			ret = temp.isEmpty() ? null : temp;
		}

		return ret;
	}
}
