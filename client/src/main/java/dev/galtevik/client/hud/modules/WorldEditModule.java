/*
 * Builds a HUD card from WorldEditCui's state, showing both corner positions, a point count for
 * polygon2d selections, the center, the block count and a size chip. When there is no selection,
 * the card is null, except in preview mode, where fixed sample values fill it.
 */
package dev.galtevik.client.hud.modules;

import dev.galtevik.client.hud.PanelModule;
import dev.galtevik.client.ui.Theme;
import dev.galtevik.client.worldedit.WorldEditCui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Shows the current WorldEdit selection. */
public class WorldEditModule extends PanelModule {
    /**
     * Created lazily the first time a level exists, then reused.
     */
    private @Nullable ItemStack icon;

    public WorldEditModule() {
        super("worldedit", true, 0.995f, 0.50f);
    }

    @Override
    protected @Nullable Card card(boolean preview) {
        boolean inWorld = mc().level != null;
        if (inWorld && icon == null) icon = new ItemStack(Items.WOODEN_AXE);
        // Outside a world, the card gets no icon even when one was created earlier.
        ItemStack cardIcon = inWorld ? icon : null;

        if (!WorldEditCui.hasSelection()) {
            if (!preview) return null;
            return new Card(cardIcon, t("galtevik.we.title"), "cuboid", "7×4×7", null, List.of(
                new Row("Pos 1", "120  64  -40", 0xFF4ADE80),
                new Row("Pos 2", "126  67  -34", Theme.ACCENT),
                Row.of(t("galtevik.we.blocks"), "196")
            ));
        }

        List<Row> rows = new ArrayList<>();
        BlockPos p1 = WorldEditCui.pos1();
        BlockPos p2 = WorldEditCui.pos2();
        // A missing corner is shown as "-" instead of coordinates.
        rows.add(new Row("Pos 1", p1 == null ? "-" : p1.getX() + "  " + p1.getY() + "  " + p1.getZ(), 0xFF4ADE80));
        rows.add(new Row("Pos 2", p2 == null ? "-" : p2.getX() + "  " + p2.getY() + "  " + p2.getZ(), Theme.ACCENT));
        if (WorldEditCui.type().equals("polygon2d"))
            rows.add(Row.of(t("galtevik.we.points"), String.valueOf(WorldEditCui.polygonPoints())));
        Vec3 center = WorldEditCui.center();
        if (center != null)
            rows.add(new Row(t("galtevik.we.center"), fmt(center.x) + "  " + fmt(center.y) + "  " + fmt(center.z), 0xFFFACC15));
        long volume = WorldEditCui.volume();
        // A negative volume shows "-". Otherwise Locale.ROOT gives comma grouping, which becomes
        // spaces, so 1234567 turns into "1 234 567".
        rows.add(Row.of(t("galtevik.we.blocks"), volume < 0 ? "-" : String.format(Locale.ROOT, "%,d", volume).replace(',', ' ')));

        int[] size = WorldEditCui.size();
        // With no size, the chip is null; otherwise it reads width×height×length, e.g. "7×4×7".
        String chip = size == null ? null : size[0] + "×" + size[1] + "×" + size[2];
        return new Card(cardIcon, t("galtevik.we.title"), WorldEditCui.type(), chip, null, rows);
    }

    /**
     * Whole values print without decimals (64.0 gives "64"), and others with one decimal (64.25
     * gives "64.3").
     */
    private static String fmt(double v) { return v == Math.floor(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.1f", v); }
    private static String t(String key) { return TargetModule.t(key); }
}
