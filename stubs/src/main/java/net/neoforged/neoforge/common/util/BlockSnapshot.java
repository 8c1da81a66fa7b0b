// Stand-in for the host: the block that stood at a position before a placement changed it.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final BlockPos pos;
    private final BlockState state;

    public BlockSnapshot(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }
}
