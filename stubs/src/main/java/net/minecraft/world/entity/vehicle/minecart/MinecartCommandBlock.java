// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BaseCommandBlock;
import net.minecraft.world.level.Level;

public class MinecartCommandBlock extends Entity {
    private final BaseCommandBlock commandBlock = new BaseCommandBlock();

    public MinecartCommandBlock(Level level) { super(EntityType.COMMAND_BLOCK_MINECART, level); }

    public BaseCommandBlock getCommandBlock() { return commandBlock; }
}
