// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BaseCommandBlock;
import net.minecraft.world.level.block.state.BlockState;

public class CommandBlockEntity extends BlockEntity {
    private final BaseCommandBlock commandBlock = new BaseCommandBlock();

    public CommandBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public BaseCommandBlock getCommandBlock() { return commandBlock; }

    public enum Mode { SEQUENCE, AUTO, REDSTONE }
}
