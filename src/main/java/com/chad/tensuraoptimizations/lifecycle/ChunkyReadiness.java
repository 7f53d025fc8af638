/*
 * Checks whether the optional Chunky provider returns an instance, through a cached method handle
 * to its static get, and counts deferred and completed listener setups. The handle sits in a
 * nested holder class, so it is resolved on the first isReady call. If the provider is missing,
 * that call fails with ExceptionInInitializerError and later ones fail with NoClassDefFoundError.
 */
package com.chad.tensuraoptimizations.lifecycle;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.atomic.AtomicLong;

/** Readiness check and counters for Chunky's optional provider. */
public final class ChunkyReadiness {
    private static final AtomicLong DEFERRED = new AtomicLong();
    private static final AtomicLong BOUND = new AtomicLong();
    private static final System.Logger LOGGER =
            System.getLogger("TensuraOptimizations/Chunky");

    private ChunkyReadiness() {
    }

    private static final class ProviderMethod {
        static final MethodHandle GET = find();

        private static MethodHandle find() {
            try {
                // Loads the class without initializing it, so the lookup alone does not run the
                // provider's static state.
                Class<?> provider = Class.forName(
                        "org.popcraft.chunky.ChunkyProvider",
                        false,
                        ChunkyReadiness.class.getClassLoader());
                java.lang.reflect.Method method = provider.getMethod("get");
                // Adapting the handle to ()Object lets isReady call invokeExact with no arguments
                // and an Object result.
                return MethodHandles.publicLookup().unreflect(method)
                        .asType(MethodType.methodType(Object.class));
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException("Supported Chunky provider API is unavailable", error);
            }
        }
    }

    public static boolean isReady() {
        return isReady(ProviderMethod.GET);
    }

    public static long deferredChecks() {
        return DEFERRED.get();
    }

    public static long successfulBindings() {
        return BOUND.get();
    }

    public static void recordDeferred() {
        // Only the first deferral logs, so repeated checks add to the counter without flooding the
        // log.
        if (DEFERRED.incrementAndGet() == 1L) {
            LOGGER.log(System.Logger.Level.INFO,
                    "DH/Chunky listener setup deferred until the provider registers");
        }
    }

    public static void recordBound() {
        BOUND.incrementAndGet();
        LOGGER.log(System.Logger.Level.INFO,
                "DH/Chunky generation listener bound after provider registration");
    }

    static boolean isReady(MethodHandle provider) {
        try {
            return provider.invokeExact() != null;
        } catch (IllegalStateException error) {
            // Only this exact message means not ready yet; any other IllegalStateException is
            // rethrown.
            if ("Chunky is not loaded.".equals(error.getMessage())) {
                return false;
            }
            throw error;
        } catch (RuntimeException | Error error) {
            throw error;
        } catch (Throwable error) {
            throw new IllegalStateException("Chunky provider readiness check failed", error);
        }
    }
}
