/*
 * Runs LoadingWork.checkpoint before every Iterator.hasNext call in SophisticatedStorage's
 * GenericWoodStorageHelper.getBlockItemCandidates. For a single loop over 3 items that makes 4
 * checkpoints, one for each test including the one that ends the loop. @Pseudo and require = 0 let
 * loading go ahead when the mod or the method is absent.
 */
package com.chad.tensuraoptimizations.mixin.client;

import com.chad.tensuraoptimizations.client.LoadingWork;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds loading checkpoints to SophisticatedStorage's wood-item candidate scan.
 */
@Pseudo
@Mixin(
        targets = "net.p3pp3rf1y.sophisticatedstorage.util.GenericWoodStorageHelper",
        remap = false
)
public abstract class MixinWoodCandidateFrames {
    @Inject(
            method = "getBlockItemCandidates(Ljava/lang/Iterable;Ljava/util/function/BiPredicate;)"
                    + "Lnet/p3pp3rf1y/sophisticatedstorage/util/GenericWoodStorageHelper$WoodItemCandidates;",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Iterator;hasNext()Z"
            ),
            require = 0
    )
    private static void tensura$betweenItems(
            CallbackInfoReturnable<?> callback
    ) {
        LoadingWork.checkpoint();
    }
}
