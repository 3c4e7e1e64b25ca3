/*
 * Draws a styled title screen over the inherited panorama and routes clicks through a list of
 * rectangles rebuilt every frame. init collects up to four saved servers, starts a background ping
 * of the first one, loads the most recently played unlocked world once, and requests panel data;
 * tick drives the pinger and repeats the panel request every 600 ticks. During extractRenderState
 * the list of hits is cleared, and each drawing helper (top bar, bottom bar, play button,
 * alternative links, right dock) appends a Hit for what it just drew, so the list matches the last
 * frame. mouseClicked walks a copy of that list and runs the first region that contains the click,
 * and elements ease in over 700 ms after openedAt.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.net.NetworkClient;
import dev.galtevik.client.ui.Theme;

import java.net.URI;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.LevelSummary;

import org.jspecify.annotations.Nullable;

/**
 * Title screen with a GalteVik-styled layer over the vanilla panorama: a play panel,
 * a live dock, and top and bottom bars made of clickable regions.
 */
public class ModernTitleScreen extends GalteVikTitleScreen {

    /** Page opened by the cloud icon in the bottom bar. */
    private static final URI HOSTING_URL = URI.create("https://hosting.example/");

    /** Horizontal margin of the bars and panels. */
    private static final int SIDE = 26;

    /** Clickable regions of the current frame. Rebuilt each frame. */
    private record Hit(int x0, int y0, int x1, int y1, Runnable action) {
        /**
         * Half-open test: x0 and y0 are inclusive and x1 and y1 exclusive, so two regions that
         * share an edge never both match one point. This is the same rule as in(), which hover
         * highlighting uses.
         */
        boolean contains(double x, double y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
    }

    /**
     * Filled in drawing order during extractRenderState and read by mouseClicked. topBar runs
     * first, so its regions come first, and a click that falls in two regions goes to the one
     * added earlier.
     */
    private final List<Hit> hits = new ArrayList<>();

    /** Server list (first four saved servers) and the single ping of its first row. */
    private final List<ServerData> servers = new ArrayList<>();
    /**
     * One instance is shared by ping (which starts work from the pool thread), tick (which
     * advances it each tick) and removed (which drops its work when the screen goes away).
     */
    private final ServerStatusPinger pinger = new ServerStatusPinger();
    /** Thread for server pings — never on the client thread. */
    private static final java.util.concurrent.ExecutorService PINGER_POOL =
            java.util.concurrent.Executors.newSingleThreadExecutor(
                    new com.google.common.util.concurrent.ThreadFactoryBuilder()
                            .setNameFormat("GalteVik Title Pinger").setDaemon(true).build());

    /**
     * Null until the asynchronous summary load finishes. It stays null if that load fails, returns
     * null or finds only locked worlds. The render code checks it every frame, so the play panel
     * switches to the world as soon as it arrives.
     */
    private @Nullable LevelSummary lastWorld;
    /**
     * Set before the scan starts, so a later init call or a scan that threw does not start a
     * second scan.
     */
    private boolean worldsLoaded;
    /**
     * Zero means the screen has never been initialised. It is kept across init calls, so the
     * entrance animation plays only once.
     */
    private long openedAt;
    /**
     * Counts ticks for the periodic panel refresh and is never reset.
     */
    private int ticks;

    @Override
    protected void init() {
        // Only the first init records the opening time, so running init again does not restart the
        // slide-in.
        if (openedAt == 0L) openedAt = Util.getMillis();
        // Server list — same source as JoinMultiplayerScreen, one disk read.
        servers.clear();
        // servers is cleared before this, so reinitialising replaces the entries instead of
        // appending duplicates.
        ServerList list = new ServerList(minecraft);
        list.load();
        // Stops at whichever comes first, the end of the saved list or four entries. With two
        // saved servers, servers holds two; with none it stays empty and no ping is started.
        for (int i = 0; i < list.size() && servers.size() < 4; i++) servers.add(list.get(i));
        // Only the first entry is pinged, because it is the one the play button and headline use.
        if (!servers.isEmpty()) ping(servers.getFirst());
        if (!worldsLoaded) loadLastWorld();
        NetworkClient.requestPanel();
    }

    private void ping(ServerData s) {
        // Any state other than INITIAL returns at once, so the same ServerData object is never
        // submitted twice.
        if (s.state() != ServerData.State.INITIAL) return; // already pinging / done
        // The state is set on the calling thread before the task is queued. A second call made
        // before the pool thread runs therefore sees PINGING and returns.
        s.setState(ServerData.State.PINGING);
        // The single-thread daemon pool runs pings one after another, away from the client thread.
        PINGER_POOL.submit(() -> {
            try {
                // The second callback compares the protocol the server reported with this client's
                // protocol version. Equal gives SUCCESSFUL and anything else INCOMPATIBLE. The
                // first callback does nothing.
                pinger.pingServer(s, () -> {}, () -> s.setState(
                                s.protocol == net.minecraft.SharedConstants.getCurrentVersion().protocolVersion()
                                        ? ServerData.State.SUCCESSFUL : ServerData.State.INCOMPATIBLE),
                        net.minecraft.server.network.EventLoopGroupHolder
                                .remote(minecraft.options.useNativeTransport()));
            } catch (Exception e) {
                // An exception thrown while starting the ping marks the server UNREACHABLE, which
                // serverLine shows as the offline text.
                s.setState(ServerData.State.UNREACHABLE);
            }
        });
    }

    /** Latest world — loaded once, asynchronously. */
    private void loadLastWorld() {
        // Set before anything that can throw, so even a failed attempt is not retried on the next
        // init.
        worldsLoaded = true;
        try {
            LevelStorageSource source = minecraft.getLevelSource();
            // findLevelCandidates runs synchronously, but the summaries arrive in a future. Its
            // completion is handed to minecraft.execute, so lastWorld is written on the client
            // thread, where rendering reads it.
            source.loadLevelSummaries(source.findLevelCandidates())
                    .whenComplete((list, err) -> minecraft.execute(() -> {
                        // A failed or null result leaves lastWorld as it was, so the panel falls
                        // back to the pick-a-world prompt.
                        if (err != null || list == null) return;
                        // Skip worlds locked by another process.
                        lastWorld = list.stream().filter(s -> !s.isLocked())
                                .max(Comparator.comparingLong(LevelSummary::getLastPlayed)).orElse(null);
                    }));
        } catch (Exception e) {
            // Only catches synchronous failures from getting the source or the candidate list.
            // Asynchronous failures are handled by the err check above.
            GalteVikClient.LOGGER.warn("Nie udało się wczytać światów do menu: {}", e.toString());
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Advances pending status connections each tick. Without this call the ping callbacks
        // would not fire.
        pinger.tick();
        // At 20 ticks per second, 600 ticks is about 30 s. The pre-increment means the first
        // repeat comes at tick 600, after the request made in init.
        if (++ticks % 600 == 0) NetworkClient.requestPanel(); // ~30 s
    }

    @Override
    public void removed() {
        // Drops outstanding pings before the parent cleanup, so no connections outlive the screen.
        pinger.removeAll();
        super.removed();
    }

    // ───── navigation ─────

    private record Nav(String icon, String label, Runnable action) {}

    /**
     * Built fresh on every call. The list order is the left-to-right order of the bottom bar.
     */
    private java.util.List<Nav> nav() {
        return java.util.List.of(
                new Nav("world", "galtevik.modern.nav_worlds",
                        () -> minecraft.gui.setScreen(new net.minecraft.client.gui.screens.worldselection.SelectWorldScreen(this))),
                new Nav("server", "galtevik.modern.nav_servers", this::openMultiplayer),
                new Nav("galtevik", "galtevik.modern.nav_galtevik",
                        () -> minecraft.gui.setScreen(new GalteVikMenuScreen(this))),
                new Nav("friends", "galtevik.modern.nav_friends",
                        () -> minecraft.gui.setScreen(new FriendsScreen())),
                new Nav("settings", "galtevik.modern.nav_options",
                        () -> minecraft.gui.setScreen(new net.minecraft.client.gui.screens.options.OptionsScreen(this, minecraft.options)))
        );
    }

    private void openMultiplayer() {
        // Goes straight to the server list once the multiplayer warning has been skipped;
        // otherwise the warning screen is shown first.
        minecraft.gui.setScreen(minecraft.options.skipMultiplayerWarning
                ? new net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen(this)
                : new net.minecraft.client.gui.screens.multiplayer.SafetyScreen(this));
    }

    private void join(ServerData server) {
        // The stored address text is parsed again on every click, so an edited address takes
        // effect at once.
        ConnectScreen.startConnecting(this, minecraft,
                net.minecraft.client.multiplayer.resolver.ServerAddress.parseString(server.ip), server, false, null);
    }

    private void openWorld(LevelSummary s) {
        // The callback reopens this screen if opening the world does not go ahead.
        minecraft.createWorldOpenFlows().openWorld(s.getLevelId(), () -> minecraft.gui.setScreen(this));
    }

    // ───── render ─────

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        // The panorama is drawn first, and the veils below are blended over it.
        extractPanorama(g, partialTick);
        // Vertical veil: light at the top, darkest at the bottom (play panel).
        int h = height;
        // The top quarter fades from alpha 0x55 to fully transparent.
        g.fillGradient(0, 0, width, h / 4, 0x5508080A, 0x0008080A);
        // This band and the next one split the lower part. With h = 240, rows 100 to 177 go from
        // clear to alpha 0xE0, then rows 177 to 240 go from 0xE0 to 0xF8.
        g.fillGradient(0, (int) (h * 0.42F), width, (int) (h * 0.74F), 0x0008080A, 0xE008080A);
        g.fillGradient(0, (int) (h * 0.74F), width, h, 0xE008080A, 0xF808080A);
        // Diagonal brand wash over the lower-left — the single accent stripe.
        int bands = 14;
        int top = (int) (h * 0.5F);
        // Steps the accent down the lower half in bands that grow more opaque toward the bottom.
        // With h = 240, top = 120, band 0 covers rows 120 to 128 at alpha about 0.019 and band 13
        // ends at 240 at alpha 0.26. Each band fades to clear toward 55% of the width.
        for (int i = 0; i < bands; i++) {
            int y0 = top + (h - top) * i / bands;
            int y1 = top + (h - top) * (i + 1) / bands;
            float alpha = 0.26F * (i + 1) / bands;
            Theme.horizontalGradient(g, 0, y0, (int) (width * 0.55F), y1,
                    Theme.withAlpha(Theme.BRAND, alpha), Theme.withAlpha(Theme.BRAND, 0.0F));
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        // Cleared before any drawing, so regions from the previous frame, or from elements hidden
        // this frame, cannot be clicked.
        hits.clear();
        // Progress from 0 to 1 over the first 700 ms after opening, clamped at 1 afterwards.
        float t = Math.min(1F, (Util.getMillis() - openedAt) / 700F);
        float e = 1F - (1F - t) * (1F - t) * (1F - t); // easeOutCubic
        // Vertical offset that starts at 16 px and eases to 0. For example t = 0.5 gives e = 0.875
        // and slide = 2.
        int slide = (int) ((1F - e) * 16);

        topBar(g, mx, my);

        // The divider sits 32 px above the bottom edge; the bottom bar is drawn below it and the
        // play panel above it.
        int lineY = height - 32;
        Theme.hairline(g, SIDE, width - SIDE, lineY, 0x1AFFFFFF);
        bottomBar(g, lineY, mx, my);

        // ▸ Play panel — server (first one), last world, or prompt.
        ServerData last = servers.isEmpty() ? null : servers.getFirst();
        int x = SIDE + 2;
        // y is the baseline of the alternative links, and the button is placed 12 px above it.
        // With height 240 and no slide, lineY = 208, y = 188 and by = 140.
        int y = lineY - 20 + slide;
        int h = 36;
        int by = y - 12 - h;
        playButton(g, x, by, h, last, mx, my);

        // Alternative lines under the button.
        altLine(g, x, y, last, mx, my);

        // Headline — greeting depends on last activity.
        Component headline = Theme.bold(last != null
                ? Component.translatable("galtevik.modern.headline_server", last.name)
                : (lastWorld != null
                        ? Component.translatable("galtevik.modern.headline_world", lastWorld.getLevelName())
                        : Component.translatable("galtevik.modern.headline_ready")));
        // Screens at least 600 wide use the larger headline scale.
        float headlineScale = width >= 600 ? 2.5F : 1.9F;
        // Wrap width in unscaled font units, capped at 330 scaled pixels. With width 800 it is
        // min(400, 330) / 2.5 = 132.
        int wrapW = (int) (Math.min(width * 0.5F, 330F) / headlineScale);
        List<net.minecraft.util.FormattedCharSequence> lines =
                font.split(headline, wrapW);
        // Font line height of 11 scaled, for example 27 at scale 2.5.
        int lh = (int) (11 * headlineScale);
        // Lines are stacked upward, so the last line ends 12 px above the button however many
        // lines the wrap produced.
        int baseY = by - 12 - lines.size() * lh;
        var pose = g.pose();
        for (int i = 0; i < lines.size(); i++) {
            pose.pushMatrix();
            pose.translate(x, baseY + i * lh);
            pose.scale(headlineScale, headlineScale);
            // A shadow copy one unscaled pixel lower. Both alphas follow e, so the headline fades
            // in with the slide.
            g.text(font, lines.get(i), 0, 1, Theme.withAlpha(0xFF000000, 0.45F * e), false);
            g.text(font, lines.get(i), 0, 0, Theme.withAlpha(0xFFF4F4F8, e), false);
            pose.popMatrix();
        }

        // Eyebrow pill — time of day + nick, over the headline.
        Component eyebrow = Theme.bold(Component.translatable("galtevik.modern.greeting_" + daypart(),
                minecraft.getUser().getName()).getString().toUpperCase(Locale.ROOT));
        // The pill wraps text drawn at 0.72 scale, with 6 px of padding on each side.
        int ew = (int) (Theme.width(eyebrow) * 0.72F) + 12;
        // The pill sits 18 px above the first headline line, so it moves up as the headline gains
        // lines.
        int ey = baseY - 18;
        Theme.panel(g, x, ey, x + ew, ey + 13, Theme.withAlpha(Theme.BRAND, 0.88F * e));
        Theme.small(g, eyebrow, x + 6, ey + 4, Theme.withAlpha(0xFFFFFFFF, e), 0.72F);

        // ▸ Right — live dock (only if the screen is wide enough).
        if (width >= 560) {
            // The dock is 34% of the width, clamped: width 600 gives 204 and width 800 gives 272,
            // clamped to 250.
            int pw = Mth.clamp((int) (width * 0.34F), 190, 250);
            int px = width - SIDE - pw;
            // The server panel takes priority when it is configured and player mode is off;
            // otherwise the friends panel shows if networking is enabled, and otherwise no dock
            // appears. The dock's bottom is aligned with the bottom of the play button.
            if (NetworkClient.panelConfigured() && !Theme.PLAYER_MODE) {
                serverPanel(g, px, by + h, pw);
            } else if (NetworkClient.enabled()) {
                friendsPanel(g, px, by + h, pw, mx, my);
            }
        }
    }

    private static String daypart() {
        int h = LocalTime.now().getHour();
        // Hours 0 to 4 map to night, 5 to 11 morning, 12 to 17 day and 18 to 23 evening. The
        // result is appended to the greeting translation key.
        return h < 5 ? "night" : h < 12 ? "morning" : h < 18 ? "day" : "evening";
    }

    // ───── top bar ─────

    private void topBar(GuiGraphicsExtractor g, int mx, int my) {
        int y = 12;
        // Draws a 112 by 28 region from the top-left corner of a 512 by 128 texture, shifted 4 px
        // left and 2 px up from the bar origin.
        g.blit(RenderPipelines.GUI_TEXTURED, LOGO, SIDE - 4, y - 2, 0, 0, 112, 28, 512, 128, 512, 128);

        // mode badge
        Component mode = Theme.bold(Component.translatable(Theme.PLAYER_MODE
                ? "galtevik.modern.mode_player" : "galtevik.modern.mode_admin"));
        int mw = (int) (Theme.width(mode) * 0.75F) + 12;
        // Placed at a fixed 94 px from the side margin, to the right of the logo.
        int mx0 = SIDE + 94;
        int my0 = y + 5;
        Theme.panel(g, mx0, my0, mx0 + mw, my0 + 14, Theme.withAlpha(Theme.BRAND, 0.22F));
        Theme.ring(g, mx0, my0, mx0 + mw, my0 + 14, Theme.withAlpha(Theme.BRAND, 0.55F));
        Theme.small(g, mode, mx0 + 6, my0 + 4, Theme.BRAND_PALE, 0.75F);

        // player pill (right)
        Component player = Theme.ui(minecraft.getUser().getName());
        int pw = Theme.width(player) + 30;
        // Right-aligned to the side margin. The 30 extra pixels hold the icon and padding.
        int px = width - pw - SIDE;
        int py = y;
        Theme.panel(g, px, py, px + pw, py + 20, 0xCC121214);
        Theme.ring(g, px, py, px + pw, py + 20, 0x1CFFFFFF);
        Theme.icon(g, "user", px + 7, py + 4, 12, Theme.BRAND_LIGHT);
        Theme.text(g, player, px + 23, py + 6, 0xFFF4F4F8);

        // back to classic
        Component style = Theme.ui(Component.translatable("galtevik.style.modern_short"));
        int sw = Theme.width(style) + 16;
        // The style button sits 6 px left of the player pill, so its position depends on the
        // player name's width.
        int sx = px - sw - 6;
        boolean hovered = in(mx, my, sx, py, sx + sw, py + 20);
        Theme.panel(g, sx, py, sx + sw, py + 20, hovered ? Theme.withAlpha(Theme.BRAND, 0.25F) : 0x80121214);
        Theme.ring(g, sx, py, sx + sw, py + 20, 0x1CFFFFFF);
        Theme.text(g, style, sx + 8, py + 6, hovered ? 0xFFF4F4F8 : 0xFFA3A3AB);
        // The style is written and saved before switching to the vanilla title screen, so the
        // choice persists even though this screen is replaced.
        hits.add(new Hit(sx, py, sx + sw, py + 20, () -> {
            GalteVikClient.config().uiStyle = "classic";
            GalteVikClient.config().save();
            minecraft.gui.setScreen(new TitleScreen());
        }));
    }

    // ───── play panel ─────

    private void playButton(GuiGraphicsExtractor g, int x, int y, int h, @Nullable ServerData last, int mx, int my) {
        Component title = Theme.bold(Component.translatable("galtevik.modern.play"));
        Component sub;
        Runnable action;
        // Priority order: the first saved server, then the last world, then a prompt that opens
        // world selection.
        if (last != null) {
            sub = serverLine(last);
            action = () -> join(last);
        } else if (lastWorld != null) {
            sub = Theme.ui(ago(lastWorld.getLastPlayed()) + " · ")
                    .append(lastWorld.isHardcore() ? Component.translatable("gameMode.hardcore")
                            : lastWorld.getGameMode().getShortDisplayName());
            // Copied into a local, so the action captures this summary rather than reading the
            // field at click time.
            LevelSummary w = lastWorld;
            action = () -> openWorld(w);
        } else {
            sub = Theme.ui(Component.translatable("galtevik.modern.play_pick"));
            action = () -> minecraft.gui.setScreen(new net.minecraft.client.gui.screens.worldselection.SelectWorldScreen(this));
        }

        // At least 180 wide; otherwise the subtitle at 0.78 scale plus 52 px for icon and padding.
        // A 200 px subtitle gives 156 + 52 = 208.
        int w = Math.max(180, (int) (Theme.width(sub) * 0.78F) + 52);
        boolean hov = in(mx, my, x, y, x + w, y + h);
        int a = hov ? Theme.BRAND_LIGHT : Theme.BRAND;
        int b = hov ? 0xFFFF8A55 : Theme.ACCENT;
        // gradient button: solid caps at both ends joined by a horizontal gradient
        Theme.panel(g, x, y, x + 14, y + h, a);
        Theme.panel(g, x + w - 14, y, x + w, y + h, b);
        Theme.horizontalGradient(g, x + 5, y, x + w - 5, y + h, a, b);
        Theme.icon(g, "play", x + 12, y + 10, 16, 0xFFFFFFFF);
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(x + 36, y + 6);
        pose.scale(1.35F, 1.35F);
        Theme.text(g, title, 0, 0, 0xFFFFFFFF);
        pose.popMatrix();
        Theme.small(g, sub, x + 36, y + 23, 0xEEFFFFFF, 0.78F);

        // The whole button is one region, running the action chosen above.
        hits.add(new Hit(x, y, x + w, y + h, action));
    }

    /** Subtitle for the last server — ping and player count, offline, or its address. */
    private Component serverLine(ServerData s) {
        // Both conditions are needed: a successful state with null players falls through to the
        // address.
        if (s.state() == ServerData.State.SUCCESSFUL && s.players != null) {
            return Theme.ui(Component.translatable("galtevik.modern.server_line",
                    s.ping, s.players.online(), s.players.max()));
        }
        if (s.state() == ServerData.State.UNREACHABLE) {
            return Theme.ui(Component.translatable("galtevik.modern.offline"));
        }
        // INITIAL, PINGING and INCOMPATIBLE all fall back to showing the raw address.
        return Theme.ui(s.ip);
    }

    /** "or [play last world] (…) · other servers" — one line, links hit each phrase instead of the whole string. */
    private void altLine(GuiGraphicsExtractor g, int x, int y, @Nullable ServerData last, int mx, int my) {
        // Running x position; each piece drawn advances it by its own width.
        int cx = x;
        Component or = Theme.ui(Component.translatable("galtevik.modern.or"));
        Theme.text(g, or, cx, y, 0xFFA3A3AB);
        cx += Theme.width(or) + 4;
        // With a server and a world, the world gets a link. With only a server, the line goes
        // straight to the other-servers link. With no server, the all-worlds link is shown
        // instead.
        if (last != null && lastWorld != null) {
            LevelSummary w = lastWorld;
            cx = link(g, cx, y, Theme.ui(w.getLevelName()), mx, my, () -> openWorld(w));
            Component when = Theme.ui("  (" + ago(w.getLastPlayed()) + ") · ");
            Theme.text(g, when, cx, y, 0xFFA3A3AB);
            cx += Theme.width(when);
        } else if (last == null) {
            cx = link(g, cx, y, Theme.ui(Component.translatable("galtevik.modern.all_worlds")), mx, my,
                    () -> minecraft.gui.setScreen(new net.minecraft.client.gui.screens.worldselection.SelectWorldScreen(this)));
            Component sep = Theme.ui(" · ");
            Theme.text(g, sep, cx, y, 0xFFA3A3AB);
            cx += Theme.width(sep);
        }
        link(g, cx, y, Theme.ui(Component.translatable("galtevik.modern.other_servers")), mx, my, this::openMultiplayer);
    }

    /**
     * Returns the right edge, so callers can chain pieces. The region reaches 2 px above the text
     * and 11 below its top, covering the underline.
     */
    private int link(GuiGraphicsExtractor g, int x, int y, Component text, int mx, int my, Runnable action) {
        int w = Theme.width(text);
        boolean hov = in(mx, my, x, y - 2, x + w, y + 11);
        Theme.text(g, Theme.bold(text), x, y, hov ? 0xFFFFFFFF : 0xFFF4F4F8);
        g.fill(x, y + 10, x + w, y + 11, hov ? Theme.BRAND_LIGHT : 0x40FFFFFF);
        hits.add(new Hit(x, y - 2, x + w, y + 11, action));
        return x + w;
    }

    // ───── live dock (server) ─────

    private void serverPanel(GuiGraphicsExtractor g, int x0, int bottom, int w) {
        NetworkClient.Panel p = NetworkClient.panel();
        // Reports are only fetched while the panel is online; otherwise an empty list keeps the
        // height calculation and loop empty.
        java.util.List<NetworkClient.PanelReport> reports =
                p == null || p.offline() ? java.util.List.of() : NetworkClient.panelReports();
        boolean duty = p != null && !p.offline() && p.duty() != null;
        // Header 26, then a body, then 8 px of padding. The body is 16 while waiting or offline,
        // otherwise 40 for the tiles, 12 per report and 12 for the duty line. Three reports with a
        // duty line give 26 + 40 + 36 + 12 + 8 = 122.
        int h = 26 + (p == null || p.offline() ? 16
                : 40 + reports.size() * 12 + (duty ? 12 : 0)) + 8;
        int x1 = x0 + w;
        // The panel grows upward from the given bottom edge.
        int y0 = bottom - h;
        Theme.panel(g, x0, y0, x1, bottom, 0xD80D0D10);
        Theme.ring(g, x0, y0, x1, bottom, 0x1FFFFFFF);

        int y = y0 + 10;
        // header: name + status
        Theme.icon(g, "galtevik", x0 + 10, y - 1, 12, Theme.BRAND_LIGHT);
        // Falls back from the panel's own name to the configured name, and then, if that is also
        // blank, to a translated placeholder.
        String name = p == null || p.name().isBlank() ? NetworkClient.panelName() : p.name();
        Theme.text(g, Theme.fit(name.isBlank() ? Component.translatable("galtevik.modern.your_server").getString() : name,
                        w - 90, 1F, true), x0 + 27, y + 1, 0xFFF4F4F8);
        Component state = Theme.bold(p == null ? Component.translatable("galtevik.modern.connecting")
                : (p.offline() ? Component.translatable("galtevik.modern.offline")
                : Component.translatable("galtevik.modern.live")));
        // Grey while connecting or offline, green when live.
        int sc = p == null ? 0xFF74747C : (p.offline() ? 0xFF74747C : 0xFF4ADE80);
        Theme.small(g, state, x1 - 10 - (int) (Theme.width(state) * 0.75F), y + 2, sc, 0.75F);
        y += 16;

        // Returns after the status message, so no tiles, reports or duty line are drawn.
        if (p == null || p.offline()) {
            Theme.small(g, Theme.ui(p == null ? Component.translatable("galtevik.modern.panel_wait")
                            : Component.translatable("galtevik.modern.panel_offline")),
                    x0 + 10, y + 2, 0xFF74747C, 0.8F);
            return;
        }

        // stat tiles: players · tps · reports
        int gap = 5;
        // Three tiles across the width minus 10 px padding on each side and two gaps. With w =
        // 250, (250 - 20 - 10) / 3 = 73.
        int tw = (w - 20 - gap * 2) / 3;
        // A negative TPS is shown as "-" in the default colour.
        String tps = p.tps() < 0 ? "-" : String.format(Locale.ROOT, "%.1f", p.tps());
        // 18 or more is green, 14 or more is yellow, and anything lower is red.
        int tpsColor = p.tps() < 0 ? 0xFFF4F4F8 : (p.tps() >= 18 ? 0xFF4ADE80 : (p.tps() >= 14 ? 0xFFFACC15 : 0xFFF87171));
        stat(g, x0 + 10, y, tw, "galtevik.modern.stat_players", p.players() + "/" + p.maxPlayers(), 0xFFF4F4F8);
        stat(g, x0 + 10 + tw + gap, y, tw, "galtevik.modern.stat_tps", tps, tpsColor);
        // A negative count shows "-"; any open reports highlight the value.
        stat(g, x0 + 10 + (tw + gap) * 2, y, tw, "galtevik.modern.stat_reports",
                p.reportsOpen() < 0 ? "-" : String.valueOf(p.reportsOpen()),
                p.reportsOpen() > 0 ? Theme.BRAND_LIGHT : 0xFFF4F4F8);
        y += 40;

        // recent reports
        for (NetworkClient.PanelReport r : reports) {
            Theme.icon(g, "flag", x0 + 10, y, 9, Theme.BRAND_LIGHT);
            Component target = Theme.bold(r.target());
            Theme.small(g, target, x0 + 23, y + 1, 0xFFF4F4F8, 0.8F);
            // The reason starts 5 px after the scaled target name.
            int tx = x0 + 23 + (int) (Theme.width(target) * 0.8F) + 5;
            Component when = Theme.ui(ago(r.at()));
            int ww = (int) (Theme.width(when) * 0.75F);
            // The reason is fitted into the space between its start and the timestamp, with 6 px
            // spare.
            Theme.small(g, Theme.fit(r.reason(), x1 - 16 - ww - tx, 0.8F, false),
                    tx, y + 1, 0xFFA3A3AB, 0.8F);
            Theme.small(g, when, x1 - 10 - ww, y + 1, 0xFF74747C, 0.75F);
            y += 12;
        }
        // duty already excludes offline and null cases, so p and p.duty() are non-null here.
        if (duty) {
            Theme.icon(g, "shield", x0 + 10, y, 9, 0xFF74747C);
            // An empty duty list shows the nobody text instead of an empty join.
            String names = p.duty().isEmpty() ? Component.translatable("galtevik.modern.duty_nobody").getString()
                    : String.join(", ", p.duty());
            Theme.small(g, Theme.ui(Component.translatable("galtevik.modern.duty", names)),
                    x0 + 23, y + 1, 0xFFA3A3AB, 0.8F);
        }
    }

    private void stat(GuiGraphicsExtractor g, int x, int y, int w, String label, String value, int color) {
        // Tiles are 34 px tall; the caller's 40 px step leaves a 6 px gap before the reports.
        Theme.panel(g, x, y, x + w, y + 34, 0x0DFFFFFF);
        Theme.small(g, Theme.ui(Component.translatable(label)), x + 7, y + 6, 0xFF74747C, 0.72F);
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(x + 7, y + 17);
        pose.scale(1.25F, 1.25F);
        Theme.text(g, Theme.bold(value), 0, 0, color);
        pose.popMatrix();
    }

    // ───── live dock (friends) ─────

    private void friendsPanel(GuiGraphicsExtractor g, int x0, int bottom, int w, int mx, int my) {
        // Keeps at most five friends who are online, in the order NetworkClient returns them.
        java.util.List<NetworkClient.Friend> online = NetworkClient.friends().stream()
                .filter(NetworkClient.Friend::online).limit(5).toList();
        // Always at least one row, so the empty message fits. Zero friends gives 48 px and five
        // give 104.
        int h = 28 + Math.max(1, online.size()) * 14 + 6;
        int x1 = x0 + w;
        int y0 = bottom - h;
        // Hovering anywhere on the panel highlights its ring, matching the single click region
        // added at the end.
        boolean hov = in(mx, my, x0, y0, x1, bottom);
        Theme.panel(g, x0, y0, x1, bottom, 0xD80D0D10);
        Theme.ring(g, x0, y0, x1, bottom, hov ? Theme.withAlpha(Theme.BRAND, 0.5F) : 0x1FFFFFFF);

        Theme.icon(g, "friends", x0 + 10, y0 + 9, 12, Theme.BRAND_LIGHT);
        Theme.text(g, Theme.bold(Component.translatable("galtevik.modern.friends_online")),
                x0 + 27, y0 + 11, 0xFFF4F4F8);
        int y = y0 + 30;
        if (online.isEmpty()) {
            // With no one online, shows the none text if connected and the connecting text
            // otherwise.
            Theme.small(g, Theme.ui(Component.translatable(NetworkClient.connected()
                            ? "galtevik.modern.friends_none" : "galtevik.modern.connecting")),
                    x0 + 10, y + 1, 0xFF74747C, 0.8F);
        }
        for (NetworkClient.Friend f : online) {
            // The dot colour tells friends on a server apart from the rest.
            Theme.dot(g, x0 + 13, y + 4, 6, f.server() != null ? Theme.BRAND_LIGHT : 0xFF4ADE80);
            Theme.text(g, Theme.fit(f.name(), w / 2, 1, true), x0 + 21, y, 0xFFF4F4F8);
            // Shown beside the name; friends with no server get the fixed "launcher" label.
            Component where = Theme.fit(f.server() != null ? f.server() : "launcher", w / 2 - 20, 0.8F, false);
            Theme.small(g, where, x1 - 10 - (int) (Theme.width(where) * 0.8F), y + 1, 0xFF74747C, 0.8F);
            y += 14;
        }
        // The whole panel opens the friends screen; the rows have no regions of their own.
        hits.add(new Hit(x0, y0, x1, bottom, () -> minecraft.gui.setScreen(new FriendsScreen())));
    }

    // ───── bottom bar ─────

    private void bottomBar(GuiGraphicsExtractor g, int lineY, int mx, int my) {
        int y = lineY + 12;
        int x = SIDE;
        for (Nav n : nav()) {
            Component label = Theme.bold(Component.translatable(n.label()).getString().toUpperCase(Locale.ROOT));
            int w = 14 + (int) (Theme.width(label) * 0.85F);
            // The click and hover area extends 4 px beyond the item horizontally, 5 px above and
            // 13 px below the baseline.
            boolean hov = in(mx, my, x - 4, y - 5, x + w + 4, y + 13);
            int color = hov ? 0xFFFFFFFF : 0xFFF4F4F8;
            Theme.icon(g, n.icon(), x, y - 1, 10, hov ? Theme.BRAND_LIGHT : 0xFFA3A3AB);
            Theme.small(g, label, x + 14, y + 1, color, 0.85F);
            if (hov) g.fill(x + 14, y + 10, x + w, y + 11, Theme.BRAND_LIGHT);
            hits.add(new Hit(x - 4, y - 5, x + w + 4, y + 13, n.action()));
            // Items are separated by 18 px, so x ends just past the last item's gap.
            x += w + 18;
        }
        // Right edge of the navigation; the hints on the right must stay at least 10 px clear of
        // it.
        int navEnd = x;

        // Right side, right-to-left: quit, hosting link, key hints.
        int qx = width - SIDE - 12;
        {
            boolean hov = in(mx, my, qx - 4, y - 5, qx + 16, y + 13);
            Theme.icon(g, "power", qx, y - 1, 12, hov ? 0xFFF87171 : 0xFF74747C);
            // The power icon stops the client.
            hits.add(new Hit(qx - 4, y - 5, qx + 16, y + 13, minecraft::stop));
        }

        // The cloud icon sits 26 px left of the power icon.
        int cx = qx - 26;
        {
            boolean hov = in(mx, my, cx - 4, y - 5, cx + 16, y + 13);
            Theme.icon(g, "cloud", cx, y - 1, 12, hov ? 0xFFF4F4F8 : 0xFF74747C);
            // Shows the link confirmation for the hosting page, with this screen as the one to
            // return to.
            hits.add(new Hit(cx - 4, y - 5, cx + 16, y + 13,
                    () -> net.minecraft.client.gui.screens.ConfirmLinkScreen
                            .confirmLinkNow(this, HOSTING_URL, true)));
        }

        // Key hints, right-aligned, dropping the last ones if the row is too tight.
        java.util.List<Component[]> parts = new java.util.ArrayList<>();
        // Total width of all hints, including each one's 14 px trailing gap.
        int total = 0;
        for (java.util.Map.Entry<KeyMapping, String> e : GalteVikClient.titleHints()) {
            Component key = Theme.bold(e.getKey().getTranslatedKeyMessage().getString().toUpperCase(Locale.ROOT));
            Component label = Theme.ui(Component.translatable(e.getValue()));
            parts.add(new Component[]{key, label});
            // Each hint takes a key box at least 13 wide, 4 px of spacing, the label at 0.85 scale
            // and 14 px of trailing gap.
            total += Math.max(13, (int) (Theme.width(key) * 0.75F) + 8) + 4
                    + (int) (Theme.width(label) * 0.85F) + 14;
        }
        // Drops hints from the end until the row would start at least 10 px right of navEnd. If
        // every hint is dropped, the row is empty.
        while (!parts.isEmpty() && cx - 18 - total < navEnd + 10) {
            Component[] dropped = parts.removeLast();
            // This must subtract exactly the width added in the loop above and advanced in the
            // drawing loop below. Otherwise the right-aligned row drifts or overlaps the nav.
            total -= Math.max(13, (int) (Theme.width(dropped[0]) * 0.75F) + 8) + 4
                    + (int) (Theme.width(dropped[1]) * 0.85F) + 14;
        }
        // The row is right-aligned to 18 px left of the cloud icon; the last hint's trailing gap
        // is part of total.
        int kx = cx - 18 - total;
        for (Component[] part : parts) {
            int kw = Math.max(13, (int) (Theme.width(part[0]) * 0.75F) + 8);
            Theme.panel(g, kx, y - 3, kx + kw, y + 10, 0xFF1B1B20);
            Theme.ring(g, kx, y - 3, kx + kw, y + 10, 0x26FFFFFF);
            // Centres the key text inside its box.
            Theme.small(g, part[0], kx + (kw - (int) (Theme.width(part[0]) * 0.75F)) / 2, y + 1,
                    0xFFF4F4F8, 0.75F);
            Theme.small(g, part[1], kx + kw + 4, y + 1, 0xFFA3A3AB, 0.85F);
            kx += kw + 4 + (int) (Theme.width(part[1]) * 0.85F) + 14;
        }
    }

    // ───── helpers ─────

    private static boolean in(int x, int y, int x0, int y0, int x1, int y1) {
        // Same half-open rule as Hit.contains, so hover and click always agree.
        return x >= x0 && x < x1 && y >= y0 && y < y1;
    }

    private static String ago(long at) {
        // Whole minutes since the timestamp. 90 minutes gives hours 1, 1500 gives yesterday and
        // 3000 gives 2 days. A future timestamp yields a negative value and shows as now.
        long m = (System.currentTimeMillis() - at) / 60000L;
        if (m < 1) return Component.translatable("galtevik.modern.ago_now").getString();
        if (m < 60) return Component.translatable("galtevik.modern.ago_min", m).getString();
        if (m < 1440) return Component.translatable("galtevik.modern.ago_hours", m / 60).getString();
        if (m < 2880) return Component.translatable("galtevik.modern.ago_yesterday").getString();
        return Component.translatable("galtevik.modern.ago_days", m / 1440).getString();
    }

    // ───── input ─────

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Snapshot + Runnable chain: the action may call setScreen, and the rest of the
        // list is dead at that point anyway.
        if (event.button() == 1) {
            // the first containing hit wins
            for (Hit hit : java.util.List.copyOf(hits)) {
                // Regions use the same coordinates the screen drew with, so the event position is
                // tested directly.
                if (hit.contains(event.x(), event.y())) {
                    minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                            .forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    // The action may replace the screen, so the method returns right after it and
                    // stops the loop.
                    hit.action().run();
                    return true;
                }
            }
        }
        // Clicks that were not handled above pass to the parent screen.
        return super.mouseClicked(event, doubleClick);
    }

    /** The first (up to four) saved servers shown on this screen. */
    public @Nullable List<ServerData> servers() {
        // Returns the same list this screen clears and refills in init, not a copy.
        return servers;
    }

}
