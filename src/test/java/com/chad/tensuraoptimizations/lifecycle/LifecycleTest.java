/*
 * Checks ChunkyReadiness and DistantProgressLifecycle.close. Chunky counts as ready only after
 * ChunkyProvider.register has run. A failure from the probe handle is rethrown as-is when
 * unchecked, and wrapped in IllegalStateException when checked. Closing the progress executor must
 * shut it down so new tasks are rejected, without interrupting the running task, which then
 * finishes and lets the pool terminate.
 */
package com.chad.tensuraoptimizations.lifecycle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.popcraft.chunky.ChunkyProvider;

class LifecycleTest {
    private static MethodHandle throwing(Throwable error) {
        // A no-argument handle that throws the given error when invoked: throwException takes the
        // error as its one parameter, and insertArguments binds it.
        return MethodHandles.insertArguments(MethodHandles.throwException(Object.class, error.getClass()), 0, error);
    }

    @Test
    void chunkyIsReadyOnceItsProviderRegisters() {
        assertFalse(ChunkyReadiness.isReady());
        ChunkyProvider.register(new Object());
        assertTrue(ChunkyReadiness.isReady());

        IllegalStateException other = new IllegalStateException("Chunky failed to start");
        assertSame(other, assertThrows(IllegalStateException.class, () -> ChunkyReadiness.isReady(throwing(other))));
        IOException checked = new IOException("broken");
        assertSame(checked, assertThrows(IllegalStateException.class, () -> ChunkyReadiness.isReady(throwing(checked))).getCause());
    }

    @Test
    void closedProgressExecutorTakesNoTaskAndLeavesTheRunningOne() throws Exception {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The task reports true if it was interrupted while waiting on release, or is still
        // flagged as interrupted afterwards.
        CompletableFuture<Boolean> interrupted = CompletableFuture.supplyAsync(() -> {
            started.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                return true;
            }
            return Thread.currentThread().isInterrupted();
        }, executor);
        // Waits until the task is running, so close meets a busy worker.
        started.await();

        DistantProgressLifecycle.close(executor);
        assertTrue(executor.isShutdown());
        // The executor has not terminated yet, because the worker is still blocked on release.
        assertFalse(executor.isTerminated());
        assertThrows(RejectedExecutionException.class, () -> executor.execute(() -> { }));
        release.countDown();
        // false means close never interrupted the running task.
        assertFalse(interrupted.get(5, TimeUnit.SECONDS));
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    }
}
