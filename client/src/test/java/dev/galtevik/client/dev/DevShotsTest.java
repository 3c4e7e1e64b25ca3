/*
 * Runs one full automated screenshot session against a server. The system properties are set
 * before the game starts, so the client picks them up at start-up. The test then opens the title
 * screen, lets the session join, sends the server's welcome and runs enough ticks for the session
 * to reach its end. It passes when the HUD shot has been written and the game has stopped running.
 */
package dev.galtevik.client.dev;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DevShotsTest {
    /** -Dgaltevik.devshots.server: the run connects from the title screen, waits for the welcome, shoots the HUD first and stops the game at its end. */
    @Test
    void serverRunShootsAndQuits(@TempDir Path gameDir) throws Exception {
        System.setProperty("galtevik.devshots", "");
        System.setProperty("galtevik.devshots.server", "127.0.0.1:25565");
        Host host = Main.start("--gameDir", gameDir.toString());
        host.exec("register galtevik:main");
        // The mod's title screen (its mixin swaps it in for the game's; the stand-in applies none).
        host.exec("open GalteVikTitleScreen");
        // The title screen starts the connection by itself; the tick output must report the join
        // to the configured address.
        String out = host.exec("tick 103");
        assertTrue(out.contains("joined 127.0.0.1:25565"), out);
        // The server answers the client's hello with its welcome (no staff permissions: those steps are passed over).
        host.exec("payload galtevik:main {\"t\":\"welcome\",\"v\":\"1.0\"}");
        host.exec("tick 1000");
        // The HUD shot has to be decodable as an image, not just present as a file.
        assertNotNull(ImageIO.read(new File(gameDir.toFile(), "screenshots/galtevik-srv-1-hud.png")));
        assertFalse(host.mc().isRunning());
    }
}
