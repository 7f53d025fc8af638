// Stand-in for ManasCore's skill storage (optional mod, not served): learned skills by id.
package io.github.manasmods.manascore.skill.api;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class Skills {
    private final Map<ResourceLocation, ManasSkillInstance> learned = new ConcurrentHashMap<>();

    public Optional<ManasSkillInstance> getSkill(ResourceLocation id) {
        return Optional.ofNullable(learned.get(id));
    }

    /** The host's side: a skill the entity has learned. */
    public void learn(ResourceLocation id, ManasSkillInstance instance) {
        learned.put(id, instance);
    }
}
