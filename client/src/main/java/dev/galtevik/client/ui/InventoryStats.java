/*
 * Builds and draws the inventory sidebar's stats card in one pass. Label/value pairs are collected
 * first so the card height can be computed before any drawing. It then paints a shadowed panel,
 * the player's name over a hairline, right-aligned values, and an icon row per active effect. The
 * boolean result tells the caller whether anything was drawn.
 */
package dev.galtevik.client.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * The inventory sidebar's stats panel: the player's vitals — health, armor,
 * attack, speed, level — plus the active effects in icon rows. Returns
 * false when there is no player or the panel does not fit on screen.
 */
public final class InventoryStats {
    public static final int WIDTH = 118;

    private InventoryStats() {}

    public static boolean render(GuiGraphicsExtractor g, int x0, int y0, int screenWidth) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        int w = WIDTH;
        // Returns before drawing when there is no player, or when the 118 px card would reach
        // within 4 px of the screen's right edge.
        if (p == null || x0 + w > screenWidth - 4) return false;

        List<String[]> rows = new ArrayList<>();
        rows.add(new String[] {
            Component.translatable("galtevik.inventory.health").getString(),
            Math.round(p.getHealth()) + " / " + Math.round(p.getMaxHealth())});
        rows.add(new String[] {
            Component.translatable("galtevik.inventory.armor").getString(),
            String.valueOf(p.getArmorValue())});
        rows.add(new String[] {
            Component.translatable("galtevik.inventory.attack").getString(),
            String.format(Locale.ROOT, "%.1f", p.getAttributeValue(Attributes.ATTACK_DAMAGE))});
        rows.add(new String[] {
            Component.translatable("galtevik.inventory.speed").getString(),
            String.format(Locale.ROOT, "%.1f m/s",
                p.getAttributeValue(Attributes.MOVEMENT_SPEED) * 43.17)});
        rows.add(new String[] {
            Component.translatable("galtevik.inventory.level").getString(),
            String.valueOf(p.experienceLevel)});

        // Sorting relies on MobEffectInstance's natural ordering, which fixes the row order.
        List<MobEffectInstance> effects = p.getActiveEffects().stream().sorted().toList();
        // The height is a 30 px header, 12 px per stat row, and, when effects exist, a 16 px
        // effects heading plus 20 px per effect. With 5 rows and 2 effects this gives 30 + 60 + 16
        // + 40 = 146.
        int h = 30 + rows.size() * 12 + (effects.isEmpty() ? 0 : 16 + effects.size() * 20);
        Theme.shadow(g, x0, y0, x0 + w, y0 + h, 0x80);
        Theme.panelLarge(g, x0, y0, x0 + w, y0 + h, 0xF2111113);
        Theme.ringLarge(g, x0, y0, x0 + w, y0 + h, 0x1CFFFFFF);

        Theme.text(g, Theme.fit(p.getName().getString(), w - 20, 1f, true), x0 + 10, y0 + 9, 0xFFF4F4F8);
        Theme.hairline(g, x0 + 8, x0 + w - 8, y0 + 22, 0x1CFFFFFF);

        int y = y0 + 28;
        for (String[] r : rows) {
            Theme.small(g, Theme.ui(r[0]), x0 + 10, y, 0xFFA3A3AB, 0.85f);
            Component v = Theme.ui(r[1]);
            // The value's measured width is scaled by the same 0.85 used to draw it, so its right
            // edge lands 10 px inside the panel.
            Theme.small(g, v, x0 + w - 10 - (int) (Theme.width(v) * 0.85f), y, 0xFFF4F4F8, 0.85f);
            y += 12;
        }

        if (!effects.isEmpty()) {
            y += 4;
            Theme.small(g, Theme.bold(Component.translatable("galtevik.inventory.effects")),
                x0 + 10, y, 0xFF74747C, 0.75f);
            y += 12;
            // Durations are formatted against the level's current tick rate, falling back to 20
            // when there is no level.
            float tickrate = mc.level != null ? mc.level.tickRateManager().tickrate() : 20f;
            for (MobEffectInstance e : effects) {
                g.blitSprite(RenderPipelines.GUI_TEXTURED, Hud.getMobEffectSprite(e.getEffect()),
                    x0 + 8, y, 16, 16);
                Component name = e.getEffect().value().getDisplayName();
                // Level suffix (2 and up) joins the name so both are fitted together.
                String level = e.getAmplifier() > 0 ? " " + (e.getAmplifier() + 1) : "";
                // The 84 px of room beside the icon is divided by the 0.8 draw scale (84 / 0.8 =
                // 105) before being handed to fit together with that scale.
                Theme.small(g, Theme.fit(name.getString() + level, (int) ((w - 34) / 0.8f), 0.8f, false),
                    x0 + 28, y + 1, e.getEffect().value().isBeneficial() ? 0xFFF4F4F8 : 0xFFFCA5A5, 0.8f);
                Theme.small(g, Theme.ui(MobEffectUtil.formatDuration(e, 1f, tickrate)),
                    x0 + 28, y + 9, 0xFF74747C, 0.75f);
                y += 20;
            }
        }
        return true;
    }
}
