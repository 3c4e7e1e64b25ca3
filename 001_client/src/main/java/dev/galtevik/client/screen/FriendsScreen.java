/*
 * Shows the network friend list beside a one-to-one chat panel and lets the player message a
 * friend or join their server. init lays out the content area and message box from the shared
 * window rect, and selects the first friend when none is selected. extractRenderState redraws the
 * list, connection status and chat from NetworkClient state on every frame and records where the
 * join button sits. mouseClicked replays the same row geometry to turn clicks into selections or a
 * server join. The selected friend uuid is the state all of these share, and keyPressed sends the
 * box text to that friend on Enter.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.net.NetworkClient;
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
 * Zakładka „Przyjaciele”: lista znajomych z sieci i czat 1:1.
 */
public class FriendsScreen extends Screen {
    private static final int PAD = 10;
    /**
     * Height of one friend row in pixels. The highlighted area uses ROW - 2, which leaves a 2 px
     * gap between rows, and both rendering and click hit-testing step by this value.
     */
    private static final int ROW = 24;
    /**
     * Message timestamps are formatted as hours and minutes in the system's default time zone.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());

    private int x0, y0, x1, y1, listW;
    /**
     * Uuid of the friend whose chat is open. It is kept across init, so a resize keeps the
     * selection, and it is compared as a string against each friend's uuid.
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
        // The list width is 28% of the content width, clamped to 130..180 px. A width of 600 gives
        // 168; 400 gives 112, which is raised to 130; 800 gives 224, which is lowered to 180.
        listW = Math.max(130, Math.min(180, w * 28 / 100));

        input = new EditBox(font, x0 + listW + PAD * 2 + 6, y1 - PAD - 12, x1 - x0 - listW - PAD * 3 - 12, 10, Component.translatable("galtevik.friends.message"));
        input.setBordered(false);
        input.setMaxLength(500);
        input.setTextColor(0xFFF4F4F8);
        input.setHint(Theme.ui(Component.translatable("galtevik.friends.message")).withColor(0xFF74747C));
        // The box stays hidden until a friend is selected; select makes it visible.
        input.visible = selected != null;
        addRenderableWidget(input);
        // A friend is picked automatically only when nothing is selected yet, so a resize does not
        // override the player's choice. An empty friend list leaves the chat panel showing the
        // pick prompt.
        if (selected == null && !NetworkClient.friends().isEmpty()) {
            select(NetworkClient.friends().getFirst().uuid());
        }
    }

    /**
     * Tells NetworkClient which chat is open and moves keyboard focus to the message box, so
     * typing goes straight into that conversation.
     */
    private void select(String uuid) {
        selected = uuid;
        NetworkClient.openChat(uuid);
        if (input != null) {
            input.visible = true;
            setFocused(input);
        }
    }

    /**
     * Looks the selection up in the current friend list on every call. A selected uuid that is no
     * longer in the list yields null, and the chat panel then falls back to the pick prompt.
     */
    private NetworkClient.@Nullable Friend selectedFriend() {
        for (NetworkClient.Friend f : NetworkClient.friends()) {
            if (f.uuid().equals(selected)) return f;
        }
        return null;
    }

    /**
     * Stays zero-sized until init computes the real window rect from the screen size.
     */
    private GalteVikWindow.Rect win = new GalteVikWindow.Rect(0, 0, 0, 0);

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GalteVikWindow.background(this, g, a);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GalteVikWindow.frame(g, win, GalteVikTabs.Tab.FRIENDS, mouseX, mouseY);
        // With the network disabled, only a centered notice is drawn; the list, the chat and the
        // widgets are all skipped.
        if (!NetworkClient.enabled()) {
            Theme.centered(g, Theme.ui(Component.translatable("galtevik.friends.disabled")), (x0 + x1) / 2, (y0 + y1) / 2, 0xFFA3A3AB);
            return;
        }

        // Stan połączenia z siecią.
        Component status = Theme.ui(NetworkClient.connected() ? Component.translatable("galtevik.friends.connected") : Component.translatable("galtevik.friends.connecting"));
        Theme.text(g, status, x1 - PAD - Theme.width(status), win.y0() + 11, NetworkClient.connected() ? 0xFF4ADE80 : 0xFFFACC15);

        // ─── Lista ───
        int ly = y0 + 26;
        List<NetworkClient.Friend> friends = NetworkClient.friends();
        if (friends.isEmpty()) {
            Theme.small(g, Theme.ui(Component.translatable("galtevik.friends.empty")), x0 + PAD, ly + 4, 0xFF74747C, 0.85F);
        }
        for (NetworkClient.Friend f : friends) {
            // Drawing stops once the next row would cross the bottom padding. mouseClicked uses
            // the same cutoff, so friends that are not drawn cannot be clicked.
            if (ly + ROW > y1 - PAD) break;
            boolean sel = f.uuid().equals(selected);
            boolean hover = mouseX >= x0 + PAD && mouseX < x0 + PAD + listW && mouseY >= ly && mouseY < ly + ROW - 2;
            if (sel || hover) {
                Theme.panel(g, x0 + PAD, ly, x0 + PAD + listW, ly + ROW - 2, sel ? Theme.tint(0x55E8303A) : 0x14FFFFFF);
            }
            // The status dot is grey when offline, the brand colour when online on a server, and
            // green when online without one.
            int dot = !f.online() ? 0xFF5C5C64 : f.server() != null ? Theme.BRAND_LIGHT : 0xFF4ADE80;
            // Głowa gracza z kropką statusu.
            GalteVikWindow.head(g, UUID.fromString(f.uuid()), f.name(), x0 + PAD + 3, ly + 3, 16);
            Theme.dot(g, x0 + PAD + 18, ly + 18, 6, dot);
            Theme.text(g, Theme.fit(f.name(), listW - 40, 1.0F, true), x0 + PAD + 24, ly + 3, f.online() ? 0xFFF4F4F8 : 0xFF74747C);
            // The second line shows the server, with the rank after a dot when there is one, or
            // Offline or Online when there is no server.
            String line = !f.online() ? "Offline" : f.server() != null ? f.server() + (f.rank() != null ? " · " + f.rank() : "") : "Online";
            float sf = 0.8F;
            // The fit width is scaled by the same 0.8 factor as the text; with listW 168 it is
            // (168 - 28) * 0.8 = 112.
            Theme.small(g, Theme.fit(line, (int) ((listW - 28) * sf), sf, false), x0 + PAD + 24, ly + 13, f.server() != null ? Theme.BRAND_PALE : 0xFF74747C, sf);
            if (f.unread() > 0) {
                Component n = Theme.bold(String.valueOf(f.unread()));
                // The unread badge is right-aligned 10 px inside the list's right edge and is as
                // wide as the count text plus 6 px.
                int bx = x0 + PAD + listW - Theme.width(n) - 10;
                Theme.panel(g, bx, ly + 5, bx + Theme.width(n) + 6, ly + 15, Theme.BRAND);
                Theme.text(g, n, bx + 3, ly + 6, 0xFFFFFFFF);
            }
            ly += ROW;
        }

        // ─── Czat ───
        int cx0 = x0 + PAD + listW + PAD;
        int cx1 = x1 - PAD;
        Theme.panel(g, cx0, y0 + 26, cx1, y1 - PAD, 0x0AFFFFFF);
        Theme.ring(g, cx0, y0 + 26, cx1, y1 - PAD, 0x14FFFFFF);
        NetworkClient.Friend friend = selectedFriend();
        if (friend == null) {
            Theme.centered(g, Theme.ui(Component.translatable("galtevik.friends.pick")), (cx0 + cx1) / 2, (y0 + y1) / 2, 0xFF74747C);
        } else {
            Theme.text(g, Theme.bold(friend.name()), cx0 + 6, y0 + 31, 0xFFF4F4F8);

            // Przycisk wejścia na serwer znajomego, jeśli można.
            joinRect = null;
            if (joinable(friend)) {
                Component join = Component.translatable("galtevik.friends.join");
                int jw = Theme.width(Theme.bold(join.getString())) + 30;
                int jx = cx1 - 6 - jw;
                GalteVikWindow.button(g, jx, y0 + 29, jw, 14, "play", join.getString(), 1, mouseX, mouseY);
                // Stored as left, top, right, bottom for the hit test in mouseClicked.
                joinRect = new int[] { jx, y0 + 29, jx + jw, y0 + 43 };
            }
            Theme.hairline(g, cx0 + 6, cx1 - 6, y0 + 44, 0x1AFFFFFF);

            int bottom = y1 - PAD - 18;
            List<NetworkClient.Message> messages = NetworkClient.chat(friend.uuid());
            int my = bottom;
            // Messages are laid out newest first, from the bottom upward, until the next one would
            // start in the header area. Each takes 14 px plus a 2 px gap, so with bottom at 300
            // the newest bubble starts at 286 and the next at 270.
            for (int i = messages.size() - 1; i >= 0 && my > y0 + 52; i--) {
                NetworkClient.Message m = messages.get(i);
                // Own messages are right-aligned in the brand colour; everyone else's are
                // left-aligned in translucent white.
                boolean mine = m.from().equals(NetworkClient.me());
                Component text = Theme.fit(m.text(), cx1 - cx0 - PAD * 4, 1.0F, false);
                int tw = Theme.width(text) + 10;
                int bx = mine ? cx1 - 6 - tw : cx0 + 6;
                my -= 14;
                Theme.panel(g, bx, my, bx + tw, my + 12, mine ? Theme.BRAND : 0x26FFFFFF);
                Theme.text(g, text, bx + 5, my + 2, 0xFFFFFFFF);
                // The timestamp goes 22 px left of an own bubble and 4 px right of anyone else's.
                Theme.small(g, Theme.ui(TIME.format(Instant.ofEpochMilli(m.at()))), mine ? bx - 22 : bx + tw + 4, my + 3, 0xFF74747C, 0.7F);
                my -= PAD / 5;
            }
            Theme.panel(g, cx0 + 3, y1 - PAD - 16, cx1 - 3, y1 - PAD - 3, 0x14FFFFFF);
        }
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    private int @Nullable [] joinRect;

    private boolean joinable(NetworkClient.Friend f) {
        // A friend is joinable only when online, on a named server other than Singleplayer, and
        // not on the server this client is already connected to, compared ignoring case.
        if (!f.online() || f.server() == null || f.server().equals("Singleplayer")) return false;
        ServerData current = minecraft.getCurrentServer();
        return current == null || !current.ip.equalsIgnoreCase(f.server());
    }

    /**
     * Leaves the loaded world first, if there is one, then connects to the friend's server
     * address, with a title screen as the screen to return to.
     */
    private void join(NetworkClient.Friend f) {
        String address = f.server();
        if (address == null) return;
        if (minecraft.level != null) {
            minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
        }
        ServerData data =
            new ServerData(address, address, ServerData.Type.OTHER);
        ConnectScreen.startConnecting(
            new TitleScreen(), minecraft,
            ServerAddress.parseString(address), data, false, null);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (GalteVikTabs.click(event.x(), event.y(), GalteVikTabs.Tab.FRIENDS)) return true;
        NetworkClient.Friend friend = selectedFriend();
        // The join rectangle comes from the last rendered frame, and a selected friend must also
        // exist.
        if (joinRect != null && friend != null
            && event.x() >= joinRect[0] && event.x() < joinRect[2] && event.y() >= joinRect[1] && event.y() < joinRect[3]) {
            join(friend);
            return true;
        }
        // Mirrors the row geometry and cutoff used when rendering the list, so the two must change
        // together.
        int ly = y0 + 26;
        for (NetworkClient.Friend f : NetworkClient.friends()) {
            if (ly + ROW > y1 - PAD) break;
            if (event.x() >= x0 + PAD && event.x() < x0 + PAD + listW && event.y() >= ly && event.y() < ly + ROW - 2) {
                select(f.uuid());
                return true;
            }
            ly += ROW;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter sends only when a friend is selected and the box holds non-blank text. The text is
        // trimmed before sending and the box is cleared afterwards; any other key goes to the
        // normal screen handling.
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
