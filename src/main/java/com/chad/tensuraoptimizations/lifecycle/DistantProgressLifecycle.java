package com.chad.tensuraoptimizations.lifecycle;

import java.util.concurrent.ThreadPoolExecutor;

/** Orderly shutdown for the distant-world progress service. */
public final class DistantProgressLifecycle {
    private DistantProgressLifecycle() {
    }

    /**
     * Stops new tasks but does not wait for running ones or interrupt them.
     */
    public static void close(ThreadPoolExecutor executor) {
        executor.shutdown();
    }
}
