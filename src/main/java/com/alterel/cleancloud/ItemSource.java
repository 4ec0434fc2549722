package com.alterel.cleancloud;

import java.util.Collection;

/**
 * Supplies the items that insertFromSource adds to the database.
 */
public interface ItemSource {
    Collection getItems();
}
