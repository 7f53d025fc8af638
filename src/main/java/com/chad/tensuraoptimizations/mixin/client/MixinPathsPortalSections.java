package com.chad.tensuraoptimizations.mixin.client;

import com.chad.tensuraoptimizations.client.PathsPortalSearch;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Narrows More Skills Paths' portal strand scan to loaded sections whose palette can hold a
 * portal.
 */
@Pseudo
@Mixin(targets = "com.github.wal_bos.moreskills.client.fx.PathsPortalStrandRenderer", remap = false)
public abstract class MixinPathsPortalSections {
    /**
     * Replaces the box scan in tickStrands; the level is tickStrands' first argument, captured
     * after the redirected call's own. require = 0, so a moved call is left alone.
     */
    @Redirect(
            method = "tickStrands(Lnet/minecraft/client/multiplayer/ClientLevel;Lnet/minecraft/world/phys/Vec3;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/core/BlockPos;betweenClosed(Lnet/minecraft/core/BlockPos;"
                            + "Lnet/minecraft/core/BlockPos;)Ljava/lang/Iterable;"
            ),
            require = 0,
            remap = false
    )
    private static Iterable<BlockPos> tensuraOptimizations$portalSections(
            BlockPos from,
            BlockPos to,
            ClientLevel level
    ) {
        // Returns candidate positions in place of every position in the from-to box. The full box
        // still comes back when no portal block is registered, when the level is not the client's
        // current one, when called off the calling thread, or when the flag is off.
        return PathsPortalSearch.candidates(level, from, to);
    }
}
