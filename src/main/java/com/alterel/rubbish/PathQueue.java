/*
 * LIFO work queue of directory paths for a depth-first walk. next takes from the tail of the
 * pending list first, and only when that list is empty does it take from the end of the initial
 * array, nulling each slot it hands out. With a non-negative max depth, grouped keeps one
 * countdown per level of added children, and addAll stops accepting children once that many levels
 * are open, setting exhausted instead.
 */
package com.alterel.rubbish;

import com.alterel.common.ArrayUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class PathQueue {
    final RubbishFileScanTask owner;
    private String[] paths;
    private LinkedList pending;
    private ArrayList grouped;
    private int maxDepth;
    private int remaining;
    private boolean exhausted;

    PathQueue(RubbishFileScanTask task) {
        owner = task;
        exhausted = false;
        paths = null;
        remaining = 0;
        pending = null;
        grouped = null;
        maxDepth = -1;
    }

    public void setPaths(String[] p) {
        paths = p;
        if (paths != null) {
            remaining = paths.length;
            return;
        }
        remaining = 0;
    }

    public void addAll(List c) {
        if (c == null) return;

        // Example with max depth 2: after two non-empty additions grouped holds two counters, so a
        // third addAll is refused until next has drained a level.
        if (grouped != null && grouped.size() >= maxDepth) {
            exhausted = true;
            return;
        }

        if(pending == null) {
            pending = new LinkedList();
        }

        // An empty list creates pending but opens no level.
        if (!c.isEmpty()) {
            if (grouped != null) {
                grouped.add(new Integer(c.size()));
            }
            pending.addAll(c);
        }
    }

    public String next() {
        if (grouped != null) {
            while (!grouped.isEmpty()) {
                // Decrements the innermost counter and drops it once it goes negative. For
                // example, three children give [3], then three next calls leave [0], and the
                // fourth call removes that level and moves on to the outer counter.
                int count = ((Integer) grouped.remove(grouped.size() - 1)).intValue() - 1;
                if (count < 0) continue;

                grouped.add(new Integer(count));
                break;
            }
        }

        if (pending != null && !pending.isEmpty()) {
            return (String) pending.removeLast();
        } else if (paths != null && remaining > 0) {
            if (!ArrayUtil.isValidRange(paths, remaining, 1)) return null;

            remaining--;
            String s = paths[remaining];
            paths[remaining] = null;
            return s;
        }
        return null;
    }

    public int size() {
        // Counts the array entries not yet handed out plus the pending entries.
        if (pending != null && !pending.isEmpty()) {
            return remaining + pending.size();
        }

        return remaining;
    }

    public boolean isEmpty() {
        if (remaining > 0) {
            return false;
        } else if(pending == null) {
            return true;
        }
        return pending.isEmpty();
    }

    public void setMaxDepth(int depth) {
        maxDepth = depth;
        if (maxDepth >= 0) {
            grouped = new ArrayList();
        } else {
            grouped = null;
        }
    }
}
