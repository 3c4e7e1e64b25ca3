/*
 * Drives one shared host, started in a temporary game directory, joined and registered on
 * galtevik:main, through text commands, and checks that keys and mouse buttons reach each screen's
 * handling. Each test opens its own screen, feeds keys, typing, clicks or drags, then asserts on
 * what the command printed, on a fresh render, or on the name reported by `screen`. The `click`
 * helper finds a label's drawn position in a render and clicks just inside it, so tests never
 * hard-code layout positions. The host and its connection are shared by every test, so each test
 * starts by opening the screen it needs.
 */
package dev.galtevik.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Keys and mouse buttons as the host numbers them (SDL scancodes; mouse 1 left, 3 right) reach each screen's handling. */
class InputNumbersTest {
    /**
     * JUnit creates this once for the class, and the host keeps its game files there for all
     * tests.
     */
    @TempDir static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Main.start("--gameDir", gameDir.toString());
        host.exec("join");
        host.exec("register galtevik:main");
    }

    /** Clicks where the screen last drew the label (its last occurrence) with the button; returns what was printed. */
    private static String click(String label, int button) {
        String[] at = null;
        // Only lines of the form "text x,y label" whose label ends the line after a space match;
        // later matches overwrite earlier ones, so the last drawn occurrence wins.
        for (String line : host.exec("render").split("\n")) if (line.startsWith("text ") && line.endsWith(" " + label)) at = line.split(" ")[1].split(",");
        assertTrue(at != null, label);
        // Clicks 2 px right of and below the drawn origin; for example, "text 100,40 Settings"
        // becomes "click 102 42 1".
        return host.exec("click " + (Integer.parseInt(at[0]) + 2) + " " + (Integer.parseInt(at[1]) + 2) + " " + button);
    }

    /**
     * `strip` drops the trailing newline so the result can be compared whole with "screen Name".
     */
    private static String screen() { return host.exec("screen").strip(); }

    @Test
    void enterAddsNote() {
        host.exec("open NotesScreen 00000000-0000-0000-0000-000000000001 Bob null");
        host.exec("type hello");
        assertTrue(host.exec("key enter").contains("note_add"));
    }

    @Test
    void enterSendsReport() {
        host.exec("entity player Alex 1 0 1");
        host.exec("open ReportPlayerScreen null");
        click("Alex", 1);
        click("Powód zgłoszenia", 1);
        host.exec("type xray");
        assertTrue(host.exec("key enter").contains("send command report Alex xray"));
    }

    /**
     * Shared by the command block and minecart screens: the template dropdown must open, and
     * escape must close only it, leaving the same screen open with the entry gone.
     */
    private static void escapeClosesTemplatesOnly(String open, String name) {
        host.exec(open);
        click("Szablony ▾", 1);
        assertTrue(host.exec("render").contains("Licznik +1"));
        host.exec("key escape");
        assertEquals("screen " + name, screen());
        assertFalse(host.exec("render").contains("Licznik +1"));
    }

    @Test
    void escapeClosesCommandBlockTemplates() {
        // Places the block first, so that the screen can open on it at the same coordinates.
        host.exec("block 0 64 0 minecraft:command_block");
        escapeClosesTemplatesOnly("open CommandBlockScreen 0 64 0", "CommandBlockScreen");
    }

    @Test
    void escapeClosesMinecartTemplates() {
        host.exec("entity command_block_minecart cart 1 64 1");
        escapeClosesTemplatesOnly("open MinecartCommandScreen cart", "MinecartCommandScreen");
    }

    @Test
    void arrowsStepThroughShots() {
        File dir = new File(gameDir.toFile(), "screenshots");
        host.exec("shot " + new File(dir, "old.png"));
        host.exec("shot " + new File(dir, "new.png"));
        // Gives old.png an earlier modification time than the just-written new.png, so the screen
        // orders new.png first.
        assertTrue(new File(dir, "old.png").setLastModified(1_000_000_000_000L));
        host.exec("open ScreenshotsScreen");
        host.exec("render");
        host.exec("click 60 70"); // the first thumbnail: the newest shot
        assertTrue(host.exec("render").contains("new.png"));
        host.exec("key right");
        assertTrue(host.exec("render").contains("old.png"));
        host.exec("key left");
        assertTrue(host.exec("render").contains("new.png"));
    }

    @Test
    void leftClickOnTitle() {
        host.exec("open ModernTitleScreen");
        click("ŚWIATY", 1);
        assertEquals("screen SelectWorldScreen", screen());
    }

    @Test
    void leftClickOnPause() {
        host.exec("open ModernPauseScreen");
        click("Settings", 1);
        assertEquals("screen OptionsScreen", screen());
    }

    @Test
    void leftClickOnTimeWeather() {
        host.exec("open TimeWeatherScreen");
        assertTrue(click("Słońce", 1).contains("send command weather clear"));
    }

    /** Right click drops a point, shift + left drag draws a zone, a plain left click only pans. */
    @Test
    void worldMapButtons() {
        host.exec("open WorldMapScreen");
        // Button 3 is the right button, which drops the first point.
        host.exec("click 150 150 3");
        host.exec("hold shift");
        host.exec("drag 40 60 100 100");
        host.exec("release shift");
        // A plain left click after the zone must only pan, so no second point may appear.
        host.exec("click 200 150 1");
        String out = host.exec("render");
        assertTrue(out.contains("Punkt 1") && out.contains("Strefa 1") && !out.contains("Punkt 2"), out);
    }
}
