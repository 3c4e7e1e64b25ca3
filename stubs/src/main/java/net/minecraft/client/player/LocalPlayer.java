// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.StatsCounter;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    private final StatsCounter stats = new StatsCounter();
    /** The last action-bar message, for the host to show. */
    public Component overlayMessage;
    public boolean gameMasterBlocks;

    public LocalPlayer(ClientLevel level, UUID id, String name, ClientPacketListener connection) { super(level, id, name); this.connection = connection; }

    public StatsCounter getStats() { return stats; }
    public boolean canUseGameMasterBlocks() { return gameMasterBlocks; }
    public void sendSystemMessage(Component message) { Minecraft.getInstance().gui.hud.getChat().addClientSystemMessage(message); }
    public void sendOverlayMessage(Component message) { overlayMessage = message; System.out.println("actionbar " + message.getString()); }
    @Override public boolean isShiftKeyDown() { return Minecraft.getInstance().options.keyShift.isDown(); }
}
