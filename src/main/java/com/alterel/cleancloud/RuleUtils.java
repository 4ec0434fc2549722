/*
 * A rule passes only if it has at least one exclude or pattern and its category is 2, 3 or 5. The
 * do-while block exists only so that break can jump to the false return, and a null rule throws
 * NullPointerException.
 */
package com.alterel.cleancloud;

public class RuleUtils {
    public static boolean isValidRule(CloudRule rule) {
        do {
            if ((rule.excludes == null || rule.excludes.isEmpty()) &&
                    (rule.patterns == null || rule.patterns.isEmpty())) {
                break;
            }

            if (rule.category != 2
                    && rule.category != 3
                    && rule.category != 5) {
                break;
            }

            return true;
        } while (false);
        return false;
    }
}
