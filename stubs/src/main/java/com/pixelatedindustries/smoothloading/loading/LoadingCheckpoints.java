// Stand-in for SmoothLoading's checkpoints (optional mod, not served): counts the loading frames
// it presents and tracks the world-entry stage being worked on.
package com.pixelatedindustries.smoothloading.loading;

import java.util.concurrent.atomic.AtomicInteger;

public final class LoadingCheckpoints {
    private static final AtomicInteger FRAMES = new AtomicInteger();
    private static volatile String stage;

    public static Runnable checkpointCallback() {
        return FRAMES::incrementAndGet;
    }

    public static AutoCloseable enterWorldWork(String name) {
        String outer = stage;
        stage = name;
        return () -> stage = outer;
    }

    public static int framesPresented() {
        return FRAMES.get();
    }

    public static String stage() {
        return stage;
    }
}
