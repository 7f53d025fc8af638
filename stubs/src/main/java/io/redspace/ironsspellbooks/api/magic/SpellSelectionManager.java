// Stand-in for Iron's Spells 1.21.1-3.16.3's spell selection (optional mod, not served).
package io.redspace.ironsspellbooks.api.magic;

import net.minecraft.world.entity.player.Player;

public class SpellSelectionManager {
    private final Player player;

    public SpellSelectionManager(Player player) {
        this.player = player;
    }
}
