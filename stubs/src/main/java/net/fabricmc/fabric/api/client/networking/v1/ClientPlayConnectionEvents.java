// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Fabric also has INIT, fired before JOIN; this stub offers only JOIN and DISCONNECT.
 */
public class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(hs -> (handler, sender, mc) -> { for (Join h : hs) h.onPlayReady(handler, sender, mc); });
    public static final Event<Disconnect> DISCONNECT = new Event<>(hs -> (handler, mc) -> { for (Disconnect h : hs) h.onPlayDisconnect(handler, mc); });

    public interface Join { void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client); }
    public interface Disconnect { void onPlayDisconnect(ClientPacketListener handler, Minecraft client); }
}
