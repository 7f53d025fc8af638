// Stand-in for NeoForge 21.1's list of loaded mods (not served).
package net.neoforged.fml;

import java.util.List;
import java.util.Optional;

public class ModList {
    private static ModList instance = new ModList(List.of());
    private final List<ModContainer> mods;

    private ModList(List<ModContainer> mods) {
        this.mods = mods;
    }

    /** The host's side: the mods it has loaded. */
    public static ModList of(List<ModContainer> mods) {
        instance = new ModList(List.copyOf(mods));
        return instance;
    }

    public static ModList get() {
        return instance;
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(mod -> mod.getModInfo().getModId().equals(modId)).findFirst();
    }
}
