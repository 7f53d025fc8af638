/*
 * When the distantProgressLifecycle flag is set, hands the request's progressUpdaterThread
 * executor to DistantProgressLifecycle.close once AbstractLodRequestState.closeAsync returns. The
 * hook fires at every return of closeAsync for either doInterrupt value, and it does not change
 * the returned future.
 */
package com.chad.tensuraoptimizations.mixin.lifecycle;

import com.chad.tensuraoptimizations.OptimizationConfig;
import com.chad.tensuraoptimizations.lifecycle.DistantProgressLifecycle;

import java.util.concurrent.ThreadPoolExecutor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Closes DH's progress updater thread when the owning generation request is
 * closed.
 */
@Pseudo
@Mixin(
        targets = "com.seibel.distanthorizons.core.generation.queues.AbstractLodRequestState",
        remap = false
)
public abstract class MixinDistantProgressLifecycle {
    @Shadow
    @Final
    private ThreadPoolExecutor progressUpdaterThread;

    @Inject(
            method = "closeAsync(Z)Ljava/util/concurrent/CompletableFuture;",
            at = @At("RETURN"),
            remap = false
    )
    private void tensuraOptimizations$closeReporter(
            boolean doInterrupt,
            CallbackInfoReturnable<?> callback
    ) {
        // This runs on every closeAsync call, so closing the same request twice passes the same
        // executor to close twice.
        if (OptimizationConfig.distantProgressLifecycle) {
            DistantProgressLifecycle.close(progressUpdaterThread);
        }
    }
}
