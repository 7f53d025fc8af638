// Stand-in for Minecraft 1.21.1's entity (not served): the level it lives in.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Entity {
    private final Level level;

    public Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }
}
