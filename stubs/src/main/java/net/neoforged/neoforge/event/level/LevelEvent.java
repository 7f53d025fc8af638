// Stand-in for NeoForge 21.1's level events (not served): the level being unloaded.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public class LevelEvent extends Event {
    private final Level level;

    public LevelEvent(Level level) {
        this.level = level;
    }

    /**
     * NeoForge returns LevelAccessor here instead.
     */
    public Level getLevel() {
        return level;
    }

    public static class Unload extends LevelEvent {
        public Unload(Level level) {
            super(level);
        }
    }
}
