/*
 * Wraps one JSON string as a custom packet payload on the galtevik:main channel. CODEC writes the
 * string's UTF-8 bytes straight into the buffer and reads back every remaining byte, so one
 * payload fills the whole plugin message. type() ties each instance to TYPE.
 */
package dev.galtevik.client.net;

import dev.galtevik.client.GalteVikClient;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** One JSON message on the GalteVik plugin channel ({@code galtevik:main}), in both directions. */
public record GalteVikPayload(String json) implements CustomPacketPayload {
    /**
     * Channel identity for this payload; incoming and outgoing messages both use it.
     */
    public static final Type<GalteVikPayload> TYPE = new Type<>(GalteVikClient.id("main"));
    /**
     * The body is the JSON text as raw UTF-8 with no length prefix, as plugin messages carry it;
     * the decoder takes every remaining byte.
     */
    public static final StreamCodec<ByteBuf, GalteVikPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Reading every readable byte means nothing may follow the JSON in the same
                // buffer.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new GalteVikPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
