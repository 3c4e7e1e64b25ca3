// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;

    /**
     * The state argument is ignored, so the entity keeps only its position.
     */
    public BlockEntity(BlockPos pos, BlockState state) { this.pos = pos.immutable(); }

    public BlockPos getBlockPos() { return pos; }
}
