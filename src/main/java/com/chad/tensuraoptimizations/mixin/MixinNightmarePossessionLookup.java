/*
 * When the nightmareSkillLookup flag is set, answers NpcPossessionControlService.getSkill at its
 * head from Manas' SkillAPI storage for the entity, in place of the original body. With the flag
 * off the injector returns without a value, so the original method runs unchanged. require = 1
 * makes mixin application fail if getSkill is not found.
 */
package com.chad.tensuraoptimizations.mixin;

import com.chad.tensuraoptimizations.OptimizationConfig;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces NightmareUtils' possession skill lookup with Manas' direct holder
 * lookup.
 */
@Pseudo
@Mixin(targets = "dev.shadowako.nightmareutils.service.NpcPossessionControlService", remap = false)
public abstract class MixinNightmarePossessionLookup {
    @Inject(
            method = "getSkill",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1)
    private static void tensuraOptimizations$lookup(
            LivingEntity entity,
            ResourceLocation id,
            CallbackInfoReturnable<ManasSkillInstance> callback) {
        if (!OptimizationConfig.nightmareSkillLookup) {
            return;
        }
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(entity)
                .getSkill(id)
                .orElse(null);
        // Setting a return value, even null, cancels the original body. An instance whose
        // getSkill() is null counts as absent.
        callback.setReturnValue(instance != null && instance.getSkill() != null ? instance : null);
    }
}
