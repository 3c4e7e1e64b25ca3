package dev.galtevik.client.pack;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.JsonOps;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.config.GalteVikConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jspecify.annotations.Nullable;

/**
 * Generates a GalteVik resource pack that recolors the vanilla interface — container
 * windows, recipe book, HUD widgets and tooltips — into the client's dark palette, so every
 * window looks the same. Sprite art is generated locally from vanilla's textures.
 */
public final class UiPack {
	public static final String ID = "galtevik_ui";
	/** Bumped whenever the generator changes, forcing a fresh, clean rebuild. */
	private static final int GENERATOR_VERSION = 3;

	private static final Path DIR = FabricLoader.getInstance().getConfigDir().resolve("galtevik").resolve("ui-pack");

	private static final List<String> DIRECTORIES = List.of(
			"textures/gui/container",
			"textures/gui/sprites/container",
			"textures/gui/sprites/recipe_book",
			"textures/gui/sprites/hud",
			"textures/gui/sprites/tooltip");

	// Vanilla grey level → GalteVik shade.
	private static final int[][] PALETTE = {
			{0, 0x2A2245},
			{55, 0x08080E},
			{85, 0x0C0C14},
			{139, 0x11111B},
			{198, 0x1A1A26},
			{255, 0x3A3363}
	};
	// HUD widgets other than the hotbar use their own ramp.
	private static final int[][] HUD = {
			{0, 0x2A1F4D},
			{48, 0x3A2D66},
			{128, 0x6B5FA0},
			{255, 0xE6E0FF}
	};
	// Selection / active states keep a clear tint so they still read as "selected".
	private static final int[][] ACCENT = {
			{0, 0x1A1430},
			{128, 0x6D4FD0},
			{255, 0xB9A4FF}
	};

	/** True while our pack is selected. */
	private static volatile boolean active;

	private UiPack() {}

	/**
	 * Set by tick, so it reflects the selection as of the last tick.
	 */
	public static boolean active() {
		return active;
	}

	/** Called each client tick: tracks whether the pack is selected and turns it on once. */
	public static void tick(Minecraft mc) {
		// Refreshed every tick, not just on the first offer, so the flag follows toggles made in
		// the resource pack screen.
		active = mc.getResourcePackRepository().getSelectedIds().contains(ID);
		GalteVikConfig config = GalteVikClient.config();
		// The offered flag is saved before enabling, so the pack turns on at most once and a later
		// opt-out sticks.
		if (!config.uiPackOffered && mc.gui.overlay() == null && mc.getResourcePackRepository().isAvailable(ID)) {
			config.uiPackOffered = true;
			config.save();
			if (!active) {
				setEnabled(mc, true);
			}
		}
	}

	/** Adds or removes the pack, reloading resources — the change takes hold immediately. */
	public static void setEnabled(Minecraft mc, boolean enabled) {
		PackRepository repo = mc.getResourcePackRepository();
		boolean changed = enabled ? repo.addPack(ID) : repo.removePack(ID);
		if (changed) {
			mc.options.updateResourcePacks(repo);
		}
	}

	/** Generates the pack (if stale) from the vanilla assets, returning it. */
	public static @Nullable Pack create(PackResources vanilla) {
		try {
			ensureGenerated(vanilla);
		} catch (IOException | RuntimeException e) {
			GalteVikClient.LOGGER.warn("Nie udało się wygenerować pakietu GalteVik UI", e);
			return null;
		}

		PackLocationInfo info = new PackLocationInfo(ID, Component.literal("GalteVik UI"),
				PackSource.BUILT_IN, Optional.empty());
		return Pack.readMetaAndCreate(info, new PathPackResources.PathResourcesSupplier(DIR),
				PackType.CLIENT_RESOURCES, new PackSelectionConfig(false, Pack.Position.TOP, false));
	}

	private static String stamp() {
		return GENERATOR_VERSION + "/" + SharedConstants.getCurrentVersion().id();
	}

	private static void ensureGenerated(PackResources vanilla) throws IOException {
		Path stampFile = DIR.resolve("galtevik-stamp.txt");
		if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp())) {
			return;
		}

		long started = System.currentTimeMillis();
		// Wiped entirely so files from an older generator never linger. The stamp is written last,
		// so an interrupted run is redone.
		deleteTree(DIR);
		Files.createDirectories(DIR);

		// A one-element array because the lambda cannot assign a captured local.
		int[] recolored = {0};
		for (String directory : DIRECTORIES) {
			vanilla.listResources(PackType.CLIENT_RESOURCES, "minecraft", directory, (Identifier id, IoSupplier<InputStream> supplier) -> {
				String path = id.getPath();
				if (directory.endsWith("hud") && !hudSprite(path)) return; // only the selected HUD sprites
				Path target = DIR.resolve("assets/minecraft").resolve(path);
				try (InputStream in = supplier.get()) {
					Files.createDirectories(target.getParent());
					if (path.endsWith(".png")) {
						boolean ok;
						if (path.contains("/tooltip/")) {
							ok = tooltip(in, target, path.endsWith("frame.png"));
						} else {
							// Accent wins over everything. Hotbar sprites sit under /hud/ but are
							// excluded here, so they take the general palette, not the HUD ramp.
							int[][] palette = accent(path) ? ACCENT
									: (path.contains("/hud/") && !path.contains("/hotbar")) ? HUD : PALETTE;
							ok = recolor(in, target, palette);
						}
						if (ok) recolored[0]++;
					} else if (path.endsWith(".mcmeta")) {
						Files.copy(in, target); // frame timing for animated sprites
					}
				} catch (IOException e) {
					// Skip assets that can't be read or written.
					GalteVikClient.LOGGER.debug("Pomijam {}: {}", path, e.toString());
				}
			});
		}

		writeMeta();
		Files.writeString(stampFile, stamp());
		GalteVikClient.LOGGER.info("GalteVik UI: przemalowano {} tekstur w {} ms",
				recolored[0], System.currentTimeMillis() - started);
	}

	private static void writeMeta() throws IOException {
		PackMetadataSection section = new PackMetadataSection(
				Component.literal("Ciemne okna ekwipunku i skrzyń w stylu GalteVik"),
				SharedConstants.getCurrentVersion().packVersion(PackType.CLIENT_RESOURCES).minorRange());
		JsonElement pack = PackMetadataSection.CLIENT_TYPE.codec().encodeStart(JsonOps.INSTANCE, section).getOrThrow();
		JsonObject root = new JsonObject();
		root.add("pack", pack);
		Files.writeString(DIR.resolve("pack.mcmeta"), new GsonBuilder().setPrettyPrinting().create().toJson(root));

		try (InputStream icon = UiPack.class.getResourceAsStream("/assets/galtevik/icon.png")) {
			if (icon != null) {
				Files.copy(icon, DIR.resolve("pack.png"));
			}
		}
	}

	/** HUD widgets worth restyling: the hotbar and the status bars — never crosshairs. */
	private static boolean hudSprite(String path) {
		// Assumes the path contains "/hud/", which holds for everything listed under the hud
		// directory.
		String name = path.substring(path.lastIndexOf("/hud/") + 5);
		return name.startsWith("hotbar") || name.startsWith("heart/") || name.startsWith("food_")
				|| name.startsWith("armor_") || name.startsWith("air")
				|| name.startsWith("experience_bar");
	}

	/**
	 * Tooltip sprites get a fixed GalteVik dark theme instead of a luminance map: the frame
	 * is a vertical gradient from top to bottom, the background a flat near-black.
	 */
	private static boolean tooltip(InputStream in, Path target, boolean frame) throws IOException {
		try (NativeImage img = NativeImage.read(in)) {
			// Non-RGBA images are neither counted nor written, so vanilla's sprite stays in
			// effect.
			if (img.format() != NativeImage.Format.RGBA) return false;
			// At least 1, so a one-pixel-high sprite avoids dividing by zero; the last row gets
			// exactly the end color.
			int span = Math.max(1, img.getHeight() - 1);
			for (int y = 0; y < img.getHeight(); y++) {
				int rgb = frame ? lerp(0x8B5CF6, 0x22D3EE, (float) y / span) : 0x0E0E16;
				for (int x = 0; x < img.getWidth(); x++) {
					int a = img.getPixel(x, y) >>> 24;
					if (a == 0) continue;
					// Frame pixels stay mostly opaque; background pixels are capped slightly translucent.
					a = frame ? Math.max(a, 0xD8) : Math.min(a, 0xF2);
					// RGB is replaced outright; only the adjusted alpha survives from the original
					// pixel.
					img.setPixel(x, y, (a << 24) | rgb);
				}
			}
			img.writeToFile(target);
			return true;
		}
	}

	/** Selection / active-state sprites keep a clear accent tint so they still read as such. */
	private static boolean accent(String path) {
		return path.contains("selection") || path.contains("_selected") || path.contains("slot_highlight");
	}

	/** Repaints the neutral pixels of one sprite, leaving real color untouched. Alpha kept. */
	private static boolean recolor(InputStream in, Path target, int[][] palette) throws IOException {
		try (NativeImage img = NativeImage.read(in)) {
			if (img.format() != NativeImage.Format.RGBA) return false;
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					int argb = img.getPixel(x, y);
					int a = argb >>> 24;
					if (a == 0) continue;
					int r = (argb >> 16) & 0xFF;
					int g = (argb >> 8) & 0xFF;
					int b = argb & 0xFF;
					// Chroma small → treat as neutral grey and shift it into our palette.
					if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) <= 10) {
						img.setPixel(x, y, (a << 24) | map((r + g + b) / 3, palette));
					}
				}
			}
			img.writeToFile(target);
			return true;
		}
	}

	/**
	 * Thresholds must start at 0 and strictly increase, or the division below is by zero. Example:
	 * 100 in PALETTE lies between 85 and 139, f = 15/54 ≈ 0.28, giving 0x0D0D16.
	 */
	private static int map(int luminance, int[][] palette) {
		for (int i = 1; i < palette.length; i++) {
			if (luminance <= palette[i][0]) {
				int t0 = palette[i - 1][0], t1 = palette[i][0];
				float f = (float) (luminance - t0) / (t1 - t0);
				return lerp(palette[i - 1][1], palette[i][1], f);
			}
		}
		// Reached only for luminance above the last threshold.
		return palette[palette.length - 1][1];
	}

	/**
	 * Channels are interpolated separately with t in 0..1; alpha is dropped and the caller adds it
	 * back.
	 */
	private static int lerp(int c0, int c1, float t) {
		int r = Math.round(((c0 >> 16) & 0xFF) + (((c1 >> 16) & 0xFF) - ((c0 >> 16) & 0xFF)) * t);
		int g = Math.round(((c0 >> 8) & 0xFF) + (((c1 >> 8) & 0xFF) - ((c0 >> 8) & 0xFF)) * t);
		int b = Math.round((c0 & 0xFF) + ((c1 & 0xFF) - (c0 & 0xFF)) * t);
		return (r << 16) | (g << 8) | b;
	}

	private static void deleteTree(Path dir) throws IOException {
		if (!Files.exists(dir)) return;
		try (Stream<Path> walk = Files.walk(dir)) {
			// Reverse order deletes children before their directories, since Files.delete fails on
			// a non-empty directory.
			for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
				Files.delete(p);
			}
		}
	}
}
