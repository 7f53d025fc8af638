/*
 * Holds back Distant Horizons' AbstractChunkyAccessor.tryRunFirstTimeSetup until ChunkyReadiness
 * reports ready, and records once when the listener becomes bound. The HEAD injection cancels the
 * call and records a deferral while the guard is on, the listener is unbound and Chunky is not
 * ready. The RETURN injection reports the first binding it sees. Both read the shadowed
 * listenerBound field.
 */
package com.chad.tensuraoptimizations.mixin.lifecycle;

import com.chad.tensuraoptimizations.OptimizationConfig;
import com.chad.tensuraoptimizations.lifecycle.ChunkyReadiness;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Defers Distant Horizons' Chunky listener setup until Chunky reports that it
 * is ready.
 */
@Pseudo
@Mixin(
        targets = "com.seibel.distanthorizons.core.wrapperInterfaces.modAccessor.AbstractChunkyAccessor",
        remap = false
)
public abstract class MixinDistantChunkyReadiness {
    @Shadow
    private boolean listenerBound;

    /**
     * A per-instance flag, so recordBound fires at most once for each accessor however often setup
     * is retried.
     */
    @Unique
    private boolean tensuraOptimizations$bindingReported;

    @Inject(
            method = "tryRunFirstTimeSetup()V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void tensuraOptimizations$waitForProvider(CallbackInfo callback) {
        // Once listenerBound is true this never cancels, so an already-bound accessor runs setup
        // normally.
        if (
                OptimizationConfig.chunkyStartupGuard
                        && !listenerBound
                        && !ChunkyReadiness.isReady()
        ) {
            ChunkyReadiness.recordDeferred();
            callback.cancel();
        }
    }

    @Inject(
            method = "tryRunFirstTimeSetup()V",
            at = @At("RETURN"),
            remap = false
    )
    private void tensuraOptimizations$recordReadyBinding(CallbackInfo callback) {
        // A call cancelled at HEAD exits there and never reaches this RETURN injection, so only
        // setups that actually ran are checked for a binding.
        if (
                OptimizationConfig.chunkyStartupGuard
                        && listenerBound
                        && !tensuraOptimizations$bindingReported
        ) {
            tensuraOptimizations$bindingReported = true;
            ChunkyReadiness.recordBound();
        }
    }
}
