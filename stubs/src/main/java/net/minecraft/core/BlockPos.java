// Stand-in for Minecraft 1.21.1's block position (not served).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public record BlockPos(int x, int y, int z) {
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    /** Every position of the inclusive box, x fastest, then y, then z, as in Minecraft. */
    public static Iterable<BlockPos> betweenClosed(BlockPos first, BlockPos second) {
        List<BlockPos> box = new ArrayList<>();
        for (int z = Math.min(first.z, second.z); z <= Math.max(first.z, second.z); z++) {
            for (int y = Math.min(first.y, second.y); y <= Math.max(first.y, second.y); y++) {
                for (int x = Math.min(first.x, second.x); x <= Math.max(first.x, second.x); x++) {
                    // Fresh each step; Minecraft reuses one mutable position.
                    box.add(new BlockPos(x, y, z));
                }
            }
        }
        return box;
    }
}
