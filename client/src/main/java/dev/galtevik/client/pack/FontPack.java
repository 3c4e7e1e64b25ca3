package dev.galtevik.client.pack;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.config.GalteVikConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;

import org.jspecify.annotations.Nullable;

/**
 * Bundled pack that swaps the default bitmap font for anti-aliased Inter. Overriding
 * {@code minecraft:default} makes every menu, sign and chat render with the smooth font —
 * no per-screen patching needed.
 *
 * <p>It ships as a built-in pack that the player toggles with the usual "Resource packs"
 * screen. It is switched on once, the first time it is offered, unless it is already selected.
 */
public final class FontPack {
	/**
	 * Also the key looked up in the pack repository's selected and available IDs.
	 */
	public static final String ID = "galtevik_font";
	/** Bump to force a rebuild (e.g. the font or mapping changed). */
	private static final int VERSION = 3;

	/**
	 * Lives under the config directory, so the generated files outlast restarts and are rebuilt
	 * only when the stamp changes.
	 */
	private static final Path DIR = FabricLoader.getInstance().getConfigDir().resolve("galtevik").resolve("font-pack");

	private FontPack() {}

	/** Called each client tick: once the pack is available, enables it a single time if not yet selected. */
	public static void tick(Minecraft mc) {
		// The offered flag is saved before enabling, so the pack is switched on at most once; if
		// the player later turns it off, it stays off.
		GalteVikConfig config = GalteVikClient.config();
		// Waits until no overlay is shown and the repository lists the pack, so enabling does not
		// start while it is not yet offered.
		if (!config.fontPackOffered && mc.gui.overlay() == null
				&& mc.getResourcePackRepository().isAvailable(ID)) {
			config.fontPackOffered = true;
			config.save();
			if (!enabled(mc)) setEnabled(mc, true);
		}
	}

	public static boolean enabled(Minecraft mc) {
		return mc.getResourcePackRepository().getSelectedIds().contains(ID);
	}

	/** Adds or removes the pack, reloading resources — the effect takes hold immediately. */
	public static void setEnabled(Minecraft mc, boolean enabled) {
		PackRepository repo = mc.getResourcePackRepository();
		// A reload runs only when the selection actually changed, so enabling an already selected
		// pack costs nothing.
		boolean changed = enabled ? repo.addPack(ID) : repo.removePack(ID);
		if (changed) {
			mc.options.updateResourcePacks(repo);
		}
	}

	/** Writes the pack (if stale) and returns it as a {@link PathPackResources}-backed pack. */
	public static @Nullable Pack create() {
		// Any failure yields null instead of a pack, so callers must handle a missing font pack.
		try {
			ensureWritten();
		} catch (IOException | RuntimeException e) {
			GalteVikClient.LOGGER.warn("Nie udało się przygotować pakietu czcionki GalteVik", e);
			return null;
		}

		PackLocationInfo info = new PackLocationInfo(ID, Component.literal("GalteVik - gładka czcionka"),
				PackSource.BUILT_IN, Optional.empty());
		// Not required, placed at the top so it overrides other packs' fonts, and not pinned, so
		// the player can move or remove it.
		return Pack.readMetaAndCreate(info, new PathPackResources.PathResourcesSupplier(DIR),
				PackType.CLIENT_RESOURCES, new PackSelectionConfig(false, Pack.Position.TOP, false));
	}

	private static String stamp() {
		// For example "3/" followed by the game version id; changing either forces a rewrite.
		return VERSION + "/" + SharedConstants.getCurrentVersion().id();
	}

	private static void ensureWritten() throws IOException {
		Path stampFile = DIR.resolve("galtevik-stamp.txt");
		// Files are overwritten in place rather than cleared first. The stamp is written last, so
		// a run that fails part way is retried on the next start.
		if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp())) return;

		// Replace the default font with Inter over the vanilla font includes, so vanilla's own
		// space and fallback providers are reused untouched.
		Path font = DIR.resolve("assets/minecraft/font/default.json");
		Files.createDirectories(font.getParent());
		// Provider order matters: earlier providers win for a glyph, so space comes first and
		// unifont is the last fallback.
		Files.writeString(font, "{\n"
				+ "\t\"providers\": [\n"
				+ "\t\t{ \"type\": \"reference\", \"id\": \"minecraft:include/space\" },\n"
				// Inter, oversampled 3x so the smooth glyphs keep their detail.
				+ "\t\t{ \"type\": \"ttf\", \"file\": \"galtevik:inter-medium.ttf\", \"size\": 8.5, \"oversample\": 3.0, \"shift\": [0, 0.5] },\n"
				// Glyphs Inter lacks fall back to the vanilla providers below.
				+ "\t\t{ \"type\": \"reference\", \"id\": \"minecraft:include/default\", \"filter\": { \"uniform\": false } },\n"
				+ "\t\t{ \"type\": \"reference\", \"id\": \"minecraft:include/unifont\" }\n"
				+ "\t]\n"
				+ "}\n");

		PackMetadataSection section = new PackMetadataSection(Component.literal("Gładka czcionka Inter w całej grze"),
				SharedConstants.getCurrentVersion().packVersion(PackType.CLIENT_RESOURCES).minorRange());
		JsonElement pack = PackMetadataSection.CLIENT_TYPE.codec().encodeStart(JsonOps.INSTANCE, section).getOrThrow();
		JsonObject root = new JsonObject();
		root.add("pack", pack);
		Files.writeString(DIR.resolve("pack.mcmeta"), new GsonBuilder().setPrettyPrinting().create().toJson(root));

		try (InputStream icon = FontPack.class.getResourceAsStream("/assets/galtevik/icon.png")) {
			if (icon != null) {
				Files.copy(icon, DIR.resolve("pack.png"), StandardCopyOption.REPLACE_EXISTING);
			}
		}

		Files.writeString(stampFile, stamp());
	}
}
