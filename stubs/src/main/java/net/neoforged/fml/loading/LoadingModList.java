// Stand-in for NeoForge 21.1's list of mods found at launch (not served).
package net.neoforged.fml.loading;

import java.util.List;

import net.neoforged.fml.loading.moddiscovery.ModInfo;

public class LoadingModList {
    private static LoadingModList instance;
    private final List<ModInfo> mods;

    private LoadingModList(List<ModInfo> mods) {
        this.mods = mods;
    }

    /** The host's side: the mods found, before any mod class loads. */
    public static LoadingModList of(List<ModInfo> mods) {
        instance = new LoadingModList(List.copyOf(mods));
        return instance;
    }

    public static LoadingModList get() {
        return instance;
    }

    public List<ModInfo> getMods() {
        return mods;
    }
}
