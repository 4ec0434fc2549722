/*
 * One reply entry: applyResponse sets meta as the entry's group and puts lists in place of the
 * entry's tag.
 */
package com.alterel.cleancloud.core.cache;

import com.alterel.cleancloud.ItemGroup;

class CacheResponseItem
{
    public PendingLists lists;
    public ItemGroup meta;
}
