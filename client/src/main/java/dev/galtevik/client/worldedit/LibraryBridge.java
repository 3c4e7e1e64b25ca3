package dev.galtevik.client.worldedit;

import dev.galtevik.client.GalteVikClient;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Optional interop with the WorldEditCUI-Protocol library (loaded as a mod: {@code worldeditcui_protocol}).
 * All access is reflective, so a missing or incompatible library only makes {@link #register()} return
 * {@code false}.
 */
final class LibraryBridge {
	private LibraryBridge() {}

	private static final String PACKET = "org.enginehub.worldeditcui.protocol.CUIPacket";
	private static final String HANDLER = "org.enginehub.worldeditcui.protocol.CUIPacketHandler";

	/** Registers a listener on the library's receive hook for CUI messages; returns whether that hook was reachable. */
	static boolean register() {
		try {
			Class<?> packetClass = Class.forName(PACKET);
			Method eventType = packetClass.getMethod("eventType");
			Method args = packetClass.getMethod("args");
			// instance() is static, so it is invoked with a null target.
			Object handler = Class.forName(HANDLER).getMethod("instance").invoke(null);

			// Rebuilds the "event|arg|arg..." text form and hands it to the parser on the client thread.
			BiConsumer<Object, Object> listener = (packet, context) -> {
				try {
					StringBuilder message = new StringBuilder((String) eventType.invoke(packet));
					// Arguments are joined with '|' using their string form, matching the split
					// done in WorldEditCui.handle.
					for (Object arg : (List<?>) args.invoke(packet)) message.append('|').append(arg);
					String text = message.toString();
					// handle mutates unsynchronised static state, so the work is moved onto the
					// client thread.
					Minecraft.getInstance().execute(() -> WorldEditCui.handle(text));
				} catch (ReflectiveOperationException e) {
					GalteVikClient.LOGGER.debug("Błąd odczytu pakietu CUI", e);
				}
			};
			// Registration is the last step, so returning true means the listener is attached.
			Class.forName(HANDLER)
				.getMethod("registerClientboundHandler", BiConsumer.class)
				.invoke(handler, listener);
			GalteVikClient.LOGGER.info("WorldEdit CUI: używam biblioteki WorldEditCUI-Protocol");
			return true;
		} catch (ReflectiveOperationException | ClassCastException e) {
			GalteVikClient.LOGGER.warn("WorldEdit CUI: nie udało się podpiąć biblioteki - używam własnego kanału", e);
			return false;
		}
	}

	/** Handshakes via the library rather than sending a raw packet ourselves. */
	static void sendHandshake(int version) {
		try {
			// The constructor's varargs parameter takes the String[] directly.
			Object packet = Class.forName(PACKET).getConstructor(String.class, String[].class)
				.newInstance("v", new String[]{String.valueOf(version)});
			// If the server has not announced the channel, no handshake is sent.
			if (ClientPlayNetworking.canSend(((CustomPacketPayload) packet).type())) {
				ClientPlayNetworking.send((CustomPacketPayload) packet);
			}
		} catch (ReflectiveOperationException e) {
			GalteVikClient.LOGGER.debug("Nie udało się wysłać powitania CUI", e);
		}
	}
}
