// Stand-in for Minecraft 1.21.1's block list (not served): air, the state of an empty section.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block();
}
