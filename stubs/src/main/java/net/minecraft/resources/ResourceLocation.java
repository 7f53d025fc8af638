// Stand-in for Minecraft 1.21.1's namespaced id (not served).
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        // Unlike Minecraft, invalid characters are not rejected.
        return new ResourceLocation(namespace, path);
    }
}
