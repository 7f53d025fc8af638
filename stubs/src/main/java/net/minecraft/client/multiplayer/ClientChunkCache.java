// Stand-in for Minecraft 1.21.1's client chunk cache (not served): the loaded chunks by position.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache {
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    private static long key(int x, int z) {
        return (long) x << 32 | z & 0xFFFFFFFFL;
    }

    /** A chunk the client has not received gives null; this cache never loads one. */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        // Ignores load; Minecraft then returns an empty chunk.
        return chunks.get(key(x, z));
    }

    /** The host's side: a chunk arriving from the server. */
    public void replaceWithPacketData(LevelChunk chunk) {
        chunks.put(key(chunk.x, chunk.z), chunk);
    }
}
