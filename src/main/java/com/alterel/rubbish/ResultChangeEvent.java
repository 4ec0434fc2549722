/*
 * Holds two final MediaJunkInfo references fixed at construction. Neither is checked for null, so
 * either one may be null.
 */
package com.alterel.rubbish;

import com.drarivik.cleaner.bean.MediaJunkInfo;

/**
 * Carried by progress code 7: an item as it was before a merge and as it is after.
 */
public class ResultChangeEvent {
    public final MediaJunkInfo oldItem;
    public final MediaJunkInfo newItem;

    public ResultChangeEvent(MediaJunkInfo oldItem, MediaJunkInfo newItem) {
        this.oldItem = oldItem;
        this.newItem = newItem;
    }
}
