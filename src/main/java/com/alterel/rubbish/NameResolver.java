/*
 * Implements the cloud name resolver by passing each name to the owning task's file utility.
 */
package com.alterel.rubbish;

class NameResolver implements com.alterel.cleancloud.NameResolver {
    final RubbishFileScanTask owner;

    NameResolver(RubbishFileScanTask task) {
        owner = task;
    }

    @Override
    public String resolve(String s) {
        return owner.mFileUtil.convertPath(s);
    }
}
