package dev.galtevik.client.ui;

import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.screen.AdminActionsScreen;
import dev.galtevik.client.screen.ConsoleScreen;
import dev.galtevik.client.screen.FriendsScreen;
import dev.galtevik.client.screen.LagScreen;
import dev.galtevik.client.screen.LuckPermsScreen;
import dev.galtevik.client.screen.PlayerPanelScreen;
import dev.galtevik.client.screen.ReportsScreen;
import dev.galtevik.client.screen.GalteVikMenuScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * The GalteVik top tab bar. Tabs show only for the panels the player has permission for,
 * each with an icon and a badge (open-report count on Reports).
 */
public final class GalteVikTabs {
    /** Top Y of the content area, below the tab bar. */
    public static final int TOP = 36;
    /**
     * These are the position and height of the standalone bar drawn by draw().
     */
    private static final int Y = 7, H = 22;

    public enum Tab { PLAYERS, REPORTS, ACTIONS, RANKS, LAG, CONSOLE, MODULES, FRIENDS }

    private record Item(Tab tab, String icon, Component label, int badge, Supplier<Screen> open) {}

    /** x extent per tab, recomputed each frame. */
    private record Hit(int x0, int x1, Tab tab, Supplier<Screen> open) {}
    /**
     * Shared by both draw methods and cleared on each call. click() only sees the tabs from the
     * most recent draw.
     */
    private static final List<Hit> hits = new ArrayList<>();

    private GalteVikTabs() {}

    /**
     * Rebuilt on every call from the current permissions. Insertion order is the on-screen tab
     * order.
     */
    private static List<Item> items() {
        GalteVikServer.AdminPerms perms = GalteVikServer.adminPerms();
        List<Item> list = new ArrayList<>();
        if (perms.panel()) {
            list.add(new Item(Tab.PLAYERS, "user", Component.translatable("galtevik.tabs.players"), 0, () -> new PlayerPanelScreen(null)));
        }
        if (perms.reports()) {
            // The open-report count becomes the badge; 0 or less shows no badge.
            list.add(new Item(Tab.REPORTS, "flag", Component.translatable("galtevik.tabs.reports"), GalteVikServer.reportsOpen(), ReportsScreen::new));
        }
        // Quick actions are hidden in player mode.
        if (!Theme.PLAYER_MODE) {
            list.add(new Item(Tab.ACTIONS, "bolt", Component.translatable("galtevik.tabs.actions"), 0, AdminActionsScreen::new));
        }
        if (perms.luckperms()) {
            list.add(new Item(Tab.RANKS, "crown", Component.literal("Rangi"), 0, () -> new LuckPermsScreen(null)));
        }
        if (perms.lag()) {
            list.add(new Item(Tab.LAG, "gauge", Component.literal("Lagi"), 0, () -> new LagScreen(null)));
        }
        // Either console permission is enough to show the tab.
        if (perms.console() || perms.consoleOff()) {
            list.add(new Item(Tab.CONSOLE, "keyboard", Component.literal("Konsola"), 0, () -> new ConsoleScreen(null)));
        }
        // Module settings and friends are always shown.
        list.add(new Item(Tab.MODULES, "sliders", Component.translatable("galtevik.tabs.modules"), 0, () -> new GalteVikMenuScreen(null)));
        list.add(new Item(Tab.FRIENDS, "friends", Component.translatable("galtevik.tabs.friends"), 0, FriendsScreen::new));
        return list;
    }

    /** Top Y for the menu hub window, vertically centered in the space below the tab bar. */
    public static int windowTop(int screenHeight, int h) {
        // Example: height 240 and window 180 leave avail 204, so the top is 36 + 12 = 48. When the
        // window is taller than the space, the offset stays at 2.
        int avail = screenHeight - TOP;
        return TOP + Math.max(2, (avail - h) / 2);
    }

    /** Usable content height under the tab bar. */
    public static int available(int screenHeight) {
        // Leaves a 6px margin at the bottom.
        return screenHeight - TOP - 6;
    }

    /**
     * This is the vertical band of whichever strip was drawn last; click() tests against it.
     */
    private static int hitY = Y, hitH = H;

    public static void draw(GuiGraphicsExtractor g, int screenWidth, Tab active, int mouseX, int mouseY) {
        hits.clear();
        hitY = Y;
        hitH = H;
        List<Item> items = items();

        // Pre-measure so the bar can center on the real content width.
        List<Integer> widths = new java.util.ArrayList<>();
        // Each tab adds its width plus a 3px gap, including after the last tab. Tabs start at
        // x0 + 28, 2px short of this 30, so the panel ends 5px past the last tab.
        int total = 30; // wordmark + padding
        for (Item it : items) {
            // 26px covers the icon and padding around the label. A badge adds its digits plus
            // 10px.
            int w = 26 + Theme.width(Theme.bold(it.label()))
                    + (it.badge() > 0 ? Theme.width(Theme.bold(String.valueOf(it.badge()))) + 10 : 0);
            widths.add(w);
            total += w + 3;
        }
        int x0 = (screenWidth - total) / 2;

        // One panel holding the wordmark and the tabs.
        int x1 = x0 + total;
        Theme.shadow(g, x0, Y, x1, Y + H, 0x90);
        Theme.panel(g, x0, Y, x1, Y + H, 0xF00C0C10);
        Theme.ring(g, x0, Y, x1, Y + H, 0x1FFFFFFF);
        Theme.icon(g, "galtevik", x0 + 8, Y + 4, 14, Theme.BRAND_LIGHT);
        // Tabs start after the 14px wordmark icon drawn at x0 + 8.
        int x = x0 + 28;
        for (int i = 0; i < items.size(); i++) {
            Item it = items.get(i);
            int w = widths.get(i);
            boolean on = it.tab() == active;
            // The active tab never gets the hover highlight.
            boolean hover = !on && mouseX >= x && mouseX < x + w && mouseY >= Y && mouseY < Y + H;

            if (on || hover) {
                Theme.panel(g, x, Y + 3, x + w, Y + H - 3,
                        on ? Theme.withAlpha(Theme.BRAND, 0.28f) : 0x14FFFFFF);
            }
            Theme.icon(g, it.icon(), x + 7, Y + 6, 10, on ? Theme.BRAND_PALE : 0xFF74747C);
            Component label = Theme.bold(it.label());
            Theme.text(g, label, x + 21, Y + 7, on ? 0xFFFFFFFF : (hover ? 0xFFFFFFFF : 0xFFA3A3AB));
            if (it.badge() > 0) {
                Component b = Theme.bold(String.valueOf(it.badge()));
                // The badge follows the label with a 4px gap and is 6px wider than its digits.
                int bx = x + 21 + Theme.width(label) + 4;
                int bw = Theme.width(b) + 6;
                Theme.panel(g, bx, Y + 6, bx + bw, Y + 16, Theme.BRAND);
                Theme.text(g, b, bx + 3, Y + 7, 0xFFFFFFFF);
            }
            hits.add(new Hit(x, x + w, it.tab(), it.open()));
            x += w + 3;
        }
    }

    /**
     * Draws the tabs as a strip at (x, y) inside another screen's bar.
     * Returns the x just past the last tab.
     */
    public static int drawInBar(GuiGraphicsExtractor g, int x, int y, int h, Tab active, int mouseX, int mouseY) {
        return drawInBar(g, x, y, h, active, mouseX, mouseY, Integer.MAX_VALUE);
    }

    /** As {@link #drawInBar}, but every inactive tab collapses to icon-only whenever the
     *  full labels would run past {@code maxX}. */
    public static int drawInBar(GuiGraphicsExtractor g, int x, int y, int h, Tab active, int mouseX, int mouseY,
            int maxX) {
        hits.clear();
        hitY = y;
        hitH = h;
        List<Item> items = items();
        // Decide once whether the full-labels strip fits; if not, EVERY non-active tab goes
        // compact (active keeps its label so it stays identifiable).
        int full = x;
        for (Item it : items) {
            // The measurement adds 28 per tab (width 26 plus the 2px gap), matching the layout
            // loop below.
            full += 28 + Theme.width(Theme.bold(it.label()))
                    + (it.badge() > 0 ? Theme.width(Theme.bold(String.valueOf(it.badge()))) + 10 : 0);
        }
        // With the default maxX of Integer.MAX_VALUE, the strip never goes compact.
        boolean compact = full > maxX;
        for (Item it : items) {
            Component label = Theme.bold(it.label());
            boolean iconOnly = compact && it.tab() != active;
            // Icon-only tabs are 24px wide, plus 8px to make room for a badge dot.
            int w = iconOnly ? 24 + (it.badge() > 0 ? 8 : 0)
                    : 26 + Theme.width(label)
                    + (it.badge() > 0 ? Theme.width(Theme.bold(String.valueOf(it.badge()))) + 10 : 0);
            boolean on = it.tab() == active;
            boolean hover = !on && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;

            if (on || hover) {
                Theme.panel(g, x, y + 4, x + w, y + h - 4,
                        on ? Theme.withAlpha(Theme.BRAND, 0.28f) : 0x14FFFFFF);
            }
            // Vertically centres 8px-tall text within the strip height h.
            int ty = y + (h - 8) / 2;
            Theme.icon(g, it.icon(), x + 7, ty - 1, 10, on ? Theme.BRAND_PALE : (hover ? 0xFFFFFFFF : 0xFF74747C));
            if (iconOnly) {
                // In compact mode the badge is a dot without its count.
                if (it.badge() > 0) Theme.pill(g, x + 17, ty - 3, x + 23, ty + 3, Theme.BRAND);
            } else {
                Theme.text(g, label, x + 21, ty, on ? 0xFFFFFFFF : (hover ? 0xFFFFFFFF : 0xFFA3A3AB));
                if (it.badge() > 0) {
                    Component b = Theme.bold(String.valueOf(it.badge()));
                    int bx = x + 21 + Theme.width(label) + 4;
                    int bw = Theme.width(b) + 6;
                    Theme.panel(g, bx, ty - 1, bx + bw, ty + 9, Theme.BRAND);
                    Theme.text(g, b, bx + 3, ty, 0xFFFFFFFF);
                }
            }
            hits.add(new Hit(x, x + w, it.tab(), it.open()));
            x += w + 2;
        }
        // The returned x includes the trailing 2px gap after the last tab.
        return x;
    }

    /** Handles a tab click; returns true if a tab was hit. */
    public static boolean click(double mouseX, double mouseY, Tab active) {
        // Clicks outside the last drawn strip's vertical band are rejected before any tab is
        // checked.
        if (mouseY < hitY || mouseY >= hitY + hitH) return false;
        for (Hit h : hits) {
            if (mouseX < h.x0() || mouseX >= h.x1()) continue;
            // Clicking the already-active tab still consumes the click, but plays no sound and
            // opens nothing.
            if (h.tab() != active) {
                Minecraft mc = Minecraft.getInstance();
                mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                // The supplier builds a fresh screen on every click.
                mc.gui.setScreen(h.open().get());
            }
            return true;
        }
        return false;
    }
}
