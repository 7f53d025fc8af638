// Stand-in for Minecraft 1.21.1's registry access (not served): a type in a mixin signature.
package net.minecraft.core;

public interface RegistryAccess {
}
