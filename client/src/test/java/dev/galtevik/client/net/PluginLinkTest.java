/*
 * Runs the game in this JVM through a Host and plays the server plugin by injecting payloads on
 * galtevik:main. Each test checks the mod's resulting state and the "send payload" lines the host
 * prints for whatever the mod sends back. Every test first calls connect(), which joins, registers
 * the channel and delivers a welcome granting EssentialsX tools, so no test relies on a connection
 * left by another. Click positions come from at(), which reads the current render listing.
 */
package dev.galtevik.client.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galtevik.client.screen.PlayerToolsScreen;
import dev.galtevik.client.screen.ServerGuiScreen;
import dev.galtevik.client.ui.SpectateCard;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plugin's messages on galtevik:main as the host delivers them, and what the mod sends back. */
class PluginLinkTest {
    /**
     * SENT prefixes each outgoing payload line; tests append the exact JSON expected, so key order
     * and spacing must match what the mod writes.
     */
    static final String CH = "galtevik:main", SENT = "send payload " + CH + " ";
    static final UUID BOB = UUID.fromString("8a3e6d20-7c4f-4e1b-b5d2-9f0a1c3e5b02");
    @TempDir static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() {
        // A single Host, and so a single game state, is shared by all tests.
        host = Main.start("--gameDir", gameDir.toString());
    }

    /** A fresh connection to a GalteVik server that runs EssentialsX and grants the tools. */
    static void connect() {
        host.exec("join 127.0.0.1");
        host.exec("register " + CH);
        // The welcome grants admin extras and homes, which the tools screen and its actions depend
        // on.
        host.exec("payload " + CH + " {\"t\":\"welcome\",\"v\":\"1.0\",\"tools\":\"EssentialsX\","
                + "\"perms\":{\"admin\":{\"extras\":true,\"homes\":true}}}");
    }

    /** Where the host drew a text, from its render listing. */
    static int[] at(String text) {
        // Pattern.quote makes texts such as "$1,250" match literally; coordinates may be negative,
        // there is no end anchor, so a prefix also matches, and the first match wins.
        Matcher m = Pattern.compile("(?m)^text (-?\\d+),(-?\\d+) " + Pattern.quote(text)).matcher(host.exec("render"));
        assertTrue(m.find(), "no text " + text);
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    @Test
    void toolsInfoAskedAndShown() {
        connect();
        assertEquals("EssentialsX", ToolsData.plugin());
        String out = host.exec("open PlayerToolsScreen " + BOB + " Bob");
        // Opening the tools screen requests that player's info immediately.
        assertTrue(out.contains(SENT + "{\"t\":\"tools_info\",\"target\":\"" + BOB + "\"}"), out);
        host.exec("payload " + CH + " {\"t\":\"tools_info\",\"target\":\"" + BOB + "\",\"nick\":\"&cBobby\",\"fly\":true,"
                + "\"balance\":\"$1,250\",\"jails\":[],\"homes\":[{\"name\":\"base\",\"world\":\"world\",\"x\":10,\"y\":64,\"z\":-5}]}");
        // One tick runs between the reply and the checks on cache and screen.
        host.exec("tick");
        ToolsData.Info info = ToolsData.info(BOB);
        assertTrue(info.fly() && !info.god());
        assertEquals("base", info.homes().getFirst().name());
        String screen = host.exec("render");
        // A home line shows its world and coordinates, with two spaces after the world name.
        assertTrue(screen.contains("$1,250") && screen.contains("Bobby") && screen.contains("world  10 64 -5"), screen);
    }

    @Test
    void toolsActionSent() {
        connect();
        host.exec("open PlayerToolsScreen " + BOB + " Bob");
        host.exec("payload " + CH + " {\"t\":\"tools_info\",\"target\":\"" + BOB + "\",\"homes\":[{\"name\":\"farm\",\"world\":\"world\"}]}");
        host.exec("tick");
        int[] home = at("farm");
        // The click lands 1 px right of and 2 px below the text's origin, inside the label.
        String out = host.exec("click " + (home[0] + 1) + " " + (home[1] + 2));
        assertTrue(out.contains(SENT + "{\"t\":\"tools_action\",\"target\":\"" + BOB + "\",\"action\":\"home\",\"value\":\"farm\"}"), out);
        // The heal button is found by its label as rendered.
        int[] heal = at("Ulecz");
        out = host.exec("click " + (heal[0] + 1) + " " + (heal[1] + 2));
        assertTrue(out.contains(SENT + "{\"t\":\"tools_action\",\"target\":\"" + BOB + "\",\"action\":\"heal\"}"), out);
    }

    /** A tools_info without a target is dropped: no error out of the receiver, the cached status stays. */
    @Test
    void toolsInfoWithoutTargetDropped() {
        connect();
        // Caches god=true for Bob first, so the following payload can be shown not to overwrite
        // it.
        host.exec("payload " + CH + " {\"t\":\"tools_info\",\"target\":\"" + BOB + "\",\"god\":true}");
        String out = host.exec("payload " + CH + " {\"t\":\"tools_info\",\"god\":false}");
        assertFalse(out.contains("error:"), out);
        assertTrue(ToolsData.info(BOB).god());
    }

    @Test
    void spectateCardSetAndStopped() {
        connect();
        // The null hotbar slot must become an empty stack, and the missing offhand must also read
        // as empty.
        host.exec("payload " + CH + " {\"t\":\"spectate\",\"name\":\"Bob\",\"gamemode\":\"survival\",\"health\":14.5,\"maxHealth\":20,"
                + "\"ping\":42,\"world\":\"world\",\"hotbar\":[{\"id\":\"minecraft:ender_pearl\",\"count\":3},null],\"selected\":1}");
        SpectateData.State s = SpectateData.state();
        assertEquals("Bob", s.name());
        assertEquals(14.5, s.health());
        assertEquals(3, s.hotbar().getFirst().getCount());
        assertTrue(s.hotbar().get(1).isEmpty() && s.offhand().isEmpty());
        // Renders the card directly onto a 480x270 canvas and looks for a text op with the
        // spectated name.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(480, 270);
        SpectateCard.render(g); // HudMixin's tail hook
        assertTrue(g.ops().stream().anyMatch(op -> "Bob".equals(op.text())));
        // stop clears the spectate state completely.
        host.exec("payload " + CH + " {\"t\":\"spectate\",\"stop\":true}");
        assertNull(SpectateData.state());
    }

    @Test
    void serverWindowOpensAndAnswers() {
        connect();
        // Clicking the button must send the window id, the button id, every input's current value
        // and the close flag, and must also close the screen.
        String window = "{\"t\":\"gui_open\",\"id\":\"shop\",\"title\":\"Shop\",\"components\":[{\"type\":\"input\",\"id\":\"qty\","
                + "\"value\":\"2\"},{\"type\":\"button\",\"id\":\"buy\",\"label\":\"Buy\",\"close\":true}]}";
        host.exec("payload " + CH + " " + window);
        assertInstanceOf(ServerGuiScreen.class, host.mc().gui.screen());
        int[] buy = at("Buy");
        String out = host.exec("click " + (buy[0] + 1) + " " + (buy[1] + 2));
        assertTrue(out.contains(SENT + "{\"t\":\"gui_action\",\"id\":\"shop\",\"button\":\"buy\",\"inputs\":{\"qty\":\"2\"},\"close\":true}"), out);
        assertNull(host.mc().gui.screen());
    }

    @Test
    void guiCloseClosesOnlyItsWindow() {
        connect();
        host.exec("payload " + CH + " {\"t\":\"gui_open\",\"id\":\"shop\",\"title\":\"Shop\"}");
        // A close for a different id leaves the open window alone.
        host.exec("payload " + CH + " {\"t\":\"gui_close\",\"id\":\"other\"}");
        assertInstanceOf(ServerGuiScreen.class, host.mc().gui.screen());
        String out = host.exec("payload " + CH + " {\"t\":\"gui_close\",\"id\":\"shop\"}");
        assertNull(host.mc().gui.screen());
        // When the server closes a window itself, the mod does not answer with gui_closed.
        assertFalse(out.contains("gui_closed"), out);
    }

    @Test
    void hudElementsDrawnAndCleared() {
        connect();
        // Clears any screen left by an earlier test, so the render shows the HUD.
        host.exec("open none");
        host.exec("payload " + CH + " {\"t\":\"hud\",\"elements\":[{\"text\":\"Event: 3 min\",\"anchor\":\"top_right\",\"value\":0.5}]}");
        assertTrue(host.exec("render").contains("Event: 3 min"));
        // An empty element list removes everything that was drawn before.
        host.exec("payload " + CH + " {\"t\":\"hud\",\"elements\":[]}");
        assertFalse(host.exec("render").contains("Event: 3 min"));
    }
}
