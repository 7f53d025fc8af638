// Stand-in for Minecraft 1.21.1's noise octave (not served): a field type of a mixin.
package net.minecraft.world.level.levelgen.synth;

public final class ImprovedNoise {
}
