package com.alterel.logging;

import com.alterel.func.cache.CacheFallback;
import com.alterel.func.cache.CacheQueryManager;
import com.alterel.func.cache.CacheQueryState;

/**
 * 缓存查询辅助工具.
 */
public final class CacheQueryHelper {

    /**
     * 查询缓存路径.
     * 
     * @param pkgName 包名
     * @param label 标签
     * @param type 类型.
     * @param defaultPath 默认路径
     */
    public static String queryCachePath(final String pkgName, final String label,
            final int type, final String defaultPath) {
        final CacheQueryManager cacheQueryManager = CacheQueryManager.getInstance();
        // With no state object, a miss cannot be told apart from an unfinished query.
        return cacheQueryManager.queryText(pkgName, label, type, defaultPath, null);
    }

    /**
     * 查询缓存路径.
     * 
     * @param pkgName 包名
     * @param label 标签
     * @param type 类型.
     * @param defaultPath 未使用
     * @param fallback 回退结果
     */
    public static String queryCachePathWithFallback(final String pkgName, final String label,
            final String defaultPath, final int type, final String fallback) {
        // defaultPath comes before type here, unlike queryCachePath.
        final CacheQueryState queryState = new CacheQueryState();
        final CacheQueryManager cacheQueryManager = CacheQueryManager.getInstance();

        // The state records whether the query ran to the end.
        String queryResult = cacheQueryManager.queryText(pkgName, label, type, null, queryState);
        if (queryResult != null) {
            return queryResult;
        } else {
            // A finished query with no result returns the caller's fallback. Otherwise
            // CacheFallback supplies the path.
            if (queryState.isCompleted()) {
                return fallback;
            } else {
                return new CacheFallback(null).getDefaultPath();
            }
            
        }
    }
}
