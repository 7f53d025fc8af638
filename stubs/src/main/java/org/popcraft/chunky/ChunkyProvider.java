// Stand-in for Chunky's provider (optional mod, not served): empty until Chunky registers.
package org.popcraft.chunky;

public final class ChunkyProvider {
    private static volatile Object chunky;

    public static Object get() {
        if (chunky == null) {
            throw new IllegalStateException("Chunky is not loaded.");
        }
        return chunky;
    }

    public static void register(Object instance) {
        chunky = instance;
    }
}
