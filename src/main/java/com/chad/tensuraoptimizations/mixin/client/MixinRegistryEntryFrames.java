/*
 * Takes a LoadingWork.checkpoint at every return of register in the anonymous class inside
 * RegistrySetBuilder.BuildState, so each registration made while registries are built is followed
 * by one checkpoint.
 */
package com.chad.tensuraoptimizations.mixin.client;

import com.chad.tensuraoptimizations.client.LoadingWork;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds a loading checkpoint after each registry registration returns.
 */
@Mixin(targets = "net.minecraft.core.RegistrySetBuilder$BuildState$1", remap = false)
public abstract class MixinRegistryEntryFrames {
    @Inject(
            method = "register",
            at = @At("RETURN"),
            require = 0
    )
    private void tensura$registered(
            CallbackInfoReturnable<?> callback
    ) {
        LoadingWork.checkpoint();
    }
}
