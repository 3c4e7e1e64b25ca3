// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.block.piston;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class PistonHeadBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing");

    /**
     * Facing only, while the game's head also has type and short properties.
     */
    public PistonHeadBlock() { super(Map.of(FACING, Direction.NORTH)); }
}
