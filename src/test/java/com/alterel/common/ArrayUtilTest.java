package com.alterel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * ArrayUtil.isValidRange as PathQueue.next reads it: isValidRange(paths, remaining, 1) and then
 * paths[remaining - 1].
 */
public class ArrayUtilTest {

    @Test
    public void pathQueueDrainsTheWholeArrayAndNoFurther() {
        String[] paths = {"/a", "/b", "/c"};
        StringBuilder served = new StringBuilder();
        int remaining = paths.length;
        while (remaining > 0 && ArrayUtil.isValidRange(paths, remaining, 1)) {
            remaining--;
            served.append(paths[remaining]);
        }
        assertEquals("/c/b/a", served.toString());

        assertFalse(ArrayUtil.isValidRange(paths, 0, 1));
        assertFalse(ArrayUtil.isValidRange(paths, paths.length + 1, 1));
        assertTrue(ArrayUtil.isValidRange(paths, paths.length, paths.length));
        assertFalse(ArrayUtil.isValidRange(paths, 2, 3));
    }
}
