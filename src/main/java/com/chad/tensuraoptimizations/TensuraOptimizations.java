/*
 * Mod entry point. Registers the common config spec and subscribes OptimizationConfig.onConfig to
 * the mod event bus, so the feature switches follow the file on load and reload.
 */
package com.chad.tensuraoptimizations;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(TensuraOptimizations.MOD_ID)
public final class TensuraOptimizations {
    public static final String MOD_ID = "tensura_optimizations";
    private static final Logger LOGGER = LoggerFactory.getLogger("Tensura Optimizations");

    public TensuraOptimizations(IEventBus bus, ModContainer container) {
        // Registration has to happen here, during construction, so that config events reach
        // onConfig.
        container.registerConfig(ModConfig.Type.COMMON, OptimizationConfig.SPEC);
        bus.addListener(OptimizationConfig::onConfig);
        LOGGER.info("Tensura Optimizations loaded; optional integrations are guarded by installed versions and bytecode.");
    }
}
