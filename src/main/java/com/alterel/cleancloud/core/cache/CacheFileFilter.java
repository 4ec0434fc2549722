/*
 * Accepts a directory entry when its lowercased name fully matches one path segment compiled as a
 * regex. It rejects everything once the scan callback reports cancellation. An empty or invalid
 * pattern leaves no pattern, so nothing is accepted.
 */
package com.alterel.cleancloud.core.cache;

import android.text.TextUtils;

import com.alterel.cleancloud.CacheScanCallback;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class CacheFileFilter implements FilenameFilter
{
	public CacheFileFilter(CacheFileFinder fileFinder, String pattern, CacheScanCallback callback)
	{
		super();
		m_fileFinder = fileFinder;
		m_pattern = null;
		m_callback = callback;

		Pattern p = null;
		if (!TextUtils.isEmpty(pattern))
		{
			try
			{
				// A syntax error is swallowed and m_pattern stays null, so this filter then
				// rejects every name.
				p = Pattern.compile(pattern);
			}
			catch (PatternSyntaxException ex)
			{
			}

			if (p != null)
			{
				m_pattern = p;
			}
		}
	}

	@Override
	public boolean accept(File dir, String name)
	{
		boolean ret = false;

		if (!m_fileFinder.isAborted(m_callback) && m_pattern != null)
		{
			assert (!TextUtils.isEmpty(name));
			// Only the name is lowercased, so pattern letters must be lowercase to match.
			// matches() requires the whole name to match, not just part of it.
			Matcher matcher = m_pattern.matcher(name.toLowerCase());
			if (matcher != null && matcher.matches())
			{
				ret = true;
			}
		}

		return ret;
	}

	final CacheFileFinder m_fileFinder;
	private Pattern m_pattern;
	private CacheScanCallback m_callback;
}
