// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.vehicle.minecart.MinecartCommandBlock;
import net.minecraft.world.level.BaseCommandBlock;

public class MinecartCommandBlockEditScreen extends AbstractCommandBlockEditScreen {
    private final MinecartCommandBlock minecart;

    public MinecartCommandBlockEditScreen(MinecartCommandBlock minecart) { this.minecart = minecart; }

    @Override
    public BaseCommandBlock getCommandBlock() { return minecart.getCommandBlock(); }

    /** Saving sends the minecart's new command and its output-tracking flag to the server. */
    @Override
    protected void onDone() {
        BlockPos p = minecart.blockPosition();
        // Only printed: the game sends the command and the flag to the server in a packet.
        System.out.println("send command minecart " + p.getX() + " " + p.getY() + " " + p.getZ() + " track_output " + getCommandBlock().isTrackOutput() + ": " + commandEdit.getValue());
        super.onDone();
    }
}
