/*
 * Optional reflective bridge to SmoothLoading's loading checkpoints, resolved once at class
 * initialisation. begin() opens a world-work scope labelled "PACK_DATA", and checkpoint() runs the
 * library's callback. Both do nothing when worldEntryFrames is off, when the library is absent, or
 * after any earlier failure. Failures are swallowed and recorded, so loading goes on without the
 * bridge.
 */
package com.chad.tensuraoptimizations.client;

import com.chad.tensuraoptimizations.OptimizationConfig;

import java.lang.reflect.Method;

public final class LoadingWork {
    private record Bridge(Runnable checkpoint, Method begin) {
    }

    public interface Scope extends AutoCloseable {
        @Override void close();
    }

    private static final Scope NONE = () -> {
    };

    /**
     * When the class or either method cannot be resolved, the bridge holds a no-op checkpoint and
     * a null begin method, and begin() then returns NONE.
     */
    private static final Bridge BRIDGE = connect();
    /**
     * Once set, this stays true for the rest of the run and turns both begin() and checkpoint()
     * into no-ops.
     */
    private static boolean failed;

    private LoadingWork() {
    }

    private static Bridge connect() {
        try {
            Class<?> bridge = Class.forName("com.pixelatedindustries.smoothloading.loading.LoadingCheckpoints");
            return new Bridge(
                    (Runnable) bridge.getMethod("checkpointCallback").invoke(null),
                    bridge.getMethod("enterWorldWork", String.class)
            );
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return new Bridge(() -> {
            }, null);
        }
    }

    public static Scope begin() {
        if (!OptimizationConfig.worldEntryFrames || failed || BRIDGE.begin() == null) {
            return NONE;
        }
        try {
            // The library method is invoked statically and its result is only known to be
            // AutoCloseable; a null result is treated as no scope.
            AutoCloseable scope = (AutoCloseable) BRIDGE.begin().invoke(null, "PACK_DATA");
            if (scope == null) {
                return NONE;
            }
            // The wrapper keeps the library's close failure out of the caller's try-with-resources
            // and marks the bridge failed instead.
            return () -> {
                try {
                    scope.close();
                } catch (Exception | LinkageError e) {
                    failed = true;
                }
            };
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            failed = true;
            return NONE;
        }
    }

    public static void checkpoint() {
        if (!OptimizationConfig.worldEntryFrames || failed) {
            return;
        }
        try {
            BRIDGE.checkpoint().run();
        } catch (RuntimeException | LinkageError e) {
            failed = true;
        }
    }
}
