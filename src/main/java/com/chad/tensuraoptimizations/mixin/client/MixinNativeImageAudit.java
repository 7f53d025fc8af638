/*
 * Declares a priority-1 mixin on NativeImage that adds no members.
 */
package com.chad.tensuraoptimizations.mixin.client;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "com.mojang.blaze3d.platform.NativeImage", priority = 1)
public abstract class MixinNativeImageAudit {
}
