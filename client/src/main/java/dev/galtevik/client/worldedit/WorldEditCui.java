package dev.galtevik.client.worldedit;

import dev.galtevik.client.GalteVikClient;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Client side of the WorldEdit CUI protocol. The server sends selection state through a plugin
 * message; we parse it here and store it.
 *
 * <p>Handled messages: {@code s} starts a selection, {@code p} sets pos 0/1, {@code p2} sets polygon
 * vertices and {@code mm} sets the min/max Y of a 2D region; anything else is ignored.
 *
 * <p>If the {@code worldeditcui_protocol} library is present and reachable we receive through it;
 * otherwise we register our own payload directly.
 */
public final class WorldEditCui {
	/** Protocol version reported during the handshake. */
	private static final int PROTOCOL_VERSION = 4;

	private static String type = "";
	private static @Nullable BlockPos pos1;
	private static @Nullable BlockPos pos2;
	private static final List<int[]> polygon = new ArrayList<>();
	private static int minY;
	private static int maxY;
	private static long reportedVolume = -1;
	private static boolean active;

	/** The cooperative library's mod id. */
	private static final String PROTOCOL_LIB = "worldeditcui_protocol";
	private static boolean usingLibrary;

	private WorldEditCui() {}

	public static void init() {
		// Short-circuit: the bridge is tried only when the mod is loaded. If it fails, the own
		// channel below is used instead.
		usingLibrary = FabricLoader.getInstance().isModLoaded(PROTOCOL_LIB) && LibraryBridge.register();
		if (!usingLibrary) {
			// Both directions are registered because the handshake goes serverbound on the same id
			// that selection data arrives on.
			PayloadTypeRegistry.serverboundPlay().register(CuiPayload.TYPE, CuiPayload.CODEC);
			PayloadTypeRegistry.clientboundPlay().register(CuiPayload.TYPE, CuiPayload.CODEC);
			ClientPlayNetworking.registerGlobalReceiver(CuiPayload.TYPE,
				(payload, context) -> handle(payload.message()));
		}

		ClientPlayConnectionEvents.JOIN.register((handler, sender, mc) -> {
			// Clearing on join keeps a selection from a previous server from carrying over.
			clear();
			// Tell the server which protocol version we support so it streams us the selection.
			if (usingLibrary) {
				LibraryBridge.sendHandshake(PROTOCOL_VERSION);
			} else if (ClientPlayNetworking.canSend(CuiPayload.TYPE)) {
				ClientPlayNetworking.send(new CuiPayload("v|" + PROTOCOL_VERSION));
			}
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> clear());
	}

	private static void clear() {
		type = "";
		pos1 = pos2 = null;
		polygon.clear();
		reportedVolume = -1;
		active = false;
	}

	/** Called on the client thread (the custom-payload listener runs there). Visible for the library bridge. */
	static void handle(String message) {
		// Short or malformed messages throw index or number-format exceptions. The catch below
		// logs them and keeps the earlier state.
		String[] parts = message.split("\\|");
		try {
			switch (parts[0]) {
				case "s" -> {
					// A new selection drops corners, polygon and reported volume. clear() leaves
					// minY and maxY untouched.
					clear();
					type = parts.length > 1 ? parts[1] : "";
					active = true;
				}
				case "p" -> {
					BlockPos pos = new BlockPos(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]),
						Integer.parseInt(parts[4]));
					// Any index other than "0" sets the second corner.
					if (parts[1].equals("0")) pos1 = pos;
					else pos2 = pos;
					if (parts.length > 5) reportedVolume = Long.parseLong(parts[5]);
					active = true;
				}
				case "p2" -> {
					int index = Integer.parseInt(parts[1]);
					// Vertices arrive in order, so an index may only replace a known point or append the next one.
					if (index == polygon.size()) polygon.add(new int[2]);
					// An index beyond the next slot, or a negative one, throws here and the
					// message is dropped.
					polygon.set(index, new int[]{Integer.parseInt(parts[2]), Integer.parseInt(parts[3])});
					if (parts.length > 4) reportedVolume = Long.parseLong(parts[4]);
					active = true;
				}
				case "mm" -> {
					// Unlike the other messages, mm does not mark the selection active.
					minY = Integer.parseInt(parts[1]);
					maxY = Integer.parseInt(parts[2]);
				}
				default -> {}
			}
		} catch (RuntimeException ignored) {
			GalteVikClient.LOGGER.debug("Nieznana wiadomość CUI: {}", message);
		}
	}

	public static boolean hasSelection() {
		// An "s" with no points yet still reports no selection.
		return active && (pos1 != null || pos2 != null || !polygon.isEmpty());
	}

	public static String type() {
		// An empty type, whether from no "s" or an "s" without a name, is reported as cuboid.
		return type.isEmpty() ? "cuboid" : type;
	}

	public static @Nullable BlockPos pos1() {
		return pos1;
	}

	public static @Nullable BlockPos pos2() {
		return pos2;
	}

	/** Inclusive cuboid span, or {@code null} when only one corner is set. */
	public static int @Nullable [] size() {
		if (pos1 == null || pos2 == null) return null;
		// The span is inclusive, so corners at x=0 and x=9 give a width of 10.
		return new int[]{Math.abs(pos1.getX() - pos2.getX()) + 1, Math.abs(pos1.getY() - pos2.getY()) + 1,
			Math.abs(pos1.getZ() - pos2.getZ()) + 1};
	}

	/** Centre of a cuboid selection, for anchoring the volume label. */
	public static @Nullable Vec3 center() {
		if (pos1 == null || pos2 == null) return null;
		// The +1 centres on whole blocks: for x=0 and x=9 the result is (0+9+1)/2 = 5.0, the
		// middle of 0..10.
		return new Vec3((pos1.getX() + pos2.getX() + 1) / 2.0, (pos1.getY() + pos2.getY() + 1) / 2.0,
			(pos1.getZ() + pos2.getZ() + 1) / 2.0);
	}

	public static long volume() {
		int[] size = size();
		// Multiplying as long avoids int overflow. Without both corners, the server-reported
		// volume is returned, which is -1 if none was sent.
		return size != null ? (long) size[0] * size[1] * size[2] : reportedVolume;
	}

	public static int polygonPoints() {
		return polygon.size();
	}
}
