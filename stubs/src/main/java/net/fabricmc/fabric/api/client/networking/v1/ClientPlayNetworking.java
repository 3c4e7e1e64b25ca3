// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class ClientPlayNetworking {
    /** Where send() hands payloads; the host sets it. Unset, send() prints the payload to stdout. */
    public static volatile Consumer<CustomPacketPayload> connection;
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    /** Channels the server has registered; the host fills it. */
    public static final java.util.Set<Identifier> SERVER_CHANNELS = ConcurrentHashMap.newKeySet();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) { return PayloadTypeRegistry.serverboundPlay().get(type.id()) != null && SERVER_CHANNELS.contains(type.id()); }

    public static void send(CustomPacketPayload payload) {
        Consumer<CustomPacketPayload> c = connection;
        // Fabric throws when there is no connection instead of printing the payload.
        if (c != null) c.accept(payload);
        else System.out.println("send " + payload.type().id() + " " + payload);
    }

    /** Host side: hands an incoming payload to the receiver registered for its type; false when there is none. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean receive(T payload) {
        PlayPayloadHandler<T> h = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (h == null) return false;
        // The handler runs on the caller's thread, while Fabric runs play receivers on the client
        // thread.
        h.receive(payload, new Context(Minecraft.getInstance()));
        return true;
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    public record Context(Minecraft client) { }
}
