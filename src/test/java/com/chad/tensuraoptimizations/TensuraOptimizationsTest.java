/*
 * Builds the mod on a fresh event bus and container, checks that it registered a common config
 * backed by OptimizationConfig.SPEC, then drives the static flags through ModConfigEvent.Loading.
 * The steps depend on order: an event sent before the spec holds a config is ignored, and after
 * acceptConfig the file's values are copied into the flags. An event for another spec changes
 * nothing, and a system property set to false overrides the file. Flags and system properties are
 * JVM-wide, so this test leaves memoryLifecycle and pathsPortalSections false afterwards.
 */
package com.chad.tensuraoptimizations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

class TensuraOptimizationsTest {
    @Test
    void configFileAndSystemPropertiesDriveTheFlags() {
        IEventBus bus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(new ModInfo(TensuraOptimizations.MOD_ID, "1.0.0"));
        new TensuraOptimizations(bus, container);
        // The constructor registered the config on the container; the first entry is the mod's
        // own.
        ModConfig config = container.getConfigs().getFirst();
        assertEquals(ModConfig.Type.COMMON, config.getType());
        assertSame(OptimizationConfig.SPEC, config.getSpec());

        Config file = Config.inMemory();
        file.set("features.memoryLifecycle", false);
        file.set("features.spriteInterpolation", false);
        // Before the spec is loaded the event is ignored.
        bus.post(new ModConfigEvent.Loading(config));
        // memoryLifecycle keeps its starting value of true, even though the file already says
        // false.
        assertTrue(OptimizationConfig.memoryLifecycle);

        OptimizationConfig.SPEC.acceptConfig(file);
        bus.post(new ModConfigEvent.Loading(config));
        assertFalse(OptimizationConfig.memoryLifecycle);
        assertFalse(OptimizationConfig.spriteInterpolation);
        // Keys the file never set all come out true.
        assertTrue(OptimizationConfig.architecturyDispatch && OptimizationConfig.nightmareSkillLookup
                && OptimizationConfig.c2meNoiseHashAllocation && OptimizationConfig.chunkyStartupGuard
                && OptimizationConfig.distantProgressLifecycle && OptimizationConfig.shaderSamplerNames
                && OptimizationConfig.worldEntryFrames && OptimizationConfig.pathsPortalSections);

        // An event for another mod's spec leaves the flags alone.
        file.set("features.memoryLifecycle", true);
        // An empty spec loaded with an empty config belongs to no flag. The file now says true for
        // memoryLifecycle, but the flag must stay false.
        ModConfigSpec other = new ModConfigSpec.Builder().build();
        other.acceptConfig(Config.inMemory());
        bus.post(new ModConfigEvent.Loading(new ModConfig(ModConfig.Type.COMMON, other)));
        assertFalse(OptimizationConfig.memoryLifecycle);

        // A system property set to false wins over the file.
        System.setProperty("tensura_optimizations.memoryLifecycle", "false");
        System.setProperty("tensura_optimizations.pathsPortalSections", "false");
        bus.post(new ModConfigEvent.Loading(config));
        assertFalse(OptimizationConfig.memoryLifecycle);
        assertFalse(OptimizationConfig.pathsPortalSections);
        // worldEntryFrames has no property set, so it keeps true while the two overridden flags
        // read false.
        assertTrue(OptimizationConfig.worldEntryFrames);
    }
}
