/*
 * When the c2meNoiseHashAllocation flag is set, replaces PerlinNoise.hashCode with a hash built
 * directly from four shadowed fields, and otherwise calls the wrapped hashCode. With require = 0,
 * loading continues if no hashCode is found to wrap. Priority 800 applies this mixin before mixins
 * at the default 1000.
 */
package com.chad.tensuraoptimizations.mixin;

import com.chad.tensuraoptimizations.OptimizationConfig;
import com.chad.tensuraoptimizations.noise.LiveAmplitudeHash;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import it.unimi.dsi.fastutil.doubles.DoubleList;

import java.util.Arrays;

import net.minecraft.world.level.levelgen.synth.ImprovedNoise;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(targets = "net.minecraft.world.level.levelgen.synth.PerlinNoise", priority = 800, remap = false)
public abstract class MixinC2mePerlinHash {
    @Shadow @Final private ImprovedNoise[] noiseLevels;
    @Shadow @Final private DoubleList amplitudes;
    @Shadow @Final private double lowestFreqValueFactor;
    @Shadow @Final private double lowestFreqInputFactor;

    /**
     * When enabled, computes the hash directly from the live noise fields
     * instead of calling the wrapped hashCode.
     */
    @WrapMethod(method = "hashCode()I", remap = false, require = 0)
    private int tensuraOptimizations$liveHash(Operation<Integer> original) {
        if (!OptimizationConfig.c2meNoiseHashAllocation) {
            return original.call();
        }
        // The fields are folded in the usual multiply-by-31 pattern starting from 1, so their
        // order matters. Arrays.hashCode uses each ImprovedNoise's own hashCode, and null entries
        // add 0.
        int hash = 31 + Arrays.hashCode(noiseLevels);
        hash = 31 * hash + LiveAmplitudeHash.compute(amplitudes);
        hash = 31 * hash + Double.hashCode(lowestFreqValueFactor);
        return 31 * hash + Double.hashCode(lowestFreqInputFactor);
    }
}
