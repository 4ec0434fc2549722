/*
 * Constants for the package cache: database file names, the query name, and server and CDN
 * endpoint lists for the /cps and /cpd paths. getHfDbName and getShowHfDbName choose between two
 * database names from the environment's online flag. A null environment counts as offline and
 * selects the names containing "_cn".
 */
package com.alterel.cleancloud.core.cache;

import com.alterel.cleancloud.CleanCloudEnvironment;

public class CacheConfig
{
	public static final String CC_PREFIX = "cc_c";
	public static final String CACHE_DB_NAME = "pkgcache_cache.db";
	private static final String HF_CN_DB_NAME = "pkgcache2_hf_cn.db";
	private static final String HF_EN_DB_NAME = "pkgcache2_hf_en.db";
	private static final String SHOW_HF_CN_DB_NAME = "pkgcache2_show_hf_cn.db";
	private static final String SHOW_HF_EN_DB_NAME = "pkgcache2_show_hf_en.db";

	/**
	 * Returns HF_EN_DB_NAME only when an environment is given and reports online; otherwise it
	 * returns HF_CN_DB_NAME.
	 */
	public static String getHfDbName(CleanCloudEnvironment environment)
	{
		boolean isOnline = (environment != null) && environment.isOnline();
		return isOnline ? HF_EN_DB_NAME : HF_CN_DB_NAME;
	}

	public static String getShowHfDbName(CleanCloudEnvironment environment)
	{
		boolean isOnline = (environment != null) && environment.isOnline();
		return isOnline ? SHOW_HF_EN_DB_NAME : SHOW_HF_CN_DB_NAME;
	}

	public static final String QUERY_NAME = "pkgquery";

	private static final String CPS_PATH = "/cps";
	private static final String CPD_PATH = "/cpd";

	/**
	 * CacheRequestBuilder passes this list as the primary endpoints and CPS_CDN_URLS as the
	 * alternative set. The entries are listed in the order they are offered to the base request
	 * class.
	 */
	public static final String[] CPS_URLS =
            {
                    "http://query.example" + CPS_PATH,
                    "http://203.0.113.1" + CPS_PATH,
                    "http://203.0.113.2" + CPS_PATH };

	public static final String[] CPS_CDN_URLS =
            {
                    "http://cdn.example" + CPS_PATH,
                    "http://203.0.113.3" + CPS_PATH,
                    "http://203.0.113.4" + CPS_PATH };

	public static final String[] CPD_URLS =
			{
					"http://query.example" + CPD_PATH,
					"http://203.0.113.1" + CPD_PATH,
					"http://203.0.113.2" + CPD_PATH };

	public static final String[] CPD_CDN_URLS =
			{
					"http://cdn.example" + CPD_PATH,
					"http://203.0.113.3" + CPD_PATH,
					"http://203.0.113.4" + CPD_PATH };

}
