/*
 * Draws a fixed 200 by 112 card on the right edge of the screen, vertically centered, from the
 * latest SpectateData state, and draws nothing when that state is null. Rows run top to bottom:
 * name with game mode, health and food bars, armor/level with ping, world and coordinates, then
 * nine hotbar slots plus the offhand, with an exit hint at the bottom. The helpers bar and slot
 * each draw one labeled bar and one item box.
 */
package dev.galtevik.client.ui;

import dev.galtevik.client.net.SpectateData;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

/** HUD info card shown while spectating another player (sourced from {@link SpectateData}). */
public final class SpectateCard {
    private static final int SLOT = 18, PAD = 8;

    private SpectateCard() {}

    public static void render(GuiGraphicsExtractor g) {
        SpectateData.State s = SpectateData.state();
        if (s == null) return;

        int w = 200, h = 112;
        // The card sits 6 px in from the right edge.
        int x0 = g.guiWidth() - w - 6, y0 = g.guiHeight() / 2 - h / 2;
        Theme.shadow(g, x0, y0, x0 + w, y0 + h, 60);
        Theme.panelLarge(g, x0, y0, x0 + w, y0 + h, 0xE00E0E10);
        Theme.ringLarge(g, x0, y0, x0 + w, y0 + h, Theme.tint(0x66E8303A));

        int x = x0 + PAD, y = y0 + PAD;
        Theme.small(g, Component.translatable("galtevik.spectate.watching"), x, y, 0xFF74747C, 0.75f);
        Theme.text(g, Theme.bold(s.name()), x, y + 8, 0xFFF4F4F8);
        // Gamemode on the right.
        MutableComponent mode = Theme.ui(Component.translatable("galtevik.spectate.mode." + s.gamemode()));
        // Right-aligned by subtracting the text width from the inner right edge.
        Theme.text(g, mode, x0 + w - PAD - Theme.width(mode), y + 8, Theme.BRAND_PALE);
        y += 24;

        // Two bars share the row with a 6 px gap: (200 - 16 - 6) / 2 = 89 px each.
        int half = (w - PAD * 2 - 6) / 2;
        // Health divides by at least 1, so a max health of 0 cannot divide by zero; 10 of 20
        // health gives 0.5. Food is scaled against 20.
        bar(g, x, y, half, Component.translatable("galtevik.spectate.health",
                String.format(Locale.ROOT, "%.1f", s.health()), (int) s.maxHealth()),
                (float) (s.health() / Math.max(1, s.maxHealth())), 0xFFF87171);
        bar(g, x + half + 6, y, half, Component.translatable("galtevik.spectate.food", s.food()), s.food() / 20f, 0xFFFACC15);
        y += 22;

        // Ping under 80 ms is green, 80 to 199 ms is yellow, and 200 ms or more is red.
        int pingColor = s.ping() < 80 ? 0xFF4ADE80 : (s.ping() < 200 ? 0xFFFACC15 : 0xFFF87171);
        Component line = Theme.ui(Component.translatable("galtevik.spectate.stats", s.armor(), s.level()));
        Theme.text(g, line, x, y, 0xFFA3A3AB);
        MutableComponent ping = Theme.ui(s.ping() + " ms");
        Theme.text(g, ping, x0 + w - PAD - Theme.width(ping), y, pingColor);
        Theme.small(g, Theme.ui(s.world() + " · " + s.x() + " " + s.y() + " " + s.z()), x, y + 11, 0xFF74747C, 0.75f);
        y += 22;

        for (int i = 0; i < 9; i++) {
            int sx = x + i * SLOT;
            // Indexes past the end of the hotbar list draw as empty slots, so a short list still
            // shows nine boxes.
            slot(g, sx, y, i < s.hotbar().size() ? s.hotbar().get(i) : ItemStack.EMPTY, i == s.selected());
        }
        // The offhand slot follows the nine slots (9 × 18 = 162 px) after a 4 px gap.
        slot(g, x + 9 * SLOT + 4, y, s.offhand(), false);

        Theme.small(g, Component.translatable("galtevik.spectate.exit"), x, y0 + h - PAD - 6, 0xFF74747C, 0.75f);
    }

    private static void bar(GuiGraphicsExtractor g, int x, int y, int w, Component label, float fill, int color) {
        Theme.text(g, Theme.ui(label), x, y, 0xFFF4F4F8);
        int by = y + 11;
        Theme.panel(g, x, by, x + w, by + 4, 0x30FFFFFF);
        // The fill is clamped to 0..1 so that out-of-range values stay inside the track: 0.5 of 89
        // px rounds to 45.
        int fw = Math.round(w * Math.clamp(fill, 0f, 1f));
        if (fw > 0) Theme.panel(g, x, by, x + fw, by + 4, color);
    }

    private static void slot(GuiGraphicsExtractor g, int x, int y, ItemStack stack, boolean selected) {
        // Boxes are drawn 1 px smaller than SLOT, which leaves a 1 px gap between neighboring
        // slots.
        Theme.panel(g, x, y, x + SLOT - 1, y + SLOT - 1, selected ? Theme.tint(0x66E8303A) : 0x22FFFFFF);
        if (selected) Theme.ring(g, x, y, x + SLOT - 1, y + SLOT - 1, Theme.BRAND_LIGHT);
        // Empty stacks keep their box but skip drawing the item and its decorations.
        if (stack.isEmpty()) return;
        g.item(stack, x + 1, y + 1);
        g.itemDecorations(Minecraft.getInstance().font, stack, x + 1, y + 1);
    }
}
