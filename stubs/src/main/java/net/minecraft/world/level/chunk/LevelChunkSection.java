// Stand-in for Minecraft 1.21.1's 16x16x16 chunk section (not served).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states = new PalettedContainer<>(Blocks.AIR.defaultBlockState());

    public PalettedContainer<BlockState> getStates() {
        return states;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states.get(x, y, z);
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        return states.getAndSet(x, y, z, state);
    }
}
