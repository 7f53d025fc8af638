/*
 * Wraps ClientRecipeBook.setupCollections in a LoadingWork scope, runs the original with the same
 * arguments, and then takes one checkpoint. It also injects a checkpoint before each iterator test
 * in categorizeAndGroupRecipes.
 */
package com.chad.tensuraoptimizations.mixin.client;

import com.chad.tensuraoptimizations.client.LoadingWork;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports recipe-book preparation work as loading checkpoints while keeping
 * Minecraft's original collection setup.
 */
@Mixin(targets = "net.minecraft.client.ClientRecipeBook", remap = false)
public abstract class MixinRecipeBookFrames {
    @WrapMethod(
            method = "setupCollections("
                    + "Ljava/lang/Iterable;"
                    + "Lnet/minecraft/core/RegistryAccess;"
                    + ")V"
    )
    private void tensura$recipeScope(
            Iterable<RecipeHolder<?>> recipes,
            RegistryAccess registryAccess,
            Operation<Void> original
    ) {
        // try-with-resources closes the scope both on normal return and when the original throws.
        // In the throwing case the trailing checkpoint is skipped.
        try (LoadingWork.Scope ignored = LoadingWork.begin()) {
            original.call(recipes, registryAccess);
            LoadingWork.checkpoint();
        }
    }

    /**
     * Matches every Iterator.hasNext call in the method, so a checkpoint runs before each loop
     * test, including the final test that ends the loop. require = 0 tolerates no match.
     */
    @Inject(
            method = "categorizeAndGroupRecipes",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Iterator;hasNext()Z"
            ),
            require = 0
    )
    private static void tensura$betweenRecipes(
            CallbackInfoReturnable<?> callback
    ) {
        LoadingWork.checkpoint();
    }
}
