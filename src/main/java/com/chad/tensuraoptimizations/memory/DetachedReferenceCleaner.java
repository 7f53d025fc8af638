package com.chad.tensuraoptimizations.memory;

import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

/** Removes map entries whose values match the predicate and returns how many were removed. */
public final class DetachedReferenceCleaner {
    private DetachedReferenceCleaner() {
    }

    /**
     * Removal goes through the iterator, so the map must support Iterator.remove; the count is the
     * number of entries removed, zero for an empty map.
     */
    public static int removeValues(Map<?, ?> map, Predicate<Object> detached) {
        int removed = 0;
        for (Iterator<? extends Map.Entry<?, ?>> iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
            if (detached.test(iterator.next().getValue())) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }
}
