/*
 * Starts one headless client in a temporary game directory and drives it with text commands
 * through Host.exec. Each test then checks what exec printed, the player's inventory, the sounds
 * played, whether a HUD module is visible, or a config flag. All tests share the one Host and its
 * Minecraft instance, so each test begins with join or by opening a screen. The menu check
 * switches every flag back after flipping it. Points inside a screen are read from the lines that
 * render prints, in the form "text x,y ... label".
 */
package dev.galtevik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galtevik.client.config.GalteVikConfig;
import dev.galtevik.client.hud.HudManager;
import dev.galtevik.client.hud.HudModule;
import dev.galtevik.client.ui.GalteVikWindow;
import java.nio.file.Path;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The features' init handlers fire on the host's events, and the menu rows switch their flags. */
class WiringTest {
    @TempDir static Path gameDir;
    static Host host;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        host = Main.start("--gameDir", gameDir.toString());
        mc = host.mc();
    }

    /** A click on a log takes the axe: not the faster pickaxe (wrong kind), not the nearly broken iron axe in hand. */
    @Test
    void autoToolLeavesANearlyBrokenTool() {
        // Not switched back afterwards, so the flag stays on for whatever test runs later.
        GalteVikClient.config().autoTool = true;
        host.exec("join");
        host.exec("block 0 64 0 minecraft:oak_log");
        host.exec("item 2 minecraft:diamond_pickaxe");
        host.exec("item 4 minecraft:iron_axe 1 248");
        host.exec("item 6 minecraft:wooden_axe");
        Inventory inv = mc.player.getInventory();
        // Slot 4 is held before the click, so the assertion on slot 6 shows the handler moved off
        // the held tool.
        inv.setSelectedSlot(4);
        host.exec("aim block 0 64 0");
        // With no screen open, this click goes into the world on the aimed log, which is what
        // fires the handler.
        host.exec("click 240 135");
        assertEquals(6, inv.getSelectedSlot());
    }

    @Test
    void autoRefillSwapsInTheSameItem() {
        host.exec("join");
        Inventory inv = mc.player.getInventory();
        inv.setSelectedSlot(0);
        host.exec("item 0 minecraft:tnt 1");
        host.exec("item 20 minecraft:tnt 64");
        // This tick runs while slot 0 still holds TNT. The tick after the slot is emptied is the
        // one expected to send the swap from inventory slot 20 into hotbar button 0.
        host.exec("tick");
        host.exec("item 0 minecraft:air");
        assertTrue(host.exec("tick").contains("send container SWAP slot 20 button 0"));
        // The stack of 64 ends up in slot 0, so the swap also lands in the local inventory.
        assertEquals(64, inv.getItem(0).getCount());
    }

    @Test
    void durabilityWarningShowsOnALowTool() {
        host.exec("join");
        mc.player.getInventory().setSelectedSlot(1);
        host.exec("item 1 minecraft:iron_sword 1 247");
        assertTrue(host.exec("tick").contains("actionbar"));
    }

    @Test
    void chatMentionsPingOnYourName() {
        host.exec("join");
        // Cleared so the assertion counts only the sounds caused by the one chat line.
        mc.getSoundManager().played.clear();
        host.exec("chat [Info] Hej " + mc.getUser().getName() + ", zajrzyj na spawn");
        assertEquals(1, mc.getSoundManager().played.size());
    }

    /** A click that closes a screen is no hit; a click in the world on Bob is. */
    @Test
    void combatModuleShowsAfterAHit() {
        host.exec("join");
        host.exec("entity player Bob 2 64 0");
        host.exec("aim entity Bob");
        host.exec("open GalteVikPauseScreen");
        // Splitting the line on space or comma leaves x at index 1 and y at index 2. The click
        // lands 2 pixels inside the text.
        String[] back = host.exec("render").lines().filter(l -> l.endsWith(" Resume")).findFirst().orElseThrow().split("[ ,]");
        host.exec("click " + (Integer.parseInt(back[1]) + 2) + " " + (Integer.parseInt(back[2]) + 2));
        assertEquals("screen none", host.exec("screen").strip());
        HudModule combat = HudManager.MODULES.stream().filter(m -> m.id.equals("combat")).findFirst().orElseThrow();
        // Closing the screen with a click must not count as a hit.
        assertFalse(combat.visible());
        host.exec("click 240 135");
        assertTrue(combat.visible());
    }

    @Test
    void generalRowsSwitchTheFlags() {
        host.exec("open none");
        check("Automatyczne narzędzie", c -> c.autoTool);
        check("Uzupełnianie paska", c -> c.autoRefill);
        check("Ostrzeżenie o wytrzymałości", c -> c.durabilityWarning);
        check("Wzmianki na czacie", c -> c.chatMentions);
        check("Zwijanie powtórzeń czatu", c -> c.chatStack);
        check("Automatyczne ponowne łączenie", c -> c.autoReconnect);
    }

    /** Searches the menu for the row, clicks its switch and sees the flag flip (and back). */
    private static void check(String name, Function<GalteVikConfig, Boolean> flag) {
        host.exec("open GalteVikMenuScreen");
        Screen screen = mc.gui.screen();
        GalteVikWindow.Rect win = GalteVikWindow.rect(screen.width, screen.height);
        // sw is capped at 130. For example, a 400-wide window gives min(130, 100) = 100. The click
        // at x1 - 10 - sw + 24, 14 below the top, focuses the field that the typed name goes into.
        int sw = Math.min(130, win.width() / 4);
        host.exec("click " + (win.x1() - 10 - sw + 24) + " " + (win.y0() + 14));
        host.exec("type " + name);
        String row = host.exec("render").lines().filter(l -> l.startsWith("text ") && l.endsWith(" " + name))
                .findFirst().orElseThrow(() -> new AssertionError("no row " + name));
        // Index 2 of the split line is the row's y. The switch is clicked 30 pixels in from the
        // window's right edge and 6 below that y.
        int y = Integer.parseInt(row.split("[ ,]")[2]);
        boolean before = flag.apply(GalteVikClient.config());
        String toggle = "click " + (win.x1() - 12 - 18) + " " + (y + 6);
        host.exec(toggle);
        assertEquals(!before, flag.apply(GalteVikClient.config()), name);
        // Switched back, so the other tests see the defaults.
        host.exec("render");
        host.exec(toggle);
        assertEquals(before, flag.apply(GalteVikClient.config()), name);
    }
}
