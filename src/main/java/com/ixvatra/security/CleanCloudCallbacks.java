/*
 * Gives CleanCloud a mostly fixed environment. Debug and online always report false, setValue
 * discards its input, and the product name is null. Account, permission, language and support
 * answers come from AppIdentity, FilterManager and LocaleHelper at call time.
 */
package com.ixvatra.security;

import android.content.Context;

import com.alterel.cleancloud.CleanCloudEnvironment;
import com.alterel.filter.FilterManager;
import com.alterel.rubbish.LocaleHelper;

/**
 * Environment handed to CleanCloud from the application constructor; permission checks go to
 * FilterManager, language to LocaleHelper.
 */
public class CleanCloudCallbacks extends CleanCloudEnvironment {

	@Override
	public boolean isDebugMode()
	{
		return false;
	}

	@Override
	public void setValue(String name, String value)
	{
	}

	@Override
	public boolean isOnline()
	{
		return false;
	}

	@Override
	public String getAccountId()
	{
		return AppIdentity.getAccountId();
	}

	@Override
	public String getProductName()
	{
		return null;
	}

	@Override
	public boolean isAllowed(String feature, String dataSet)
	{
		// The isFiltered result is returned as is, with no negation or caching.
		return FilterManager.getInstance().isFiltered(feature, dataSet);
	}
	
	
	
	@Override
	public String getLanguage() {
		return LocaleHelper.getCurrentLocale();
		
	}

	@Override
	public boolean isSupported(Context context) {
		return LocaleHelper.isFlagSet(context);
	}
}
