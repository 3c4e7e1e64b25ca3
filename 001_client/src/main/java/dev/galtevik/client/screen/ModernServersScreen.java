/*
 * Runs the multiplayer server list: `init` loads the saved servers once, then starts LAN
 * detection. Each frame `content` draws search-filtered rows with favourites first and found LAN
 * games after them, and it pings each saved server lazily on a shared thread pool as its row
 * becomes visible. Beside the list it draws a detail drawer for the selected server. A modal add,
 * edit or direct-connect dialog is drawn by `overlay` on top and replaces the list's click areas
 * while open. Selection, scroll and dialog state live in fields that survive re-`init` on resize.
 * `removed` stops LAN detection, drops pings and closes uploaded icon textures.
 */
package dev.galtevik.client.screen;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.mojang.blaze3d.platform.NativeImage;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.Theme;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.FaviconTexture;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.server.LanServer;
import net.minecraft.client.server.LanServerDetection;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.EventLoopGroupHolder;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * Multiplayer server list laid out horizontally: compact rows on the left,
 * a roomy detail drawer for the selected server — hero icon, a row of info
 * chips (ping / players / version), the MOTD and a prominent Join button.
 */
public class ModernServersScreen extends ModernBase {

    /**
     * Each row takes 37 px (34 tall plus a 3 px gap), the pitch used both for placing rows and for
     * computing scrollable content height.
     */
    private static final int ROW_H = 34, ROW_GAP = 3;
    private static final Identifier UNKNOWN_ICON =
            Identifier.withDefaultNamespace("textures/misc/unknown_server.png");
    /**
     * Static, so every instance of this screen shares the same five daemon threads; daemon threads
     * keep an unfinished ping from holding the process open.
     */
    private static final ExecutorService PINGER_POOL = Executors.newFixedThreadPool(5,
            new ThreadFactoryBuilder().setNameFormat("GalteVik Pinger #%d").setDaemon(true).build());

    /**
     * ADD and EDIT show a name field, an address field and a resource-pack selector; DIRECT shows
     * only the address field.
     */
    private enum Dialog { ADD, EDIT, DIRECT }

    /**
     * Owned by this screen instance: `tick` advances its connections and `removed` drops them.
     */
    private final ServerStatusPinger pinger = new ServerStatusPinger();
    private ServerList servers;
    /**
     * A key mapped to null means the icon was already checked and there is none, so `icon()` need
     * not recheck it every frame; an absent key forces a check.
     */
    private final Map<ServerData, FaviconTexture> icons = new HashMap<>();
    /**
     * Last icon bytes seen per server, compared against the current bytes to decide whether the
     * texture must be re-uploaded.
     */
    private final Map<ServerData, byte[]> iconBytes = new HashMap<>();
    private LanServerDetection.LanServerList lanList;
    private LanServerDetection.@Nullable LanServerDetector lanDetector;
    /**
     * Replaced only when `tick` receives a non-null dirty list from detection.
     */
    private List<LanServer> lan = List.of();

    private @Nullable ServerData selected;
    private int scroll;
    /**
     * Used with `lastClickAt` to detect a double click on the same row.
     */
    private @Nullable ServerData lastClick;
    private long lastClickAt;

    private @Nullable Dialog dialog;
    private @Nullable ServerData editing;
    /**
     * Edited by the segmented selector in the dialog and only written to a server on submit.
     */
    private ServerData.ServerPackStatus packStatus = ServerData.ServerPackStatus.PROMPT;
    private @Nullable EditBox nameBox, ipBox;

    private @Nullable EditBox search;

    public ModernServersScreen(@Nullable Screen parent) {
        super(Component.translatable("multiplayer.title"), parent);
    }

    @Override
    protected void init() {
        super.init();
        // `servers` is null only on the first `init`, so a resize re-init keeps the loaded list,
        // its order and the selection.
        if (servers == null) {
            servers = new ServerList(minecraft);
            servers.load();
            if (servers.size() > 0) selected = servers.get(0);
        }
        // `ping()` acts only on INITIAL, so servers left in PINGING are reset here to be pinged
        // again when their rows are next drawn.
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i).state() == ServerData.State.PINGING) {
                servers.get(i).setState(ServerData.State.INITIAL);
            }
        }
        // If starting detection throws, `lanDetector` stays null and the next `init` recreates
        // `lanList` and tries again.
        if (lanDetector == null) {
            lanList = new LanServerDetection.LanServerList();
            try {
                lanDetector = new LanServerDetection.LanServerDetector(lanList);
                lanDetector.start();
            } catch (Exception e) {
                GalteVikClient.LOGGER.warn("Wykrywanie serwerów LAN nie działa", e);
            }
        }
        // The previous search box is passed back in, the same reuse pattern `createFields` uses
        // for the dialog boxes.
        search = field(28, 42, drawerWidth() - 14 - 28,
                Component.translatable("galtevik.servers.search"), 64, search);
        // Any edit to the query resets scrolling so the filtered list starts from its first match.
        search.setResponder(v -> scroll = 0);
        // An open dialog survives re-init; its fields are rebuilt so they are centred for the new
        // size.
        if (dialog != null) createFields();
    }

    @Override
    protected int drawerWidth() {
        return standardDrawer();
    }

    /**
     * An empty or all-space query matches everything; otherwise the match is a case-insensitive
     * substring test in any non-null text, e.g. query " EXAM " becomes "exam" and matches an
     * address "play.example.net".
     */
    private boolean matches(String... texts) {
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return true;
        for (String t : texts) {
            if (t != null && t.toLowerCase(Locale.ROOT).contains(q)) return true;
        }
        return false;
    }

    @Override
    protected @Nullable Component subtitle() {
        return Component.translatable("galtevik.servers.count", servers == null ? 0 : servers.size());
    }

    @Override
    public void tick() {
        // A null result from detection means nothing changed and the current LAN list is kept.
        List<LanServer> found = lanList == null ? null : lanList.takeDirtyServers();
        if (found != null) lan = found;
        pinger.tick();
    }

    @Override
    protected void content(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (search != null && dialog == null) fieldBackground(g, search, "search");
        int dw = drawerWidth();
        boolean side = dw < width;
        // x0 is the list's left margin, x1 the right edge of the list column, and y0 the list top
        // below the search field.
        int x0 = 14, x1 = dw - 14, bottom, y0 = 70;

        // footer buttons that never overlap: icon-only slots when space runs out
        {
            int bx = x0, by = height - 34;
            Component add = Component.translatable("selectServer.add");
            int aw = buttonWidth("plus", add) + 6;
            button(g, bx, by, aw, 22, "plus", add, Style.PRIMARY, mouseX, mouseY, () -> openDialog(Dialog.ADD, null));
            bx += aw + 5;
            Component direct = Component.translatable("selectServer.direct");
            int dbw = buttonWidth("direct", direct) + 6;
            // The 27 px reserves room for the refresh icon button (22 wide plus a 5 px gap); if
            // the labelled direct button would crowd it, direct shrinks to an icon.
            if (bx + dbw + 27 <= x1) {
                button(g, bx, by, dbw, 22, "direct", direct, Style.SECONDARY, mouseX, mouseY, () -> openDialog(Dialog.DIRECT, null));
                bx += dbw + 5;
            } else {
                iconButton(g, bx, by, 22, "direct", direct, Style.SECONDARY, mouseX, mouseY, () -> openDialog(Dialog.DIRECT, null));
                bx += 27;
            }
            iconButton(g, bx, by, 22, "refresh", Component.translatable("selectServer.refresh"), Style.SECONDARY, mouseX, mouseY, this::refresh);
        }
        // The list ends 42 px above the bottom, just above the 22 px footer buttons at height
        // minus 34.
        bottom = height - 42;

        // filtered views so search and favourites-on-top apply to every list
        List<ServerData> shown = new ArrayList<>();
        for (int i = 0; i < servers.size(); i++) {
            if (matches(servers.get(i).name, servers.get(i).ip)) shown.add(servers.get(i));
        }
        // `List.sort` is stable and false orders before true, so favourites move to the top while
        // each group keeps its saved order.
        shown.sort(Comparator.comparing(s -> !favorite(s)));
        List<LanServer> lanShown = new ArrayList<>();
        for (LanServer l : lan) if (matches(l.getMotd(), l.getAddress())) lanShown.add(l);

        // Total scrollable height, e.g. 3 servers and 2 LAN games give 3*37 + 16 (LAN header) +
        // 2*37 = 201 px.
        int content = shown.size() * (ROW_H + ROW_GAP) + (lanShown.isEmpty() ? 0 : 16 + lanShown.size() * (ROW_H + ROW_GAP));
        // Clamps scroll to between 0 and content minus viewport; with height 300 the viewport is
        // 258 - 70 = 188, so 201 px of content allows 13 px of scroll, and shorter content pins it
        // at 0.
        scroll = Math.max(0, Math.min(scroll, content - (bottom - y0)));

        // The empty-state prompt appears only when there are truly no servers; a search with no
        // hits shows the no-results line instead.
        if (servers.size() == 0 && lan.isEmpty()) {
            empty(g, side ? dw : 0, height / 2 - 70, width, mouseX, mouseY);
        } else {
            clip(g, x0 - 4, y0, x1 + 4, bottom);
            int y = y0 - scroll;
            for (ServerData s : shown) {
                // Only rows overlapping the viewport are drawn, and since `row()` starts the ping,
                // off-screen servers are pinged once scrolled into view.
                if (y + ROW_H >= y0 && y < bottom) row(g, s, x0 - 4, y, x1 - x0 + 8, mouseX, mouseY);
                y += ROW_H + ROW_GAP;
            }
            if (!lanShown.isEmpty()) {
                Theme.small(g, Theme.bold(Component.translatable("galtevik.servers.lan")), x0, y + 4, 0xFF74747C, 0.75f);
                y += 16;
                for (LanServer l : lanShown) {
                    if (y + ROW_H >= y0 && y < bottom) lanRow(g, l, x0 - 4, y, x1 - x0 + 8, mouseX, mouseY);
                    y += ROW_H + ROW_GAP;
                }
            }
            unclip(g);
            scrollbar(g, x1 + 6, y0, bottom, scroll, content);
            if (shown.isEmpty() && lanShown.isEmpty()) {
                Theme.centered(g, Theme.ui(Component.translatable("galtevik.worlds.no_results")), (x0 + x1) / 2, y0 + 20, 0xFF74747C);
            }
        }

        // The `indexOf` check hides the drawer for a selection no longer in the list, and the
        // drawer only exists when the list does not span the whole width.
        if (side && selected != null && indexOf(selected) >= 0) {
            details(g, selected, dw + 26, 30, width - 24, height - 24, mouseX, mouseY);
        }
    }

    private void empty(GuiGraphicsExtractor g, int x0, int y0, int x1, int mouseX, int mouseY) {
        int cx = (x0 + x1) / 2;
        Theme.icon(g, "server", cx - 16, y0 + 24, 32, Theme.withAlpha(Theme.BRAND_LIGHT, 0.8f));
        Theme.centered(g, Theme.bold(Component.translatable("galtevik.servers.empty")), cx, y0 + 66, 0xFFF4F4F8);
        Theme.centered(g, Theme.ui(Component.translatable("galtevik.servers.empty_hint")), cx, y0 + 80, 0xFFA3A3AB);
        Component add = Component.translatable("selectServer.add");
        int w = buttonWidth("plus", add) + 10;
        button(g, cx - w / 2, y0 + 98, w, 24, "plus", add, Style.PRIMARY, mouseX, mouseY, () -> openDialog(Dialog.ADD, null));
    }

    private void row(GuiGraphicsExtractor g, ServerData s, int x, int y, int w, int mouseX, int mouseY) {
        // Starting the ping from drawing means a server is pinged the first time its row is
        // visible in the INITIAL state.
        ping(s);
        boolean sel = s == selected;
        boolean hover = hoverClipped(mouseX, mouseY, x, y, x + w, y + ROW_H);
        if (sel || hover) Theme.panel(g, x, y, x + w, y + ROW_H, sel ? Theme.withAlpha(Theme.BRAND, 0.16f) : 0x10FFFFFF);
        if (sel) Theme.panel(g, x, y + 6, x + 2, y + ROW_H - 6, Theme.BRAND);

        int iconSize = 26;
        serverIcon(g, s, x + 6, y + 4, iconSize);
        int tx = x + 6 + iconSize + 8;
        int right = x + w - 8;
        // `status` returns the width it used at the right edge, which is subtracted to give the
        // name its remaining room.
        int statusW = status(g, s, right, y + 6, false);
        if (favorite(s)) {
            Theme.icon(g, "star", tx, y + 7, 9, 0xFFFACC15);
            tx += 13;
        }
        Theme.text(g, Theme.fit(s.name, right - statusW - 8 - tx, 1f, true), tx, y + 7, 0xFFF4F4F8);
        // The MOTD is drawn at 0.78 scale, so the wrap width is divided by 0.78 to stay in
        // unscaled font units (at least 20); only the first wrapped line is shown.
        List<FormattedCharSequence> motd = font.split(s.motd == null ? Component.empty() : s.motd, Math.max(20, (int) ((right - tx) / 0.78f)));
        if (!motd.isEmpty()) {
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            pose.translate(tx, y + 20);
            pose.scale(0.78f, 0.78f);
            g.text(font, motd.get(0), 0, 0, 0xFFA8A8B0, false);
            pose.popMatrix();
        }
        // A second click on the same server within 300 ms joins it; the selection and click time
        // are updated either way.
        hit(x, y, x + w, y + ROW_H, () -> {
            long now = Util.getMillis();
            if (s == lastClick && now - lastClickAt < 300) join(s);
            selected = s;
            lastClick = s;
            lastClickAt = now;
        });
    }

    private void lanRow(GuiGraphicsExtractor g, LanServer l, int x, int y, int w, int mouseX, int mouseY) {
        boolean hover = hoverClipped(mouseX, mouseY, x, y, x + w, y + ROW_H);
        if (hover) Theme.panel(g, x, y, x + w, y + ROW_H, 0x10FFFFFF);
        int iconSize = 26;
        Theme.panel(g, x + 6, y + 4, x + 6 + iconSize, y + 4 + iconSize, Theme.withAlpha(Theme.ACCENT, 0.2f));
        Theme.icon(g, "world", x + 6 + (iconSize - 14) / 2, y + 4 + (iconSize - 14) / 2, 14, Theme.ACCENT);
        int tx = x + 6 + iconSize + 8;
        Component join = Component.translatable("galtevik.servers.join");
        int jw = buttonWidth(null, join) + 2;
        Theme.text(g, Theme.fit(l.getMotd(), x + w - 14 - jw - tx, 1f, true), tx, y + 7, 0xFFF4F4F8);
        Theme.small(g, Theme.ui(l.getAddress()), tx, y + 20, 0xFF74747C, 0.78f);
        // A LAN game is joined through a fresh LAN-type ServerData that is not added to the saved
        // list.
        button(g, x + w - 8 - jw, y + 7, jw, 20, null, join, Style.SECONDARY, mouseX, mouseY,
                () -> join(new ServerData(l.getMotd(), l.getAddress(), ServerData.Type.LAN)));
    }

    /**
     * Favourites are stored by address string in the client config, so entries sharing an address
     * share the star, and editing an address drops it.
     */
    private static boolean favorite(ServerData s) {
        return GalteVikClient.config().favoriteServers.contains(s.ip);
    }

    /**
     * Draws the status right-aligned to `right` and returns its total width; `big` is not read
     * here.
     */
    private int status(GuiGraphicsExtractor g, ServerData s, int right, int y, boolean big) {
        int bars = 0;
        Component text;
        int color;
        switch (s.state()) {
            case INITIAL, PINGING -> { text = Component.translatable("galtevik.servers.pinging"); color = 0xFF74747C; }
            case UNREACHABLE -> { text = Component.translatable("galtevik.servers.offline"); color = 0xFFF87171; }
            case INCOMPATIBLE -> { text = s.version.copy(); color = 0xFFF87171; }
            default -> {
                text = s.players != null ? Component.literal(s.players.online() + "/" + s.players.max()) : Component.literal("???");
                color = 0xFFF4F4F8;
                // Signal bars from ping: e.g. 120 ms gives 4, 200 gives 3, 450 gives 2, 700 gives
                // 1, and a negative ping gives 0.
                bars = s.ping < 0L ? 0 : s.ping < 150 ? 4 : s.ping < 300 ? 3 : s.ping < 600 ? 2 : 1;
            }
        }
        int x = right;
        // INCOMPATIBLE keeps bars at 0, so all four bars are drawn in the dim unfilled colour.
        if (s.state() == ServerData.State.SUCCESSFUL || s.state() == ServerData.State.INCOMPATIBLE) {
            int bc = bars >= 4 ? 0xFF4ADE80 : bars == 3 ? 0xFFFACC15 : bars > 0 ? 0xFFFB923C : 0xFFF87171;
            for (int i = 0; i < 4; i++) {
                // Bars grow 3, 5, 7 and 9 px tall, are bottom-aligned at y + 9, and are 3 px wide,
                // starting 16, 12, 8 and 4 px left of `right`.
                int bh = 3 + i * 2, bx = x - (4 - i) * 4;
                g.fill(bx, y + 9 - bh, bx + 3, y + 9, i < bars ? bc : 0x33FFFFFF);
            }
            // The bars' 20 px are reserved before the text is placed to their left.
            x -= 20;
        }
        Component t = Theme.ui(text);
        int tw = Theme.width(t);
        // Only a successful ping shows the player icon, which adds 16 px; e.g. text 30 wide gives
        // 20 + 30 + 16 = 66 returned.
        if (s.state() == ServerData.State.SUCCESSFUL) {
            Theme.icon(g, "friends", x - tw - 14, y, 10, 0xFFA3A3AB);
            Theme.text(g, t, x - tw, y + 1, color);
            x -= tw + 16;
        } else {
            Theme.text(g, t, x - tw, y + 1, color);
            x -= tw;
        }
        return right - x;
    }

    // -- detail drawer ------------------------------------------------------

    private void details(GuiGraphicsExtractor g, ServerData s, int x0, int y0, int x1, int y1, int mouseX, int mouseY) {
        int w = x1 - x0;
        int icon = 56;
        serverIcon(g, s, x0, y0, icon);
        int tx = x0 + icon + 14;
        bigTitle(g, s.name, tx, y0 + 8, 2.1f, x1 - tx);
        Theme.small(g, Theme.fit(s.ip, x1 - tx, 0.85f, false), tx, y0 + 36, 0xFFD4D4D8, 0.85f);

        // info chips
        int y = y0 + icon + 12;
        int cx = x0;
        boolean ok = s.state() == ServerData.State.SUCCESSFUL || s.state() == ServerData.State.INCOMPATIBLE;
        // `chip` returns its width, and 5 px is added as the gap before the next chip. The ping
        // colour turns red from 300 ms, where the row's bars still show two.
        cx += chip(g, cx, y, Component.translatable("galtevik.servers.ping"),
                Component.literal(ok ? s.ping + " ms" : "-"),
                !ok ? 0xFF74747C : s.ping < 150 ? 0xFF4ADE80 : s.ping < 300 ? 0xFFFACC15 : 0xFFF87171) + 5;
        cx += chip(g, cx, y, Component.translatable("galtevik.servers.players"),
                s.players != null ? Component.literal(s.players.online() + "/" + s.players.max()) : Component.literal("-"),
                0xFFF4F4F8) + 5;
        // The version text is cut to 90 px before it goes into the chip.
        Component version = Component.literal(Theme.fit(s.version.getString(), 90, 1f, true).getString());
        // The version chip is drawn only if at least 110 px remain before the right edge.
        if (cx + 110 < x1) {
            cx += chip(g, cx, y, Component.translatable("galtevik.servers.version"),
                    version, s.state() == ServerData.State.INCOMPATIBLE ? 0xFFF87171 : 0xFFF4F4F8) + 5;
        }
        y += 28;

        // MOTD lines and the player panel must stay above this line so they never run under the
        // action bar.
        int buttonsTop = y1 - 38;
        // MOTD
        if (s.motd != null) {
            for (FormattedCharSequence line : font.split(s.motd, w)) {
                if (y + 10 > buttonsTop) break;
                g.text(font, line, x0, y, 0xFFE4E4E7, true);
                y += 11;
            }
            y += 6;
        }
        // players currently online, as chips
        if (!s.playerList.isEmpty() && y + 40 < buttonsTop) {
            int bh = 32;
            Theme.panel(g, x0, y, x1, y + bh, 0xD80A0A0D);
            Theme.ring(g, x0, y, x1, y + bh, 0x1AFFFFFF);
            Theme.small(g, Theme.bold(Component.translatable("galtevik.servers.online_now")), x0 + 8, y + 6, 0xFF74747C, 0.72f);
            int px = x0 + 8;
            for (Component p : s.playerList) {
                Component name = Theme.ui(p);
                int nw = (int) (Theme.width(name) * 0.8f) + 10;
                if (px + nw > x1 - 8) break;
                Theme.panel(g, px, y + 16, px + nw, y + 28, 0x12FFFFFF);
                Theme.small(g, name, px + 5, y + 19, 0xFFF4F4F8, 0.8f);
                px += nw + 4;
            }
        }

        // action bar pinned to the bottom
        int index = indexOf(s);
        int by = y1 - 30;
        Component join = Component.translatable("galtevik.servers.join");
        bigButton(g, x0, by, "play", join, mouseX, mouseY, () -> join(s));
        // The next button's x is derived from the join label's bold width times 1.3 plus 54, then
        // an 8 px gap.
        int bx = x0 + (int) (Theme.width(Theme.bold(join)) * 1.3f) + 54 + 8;
        bx += sideButton(g, bx, by, "edit", Component.translatable("selectServer.edit"), Style.SECONDARY, mouseX, mouseY, () -> openDialog(Dialog.EDIT, s)) + 5;
        boolean fav = favorite(s);
        iconButton(g, bx, by + 4, 22, "star",
                Component.translatable(fav ? "galtevik.servers.unfavorite" : "galtevik.servers.favorite"),
                Style.SECONDARY, mouseX, mouseY, () -> toggleFavorite(s));
        // A yellow star is drawn over the icon button to show the server is already a favourite.
        if (fav) Theme.icon(g, "star", bx + 5, by + 9, 12, 0xFFFACC15);
        bx += 27;
        // Moving is guarded at the list ends: up needs index > 0, down needs a following entry.
        iconButton(g, bx, by + 4, 22, "up", Component.translatable("galtevik.servers.up"), Style.SECONDARY, mouseX, mouseY, () -> { if (index > 0) move(index, -1); });
        bx += 27;
        iconButton(g, bx, by + 4, 22, "down", Component.translatable("galtevik.servers.down"), Style.SECONDARY, mouseX, mouseY, () -> { if (index >= 0 && index < servers.size() - 1) move(index, 1); });
        bx += 27;
        sideButton(g, bx, by, "trash", Component.translatable("selectServer.delete"), Style.DANGER, mouseX, mouseY, () -> delete(s));
    }

    /**
     * Draws the label on the left and the value right-aligned; the value is fitted to 62% of the
     * width, divided by 0.85 to convert to unscaled units for the 0.85 text scale.
     */
    private void info(GuiGraphicsExtractor g, int x, int y, int w, Component label, Component value, int color) {
        Theme.small(g, Theme.ui(label), x, y, 0xFFA3A3AB, 0.85f);
        Component v = Theme.fit(value.getString(), (int) (w * 0.62f / 0.85f), 0.85f, false);
        Theme.small(g, v, x + w - (int) (Theme.width(v) * 0.85f), y, color, 0.85f);
    }

    // -- server icon ----------------------------------------------------------

    private void serverIcon(GuiGraphicsExtractor g, ServerData s, int x, int y, int size) {
        // With no texture, the default unknown-server image is drawn instead.
        FaviconTexture tex = icon(s);
        g.blit(RenderPipelines.GUI_TEXTURED, tex != null ? tex.textureLocation() : UNKNOWN_ICON,
                x, y, 0f, 0f, size, size, size, size);
        Theme.ring(g, x, y, x + size, y + size, 0x30FFFFFF);
    }

    private @Nullable FaviconTexture icon(ServerData s) {
        byte[] bytes = s.getIconBytes();
        // The texture is rebuilt when the bytes differ from the last bytes seen or the server has
        // no entry yet; `Arrays.equals` treats two nulls as equal, so a server without an icon is
        // checked once.
        if (!Arrays.equals(bytes, iconBytes.get(s)) || !icons.containsKey(s)) {
            iconBytes.put(s, bytes);
            FaviconTexture tex = icons.get(s);
            if (bytes == null) {
                if (tex != null) tex.clear();
                icons.put(s, null);
            } else {
                try {
                    // One texture per server is created on first need and reused for later
                    // uploads.
                    if (tex == null) tex = FaviconTexture.forServer(minecraft.getTextureManager(), s.ip);
                    tex.upload(NativeImage.read(bytes));
                    icons.put(s, tex);
                } catch (Throwable e) {
                    GalteVikClient.LOGGER.error("Zła ikona serwera {}", s.ip, e);
                    s.setIconBytes(null);
                    icons.put(s, null);
                }
            }
        }
        return icons.get(s);
    }

    // -- pinging --------------------------------------------------------------

    private void ping(ServerData s) {
        // Setting PINGING on the render thread before submitting makes later frames skip this
        // server, so each server has one ping in flight at a time.
        if (s.state() != ServerData.State.INITIAL) return;
        s.setState(ServerData.State.PINGING);
        // The previous MOTD and status are blanked so the row and drawer show nothing stale while
        // the ping runs.
        s.motd = CommonComponents.EMPTY;
        s.status = CommonComponents.EMPTY;
        PINGER_POOL.submit(() -> {
            try {
                // The first callback hands `servers.save` to the client thread via
                // `minecraft.execute`. The second marks the server SUCCESSFUL only when its
                // protocol equals the running game's protocol, otherwise INCOMPATIBLE.
                pinger.pingServer(s, () -> minecraft.execute(servers::save),
                        () -> s.setState(s.protocol == SharedConstants.getCurrentVersion().protocolVersion()
                                ? ServerData.State.SUCCESSFUL : ServerData.State.INCOMPATIBLE),
                        EventLoopGroupHolder.remote(minecraft.options.useNativeTransport()));
            } catch (UnknownHostException e) {
                // Failures thrown by `pingServer` on the pool thread become UNREACHABLE with a red
                // MOTD; a failed address lookup gets its own cannot-resolve message.
                s.setState(ServerData.State.UNREACHABLE);
                s.motd = Component.translatable("multiplayer.status.cannot_resolve").withColor(0xFFFF5555);
            } catch (Exception e) {
                s.setState(ServerData.State.UNREACHABLE);
                s.motd = Component.translatable("multiplayer.status.cannot_connect").withColor(0xFFFF5555);
            }
        });
    }

    // -- actions ----------------------------------------------------------------

    private int indexOf(ServerData s) {
        // Compares by identity, so only the very object held in the list counts as found.
        for (int i = 0; i < servers.size(); i++) if (servers.get(i) == s) return i;
        return -1;
    }

    private void refresh() {
        // Replaces the screen with a fresh instance, which reloads the list and re-pings
        // everything; selection and scroll start over.
        minecraft.gui.setScreen(new ModernServersScreen(parent));
    }

    private void toggleFavorite(ServerData s) {
        List<String> favs = GalteVikClient.config().favoriteServers;
        // A failed remove means the address was absent, so a single call toggles either way; the
        // config is saved at once.
        if (!favs.remove(s.ip)) favs.add(s.ip);
        GalteVikClient.config().save();
    }

    private void join(ServerData s) {
        // This screen is passed as the parent the connect screen returns to.
        ConnectScreen.startConnecting(this, minecraft, ServerAddress.parseString(s.ip), s, false, null);
    }

    private void move(int index, int dir) {
        // Swaps with the neighbour and persists at once; callers check that the neighbour exists.
        servers.swap(index, index + dir);
        servers.save();
    }

    private void delete(ServerData s) {
        minecraft.gui.setScreen(new ConfirmScreen(ok -> {
            if (ok) {
                servers.remove(s);
                servers.save();
                // After a delete, selection falls back to the first remaining server or to none.
                selected = servers.size() > 0 ? servers.get(0) : null;
            }
            // Returns to this same instance whether or not deletion was confirmed, so its loaded
            // list is kept.
            minecraft.gui.setScreen(this);
        }, Component.translatable("selectServer.deleteQuestion"),
                Component.translatable("selectServer.deleteWarning", s.name),
                Component.translatable("selectServer.deleteButton"), CommonComponents.GUI_CANCEL));
    }

    // -- add / edit / direct dialog -----------------------------------------------

    /** Test hook: opens the add dialog, exactly like the + button. */
    public void testAddDialog() {
        openDialog(Dialog.ADD, null);
    }

    /** Test hook: clicks inside the IP field and reports whether it took focus. */
    public boolean testClickIp() {
        // Simulates a click 20 px right and 14 px below the address box's origin, inserts a sample
        // address only if focus landed there, and reports the focus result.
        if (ipBox == null) return false;
        mouseClicked(new MouseButtonEvent(ipBox.getX() + 20, ipBox.getY() + 14,
                new MouseButtonInfo(1, 0)), false);
        if (getFocused() == ipBox) ipBox.insertText("mc.sample-host.example");
        return getFocused() == ipBox;
    }

    private void openDialog(Dialog type, @Nullable ServerData server) {
        dialog = type;
        editing = server;
        // Edits start from the server's own pack setting; new and direct entries start at PROMPT.
        packStatus = server != null ? server.getResourcePackStatus() : ServerData.ServerPackStatus.PROMPT;
        // Clearing the boxes first makes `createFields` build fresh ones instead of reusing boxes
        // from an earlier dialog.
        nameBox = null;
        ipBox = null;
        createFields();
        if (server != null) {
            if (nameBox != null) nameBox.setValue(server.name);
            // The address box always exists after `createFields`, unlike the name box, which
            // DIRECT omits.
            ipBox.setValue(server.ip);
        } else if (nameBox != null) {
            nameBox.setValue(I18n.get("selectServer.defaultName"));
        }
        // Direct connect focuses the address field; add and edit focus the name.
        setFocused(type == Dialog.DIRECT ? ipBox : nameBox);
    }

    /**
     * Dialog fields sit 50 px below the dialog top, with the address 40 px under the name when
     * both exist; old widgets are removed before the new ones are created.
     */
    private void createFields() {
        int w = Math.min(300, width - 40);
        int x = (width - w) / 2, y = dialogTop();
        EditBox oldName = nameBox, oldIp = ipBox;
        if (oldName != null) removeWidget(oldName);
        if (oldIp != null) removeWidget(oldIp);
        int fy = y + 50;
        if (dialog != Dialog.DIRECT) {
            nameBox = field(x + 14, fy, w - 28, Component.translatable("manageServer.enterName"), 128, oldName);
            fy += 40;
        } else {
            nameBox = null;
        }
        ipBox = field(x + 14, fy, w - 28, Component.translatable("manageServer.enterIp"), 128, oldIp);
        ipBox.setResponder(v -> {});
    }

    private int dialogHeight() {
        // The taller dialog leaves room for the name field and the resource-pack row that DIRECT
        // omits.
        return dialog == Dialog.DIRECT ? 128 : 196;
    }

    private int dialogTop() {
        return (height - dialogHeight()) / 2;
    }

    /**
     * Removing the widgets stops the hidden fields from taking keyboard or mouse input after the
     * dialog closes.
     */
    private void closeDialog() {
        if (nameBox != null) removeWidget(nameBox);
        if (ipBox != null) removeWidget(ipBox);
        nameBox = null;
        ipBox = null;
        dialog = null;
        editing = null;
    }

    private boolean validAddress() {
        // The trimmed address must parse; this both gates the confirm button and is re-checked in
        // `submit` for the Enter key.
        return ipBox != null && ServerAddress.isValidAddress(ipBox.getValue().trim());
    }

    private void submit() {
        if (dialog == null || !validAddress()) return;
        String ip = ipBox.getValue().trim();
        // A blank name falls back to the translated default server name.
        String name = nameBox == null || nameBox.getValue().isBlank()
                ? I18n.get("selectServer.defaultName") : nameBox.getValue().trim();
        switch (dialog) {
            case ADD -> {
                ServerData data = new ServerData(name, ip, ServerData.Type.OTHER);
                data.setResourcePackStatus(packStatus);
                // A non-null result from `unhide` for this address is updated in place and
                // selected instead of adding a duplicate entry.
                ServerData hidden = servers.unhide(ip);
                if (hidden != null) {
                    hidden.copyNameIconFrom(data);
                    hidden.setResourcePackStatus(packStatus);
                    selected = hidden;
                } else {
                    servers.add(data, false);
                    selected = data;
                }
                servers.save();
            }
            case EDIT -> {
                if (editing != null) {
                    editing.name = name;
                    editing.ip = ip;
                    // Resetting to INITIAL makes the edited server be pinged again, at its new
                    // address, on its next draw.
                    editing.setState(ServerData.State.INITIAL);
                    editing.setResourcePackStatus(packStatus);
                    servers.save();
                }
            }
            case DIRECT -> {
                // Direct connect reuses any entry with this address; otherwise it adds one with
                // the flag set to true and saves it before joining.
                ServerData data = servers.get(ip);
                if (data == null) {
                    data = new ServerData(I18n.get("selectServer.defaultName"), ip, ServerData.Type.OTHER);
                    servers.add(data, true);
                    servers.save();
                }
                // The dialog is closed before connecting, and the early return skips the shared
                // `closeDialog` below.
                closeDialog();
                join(data);
                return;
            }
        }
        closeDialog();
    }

    @Override
    protected void overlay(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (dialog == null) return;
        // Drawing moves to a higher layer, and the list's click areas are cleared so only the
        // dialog reacts to clicks.
        g.nextStratum();
        hits.clear();
        g.fill(0, 0, width, height, 0xA0060607);
        // A full-screen hit with no action absorbs clicks that land outside the dialog window.
        hit(0, 0, width, height, () -> {}); // block clicks behind
        int w = Math.min(300, width - 40);
        int x = (width - w) / 2, y = dialogTop(), h = dialogHeight();
        Theme.window(g, x, y, x + w, y + h);

        String s = switch (dialog) {
            case ADD -> "manageServer.add.title";
            case EDIT -> "manageServer.edit.title";
            case DIRECT -> "selectServer.direct";
        };
        Component title = Component.translatable(s);
        Theme.icon(g, dialog == Dialog.DIRECT ? "direct" : dialog == Dialog.ADD ? "plus" : "edit",
                x + 14, y + 13, 12, Theme.BRAND_LIGHT);
        Theme.text(g, Theme.bold(title), x + 32, y + 15, 0xFFF4F4F8);
        iconButton(g, x + w - 30, y + 9, 20, "x", null, Style.SECONDARY, mouseX, mouseY, this::closeDialog);

        if (nameBox != null) {
            Theme.small(g, Theme.ui(Component.translatable("manageServer.enterName")), x + 14, nameBox.getY() - 19, 0xFFA3A3AB, 0.85f);
            fieldBackground(g, nameBox, null);
            focusHit(nameBox);
            nameBox.extractRenderState(g, mouseX, mouseY, partialTick);
        }
        if (ipBox != null) {
            Theme.small(g, Theme.ui(Component.translatable("manageServer.enterIp")), x + 14, ipBox.getY() - 19, 0xFFA3A3AB, 0.85f);
            fieldBackground(g, ipBox, null);
            focusHit(ipBox);
            ipBox.extractRenderState(g, mouseX, mouseY, partialTick);
        }
        if (dialog != Dialog.DIRECT) {
            int py = ipBox.getY() + 26;
            Theme.small(g, Theme.ui(Component.translatable("galtevik.servers.pack")), x + 14, py + 5, 0xFFA3A3AB, 0.85f);
            // Pack segments share the width after a 70 px label column; e.g. a 300 px dialog gives
            // (300 - 28 - 70) / 3 = 67 px per segment.
            int segW = (w - 28 - 70) / 3, sx = x + 14 + 70;
            for (ServerData.ServerPackStatus st : ServerData.ServerPackStatus.values()) {
                boolean on = st == packStatus;
                boolean hov = hover(mouseX, mouseY, sx, py, sx + segW - 2, py + 18);
                Theme.panel(g, sx, py, sx + segW - 2, py + 18, on ? Theme.tint(0x60E8303A) : (hov ? 0x30FFFFFF : 0x18FFFFFF));
                Component label = Theme.fit(st.getName().getString(), segW - 8, 0.85f, false);
                Theme.small(g, label, sx + (segW - 2 - (int) (Theme.width(label) * 0.85f)) / 2, py + 6,
                        on ? 0xFFF4F4F8 : 0xFFA3A3AB, 0.85f);
                // Clicking a segment sets `packStatus`, which `submit` later applies to the
                // server.
                hit(sx, py, sx + segW - 2, py + 18, () -> packStatus = st);
                sx += segW;
            }
        }

        boolean valid = validAddress();
        int by = y + h - 34;
        Component ok = dialog == Dialog.DIRECT ? Component.translatable("galtevik.servers.join") : CommonComponents.GUI_DONE;
        int bw = (w - 28 - 6) / 2;
        button(g, x + 14, by, bw, 22, null, CommonComponents.GUI_CANCEL, Style.SECONDARY, mouseX, mouseY, this::closeDialog);
        button(g, x + 14 + bw + 6, by, w - 28 - bw - 6, 22, dialog == Dialog.DIRECT ? "play" : "check", ok,
                Style.PRIMARY, mouseX, mouseY, valid ? this::submit : null);
    }

    /** Makes the whole field area focus the editbox (clicking next to the text). */
    private void focusHit(EditBox box) {
        // The click area extends 8 px to each side of the box and from 7 px above its top to 17 px
        // below it, and a click focuses the box with the cursor at the end.
        hit(box.getX() - 8, box.getY() - 7, box.getX() + box.getWidth() + 8, box.getY() + 17, () -> {
            setFocused(box);
            box.moveCursorToEnd(false);
        });
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Each wheel notch moves 24 px; scrolling is ignored while a dialog is open, and the next
        // `content` pass clamps the value.
        if (dialog == null) scroll -= (int) (scrollY * 24.0);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // With a dialog open, Escape closes only the dialog, not the whole screen, and Enter
        // submits it.
        if (dialog != null) {
            if (event.isEscape()) {
                closeDialog();
                return true;
            }
            if (event.isConfirmation()) {
                submit();
                return true;
            }
            return super.keyPressed(event);
        }
        // Without a dialog, Enter joins the selected server.
        if (event.isConfirmation() && selected != null) {
            join(selected);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void removed() {
        if (lanDetector != null) {
            // Interrupting stops detection; setting the field to null lets a later `init` start it
            // again.
            lanDetector.interrupt();
            lanDetector = null;
        }
        pinger.removeAll();
        // Closes every texture not yet closed and clears both maps, so icons are uploaded afresh
        // if the screen is shown again.
        icons.values().forEach(t -> { if (t != null && !t.isClosed()) t.close(); });
        icons.clear();
        iconBytes.clear();
    }
}
