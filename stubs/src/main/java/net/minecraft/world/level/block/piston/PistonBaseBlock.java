// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.block.piston;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CommandBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class PistonBaseBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing");
    public static final Property<Boolean> EXTENDED = new Property<>("extended");

    public PistonBaseBlock() { super(Map.of(FACING, Direction.NORTH, EXTENDED, false)); }

    /** Air, barriers, command blocks, piston heads and extended pistons do not move. */
    public static boolean isPushable(BlockState state, Level level, BlockPos pos, Direction direction, boolean allowDestroy, Direction pistonFacing) {
        // Every argument but state is ignored, so world height, push reactions, hardness and block
        // entities play no part, unlike the game.
        Block b = state.getBlock();
        return !state.isAir() && b != Blocks.BARRIER && !(b instanceof CommandBlock) && !(b instanceof PistonHeadBlock)
            && !(b instanceof PistonBaseBlock && state.getValue(EXTENDED));
    }
}
