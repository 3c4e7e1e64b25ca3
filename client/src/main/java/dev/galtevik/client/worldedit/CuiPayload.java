/*
 * Carries one text message as a custom payload under worldedit:cui. The codec writes the message
 * as raw UTF-8 bytes with no length prefix.
 */
package dev.galtevik.client.worldedit;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CuiPayload(String message) implements CustomPacketPayload {
	public static final Type<CuiPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("worldedit", "cui"));
	public static final StreamCodec<ByteBuf, CuiPayload> CODEC = StreamCodec.of(
		(buf, payload) -> buf.writeBytes(payload.message().getBytes(StandardCharsets.UTF_8)),
		buf -> {
			// With no length prefix, the decoder takes every readable byte left in the buffer as
			// the message.
			byte[] bytes = new byte[buf.readableBytes()];
			buf.readBytes(bytes);
			return new CuiPayload(new String(bytes, StandardCharsets.UTF_8));
		}
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
