// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** A null tab means the advancements screen was closed. */
public record ServerboundSeenAdvancementsPacket(Identifier tab) implements Packet<ServerGamePacketListenerImpl> {
    /**
     * A closed screen is marked only by the null tab here; the real packet also carries an action,
     * CLOSED_SCREEN.
     */
    public static ServerboundSeenAdvancementsPacket closedScreen() { return new ServerboundSeenAdvancementsPacket(null); }
}
