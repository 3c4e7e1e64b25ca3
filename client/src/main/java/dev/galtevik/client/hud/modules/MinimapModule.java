package dev.galtevik.client.hud.modules;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.build.Minimap;
import dev.galtevik.client.build.RegionsView;
import dev.galtevik.client.build.WorldMapData;
import dev.galtevik.client.hud.HudModule;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2fStack;

/**
 * Circular minimap centered on the local player, with claimed regions, other players and
 * waypoints drawn over the terrain, a facing arrow, and a coords/zoom capsule below.
 */
public class MinimapModule extends HudModule {
    // 3+100+3 wide, plus a footer for the coords capsule.
    private static final int MAP = 100;
    private static final int PAD = 3;
    private static final int FOOTER = 14;

    public MinimapModule() {
        super("minimap", true, 1f, 0.07f);
    }

    /**
     * 106 wide and 120 tall. The footer only adds height.
     */
    @Override public int width() { return MAP + PAD + PAD; }
    @Override public int height() { return MAP + PAD + PAD + FOOTER; }

    @Override
    public void render(GuiGraphicsExtractor g, int x, int y, boolean preview) {
        Minecraft mc = mc();
        boolean bg = GalteVikClient.config().hudBackground;
        int mx0 = x + PAD;
        int my0 = y + PAD;
        int mx1 = mx0 + MAP;
        int my1 = my0 + MAP;
        int cx = mx0 + MAP / 2; // map center
        int cy = my0 + MAP / 2;
        float yaw = 0;

        // Square backdrop behind the map only. Both sides use width(), so the footer is excluded.
        Theme.pill(g, x, y, x + width(), y + width(), bg ? 0x8C0E0E12 : 0x90000000);

        if (mc.player != null && mc.level != null && Minimap.ready()) {
            LocalPlayer player = mc.player;
            yaw = player.getYRot();
            // 128 texels span the 100-pixel map, about 0.78 pixels per texel. The 160-texel
            // texture leaves margin for panning.
            float k = MAP / 128f;
            int scale = Minimap.scale();
            // Smooth pan at the player's render position.
            double px = Mth.lerp(mc.getDeltaTracker().getGameTimeDeltaPartialTick(true),
                    player.xo, player.getX());
            double pz = Mth.lerp(mc.getDeltaTracker().getGameTimeDeltaPartialTick(true),
                    player.zo, player.getZ());
            // Player offset from the map texture's center, in texels.
            float dx = (float) ((px - (Minimap.centerX() + 0.5)) / scale);
            float dz = (float) ((pz - (Minimap.centerZ() + 0.5)) / scale);

            // Terrain: the 160×160 map texture, scaled by k and shifted so the player sits at
            // the center, clipped to the circle row by row.
            for (int[] strip : strips(mx0, my0)) {
                // A scissor rect can only be rectangular, so the terrain is redrawn once per
                // 2-pixel strip to approximate the circle.
                g.enableScissor(strip[0], strip[1], strip[2], strip[3]);
                // Base color for any part of the strip the texture doesn't reach.
                g.fill(mx0, my0, mx1, my1, 0xFF101012); // empty-terrain base
                Matrix3x2fStack pose = g.pose();
                pose.pushMatrix();
                // Texel (80 + dx, 80 + dz) lands on the map center after scaling by k.
                pose.translate(cx - (80.0F + dx) * k, cy - (80.0F + dz) * k);
                pose.scale(k, k);
                g.blit(RenderPipelines.GUI_TEXTURED, Minimap.TEXTURE, 0, 0, 0.0F, 0.0F, Minimap.SIZE, Minimap.SIZE, Minimap.SIZE, Minimap.SIZE);
                pose.popMatrix();
                g.disableScissor();
            }
            // Regions, faces and zones are clipped to the square, not the circle. Faces also get a
            // radius check.
            g.enableScissor(mx0, my0, mx1, my1);

            // Claimed regions (toggle in settings): tinted rectangles with an outline;
            // the region you are inside is filled a touch stronger.
            if (RegionsView.available()
                    && GalteVikClient.config().regionsPreview) {
                for (var r : GalteVikServer.regions()) {
                    // & binds tighter than |, so this keeps the region's RGB under a fixed 0xC0
                    // alpha.
                    int color = 0xC0000000 | RegionsView.color(r.id()) & 0xFFFFFF;
                    int rx0 = toScreen(r.min()[0], px, cx, k, scale);
                    // The +1 makes inclusive max block coordinates cover their whole block.
                    int rx1 = toScreen(r.max()[0] + 1, px, cx, k, scale);
                    int rz0 = toScreen(r.min()[2], pz, cy, k, scale);
                    int rz1 = toScreen(r.max()[2] + 1, pz, cy, k, scale);
                    g.fill(rx0, rz0, rx1, rz1, ((r.inside() ? 0x30 : 0x18) << 24) | (color & 0xFFFFFF));
                    g.fill(rx0, rz0, rx1, rz0 + 1, color);
                    g.fill(rx0, rz1 - 1, rx1, rz1, color);
                    g.fill(rx0, rz0, rx0 + 1, rz1, color);
                    g.fill(rx1 - 1, rz0, rx1, rz1, color);
                }
            }

            // Other visible players as skin faces, within the map circle.
            for (AbstractClientPlayer other : mc.level.players()) {
                if (other == player || other.isInvisibleTo(player)) continue;
                int sx = toScreen(other.getX(), px, cx, k, scale);
                int sy = toScreen(other.getZ(), pz, cy, k, scale);
                // 2116 is 46². The center of the 8-pixel face box stays 4 pixels inside the
                // 50-pixel radius.
                if ((sx - cx) * (sx - cx) + (sy - cy) * (sy - cy) > 2116) continue;
                PlayerInfo info = mc.getConnection() != null
                        ? mc.getConnection().getPlayerInfo(other.getUUID()) : null;
                // A white 8×8 backing forms a 1-pixel border around the 6×6 face.
                g.fill(sx - 4, sy - 4, sx + 4, sy + 4, 0xFFFFFFFF);
                if (info != null) {
                    PlayerFaceExtractor.extractRenderState(g,
                            info.getSkin().body().texturePath(), sx - 3, sy - 3, 6, true, false, -1);
                }
            }

            // Zone waypoints as tinted rectangles.
            for (var w : WorldMapData.here()) {
                if (!w.zone()) continue;
                int x0 = toScreen(w.x, px, cx, k, scale);
                int z0 = toScreen(w.z, pz, cy, k, scale);
                int x1 = toScreen(w.x2 + 1, px, cx, k, scale);
                int z1 = toScreen(w.z2 + 1, pz, cy, k, scale);
                g.fill(x0, z0, x1, z1, 0x28000000 | (w.color & 0xFFFFFF));
                Theme.ring(g, x0, z0, x1, z1, w.color);
            }
            // Scissoring ends before point waypoints so pins clamped to the rim aren't cut off.
            g.disableScissor();

            // Point waypoints on top.
            for (var w : WorldMapData.here()) {
                if (w.zone()) continue;
                int sx = toScreen(w.x + 0.5, px, cx, k, scale);
                int sy = toScreen(w.z + 0.5, pz, cy, k, scale);
                double dist = Math.hypot(sx - cx, sy - cy);
                double lim = MAP / 2.0 - 4;
                if (dist > lim) { // clamp to the rim
                    // Scaling both offsets by lim / dist keeps the direction and puts the pin 46
                    // pixels from center.
                    sx = cx + (int) Math.round((sx - cx) * lim / dist);
                    sy = cy + (int) Math.round((sy - cy) * lim / dist);
                }
                // Cross-shaped pin with a dark outline, in the waypoint's own color.
                g.fill(sx - 3, sy - 1, sx + 4, sy + 2, 0xFF000000);
                g.fill(sx - 1, sy - 3, sx + 2, sy + 4, 0xFF000000);
                g.fill(sx - 2, sy, sx + 3, sy + 1, w.color);
                g.fill(sx, sy - 2, sx + 1, sy + 3, w.color);
                g.fill(sx - 1, sy - 1, sx + 2, sy + 2, w.color);
            }
        } else {
            // Preview: painted tiles so the layout is visible without a world.
            for (int[] strip : strips(mx0, my0)) {
                g.enableScissor(strip[0], strip[1], strip[2], strip[3]);
                for (int i = 0; i < 10; i++) {
                    for (int j = 0; j < 10; j++) {
                        int c = (i * 7 + j * 3) % 5 == 0 ? 0xFF3D6EB0
                                : (i + j) % 3 == 0 ? 0xFF5C8A3A : 0xFF6E9A45;
                        g.fill(mx0 + i * MAP / 10, my0 + j * MAP / 10,
                                mx0 + (i + 1) * MAP / 10, my0 + (j + 1) * MAP / 10, c);
                    }
                }
                g.disableScissor();
            }
        }

        // Player arrow, rotated to the player's facing.
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(cx, cy);
        // Yaw 0 faces +Z, which is screen-down here, so the tip-up arrow is turned an extra 180°.
        pose.rotate((float) Math.toRadians(yaw + 180));
        // Arrow tip up, centered on origin: dark outline, then fill.
        for (int i = 0; i < 7; i++)
            g.fill(-(i / 2) - 2, -5 + i, i / 2 + 3, -4 + i, 0xD0000000);
        for (int i = 0; i < 6; i++)
            g.fill(-(i / 2) - 1, -4 + i, i / 2 + 2, -3 + i, i < 2 ? 0xFFFFFFFF : Theme.BRAND_LIGHT);
        g.fill(-1, 1, 2, 3, 0xD0000000); // tail notch
        pose.popMatrix();

        // Frame ring + N marker.
        Theme.pillRing(g, mx0 - 1, my0 - 1, mx1 + 1, my1 + 1, 0xCC0C0C0F);
        Theme.pillRing(g, mx0 - 2, my0 - 2, mx1 + 2, my1 + 2, 0x30FFFFFF);
        Theme.pill(g, cx - 6, my0 - 4, cx + 6, my0 + 7, Theme.BRAND);
        Theme.small(g, Theme.bold("N"), cx - 2, my0 - 1, 0xFFFFFFFF, 0.75f);

        // Coords + zoom capsule under the map.
        String coords = mc.player != null
                ? mc.player.getBlockX() + "  " + mc.player.getBlockY() + "  " + mc.player.getBlockZ()
                : "120  64  -340";
        Component text = Theme.ui(coords);
        Component zoom = Theme.ui(Minimap.zoomLevel() + "×");
        // Measured widths are scaled to match the 0.75 and 0.65 text scales used when drawing.
        int tw = (int) (Theme.width(text) * 0.75f);
        int zw = (int) (Theme.width(zoom) * 0.65f);
        // 16 = 6 left pad + 4 gap + 6 right pad, matching the offsets at px0 + 6 and px0 + 10 +
        // tw.
        int pw = tw + zw + 16;
        int px0 = cx - pw / 2;
        int py = my1 + PAD + 1;
        if (bg) Theme.pill(g, px0, py, px0 + pw, py + 11, 0x8C0E0E12);
        Theme.small(g, text, px0 + 6, py + 3, 0xFFF4F4F8, 0.75f);
        Theme.small(g, zoom, px0 + 10 + tw, py + 3, 0xFF74747C, 0.65f);
    }

    /**
     * Returns one {@code [gx0, gy0, gx1, gy1]} scissor rect per 2-pixel row of
     * the circular map area.
     */
    private static List<int[]> strips(int mx0, int my0) {
        List<int[]> list = new ArrayList<>();
        float r = MAP / 2f;
        // 2-pixel rows give 50 scissor passes per draw.
        for (int yy = 0; yy < MAP; yy += 2) {
            float dy = yy + 1 - r;
            // Half-chord at the row's middle. For example, yy = 0 gives dy = -49 and half =
            // round(√99) = 10.
            int half = (int) Math.round(Math.sqrt(Math.max(0, r * r - dy * dy)));
            if (half > 0)
                list.add(new int[]{mx0 + Math.round(r) - half, my0 + yy,
                        mx0 + Math.round(r) + half, my0 + yy + 2});
        }
        return list;
    }

    private static int toScreen(double world, double player, int center, float k, int scale) {
        // Blocks go to texels through scale, then to pixels through k. For example, 64 blocks at
        // scale 2 is 32 texels, which is 25 pixels.
        return center + (int) Math.round((world - player) / scale * k);
    }
}
