/*
 * Draws outlines of the server's WorldGuard regions sent by the plugin. tick() runs each client
 * tick and first checks available(): not in player mode, connected, and holding the regions
 * permission. It then asks GalteVikServer for a refresh, so the list keeps refreshing even while
 * preview is off. Only when regionsPreview is on does it walk GalteVikServer.regions(). Each
 * region within NEAR blocks on X and Z gets its footprint traced at its bottom and top heights,
 * plus a vertical at every corner, in the colour from color(). Regions the player is outside also
 * get a name label.
 */
package dev.galtevik.client.build;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.Vec3;

/**
 * Regiony WorldGuard z wtyczki: odświeża listę, póki wolno ją pokazywać, i rysuje w świecie
 * obrysy pobliskich regionów (przełącznik {@code regionsPreview}).
 */
public final class RegionsView {
    /** Regions whose box is farther than this from the player, on X or Z, are not drawn. */
    private static final int NEAR = 96;
    /**
     * Twelve opaque ARGB colours; color() picks one by hash, so two different ids can share a
     * colour.
     */
    private static final int[] PALETTE = {
            0xFF60A5FA, 0xFF4ADE80, 0xFFFACC15, 0xFFF87171, 0xFFE879F9, 0xFF2DD4BF,
            0xFFFB923C, 0xFFA78BFA, 0xFFA3E635, 0xFFF472B6, 0xFF38BDF8, 0xFFFDE047};

    private RegionsView() {}

    /** Tylko z wtyczką, która daje uprawnienie do regionów; nigdy w trybie gracza. */
    public static boolean available() {
        return !Theme.PLAYER_MODE && GalteVikServer.connected() && GalteVikServer.permissions().regions();
    }

    /**
     * Stały, nieprzezroczysty kolor regionu. The id is lower-cased first, because the editor
     * matches ids without regard to case.
     */
    public static int color(String regionId) {
        // floorMod keeps the index in 0..11 even when hashCode is negative, where % would give a
        // negative index.
        return PALETTE[Math.floorMod(regionId.toLowerCase(Locale.ROOT).hashCode(), PALETTE.length)];
    }

    public static void tick(Minecraft mc) {
        if (mc.player == null || mc.level == null || !available()) return;
        // Throttled by GalteVikServer to one request every 2 seconds.
        GalteVikServer.requestRegions();
        if (!GalteVikClient.config().regionsPreview) return;

        BlockPos me = mc.player.blockPosition();
        for (GalteVikServer.Region r : GalteVikServer.regions()) {
            int[] min = r.min(), max = r.max();
            // Distance is measured to the box, not its centre: with min X 100 and max X 120 the
            // region is drawn while the player's X is 4..216, and likewise on Z; Y is not checked.
            if (me.getX() < min[0] - NEAR || me.getX() > max[0] + NEAR
                    || me.getZ() < min[2] - NEAR || me.getZ() > max[2] + NEAR) continue;
            int color = color(r.id());
            // The region the player stands in is drawn with thicker lines.
            float width = r.inside() ? 3f : 2f;
            // Cuboids get their box, one past max so the last block is enclosed. Polygon points
            // are block coordinates and are joined through the block centres.
            List<double[]> corners = new ArrayList<>();
            // An empty point list means a cuboid; otherwise each point is read as an X/Z pair from
            // p[0] and p[1].
            if (r.points().isEmpty()) {
                corners.add(new double[]{min[0], min[2]});
                corners.add(new double[]{max[0] + 1, min[2]});
                corners.add(new double[]{max[0] + 1, max[2] + 1});
                corners.add(new double[]{min[0], max[2] + 1});
            } else {
                for (int[] p : r.points()) corners.add(new double[]{p[0] + 0.5, p[1] + 0.5});
            }
            // The vertical span runs from the bottom of the min block to the top of the max block:
            // min Y 60 and max Y 70 give 60..71.
            double y0 = min[1], y1 = max[1] + 1;
            for (int i = 0; i < corners.size(); i++) {
                // The modulo wraps the last corner back to the first, closing the outline; each
                // pass draws a bottom edge, a top edge and one vertical at its start corner, so
                // every corner gets exactly one vertical.
                double[] p = corners.get(i), q = corners.get((i + 1) % corners.size());
                Gizmos.line(new Vec3(p[0], y0, p[1]), new Vec3(q[0], y0, q[1]), color, width);
                Gizmos.line(new Vec3(p[0], y1, p[1]), new Vec3(q[0], y1, q[1]), color, width);
                Gizmos.line(new Vec3(p[0], y0, p[1]), new Vec3(p[0], y1, p[1]), color, width);
            }
            // The name hangs at the point of the region's box nearest the player. Inside the
            // region the HUD card names it instead.
            if (!r.inside()) {
                // Clamping each axis into the box gives its block nearest the player; Y uses the
                // block above the player's feet.
                BlockPos at = new BlockPos(Math.clamp(me.getX(), min[0], max[0]),
                        Math.clamp(me.getY() + 1, min[1], max[1]), Math.clamp(me.getZ(), min[2], max[2]));
                Gizmos.billboardTextOverBlock(r.id(), at, 0, color, 1.2f);
            }
        }
    }
}
