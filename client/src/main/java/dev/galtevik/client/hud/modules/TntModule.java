/*
 * Counts primed TNT and TNT minecarts near the local player from the client's loaded entities, and
 * shows the count, the nearest one and the shortest fuse. nearby gathers and sorts the entities
 * nearest first; card takes the first element as the nearest and hides the card when the list is
 * empty. seconds turns fuse ticks into the displayed time.
 */
package dev.galtevik.client.hud.modules;

import dev.galtevik.client.hud.PanelModule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.vehicle.minecart.MinecartTNT;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * TNT census for staff: how many primed charges and live minecarts are within reach, and how close
 * the nearest one is. Reads the loaded-entity list client-side, so it only knows about what the
 * server streamed to you.
 */
public class TntModule extends PanelModule {
    /** How far out we count it. */
    public static final double RADIUS = 96.0;

    private @Nullable ItemStack icon;

    public TntModule() {
        super("tnt", true, 0.995f, 0.62f);
    }

    /** All primed TNT and TNT minecarts inside {@link #RADIUS}, nearest first. */
    public static List<Entity> nearby(Minecraft mc) {
        if (mc.level == null || mc.player == null) return List.of();
        // Inflating the player's box gives a cube, so entities up to 96 blocks along each axis
        // count, including corners further than 96 in straight-line distance.
        AABB box = mc.player.getBoundingBox().inflate(RADIUS);
        List<Entity> list = new ArrayList<>(mc.level.getEntities((Entity) null, box,
                e -> e instanceof PrimedTnt || e instanceof MinecartTNT));
        // Squared distance gives the same order as true distance without a square root.
        list.sort(Comparator.comparingDouble(e -> e.distanceToSqr(mc.player)));
        return list;
    }

    @Override
    protected @Nullable Card card(boolean preview) {
        Minecraft mc = mc();
        if (mc.player == null) {
            if (!preview) return null;
            return new Card(null, TargetModule.t("galtevik.tnt.title"),
                    TargetModule.t("galtevik.tnt.subtitle", (int) RADIUS), "12", null, List.of(
                    new Row(TargetModule.t("galtevik.tnt.nearest"), "8.4 m", 0xFFFACC15),
                    new Row(TargetModule.t("galtevik.tnt.soonest"), "1.2 s", 0xFFF87171)));
        }

        List<Entity> tnt = nearby(mc);
        // With no TNT nearby the method returns null, so the card disappears.
        if (tnt.isEmpty()) return null;

        long primed = tnt.stream().filter(e -> e instanceof PrimedTnt).count();
        Entity nearest = tnt.get(0);
        // Shortest fuse among primed TNT only; -1 when only minecarts are present, which later
        // skips the fuse row.
        int soonest = tnt.stream()
                .filter(e -> e instanceof PrimedTnt)
                .mapToInt(e -> ((PrimedTnt) e).getFuse()).min().orElse(-1);
        double dist = Math.sqrt(nearest.distanceToSqr(mc.player));

        List<Row> rows = new ArrayList<>();
        rows.add(new Row(TargetModule.t("galtevik.tnt.primed"), String.valueOf(primed),
                primed > 0 ? 0xFFF87171 : 0xFFF4F4F8));
        // Every entity that is not primed TNT is a minecart, so the difference is the minecart
        // count.
        if (tnt.size() > primed) {
            rows.add(Row.of(TargetModule.t("galtevik.tnt.minecarts"),
                    String.valueOf(tnt.size() - primed)));
        }
        rows.add(new Row(TargetModule.t("galtevik.tnt.nearest"),
                String.format("%.1f m", dist),
                dist < 8.0 ? 0xFFF87171 : dist < 16.0 ? 0xFFFACC15 : 0xFFF4F4F8));
        rows.add(Row.of(TargetModule.t("galtevik.tnt.position"),
                nearest.getBlockX() + " " + nearest.getBlockY() + " " + nearest.getBlockZ()));
        if (soonest >= 0) {
            rows.add(new Row(TargetModule.t("galtevik.tnt.soonest"),
                    seconds(soonest), soonest < 20 ? 0xFFF87171 : 0xFFFACC15));
        }

        // The icon stack is created on first use and reused on later calls.
        if (icon == null) icon = new ItemStack(Items.TNT);
        return new Card(icon, TargetModule.t("galtevik.tnt.title"),
                TargetModule.t("galtevik.tnt.subtitle", (int) RADIUS),
                String.valueOf(tnt.size()), null, rows);
    }

    /**
     * Divides by 20 ticks per second: 24 ticks gives "1.2 s".
     */
    public static String seconds(int fuseTicks) {
        return String.format("%.1f s", fuseTicks / 20.0f);
    }
}
