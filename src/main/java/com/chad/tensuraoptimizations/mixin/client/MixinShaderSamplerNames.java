/*
 * Declares a mixin on ShaderInstance that adds no fields or methods.
 */
package com.chad.tensuraoptimizations.mixin.client;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "net.minecraft.client.renderer.ShaderInstance", remap = false)
public abstract class MixinShaderSamplerNames {
}
