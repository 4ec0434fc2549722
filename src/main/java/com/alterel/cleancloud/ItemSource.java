package com.alterel.cleancloud;

import java.util.Collection;

/**
 * Supplies the items of the running scan; CloudDatabase.setItemSource takes one.
 */
public interface ItemSource {
    Collection getItems();
}
