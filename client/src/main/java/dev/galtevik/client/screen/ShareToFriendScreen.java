/*
 * Shows a dialog that lists up to eight friends from the network client, online ones first, and
 * hands the UUID and name of the clicked friend to a callback before returning to the parent
 * screen. Rendering and click handling each rebuild the same sorted list and use the same row
 * geometry, so a click lands on the row drawn at that spot. The dialog height is fixed in init
 * from the list size at that moment.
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
import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Wybór znajomego, któremu zostanie wysłany waypoint lub inna rzecz. Lista znajomych pochodzi z
 * {@link NetworkClient}; gdy jest pusta, ekran mówi, czy brak znajomych, czy połączenia.
 */
public class ShareToFriendScreen extends Screen {

    private static final int W = 260;
    private static final int ROW = 22;
    private static final int PAD = 12;
    /** Najwyżej tylu znajomych na liście (bez przewijania). */
    private static final int MAX = 8;

    private final @Nullable Screen parent;
    private final Component what;
    /**
     * Receives the chosen friend's UUID and name; the waypoint constructor wraps
     * WaypointShare.toFriend.
     */
    private final BiConsumer<String, String> send;
    private int x0;
    private int y0;
    private int h;

    public ShareToFriendScreen(@Nullable Screen parent, WorldMapData.Waypoint waypoint) {
        this(parent, Component.translatable("galtevik.share.what", waypoint.name),
            (uuid, name) -> WaypointShare.toFriend(waypoint, uuid, name));
    }

    /**
     * Wersja ogólna: {@code send} dostaje UUID i nazwę wybranego znajomego.
     */
    public ShareToFriendScreen(@Nullable Screen parent, Component what, BiConsumer<String, String> send) {
        super(Component.translatable("galtevik.share.title"));
        this.parent = parent;
        this.what = what;
        this.send = send;
    }

    private List<NetworkClient.Friend> friends() {
        List<NetworkClient.Friend> list = new ArrayList<>(NetworkClient.friends());
        // Najpierw znajomi online, potem reszta, w obu grupach alfabetycznie.
        list.sort(Comparator.comparing((NetworkClient.Friend f) -> !f.online())
            .thenComparing(f -> f.name().toLowerCase(Locale.ROOT)));
        // The cap is applied after sorting, so offline friends are the first to be cut when there
        // are more than eight.
        return list.subList(0, Math.min(MAX, list.size()));
    }

    @Override
    protected void init() {
        // A 46 px header, one 22 px row per friend (at least one, leaving room for the empty-list
        // message) and bottom padding: 3 friends give 46 + 66 + 12 = 124.
        this.h = 46 + Math.max(1, this.friends().size()) * ROW + PAD;
        this.x0 = (this.width - W) / 2;
        this.y0 = (this.height - this.h) / 2;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Same geometry as extractRenderState: rows start 40 px below the top, and only the upper
        // 20 px of each 22 px row is clickable, which leaves a 2 px dead gap.
        int y = this.y0 + 40;
        for (NetworkClient.Friend friend : this.friends()) {
            if (event.x() >= this.x0 + PAD && event.x() < this.x0 + W - PAD
                && event.y() >= y && event.y() < y + ROW - 2) {
                // The callback runs before the screen closes, while the parent has not yet been
                // restored.
                this.send.accept(friend.uuid(), friend.name());
                this.onClose();
                return true;
            }
            y += ROW;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTicks) {
        GalteVikWindow.background(this, g, partialTicks);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTicks) {
        GalteVikWindow.dialog(g, this.x0, this.y0, this.x0 + W, this.y0 + this.h,
            "friends", Theme.bold(this.title), this.x0 + PAD, this.y0 + 10);
        Theme.small(g, Theme.ui(this.what), this.x0 + PAD, this.y0 + 26, 0xFF74747C, 0.75F);

        List<NetworkClient.Friend> friends = this.friends();
        if (friends.isEmpty()) {
            // Pusta lista: osobny komunikat, gdy nie ma połączenia z siecią.
            Theme.small(g, Theme.ui(Component.translatable(
                    NetworkClient.connected() ? "galtevik.share.none" : "galtevik.share.offline")),
                this.x0 + PAD, this.y0 + 46, 0xFFA3A3AB, 0.85F);
        }
        int y = this.y0 + 40;
        for (NetworkClient.Friend friend : friends) {
            boolean hover = mouseX >= this.x0 + PAD && mouseX < this.x0 + W - PAD
                && mouseY >= y && mouseY < y + ROW - 2;
            Theme.panel(g, this.x0 + PAD, y, this.x0 + W - PAD, y + ROW - 2,
                hover ? Theme.withAlpha(Theme.BRAND, 0.22F) : 0x10FFFFFF);
            // Kropka: zielona online, szara offline.
            Theme.dot(g, this.x0 + PAD + 9, y + (ROW - 2) / 2, 5,
                friend.online() ? 0xFF4ADE80 : 0xFF5C5C64);
            // Name space is the row width minus padding, the 18 px dot column and 62 px kept for
            // the send label: 260 - 24 - 18 - 62 = 156.
            Theme.text(g, Theme.fit(friend.name(), W - PAD * 2 - 18 - 62, 1.0F, true),
                this.x0 + PAD + 18, y + 6, 0xFFF4F4F8);
            Component sendLabel = Theme.bold(Component.translatable("galtevik.share.send"));
            // Right-aligns the label, drawn at 0.75 scale, 8 px inside the row's right edge.
            Theme.small(g, sendLabel, this.x0 + W - PAD - 8 - (int) (Theme.width(sendLabel) * 0.75F), y + 7,
                hover ? Theme.BRAND_LIGHT : 0xFF74747C, 0.75F);
            y += ROW;
        }
        super.extractRenderState(g, mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        // Returns to the opening screen, both on cancel and after a friend is chosen.
        this.minecraft.gui.setScreen(this.parent);
    }
}
