/*
 * Checks the client's settings against one game started on a galtevik.json written before launch:
 * loading, the one-time HUD move under the minimap, saving, fallbacks for broken or old files,
 * work profiles and the generated resource packs. All tests share the static host, the client's
 * single config object and the file on disk. JUnit does not fix their order, so any test that
 * changes that shared state puts it back in a finally block.
 */
package dev.galtevik.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.hud.HudManager;
import dev.galtevik.client.pack.FontPack;
import dev.galtevik.client.pack.UiPack;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import net.minecraft.server.packs.PathPackResources;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** galtevik.json, the work profiles and the generated resource packs, in a game started on a config written beforehand. */
class ConfigTest {
    /**
     * One game directory for the whole class; the config file inside it is read by every test and
     * written by several of them.
     */
    @TempDir static Path gameDir;
    static Host host;
    static Minecraft mc;
    static Path file;

    @BeforeAll
    static void start() throws Exception {
        file = gameDir.resolve("config/galtevik.json");
        Files.createDirectories(file.getParent());
        // The layout flag starts off so the start-up migration runs: the module at x 0.95, y 0.1
        // counts as top-right, and the one at x 0.5 does not.
        Files.writeString(file, "{\"autoTool\": true, \"minimapLayout\": false, \"modules\": {"
                + "\"tnt\": {\"enabled\": true, \"x\": 0.95, \"y\": 0.1}, \"reports\": {\"enabled\": true, \"x\": 0.5, \"y\": 0.1}}}");
        // The file must exist before the start, because the client reads it and migrates it during
        // start-up.
        host = Main.start("--gameDir", gameDir.toString());
        mc = host.mc();
    }

    /** The client start read the file and moved the top-right modules below the minimap, once. */
    @Test
    void startLoadsTheFileAndMovesTheHudOnce() throws Exception {
        GalteVikConfig c = GalteVikClient.config();
        assertTrue(c.autoTool);
        // The top-right module moved from 0.1 down to 0.62, while the centred one at x 0.5 kept
        // 0.1.
        assertEquals(0.62f, c.modules.get("tnt").y);
        assertEquals(0.1f, c.modules.get("reports").y);
        assertTrue(c.minimapLayout);
        // A fresh load from disk still has the flag set, so the migration was saved and will not
        // run again at the next start.
        assertTrue(GalteVikConfig.load().minimapLayout, "the migration is saved");
    }

    /** What save writes load reads back; a broken file gives defaults, null lists are restored, lumina.json is taken over. */
    @Test
    void saveLoadAndBadFiles() throws Exception {
        GalteVikClient.config().favoriteServers.add("127.0.0.1:25570");
        GalteVikClient.config().save();
        assertEquals(GalteVikClient.config().favoriteServers, GalteVikConfig.load().favoriteServers);
        // Each write below replaces the shared file. The finally block saves the live config
        // again, so the file is back in place, migrated flag included, for any test that runs
        // after this one.
        try {
            // Explicit nulls must not leave null collections: load has to put back empty ones
            // while keeping the fields that were given.
            Files.writeString(file, "{\"cape\": \"plomien\", \"modules\": null, \"favoriteServers\": null}");
            GalteVikConfig nulls = GalteVikConfig.load();
            assertEquals("plomien", nulls.cape);
            assertNotNull(nulls.modules);
            assertNotNull(nulls.favoriteServers);
            // Unparseable JSON must not throw: load falls back to a default config.
            Files.writeString(file, "{ not json");
            assertEquals("", GalteVikConfig.load().cape);
            Files.delete(file);
            // With galtevik.json gone, the older file name is read instead and then removed, so
            // the takeover happens only once.
            Files.writeString(file.resolveSibling("lumina.json"), "{\"cape\": \"lumina\"}");
            assertEquals("lumina", GalteVikConfig.load().cape);
            assertFalse(Files.exists(file.resolveSibling("lumina.json")));
        } finally {
            GalteVikClient.config().favoriteServers.clear();
            GalteVikClient.config().save();
        }
    }

    /** Clicks where the screen last drew the label. */
    private static void click(String label) {
        String[] at = null;
        // Render lines look like "text X,Y label". The last matching line wins, so a label drawn
        // twice is clicked where it was drawn last.
        for (String line : host.exec("render").split("\n")) if (line.startsWith("text ") && line.endsWith(" " + label)) at = line.split(" ")[1].split(",");
        assertNotNull(at, label);
        // Adding 2 to each coordinate moves the click from the text's top-left corner to a point
        // inside its bounds.
        host.exec("click " + (Integer.parseInt(at[0]) + 2) + " " + (Integer.parseInt(at[1]) + 2));
    }

    /** The work row of the options screen: a profile changes options, config and HUD modules; restore brings them back. */
    @Test
    void workProfileFromTheOptionsScreen() {
        Options o = mc.options;
        host.exec("open ModernOptionsScreen null");
        // Clicking the build profile's button must activate the profile under the id "build".
        click("Budowanie");
        assertEquals("build", WorkProfiles.active());
        assertEquals(16, o.renderDistance().get());
        assertFalse(o.bobView().get());
        assertTrue(GalteVikClient.config().fullbright);
        assertFalse(HudManager.enabled("ping"));
        // Restoring returns every option, the config flag and the HUD module to the values held
        // before the profile, here 12 chunks with view bobbing on.
        click("Przywróć poprzednie");
        assertNull(WorkProfiles.active());
        assertEquals(12, o.renderDistance().get());
        assertTrue(o.bobView().get());
        assertFalse(GalteVikClient.config().fullbright);
        assertTrue(HudManager.enabled("ping"));
        host.exec("open none");
    }

    /** Switching profiles keeps the first snapshot; a saved profile replaces the defaults; bad values are skipped alone. */
    @Test
    void profileRules() {
        Options o = mc.options;
        // Applying a second profile without restoring keeps the snapshot from the first apply, so
        // one restore goes back past both profiles.
        WorkProfiles.apply("performance");
        WorkProfiles.apply("record");
        assertEquals(70, o.fov().get());
        WorkProfiles.restore();
        // Both distances come back to 12 even though two profiles were applied in between.
        assertEquals(12, o.renderDistance().get());
        assertEquals(12, o.simulationDistance().get());

        // A render distance of 99 is out of range and is skipped on its own, while fov 90 and
        // bobbing off from the same map still apply.
        GalteVikClient.config().workProfileCustom.put("build", Map.of("renderDistance", "99", "fov", "90", "bobView", "false", "clouds", "NONE"));
        try {
            WorkProfiles.apply("build");
            assertEquals(90, o.fov().get());
            assertEquals(12, o.renderDistance().get());
            assertFalse(o.bobView().get());
            // The saved map replaces the built-in build profile completely, so its fullbright
            // switch is not applied.
            assertFalse(GalteVikClient.config().fullbright, "a saved profile is used instead of the defaults");
        } finally {
            // The custom profile is cleared after the restore, so later tests get the built-in
            // profiles again.
            WorkProfiles.restore();
            GalteVikClient.config().workProfileCustom.clear();
        }
        assertEquals(70, o.fov().get());
    }

    private static void png(Path file, int argb) throws Exception {
        Files.createDirectories(file.getParent());
        // The image is 2 by 1: pixel 0 holds the colour under test and pixel 1 is pure red, which
        // should pass through the recolouring untouched.
        BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, argb);
        img.setRGB(1, 0, 0xFFFF0000);
        ImageIO.write(img, "png", file.toFile());
    }

    private static int pixel(Path file) throws Exception { return ImageIO.read(file.toFile()).getRGB(0, 0); }

    /** What ClientPackSourceMixin offers: the UI pack repaints grey pixels of the chosen vanilla sprites, the font pack swaps the default font. */
    @Test
    void packsAreGenerated(@TempDir Path vanilla) throws Exception {
        Path sprites = vanilla.resolve("assets/minecraft/textures/gui/sprites");
        // Grey with a partial alpha of 0xC0; the expected output keeps that same top byte, so only
        // the colour channels are replaced.
        png(sprites.resolve("container/slot.png"), 0xC0646464);
        png(sprites.resolve("hud/heart/full.png"), 0xFF646464);
        png(sprites.resolve("hud/crosshair.png"), 0xFF646464);
        assertNotNull(UiPack.create(new PathPackResources(vanilla)));
        Path out = gameDir.resolve("config/galtevik/ui-pack/assets/minecraft/textures/gui/sprites");
        // The alpha byte 0xC0 survives the recolouring; only the RGB part changes.
        assertEquals(0xC00D0D16, pixel(out.resolve("container/slot.png")));
        assertEquals(0xFF5A4E8C, pixel(out.resolve("hud/heart/full.png")));
        // The red pixel is not grey, so it keeps its exact value.
        assertEquals(0xFFFF0000, ImageIO.read(out.resolve("container/slot.png").toFile()).getRGB(1, 0));
        // The crosshair is grey too but is not one of the chosen sprites, so no copy is written
        // for it.
        assertFalse(Files.exists(out.resolve("hud/crosshair.png")));
        assertTrue(Files.exists(gameDir.resolve("config/galtevik/ui-pack/pack.mcmeta")));

        assertNotNull(FontPack.create());
        // The font pack's default.json must point at the bundled font, which is what replaces the
        // game's default font.
        assertTrue(Files.readString(gameDir.resolve("config/galtevik/font-pack/assets/minecraft/font/default.json")).contains("galtevik:inter-medium.ttf"));
        assertTrue(Files.exists(gameDir.resolve("config/galtevik/font-pack/pack.mcmeta")));
    }
}
