// Stand-in for ManasCore's skill API (optional mod, not served): each entity's learned skills.
package io.github.manasmods.manascore.skill.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public final class SkillAPI {
    private static final Map<LivingEntity, Skills> SKILLS = new WeakHashMap<>();

    public static synchronized Skills getSkillsFrom(LivingEntity entity) {
        return SKILLS.computeIfAbsent(entity, ignored -> new Skills());
    }
}
