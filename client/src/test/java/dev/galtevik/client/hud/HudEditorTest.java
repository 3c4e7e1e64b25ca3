/*
 * Drives the HUD editor through the host's input commands on a fixed 480 by 270 GUI. The helpers
 * join a world with only the chosen modules on, open the editor and compute a point inside a
 * module from its top-left corner. Moves are then read back as screen positions. Module state is
 * global and kept across tests, so each test sets which modules are on and where they sit.
 */
package dev.galtevik.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD editor (480x270 GUI): dragging, snapping, nudging, switching off and spreading modules; Esc saves the layout. */
class HudEditorTest {
    /**
     * GUI size in pixels; screenX and screenY turn each module's stored position into pixels
     * against these values.
     */
    static final int W = 480, H = 270;
    @TempDir static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Main.start("--gameDir", gameDir.toString());
    }

    static HudModule module(String id) {
        // Throws when no module has the id, so a misspelt id fails the test at once.
        return HudManager.MODULES.stream().filter(m -> m.id.equals(id)).findFirst().orElseThrow();
    }

    /** In a world with only these modules on, the editor open. */
    static void edit(String... ids) {
        host.exec("join");
        // Every module not listed is switched off, which clears any state left over from earlier
        // tests.
        HudManager.MODULES.forEach(m -> m.setEnabled(Set.of(ids).contains(m.id)));
        host.exec("open HudEditorScreen null");
    }

    /** A point inside the module (its top left corner plus 3). */
    static String at(HudModule m) {
        return (m.screenX(W) + 3) + " " + (m.screenY(H) + 3);
    }

    @Test
    void dragMovesTheModuleAndEscSavesIt() throws Exception {
        edit("fps", "ping");
        HudModule fps = module("fps");
        // The game's own HUD is not drawn under the editor: every text comes after the screen's marker.
        assertTrue(host.exec("render").startsWith("-- HudEditorScreen"));
        // Holding Shift stops snapping, so the module lands exactly where it is dropped: grabbed
        // at corner plus 3 and dropped at 203,153, its corner ends at 200,150.
        host.exec("hold shift");
        host.exec("drag " + at(fps) + " 203 153");
        host.exec("release shift");
        assertEquals(200, fps.screenX(W));
        assertEquals(150, fps.screenY(H));
        host.exec("key escape");
        assertNull(host.mc().gui.screen());
        JsonObject saved = JsonParser.parseString(Files.readString(gameDir.resolve("config/galtevik.json"))).getAsJsonObject()
            .getAsJsonObject("modules").getAsJsonObject("fps");
        // The saved position is the module's stored fraction, not its pixel position, and must
        // match it exactly.
        assertEquals(fps.state().x, saved.get("x").getAsFloat());
        assertEquals(fps.state().y, saved.get("y").getAsFloat());
        // The HUD draws it there: the value 6 px in, 4 px down.
        assertTrue(host.exec("render").contains("text 206,154 "));
    }

    /** Without Shift a drag snaps to the nearest edge candidate within 5 px; at 2 px from both 0 and the 4 px gap, the screen edge wins. */
    @Test
    void dragSnapsToTheScreenEdge() {
        edit("fps");
        HudModule fps = module("fps");
        // One pixel short of the right edge. The drop is 1 px from the edge on x and 2 px from the
        // top on y, so both are within the 5 px snap range.
        int x = W - fps.width() - 1;
        host.exec("drag " + at(fps) + " " + (x + 3) + " " + (2 + 3));
        assertEquals(W - fps.width(), fps.screenX(W));
        assertEquals(0, fps.screenY(H));
    }

    @Test
    void arrowsNudgeTheSelectedModule() {
        edit("fps");
        HudModule fps = module("fps");
        fps.setScreenPos(100, 100, W, H);
        host.exec("click " + at(fps));
        // An arrow moves 1 px and Shift with an arrow moves 10 px: 100 becomes 101 on x and 110 on
        // y.
        host.exec("key right");
        host.exec("key shift+down");
        assertEquals(101, fps.screenX(W));
        assertEquals(110, fps.screenY(H));
    }

    @Test
    void rightClickSwitchesAModuleOff() {
        edit("fps", "ping");
        // The trailing 3 picks the mouse button for the click, as the doc comment above the test
        // says.
        host.exec("click " + at(module("fps")) + " 3");
        assertFalse(module("fps").enabled());
        host.exec("key escape");
        String hud = host.exec("render");
        // After closing, the frame still has the ping text but not the FPS text.
        assertTrue(hud.contains(" ms\n") && !hud.contains(" FPS\n"), hud);
    }

    /** Three modules on one spot are reported as three overlapping pairs and spread apart; piston and redstone may share a spot. */
    @Test
    void spreadSeparatesOverlappingModules() {
        edit("fps", "ping", "tps", "piston", "redstone");
        // fps, ping and tps all share one position, which makes three pairs: fps with ping, fps
        // with tps and ping with tps.
        for (String id : List.of("fps", "ping", "tps")) module(id).setScreenPos(200, 100, W, H);
        // Piston and redstone also share a position, yet the count stays 3, so this pair is exempt
        // from the check.
        for (String id : List.of("piston", "redstone")) module(id).setScreenPos(200, 200, W, H);
        String frame = host.exec("render");
        assertTrue(frame.contains(" Nachodz\u0105ce na siebie modu\u0142y: 3\n"), frame);
        Matcher bar = Pattern.compile("(?m)^text (\\d+),(\\d+) Rozsu\u0144$").matcher(frame);
        assertTrue(bar.find());
        // The spread button is found by its drawn text and clicked 2 px inside it.
        host.exec("click " + (Integer.parseInt(bar.group(1)) + 2) + " " + (Integer.parseInt(bar.group(2)) + 2));
        // Once the spread is done nothing overlaps, so the button is no longer drawn.
        assertFalse(host.exec("render").contains("Rozsu\u0144"));
        assertEquals(200, module("piston").screenY(H));
        assertEquals(200, module("redstone").screenY(H));
    }
}
