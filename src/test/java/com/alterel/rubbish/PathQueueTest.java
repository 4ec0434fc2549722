/*
 * Checks that PathQueue, given three paths, returns them last first, then null, and is empty
 * afterwards.
 */
package com.alterel.rubbish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The walk's queue of top-level paths hands out its whole array, last first, and then nothing;
 * it rests on ArrayUtil's range check.
 */
public class PathQueueTest {

    @Test
    public void nextServesTheWholeArrayAndNoFurther() {
        PathQueue queue = new PathQueue(null);
        queue.setPaths(new String[] { "/a", "/b", "/c" });
        assertEquals("/c", queue.next());
        assertEquals("/b", queue.next());
        assertEquals("/a", queue.next());
        // After the first path the queue answers null rather than reading before the array's
        // start.
        assertNull(queue.next());
        assertTrue(queue.isEmpty());
    }
}
