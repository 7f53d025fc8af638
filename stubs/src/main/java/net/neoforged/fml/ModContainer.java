// Stand-in for NeoForge 21.1's mod container (not served): a mod's info and registered configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final ModInfo info;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(ModInfo info) {
        this.info = info;
    }

    public ModInfo getModInfo() {
        return info;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec));
    }

    /** The host's side: the configs to load, in registration order. */
    public List<ModConfig> getConfigs() {
        return configs;
    }
}
