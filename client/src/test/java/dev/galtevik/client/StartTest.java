/*
 * Starts the game in a fresh directory and checks three things: the mod's client entry point ran,
 * a start from a test does not count as one from the launcher, and the menu key opens the mod's
 * menu only when no screen is open. Commands go to the host as text, and it returns their output.
 */
package dev.galtevik.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galtevik.client.screen.GalteVikMenuScreen;
import java.nio.file.Path;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void menuKeyOpensTheMenu(@TempDir Path gameDir) {
        Host host = Main.start("--gameDir", gameDir.toString());
        // fabric.mod.json's client entry point ran and the title screen is open; it takes the key itself.
        assertInstanceOf(TitleScreen.class, host.mc().gui.screen());
        // The launcher check stays in force: this start is not counted as the launcher's.
        assertFalse(GalteVikClient.launchedByLauncher());
        // Right Shift pressed on the title screen goes to that screen; after a tick the title
        // screen is still open.
        host.exec("key rshift");
        host.exec("tick");
        assertInstanceOf(TitleScreen.class, host.mc().gui.screen());

        // With no screen open, right Shift (SDL 229) reaches the key mapping and the next tick opens the menu.
        host.exec("open none");
        host.exec("key rshift");
        String out = host.exec("tick");
        assertInstanceOf(GalteVikMenuScreen.class, host.mc().gui.screen());
        // The tick's output also reports the change of screen.
        assertTrue(out.contains("screen -> GalteVikMenuScreen"), out);
    }
}
