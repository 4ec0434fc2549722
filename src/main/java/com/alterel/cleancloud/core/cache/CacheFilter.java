/*
 * Decides whether a cache path item applies to a requested clean type; CacheManager uses it to
 * drop path and pattern items before they are checked on disk.
 */
package com.alterel.cleancloud.core.cache;

import com.alterel.cleancloud.CachePathItem;

public final class CacheFilter {
    /**
     * @return true if the item passes this filter
     */
    public static boolean matches(int cleanType, CachePathItem pathQueryInfo) {
        boolean res = false;
        if (pathQueryInfo == null) {
            return false;
        }
        
        // Rules are tried in order inside do/while(false), and the first match breaks out with res
        // set.
        do {
            if (cleanType == -1
                    || pathQueryInfo.privacyType == -1) {
                break;
            }

            if (cleanType == 3
                    && pathQueryInfo.privacyType > 0) {
                res = true;
                break;
            }

            if (cleanType == 0
                    || cleanType == pathQueryInfo.cleanType) {
                res = true;
                break;
            }

            // Example: cleanType 4 against an item with cleanType 2 and dataType 65535 matches no
            // rule, so the method returns false.
            if (cleanType == 4
                    && (pathQueryInfo.cleanType == 1 ||
                    (pathQueryInfo.cleanType == 2 && pathQueryInfo.dataType != UNSET_VALUE))) {
                res = true;
                break;
            }

        } while (false);

        return res;
    }

    public static final int UNSET_VALUE = 65535;// 0xFFFF
}
