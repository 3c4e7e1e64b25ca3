/*
 * A friends screen: a sidebar lists friends with their status, the right pane shows the chat with
 * the selected friend, and a button joins that friend's server. init derives the layout from
 * GalteVikWindow.rect and creates the message box. extractRenderState draws the list and the chat
 * and stores the join button's bounds in joinRect, which mouseClicked then hit-tests. List rows
 * use the same geometry in drawing and clicking: they start at y0 + 26, step by ROW and stop
 * before y1 - PAD, so the two loops must change together. Selecting a friend opens its chat
 * through NetworkClient, and Enter sends the typed text as a DM.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.net.NetworkClient;
import dev.galtevik.client.net.ServerVersions;
import dev.galtevik.client.ui.GalteVikTabs;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Znajomi — sidebar z listą i statusem, rozmowa po prawej, dołączanie do serwera znajomego
 * jednym przyciskiem.
 */
public class FriendsScreen extends Screen {
    /**
     * Inner padding in pixels, used for the sidebar inset and for the bottom of both panes.
     */
    private static final int PAD = 10;
    /**
     * Row pitch of the friend list; the last 2 pixels are a gap that is excluded from the
     * highlight and from the click area.
     */
    private static final int ROW = 24;
    /**
     * Message timestamps are shown as hours:minutes in the system time zone.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());

    private int x0;
    private int y0;
    private int x1;
    private int y1;
    private int listW;
    /**
     * UUID string of the chosen friend; it is not cleared in init, so a re-init on resize keeps
     * the selection.
     */
    private @Nullable String selected;
    private @Nullable EditBox input;

    public FriendsScreen() {
        super(Component.translatable("galtevik.friends.title"));
    }

    @Override
    protected void init() {
        win = GalteVikWindow.rect(width, height);
        x0 = win.x0() + 2;
        x1 = win.x1() - 2;
        y0 = win.top() - 18;
        y1 = win.y1() - 2;
        int w = x1 - x0;
        // The sidebar takes 28% of the content width, clamped to 130..180: w = 600 gives 168, w =
        // 400 gives 112 and then 130, w = 800 gives 224 and then 180.
        listW = Math.max(130, Math.min(180, w * 28 / 100));

        // Placed inside the chat pane, whose width is (x1 - PAD) - (x0 + listW + 20) = x1 - x0 -
        // listW - 30, with a 6 pixel inset on each side; its y sits inside the input strip drawn
        // at the bottom of the pane.
        input = new EditBox(font, x0 + listW + 20 + 6, y1 - PAD - 12, x1 - x0 - listW - 30 - 12, 10, Component.translatable("galtevik.friends.message"));
        input.setBordered(false);
        input.setMaxLength(500);
        input.setTextColor(0xFFF4F4F8);
        input.setHint(Theme.ui(Component.translatable("galtevik.friends.message")).withColor(0xFF74747C));
        // The box stays hidden until a friend is selected.
        input.visible = selected != null;
        addRenderableWidget(input);

        // Runs after the input exists so that select can show and focus it; the first friend is
        // picked only when nothing is selected yet.
        if (selected == null && !NetworkClient.friends().isEmpty()) {
            select(NetworkClient.friends().get(0).uuid());
        }
    }

    private void select(String uuid) {
        selected = uuid;
        NetworkClient.openChat(uuid);
        if (input != null) {
            input.visible = true;
            setFocused(input);
        }
    }

    /**
     * Returns null when nothing is selected or the selected UUID is no longer in the friend list;
     * the pane then shows the pick hint.
     */
    private NetworkClient.@Nullable Friend selectedFriend() {
        for (NetworkClient.Friend f : NetworkClient.friends()) {
            if (f.uuid().equals(selected)) {
                return f;
            }
        }
        return null;
    }

    private GalteVikWindow.Rect win = new GalteVikWindow.Rect(0, 0, 0, 0);
    /**
     * Bounds {left, top, right, bottom} of the join button from the last frame, or null;
     * mouseClicked also requires a selected friend before using it.
     */
    private int @Nullable [] joinRect;

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GalteVikWindow.background(this, graphics, partialTick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GalteVikWindow.frame(graphics, win, GalteVikTabs.Tab.FRIENDS, mouseX, mouseY);

        // Returns before super.extractRenderState, so the widgets, including the input box, are
        // not drawn either.
        if (!NetworkClient.enabled()) {
            Theme.centered(graphics, Theme.ui(Component.translatable("galtevik.friends.disabled")), (x0 + x1) / 2, (y0 + y1) / 2, 0xFFA3A3AB);
            return;
        }

        Component status = Theme.ui(Component.translatable(NetworkClient.connected() ? "galtevik.friends.connected" : "galtevik.friends.connecting"));
        Theme.text(graphics, status, x1 - PAD - Theme.width(status), win.y0() + 11, NetworkClient.connected() ? 0xFF4ADE80 : 0xFFFACC15);

        // --- lista
        int ly = y0 + 26;
        List<NetworkClient.Friend> friends = NetworkClient.friends();
        if (friends.isEmpty()) {
            Theme.small(graphics, Theme.ui(Component.translatable("galtevik.friends.empty")), x0 + PAD, ly + 4, 0xFF74747C, 0.85F);
        }
        for (NetworkClient.Friend entry : friends) {
            // Rows that would cross the bottom edge are neither drawn nor clickable, because
            // mouseClicked applies the same cut-off.
            if (ly + ROW > y1 - PAD) {
                break;
            }
            boolean sel = entry.uuid().equals(selected);
            boolean hover = mouseX >= x0 + PAD && mouseX < x0 + PAD + listW && mouseY >= ly && mouseY < ly + ROW - 2;
            if (sel || hover) {
                Theme.panel(graphics, x0 + PAD, ly, x0 + PAD + listW, ly + ROW - 2, sel ? Theme.tint(0x55E8303A) : 0x14FFFFFF);
            }

            int dot = !entry.online() ? 0xFF5C5C64 : entry.server() != null ? Theme.BRAND_LIGHT : 0xFF4ADE80;
            // Głowa gracza.
            GalteVikWindow.head(graphics, UUID.fromString(entry.uuid()), entry.name(), x0 + PAD + 3, ly + 3, 16);
            // Kropka statusu: szara offline, kolor marki na serwerze, zielona online.
            Theme.dot(graphics, x0 + PAD + 18, ly + 18, 6, dot);

            Theme.text(graphics, Theme.fit(entry.name(), listW - 40, 1.0F, true), x0 + PAD + 24, ly + 3, entry.online() ? 0xFFF4F4F8 : 0xFF74747C);
            // For example, server "s" with rank "r" gives "s · r"; without a rank it gives just
            // "s".
            String line = !entry.online() ? "Offline" : entry.server() != null ? entry.server() + (entry.rank() != null ? " · " + entry.rank() : "") : "Online";
            Theme.small(graphics, Theme.fit(line, (int) ((listW - 28) * 0.8F), 0.8F, false), x0 + PAD + 24, ly + 13, entry.server() != null ? Theme.BRAND_PALE : 0xFF74747C, 0.8F);

            if (entry.unread() > 0) {
                Component unread = Theme.bold(String.valueOf(entry.unread()));
                // The badge is right-aligned 10 pixels inside the row, and its width is the text
                // width plus 6.
                int bx = x0 + PAD + listW - Theme.width(unread) - 10;
                Theme.panel(graphics, bx, ly + 5, bx + Theme.width(unread) + 6, ly + 15, Theme.BRAND);
                Theme.text(graphics, unread, bx + 3, ly + 6, 0xFFFFFFFF);
            }
            ly += ROW;
        }

        // --- rozmowa
        int cx0 = x0 + listW + 20;
        int cx1 = x1 - PAD;
        Theme.panel(graphics, cx0, y0 + 26, cx1, y1 - PAD, 0x0AFFFFFF);
        Theme.ring(graphics, cx0, y0 + 26, cx1, y1 - PAD, 0x14FFFFFF);

        NetworkClient.Friend friend = selectedFriend();
        if (friend == null) {
            Theme.centered(graphics, Theme.ui(Component.translatable("galtevik.friends.pick")), (cx0 + cx1) / 2, (y0 + y1) / 2, 0xFF74747C);
        } else {
            Theme.text(graphics, Theme.bold(friend.name()), cx0 + 6, y0 + 31, 0xFFF4F4F8);
            // Cleared each frame so that a friend who stops being joinable loses the clickable
            // area at once.
            joinRect = null;
            if (joinable(friend)) {
                Component join = Component.translatable("galtevik.friends.join");
                int jw = Theme.width(Theme.bold(join.getString())) + 30;
                // The button is right-aligned 6 pixels inside the pane; its width is the bold
                // label width plus 30.
                int jx = cx1 - 6 - jw;
                GalteVikWindow.button(graphics, jx, y0 + 29, jw, 14, "play", join.getString(), 1, mouseX, mouseY);
                joinRect = new int[]{jx, y0 + 29, jx + jw, y0 + 29 + 14};
            }
            Theme.hairline(graphics, cx0 + 6, cx1 - 6, y0 + 44, 0x1AFFFFFF);

            int bottom = y1 - PAD - 18;
            List<NetworkClient.Message> shown = NetworkClient.chat(friend.uuid());
            // Messages are laid out from newest upward: each takes a 14 pixel step plus a 2 pixel
            // gap, and drawing stops once my reaches y0 + 52, just below the hairline. With bottom
            // = 300, the newest bubble spans 286..298 and the next one starts at 270.
            for (int i = shown.size() - 1, my = bottom; i >= 0 && my > y0 + 52; i--) {
                NetworkClient.Message msg = shown.get(i);
                boolean mine = msg.from().equals(NetworkClient.me());
                Component text = Theme.fit(msg.text(), cx1 - cx0 - 40, 1.0F, false);
                int tw = Theme.width(text) + 10;
                // Own messages, matched by sender against NetworkClient.me(), sit on the right in
                // the brand colour; others sit on the left.
                int bx = mine ? cx1 - 6 - tw : cx0 + 6;
                my -= 14;
                Theme.panel(graphics, bx, my, bx + tw, my + 12, mine ? Theme.BRAND : 0x26FFFFFF);
                Theme.text(graphics, text, bx + 5, my + 2, 0xFFFFFFFF);
                // The time goes to the left of own bubbles (22 pixels) and to the right of the
                // others.
                Theme.small(graphics, Theme.ui(TIME.format(Instant.ofEpochMilli(msg.at()))), mine ? bx - 22 : bx + tw + 4, my + 3, 0xFF74747C, 0.7F);
                my -= 2;
            }
            Theme.panel(graphics, cx0 + 3, y1 - PAD - 16, cx1 - 3, y1 - PAD - 3, 0x14FFFFFF);
        }

        // Widgets are drawn last, so the input box sits on top of the strip drawn behind it.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private boolean joinable(NetworkClient.Friend friend) {
        // Offline friends, friends without a server, or friends reporting "Singleplayer" cannot be
        // joined; neither can a server whose address matches the current one, compared
        // case-insensitively.
        if (!friend.online() || friend.server() == null || friend.server().equals("Singleplayer")) {
            return false;
        }
        ServerData current = minecraft.getCurrentServer();
        return current == null || !current.ip.equalsIgnoreCase(friend.server());
    }

    private void join(NetworkClient.Friend friend) {
        String address = friend.server();
        if (address == null) {
            return;
        }
        // Before connecting, ViaFabricPlus is switched to auto-detect, unless a target other than
        // the native version is set.
        ServerVersions.autoDetect();
        if (minecraft.level != null) {
            minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
        }
        // The address serves as both the display name and the ip.
        ServerData data = new ServerData(address, address, ServerData.Type.OTHER);
        // The new title screen is the screen the connection flow returns to if it is left.
        ConnectScreen.startConnecting(new TitleScreen(), minecraft, ServerAddress.parseString(address), data, false, null);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Tab clicks are consumed first.
        if (GalteVikTabs.click(event.x(), event.y(), GalteVikTabs.Tab.FRIENDS)) {
            return true;
        }
        NetworkClient.Friend friend = selectedFriend();
        // Bounds are half-open: right and bottom are exclusive.
        if (joinRect != null && friend != null && event.x() >= joinRect[0] && event.x() < joinRect[2] && event.y() >= joinRect[1] && event.y() < joinRect[3]) {
            join(friend);
            return true;
        }
        int ly = y0 + 26;
        for (NetworkClient.Friend entry : NetworkClient.friends()) {
            if (ly + ROW > y1 - PAD) {
                break;
            }
            if (event.x() >= x0 + PAD && event.x() < x0 + PAD + listW && event.y() >= ly && event.y() < ly + ROW - 2) {
                select(entry.uuid());
                return true;
            }
            ly += ROW;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only non-blank text is sent, trimmed, and the box is cleared afterwards; without a
        // selection, Enter falls through to the default handling.
        if (event.isConfirmation() && input != null && selected != null && !input.getValue().isBlank()) {
            NetworkClient.sendDm(selected, input.getValue().trim());
            input.setValue("");
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
