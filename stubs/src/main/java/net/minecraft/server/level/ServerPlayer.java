// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, UUID uuid, String name) { super(level, uuid, name); }

    /**
     * Gives an empty source here; the real method gives one carrying this player, their position,
     * level and permission level.
     */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(); }
}
