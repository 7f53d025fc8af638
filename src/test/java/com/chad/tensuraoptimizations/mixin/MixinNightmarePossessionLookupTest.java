/*
 * Calls the mixin's static handler by reflection, as the injected start of getSkill would, with
 * each entity's learned skills supplied by the SkillAPI stub. While the optimization is on, the
 * handler must cancel the call and answer from those skills. It answers the learned instance, or
 * null both for an id never learned and for one whose instance wraps a null skill. With
 * OptimizationConfig.nightmareSkillLookup set to false it must leave the callback untouched, so
 * the original getSkill body would run.
 */
package com.chad.tensuraoptimizations.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraoptimizations.OptimizationConfig;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class MixinNightmarePossessionLookupTest {
    private static final ResourceLocation LEARNED = ResourceLocation.fromNamespaceAndPath("tensura", "predator");
    private static final ResourceLocation EMPTY = ResourceLocation.fromNamespaceAndPath("tensura", "sage");

    /** Calls the handler as the injected HEAD of getSkill does. */
    private static CallbackInfoReturnable<ManasSkillInstance> getSkill(LivingEntity entity, ResourceLocation id) throws Exception {
        Method handler = MixinNightmarePossessionLookup.class.getDeclaredMethod("tensuraOptimizations$lookup",
                LivingEntity.class, ResourceLocation.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        // The second argument makes the callback cancellable; Mixin refuses to cancel, and so to
        // set a return value on, a callback that is not, so with false every enabled case here
        // would throw.
        CallbackInfoReturnable<ManasSkillInstance> callback = new CallbackInfoReturnable<>("getSkill", true);
        // A null receiver only works because the handler is static.
        handler.invoke(null, entity, id, callback);
        return callback;
    }

    @Test
    void answersFromTheLearnedSkillsOnlyWhileEnabled() throws Exception {
        LivingEntity entity = new LivingEntity(null);
        ManasSkillInstance learned = new ManasSkillInstance("predator");
        SkillAPI.getSkillsFrom(entity).learn(LEARNED, learned);
        // Learned, yet wrapping a null skill: the checks below expect the lookup to treat it as if
        // it were never learned.
        SkillAPI.getSkillsFrom(entity).learn(EMPTY, new ManasSkillInstance(null));

        CallbackInfoReturnable<ManasSkillInstance> found = getSkill(entity, LEARNED);
        assertTrue(found.isCancelled());
        assertSame(learned, found.getReturnValue());
        for (ResourceLocation absent : new ResourceLocation[] {EMPTY, ResourceLocation.fromNamespaceAndPath("tensura", "unknown")}) {
            CallbackInfoReturnable<ManasSkillInstance> missing = getSkill(entity, absent);
            assertTrue(missing.isCancelled());
            assertNull(missing.getReturnValue());
        }

        OptimizationConfig.nightmareSkillLookup = false;
        CallbackInfoReturnable<ManasSkillInstance> original = getSkill(entity, LEARNED);
        assertFalse(original.isCancelled());
        assertNull(original.getReturnValue());
    }
}
