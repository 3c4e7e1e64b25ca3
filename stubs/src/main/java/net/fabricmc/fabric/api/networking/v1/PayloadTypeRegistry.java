// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Payload types with their codecs, by channel id, one registry per direction. */
public class PayloadTypeRegistry {
    private static final PayloadTypeRegistry SERVERBOUND_PLAY = new PayloadTypeRegistry(), CLIENTBOUND_PLAY = new PayloadTypeRegistry();
    private final Map<Identifier, StreamCodec<? super ByteBuf, ? extends CustomPacketPayload>> codecs = new ConcurrentHashMap<>();

    public static PayloadTypeRegistry serverboundPlay() { return SERVERBOUND_PLAY; }
    public static PayloadTypeRegistry clientboundPlay() { return CLIENTBOUND_PLAY; }

    /**
     * Fabric throws when an id is registered twice, but this stub silently replaces the earlier
     * codec.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec) { codecs.put(type.id(), codec); }

    public StreamCodec<? super ByteBuf, ? extends CustomPacketPayload> get(Identifier id) { return codecs.get(id); }
}
