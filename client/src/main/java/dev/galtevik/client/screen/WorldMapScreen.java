/*
 * Draws a top-down map of the saved terrain tiles, players, point waypoints and rectangular zones
 * on the left, with a waypoint list and an edit panel for the selected waypoint in a right-hand
 * sidebar. The same view state (viewX, viewZ and the static zoom) feeds both directions of the
 * coordinate mapping. Rendering uses sx/sy, and the mouse handlers use worldX/worldZ. A click sets
 * either dragging or drawFrom, drags update that state, and release finishes it. Any change to
 * selected is followed by rebuildWidgets so that init lays the panel out again for the new
 * selection.
 */
package dev.galtevik.client.screen;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.admin.AdminActions;
import dev.galtevik.client.build.WaypointShare;
import dev.galtevik.client.build.WorldMapData;
import dev.galtevik.client.net.NetworkClient;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * Full-screen world map (M). Map tiles ({@link WorldMapData}) draw under the
 * sidebar; drag pans, wheel zooms around the cursor, right click places a
 * named waypoint.
 */
public class WorldMapScreen extends Screen {
    /**
     * Width of the right-hand sidebar in pixels; the map fills everything to its left.
     */
    private static final int SIDE = 150;
    private static final int ROW = 16;
    /**
     * Height of one sidebar list entry. The last 2 pixels are a gap, and the click handler relies
     * on the same 22-pixel step to hit-test entries.
     */
    private static final int LINE = 22;

    private static final float MIN_ZOOM = 0.25f, MAX_ZOOM = 8.0f;
    /**
     * Static, so the zoom level carries over to the next time the screen is opened, while the view
     * center is per instance.
     */
    private static float zoom = 1.0f; // pixels per block
    private double viewX, viewZ; // world coords of the view center
    /**
     * Left edge of the sidebar and right edge of the map area, recomputed in init from the current
     * width.
     */
    private int mapX1;

    private WorldMapData.@Nullable Waypoint selected;
    private @Nullable EditBox nameBox;
    private boolean dragging;
    /**
     * Non-null only between a shift-click and the matching release; the values are floored block
     * coordinates.
     */
    private double @Nullable [] drawFrom; // shift + drag: world coords of the zone's first corner
    private double drawX, drawZ;
    private int listScroll;

    public WorldMapScreen() {
        super(Component.literal("Mapa świata"));
    }

    @Override
    protected void init() {
        // The view is centered on the player only while it is still exactly at the origin. Later
        // calls from rebuildWidgets therefore keep the current pan.
        if (minecraft.player != null && viewX == 0 && viewZ == 0) {
            viewX = minecraft.player.getX();
            viewZ = minecraft.player.getZ();
        }
        mapX1 = width - SIDE;
        int sx = mapX1 + 8;
        int sw = SIDE - 16;

        addRenderableWidget(new GalteVikButton(8, 8, 64, 16, Component.literal("Do mnie"),
                GalteVikButton.Style.SECONDARY, b -> centerOnPlayer()));
        addRenderableWidget(new GalteVikButton(76, 8, 110, 16, Component.literal(
                GalteVikClient.config().waypointsInWorld
                        ? "Punkty w świecie: wł." : "Punkty w świecie: wył."),
                GalteVikButton.Style.SECONDARY, b -> {
                    // XOR with true flips the setting. The rebuild afterwards recreates this
                    // button so its label matches the new value.
                    GalteVikClient.config().waypointsInWorld ^= true;
                    GalteVikClient.config().save();
                    rebuildWidgets();
                }));

        if (selected != null) {
            boolean team = selected.teamId != null;
            // The panel is stacked upward from the bottom, 19 px per row. For example, with height
            // 240 and 4 rows the name box sits at 240-8-76-12 = 144, and the following rows at
            // 163, 182 and 201.
            int y = height - 8 - panelRows() * 19 - 12;
            nameBox = addRenderableWidget(new EditBox(font, sx, y, sw, 16, Component.literal("Nazwa")));
            nameBox.setMaxLength(32);
            nameBox.setValue(selected.name);
            // Team waypoints keep their name because the responder below also refuses to rename
            // them. The box only shows the name for these.
            nameBox.setEditable(!team); // team waypoints keep their name
            nameBox.setResponder(v -> {
                // Blank input is ignored so that clearing the box does not leave an empty name.
                // Each accepted keystroke is saved at once.
                if (selected != null && selected.teamId == null && !v.isBlank()) {
                    selected.name = v.trim();
                    WorldMapData.saveWaypoints();
                }
            });
            y += 19;
            // When teleport is not allowed an empty array is passed, and row drops it. Delete then
            // takes the full width.
            row(sx, y, sw,
                    canTeleport() ? new Object[]{"Teleport", (Runnable) () -> AdminActions.command("tp @s "
                            + (int) Math.floor(selected.centerX()) + " " + selected.y + " "
                            + (int) Math.floor(selected.centerZ())) } : new Object[0],
                    new Object[]{"Usuń", (Runnable) () -> {
                        // Shared waypoints are removed through the server by their team id;
                        // personal ones are removed from the local data.
                        if (selected.teamId != null) GalteVikServer.removeTeamWaypoint(selected.teamId);
                        else WorldMapData.remove(selected);
                        selected = null;
                        rebuildWidgets();
                    }});
            y += 19;
            row(sx, y, sw, new Object[][]{{"Pokaż na mapie", (Runnable) () -> {
                viewX = selected.centerX();
                viewZ = selected.centerZ();
            }}});
            Object[][] share = shareButtons(team);
            if (share.length > 0) {
                y += 19;
                row(sx, y, sw, share);
            }
        } else nameBox = null;

        addRenderableWidget(new GalteVikButton(width - 8 - 60, 8, 60, 16, Component.literal("Zamknij"),
                GalteVikButton.Style.GHOST, b -> onClose()));
    }

    /** Lays {label, action} pairs out in one equal-width row. */
    private void row(int x, int y, int w, Object[]... buttons) {
        // Only {label, action} pairs count, so empty placeholder arrays leave no gap.
        List<Object[]> list = Arrays.stream(buttons).filter(b -> b.length == 2).toList();
        int n = list.size();
        if (n == 0) return;
        // Buttons are split into equal widths with 3 px gaps, and the last one takes any rounding
        // remainder. With w = 134 and n = 3, bw = 128/3 = 42, and the last button is 134 - 2*45 =
        // 44 wide.
        int bw = (w - 3 * (n - 1)) / n;
        for (int i = 0; i < n; i++) {
            Object[] b = list.get(i);
            Runnable run = (Runnable) b[1];
            addRenderableWidget(new GalteVikButton(x + i * (bw + 3), y, i == n - 1 ? w - i * (bw + 3) : bw,
                    16, Component.literal((String) b[0]),
                    i == 0 && "Teleport".equals(b[0]) ? GalteVikButton.Style.PRIMARY : GalteVikButton.Style.SECONDARY,
                    btn -> { if (selected != null) run.run(); }));
        }
    }

    /**
     * Builds the share row for the selected waypoint. A shared waypoint gets only a copy-to-mine
     * action. A personal one gets whichever of chat, friend, staff and shared the current
     * connection allows. The result is also used by panelRows, only for its length.
     */
    private Object[][] shareButtons(boolean team) {
        List<Object[]> list = new ArrayList<>();
        if (team) {
            list.add(new Object[]{"Do moich", (Runnable) () -> {
                // Copies the shared waypoint, as a zone or as a point, into the player's own list.
                if (selected.zone()) WorldMapData.addZone(selected.name, selected.x, selected.z,
                        selected.x2, selected.z2, selected.y, selected.dim);
                else WorldMapData.add(selected.name, selected.x, selected.y, selected.z, selected.dim);
                selected = null;
                rebuildWidgets();
            }});
            return list.toArray(Object[][]::new);
        }
        if (canShareChat()) list.add(new Object[]{"Czat", (Runnable) () -> WaypointShare.toChat(selected)});
        if (NetworkClient.connected() && !selected.zone()) {
            // The waypoint is captured here because the friend screen is opened later, and
            // selected may have changed by then.
            var w = selected;
            list.add(new Object[]{"Znajomy", (Runnable) () ->
                    minecraft.gui.setScreen(new ShareToFriendScreen(this, w))});
        }
        if (canShareStaff()) list.add(new Object[]{"Adm.", (Runnable) () -> WaypointShare.toStaff(selected)});
        if (GalteVikServer.teamWaypointsAllowed()) {
            // Turns a personal waypoint into a shared one by sending it to the server and deleting
            // the local copy.
            list.add(new Object[]{"Wspólny", (Runnable) () -> {
                GalteVikServer.addTeamWaypoint(selected);
                WorldMapData.remove(selected);
                selected = null;
                rebuildWidgets();
            }});
        }
        return list.toArray(Object[][]::new);
    }

    private boolean canTeleport() {
        // Teleport is offered in singleplayer, or when connected to the server with the tp admin
        // permission.
        return minecraft.getSingleplayerServer() != null
                || (GalteVikServer.connected() && GalteVikServer.adminPerms().tp());
    }

    private boolean canShareChat() {
        // Chat sharing needs a multiplayer connection; it is never offered in singleplayer.
        return minecraft.getSingleplayerServer() == null && minecraft.getConnection() != null;
    }

    private boolean canShareStaff() {
        return GalteVikServer.connected() && GalteVikServer.permissions().staff();
    }

    private int panelRows() {
        // The panel has three rows (name, teleport/delete, show), plus a fourth when there is
        // anything to share. Init, rendering and click handling all derive their y positions from
        // this.
        return selected != null && shareButtons(selected.teamId != null).length > 0 ? 4 : 3;
    }

    private void centerOnPlayer() {
        if (minecraft.player == null) return;
        viewX = minecraft.player.getX();
        viewZ = minecraft.player.getZ();
    }

    private int cx() {
        return mapX1 / 2;
    }

    private int cy() {
        return height / 2;
    }

    /**
     * Maps a world X to a screen X around the map's center. With mapX1 = 400, zoom 2 and viewX
     * 100, the world X 110 lands at 200 + 10*2 = 220.
     */
    private float sx(double worldX) {
        return (float) (cx() + (worldX - viewX) * zoom);
    }

    private float sy(double worldZ) {
        return (float) (cy() + (worldZ - viewZ) * zoom);
    }

    /**
     * Inverse of sx. The screen X 220 maps back to 100 + 20/2 = 110 with the same values.
     */
    private double worldX(double screenX) {
        return viewX + (screenX - cx()) / zoom;
    }

    private double worldZ(double screenY) {
        return viewZ + (screenY - cy()) / zoom;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.fill(0, 0, width, height, 0xFF0B0B0D);

        // The scissor keeps everything drawn on the map from spilling under the sidebar until
        // disableScissor below.
        g.enableScissor(0, 0, mapX1, height);
        // Terrain — decoded 512-block tiles, blitted at zoom scale at their world position.
        int tx0 = (int) Math.floor(worldX(0) / 512.0);
        int tx1 = (int) Math.floor(worldX(mapX1) / 512.0);
        int tz0 = (int) Math.floor(worldZ(0) / 512.0);
        int tz1 = (int) Math.floor(worldZ(height) / 512.0);
        Matrix3x2fStack pose = g.pose();
        for (int tx = tx0; tx <= tx1; tx++) {
            for (int tz = tz0; tz <= tz1; tz++) {
                // Tiles that do not exist yet are skipped, leaving the dark background visible.
                WorldMapData.Tile tile = WorldMapData.tile(tx, tz, false);
                if (tile == null) continue;
                Identifier tex = WorldMapData.texture(tile);
                pose.pushMatrix();
                pose.translate(sx(tx * 512.0), sy(tz * 512.0));
                // Translate, then scale, so the 512-pixel texture covers 512*zoom screen pixels.
                // At zoom 0.25 one tile is 128 px wide.
                pose.scale(zoom, zoom);
                g.blit(RenderPipelines.GUI_TEXTURED, tex, 0, 0, 0, 0,
                        512, 512, 512, 512);
                pose.popMatrix();
            }
        }

        // Live players.
        if (minecraft.level != null && minecraft.player != null) {
            for (AbstractClientPlayer other : minecraft.level.players()) {
                // The local player is drawn separately as the arrow, and players the viewer cannot
                // see are left out.
                if (other == minecraft.player || other.isInvisibleTo(minecraft.player)) continue;
                int px = (int) sx(other.getX()), py = (int) sy(other.getZ());
                PlayerInfo info = minecraft.getConnection() != null
                        ? minecraft.getConnection().getPlayerInfo(other.getUUID()) : null;
                g.fill(px - 5, py - 5, px + 5, py + 5, 0xFFFFFFFF);
                // The face is drawn only when the connection has a tab-list entry for that player;
                // otherwise just the white square is shown.
                if (info != null) PlayerFaceExtractor
                        .extractRenderState(g, info.getSkin().body().texturePath(), px - 4, py - 4, 8, true, false, 0xFFFFFFFF);
                Theme.small(g, Theme.ui(other.getName().getString()),
                        px - (int) (font.width(other.getName()) * 0.35f), py + 7, 0xFFF4F4F8, 0.7f);
            }
        }

        // Zones (area waypoints) — an outlined, translucent rectangle with its name.
        for (WorldMapData.Waypoint w : WorldMapData.here()) {
            if (!w.zone()) continue;
            int x0 = (int) sx(w.x), z0 = (int) sy(w.z);
            // The +1 makes the rectangle cover the last block: a zone from 10 to 14 spans 5
            // blocks.
            int x1 = (int) sx(w.x2 + 1), z1 = (int) sy(w.z2 + 1);
            // The selected zone gets a stronger fill, alpha 0x50 instead of 0x30, over the
            // waypoint's own RGB.
            g.fill(x0, z0, x1, z1, (w == selected ? 0x50 : 0x30) << 24 | (w.color & 0xFFFFFF));
            Theme.ring(g, x0, z0, x1, z1, w.teamId != null ? 0xFFFFFFFF : w.color);
        }

        // A rectangle being dragged out of shift + LMB, with its size readout.
        if (drawFrom != null) {
            // min and max normalise the corners, so the drag can go in any direction.
            int x0 = (int) sx(Math.min(drawFrom[0], drawX)), z0 = (int) sy(Math.min(drawFrom[1], drawZ));
            int x1 = (int) sx(Math.max(drawFrom[0], drawX) + 1), z1 = (int) sy(Math.max(drawFrom[1], drawZ) + 1);
            g.fill(x0, z0, x1, z1, Theme.tint(0x40E8303A));
            Theme.ring(g, x0, z0, x1, z1, Theme.tint(0xFFE8303A));
            // The readout counts blocks inclusively, so dragging from 10 to 14 shows 5.
            Component size = Theme.ui((int) (Math.abs(drawX - drawFrom[0]) + 1) + " × "
                    + (int) (Math.abs(drawZ - drawFrom[1]) + 1));
            Theme.small(g, size, x1 + 4, z1 + 2, 0xFFF4F4F8, 0.75f);
        }

        // Waypoints — a diamond pin plus a name tag.
        for (WorldMapData.Waypoint w : WorldMapData.here()) {
            // Zones are placed by their center. Point pins use the same center here, while
            // waypointAt hit-tests pins at x + 0.5, z + 0.5.
            int px = (int) sx(w.centerX()), py = (int) sy(w.centerZ());
            boolean sel = w == selected;
            if (w.zone()) {
                // Zones show just their name, in the middle.
                Component label = Theme.ui(w.name);
                int lw = (int) (Theme.width(label) * 0.75f);
                Theme.panel(g, px - lw / 2 - 3, py - 5, px + lw / 2 + 3, py + 5, 0xC0101012);
                Theme.small(g, label, px - lw / 2, py - 3, sel ? 0xFFF4F4F8 : 0xFFA3A3AB, 0.75f);
                continue;
            }
            // Shared waypoints get a larger white diamond behind the colored one as a halo.
            if (w.teamId != null) diamond(g, px, py, sel ? 8 : 6, 0xFFFFFFFF);
            diamond(g, px, py, sel ? 6 : 4, w.color);
            Component label = Theme.ui(w.name);
            int lw = (int) (Theme.width(label) * 0.75f);
            Theme.panel(g, px - lw / 2 - 3, py + 7, px + lw / 2 + 3, py + 17, 0xC0101012);
            Theme.small(g, label, px - lw / 2, py + 9, sel ? 0xFFF4F4F8 : 0xFFA3A3AB, 0.75f);
        }

        // Player — a brand chevron-arrow at the pose, rotated with the yaw.
        if (minecraft.player != null) {
            int px = (int) sx(minecraft.player.getX()), py = (int) sy(minecraft.player.getZ());
            pose.pushMatrix();
            pose.translate(px, py);
            // Yaw is offset by 180 degrees because the chevron tip is drawn toward negative y
            // (north on the map). Minecraft's yaw 0 faces south, so the tip then turns toward
            // where the player is looking.
            pose.rotate((float) Math.toRadians(minecraft.player.getYRot() + 180f));
            pose.scale(1.5f, 1.5f);
            // ᐱ shape: a dark outline over a brand fill, growing from the tip.
            for (int i = 0; i < 7; i++) g.fill(-i / 2 - 2, -5 + i, i / 2 + 3, -4 + i, 0xD0000000);
            for (int i = 0; i < 6; i++) {
                g.fill(-i / 2 - 1, -4 + i, i / 2 + 2, -3 + i, i < 2 ? 0xFFFFFFFF : Theme.BRAND_LIGHT);
            }
            pose.popMatrix();
        }
        g.disableScissor();

        // Coordinates + a hint line along the bottom of the map area.
        boolean overMap = mouseX < mapX1;
        // Cursor coordinates are shown only while the mouse is over the map; zoom and dimension
        // are always shown.
        String info = (overMap ? "X " + (int) Math.floor(worldX(mouseX))
                + "   Z " + (int) Math.floor(worldZ(mouseY)) + "   ·   " : "")
                + String.format(Locale.ROOT, "%.2f×", zoom) + "   ·   "
                + WorldMapData.dimension();
        Component infoText = Theme.ui(info);
        int iw = (int) (Theme.width(infoText) * 0.75f);
        Theme.panel(g, 8, height - 22, 8 + iw + 12, height - 8, 0xD0101012);
        Theme.small(g, infoText, 14, height - 18, 0xFFA3A3AB, 0.75f);

        Component hint = Theme.ui("Przeciągnij - przesuń · kółko - przybliż · PPM albo Ctrl + LPM - punkt · Shift + przeciągnij - strefa · M - zamknij");
        int hw = (int) (Theme.width(hint) * 0.7f);
        Theme.small(g, hint, mapX1 - 8 - hw, height - 17, 0xFF74747C, 0.7f);

        // Sidebar — the waypoint list, then controls.
        Theme.panel(g, mapX1, 0, width, height, 0xF0111113);
        g.fill(mapX1, 0, mapX1 + 1, height, 0x30FFFFFF);
        Theme.text(g, Theme.bold("Punkty"), mapX1 + 8, 32, 0xFFF4F4F8);
        List<WorldMapData.Waypoint> list = WorldMapData.here();
        if (list.isEmpty()) {
            Theme.small(g, Theme.ui("Kliknij prawym na mapie, aby dodać"), mapX1 + 8, 48, 0xFF74747C, 0.7f);
        }
        int y = 46;
        // The list stops above the selection panel's header. With height 240 and 4 rows the bottom
        // is 240-8-76-26 = 130.
        int bottom = selected != null ? height - 8 - panelRows() * 19 - 26 : height - 8;
        // Entries are drawn from listScroll onward while a whole 22-px row still fits.
        // mouseClicked repeats this loop to hit-test, so the two must change together.
        for (int i = listScroll; i < list.size() && y + LINE <= bottom; i++, y += LINE) {
            WorldMapData.Waypoint w = list.get(i);
            boolean hover = mouseX >= mapX1 + 6 && mouseX < width - 6 && mouseY >= y && mouseY < y + LINE - 2;
            Theme.panel(g, mapX1 + 6, y, width - 6, y + LINE - 2,
                    w == selected ? Theme.tint(0x55E8303A) : hover ? 0x22FFFFFF : 0x11FFFFFF);
            diamond(g, mapX1 + 14, y + 10, 3, w.color);
            Theme.small(g, Theme.fit(w.name, 137, 0.8f, false), mapX1 + 22, y + 3, 0xFFF4F4F8, 0.8f);
            String where = w.zone()
                    ? "strefa " + (w.x2 - w.x + 1) + "×" + (w.z2 - w.z + 1) : w.x + " " + w.y + " " + w.z;
            String sub = (w.teamId != null ? "wspólny · " + w.author + " · " : "") + where
                    + (minecraft.player != null ? " · " + (int) Math.sqrt(
                    minecraft.player.distanceToSqr(w.centerX(), w.y, w.centerZ())) + " m" : "");
            Theme.small(g, Theme.ui(sub), mapX1 + 22, y + 12, 0xFF74747C, 0.65f);
        }
        if (selected != null) {
            Theme.small(g, Theme.bold("WYBRANY PUNKT"), mapX1 + 8, height - 8 - panelRows() * 19 - 22,
                    0xFF74747C, 0.7f);
        }

        // Widgets are drawn after the map and sidebar so they sit on top. Cursor requests come
        // last, and a drag takes priority over hovering a pin.
        super.extractRenderState(g, mouseX, mouseY, a);
        if (dragging) {
            g.requestCursor(CursorTypes.RESIZE_ALL);
        } else if (overMap && waypointAt(mouseX, mouseY) != null) {
            g.requestCursor(CursorTypes.POINTING_HAND);
        } else if (overMap && minecraft.hasControlDown()) {
            g.requestCursor(CursorTypes.CROSSHAIR);
        }
    }

    /**
     * Draws a diamond of radius r. The first two loops lay black triangles shifted one pixel
     * outward above and below. The colored triangles and the middle row drawn over them then leave
     * a one-pixel dark border.
     */
    private static void diamond(GuiGraphicsExtractor g, int x, int y, int r, int color) {
        for (int i = 0; i <= r; i++) g.fill(x - i, y - r - 1 + i, x + i + 1, y - r + i, 0xFF000000);
        for (int i = 0; i <= r; i++) g.fill(x - i, y + r + 1 - i, x + i + 1, y + r + 2 - i, 0xFF000000);
        for (int i = 0; i < r; i++) {
            g.fill(x - i, y - r + i, x + i + 1, y - r + i + 1, color);
            g.fill(x - i, y + r - i, x + i + 1, y + r - i + 1, color);
        }
        g.fill(x - r, y, x + r + 1, y + 1, color);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first, so buttons and the name box are never read as map clicks.
        if (super.mouseClicked(event, doubleClick)) return true;
        double mx = event.x(), my = event.y();
        if (mx >= mapX1) { // sidebar list
            List<WorldMapData.Waypoint> list = WorldMapData.here();
            // Sidebar clicks reuse the render loop's geometry. A hit selects that waypoint and
            // centers the map on it.
            int y = 46, bottom = selected != null ? height - 8 - panelRows() * 19 - 26 : height - 8;
            for (int i = listScroll; i < list.size() && y + LINE <= bottom; i++, y += LINE) {
                if (my >= y && my < y + LINE - 2) {
                    selected = list.get(i);
                    viewX = selected.centerX();
                    viewZ = selected.centerZ();
                    rebuildWidgets();
                    return true;
                }
            }
            // Clicks on the sidebar outside any entry are not passed on to the map logic below.
            return false;
        }
        // A shift-drag draws an area waypoint instead of panning the map.
        if (event.button() == 1 && event.hasShiftDown()) {
            // Both corners start at the same floored block, so a click that is released without
            // moving leaves no zone.
            drawFrom = new double[]{Math.floor(worldX(mx)), Math.floor(worldZ(my))};
            drawX = drawFrom[0];
            drawZ = drawFrom[1];
            return true;
        }
        // Ctrl + LMB or RMB drops a waypoint at the cursor.
        if (event.button() == 3 || (event.button() == 1
                && (event.hasControlDown() || event.hasControlDownWithQuirk()))) {
            int x = (int) Math.floor(worldX(mx)), z = (int) Math.floor(worldZ(my));
            // Height falls back to the player's block y, or 64 with no player. If the target chunk
            // is loaded, the heightmap top plus one is used, so the point sits on the surface.
            int y = minecraft.player != null ? minecraft.player.getBlockY() : 64;
            if (minecraft.level != null) {
                // The shift and mask also work for negative blocks: x = -1 gives chunk -1 and
                // local column 15.
                LevelChunk chunk = minecraft.level.getChunkSource().getChunk(x >> 4, z >> 4, false);
                if (chunk != null && !chunk.isEmpty()) {
                    y = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x & 15, z & 15) + 1;
                }
            }
            // The default name numbers from the current count, for example "Punkt 4" when three
            // waypoints exist.
            selected = WorldMapData.add("Punkt " + (WorldMapData.here().size() + 1), x, y, z);
            rebuildWidgets();
            if (nameBox != null) {
                // After the rebuild the new name box is focused with the cursor at the end, so the
                // name can be typed straight away.
                setFocused(nameBox);
                nameBox.moveCursorToEnd(false);
            }
            return true;
        }
        if (event.button() == 1) { // click selects a waypoint; empty map starts a pan
            WorldMapData.Waypoint hit = waypointAt(mx, my);
            if (hit != null) {
                selected = hit;
                rebuildWidgets();
                return true;
            }
            // A click on empty map starts panning; mouseDragged moves the view until release.
            dragging = true;
            return true;
        }
        return false;
    }

    /** The waypoint under the cursor - pins first, then zone labels. */
    private WorldMapData.@Nullable Waypoint waypointAt(double mx, double my) {
        for (WorldMapData.Waypoint w : WorldMapData.here()) {
            // Pins are hit within 7 px of their block center in both axes, and they are checked
            // before zones so an overlapping pin wins.
            if (!w.zone() && Math.abs(sx(w.x + 0.5) - mx) < 7 && Math.abs(sy(w.z + 0.5) - my) < 7) return w;
        }
        for (WorldMapData.Waypoint w : WorldMapData.here()) {
            // Zones are hit only around their centered name label, a box of ±30 by ±6 px, never
            // across their whole area.
            if (w.zone() && Math.abs(sx(w.centerX()) - mx) < 30 && Math.abs(sy(w.centerZ()) - my) < 6) return w;
        }
        return null;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (drawFrom != null) {
            // While a zone is being drawn, the second corner follows the cursor in floored block
            // coordinates instead of panning.
            drawX = Math.floor(worldX(event.x()));
            drawZ = Math.floor(worldZ(event.y()));
            return true;
        }
        if (dragging) {
            // Pixel deltas are divided by zoom so the map follows the cursor. At zoom 2, a 10 px
            // drag moves the view by 5 blocks.
            viewX -= dx / zoom;
            viewZ -= dy / zoom;
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (drawFrom != null) {
            double[] from = drawFrom;
            // Drawing state is cleared before anything else, so an early return still ends the
            // drag.
            drawFrom = null;
            // A click without a real drag doesn't read as a zone; a sliver is no area.
            if (Math.abs(drawX - from[0]) < 1 || Math.abs(drawZ - from[1]) < 1) return true;
            int y = minecraft.player != null ? minecraft.player.getBlockY() : 64;
            // Zones are numbered by counting only the existing zones, for example "Strefa 3" after
            // two zones.
            long zones = WorldMapData.here().stream().filter(WorldMapData.Waypoint::zone).count();
            selected = WorldMapData.addZone("Strefa " + (zones + 1), (int) from[0], (int) from[1],
                    (int) drawX, (int) drawZ, y, WorldMapData.dimension());
            rebuildWidgets();
            if (nameBox != null) {
                setFocused(nameBox);
                nameBox.moveCursorToEnd(false);
            }
            return true;
        }
        // Reached only when no zone was being drawn; this ends any pan.
        dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (mx >= mapX1) {
            // Over the sidebar the wheel moves the list one entry per notch. The offset is clamped
            // between 0 and the entry count minus 3.
            listScroll = Math.max(0, Math.min(Math.max(0, WorldMapData.here().size() - 3),
                    listScroll - (int) Math.signum(scrollY)));
            return true;
        }
        // Zoom is anchored at the cursor. The world point under the cursor is read before the zoom
        // changes, and the view is then shifted so that point stays put. Going from zoom 1 to 1.25
        // with the cursor 40 px right of center gives viewX = wx - 32.
        double wx = worldX(mx), wz = worldZ(my);
        // Each notch multiplies zoom by 1.25 or 0.8, clamped to the 0.25 to 8 range.
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * (scrollY > 0 ? 1.25f : 0.8f)));
        viewX = wx - (mx - cx()) / zoom;
        viewZ = wz - (my - cy()) / zoom;
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While the name box has focus, every key goes to it, so typing the map key into a name
        // does not close the screen.
        if (nameBox != null && nameBox.isFocused()) return super.keyPressed(event);
        if (GalteVikClient.worldMapKey().matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void removed() {
        // Saves the waypoints whenever the screen is removed, in addition to the per-keystroke
        // saves from the name box.
        WorldMapData.saveWaypoints();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // ---- test/gametest access ----

    /** Drags out an area waypoint between two screen positions — test access for shift-drag-to-zone. */
    public void drawZoneForTest(double x0, double y0, double x1, double y1) {
        // Sets up the same state a shift-click and drag would, then finishes through mouseReleased
        // so the normal zone checks and naming apply.
        drawFrom = new double[]{Math.floor(worldX(x0)), Math.floor(worldZ(y0))};
        drawX = Math.floor(worldX(x1));
        drawZ = Math.floor(worldZ(y1));
        mouseReleased(new MouseButtonEvent(x1, y1, new MouseButtonInfo(1, 0)));
    }

    public void selectForTest(WorldMapData.Waypoint w) {
        // Selecting goes through rebuildWidgets, as in the click handlers, so the edit panel
        // appears.
        selected = w;
        rebuildWidgets();
    }

    public void view(double x, double z, float newZoom) {
        viewX = x;
        viewZ = z;
        // Sets the view and the shared static zoom directly, bypassing the wheel's clamping.
        zoom = newZoom;
    }
}
