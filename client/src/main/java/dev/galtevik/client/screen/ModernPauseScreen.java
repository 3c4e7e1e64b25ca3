/*
 * Draws a two-part pause menu and handles clicks on it by hand instead of through widgets. The
 * left side is a sidebar with the server name, session data, a resume button, menu links and a
 * quit entry. The right side is a grid of tool tiles and a row of quick switches. The tiles and
 * switches shown depend on the player or admin mode and on server permissions. Each frame,
 * extractRenderState clears the shared hits list and every drawn element adds its rectangle and
 * action to it. mouseClicked then runs the first stored rectangle that contains the click, so
 * clicks always use the layout of the last rendered frame.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.build.Freecam;
import dev.galtevik.client.hud.TpsTracker;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.WorldOptionsScreen;
import net.minecraft.client.gui.screens.achievement.StatsScreen;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.dialog.Dialog;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * Modernes Pause-Menü: links eine Seitenleiste mit Servername, Rückkehr-Knopf und den klassischen Menüpunkten,
 * rechts ein Dashboard mit Werkzeug-Kacheln und Schnellschaltern; unten rechts der Rückweg ins klassische Menü.
 */
public class ModernPauseScreen extends GalteVikPauseScreen {

    /**
     * A sidebar menu entry: an icon name, a label and the action to run when its row is clicked.
     */
    private record Item(String icon, Component label, Runnable action) {}

    /**
     * A dashboard tile. key may be null, which means no shortcut chip is drawn. The chip is also
     * skipped if the key is unbound. badge is drawn as a number only when it is above zero.
     */
    private record Tool(String icon, Component title, Component sub, @Nullable KeyMapping key, int badge,
                        Runnable action) {}

    /**
     * A quick switch. on is read once when switches() builds the list, so it shows the state at
     * that frame, not a live value.
     */
    private record Switch(String icon, Component label, boolean on, Runnable action) {}

    /**
     * A clickable rectangle with its action. Clicks are matched half-open: x0 and y0 are included,
     * x1 and y1 are excluded, the same rule in() uses for hover.
     */
    private record Hit(int x0, int y0, int x1, int y1, Runnable action) {}

    /**
     * Rebuilt from scratch every frame by the render pass, then read by mouseClicked. Insertion
     * order decides which hit wins if rectangles overlap.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Zero means not yet opened. Stays fixed for the life of this screen object so the slide-in
     * animation runs only once.
     */
    private long openedAt;

    @Override
    protected void init() {
        // Guarded so that a second init() call, for example on a window resize, does not restart
        // the open animation.
        if (openedAt == 0L) openedAt = Util.getMillis();
        // When connected with reports permission, opening the menu sends duty(false) to the
        // server. The duty switch below sends duty(true).
        if (GalteVikServer.connected() && GalteVikServer.adminPerms().reports()) {
            GalteVikServer.duty(false);
        }
    }

    /**
     * Closes the screen and grabs the mouse again so the player can keep playing right away.
     * Shared by the resume button and the Freecam switch.
     */
    private void resume() {
        minecraft.gui.setScreen(null);
        minecraft.mouseHandler.grabMouse();
    }

    /**
     * Built anew on every frame, so entries that depend on the world or server come and go without
     * reopening the screen.
     */
    private List<Item> items() {
        List<Item> list = new ArrayList<>();
        list.add(new Item("settings", Component.translatable("menu.options"),
                () -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options))));
        list.add(new Item("trophy", Component.translatable("gui.advancements"),
                () -> minecraft.gui.setScreen(new AdvancementsScreen(minecraft.player.connection.getAdvancements(), this))));
        list.add(new Item("stats", Component.translatable("gui.stats"),
                () -> minecraft.gui.setScreen(new StatsScreen(this, minecraft.player.getStats()))));
        // World options appear only on a local server with a loaded level. The level is held in a
        // local so the lambda keeps the instance seen at build time.
        if (minecraft.isLocalServer() && minecraft.level != null) {
            ClientLevel level = minecraft.level;
            list.add(new Item("world", Component.translatable("galtevik.modern.world_options"),
                    () -> minecraft.gui.setScreen(new WorldOptionsScreen(this, level))));
        }
        // An optional server-provided dialog gets its own entry, titled from the dialog's external
        // title.
        Optional<? extends Holder<Dialog>> additions = getCustomAdditions();
        if (additions.isPresent()) {
            Holder<Dialog> dialog = additions.get();
            list.add(new Item("link", dialog.value().common().computeExternalTitle(),
                    () -> minecraft.player.connection.showDialog(dialog, this)));
        }
        list.add(new Item("friends", Component.translatable("galtevik.pause.friends"),
                () -> minecraft.gui.setScreen(new FriendsScreen())));
        list.add(new Item("galtevik", Component.translatable("galtevik.menu.client"),
                () -> minecraft.gui.setScreen(new GalteVikMenuScreen(this))));
        return list;
    }

    /**
     * Player mode returns a short shortcut list. Otherwise admin permissions decide which tiles
     * appear. Actions, map and WorldEdit are added in admin mode with no permission check.
     */
    private List<Tool> tools() {
        if (Theme.PLAYER_MODE) return playerTools();

        GalteVikServer.AdminPerms perms = GalteVikServer.adminPerms();
        List<Tool> list = new ArrayList<>();
        // The online count falls back to 0 when there is no connection, so the subtitle still gets
        // a number.
        int online = minecraft.getConnection() != null ? minecraft.getConnection().getOnlinePlayers().size() : 0;
        if (perms.panel()) list.add(new Tool("friends", Component.translatable("galtevik.pause.panel"),
                Component.translatable("galtevik.pause.tool_online", online),
                GalteVikClient.toolKey("panel"), 0, () -> minecraft.gui.setScreen(new PlayerPanelScreen(null))));
        if (perms.reports()) {
            // The open-report count drives both the subtitle text and the red badge number. A
            // value of 0 shows the "none" text and no badge.
            int open = GalteVikServer.reportsOpen();
            list.add(new Tool("flag", Component.translatable("galtevik.pause.reports"),
                    open > 0 ? Component.translatable("galtevik.pause.tool_reports_open", open)
                            : Component.translatable("galtevik.pause.tool_reports_none"),
                    GalteVikClient.toolKey("reports"), open, () -> minecraft.gui.setScreen(new ReportsScreen())));
        }
        list.add(new Tool("bolt", Component.translatable("galtevik.pause.actions"),
                Component.translatable("galtevik.pause.tool_actions"),
                GalteVikClient.toolKey("actions"), 0, () -> minecraft.gui.setScreen(new AdminActionsScreen())));
        list.add(new Tool("globe", Component.translatable("galtevik.pause.tool_map"),
                Component.translatable("galtevik.pause.tool_map_sub"),
                GalteVikClient.toolKey("worldmap"), 0, () -> minecraft.gui.setScreen(new WorldMapScreen())));
        list.add(new Tool("hammer", Component.literal("WorldEdit"),
                Component.translatable("galtevik.pause.tool_worldedit"),
                GalteVikClient.toolKey("worldedit"), 0, () -> minecraft.gui.setScreen(new WorldEditScreen())));
        // Either console permission is enough to show the console tile.
        if (perms.console() || perms.consoleOff()) list.add(new Tool("keyboard", Component.translatable("galtevik.pause.tool_console"),
                Component.translatable("galtevik.pause.tool_console_sub"), null, 0,
                () -> minecraft.gui.setScreen(new ConsoleScreen(this))));
        if (perms.luckperms()) list.add(new Tool("crown", Component.translatable("galtevik.pause.luckperms"),
                Component.translatable("galtevik.pause.tool_ranks"), null, 0,
                () -> minecraft.gui.setScreen(new LuckPermsScreen(this))));
        if (GalteVikServer.permissions().regions()) list.add(new Tool("layers", Component.translatable("galtevik.pause.tool_regions"),
                Component.literal("WorldGuard"), null, 0,
                () -> minecraft.gui.setScreen(new RegionEditorScreen(this))));
        if (perms.lag()) list.add(new Tool("gauge", Component.translatable("galtevik.lag.title"),
                Component.translatable("galtevik.pause.tool_lag"), null, 0,
                () -> minecraft.gui.setScreen(new LagScreen(this))));
        return list;
    }

    /** Spieler-Modus: kleine Auswahl statt des Admin-Dashboards. */
    private List<Tool> playerTools() {
        List<Tool> list = new ArrayList<>();
        list.add(new Tool("globe", Component.translatable("galtevik.pause.tool_map"),
                Component.translatable("galtevik.pause.tool_map_sub"),
                GalteVikClient.toolKey("worldmap"), 0, () -> minecraft.gui.setScreen(new WorldMapScreen())));
        list.add(new Tool("friends", Component.translatable("galtevik.pause.tool_friends"),
                Component.translatable("galtevik.pause.tool_friends_sub"), null, 0,
                () -> minecraft.gui.setScreen(new FriendsScreen())));
        // Reporting a player is offered only while connected to the mod's server side.
        if (GalteVikServer.connected()) list.add(new Tool("flag", Component.translatable("galtevik.report.title"),
                Component.translatable("galtevik.pause.tool_report_sub"), null, 0,
                () -> minecraft.gui.setScreen(new ReportPlayerScreen(this))));
        list.add(new Tool("sliders", Component.translatable("galtevik.pause.tool_modules"),
                Component.translatable("galtevik.pause.tool_modules_sub"), null, 0,
                () -> minecraft.gui.setScreen(new GalteVikMenuScreen(this))));
        return list;
    }

    /**
     * Each switch needs its own permission. With none granted the list is empty and tiles() skips
     * the whole quick-switch section.
     */
    private List<Switch> switches() {
        GalteVikServer.AdminPerms perms = GalteVikServer.adminPerms();
        List<Switch> list = new ArrayList<>();
        if (perms.reports()) list.add(new Switch("shield", Component.translatable("galtevik.pause.duty"),
                GalteVikServer.onDuty(), () -> GalteVikServer.duty(true)));
        if (perms.vanish()) list.add(new Switch("eye", Component.literal("Vanish"),
                GalteVikServer.vanished(), () -> GalteVikServer.action("vanish", null, "", null)));
        // The screen is closed before Freecam is toggled, so the camera mode starts with the game
        // back in view.
        if (GalteVikServer.permissions().freecam()) list.add(new Switch("monitor", Component.literal("Freecam"),
                Freecam.active(), () -> { resume(); Freecam.toggle(minecraft); }));
        return list;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Blur is applied only while this screen is the active one, not when it is drawn behind a
        // child screen.
        if (minecraft.gui.screen() == this) extractBlurredBackground(g);
        // Abdunkelung, nach rechts dichter.
        Theme.horizontalGradient(g, 0, 0, width, height, 0x50060607, 0x90060607);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Cleared first so that rectangles from the previous frame, possibly at other positions,
        // can never be clicked.
        hits.clear();
        // t runs from 0 to 1 over 260 ms after opening. ease is a cubic ease-out: at t = 0.5 it
        // gives 1 - 0.5³ = 0.875, so most of the motion happens early.
        float t = Math.min(1F, (Util.getMillis() - openedAt) / 260F);
        float ease = 1F - (1F - t) * (1F - t) * (1F - t);
        // Sidebar width is 31% of the screen, clamped to 170..230. A 640-wide screen gives 198.
        int dw = Mth.clamp((int) (width * 0.31F), 170, 230);
        // Starts a quarter of the sidebar width to the left and slides to 0. With dw 198: -49 at t
        // = 0, and (1-0.875)·-198·0.25 → -6 at t = 0.5.
        int slide = (int) ((1F - ease) * -dw * 0.25F); // Seitenführung gleitet sanft herein

        // Links: Seitenleiste.
        drawer(g, slide, dw, mouseX, mouseY);

        // Rechts: Dashboard.
        tiles(g, dw + 22, mouseX, mouseY, ease);

        // Rückweg ins klassische Menü.
        Component style = Theme.ui(Component.translatable("galtevik.style.modern_short"));
        // The corner pill sizes itself to its text plus 8 px padding on each side and sits 12 px
        // from the right edge and 26 px above the bottom.
        int sw = Theme.width(style) + 16;
        int sx = width - sw - 12, sy = height - 26;
        boolean sHover = in(mouseX, mouseY, sx, sy, sx + sw, sy + 18);
        Theme.panel(g, sx, sy, sx + sw, sy + 18,
                sHover ? Theme.withAlpha(Theme.BRAND, 0.25F) : 0x80121214);
        Theme.text(g, style, sx + 8, sy + 5, sHover ? 0xFFF4F4F8 : 0xFF74747C);
        // This hit is added last, after the sidebar and tiles, so it is checked last on click. It
        // switches the saved style to classic and opens the classic pause screen.
        hits.add(new Hit(sx, sy, sx + sw, sy + 18, () -> {
            GalteVikClient.config().uiStyle = "classic";
            GalteVikClient.config().save();
            minecraft.gui.setScreen(new GalteVikPauseScreen());
        }));
    }

    /**
     * Draws the sidebar top to bottom and adds a hit for the resume button, each menu item and the
     * quit entry. Everything is shifted horizontally by slide.
     */
    private void drawer(GuiGraphicsExtractor g, int slide, int dw, int mouseX, int mouseY) {
        // The right edge moves with the slide, so the panel grows in from the left while the
        // animation runs.
        int x1 = dw + slide;
        Theme.horizontalGradient(g, 0, 0, x1, height, 0xF7090A0C, 0xE8090A0C);
        g.fill(x1 - 1, 0, x1, height, 0x14FFFFFF); // feine helle Kante zur Spielwelt
        // Content is inset 16 px on both sides, leaving w = dw - 32 for text and buttons.
        int pad = 16, x = pad + slide, w = dw - pad * 2;

        // Marke: Logo
        g.blit(RenderPipelines.GUI_TEXTURED, GalteVikTitleScreen.LOGO, x - 3, 13, 0, 0, 88, 22, 512, 128, 512, 128);

        // Server-Block
        int y = 46;
        Theme.small(g, Theme.bold(Component.translatable("galtevik.pause.paused_caps")), x, y, 0xFF74747C, 0.7F);
        // The local world name is used in singleplayer, otherwise the saved server entry name, and
        // "?" when neither is available.
        String where = minecraft.isLocalServer() && minecraft.getSingleplayerServer() != null
                ? minecraft.getSingleplayerServer().getWorldData().getLevelName()
                : minecraft.getCurrentServer() != null ? minecraft.getCurrentServer().name : "?";
        // The server name is drawn at 1.55× scale. Dividing the fit width by 1.55 keeps the scaled
        // text inside w. The push/pop keeps the scale from leaking into later drawing.
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(x, y + 10);
        pose.scale(1.55F, 1.55F);
        Theme.text(g, Theme.fit(where, (int) (w / 1.55F), 1F, true), 0, 0, 0xFFF4F4F8);
        pose.popMatrix();
        List<String> meta = new ArrayList<>();
        // Ping and player count are shown only for remote servers. Ping also needs this player's
        // own tab-list entry to exist.
        if (minecraft.getConnection() != null && !minecraft.isLocalServer()) {
            PlayerInfo self = minecraft.player != null ? minecraft.getConnection().getPlayerInfo(minecraft.player.getUUID()) : null;
            if (self != null) meta.add(self.getLatency() + " ms");
            meta.add(Component.translatable("galtevik.pause.tool_online", minecraft.getConnection().getOnlinePlayers().size()).getString());
        }
        // Server-reported TPS is preferred when connected, with the local tracker as fallback. A
        // value of 0 or less omits the entry. Higher values are capped at 20.
        double tps = GalteVikServer.connected() ? GalteVikServer.tps() : TpsTracker.tps();
        if (tps > 0) meta.add(String.format(Locale.ROOT, "TPS %.1f", Math.min(20D, tps)));
        // Session time under an hour shows as minutes, otherwise as hours and minutes: 135 minutes
        // becomes "2 h 15 min".
        long minutes = GalteVikClient.sessionMillis() / 60_000L;
        meta.add(minutes >= 60 ? (minutes / 60) + " h " + (minutes % 60) + " min" : minutes + " min");
        Theme.small(g, Theme.fit(String.join(" · ", meta), w, 0.8F, false), x, y + 30, 0xFFA3A3AB, 0.8F);

        // Rang-Badge
        GalteVikServer.Rank rank = GalteVikServer.selfRank();
        // The rank badge is optional. When present, ry moves down 16 px so the resume button below
        // stays clear of it.
        int ry = y + 42;
        if (rank != null) {
            Component r = Theme.bold(rank.name());
            int rw = (int) (Theme.width(r) * 0.72F) + 10;
            // OR-ing 0xFF000000 forces the rank colour to full opacity before the alpha is
            // applied.
            Theme.panel(g, x, ry, x + rw, ry + 12,
                    Theme.withAlpha(0xFF000000 | rank.color(), 0.22F));
            Theme.small(g, r, x + 5, ry + 3, 0xFF000000 | rank.color(), 0.72F);
            ry += 16;
        }

        // Zurück ins Spiel
        int by = ry + 6, bh = 26;
        // Hover swaps both gradient ends to brighter colours. The two 12 px end panels and the
        // gradient inset by 4 px form the button body.
        boolean hover = in(mouseX, mouseY, x, by, x + w, by + bh);
        int from = hover ? Theme.BRAND_LIGHT : Theme.BRAND;
        int to = hover ? 0xFFFF8A55 : Theme.ACCENT;
        Theme.panel(g, x, by, x + 12, by + bh, from);
        Theme.panel(g, x + w - 12, by, x + w, by + bh, to);
        Theme.horizontalGradient(g, x + 4, by, x + w - 4, by + bh, from, to);
        Theme.icon(g, "back", x + 9, by + 6, 14, 0xFFFFFFFF);
        Theme.text(g, Theme.bold(Component.translatable("menu.returnToGame")), x + 29, by + 9, 0xFFFFFFFF);
        Component esc = Theme.bold("ESC");
        // The ESC chip is sized from the text at 0.65× scale plus 8 px and is right-aligned 7 px
        // inside the button.
        int ew = (int) (Theme.width(esc) * 0.65F) + 8;
        Theme.panel(g, x + w - ew - 7, by + 7, x + w - 7, by + bh - 7, 0x40000000);
        Theme.small(g, esc, x + w - ew - 3, by + 10, 0xEEFFFFFF, 0.65F);
        hits.add(new Hit(x, by, x + w, by + bh, this::resume));

        // Klassische Menüpunkte als Liste
        int iy = by + bh + 10;
        // Menu rows are 18 px tall on a 20 px pitch, starting 10 px below the resume button. The
        // hover highlight and hit area reach 4 px left of the text column.
        for (Item item : items()) {
            boolean h = in(mouseX, mouseY, x - 4, iy, x + w, iy + 18);
            if (h) Theme.panel(g, x - 4, iy, x + w, iy + 18, 0x14FFFFFF);
            Theme.icon(g, item.icon(), x + 2, iy + 4, 11, h ? Theme.BRAND_LIGHT : 0xFF74747C);
            Theme.text(g, Theme.fit(item.label().getString(), w - 24, 1F, true),
                    x + 20, iy + 5, h ? 0xFFFFFFFF : 0xFFD4D4D8);
            hits.add(new Hit(x - 4, iy, x + w, iy + 18, item.action()));
            iy += 20;
        }

        // Trennlinie + Verlassen am Fuß
        int qy = height - 30;
        Theme.hairline(g, x, x + w, qy - 8, 0x14FFFFFF);
        Component quit = Theme.bold(CommonComponents.disconnectButtonLabel(minecraft.isLocalServer()));
        boolean qh = in(mouseX, mouseY, x - 4, qy - 4, x + w, qy + 16);
        if (qh) Theme.panel(g, x - 4, qy - 4, x + w, qy + 16, 0x30F87171);
        Theme.icon(g, "door", x + 2, qy, 11, qh ? 0xFFF87171 : 0xFF74747C);
        Theme.text(g, quit, x + 20, qy + 2, qh ? 0xFFF87171 : 0xFFA3A3AB);
        // The disconnect is passed as a callback to the reporting context rather than run
        // directly, so that context decides whether and when it runs.
        hits.add(new Hit(x - 4, qy - 4, x + w, qy + 16, () ->
                minecraft.getReportingContext().draftReportHandled(minecraft, this,
                        () -> minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE), true)));
    }

    /**
     * Lays out the dashboard between x0 and 22 px from the right edge. The tile grid is sized to
     * fit the height left over after headings and the switch row.
     */
    private void tiles(GuiGraphicsExtractor g, int x0, int mouseX, int mouseY, float ease) {
        int x1 = width - 22, w = x1 - x0;
        List<Tool> tools = tools();
        List<Switch> switches = switches();
        // Three columns from 330 px of width. With width 640 and dw 198: x0 = 220, w = 398, so 3
        // columns of (398-16)/3 = 127 px.
        int cols = w >= 330 ? 3 : 2, gap = 8;
        // Rows are the tool count divided by columns, rounded up: 8 tools in 3 columns give 3
        // rows.
        int rows = (tools.size() + cols - 1) / cols;
        int top = 30;
        int swH = switches.isEmpty() ? 0 : 48;
        // Height left after the top margin, headings, switch row and gaps is split across rows,
        // then clamped to 40..58. With height 360, 3 rows and switches: (360-30-14-48-36-16)/3 =
        // 72, clamped to 58. Math.max guards against division by zero when there are no tools.
        int tileH = Mth.clamp((height - top - 14 - swH - 36 - (rows - 1) * gap) / Math.max(1, rows), 40, 58);
        int tw = (w - (cols - 1) * gap) / cols;
        // The dashboard drops in from 10 px lower while the open animation runs. The headings fade
        // in with ease.
        int slide = (int) ((1F - ease) * 10F);

        Theme.small(g, Theme.bold(Component.translatable(Theme.PLAYER_MODE
                ? "galtevik.pause.shortcuts_caps" : "galtevik.pause.tools_caps")),
                x0, top - 2 + slide, Theme.withAlpha(0xFFA3A3AB, ease), 0.75F);
        int y = top + 12 + slide;
        for (int i = 0; i < tools.size(); i++) {
            Tool tool = tools.get(i);
            int tx = x0 + (i % cols) * (tw + gap), ty = y + (i / cols) * (tileH + gap);
            boolean hover = in(mouseX, mouseY, tx, ty, tx + tw, ty + tileH);
            Theme.panel(g, tx, ty, tx + tw, ty + tileH, hover ? 0xF21A1719 : 0xE60D0D10);
            Theme.ring(g, tx, ty, tx + tw, ty + tileH,
                    hover ? Theme.withAlpha(Theme.BRAND, 0.6F) : 0x1AFFFFFF);
            Theme.panel(g, tx + 9, ty + 8, tx + 27, ty + 26, Theme.withAlpha(Theme.BRAND, 0.16F));
            Theme.icon(g, tool.icon(), tx + 12, ty + 11, 12, Theme.BRAND_LIGHT);
            // kx walks leftward from the tile's right edge. The key chip takes the rightmost slot
            // and the badge sits to its left.
            int kx = tx + tw - 8;
            if (tool.key() != null && !tool.key().isUnbound()) {
                Component key = Theme.bold(tool.key().getTranslatedKeyMessage().getString().toUpperCase(Locale.ROOT));
                // The chip is at least 12 px wide. The text at 0.7× scale is centred inside it.
                int kw = Math.max(12, (int) (Theme.width(key) * 0.7F) + 7);
                Theme.panel(g, kx - kw, ty + 8, kx, ty + 20, 0xFF1B1B20);
                Theme.ring(g, kx - kw, ty + 8, kx, ty + 20, 0x26FFFFFF);
                Theme.small(g, key, kx - kw + (kw - (int) (Theme.width(key) * 0.7F)) / 2, ty + 11, 0xFFF4F4F8, 0.7F);
                kx -= kw + 4;
            }
            if (tool.badge() > 0) {
                Component badge = Theme.bold(String.valueOf(tool.badge()));
                int bw = Math.max(12, (int) (Theme.width(badge) * 0.7F) + 7);
                Theme.panel(g, kx - bw, ty + 8, kx, ty + 20, Theme.BRAND);
                Theme.small(g, badge, kx - bw + (bw - (int) (Theme.width(badge) * 0.7F)) / 2, ty + 11, 0xFFFFFFFF, 0.7F);
            }
            // The title and subtitle are anchored to the tile's bottom, so they stay 21 px and 10
            // px above it whatever tileH turns out to be.
            Theme.text(g, Theme.fit(tool.title().getString(), tw - 18, 1F, true), tx + 9, ty + tileH - 21, 0xFFF4F4F8);
            Theme.small(g, Theme.fit(tool.sub().getString(), tw - 18, 0.75F, false), tx + 9, ty + tileH - 10, 0xFF74747C, 0.75F);
            hits.add(new Hit(tx, ty, tx + tw, ty + tileH, tool.action()));
        }

        // Nothing more is drawn without switches. This also keeps the width division below from
        // dividing by zero.
        if (switches.isEmpty()) return;
        // The switch section starts below the last tile row, using the same row pitch as the grid.
        int sy = y + rows * (tileH + gap) + 6;
        Theme.small(g, Theme.bold(Component.translatable("galtevik.pause.quick_caps")),
                x0, sy, Theme.withAlpha(0xFFA3A3AB, ease), 0.75F);
        sy += 12;
        // Switches share the full dashboard width equally, minus the gaps between them.
        int sw = (w - (switches.size() - 1) * gap) / switches.size();
        for (int i = 0; i < switches.size(); i++) {
            Switch s = switches.get(i);
            int sx = x0 + i * (sw + gap);
            boolean hover = in(mouseX, mouseY, sx, sy, sx + sw, sy + 30);
            Theme.panel(g, sx, sy, sx + sw, sy + 30, hover ? 0xF21A1719 : 0xE60D0D10);
            Theme.ring(g, sx, sy, sx + sw, sy + 30,
                    hover ? Theme.withAlpha(Theme.BRAND, 0.5F) : 0x1AFFFFFF);
            Theme.icon(g, s.icon(), sx + 9, sy + 9, 12, s.on() ? Theme.BRAND_LIGHT : 0xFF74747C);
            // The label width leaves 62 px for the icon on the left and the mini toggle on the
            // right.
            Theme.text(g, Theme.fit(s.label().getString(), sw - 62, 1F, true), sx + 27, sy + 7, 0xFFF4F4F8);
            Theme.small(g, Theme.ui(Component.translatable(s.on() ? "galtevik.pause.on" : "galtevik.pause.off")),
                    sx + 27, sy + 18, s.on() ? Theme.BRAND_PALE : 0xFF74747C, 0.72F);
            // Mini-Schalter
            int px = sx + sw - 30, py = sy + 9;
            Theme.panel(g, px, py, px + 22, py + 12, s.on() ? Theme.BRAND : 0x33FFFFFF);
            // The knob sits on the right half of the 22 px track when on and on the left when off.
            Theme.panel(g, s.on() ? px + 11 : px + 1, py + 1, (s.on() ? px + 11 : px + 1) + 10, py + 11,
                    s.on() ? 0xFFFFFFFF : 0xFFD4D4D8);
            hits.add(new Hit(sx, sy, sx + sw, sy + 30, s.action()));
        }
    }

    /**
     * Half-open bounds test: the left and top edges are inside, the right and bottom edges are
     * not.
     */
    private static boolean in(int mx, int my, int x0, int y0, int x1, int y1) {
        return mx >= x0 && mx < x1 && my >= y0 && my < y1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only events whose button index is 1 are checked against the hit list. Other buttons, and
        // clicks that miss every hit, go to the superclass.
        if (event.button() == 1) {
            // Iterating over a copy means an action that leads to the hits list being cleared or
            // refilled does not disturb the loop. The first hit containing the click plays the
            // click sound, runs its action and consumes the event.
            for (Hit hit : List.copyOf(hits)) {
                if (event.x() >= hit.x0() && event.x() < hit.x1()
                        && event.y() >= hit.y0() && event.y() < hit.y1()) {
                    minecraft.getSoundManager().play(
                            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    hit.action().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }
}
