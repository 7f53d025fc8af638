// Stand-in for Minecraft 1.21.1's level (not served): its height in 16-block sections.
package net.minecraft.world.level;

public class Level {
    private final int minSection;
    private final int sectionCount;

    public Level(int minSection, int sectionCount) {
        this.minSection = minSection;
        this.sectionCount = sectionCount;
    }

    public int getMinSection() {
        return minSection;
    }

    public int getSectionsCount() {
        return sectionCount;
    }
}
