package com.alterel.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The user ignore list: what the client adds is hidden under every reader's name, and only in its
 * own category.
 */
public class FilterManagerTest {

    @Test
    public void addedEntryIsHiddenUnderEveryNameInItsCategoryOnly() {
        FilterManager list = FilterManager.getInstance();
        assertFalse(list.isFiltered("cc_r", "4711"));
        assertFalse(ExtendFilter.getInstance().contains("cc_r", "4711"));

        list.add("cc_r", "4711");

        assertTrue(FilterManager.getInstance().isFiltered("cc_r", "4711"));
        assertTrue(ExtendFilter.getInstance().contains("cc_r", "4711"));
        assertTrue(CloudFilter.getInstance().isAllowed("cc_r", "4711"));

        // another id, or the same id in another category, stays visible
        assertFalse(list.isFiltered("cc_r", "4712"));
        assertFalse(CloudFilter.getInstance().isAllowed("cc_c", "4711"));
        assertFalse(FilterManager.getInstance().isFiltered("cache1", "4711"));
    }
}
