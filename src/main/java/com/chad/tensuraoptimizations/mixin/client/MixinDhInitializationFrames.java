/*
 * Calls LoadingWork.checkpoint at three points in Distant Horizons' GlGenericObjectRenderer.init.
 * These are just after instancedShaderProgram is assigned, just after directShaderProgram is
 * assigned, and at return. The field writes are matched on PUTFIELD and shifted AFTER, so each
 * checkpoint runs once the assignment has happened. @Pseudo and require = 0 let the game load when
 * Distant Horizons or these points are absent.
 */
package com.chad.tensuraoptimizations.mixin.client;

import com.chad.tensuraoptimizations.client.LoadingWork;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks stages of Distant Horizons' generic object renderer setup as loading
 * checkpoints.
 */
@Pseudo
@Mixin(
        targets = "com.seibel.distanthorizons.common.render.openGl.generic.GlGenericObjectRenderer",
        remap = false
)
public abstract class MixinDhInitializationFrames {
    @Inject(
            method = "init",
            at = {
                    @At(
                            value = "FIELD",
                            target = "Lcom/seibel/distanthorizons/common/render/openGl/generic/"
                                    + "GlGenericObjectRenderer;instancedShaderProgram:"
                                    + "Lcom/seibel/distanthorizons/api/interfaces/override/rendering/"
                                    + "IDhApiGenericObjectShaderProgram;",
                            opcode = Opcodes.PUTFIELD,
                            shift = At.Shift.AFTER
                    ),
                    @At(
                            value = "FIELD",
                            target = "Lcom/seibel/distanthorizons/common/render/openGl/generic/"
                                    + "GlGenericObjectRenderer;directShaderProgram:"
                                    + "Lcom/seibel/distanthorizons/api/interfaces/override/rendering/"
                                    + "IDhApiGenericObjectShaderProgram;",
                            opcode = Opcodes.PUTFIELD,
                            shift = At.Shift.AFTER
                    ),
                    @At("RETURN")
            },
            require = 0
    )
    private void tensura$initializedPart(CallbackInfo callback) {
        LoadingWork.checkpoint();
    }
}
