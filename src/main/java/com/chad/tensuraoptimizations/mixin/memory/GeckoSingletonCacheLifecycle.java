/*
 * Hooks the GeckoLib SingletonAnimatableInstanceCache constructor so that every new cache is
 * passed to MemoryLifecycle.trackGeckoCache.
 */
package com.chad.tensuraoptimizations.mixin.memory;

import com.chad.tensuraoptimizations.memory.MemoryLifecycle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pseudo allows loading without GeckoLib present.
 */
@Pseudo
@Mixin(targets = "software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache", remap = false)
public abstract class GeckoSingletonCacheLifecycle {
    /**
     * Because require is 0, a changed constructor signature leaves caches untracked instead of
     * crashing.
     */
    @Inject(
            method = "<init>(Lsoftware/bernie/geckolib/animatable/GeoAnimatable;)V",
            at = @At("RETURN"),
            require = 0,
            remap = false
    )
    private void tensuraOptimizations$track(CallbackInfo info) {
        // At RETURN this is the fully built cache instance.
        MemoryLifecycle.trackGeckoCache(this);
    }
}
