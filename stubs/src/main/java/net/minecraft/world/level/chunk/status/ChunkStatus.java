// Stand-in for Minecraft 1.21.1's chunk status (not served): the one status the mod asks for.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();
}
