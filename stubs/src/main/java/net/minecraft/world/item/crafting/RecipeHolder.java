// Stand-in for Minecraft 1.21.1's recipe holder (not served): a type in a mixin signature.
package net.minecraft.world.item.crafting;

public class RecipeHolder<T> {
}
