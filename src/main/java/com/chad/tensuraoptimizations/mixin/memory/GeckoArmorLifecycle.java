/*
 * Hooks the end of both GeckoLib GeoArmorRenderer constructors so that each new armor renderer is
 * passed to MemoryLifecycle.trackArmorRenderer.
 */
package com.chad.tensuraoptimizations.mixin.memory;

import com.chad.tensuraoptimizations.memory.MemoryLifecycle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pseudo lets this mixin load even when GeckoLib is not installed.
 */
@Pseudo
@Mixin(targets = "software.bernie.geckolib.renderer.GeoArmorRenderer", remap = false)
public abstract class GeckoArmorLifecycle {
    /**
     * Because require is 0, a constructor signature that is absent is skipped rather than failing
     * the game load.
     */
    @Inject(
            method = {
                    "<init>(Lnet/minecraft/world/item/Item;)V",
                    "<init>(Lsoftware/bernie/geckolib/model/GeoModel;)V"
            },
            at = @At("RETURN"),
            require = 0,
            remap = false
    )
    private void tensuraOptimizations$track(CallbackInfo info) {
        // At RETURN the constructor has finished, and this is the target renderer instance.
        MemoryLifecycle.trackArmorRenderer(this);
    }
}
