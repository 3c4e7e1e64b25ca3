/*
 * Tracks a fight with the last living entity the local player hit and shows it as a HUD card.
 * init() registers two handlers. An attack callback records the reach of each hit, and a client
 * tick handler counts hits taken from the player's hurtTime. Both write the static fields, which
 * card() later reads. Hitting a different entity resets every counter. The card stays visible
 * until 10 seconds pass with no hit made or counted damage.
 */
package dev.galtevik.client.hud.modules;

import dev.galtevik.client.hud.PanelModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Statystyki walki z ostatnim celem: zasięg ostatniego trafienia, średni i największy zasięg,
 * trafienia/otrzymane ciosy, najlepsze combo i pasek HP. Widoczny do 10 s po ostatnim zdarzeniu.
 */
public class CombatModule extends PanelModule {
    /**
     * Milliseconds, compared against differences of Util.getMillis().
     */
    private static final long SHOW_MS = 10_000;

    /**
     * Static, so every instance shares one fight, written by both handlers.
     */
    private static @Nullable LivingEntity target;
    private static double lastReach, reachSum, maxReach;
    private static int hits, taken, combo, bestCombo;
    private static long lastEvent;
    private static int lastHurtTime;
    private static @Nullable ItemStack icon;

    public CombatModule() { super("combat", false, 0.50f, 0.62f); }

    /** Rejestruje podsłuch ataków gracza (zasięg) i hurtTime (otrzymane ciosy). */
    public static void init() {
        // Returning PASS leaves the attack itself unchanged; the callback only observes it.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            // Counts only client-side attacks by the local player on a living entity that is still
            // alive.
            if (level.isClientSide() && player == Minecraft.getInstance().player
                    && entity instanceof LivingEntity living && living.isAlive()) {
                onHit(player.getEyePosition(), living);
            }
            return InteractionResult.PASS;
        });
        ClientTickEvents.END_CLIENT_TICK
                .register(CombatModule::tick);
    }

    private static void onHit(Vec3 eye, LivingEntity entity) {
        AABB box = entity.getBoundingBox();
        // Clamping the eye to the box gives the box's nearest point, so reach is measured to the
        // hitbox surface, not its center. With the eye at x=0 and the box spanning x 2..3, x
        // becomes 2; the result is 0 when the eye is inside the box.
        double x = Math.clamp(eye.x, box.minX, box.maxX);
        double y = Math.clamp(eye.y, box.minY, box.maxY);
        double z = Math.clamp(eye.z, box.minZ, box.maxZ);
        lastReach = eye.distanceTo(new Vec3(x, y, z));

        // Compared by reference, so hitting the same entity again adds to its totals.
        if (target != entity) { // nowy wróg = nowe starcie
            target = entity;
            hits = 0; taken = 0; combo = 0; bestCombo = 0;
            reachSum = 0; maxReach = 0;
        }
        hits++;
        combo++;
        bestCombo = Math.max(bestCombo, combo);
        // The running sum lets card() show the average as reachSum / hits.
        reachSum += lastReach;
        maxReach = Math.max(maxReach, lastReach);
        lastEvent = Util.getMillis();
    }

    private static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null) { target = null; lastHurtTime = 0; return; }
        int hurt = player.hurtTime;
        // Counts one hit taken on the tick hurtTime rises to at least hurtDuration - 1. With
        // hurtDuration 10, a jump from 0 to 10 counts (10 > 0 and 10 >= 9), and the next tick's 9
        // is not above 10. The target and time checks limit this to a fight that is still shown.
        if (hurt > lastHurtTime && hurt >= player.hurtDuration - 1 && target != null
                && Util.getMillis() - lastEvent < SHOW_MS) {
            taken++;
            // Being hit ends the current combo but keeps bestCombo.
            combo = 0;
            // Resets the 10-second window, so taking damage also keeps the card visible.
            lastEvent = Util.getMillis();
        }
        lastHurtTime = hurt;
        // A removed target is dropped only after the window expires, so a kill stays on the card
        // for up to 10 seconds.
        if (target != null && target.isRemoved() && Util.getMillis() - lastEvent > SHOW_MS) {
            target = null;
        }
    }

    @Override
    public boolean visible() {
        return target != null && Util.getMillis() - lastEvent < SHOW_MS;
    }

    @Override
    protected @Nullable Card card(boolean preview) {
        if (icon == null) icon = new ItemStack(Items.IRON_SWORD);
        // With no player there is no world, so fixed sample values fill the card for the editor
        // preview.
        if (mc().player == null) { // podgląd bez świata
            return new Card(icon, "Steve", TargetModule.t("galtevik.combat.subtitle"),
                    "x4", new Bar(0.6f, 0xFF4ADE80, "12 / 20"),
                    List.of(
                            new Row(TargetModule.t("galtevik.combat.reach"), "2.87 " + TargetModule.t("galtevik.combat.blocks"), 0xFFF4F4F8),
                            new Row(TargetModule.t("galtevik.combat.reach_avg"), "2.61 / 2.98", 0xFFF4F4F8),
                            new Row(TargetModule.t("galtevik.combat.hits"), "9 / 3", 0xFF4ADE80)));
        }
        LivingEntity t = target;
        if (t == null) return null;

        List<Row> rows = new ArrayList<>();
        rows.add(new Row(TargetModule.t("galtevik.combat.reach"), fmt(lastReach) + " " + TargetModule.t("galtevik.combat.blocks"),
                lastReach > 3.0 ? 0xFFFACC15 : 0xFFF4F4F8));
        // The average row needs at least two hits. For example, hits 3 with reachSum 8.4 shows
        // "2.80".
        if (hits > 1) rows.add(new Row(TargetModule.t("galtevik.combat.reach_avg"), fmt(reachSum / hits) + " / " + fmt(maxReach), 0xFFF4F4F8));
        // Green when hits made are at least hits taken, red otherwise.
        rows.add(new Row(TargetModule.t("galtevik.combat.hits"), hits + " / " + taken, hits >= taken ? 0xFF4ADE80 : 0xFFF87171));
        if (bestCombo > 1) rows.add(new Row(TargetModule.t("galtevik.combat.best_combo"), String.valueOf(bestCombo), 0xFFF4F4F8));

        Bar hp = null;
        if (t.isAlive()) {
            // Absorption is added to health, so cur can exceed max; frac is capped at 1 and max is
            // floored at 1 so the division never uses zero. Health 15 plus absorption 4 against
            // max 20 gives 0.95 (green); 4 of 20 gives 0.2 (red).
            float cur = t.getHealth() + t.getAbsorptionAmount();
            float max = Math.max(1f, t.getMaxHealth());
            float frac = Math.min(1f, cur / max);
            hp = new Bar(frac, frac > 0.5f ? 0xFF4ADE80 : frac > 0.25f ? 0xFFFACC15 : 0xFFF87171,
                    String.format(Locale.ROOT, "%.1f / %.0f", cur, max));
        }

        String sub = t.isAlive() ? TargetModule.t("galtevik.combat.subtitle") : TargetModule.t("galtevik.combat.killed");
        // The combo badge shows only from a combo of 2 upward.
        return new Card(icon, t.getName().getString(), sub, combo > 1 ? "x" + combo : null,
                hp, rows);
    }

    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
