/*
 * Shows the saved multiplayer servers and any LAN games, filtered by the search box, with
 * favourites first and a details panel for the selected entry. Each saved row is pinged the first
 * time it is drawn, on a shared pool of five background threads, and the ping result drives the
 * status column. The fields `dialog` and `versionPicker` choose which overlay `overlay` draws and
 * how keys and scrolling are routed; an open dialog always takes precedence over the version
 * picker. `init` may run many times but loads the list and starts LAN detection only once, and
 * `removed` stops detection, pings and icon textures so a later `init` starts them again.
 */
package dev.galtevik.client.screen;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.mojang.blaze3d.platform.NativeImage;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.net.ServerVersions;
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
 * Lista serwerów (Multiplayer) — w stylu Modern UI: neutralne karty
 * z marką tylko na zaznaczeniu, ikona serwera, motd, pingi i licznik graczy
 * kolorem wg jakości, panel szczegółów ze statystykami i akcjami, dialogi
 * dodawania/edycji (z wyborem resource packa) osadzone na ekranie listy.
 */
public class ModernServersScreen extends ModernBase {
    /**
     * Every row takes ROW_H + ROW_GAP = 37 pixels of scroll height. The same sum is used both to
     * lay rows out and to compute the total content height, so the two must stay in step.
     */
    private static final int ROW_H = 34;
    private static final int ROW_GAP = 3;

    /**
     * Drawn whenever `icon` returns null, meaning the entry has no usable favicon.
     */
    private static final Identifier UNKNOWN_ICON =
            Identifier.withDefaultNamespace("textures/misc/unknown_server.png");

    /**
     * Static, so all instances of this screen share it. Each ping task blocks one of the five
     * threads for the whole `pingServer` call. The daemon threads do not keep the JVM alive at
     * exit.
     */
    private static final ExecutorService PINGER_POOL = Executors.newFixedThreadPool(5,
            new ThreadFactoryBuilder().setNameFormat("GalteVik Pinger #%d").setDaemon(true).build());

    /**
     * DIRECT has no name field and joins at once instead of leaving a visible entry behind.
     */
    private enum Dialog { ADD, EDIT, DIRECT }

    /**
     * Ticked in `tick` and cleared with `removeAll` in `removed`.
     */
    private final ServerStatusPinger pinger = new ServerStatusPinger();
    /**
     * Created lazily in `init` and kept across later `init` calls, so resizing or coming back from
     * a confirm screen keeps the loaded list and the selection.
     */
    private ServerList servers;
    /**
     * A key mapped to null means the entry has no favicon and the default icon is used. That
     * differs from a missing key, which makes `icon` look at the bytes again.
     */
    private final Map<ServerData, FaviconTexture> icons = new HashMap<>();
    /**
     * Bytes last handed to the texture for each entry; `icon` re-uploads only when the entry's
     * current bytes differ from these.
     */
    private final Map<ServerData, byte[]> iconBytes = new HashMap<>();

    /**
     * Filled by the detector thread and drained in `tick`; `lan` holds the last snapshot taken
     * from it.
     */
    private LanServerDetection.LanServerList lanList;
    private LanServerDetection.@Nullable LanServerDetector lanDetector;
    /**
     * Starts empty, so the LAN section is hidden until the first batch arrives.
     */
    private List<LanServer> lan = List.of();

    /**
     * May point to an entry that is no longer in `servers`; `content` checks `indexOf` before
     * drawing details.
     */
    private @Nullable ServerData selected;
    /**
     * Pixel offset of the list. It may go out of range while scrolling and is clamped in `content`
     * on the next frame.
     */
    private int scroll;
    /**
     * Last clicked entry and the time of that click, used by `row` to detect a double click within
     * 300 ms.
     */
    private @Nullable ServerData lastClick;
    private long lastClickAt;

    // Overlay dialogu
    private @Nullable Dialog dialog;
    /**
     * Target of the EDIT dialog; null for ADD and DIRECT.
     */
    private @Nullable ServerData editing;
    /**
     * Pending resource-pack choice of the dialog. It is only copied onto an entry in `submit`, so
     * cancelling leaves the entry as it was.
     */
    private ServerData.ServerPackStatus packStatus = ServerData.ServerPackStatus.PROMPT;
    /**
     * Null whenever the dialog is DIRECT or closed.
     */
    private @Nullable EditBox nameBox;
    private @Nullable EditBox ipBox;
    /**
     * Passed back into `field` on every `init`, so the typed query survives a resize.
     */
    private @Nullable EditBox search;

    /** Serwer, którego okno wyboru wersji jest otwarte. */
    private @Nullable ServerData versionPicker;
    /**
     * Counted in grid rows, not pixels.
     */
    private int versionScroll;

    public ModernServersScreen(@Nullable Screen parent) {
        super(Component.translatable("multiplayer.title"), parent);
    }

    @Override
    protected void init() {
        super.init();
        // Loads the list only on the first `init`; the first entry becomes selected when the list
        // is not empty.
        if (servers == null) {
            servers = new ServerList(minecraft);
            servers.load();
            if (servers.size() > 0) selected = servers.get(0);
        }
        // `ping` starts only from INITIAL. An entry left in PINGING, for example by leaving the
        // screen during a ping, would otherwise never be pinged again, so it is reset here.
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i).state() == ServerData.State.PINGING) {
                servers.get(i).setState(ServerData.State.INITIAL);
            }
        }
        // If the detector fails to start, `lanDetector` stays null and the next `init` tries again
        // with a fresh list. `lanList` is assigned before the attempt, so `tick` can poll it
        // either way.
        if (lanDetector == null) {
            lanList = new LanServerDetection.LanServerList();
            try {
                lanDetector = new LanServerDetection.LanServerDetector(lanList);
                lanDetector.start();
            } catch (Exception e) {
                GalteVikClient.LOGGER.warn("Wykrywanie serwerów LAN nie działa", e);
            }
        }
        // Spans the drawer from x 28 to 14 px before its right edge. Any edit resets the scroll so
        // filtered results start at the top.
        search = field(28, 42, drawerWidth() - 14 - 28, Component.translatable("galtevik.servers.search"), 64, search);
        search.setResponder(v -> scroll = 0);
        // Rebuilds an open dialog's fields at the new screen size; `createFields` passes the old
        // boxes on so their text is kept.
        if (dialog != null) createFields();
    }

    @Override
    protected int drawerWidth() {
        return standardDrawer();
    }

    /**
     * Case-insensitive substring match using Locale.ROOT. An empty or whitespace-only query
     * matches everything, and null texts are skipped. For example, the query " Mine " is trimmed
     * to "mine" and matches the name "MyMinecraft".
     */
    private boolean matches(String... texts) {
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return true;
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    @Override
    protected @Nullable Component subtitle() {
        // Counts all saved entries, ignoring the search filter and LAN games.
        return Component.translatable("galtevik.servers.count", servers == null ? 0 : servers.size());
    }

    @Override
    public void tick() {
        // A null result keeps the previous LAN snapshot.
        List<LanServer> found = lanList == null ? null : lanList.takeDirtyServers();
        if (found != null) lan = found;
        pinger.tick();
    }

    @Override
    protected void content(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The search field's background is hidden while a dialog covers the screen.
        if (search != null && dialog == null) fieldBackground(g, search, "search");

        int dw = drawerWidth();
        // When the drawer is narrower than the screen, the space to its right holds the details
        // panel.
        boolean side = dw < width;
        int x0 = 14, x1 = dw - 14;

        // Dolny pasek akcji
        int by = this.height - 34;
        int bx = x0;
        Component add = Component.translatable("selectServer.add");
        int aw = buttonWidth("plus", add) + 6;
        button(g, bx, by, aw, 22, "plus", add, ModernBase.Style.PRIMARY, mouseX, mouseY, () -> openDialog(Dialog.ADD, null));
        bx += aw + 5;
        Component direct = Component.translatable("selectServer.direct");
        int dbw = buttonWidth("direct", direct) + 6;
        // The Direct button keeps its label only if it still leaves 27 px, the 22 px refresh
        // button plus a 5 px gap, before x1. Otherwise it shrinks to an icon button.
        if (bx + dbw + 27 <= x1) {
            button(g, bx, by, dbw, 22, "direct", direct, ModernBase.Style.SECONDARY, mouseX, mouseY, () -> openDialog(Dialog.DIRECT, null));
            bx += dbw + 5;
        } else {
            iconButton(g, bx, by, 22, "direct", direct, ModernBase.Style.SECONDARY, mouseX, mouseY, () -> openDialog(Dialog.DIRECT, null));
            bx += 27;
        }
        // Refreshing builds a new screen instance, which reloads the list and pings every entry
        // again.
        iconButton(g, bx, by, 22, "refresh", Component.translatable("selectServer.refresh"),
                ModernBase.Style.SECONDARY, mouseX, mouseY, this::refresh);

        // Obszar listy
        int y0 = 70;
        int bottom = this.height - 42;
        List<ServerData> shown = new ArrayList<>();
        // The filter matches on name or address.
        for (int i = 0; i < servers.size(); i++) if (matches(servers.get(i).name, servers.get(i).ip)) shown.add(servers.get(i));
        // Ulubione na górze, reszta bez zmian
        shown.sort(Comparator.comparing(s -> !favorite(s)));
        List<LanServer> lanShown = new ArrayList<>();
        for (LanServer l : lan) if (matches(l.getMotd(), l.getAddress())) lanShown.add(l);
        // Example: 5 matching saved rows and 2 LAN rows give 5*37 + 16 + 2*37 = 275. With a 200 px
        // viewport, scroll is clamped to the range 0..75.
        int content = shown.size() * (ROW_H + ROW_GAP) + (lanShown.isEmpty() ? 0 : 16 + lanShown.size() * (ROW_H + ROW_GAP));
        // Taking max(0, …) last keeps scroll at 0 when the content is shorter than the viewport
        // and the min term is negative.
        scroll = Math.max(0, Math.min(scroll, content - (bottom - y0)));

        // Tests the unfiltered lists. A search with no hits still takes the list branch and shows
        // the no-results text below.
        if (servers.size() == 0 && lan.isEmpty()) {
            empty(g, side ? dw : 0, height / 2 - 70, width, mouseX, mouseY);
        } else {
            clip(g, x0 - 4, y0, x1 + 4, bottom);
            int y = y0 - scroll;
            for (ServerData s : shown) {
                // Only rows that intersect the viewport are drawn. Because `row` starts pings,
                // entries below the fold are not pinged until they are scrolled into view.
                if (y + ROW_H >= y0 && y < bottom) row(g, s, x0 - 4, y, x1 - x0 + 8, mouseX, mouseY);
                y += ROW_H + ROW_GAP;
            }
            if (!lanShown.isEmpty()) {
                // The LAN header takes the 16 px that `content` reserves for it.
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

        // Panel szczegółów z boku
        if (side && selected != null && indexOf(selected) >= 0) {
            details(g, selected, dw + 26, 30, width - 24, height - 24, mouseX, mouseY);
        }
    }

    /** Komunikat pustej listy — ikona, nagłówek, opis i główna akcja. */
    private void empty(GuiGraphicsExtractor g, int x0, int y0, int x1, int mouseX, int mouseY) {
        // Centres the block horizontally between x0 and x1, starting at y0.
        int cx = (x0 + x1) / 2;
        Theme.icon(g, "server", cx - 16, y0 + 24, 32, Theme.withAlpha(Theme.BRAND_LIGHT, 0.8f));
        Theme.centered(g, Theme.bold(Component.translatable("galtevik.servers.empty")), cx, y0 + 66, 0xFFF4F4F8);
        Theme.centered(g, Theme.ui(Component.translatable("galtevik.servers.empty_hint")), cx, y0 + 80, 0xFFA3A3AB);
        Component add = Component.translatable("selectServer.add");
        int w = buttonWidth("plus", add) + 10;
        button(g, cx - w / 2, y0 + 98, w, 24, "plus", add, ModernBase.Style.PRIMARY, mouseX, mouseY,
                () -> openDialog(Dialog.ADD, null));
    }

    private void row(GuiGraphicsExtractor g, ServerData s, int x, int y, int w, int mouseX, int mouseY) {
        // First draw of an entry triggers its ping; later draws return at once.
        ping(s);
        boolean isSel = s == selected;
        boolean hover = hoverClipped(mouseX, mouseY, x, y, x + w, y + ROW_H);
        if (isSel || hover) Theme.panel(g, x, y, x + w, y + ROW_H,
                isSel ? Theme.withAlpha(Theme.BRAND, 0.16f) : 0x10FFFFFF);
        if (isSel) Theme.panel(g, x, y + 6, x + 2, y + ROW_H - 6, Theme.BRAND);

        int iconSize = 26;
        serverIcon(g, s, x + 6, y + 4, iconSize);

        int tx = x + 6 + iconSize + 8;
        int right = x + w - 8;
        // The status is drawn first, right-aligned at `right`. Its returned width decides how much
        // room the name gets.
        int statusW = status(g, s, right, y + 6, false);

        if (favorite(s)) {
            Theme.icon(g, "star", tx, y + 7, 9, 0xFFFACC15);
            tx += 13;
        }
        // The name is fitted between the text start and the status, with an 8 px gap.
        Theme.text(g, Theme.fit(s.name, right - statusW - 8 - tx, 1f, true), tx, y + 7, 0xFFF4F4F8);

        // Wrapped at the available width divided by 0.78 because it is drawn scaled by 0.78, with
        // a floor of 20. For example, 200 px of room wraps at 256 unscaled pixels. Only the first
        // line is drawn.
        List<FormattedCharSequence> motd = font.split(s.motd == null ? Component.empty() : s.motd,
                Math.max(20, (int) ((right - tx) / 0.78f)));
        if (!motd.isEmpty()) {
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            pose.translate(tx, y + 20);
            pose.scale(0.78f, 0.78f);
            g.text(font, motd.get(0), 0, 0, 0xFFA8A8B0, false);
            pose.popMatrix();
        }

        // A second click on the same entry within 300 ms joins it. The entry becomes the selection
        // in either case.
        hit(x, y, x + w, y + ROW_H, () -> {
            long now = Util.getMillis();
            if (s == lastClick && now - lastClickAt < 300L) join(s);
            selected = s;
            lastClick = s;
            lastClickAt = now;
        });
    }

    /**
     * LAN rows cannot be selected and are never pinged. Their join button builds a temporary LAN
     * entry that is not added to the saved list.
     */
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
        button(g, x + w - 8 - jw, y + 7, jw, 20, null, join, ModernBase.Style.SECONDARY, mouseX, mouseY,
                () -> join(new ServerData(l.getMotd(), l.getAddress(), ServerData.Type.LAN)));
    }

    /** Rysuje status: kolorowe paski opóźnienia + liczba graczy lub komunikat/wersję. Zwraca szerokość. */
    private int status(GuiGraphicsExtractor g, ServerData s, int right, int y, boolean big) {
        // Ping maps to signal bars: negative gives 0, under 150 gives 4, under 300 gives 3, under
        // 600 gives 2, anything slower gives 1. For example, 320 ms gives 2 bars.
        int bars = 0;
        Component text;
        int color;
        switch (s.state()) {
            case INITIAL, PINGING -> { text = Component.translatable("galtevik.servers.pinging"); color = 0xFF74747C; }
            case UNREACHABLE -> { text = Component.translatable("galtevik.servers.offline"); color = 0xFFF87171; }
            // An incompatible server shows its version text in yellow when `ServerVersions` can
            // offer another version, and in red otherwise.
            case INCOMPATIBLE -> { text = s.version.copy();
                color = ServerVersions.available() ? 0xFFFACC15 : 0xFFF87171; }
            default -> {
                text = s.players != null
                        ? Component.literal(s.players.online() + "/" + s.players.max())
                        : Component.literal("???");
                color = 0xFFF4F4F8;
                bars = s.ping < 0 ? 0 : s.ping < 150 ? 4 : s.ping < 300 ? 3 : s.ping < 600 ? 2 : 1;
            }
        }
        int x = right;
        // INCOMPATIBLE also gets the bar graph, but `bars` stays 0 there, so all four bars are
        // drawn dim.
        if (s.state() == ServerData.State.SUCCESSFUL || s.state() == ServerData.State.INCOMPATIBLE) {
            int bar = bars >= 4 ? 0xFF4ADE80 : bars == 3 ? 0xFFFACC15 : bars > 0 ? 0xFFFB923C : 0xFFF87171;
            for (int i = 0; i < 4; i++) {
                // Bar i is 3+2i pixels tall (3, 5, 7, 9), 3 px wide and starts at x-(4-i)*4. The
                // bars share a bottom edge at y+9 and span 16 px. Moving 20 px left leaves a 4 px
                // gap before the text.
                int bh = 3 + i * 2;
                int bx = x - (4 - i) * 4;
                g.fill(bx, y + 9 - bh, bx + 3, y + 9, i < bars ? bar : 0x33FFFFFF);
            }
            x -= 20;
        }
        Component t = Theme.ui(text);
        int tw = Theme.width(t);
        // Ikona graczy przed licznikiem.
        if (s.state() == ServerData.State.SUCCESSFUL) {
            Theme.icon(g, "friends", x - tw - 14, y, 10, 0xFFA3A3AB);
            Theme.text(g, t, x - tw, y + 1, color);
            x -= tw + 16;
        } else {
            Theme.text(g, t, x - tw, y + 1, color);
            x -= tw;
        }
        // The width used, measured from `right`. Example: a SUCCESSFUL entry whose count text is
        // 30 px wide returns 20 + 30 + 16 = 66.
        return right - x;
    }

    /** Panel szczegółów serwera z boku. */
    private void details(GuiGraphicsExtractor g, ServerData s, int x0, int y0, int x1, int y1, int mouseX, int mouseY) {
        int w = x1 - x0;
        // Ikona + nazwa
        int icon = 56;
        serverIcon(g, s, x0, y0, icon);
        int tx = x0 + icon + 14;
        bigTitle(g, s.name, tx, y0 + 8, 2.1f, x1 - tx);
        Theme.small(g, Theme.fit(s.ip, x1 - tx, 0.85f, false), tx, y0 + 36, 0xFFD4D4D8, 0.85f);

        int y = y0 + icon + 12;
        // Chipy statystyk
        int cx = x0;
        // The ping colours here use only two thresholds, so pings of 300 ms and above show red.
        boolean ok = s.state() == ServerData.State.SUCCESSFUL || s.state() == ServerData.State.INCOMPATIBLE;
        cx += chip(g, cx, y, Component.translatable("galtevik.servers.ping"),
                Component.literal(ok ? s.ping + " ms" : "-"),
                !ok ? 0xFF74747C : s.ping < 150 ? 0xFF4ADE80 : s.ping < 300 ? 0xFFFACC15 : 0xFFF87171) + 5;
        cx += chip(g, cx, y, Component.translatable("galtevik.servers.players"),
                s.players != null ? Component.literal(s.players.online() + "/" + s.players.max())
                        : Component.literal("-"), 0xFFF4F4F8) + 5;
        // The version is cut to 90 px and its chip is shown only if at least 110 px remain before
        // x1.
        Component version = Component.literal(Theme.fit(s.version.getString(), 90, 1f, true).getString());
        if (cx + 110 < x1) {
            cx += chip(g, cx, y, Component.translatable("galtevik.servers.version"), version,
                    s.state() == ServerData.State.INCOMPATIBLE && !ServerVersions.available() ? 0xFFF87171 : 0xFFF4F4F8) + 5;
        }
        y += 24;

        // Chip wersji klienta — klik otwiera okno wyboru (nie blokuje dołączenia).
        if (ServerVersions.available()) {
            ServerVersions.Version forced = ServerVersions.forced(s);
            Component as = forced != null ? Component.literal(forced.name())
                    : Component.translatable("galtevik.servers.version_auto");
            int vw = chip(g, x0, y, Component.translatable("galtevik.servers.play_as"),
                    Component.literal(as.getString() + "  ▾"), forced != null ? Theme.BRAND_PALE : 0xFFF4F4F8);
            boolean vh = hover(mouseX, mouseY, x0, y, x0 + vw, y + 18);
            if (vh) Theme.ring(g, x0, y, x0 + vw, y + 18, Theme.withAlpha(Theme.BRAND, 0.6f));
            hit(x0, y, x0 + vw, y + 18, () -> {
                versionPicker = s;
                versionScroll = 0;
            });
            y += 24;
        }
        y += 4;

        // Przyciski zawsze w tym samym miejscu (przy dolnej krawędzi),
        // opis jest przycinany do miejsca nad nimi.
        int buttonsTop = y1 - 38;

        // MOTD, zawijany do szerokości panelu (przycinany do miejsca na przyciski).
        if (s.motd != null) {
            // Stops before a line whose 10 px would cross `buttonsTop`; lines advance by 11 px.
            for (FormattedCharSequence line : font.split(s.motd, w)) {
                if (y + 10 > buttonsTop) break;
                g.text(font, line, x0, y, 0xFFE4E4E7, true);
                y += 11;
            }
            y += 6;
        }

        // Pasek graczy online, tylko jeśli mieści się przed przyciskami.
        if (!s.playerList.isEmpty() && y + 40 < buttonsTop) {
            int bh = 32;
            Theme.panel(g, x0, y, x1, y + bh, 0xD80A0A0D);
            Theme.ring(g, x0, y, x1, y + bh, 0x1AFFFFFF);
            Theme.small(g, Theme.bold(Component.translatable("galtevik.servers.online_now")),
                    x0 + 8, y + 6, 0xFF74747C, 0.72f);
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
        // Captured at draw time and used by the up and down lambdas, which check the bounds before
        // `move`.
        int index = indexOf(s);
        int by = y1 - 30;
        // Główna akcja — Dołącz.
        Component join = Component.translatable("galtevik.servers.join");
        bigButton(g, x0, by, "play", join, mouseX, mouseY, () -> join(s));
        // The side buttons start after the join button, at the bold label width times 1.3 plus 54,
        // then an 8 px gap.
        int bx = x0 + (int) (Theme.width(Theme.bold(join)) * 1.3f) + 54 + 8;
        // Pozostałe akcje w tej samej linii, na prawo od głównej.
        bx += sideButton(g, bx, by, "edit", Component.translatable("selectServer.edit"),
                ModernBase.Style.SECONDARY, mouseX, mouseY, () -> openDialog(Dialog.EDIT, s)) + 5;
        boolean fav = favorite(s);
        iconButton(g, bx, by + 4, 22, "star",
                Component.translatable(fav ? "galtevik.servers.unfavorite" : "galtevik.servers.favorite"),
                ModernBase.Style.SECONDARY, mouseX, mouseY, () -> toggleFavorite(s));
        // A yellow star is drawn over the icon button when the entry is a favourite.
        if (fav) Theme.icon(g, "star", bx + 5, by + 9, 12, 0xFFFACC15);
        bx += 27;
        iconButton(g, bx, by + 4, 22, "up", Component.translatable("galtevik.servers.up"),
                ModernBase.Style.SECONDARY, mouseX, mouseY, () -> { if (index > 0) move(index, -1); });
        bx += 27;
        iconButton(g, bx, by + 4, 22, "down", Component.translatable("galtevik.servers.down"),
                ModernBase.Style.SECONDARY, mouseX, mouseY, () -> { if (index >= 0 && index < servers.size() - 1) move(index, 1); });
        bx += 27;
        sideButton(g, bx, by, "trash", Component.translatable("selectServer.delete"),
                ModernBase.Style.DANGER, mouseX, mouseY, () -> delete(s));
    }

    /** Okno wyboru wersji — siatka wszystkich obsługiwanych wersji + opcja auto. */
    private void versionOverlay(GuiGraphicsExtractor g, ServerData s, int mouseX, int mouseY) {
        // Drawn on a new stratum above the list. Clearing `hits` first drops the regions of the
        // list and details, so only this overlay's regions take clicks. The full-screen region
        // closes the picker on a click outside the window.
        g.nextStratum();
        hits.clear();
        g.fill(0, 0, width, height, 0xA0060607);
        hit(0, 0, width, height, () -> versionPicker = null);

        List<ServerVersions.Version> versions = ServerVersions.releases();
        int cols = 5, cellW = 58, cellH = 16, gap = 4;
        // With 5 columns of 58 px and 4 px gaps, the window is 5*62 - 4 + 28 = 334 px wide.
        int w = cols * (cellW + gap) - gap + 28;
        // At least 3 rows. Example: a 360 px tall screen allows (360-120)/20 = 12 rows; 23
        // versions need 5 rows, so all fit and h = 66 + 5*20 + 22 = 188.
        int rowsMax = Math.max(3, (height - 120) / (cellH + gap));
        int rows = (versions.size() + cols - 1) / cols;
        int visibleRows = Math.min(rows, rowsMax);
        // `mouseScrolled` only keeps the value above 0, so the upper limit is applied here,
        // letting the last page fill the grid.
        versionScroll = Math.min(versionScroll, Math.max(0, rows - visibleRows));
        int h = 66 + visibleRows * (cellH + gap) + 22;
        int x = (width - w) / 2, y = (height - h) / 2;
        Theme.window(g, x, y, x + w, y + h);
        hit(x, y, x + w, y + h, () -> {}); // kliknięcia w okno nie zamykają go

        Theme.icon(g, "layers", x + 14, y + 13, 12, Theme.BRAND_LIGHT);
        Theme.text(g, Theme.bold(Component.translatable("galtevik.servers.play_as_title", s.name)),
                x + 32, y + 15, 0xFFF4F4F8);
        iconButton(g, x + w - 30, y + 9, 20, "x", null, ModernBase.Style.SECONDARY, mouseX, mouseY,
                () -> versionPicker = null);

        ServerVersions.Version forced = ServerVersions.forced(s);
        int ay = y + 36;
        boolean autoOn = forced == null;
        boolean autoHover = hover(mouseX, mouseY, x + 14, ay, x + w - 14, ay + cellH);
        Theme.panel(g, x + 14, ay, x + w - 14, ay + cellH,
                autoOn ? Theme.withAlpha(Theme.BRAND, 0.35f) : autoHover ? 0x24FFFFFF : 0x12FFFFFF);
        Component autoLabel = Theme.bold(Component.translatable("galtevik.servers.version_auto_long"));
        Theme.small(g, autoLabel, x + 20, ay + 4, autoOn ? 0xFFFFFFFF : 0xFFF4F4F8, 0.8f);
        hit(x + 14, ay, x + w - 14, ay + cellH, () -> pickVersion(s, null));

        int gy = ay + cellH + 8;
        for (int r = 0; r < visibleRows; r++) {
            for (int c = 0; c < cols; c++) {
                // Flat index into the version list for this cell. Breaking at the end leaves the
                // last row partly empty.
                int i = (r + versionScroll) * cols + c;
                if (i >= versions.size()) break;
                ServerVersions.Version v = versions.get(i);
                int cx = x + 14 + c * (cellW + gap), cy = gy + r * (cellH + gap);
                // The forced version is matched by protocol number rather than by object.
                boolean on = forced != null && forced.protocol() == v.protocol();
                boolean hv = hover(mouseX, mouseY, cx, cy, cx + cellW, cy + cellH);
                Theme.panel(g, cx, cy, cx + cellW, cy + cellH,
                        on ? Theme.withAlpha(Theme.BRAND, 0.35f) : hv ? 0x24FFFFFF : 0x12FFFFFF);
                // Fitted to (58-6)/0.8 = 65 unscaled pixels because it is drawn at 0.8 scale, then
                // centred in the cell.
                Component label = Theme.fit(v.name(), (int) ((cellW - 6) / 0.8f), 0.8f, on);
                Theme.small(g, label, cx + (cellW - (int) (Theme.width(label) * 0.8f)) / 2,
                        cy + 4, on ? 0xFFFFFFFF : 0xFFA3A3AB, 0.8f);
                hit(cx, cy, cx + cellW, cy + cellH, () -> pickVersion(s, v));
            }
        }
        Component hint = Theme.ui(Component.translatable(rows > visibleRows
                ? "galtevik.servers.version_hint_scroll" : "galtevik.servers.version_hint"));
        Theme.small(g, hint, x + 14, y + h - 16, 0xFF74747C, 0.72f);
    }

    /**
     * A null version means automatic. The server list is saved right away and the picker closes.
     */
    private void pickVersion(ServerData s, ServerVersions.@Nullable Version version) {
        ServerVersions.force(s, version);
        servers.save();
        versionPicker = null;
    }

    /**
     * The label sits on the left; the value is fitted to 62% of w at 0.85 scale and right-aligned
     * at x+w.
     */
    private void info(GuiGraphicsExtractor g, int x, int y, int w, Component label, Component value, int color) {
        Theme.small(g, Theme.ui(label), x, y, 0xFFA3A3AB, 0.85f);
        Component v = Theme.fit(value.getString(), (int) (w * 0.62f / 0.85f), 0.85f, false);
        Theme.small(g, v, x + w - (int) (Theme.width(v) * 0.85f), y, color, 0.85f);
    }

    /** Ikona serwera (favicon, inaczej domyślna) w polu size×size. */
    private void serverIcon(GuiGraphicsExtractor g, ServerData s, int x, int y, int size) {
        // Draws the favicon scaled to size×size, or UNKNOWN_ICON when `icon` gives null, with a
        // faint ring around it.
        FaviconTexture tex = icon(s);
        g.blit(RenderPipelines.GUI_TEXTURED, tex != null ? tex.textureLocation() : UNKNOWN_ICON,
                x, y, 0, 0, size, size, size, size);
        Theme.ring(g, x, y, x + size, y + size, 0x30FFFFFF);
    }

    /** Pobiera (i cachuje) teksturę ikony serwera z jego faviconu. */
    private @Nullable FaviconTexture icon(ServerData s) {
        // Arrays.equals treats two nulls as equal, so an entry without a favicon is handled once
        // and then just read from the cache. If decoding fails, the entry's bytes are set to null.
        // The next call then sees null against the stored bad bytes and caches null, so broken
        // bytes are not decoded again.
        byte[] bytes = s.getIconBytes();
        if (!Arrays.equals(bytes, iconBytes.get(s)) || !icons.containsKey(s)) {
            iconBytes.put(s, bytes);
            FaviconTexture tex = icons.get(s);
            if (bytes == null) {
                if (tex != null) tex.clear();
                icons.put(s, null);
            } else {
                try {
                    // One texture per entry, named from its address at creation and reused for
                    // later uploads.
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

    /** Pinguje serwer raz, w puli wątków w tle. */
    private void ping(ServerData s) {
        // Marking PINGING before submitting stops later frames from queuing the same entry again.
        // The old motd and status are blanked so stale text is not shown meanwhile.
        if (s.state() != ServerData.State.INITIAL) return;
        s.setState(ServerData.State.PINGING);
        s.motd = CommonComponents.EMPTY;
        s.status = CommonComponents.EMPTY;
        PINGER_POOL.submit(() -> {
            try {
                // The first callback saves the list on the client thread through
                // `minecraft.execute`. The second sets SUCCESSFUL when the server's protocol
                // equals the client's current protocol and INCOMPATIBLE otherwise. A host that
                // cannot be resolved gets a separate red message from other connection failures.
                pinger.pingServer(s, () -> minecraft.execute(servers::save),
                        () -> s.setState(s.protocol == SharedConstants.getCurrentVersion().protocolVersion()
                                ? ServerData.State.SUCCESSFUL : ServerData.State.INCOMPATIBLE),
                        EventLoopGroupHolder.remote(minecraft.options.useNativeTransport()));
            } catch (UnknownHostException e) {
                s.setState(ServerData.State.UNREACHABLE);
                s.motd = Component.translatable("multiplayer.status.cannot_resolve").withColor(0xFFFF5555);
            } catch (Exception e) {
                s.setState(ServerData.State.UNREACHABLE);
                s.motd = Component.translatable("multiplayer.status.cannot_connect").withColor(0xFFFF5555);
            }
        });
    }

    /**
     * Searches by reference, not equals; returns -1 when the entry is no longer listed.
     */
    private int indexOf(ServerData s) {
        for (int i = 0; i < servers.size(); i++) if (servers.get(i) == s) return i;
        return -1;
    }

    private void refresh() {
        minecraft.gui.setScreen(new ModernServersScreen(parent));
    }

    /**
     * `ServerVersions.autoDetect` runs before every connection. This screen is passed as the
     * parent of the connect screen.
     */
    private void join(ServerData s) {
        ServerVersions.autoDetect();
        ConnectScreen.startConnecting(this, minecraft, ServerAddress.parseString(s.ip), s, false, null);
    }

    /**
     * Favourites are stored by address string. Entries sharing an address share the star, and
     * editing the address drops it.
     */
    private static boolean favorite(ServerData s) {
        return GalteVikClient.config().favoriteServers.contains(s.ip);
    }

    private void toggleFavorite(ServerData s) {
        List<String> favs = GalteVikClient.config().favoriteServers;
        // `remove` returns false when the address was absent, so the same line adds it; either way
        // the config is saved.
        if (!favs.remove(s.ip)) favs.add(s.ip);
        GalteVikClient.config().save();
    }

    /**
     * Swaps with the neighbour in direction dir (-1 up, +1 down) and saves; callers check the
     * bounds.
     */
    private void move(int index, int dir) {
        servers.swap(index, index + dir);
        servers.save();
    }

    private void delete(ServerData s) {
        // Both answers return to this same instance, so `init` runs again with the list kept.
        // After a delete, the selection falls back to the first entry, or null if the list is
        // empty.
        minecraft.gui.setScreen(new ConfirmScreen(ok -> {
            if (ok) {
                servers.remove(s);
                servers.save();
                selected = servers.size() > 0 ? servers.get(0) : null;
            }
            minecraft.gui.setScreen(this);
        }, Component.translatable("selectServer.deleteQuestion"),
                Component.translatable("selectServer.deleteWarning", s.name),
                Component.translatable("selectServer.deleteButton"), CommonComponents.GUI_CANCEL));
    }

    // -------------------------------------------------------------------
    // Dialog dodawania / edycji / połączenia bezpośredniego (osadzony overlay)
    // -------------------------------------------------------------------

    /** Dev/test hook: opens the add-server dialog directly. */
    public void testAddDialog() {
        // Opens the ADD dialog exactly as the Add button does.
        openDialog(Dialog.ADD, null);
    }

    /** Dev/test hook: simulates clicking the direct/add IP field. */
    public boolean testClickIp() {
        // Clicks 20 px right and 14 px below the IP box's top-left corner and reports whether that
        // gave it focus. A sample host is inserted only when it did.
        if (ipBox == null) return false;
        mouseClicked(new MouseButtonEvent(
                ipBox.getX() + 20, ipBox.getY() + 14, new MouseButtonInfo(1, 0)), false);
        if (getFocused() == ipBox) ipBox.insertText("play.demo.example");
        return getFocused() == ipBox;
    }

    /**
     * Clearing the boxes first makes `createFields` build fresh ones instead of carrying over text
     * from an earlier dialog. Editing pre-fills the entry's name and address; adding pre-fills the
     * default name. DIRECT focuses the address box, the others the name box.
     */
    private void openDialog(Dialog type, @Nullable ServerData server) {
        dialog = type;
        editing = server;
        packStatus = server != null ? server.getResourcePackStatus() : ServerData.ServerPackStatus.PROMPT;
        nameBox = null;
        ipBox = null;
        createFields();
        if (server != null) {
            if (nameBox != null) nameBox.setValue(server.name);
            ipBox.setValue(server.ip);
        } else if (nameBox != null) {
            nameBox.setValue(I18n.get("selectServer.defaultName"));
        }
        setFocused(type == Dialog.DIRECT ? ipBox : nameBox);
    }

    private void createFields() {
        // The dialog is at most 300 px wide and keeps 20 px margins. For example, a 300 px wide
        // screen gives 260.
        int w = Math.min(300, width - 40);
        int x = (width - w) / 2, y = dialogTop();
        EditBox oldName = nameBox, oldIp = ipBox;
        // Old boxes are removed as widgets before new ones are made; they are still passed to
        // `field`, which lets their text carry over on a resize.
        if (oldName != null) removeWidget(oldName);
        if (oldIp != null) removeWidget(oldIp);
        // The name box sits 50 px below the dialog top and the address box 40 px under it. In
        // DIRECT the address box takes the first slot.
        int fy = y + 50;
        if (dialog != Dialog.DIRECT) {
            nameBox = field(x + 14, fy, w - 28, Component.translatable("manageServer.enterName"), 128, oldName);
            fy += 40;
        } else {
            nameBox = null;
        }
        ipBox = field(x + 14, fy, w - 28, Component.translatable("manageServer.enterIp"), 128, oldIp);
        // Replaces any responder the reused box had with one that does nothing.
        ipBox.setResponder(v -> {});
    }

    private int dialogHeight() {
        // DIRECT is shorter because it has no name field and no pack choice; `dialogTop` centres
        // whichever height applies.
        return dialog == Dialog.DIRECT ? 128 : 196;
    }

    private int dialogTop() {
        return (height - dialogHeight()) / 2;
    }

    /**
     * Removes both boxes from the screen and resets the dialog state; `packStatus` is left as is
     * and reset by the next `openDialog`.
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
        // Checks the trimmed text, the same value `submit` saves.
        return ipBox != null && ServerAddress.isValidAddress(ipBox.getValue().trim());
    }

    private void submit() {
        // Runs for both Enter and the confirm button, so it checks the address itself. A blank
        // name falls back to the default name.
        if (dialog == null || !validAddress()) return;
        String ip = ipBox.getValue().trim();
        String name = nameBox == null || nameBox.getValue().isBlank()
                ? I18n.get("selectServer.defaultName") : nameBox.getValue().trim();
        switch (dialog) {
            case ADD -> {
                ServerData data = new ServerData(name, ip, ServerData.Type.OTHER);
                data.setResourcePackStatus(packStatus);
                // An entry with the same address that was saved hidden, as direct connections are
                // below, is made visible and reused. This avoids adding a second entry.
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
                    // Resetting to INITIAL makes the next draw ping the edited address.
                    editing.setState(ServerData.State.INITIAL);
                    editing.setResourcePackStatus(packStatus);
                    servers.save();
                }
            }
            case DIRECT -> {
                // Reuses a saved entry with this address, if any. A new one is added with the
                // hidden flag set, so it does not appear as a visible entry, and is saved before
                // joining.
                ServerData data = servers.get(ip);
                if (data == null) {
                    data = new ServerData(I18n.get("selectServer.defaultName"), ip, ServerData.Type.OTHER);
                    servers.add(data, true);
                    servers.save();
                }
                // Returns early so the dialog is closed before `join` leaves this screen.
                closeDialog();
                join(data);
                return;
            }
        }
        closeDialog();
    }

    /**
     * The clickable area reaches 8 px past each side of the box, from 7 px above its top to 17 px
     * below it. A click focuses the box with the cursor at the end.
     */
    private void focusHit(EditBox box) {
        hit(box.getX() - 8, box.getY() - 7, box.getX() + box.getWidth() + 8, box.getY() + 17, () -> {
            setFocused(box);
            box.moveCursorToEnd(false);
        });
    }

    @Override
    protected void overlay(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // With no dialog, only the version picker can be drawn. A picker left open while a dialog
        // runs shows again once the dialog closes.
        if (dialog == null) {
            if (versionPicker != null) versionOverlay(g, versionPicker, mouseX, mouseY);
            return;
        }
        g.nextStratum();
        // Drops the regions registered by the list so only the dialog's regions respond.
        hits.clear();
        g.fill(0, 0, width, height, 0xA0060607);
        hit(0, 0, width, height, () -> {}); // tło blokuje kliknięcia pod dialogiem

        int w = Math.min(300, width - 40);
        int x = (width - w) / 2, y = dialogTop(), h = dialogHeight();
        Theme.window(g, x, y, x + w, y + h);

        Component title = Component.translatable(dialog == Dialog.ADD ? "manageServer.add.title"
                : dialog == Dialog.EDIT ? "manageServer.edit.title" : "selectServer.direct");
        Theme.icon(g, dialog == Dialog.DIRECT ? "direct" : dialog == Dialog.ADD ? "plus" : "edit",
                x + 14, y + 13, 12, Theme.BRAND_LIGHT);
        Theme.text(g, Theme.bold(title), x + 32, y + 15, 0xFFF4F4F8);
        iconButton(g, x + w - 30, y + 9, 20, "x", null, ModernBase.Style.SECONDARY, mouseX, mouseY, this::closeDialog);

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
            // Wybór resource packa (pigułki).
            int py = ipBox.getY() + 26;
            Theme.small(g, Theme.ui(Component.translatable("galtevik.servers.pack")), x + 14, py + 5, 0xFFA3A3AB, 0.85f);
            int segW = (w - 28 - 70) / 3;
            int sx = x + 14 + 70;
            for (ServerData.ServerPackStatus st : ServerData.ServerPackStatus.values()) {
                boolean on = st == packStatus;
                boolean hov = hover(mouseX, mouseY, sx, py, sx + segW - 2, py + 18);
                Theme.panel(g, sx, py, sx + segW - 2, py + 18, on ? Theme.tint(0x60E8303A) : hov ? 0x30FFFFFF : 0x18FFFFFF);
                Component label = Theme.fit(st.getName().getString(), segW - 8, 0.85f, false);
                Theme.small(g, label, sx + (segW - 2 - (int) (Theme.width(label) * 0.85f)) / 2, py + 6,
                        on ? 0xFFF4F4F8 : 0xFFA3A3AB, 0.85f);
                // A click only changes the pending choice; it is applied in `submit`.
                hit(sx, py, sx + segW - 2, py + 18, () -> packStatus = st);
                sx += segW;
            }
        }

        // Stopka z przyciskami.
        boolean valid = validAddress();
        int by = y + h - 34;
        Component ok = dialog == Dialog.DIRECT ? Component.translatable("galtevik.servers.join") : CommonComponents.GUI_DONE;
        // Each button takes half of w minus margins and the 6 px gap; for w = 300 that is 133. The
        // second button takes the remainder, so an odd width still fills the row.
        int bw = (w - 28 - 6) / 2;
        button(g, x + 14, by, bw, 22, null, CommonComponents.GUI_CANCEL, ModernBase.Style.SECONDARY,
                mouseX, mouseY, this::closeDialog);
        button(g, x + 14 + bw + 6, by, w - 28 - bw - 6, 22, dialog == Dialog.DIRECT ? "play" : "check", ok,
                ModernBase.Style.PRIMARY, mouseX, mouseY, valid ? this::submit : null);
    }

    // -------------------------------------------------------------------
    // Wejście/wyjście
    // -------------------------------------------------------------------

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // In the picker, each notch moves one row by the sign of the delta, with a floor at 0. The
        // list moves 24 px per unit and is clamped in `content`. While a dialog is open nothing
        // scrolls, but the event is always consumed.
        if (versionPicker != null) {
            versionScroll = Math.max(0, versionScroll - (int) Math.signum(scrollY));
        } else if (dialog == null) {
            scroll -= (int) (scrollY * 24);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape closes the version picker before anything else.
        if (versionPicker != null && event.isEscape()) {
            versionPicker = null;
            return true;
        }
        // In a dialog, Escape closes it and Enter submits. Other keys go to the base class, which
        // lets the focused box receive typing.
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
        // Outside a dialog, Enter joins the selected entry.
        if (event.isConfirmation() && selected != null) {
            join(selected);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void removed() {
        // Stops LAN detection and clears the field so the next `init` starts a new detector.
        if (lanDetector != null) {
            lanDetector.interrupt();
            lanDetector = null;
        }
        pinger.removeAll();
        // Closes every open icon texture and empties both caches, so `icon` builds new textures
        // the next time the screen is shown.
        icons.values().forEach(t -> { if (t != null && !t.isClosed()) t.close(); });
        icons.clear();
        iconBytes.clear();
    }
}
