// Stand-in for Minecraft 1.21.1's registry (not served): values by id.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> values = new HashMap<>();

    public static <T> T register(Registry<T> registry, ResourceLocation id, T value) {
        // Unlike Minecraft, a repeated id silently replaces the earlier value.
        registry.values.put(id, value);
        return value;
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(values.get(id));
    }
}
