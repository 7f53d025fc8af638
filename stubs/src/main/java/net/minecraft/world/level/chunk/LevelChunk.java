// Stand-in for Minecraft 1.21.1's chunk (not served): one section per 16 blocks of level height.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class LevelChunk {
    public final int x;
    public final int z;
    private final Level level;
    private final LevelChunkSection[] sections;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
        sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
    }

    public int getSectionIndex(int blockY) {
        return (blockY >> 4) - level.getMinSection();
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }
}
