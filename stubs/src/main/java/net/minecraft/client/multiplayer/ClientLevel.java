// Stand-in for Minecraft 1.21.1's client level (not served): its chunk cache.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache();

    public ClientLevel(int minSection, int sectionCount) {
        super(minSection, sectionCount);
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }
}
