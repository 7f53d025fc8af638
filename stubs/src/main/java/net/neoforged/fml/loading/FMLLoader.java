// Stand-in for NeoForge 21.1's FMLLoader (not served): the mods found at launch, null before.
package net.neoforged.fml.loading;

public class FMLLoader {
    public static LoadingModList getLoadingModList() {
        return LoadingModList.get();
    }
}
