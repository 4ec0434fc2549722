/*
 * Presents the paths held by the owning scan task's path filter as the item collection of an
 * ItemSource.
 */
package com.alterel.rubbish;

import com.alterel.cleancloud.ItemSource;

import java.util.Collection;

class ItemProvider implements ItemSource {
    final RubbishFileScanTask owner;
    ItemProvider(RubbishFileScanTask task) { owner = task; }

    @Override
    public Collection getItems() {
        return owner.mPathFilter.getPaths();
    }
}
