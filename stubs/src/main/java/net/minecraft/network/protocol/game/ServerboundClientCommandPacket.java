// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ServerboundClientCommandPacket(Action action) implements Packet<ServerGamePacketListenerImpl> {
    public enum Action { PERFORM_RESPAWN, REQUEST_STATS }
}
