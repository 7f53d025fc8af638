// Stand-in for NeoForge 21.1's mod info (not served): a loaded mod's id and version.
package net.neoforged.fml.loading.moddiscovery;

public class ModInfo {
    private final String modId;
    private final String version;

    public ModInfo(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    public String getVersion() {
        return version;
    }
}
