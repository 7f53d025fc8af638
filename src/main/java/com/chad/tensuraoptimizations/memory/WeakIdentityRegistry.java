/*
 * Keeps weak references to values, deduplicated by identity rather than equals, and prunes cleared
 * references on every add and snapshot. Snapshot hands out a fresh strong list.
 */
package com.chad.tensuraoptimizations.memory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Thread-safe identity registry that never retains an otherwise unreachable value. */
public final class WeakIdentityRegistry<T> {
    private final List<WeakReference<T>> entries = new ArrayList<>();

    public synchronized void add(T value) {
        if (value == null) {
            return;
        }
        // Pruning here keeps repeated adds from growing the list with cleared references.
        entries.removeIf(reference -> reference.get() == null);
        for (WeakReference<T> reference : entries) {
            // Compares with ==, so equal but distinct objects are both kept.
            if (reference.get() == value) {
                return;
            }
        }
        entries.add(new WeakReference<>(value));
    }

    public synchronized List<T> snapshot() {
        List<T> live = new ArrayList<>(entries.size());
        entries.removeIf(reference -> reference.get() == null);
        for (WeakReference<T> reference : entries) {
            T value = reference.get();
            if (value != null) {
                live.add(value);
            }
        }
        return live;
    }
}
