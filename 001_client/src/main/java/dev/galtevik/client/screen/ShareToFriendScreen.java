/*
 * Shows a centred dialog listing up to eight of the client's friends, online ones first, and sends
 * the given waypoint to whichever row is clicked before returning to the previous screen. The
 * layout is sized once in init from the current friend count. Rendering and click handling both
 * rebuild the same sorted list and walk the rows from the same top offset, so a click lands on the
 * row drawn under the cursor. With no friends listed, the dialog keeps the height of one empty row
 * and shows a message that depends on whether the network client is connected.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.build.WaypointShare;
import dev.galtevik.client.build.WorldMapData;
import dev.galtevik.client.net.NetworkClient;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Picks which friend receives a shared waypoint.
 *
 * <p>Offline recipients are shown with a dimmed presence dot rather than hidden.</p>
 */
public class ShareToFriendScreen extends Screen {
    private static final int W = 260;
    private static final int ROW = 22;
    private static final int PAD = 12;
    /**
     * Row cap for the list; friends past the first eight after sorting are neither shown nor
     * clickable.
     */
    private static final int MAX = 8;

    private final @Nullable Screen parent;
    private final WorldMapData.Waypoint waypoint;

    /**
     * Dialog origin and height, set in init and shared by the hit test and the renderer.
     */
    private int x0;
    private int y0;
    private int h;

    public ShareToFriendScreen(@Nullable Screen parent, WorldMapData.Waypoint waypoint) {
        super(Component.translatable("galtevik.share.title"));
        this.parent = parent;
        this.waypoint = waypoint;
    }

    /** Online friends first, then alphabetical, capped at {@link #MAX}. */
    private List<NetworkClient.Friend> friends() {
        List<NetworkClient.Friend> list = new ArrayList<>(NetworkClient.friends());
        // Sorting on the negated online flag puts online friends first because false orders before
        // true; names are then compared case-insensitively under the root locale.
        list.sort(Comparator.comparing((NetworkClient.Friend f) -> !f.online())
                .thenComparing(f -> f.name().toLowerCase(Locale.ROOT)));
        return list.subList(0, Math.min(MAX, list.size()));
    }

    @Override
    protected void init() {
        // Height is 46 pixels of title and subtitle, 22 per row and 12 of bottom padding; three
        // friends give 46 + 66 + 12 = 124, and zero friends still reserve one row (80) for the
        // empty-list message.
        h = 46 + Math.max(1, friends().size()) * ROW + PAD;
        x0 = (width - W) / 2;
        y0 = (height - h) / 2;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Rows start 40 pixels below the top and are 20 pixels tall with a 2-pixel gap, matching
        // the panels drawn in extractRenderState.
        int y = y0 + 40;
        for (NetworkClient.Friend f : friends()) {
            if (event.x() >= x0 + PAD && event.x() < x0 + W - PAD
                    && event.y() >= y && event.y() < y + ROW - 2) {
                WaypointShare.toFriend(waypoint, f.uuid(), f.name());
                onClose();
                return true;
            }
            y += ROW;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GalteVikWindow.background(this, g, a);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GalteVikWindow.dialog(g, x0, y0, x0 + W, y0 + h, "friends", Theme.bold(title), x0 + PAD, y0 + 10);

        Theme.small(g, Theme.ui(Component.translatable("galtevik.share.what", waypoint.name)),
                x0 + PAD, y0 + 26, -9145220, 0.75f);
        List<NetworkClient.Friend> list = friends();

        if (list.isEmpty()) {
            Theme.small(g, Theme.ui(Component.translatable(
                            NetworkClient.connected() ? "galtevik.share.none" : "galtevik.share.offline")),
                    x0 + PAD, y0 + 46, -6052949, 0.85f);
        }

        int y = y0 + 40;
        for (NetworkClient.Friend f : list) {
            boolean hover = mouseX >= x0 + PAD && mouseX < x0 + W - PAD
                    && mouseY >= y && mouseY < y + ROW - 2;
            Theme.panel(g, x0 + PAD, y, x0 + W - PAD, y + ROW - 2,
                    hover ? Theme.withAlpha(Theme.BRAND, 0.22f) : 0x10FFFFFF);

            // Presence dot: online or offline.
            Theme.dot(g, x0 + PAD + 9, y + 10, 5,
                    f.online() ? -11870592 : -10724252);

            Theme.text(g, Theme.fit(f.name(), 156, 1f, true), x0 + PAD + 18, y + 6, -723720);

            Component sendLabel = Theme.bold(Component.translatable("galtevik.share.send"));
            // The label is drawn at 0.75 scale, so its measured width is scaled the same way to
            // right-align it 8 pixels inside the row.
            Theme.small(g, sendLabel, x0 + W - PAD - 8 - (int) (Theme.width(sendLabel) * 0.75f), y + 7,
                    hover ? Theme.BRAND_LIGHT : -9145220, 0.75f);

            y += ROW;
        }
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
