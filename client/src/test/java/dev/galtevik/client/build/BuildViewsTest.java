/*
 * Checks the ruler, the regions view, replay playback and TNT fuse labels against one headless
 * client started for the class. Each test drives them with key, aim, tick and payload commands,
 * then reads their static state or the labels recorded by Gizmos. The tests share the Host, so
 * each begins with join. The replay test also renders the bar into its own 480 by 270
 * GuiGraphicsExtractor and reads back its text operations.
 */
package dev.galtevik.client.build;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galtevik.client.hud.HudManager;
import dev.galtevik.client.net.ReplayData;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.Gizmos;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The in-world build views, each driven through GalteVikClient's key and tick handlers. */
class BuildViewsTest {
    @TempDir static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Main.start("--gameDir", gameDir.toString());
    }

    /** Labels the last tick drew in the world. */
    static List<String> labels(String tick) {
        // Cleared first so only the labels from this command come back, each as "text @ position".
        Gizmos.drawn().clear();
        host.exec(tick);
        return Gizmos.drawn().stream().filter(s -> s.kind().equals("text")).map(s -> s.text() + " @ " + s.at()).toList();
    }

    /** J on an aimed block sets A, the next press B (the HUD card shows size, blocks, distance), the third starts over. */
    @Test
    void rulerKeyMarksAThenBThenStartsOver() {
        host.exec("join");
        host.exec("aim block 3 64 5");
        host.exec("key j");
        host.exec("tick");
        assertEquals(new BlockPos(3, 64, 5), Ruler.a());
        assertNull(Ruler.b());
        host.exec("aim block 5 65 1");
        host.exec("key j");
        host.exec("tick");
        // Size counts blocks inclusively. From 3,64,5 to 5,65,1 that is 2+1 by 1+1 by 4+1 = 3 × 2
        // × 5, or 30 blocks. The distance is sqrt(2² + 1² + 4²) = sqrt(21), shown as 4.58.
        assertArrayEquals(new int[] {3, 2, 5}, Ruler.size());
        assertEquals(Math.sqrt(21), Ruler.distance(), 1e-9);
        String hud = host.exec("render");
        assertTrue(hud.contains(" 3 \u00d7 2 \u00d7 5\n") && hud.contains(" 30\n") && hud.contains(" 4.58\n"), hud);

        // A third press starts over: the new block becomes A and B is cleared.
        host.exec("aim block 7 64 7");
        host.exec("key j");
        host.exec("tick");
        assertEquals(new BlockPos(7, 64, 7), Ruler.a());
        assertNull(Ruler.b());
    }

    /** Regions show only once the plugin's welcome grants `regions`; then the tick asks the plugin for the list. */
    @Test
    void regionsNeedThePluginsGrantAndTickRequestsThem() {
        host.exec("join 127.0.0.1");
        host.exec("register galtevik:main");
        assertFalse(RegionsView.available());
        // A welcome that grants only tps leaves regions off, and the tick after it sends no
        // regions request.
        host.exec("payload galtevik:main {\"t\":\"welcome\",\"perms\":{\"tps\":true}}");
        assertFalse(RegionsView.available());
        String out = host.exec("tick");
        assertFalse(out.contains("\"regions\""), out);
        host.exec("payload galtevik:main {\"t\":\"welcome\",\"perms\":{\"regions\":true}}");
        assertTrue(RegionsView.available());
        out = host.exec("tick");
        // Once regions is granted, the tick sends the request payload.
        assertTrue(out.contains("send payload galtevik:main {\"t\":\"regions\"}"), out);
    }

    /** A recording from the plugin plays: its player walks the track, the bar shows the time, and it closes at its end. */
    @Test
    void replayPlaysToItsEndAndCloses() {
        host.exec("join 127.0.0.1");
        // The recording is 40 ticks long, with two frames for Griefer and a break event at tick 5.
        host.exec("payload galtevik:main {\"t\":\"replay\",\"target\":\"00000000-0000-0000-0000-000000000001\",\"name\":\"grief\","
            + "\"world\":\"world\",\"length\":40,\"players\":[{\"uuid\":\"00000000-0000-0000-0000-000000000001\",\"name\":\"Griefer\","
            + "\"frames\":[[0,1,0,64,0,0,0,0,20],[40,1,20,64,0,0,0,0,12]]}],\"events\":[{\"t\":5,\"type\":\"break\",\"player\":\"Griefer\",\"at\":[1,64,1]}]}");
        assertNotNull(ReplayData.recording());
        host.exec("tick 20");
        // After 21 ticks the label is expected at 10,66,0, halfway along the track and two blocks
        // above its y of 64.
        assertTrue(labels("tick").contains("Griefer  \u2764 20 @ " + new BlockPos(10, 66, 0)), Gizmos.drawn().toString());
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(480, 270);
        ReplayView.render(g);
        // The bar reads 0:01 of 0:02, since 40 ticks is two seconds at 20 ticks per second.
        assertTrue(g.ops().stream().anyMatch(op -> op.text().equals("0:01 / 0:02")), g.ops().toString());
        assertTrue(g.ops().stream().anyMatch(op -> op.text().contains("Griefer \u00b7 break")), g.ops().toString());
        host.exec("tick 20");
        // After 41 ticks the recording is still loaded; one more tick closes it.
        assertNotNull(ReplayData.recording());
        host.exec("tick");
        assertNull(ReplayData.recording());
    }

    /** With the tnt module on, primed TNT gets its fuse seconds drawn over it; with it off, nothing. */
    @Test
    void tntModuleLabelsPrimedTnt() {
        host.exec("join");
        host.exec("pos 0 64 0");
        host.exec("entity tnt boom 4 64 2");
        List<String> on = labels("tick");
        String at = " s @ " + new BlockPos(4, 64, 2);
        // The check takes either 4.0 or 4,0, so it does not depend on the decimal separator in
        // use.
        assertTrue(on.contains("4.0" + at) || on.contains("4,0" + at), Gizmos.drawn().toString());
        // The module is switched off here and not on again.
        HudManager.MODULES.stream().filter(m -> m.id.equals("tnt")).forEach(m -> m.setEnabled(false));
        assertTrue(labels("tick").stream().noneMatch(l -> l.contains(" s @ ")));
    }
}
