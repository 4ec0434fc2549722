/*
 * Accepts a directory entry name only when the whole name matches a regex given by
 * PackageCacheScanner.walkPaths. An empty or invalid regex leaves pattern null, so every name is
 * rejected.
 */
package com.alterel.rubbish;

import android.text.TextUtils;

import com.alterel.util.INameFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class PatternNameFilter implements INameFilter {
    final PackageCacheScanner scanner;
    private Pattern pattern = null;

    public PatternNameFilter(PackageCacheScanner owner, String regex) {
        scanner = owner;
        pattern = null;
        if (!TextUtils.isEmpty(regex)) {
            Pattern p = null;
            try {
                p = Pattern.compile(regex);
            } catch (PatternSyntaxException ignore) {
            }
            if (p != null) {
                pattern = p;
            }
        }
    }

    @Override
    public boolean accept(String parent, String name) {
        // Once the scanner's stop control reports stopped, every name is rejected, so listing
        // yields nothing.
        if (scanner.stopChecker != null && scanner.stopChecker.isStopped()) {
            return false;
        }

        if (pattern != null) {
            assert !TextUtils.isEmpty(name);
            Matcher m = pattern.matcher(name);
            // matches() requires a full match, e.g. the pattern "log" rejects "app.log".
            if (m != null && m.matches()) {
                return true;
            }
        }

        return false;
    }
}
