// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class CommandBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing");

    /**
     * Only facing is set, while the game's command block also has a conditional property.
     */
    public CommandBlock() { super(Map.of(FACING, Direction.NORTH)); }
}
