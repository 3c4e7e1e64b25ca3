// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.List;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.Identifier;

public class ServerboundPlayChannelEvents {
    public static final Event<Register> REGISTER = new Event<>(hs -> (handler, sender, mc, channels) -> { for (Register h : hs) h.onChannelRegister(handler, sender, mc, channels); });

    public interface Register { void onChannelRegister(ClientPacketListener handler, PacketSender sender, Minecraft client, List<Identifier> channels); }
}
