/*
 * Holds ten boolean feature switches that the rest of the mod reads. Each switch is first set from
 * a JVM system property named "tensura_optimizations." plus the switch name, defaulting to true.
 * onConfig refreshes them from the config file, with a set system property still taking
 * precedence. The fields are volatile, so threads that read them see each refresh. SPEC must be
 * registered and onConfig subscribed before file values take effect; TensuraOptimizations does
 * both.
 */
package com.chad.tensuraoptimizations;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class OptimizationConfig {
    private OptimizationConfig() {}

    /**
     * Until the config loads, each switch holds only its system property or true; for example,
     * -Dtensura_optimizations.architecturyDispatch=false makes this false from class
     * initialisation onward.
     */
    public static volatile boolean architecturyDispatch = property("architecturyDispatch", true);
    public static volatile boolean nightmareSkillLookup = property("nightmareSkillLookup", true);
    public static volatile boolean c2meNoiseHashAllocation = property("c2meNoiseHashAllocation", true);
    public static volatile boolean memoryLifecycle = property("memoryLifecycle", true);
    public static volatile boolean chunkyStartupGuard = property("chunkyStartupGuard", true);
    public static volatile boolean distantProgressLifecycle = property("distantProgressLifecycle", true);
    public static volatile boolean shaderSamplerNames = property("shaderSamplerNames", true);
    public static volatile boolean spriteInterpolation = property("spriteInterpolation", true);
    public static volatile boolean worldEntryFrames = property("worldEntryFrames", true);
    public static volatile boolean pathsPortalSections = property("pathsPortalSections", true);

    public static final ModConfigSpec SPEC;
    /**
     * Handles into SPEC that onConfig reads, each paired with the volatile field of the same key.
     */
    private static final ModConfigSpec.BooleanValue DISPATCH;
    private static final ModConfigSpec.BooleanValue SKILL_LOOKUP;
    private static final ModConfigSpec.BooleanValue C2ME_HASH;
    private static final ModConfigSpec.BooleanValue MEMORY_LIFECYCLE;
    private static final ModConfigSpec.BooleanValue CHUNKY_STARTUP;
    private static final ModConfigSpec.BooleanValue DISTANT_PROGRESS;
    private static final ModConfigSpec.BooleanValue SHADER_NAMES;
    private static final ModConfigSpec.BooleanValue SPRITE_INTERPOLATION;
    private static final ModConfigSpec.BooleanValue WORLD_ENTRY_FRAMES;
    private static final ModConfigSpec.BooleanValue PATHS_PORTAL_SECTIONS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Every key sits under the "features" section, and the push must be matched by the pop
        // before build() is called.
        builder.push("features");
        DISPATCH = builder.comment("Cache Architectury event method adapters; listeners and tick frequency stay unchanged.").define("architecturyDispatch", true);
        SKILL_LOOKUP = builder.comment("Use ManasCore's existing learned-skill ID lookup in supported Nightmare Utils helpers.").define("nightmareSkillLookup", true);
        C2ME_HASH = builder.comment("Avoid temporary amplitude arrays in supported C2ME noise hashing. All mutable values are read live; no permanent hash cache.").define("c2meNoiseHashAllocation", true);
        MEMORY_LIFECYCLE = builder.comment("Release audited rendering-library cache entries at entity/world lifecycle boundaries.").define("memoryLifecycle", true);
        CHUNKY_STARTUP = builder.comment("Keep Distant Horizons listener setup pending until the optional Chunky provider registers.").define("chunkyStartupGuard", true);
        DISTANT_PROGRESS = builder.comment("Retire the audited DH 3.3.3 per-request progress executor when its request state closes; generation and saves are unchanged.").define("distantProgressLifecycle", true);
        SHADER_NAMES = builder.comment("Reuse fixed Sampler0..11 names in the audited Minecraft shader setup; every texture and uniform update still runs.").define("shaderSamplerNames", true);
        SPRITE_INTERPOLATION = builder.comment("Use a guarded render-thread pixel loop for audited animated textures; interpolation timing and uploads stay unchanged.").define("spriteInterpolation", true);
        WORLD_ENTRY_FRAMES = builder.comment("With optional SmoothLoading, present between completed recipe, registry, wood-candidate and DH graphics initialization steps.").define("worldEntryFrames", true);
        PATHS_PORTAL_SECTIONS = builder.comment("Skip loaded client sections whose current palette cannot contain More Skills Paths portals. Discovery order, timing and visuals remain unchanged.").define("pathsPortalSections", true);
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * When the property is unset, the default passes through as "true" or "false" and is parsed
     * back. When it is set, only "true" (ignoring case) gives true, so a value such as "yes" gives
     * false rather than the default.
     */
    private static boolean property(String name, boolean defaultValue) {
        return Boolean.parseBoolean(System.getProperty("tensura_optimizations." + name, Boolean.toString(defaultValue)));
    }

    public static void onConfig(ModConfigEvent event) {
        // Returns early for events about other mods' specs (compared by identity) and before SPEC
        // has loaded, so values are only read once the file is available.
        if (event.getConfig().getSpec() != SPEC || !SPEC.isLoaded()) {
            return;
        }
        // The file value becomes the default and the system property overrides it: a file value of
        // false with no property gives false, while -D...=true gives true whatever the file says.
        architecturyDispatch = property("architecturyDispatch", DISPATCH.get());
        nightmareSkillLookup = property("nightmareSkillLookup", SKILL_LOOKUP.get());
        c2meNoiseHashAllocation = property("c2meNoiseHashAllocation", C2ME_HASH.get());
        memoryLifecycle = property("memoryLifecycle", MEMORY_LIFECYCLE.get());
        chunkyStartupGuard = property("chunkyStartupGuard", CHUNKY_STARTUP.get());
        distantProgressLifecycle = property("distantProgressLifecycle", DISTANT_PROGRESS.get());
        shaderSamplerNames = property("shaderSamplerNames", SHADER_NAMES.get());
        spriteInterpolation = property("spriteInterpolation", SPRITE_INTERPOLATION.get());
        worldEntryFrames = property("worldEntryFrames", WORLD_ENTRY_FRAMES.get());
        pathsPortalSections = property("pathsPortalSections", PATHS_PORTAL_SECTIONS.get());
    }
}
