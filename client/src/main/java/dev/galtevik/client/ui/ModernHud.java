package dev.galtevik.client.ui;

import dev.galtevik.client.GalteVikClient;

import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The Modern skin's replacements for vanilla HUD elements, drawn in one shared
 * pill language.
 *
 * <ul>
 *   <li><b>Hotbar capsule</b> - one capsule holding the health readout (left
 *       of the hotbar), the nine slots with an eased selection seat, and hunger -
 *       or the mounted entity's health - as a mirrored fill meter on the right.
 *       The offhand slot gets its own capsule beside it.</li>
 *   <li><b>Armor and air</b> - small pills above the hotbar.</li>
 *   <li><b>XP</b> - a thin bar with the level riding its fill edge.</li>
 * </ul>
 */
public final class ModernHud {
    /**
     * The hotbar width. Every "cx - 91" and "+ 91" in this class is half of it, so they must
     * change together.
     */
    private static final int HOTBAR_W = 182;
    /** Eased selection position in slot units (0 = leftmost). */
    private static float selectedAnim = -1f;
    /**
     * -1 means no earlier reading, so the first frame never counts as damage or a heal.
     */
    private static int lastHealth = -1;
    private static long damageAt = 0L;
    private static long healAt = 0L;
    private static final int CAP_H = 24;

    private ModernHud() {}

    /** Whether the modern HUD skin is enabled in the config. */
    public static boolean enabled() {
        return GalteVikClient.config().modernHud;
    }

    private static final Identifier HEART = Identifier.withDefaultNamespace("hud/heart/full");
    private static final Identifier HEART_WITHER = Identifier.withDefaultNamespace("hud/heart/withered_full");
    private static final Identifier HEART_POISON = Identifier.withDefaultNamespace("hud/heart/poisoned_full");
    private static final Identifier HEART_FROZEN = Identifier.withDefaultNamespace("hud/heart/frozen_full");
    private static final Identifier FOOD = Identifier.withDefaultNamespace("hud/food_full");
    private static final Identifier FOOD_HUNGER = Identifier.withDefaultNamespace("hud/food_full_hunger");
    private static final Identifier ARMOR = Identifier.withDefaultNamespace("hud/armor_full");
    private static final Identifier AIR = Identifier.withDefaultNamespace("hud/air");

    /** True in game modes where the player can take damage. */
    private static boolean survival() {
        Minecraft mc = Minecraft.getInstance();
        return mc.gameMode != null && mc.gameMode.canHurtPlayer();
    }

    // ---- HOTBAR CONTAINER -------------------------------------------------

    /** Width of an end readout: icon inset, bold text and padding. */
    private static int endWidth(String text) {
        return 13 + Theme.width(Theme.bold(text)) + 10;
    }

    private static String healthText(Player player) {
        float absorption = player.getAbsorptionAmount();
        // Both values are rounded. For example, 17.6 health with 4 absorption reads "18+4".
        return Math.round(player.getHealth())
                + (absorption > 0f ? "+" + Math.round(absorption) : "");
    }

    private static String rightText(Player player) {
        LivingEntity vehicle = vehicle(player);
        return vehicle != null
                ? String.valueOf(Math.round(vehicle.getHealth()))
                : String.valueOf(player.getFoodData().getFoodLevel());
    }

    /** The capsule layout as {x0, width, left end width}: the hotbar stays
     *  centered and each end adds room only when its readout is shown. */
    private static int[] capsule(GuiGraphicsExtractor g, Player player) {
        // Each shown end adds its readout width plus a 2 px gap. The capsule also has a 3 px
        // border on each side.
        int left = survival() ? endWidth(healthText(player)) + 2 : 0;
        // The right end also shows outside survival while riding a mount that shows its health.
        int right = (survival() || vehicle(player) != null)
                ? endWidth(rightText(player)) + 2 : 0;
        int w = 3 + left + HOTBAR_W + right + 3;
        // x0 is placed so the slots always start at center - 91, whatever the left end adds. For
        // example, guiWidth 400 and left 50 give x0 = 56.
        int x0 = g.guiWidth() / 2 - 91 - left - 3;
        return new int[]{x0, w, left};
    }

    // ---- HOTBAR ----------------------------------------------------------

    /** Hotbar capsule with both end readouts, the offhand capsule on the
     *  offhand side and, when enabled, the hotbar attack indicator. */
    public static void hotbar(GuiGraphicsExtractor g, DeltaTracker delta, Player player) {
        Minecraft mc = Minecraft.getInstance();

        int cx = g.guiWidth() / 2;
        int hx0 = cx - 91;
        int y0 = g.guiHeight() - CAP_H - 1;

        int[] cap = capsule(g, player);
        int capX0 = cap[0];
        int capX1 = capX0 + cap[1];

        int selected = player.getInventory().getSelectedSlot();
        // Snaps instead of easing when there is no previous position or it is more than 8 slots
        // away.
        if (selectedAnim < 0f || Math.abs(selectedAnim - selected) > 8f) selectedAnim = selected;
        // Closes 35% of the remaining gap per rendered frame, so the easing speed follows the
        // frame rate.
        selectedAnim += (selected - selectedAnim) * 0.35f;

        // capsule floor and ring
        Theme.pill(g, capX0, y0, capX1, y0 + CAP_H, 0xC80C0C0F);
        Theme.pillRing(g, capX0, y0, capX1, y0 + CAP_H, 0x22FFFFFF);

        // one sliding selection seat, 20 px per slot
        int selX = Math.round(hx0 + 1 + selectedAnim * 20f);
        Theme.panel(g, selX - 1, y0 + 2, selX + 19, y0 + CAP_H - 2,
                Theme.withAlpha(Theme.BRAND, 0.30F));
        Theme.ring(g, selX - 1, y0 + 2, selX + 19, y0 + CAP_H - 2, Theme.BRAND_LIGHT);

        // Each item gets its own seed. The offhand item takes 10, the value left after the loop.
        int seed = 1; // distinct seed per rendered item
        for (int i = 0; i < 9; i++) {
            int x = hx0 + i * 20 + 2;
            int y = y0 + 4;
            slot(g, delta, player, player.getInventory().getItem(i), x, y, seed++);
        }

        // the two ends of the capsule
        if (survival()) healthEnd(g, player, capX0 + 3, y0);
        if (survival() || vehicle(player) != null) {
            // The right end is right-aligned, 3 px inside the capsule's edge.
            rightEnd(g, player, capX1 - 3 - endWidth(rightText(player)), y0);
        }

        // offhand capsule beside the hotbar on the offhand side
        ItemStack offhand = player.getOffhandItem();
        HumanoidArm offArm = player.getMainArm().getOpposite();
        if (!offhand.isEmpty()) {
            int ox = offArm == HumanoidArm.LEFT
                    ? capX0 - 6 - 24 : capX1 + 6;
            Theme.pill(g, ox, y0, ox + 24, y0 + 24, 0xC80C0C0F);
            Theme.pillRing(g, ox, y0, ox + 24, y0 + 24, 0x22FFFFFF);
            slot(g, delta, player, offhand, ox + 4, y0 + 4, seed);
        }

        // attack charge gauge, filling upward
        if (mc.options.attackIndicator().get() == AttackIndicatorStatus.HOTBAR && mc.player != null) {
            float strength = mc.player.getAttackStrengthScale(0f);
            if (strength < 1f) {
                // The gauge goes on the side away from the offhand capsule.
                int ax = offArm == HumanoidArm.RIGHT
                        ? capX0 - 8
                        : capX1 + 5;
                if (!offhand.isEmpty()) {
                    ax += offArm == HumanoidArm.RIGHT ? -30 : 30;
                }
                Theme.pill(g, ax, y0 + 2, ax + 3, y0 + CAP_H - 2, 0x40FFFFFF);
                // The gauge is 20 px at full charge and never under 3 px. It is drawn only while
                // charging.
                int h = Math.max(3, Math.round(20f * strength));
                Theme.pill(g, ax, y0 + CAP_H - 2 - h, ax + 3, y0 + CAP_H - 2, Theme.BRAND_LIGHT);
            }
        }
    }

    /** Health end: fill meter, heart icon and the value. The color follows
     *  wither, poison and freezing; damage flashes the fill, healing or
     *  regeneration tints the number. */
    private static void healthEnd(GuiGraphicsExtractor g, Player player, int x, int y0) {
        long now = Util.getMillis();
        // Whole points (ceiled) are compared, so damage and heals register only when the ceiled
        // value changes.
        int current = Mth.ceil(player.getHealth());
        if (lastHealth >= 0 && current < lastHealth) damageAt = now;
        if (lastHealth >= 0 && current > lastHealth) healAt = now;
        lastHealth = current;

        boolean wither = player.hasEffect(MobEffects.WITHER);
        boolean poison = player.hasEffect(MobEffects.POISON);
        boolean frozen = player.isFullyFrozen();
        // Wither wins over poison, and poison over freezing.
        int color = wither ? 0xFF52525B : poison ? 0xFF65A30D
                : frozen ? 0xFF7DD3FC : 0xFFDC2626;

        String text = healthText(player);
        int w = endWidth(text);
        // The damage flash lasts 300 ms and blinks in 80 ms phases.
        boolean flash = now - damageAt < 300L && (now / 80L) % 2L == 0L;
        float max = (float) player.getAttributeValue(Attributes.MAX_HEALTH);
        Theme.pill(g, x, y0 + 3, x + w, y0 + CAP_H - 3,
                Theme.withAlpha(color, 0.18F));
        // The fill is never under 18 px, even at zero health. Max health is floored at 1 to avoid
        // dividing by zero. For example, w = 40 at 10/20 gives 20.
        int fill = Math.max(18,
                Math.round(w * Mth.clamp(player.getHealth() / Math.max(1f, max), 0f, 1f)));
        Theme.pill(g, x, y0 + 3, x + fill, y0 + CAP_H - 3,
                Theme.withAlpha(color, flash ? 0.75F : 0.32F));
        if (player.getAbsorptionAmount() > 0f) {
            Theme.pillRing(g, x, y0 + 3, x + w, y0 + CAP_H - 3, 0xFFFACC15);
        }

        Identifier sprite = wither ? HEART_WITHER : poison ? HEART_POISON : frozen ? HEART_FROZEN : HEART;
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x + 6, y0 + 7, 9, 9);
        // regeneration or a recent heal tints the number green
        boolean regen = player.hasEffect(MobEffects.REGENERATION) || now - healAt < 500L;
        Theme.text(g, Theme.bold(text), x + 19, y0 + 8, regen ? 0xFFBBF7D0 : 0xFFFECACA);
    }

    /** Food end (the mount's health while riding): mirrored fill meter, icon
     *  right of the text. Hunger turns the orange green; saturation adds a ring. */
    private static void rightEnd(GuiGraphicsExtractor g, Player player, int x, int y0) {
        String text = rightText(player);
        int w = endWidth(text);

        LivingEntity vehicle = vehicle(player);
        int color;
        float value;
        if (vehicle != null) {
            color = 0xFFF97316;
            value = vehicle.getHealth() / Math.max(1f, vehicle.getMaxHealth());
        } else {
            color = player.hasEffect(MobEffects.HUNGER) ? 0xFF84CC16 : 0xFFEA580C;
            // Food level runs 0..20, so 20 is a full bar.
            value = player.getFoodData().getFoodLevel() / 20f;
        }

        Theme.pill(g, x, y0 + 3, x + w, y0 + CAP_H - 3,
                Theme.withAlpha(color, 0.18F));
        int fill = Math.max(18,
                Math.round(w * Mth.clamp(value, 0f, 1f)));
        // Anchored at the right edge and growing left, mirroring the health end.
        Theme.pill(g, x + w - fill, y0 + 3, x + w, y0 + CAP_H - 3,
                Theme.withAlpha(color, 0.32F));
        if (vehicle == null && player.getFoodData().getSaturationLevel() > 0f) {
            Theme.pillRing(g, x, y0 + 3, x + w, y0 + CAP_H - 3, Theme.withAlpha(0xFFFEF08A, 0.6F));
        }

        // number first, icon after it
        Component t = Theme.bold(text);
        Theme.text(g, t, x + 10, y0 + 8, 0xFFFED7AA);
        Identifier sprite = vehicle != null ? HEART
                : player.hasEffect(MobEffects.HUNGER) ? FOOD_HUNGER : FOOD;
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x + 10 + Theme.width(t) + 4, y0 + 7, 9, 9);
    }

    // one item with the pickup pop animation and its decorations
    private static void slot(GuiGraphicsExtractor g, DeltaTracker delta, Player player,
                             ItemStack stack, int x, int y, int seed) {
        if (stack.isEmpty()) return;
        // The partial tick smooths the pop between ticks. The item is squeezed around (x+8, y+12).
        // For example, pop 5 gives squeeze 2, so x scales by 0.5 and y by 1.5.
        float pop = stack.getPopTime() - delta.getGameTimeDeltaPartialTick(false);
        if (pop > 0f) {
            float squeeze = 1f + pop / 5f;
            g.pose().pushMatrix();
            g.pose().translate(x + 8, y + 12);
            g.pose().scale(1f / squeeze, (squeeze + 1f) / 2f);
            g.pose().translate(-(x + 8), -(y + 12));
        }
        g.item(player, stack, x, y, seed);
        if (pop > 0f) g.pose().popMatrix();
        // Decorations are drawn after the matrix is popped, so counts and durability bars are
        // never squeezed.
        g.itemDecorations(Minecraft.getInstance().font, stack, x, y);
    }

    // ---- XP --------------------------------------------------------------

    /** The bar: a thin track above the hotbar with a green progress fill. */
    public static void experienceBar(GuiGraphicsExtractor g, Player player) {
        if (player.getXpNeededForNextLevel() <= 0) return;
        int x0 = g.guiWidth() / 2 - 91 + 10;
        int x1 = g.guiWidth() / 2 + 91 - 10;
        int y = g.guiHeight() - CAP_H - 6;

        Theme.pill(g, x0, y, x1, y + 3, 0x40FFFFFF);
        int fill = Math.round((x1 - x0) * Mth.clamp(player.experienceProgress, 0f, 1f));
        // Fills of 2 px or less are skipped.
        if (fill > 2) {
            Theme.pill(g, x0, y, x0 + fill, y + 3, 0xFFA3E635);
        }
    }

    /** The level number, riding the bar's fill edge and kept within the bar. */
    public static void experienceLevel(GuiGraphicsExtractor g, int level) {
        Player player = Minecraft.getInstance().player;
        int x0 = g.guiWidth() / 2 - 91 + 10;
        int x1 = g.guiWidth() / 2 + 91 - 10;
        // Without a player the number sits at the bar's middle.
        float progress = player != null ? Mth.clamp(player.experienceProgress, 0f, 1f) : 0.5f;
        Component text = Theme.bold(String.valueOf(level));
        int tw = Math.round(Theme.width(text) * 0.85f);
        // Clamped so the whole label stays inside the bar. At progress 0 it is centered at x0 +
        // tw/2.
        int cx = Mth.clamp(x0 + Math.round((x1 - x0) * progress), x0 + tw / 2, x1 - tw / 2);
        int y = g.guiHeight() - CAP_H - 15;
        Theme.small(g, text, cx - tw / 2 + 1, y + 1, 0xC0000000, 0.85f); // shadow
        Theme.small(g, text, cx - tw / 2, y, 0xFFBEF264, 0.85f);
    }

    // ---- STATUS ----------------------------------------------------------

    /** Armor above the right side, air above the left - only while relevant. */
    public static void status(GuiGraphicsExtractor g, Player player) {
        int cx = g.guiWidth() / 2;
        // Sits 15 px above the XP bar.
        int y = g.guiHeight() - CAP_H - 6 - 15;

        int armor = player.getArmorValue();
        if (armor > 0) smallPill(g, cx + 91 - 34, y, ARMOR, String.valueOf(armor), 0xFFE2E8F0);

        int air = player.getAirSupply();
        int maxAir = player.getMaxAirSupply();
        if (player.isEyeInFluid(FluidTags.WATER) || air < maxAir) {
            // Air maps to 0..10 bubbles. For example, 150 of 300 gives 5. The text turns red below
            // a quarter of the maximum.
            int bubbles = Mth.clamp(Mth.ceil(air * 10f / maxAir), 0, 10);
            smallPill(g, cx - 91 + 4, y, AIR, String.valueOf(bubbles),
                    air < maxAir / 4 ? 0xFFF87171 : 0xFF7DD3FC);
        }
    }

    private static void smallPill(GuiGraphicsExtractor g, int x, int y, Identifier icon, String value, int color) {
        // width follows the text, so each pill sizes itself
        Component t = Theme.bold(value);
        int w = 18 + (int) (Theme.width(t) * 0.85f) + 6;
        Theme.pill(g, x, y, x + w, y + 13, 0xB80C0C0F);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, icon, x + 5, y + 2, 9, 9);
        Theme.small(g, t, x + 17, y + 2, color, 0.85f);
    }

    /** Intentionally draws nothing. */
    public static void vehicleOnly(GuiGraphicsExtractor g, Player player) {
    }

    private static @Nullable LivingEntity vehicle(Player player) {
        // Only living mounts that report showVehicleHealth count as a vehicle here.
        return player.getVehicle() instanceof LivingEntity living && living.showVehicleHealth()
                ? living : null;
    }

}
