package com.chad.tensuraoptimizations.client;

import com.chad.tensuraoptimizations.OptimizationConfig;

/**
 * Called by the rewritten ShaderInstance.setDefaultUniforms in place of its "Sampler" + index
 * concatenation.
 */
public final class SamplerNames {
    /**
     * Holds Sampler0 through Sampler11. The array length is also the bound name() checks, so
     * growing it widens the reused range.
     */
    private static final String[] NAMES = new String[12];

    static {
        for (int index = 0; index < NAMES.length; index++) {
            NAMES[index] = "Sampler" + index;
        }
    }

    private SamplerNames() {
    }

    /**
     * Sampler0..11 are made once and reused while the flag is on; any other index, or the flag
     * off, builds the name as the original concatenation did.
     */
    public static String name(int index) {
        if (OptimizationConfig.shaderSamplerNames && index >= 0 && index < NAMES.length) {
            return NAMES[index];
        }
        return "Sampler" + index;
    }
}
