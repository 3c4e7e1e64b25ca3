package dev.galtevik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galtevik.client.config.GalteVikConfig;
import dev.galtevik.client.hud.HudManager;
import dev.galtevik.client.ui.GalteVikWindow;
import java.nio.file.Path;
import java.util.function.Function;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 002 features' init handlers fire on the host's events, and the menu rows switch their flags. */
class WiringTest {
    @TempDir static Path gameDir;
    static Host host;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        host = Main.start("--gameDir", gameDir.toString());
        mc = host.mc();
    }

    @Test
    void autoToolLeavesANearlyBrokenTool() {
        GalteVikClient.config().autoTool = true;
        host.exec("join");
        host.exec("block 0 64 0 minecraft:chest");
        Inventory inv = mc.player.getInventory();
        host.exec("item 4 minecraft:iron_sword 1 248");
        inv.setSelectedSlot(4);
        AttackBlockCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND, new BlockPos(0, 64, 0), Direction.UP);
        assertEquals(0, inv.getSelectedSlot());
    }

    @Test
    void autoRefillSwapsInTheSameItem() {
        host.exec("join");
        Inventory inv = mc.player.getInventory();
        inv.setSelectedSlot(0);
        inv.setItem(0, new ItemStack(Items.TNT, 1));
        inv.setItem(20, new ItemStack(Items.TNT, 64));
        host.exec("tick");
        inv.setItem(0, ItemStack.EMPTY);
        assertTrue(host.exec("tick").contains("send container SWAP slot 20 button 0"));
    }

    @Test
    void durabilityWarningShowsOnALowTool() {
        host.exec("join");
        mc.player.getInventory().setSelectedSlot(1);
        host.exec("item 1 minecraft:iron_sword 1 247");
        assertTrue(host.exec("tick").contains("actionbar"));
    }

    @Test
    void shotShareWatchesTheScreenshotKey() {
        host.exec("join");
        host.exec("key f2");
        host.exec("tick");
        assertFalse(mc.options.keyScreenshot.consumeClick());
    }

    @Test
    void chatMentionsPingOnYourName() {
        host.exec("join");
        mc.getSoundManager().played.clear();
        host.exec("chat [Info] Hej " + mc.getUser().getName() + ", zajrzyj na spawn");
        assertEquals(1, mc.getSoundManager().played.size());
    }

    @Test
    void combatModuleShowsAfterAHit() {
        host.exec("join");
        host.exec("entity player Bob 2 64 0");
        Entity bob = mc.level.players().stream().filter(p -> p != mc.player).findFirst().orElseThrow();
        AttackEntityCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND, bob, null);
        assertTrue(HudManager.MODULES.stream().filter(m -> m.id.equals("combat")).findFirst().orElseThrow().visible());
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
        int sw = Math.min(130, win.width() / 4);
        host.exec("click " + (win.x1() - 10 - sw + 24) + " " + (win.y0() + 14));
        host.exec("type " + name);
        String row = host.exec("render").lines().filter(l -> l.startsWith("text ") && l.endsWith(" " + name))
                .findFirst().orElseThrow(() -> new AssertionError("no row " + name));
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
