// Stand-in for Iron's Spells 1.21.1-3.16.3's client data (optional mod, not served): the local
// player's spell selection.
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;

import net.minecraft.world.entity.player.Player;

public class ClientMagicData {
    private static SpellSelectionManager spellSelectionManager;

    public static SpellSelectionManager getSpellSelectionManager() {
        return spellSelectionManager;
    }

    public static void updateSpellSelectionManager(Player player) {
        spellSelectionManager = new SpellSelectionManager(player);
    }
}
