// Stand-in for NeoForge 21.1's loader (not served): starts the mod on the class path as the host
// does, by name and reflection. It lists the loaded mods, constructs the @Mod class on a real mod
// bus, loads its COMMON config from <game dir>/config, posts ModConfigEvent.Loading, prints the
// flags the mod then holds, and, as a client, asks the mixin config's plugin about each mixin.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

public final class HostLauncher {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SPEC = "Lnet/neoforged/neoforge/common/ModConfigSpec;";
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : ".");
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL modsToml = loader.getResource("META-INF/neoforge.mods.toml");
        if (modsToml == null) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        }
        Config toml;
        try (InputStream in = modsToml.openStream()) {
            toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        List<Config> modEntries = toml.get("mods");
        String modId = modEntries.getFirst().get("modId");
        ModInfo mod = new ModInfo(modId, modEntries.getFirst().get("version"));
        // Minecraft and NeoForge are listed with fixed versions, not read from a running game.
        List<ModInfo> mods = List.of(new ModInfo("minecraft", "1.21.1"), new ModInfo("neoforge", "21.1.250"), mod);
        LoadingModList.of(mods);
        System.out.println("Loaded mods: " + mods.stream().map(info -> info.getModId() + " " + info.getVersion()).toList());

        // FML finds the @Mod class, and the holders of config specs, by scanning the mod's classes.
        String modClass = null;
        List<String> specHolders = new ArrayList<>();
        // The mod runs from its class folder (target/classes), as in a development run.
        URI root = modsToml.toURI().resolve("..");
        try (Stream<Path> files = Files.walk(Path.of(root))) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                ClassNode node = read(Files.readAllBytes(file));
                AnnotationNode modAnnotation = annotation(node.visibleAnnotations, MOD);
                if (modAnnotation != null && modId.equals(modAnnotation.values.get(1))) {
                    modClass = node.name.replace('/', '.');
                }
                if (node.fields.stream().anyMatch(field -> field.desc.equals(SPEC))) {
                    specHolders.add(node.name.replace('/', '.'));
                }
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod(\"" + modId + "\") class in " + root);
        }

        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(mod);
        ModList.of(mods.stream().map(info -> info == mod ? container : new ModContainer(info)).toList());
        // Only the (IEventBus, ModContainer) constructor is looked up; NeoForge also accepts a
        // @Mod constructor taking other combinations of these and Dist, or none.
        Class.forName(modClass, true, loader).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);

        for (ModConfig config : container.getConfigs()) {
            Path file = gameDir.resolve("config").resolve(modId + "-" + config.getType().name().toLowerCase() + ".toml");
            if (Files.exists(file)) {
                UnmodifiableConfig values = new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR);
                config.getSpec().acceptConfig(values);
                System.out.println("Loaded config " + file);
            } else {
                // NeoForge would write a default config file here; this host leaves the folder as
                // it is.
                System.out.println("No config file at " + file + "; the flags keep their defaults");
            }
            modBus.post(new ModConfigEvent.Loading(config));
            for (String holder : specHolders) {
                Class<?> flags = Class.forName(holder, true, loader);
                for (String key : config.getSpec().getValues().keySet()) {
                    String name = key.substring(key.lastIndexOf('.') + 1);
                    System.out.println(key + " = " + flags.getField(name).get(null));
                }
            }
        }

        List<Config> mixinConfigs = toml.getOrElse("mixins", List.of());
        for (Config mixinConfig : mixinConfigs) {
            JsonObject json;
            try (InputStream in = loader.getResourceAsStream(mixinConfig.get("config"))) {
                json = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            String mixinPackage = json.get("package").getAsString();
            IMixinConfigPlugin plugin = (IMixinConfigPlugin) Class.forName(json.get("plugin").getAsString(), true, loader)
                    .getConstructor().newInstance();
            // Only onLoad and shouldApplyMixin are called on the plugin; Mixin also calls its
            // getRefMapperConfig, acceptTargets and getMixins, and then applies the accepted
            // mixins, which this host never does.
            plugin.onLoad(mixinPackage);
            int accepted = 0;
            int listed = 0;
            for (String side : List.of("mixins", "client")) {
                for (JsonElement name : json.has(side) ? json.getAsJsonArray(side) : new JsonArray()) {
                    String mixin = mixinPackage + "." + name.getAsString();
                    ClassNode node;
                    try (InputStream in = loader.getResourceAsStream(mixin.replace('.', '/') + ".class")) {
                        node = read(in.readAllBytes());
                    }
                    listed++;
                    if (plugin.shouldApplyMixin(target(annotation(node.invisibleAnnotations, MIXIN)), mixin)) {
                        accepted++;
                    }
                }
            }
            System.out.println(accepted + " of " + listed + " mixins in " + mixinConfig.get("config") + " accepted");
        }
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        return node;
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String desc) {
        return annotations == null ? null : annotations.stream().filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }

    /** The first class a @Mixin names, by its targets strings or its class values. */
    private static String target(AnnotationNode mixin) {
        for (int i = 0; i < mixin.values.size(); i += 2) {
            if (mixin.values.get(i).equals("targets")) {
                return ((List<?>) mixin.values.get(i + 1)).getFirst().toString();
            }
            if (mixin.values.get(i).equals("value")) {
                return ((Type) ((List<?>) mixin.values.get(i + 1)).getFirst()).getClassName();
            }
        }
        throw new IllegalStateException("@Mixin names no target");
    }
}
