/*
 * Draws and drives an admin screen for managing online players, with a searchable, scrollable
 * player list on the left and a detail column for the selected player on the right. `init`
 * computes the column geometry and recreates the three edit boxes. Each render frame clears and
 * rebuilds the `hits` list of clickable rectangles while drawing, so `mouseClicked` only matches
 * regions from the most recent frame. All data, permissions and actions go through
 * `GalteVikServer`. `tick` keeps re-requesting the player list so the view follows the server.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.net.ToolsData;
import dev.galtevik.client.ui.GalteVikTabs;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * Panel zarządzania graczem w stylu GalteVik: lista graczy z paskiem wyszukiwania po lewej,
 * szczegółowa karta (nagłówek + chipy statystyk + wiersz narzędzi + karta kary) z prawej.
 */
public class PlayerPanelScreen extends Screen {
    /**
     * ROW is the list row pitch; each row paints and hit-tests only `ROW - 2` pixels, leaving a
     * 2px gap. TILE_H and GAP size the action-tile grid in `details`.
     */
    private static final int ROW = 24, TILE_H = 24, GAP = 5;
    /**
     * A clickable rectangle with its callback. `contains` is half-open, so adjacent rectangles
     * sharing an edge never both match one point.
     */
    private record Hit(int x0, int y0, int x1, int y1, Runnable action) {
        boolean contains(double mx, double my) { return mx >= x0 && mx < x1 && my >= y0 && my < y1; }
    }
    /**
     * One action tile. `accent` asks `GalteVikWindow.tile` for highlighted styling, and callers
     * use it to mark an active state such as frozen or camera-on.
     */
    private record Tool(String icon, Component label, boolean accent, Runnable action) {}

    /**
     * Refilled on every frame by the drawing methods and read by `mouseClicked`; insertion order
     * decides which hit wins when rectangles overlap.
     */
    private final List<Hit> hits = new ArrayList<>();
    private GalteVikWindow.Rect win = new GalteVikWindow.Rect(0, 0, 0, 0);
    /**
     * Layout coordinates set in `init` and shared by the drawing methods; `cardY0` is the top of
     * the punishment card and also the floor for the tool tiles.
     */
    private int listX0, listW, listY, detailX, detailX1, cardY0;
    /**
     * UUID of the player shown in the detail column. It may point to a player missing from the
     * latest list, in which case `selectedPlayer` returns null and the "pick" hint is shown.
     */
    private @Nullable UUID selected;
    private @Nullable EditBox search, reason, duration;
    /**
     * Index of the first visible list row. Scroll events can push it out of range, and it is only
     * clamped while the list is drawn.
     */
    private int scroll;
    /**
     * Counts `tick` calls since the screen was created and drives the polling interval.
     */
    private int refreshTicks;

    /**
     * `preselect` may be null, which opens the panel with nothing selected.
     */
    public PlayerPanelScreen(@Nullable UUID preselect) {
        super(Component.translatable("galtevik.panel.title"));
        this.selected = preselect;
    }

    @Override
    protected void init() {
        // Asks for a fresh player list on every `init`, including each re-init after a resize.
        GalteVikServer.requestPlayers();
        win = GalteVikWindow.rect(width, height);
        listX0 = win.x0() + 10;
        // List width is 27% of the window, clamped to 120..170: a 500px window gives 135, 800px
        // gives 216→170, and 300px gives 81→120.
        listW = Math.max(120, Math.min(170, win.width() * 27 / 100));
        detailX = listX0 + listW + 18;
        detailX1 = win.x1() - 12;

        // `init` runs again when the window is resized and the boxes are replaced, so the typed
        // text is read first and restored afterwards.
        String oldSearch = search != null ? search.getValue() : "";
        search = box(win.x1() - 12 - 120, win.y0() + 5, 120, Component.translatable("galtevik.panel.search"));
        search.setValue(oldSearch);
        listY = win.top() + 20;

        cardY0 = win.y1() - 10 - 74; // karta kary: wiersz kar + 2 wiersze pól/przycisków
        int fy = win.y1() - 10 - 10 - 22 + 1; // pole 20px w wierszu przycisków 22px, przesunięte o 1px w dół
        String oldReason = reason != null ? reason.getValue() : "";
        String oldDuration = duration != null ? duration.getValue() : "";
        // `dw` is the inner width of the punishment card, and `buttonsW` matches the formula in
        // `punishCard`. With detailX=200 and detailX1=700, dw=480 and buttonsW=230, so the reason
        // box spans 210..389, the duration box 394..454, and the buttons start at 460.
        int dw = detailX1 - detailX - 20;
        int buttonsW = Math.min(230, dw / 2);
        reason = box(detailX + 10, fy, dw - buttonsW - 6 - 60 - 5, Component.translatable("galtevik.panel.reason"));
        reason.setValue(oldReason);
        duration = box(detailX1 - 10 - buttonsW - 6 - 60, fy, 60, Component.translatable("galtevik.panel.duration"));
        duration.setValue(oldDuration);
    }

    /**
     * The arguments describe the outer 20px-high frame. The borderless EditBox sits inset by 6px
     * on each side with height 10, and the drawing code frames it again from `getX()-6`,
     * `getY()-6`.
     */
    private EditBox box(int x, int y, int w, Component hint) {
        EditBox box = new EditBox(font, x + 6, y + 6, w - 12, 10, hint);
        box.setBordered(false);
        box.setMaxLength(120);
        box.setTextColor(0xFFF4F4F8);
        box.setHint(Theme.ui(hint).withColor(0xFF74747C));
        return addRenderableWidget(box);
    }

    /**
     * Maps a punishment name to its permission flag; any other string, including unknown template
     * types, yields false.
     */
    private boolean allowed(String action) {
        GalteVikServer.AdminPerms p = GalteVikServer.adminPerms();
        return switch (action) {
            case "kick" -> p.kick(); case "ban" -> p.ban(); case "mute" -> p.mute(); case "warn" -> p.warn();
            default -> false;
        };
    }

    /**
     * Sends an action with no reason and no duration; it does nothing while no player is selected.
     */
    private void act(String action) { if (selected != null) GalteVikServer.action(action, selected, "", null); }

    /**
     * Reads the reason and duration fields at click time. Only mute and ban carry a duration, with
     * an empty field sent as "perm"; kick and warn send null.
     */
    private void punish(String action) {
        GalteVikServer.PanelPlayer p = selectedPlayer();
        if (p == null || reason == null || duration == null) return;
        String why = reason.getValue().trim();
        String time = duration.getValue().trim();
        String send = (action.equals("mute") || action.equals("ban")) ? (time.isEmpty() ? "perm" : time) : null;
        // The lambda captures `why`, `send` and the player now, so edits made while the confirm
        // dialog is open do not change what gets sent.
        Runnable run = () -> GalteVikServer.action(action, p.uuid(), why, send);
        if (action.equals("ban")) {
            // A ban first opens a confirmation screen. Either answer returns to this panel, and
            // the action runs only on confirm.
            minecraft.gui.setScreen(new ConfirmScreen(ok -> { if (ok) run.run(); minecraft.gui.setScreen(this); },
                Component.translatable("galtevik.panel.confirm_ban", p.name()),
                Component.translatable("galtevik.panel.confirm_ban.desc",
                    why.isEmpty() ? "-" : why, send == null || send.equals("perm") ? "perm" : send)));
        } else {
            run.run();
        }
    }

    /**
     * Linear search of the latest server list. It returns null when nothing is selected or the
     * selected player is no longer listed.
     */
    private GalteVikServer.@Nullable PanelPlayer selectedPlayer() {
        for (GalteVikServer.PanelPlayer p : GalteVikServer.players()) if (p.uuid().equals(selected)) return p;
        return null;
    }

    /**
     * Case-insensitive substring match on the name using `Locale.ROOT`. A blank query keeps every
     * player.
     */
    private java.util.List<GalteVikServer.PanelPlayer> filtered() {
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        return GalteVikServer.players().stream().filter(p -> q.isEmpty() || p.name().toLowerCase(Locale.ROOT).contains(q)).toList();
    }

    /**
     * Builds the tile list in a fixed order, gated per permission; `details` lays the tiles out in
     * this order and drops those that do not fit.
     */
    private java.util.List<Tool> tools(GalteVikServer.PanelPlayer p) {
        GalteVikServer.AdminPerms perms = GalteVikServer.adminPerms();
        java.util.List<Tool> list = new ArrayList<>();
        if (perms.tp()) list.add(new Tool("direct", Component.translatable("galtevik.panel.tp"), false, () -> act("tp")));
        if (perms.spectate()) list.add(new Tool("eye", Component.translatable("galtevik.panel.spectate"), true, () -> { act("spectate"); onClose(); }));
        if (perms.spectate()) {
            // Whether the camera is already watching this player decides the label, and doubles as
            // the accent flag.
            boolean watching = dev.galtevik.client.build.PlayerCamera.watching(p.uuid());
            list.add(new Tool("monitor", Component.translatable(watching ? "galtevik.panel.camera_off" : "galtevik.panel.camera"),
                watching, () -> {
                    dev.galtevik.client.build.PlayerCamera.toggle(p.uuid(), p.name());
                    // Checked after the toggle: only when the camera ended up active does the
                    // panel enable the HUD module, persist the config and close.
                    if (dev.galtevik.client.build.PlayerCamera.active()) {
                        // Kamera to element HUD-a — auto-włącz go.
                        for (dev.galtevik.client.hud.HudModule m : dev.galtevik.client.hud.HudManager.MODULES)
                            if (m.id.equals("player_camera")) m.setEnabled(true);
                        GalteVikClient.config().save();
                        onClose(); // wracamy do gry
                    }
                }));
        }
        if (perms.replay()) list.add(new Tool("refresh", Component.translatable("galtevik.panel.replay"), false, () -> { act("replay"); onClose(); }));
        // The label flips with the frozen state, while the same "freeze" action is sent either
        // way.
        if (perms.freeze()) list.add(new Tool("lock", Component.literal(p.frozen() ? "Odmroź" : "Zamroź"), p.frozen(), () -> act("freeze")));
        if (perms.invsee()) {
            list.add(new Tool("pack", Component.translatable("galtevik.panel.invsee"), false, () -> act("invsee")));
            list.add(new Tool("lock", Component.translatable("galtevik.panel.endersee"), false, () -> act("endersee")));
        }
        if (perms.notes()) list.add(new Tool("edit", Component.literal("Notatki"), false, () -> minecraft.gui.setScreen(new NotesScreen(p.uuid(), p.name(), this))));
        if (perms.ranks()) list.add(new Tool("crown", Component.translatable("galtevik.panel.ranks"), false, () -> minecraft.gui.setScreen(new RanksScreen(p.uuid(), p.name(), this))));
        if (perms.coreprotect()) list.add(new Tool("reset", Component.translatable("galtevik.rollback.button"), false, () -> minecraft.gui.setScreen(new RollbackScreen(p.uuid(), p.name(), this))));
        // Narzędzia z pluginu serwera, nazwane jego nazwą.
        if (perms.anyTools() && !ToolsData.plugin().isEmpty())
            list.add(new Tool("sparkles", Component.literal(ToolsData.plugin()), false, () -> minecraft.gui.setScreen(new PlayerToolsScreen(p.uuid(), p.name(), this))));
        return list;
    }

    @Override
    public void tick() {
        // With an empty list the request fires at ticks 10, 20, 30 and 40; with players present it
        // fires only at 40, 80, 120, and so on.
        refreshTicks++;
        // Refresh every 40 ticks, and every 10 ticks while the list is still empty.
        if (refreshTicks % 40 == 0 || (GalteVikServer.players().isEmpty() && refreshTicks % 10 == 0))
            GalteVikServer.requestPlayers();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) { GalteVikWindow.background(this, g, partialTick); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Hits are rebuilt from scratch during this pass; clearing first keeps stale rectangles
        // from an earlier layout or selection from being clickable.
        hits.clear();
        GalteVikWindow.frame(g, win, GalteVikTabs.Tab.PLAYERS, mouseX, mouseY);

        // Box visibility is recomputed every frame, so the reason and duration fields appear only
        // with panel permission and a listed selected player. `punishCard` can still hide them
        // later in the same frame.
        boolean allowedPanel = GalteVikServer.adminPerms().panel();
        if (reason != null) reason.visible = allowedPanel && selectedPlayer() != null;
        if (duration != null) duration.visible = allowedPanel && selectedPlayer() != null;
        // Without panel permission, only the message is drawn and the method returns early, so
        // `hits` stays empty and nothing in the panel is clickable. The message tells an
        // unconnected client apart from one lacking permission.
        if (!allowedPanel) {
            if (search != null) search.visible = false;
            Theme.centered(g, Theme.ui(Component.translatable(GalteVikServer.connected()
                ? "galtevik.panel.no_perm" : "galtevik.panel.no_plugin")),
                (win.x0() + win.x1()) / 2, (win.top() + win.y1()) / 2, 0xFFA3A3AB);
            return;
        }

        // Linia ramki wokół pól tekstowych.
        for (EditBox box : new EditBox[] { search }) {
            if (box != null && box.visible) {
                int bx = box.getX() - 6, by = box.getY() - 6;
                Theme.panel(g, bx, by, bx + box.getWidth() + 12, by + 20, 0x0AFFFFFF);
                Theme.ring(g, bx, by, bx + box.getWidth() + 12, by + 20,
                    box.isFocused() ? Theme.withAlpha(Theme.BRAND, 0.7f) : 0x1FFFFFFF);
            }
        }

        // The list is drawn before the details so its hits precede the detail hits in `hits`.
        playerList(g, mouseX, mouseY);

        // Subtle divider.
        g.fill(detailX - 9, win.top() + 1, detailX - 8, win.y1() - 1, 0x12FFFFFF);

        GalteVikServer.PanelPlayer p = selectedPlayer();
        if (p == null) {
            Theme.centered(g, Theme.ui(Component.translatable("galtevik.panel.pick")),
                (detailX + detailX1) / 2, (win.top() + win.y1()) / 2, 0xFF74747C);
        } else {
            details(g, p, mouseX, mouseY);
        }
        // Widgets render last so the edit boxes sit on top of the punishment card's field frames.
        super.extractRenderState(g, mouseX, mouseY, partialTick); // edit boxes over the details
    }

    private void playerList(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        java.util.List<GalteVikServer.PanelPlayer> list = filtered();
        Theme.small(g, Theme.bold(Component.translatable("galtevik.panel.online_count", list.size())),
            listX0 + 2, listY - 9, 0xFF74747C, 0.72f);

        // Rows stop 38px above the window bottom to leave room for the 20px global buttons at `y1
        // - 30`.
        int bottom = win.y1() - 38;
        int maxRows = Math.max(1, (bottom - listY) / ROW);
        // Clamps the scroll to 0..size-maxRows. With 30 players and 10 rows the maximum is 20;
        // when everything fits, the negative upper bound is lifted to 0 by the outer max.
        scroll = Math.max(0, Math.min(scroll, list.size() - maxRows));
        int y = listY;
        for (int i = scroll; i < list.size() && i < scroll + maxRows; i++, y += ROW) {
            GalteVikServer.PanelPlayer p = list.get(i);
            boolean sel = p.uuid().equals(selected);
            boolean hover = mouseX >= listX0 && mouseX < listX0 + listW && mouseY >= y && mouseY < y + ROW - 2;
            if (sel || hover)
                Theme.panel(g, listX0, y, listX0 + listW, y + ROW - 2, sel ? Theme.withAlpha(Theme.BRAND, 0.20f) : 0x10FFFFFF);
            if (sel) Theme.panel(g, listX0, y + 5, listX0 + 2, y + ROW - 7, Theme.BRAND); // accent bar

            GalteVikWindow.head(g, p.uuid(), p.name(), listX0 + 5, y + 3, 16);
            // Reserves 26px on the left for the head and 30px on the right for tags or rank, so a
            // 170px list leaves 114px for the name.
            int nameW = listW - 30 - 26;
            Theme.text(g, Theme.fit(p.name(), nameW, 1f, true), listX0 + 26, y + 3,
                p.vanished() ? 0xFF74747C : 0xFFF4F4F8);
            Theme.small(g, Theme.ui(p.ping() + " ms · " + p.world()), listX0 + 26, y + 13, 0xFF74747C, 0.72f);

            // Tag/flaga po prawej.
            String tags = (p.frozen() ? "F " : "") + (p.muted() ? "M " : "") + (p.vanished() ? "V" : "");
            if (!tags.isBlank()) {
                Theme.small(g, Theme.bold(tags.trim()),
                    listX0 + listW - 4 - (int) (Theme.width(Theme.bold(tags.trim())) * 0.75f), y + 5, 0xFFFACC15, 0.75f);
            } else if (p.rank() != null) {
                Component r = Theme.ui(p.rank().name());
                Theme.small(g, Theme.fit(r.getString(), 40, 0.72f, false),
                    listX0 + listW - 4 - Math.min(40, (int) (Theme.width(r) * 0.72f)), y + 6, 0xFF000000 | p.rank().color(), 0.72f);
            }
            // The UUID is copied to a local so the lambda selects this exact player, regardless of
            // later list changes.
            UUID id = p.uuid();
            hits.add(new Hit(listX0, y, listX0 + listW, y + ROW - 2, () -> selected = id));
        }

        // Dolne przyciski globalne.
        GalteVikServer.AdminPerms perms = GalteVikServer.adminPerms();
        int by = win.y1() - 30;
        int bx = listX0;
        int half = (listW - 5) / 2;
        // When both global buttons are allowed they split the width. With listW=170, vanish gets
        // 82, the gap is 5 and lag gets 83, filling the whole 170.
        boolean two = perms.vanish() && perms.lag();
        if (perms.vanish()) {
            int w = two ? half : listW;
            GalteVikWindow.button(g, bx, by, w, 20, "eye",
                Component.translatable(GalteVikServer.vanished() ? "galtevik.panel.vanish_on" : "galtevik.panel.vanish_off").getString(),
                GalteVikServer.vanished() ? 1 : 0, mouseX, mouseY);
            hits.add(new Hit(bx, by, bx + w, by + 20, () -> GalteVikServer.action("vanish", null, "", null)));
            bx += w + 5;
        }
        if (perms.lag()) {
            int w = two ? listW - half - 5 : listW;
            GalteVikWindow.button(g, bx, by, w, 20, "gauge", Component.translatable("galtevik.lag.title").getString(), 0, mouseX, mouseY);
            hits.add(new Hit(bx, by, bx + w, by + 20, () -> minecraft.gui.setScreen(new LagScreen(this))));
        }
    }

    private void details(GuiGraphicsExtractor g, GalteVikServer.PanelPlayer p, int mouseX, int mouseY) {
        int x = detailX, y = win.top() + 10;
        // head + name + badges
        GalteVikWindow.head(g, p.uuid(), p.name(), x, y, 34);
        int nx = x + 44;
        // The name is drawn at 1.6x through a pushed pose matrix. Popping it keeps the scale from
        // leaking into later drawing, so `bx` computes the scaled width by hand.
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(nx, y + 1);
        pose.scale(1.6f, 1.6f);
        Theme.text(g, Theme.bold(p.name()), 0, 0, 0xFFF4F4F8);
        pose.popMatrix();
        int bx = nx + (int) (Theme.width(Theme.bold(p.name())) * 1.6f) + 8;
        // Each badge call returns its drawn width, which plus a 4px gap moves the next badge to
        // the right.
        if (p.rank() != null) bx += GalteVikWindow.badge(g, bx, y + 2, p.rank().name(), 0xFF000000 | p.rank().color()) + 4;
        if (p.frozen()) bx += GalteVikWindow.badge(g, bx, y + 2, "zamrożony", 0xFF60A5FA) + 4;
        if (p.muted()) bx += GalteVikWindow.badge(g, bx, y + 2, Component.translatable("galtevik.panel.muted").getString(), 0xFFFACC15) + 4;
        if (!p.galtevik().isEmpty()) GalteVikWindow.badge(g, bx, y + 2, "GalteVik " + p.galtevik(), Theme.BRAND_LIGHT);

        // sub-line
        String sub = p.world() + " · " + p.gamemode() + " · HP " + String.format(Locale.ROOT, "%.0f", p.health())
            + " · " + String.format(Locale.ROOT, "%.1f h", p.playtimeTicks() / 72000.0) + " " + Component.translatable("galtevik.panel.played").getString();
        Theme.small(g, Theme.fit(sub, detailX1 - nx, 0.85f, false), nx, y + 22, 0xFFA3A3AB, 0.85f);

        // last result
        GalteVikServer.ActionResult result = GalteVikServer.lastResult();
        // The last action result is shown only for 4000 ms after its timestamp, right-aligned at
        // the top of the detail column.
        if (result != null && Util.getMillis() - result.at() < 4000) {
            Component msg = Theme.fit(result.message(), 200, 1f, false);
            Theme.text(g, msg, detailX1 - Theme.width(msg), win.top() + 12,
                result.ok() ? 0xFF4ADE80 : 0xFFF87171);
        }

        // stat chips
        int cy = y + 42, cx = x;
        // Ping color is green below 150 ms, yellow below 300 ms and red otherwise.
        cx += GalteVikWindow.chip(g, cx, cy, "Ping", p.ping() + " ms",
            p.ping() < 150 ? 0xFF4ADE80 : p.ping() < 300 ? 0xFFFACC15 : 0xFFF87171) + 5;
        cx += GalteVikWindow.chip(g, cx, cy, "IP", p.ip() != null ? p.ip() : Component.translatable("galtevik.target.ip_denied").getString(),
            p.ip() != null ? 0xFFFACC15 : 0xFF74747C) + 5;
        cx += GalteVikWindow.chip(g, cx, cy, Component.translatable("galtevik.panel.warns_label").getString(),
            String.valueOf(p.warns()), p.warns() > 0 ? 0xFFFACC15 : 0xFFF4F4F8) + 5;
        String uuid = p.uuid().toString();
        // The UUID chip, cut to its first 8 characters, is drawn only when about 110px remain
        // before the right edge.
        if (cx + 110 < detailX1)
            GalteVikWindow.chip(g, cx, cy, "UUID", uuid.substring(0, 8) + "…", 0xFFA3A3AB);

        // action tiles
        java.util.List<Tool> tools = tools(p);
        int ty = cy + 26;
        if (!tools.isEmpty()) {
            Theme.small(g, Theme.bold(Component.translatable("galtevik.panel.actions_caps")), x, ty, 0xFF74747C, 0.72f);
            ty += 10;
            int cols = 4;
            // Four equal columns separated by GAP. A 500px column gives (500-15)/4 = 121px tiles,
            // and rows step by TILE_H + GAP = 29px.
            int tw = (detailX1 - x - (cols - 1) * GAP) / cols;
            for (int i = 0; i < tools.size(); i++) {
                Tool t = tools.get(i);
                int tx = x + (i % cols) * (tw + GAP);
                int tyy = ty + (i / cols) * (TILE_H + GAP);
                // Stops at the first tile that would reach within 6px of the punishment card;
                // later tools are not drawn and get no hit.
                if (tyy + TILE_H > cardY0 - 6) break; // don't collide with the punish card
                GalteVikWindow.tile(g, tx, tyy, tw, TILE_H, t.icon(), t.label().getString(), t.accent(), mouseX, mouseY);
                hits.add(new Hit(tx, tyy, tx + tw, tyy + TILE_H, t.action()));
            }
        }

        punishCard(g, p, mouseX, mouseY);
    }

    private void punishCard(GuiGraphicsExtractor g, GalteVikServer.PanelPlayer p, int mouseX, int mouseY) {
        java.util.List<String> actions = new ArrayList<>();
        // Punishment buttons keep this kick, warn, mute, ban order, filtered by permission.
        for (String a : new String[] { "kick", "warn", "mute", "ban" }) if (allowed(a)) actions.add(a);
        boolean unmute = p.muted() && GalteVikServer.adminPerms().mute();
        // When there is nothing to offer, the card is skipped and both fields are hidden,
        // overriding the visibility set earlier in this frame.
        if (actions.isEmpty() && !unmute) {
            if (reason != null) reason.visible = false;
            if (duration != null) duration.visible = false;
            return;
        }
        int x0 = detailX, x1 = detailX1, y0 = cardY0, y1 = win.y1() - 10;
        Theme.panel(g, x0, y0, x1, y1, 0x0AFFFFFF);
        Theme.ring(g, x0, y0, x1, y1, 0x1AFFFFFF);
        Theme.small(g, Theme.bold(Component.translatable("galtevik.panel.punish_caps")), x0 + 10, y0 + 8, 0xFF74747C, 0.72f);
        for (EditBox box : new EditBox[] { reason, duration }) { // field frames under the edit boxes
            if (box == null) continue;
            int fx = box.getX() - 6, fy = box.getY() - 6;
            Theme.panel(g, fx, fy, fx + box.getWidth() + 12, fy + 20, 0x12FFFFFF);
            Theme.ring(g, fx, fy, fx + box.getWidth() + 12, fy + 20,
                box.isFocused() ? Theme.withAlpha(Theme.BRAND, 0.7f) : 0x24FFFFFF);
        }

        // Reason templates — a single row; stops once it is full.
        int cx = x0 + 10, cy = y0 + 20, rows = 1;
        for (GalteVikServer.Reason r : GalteVikServer.reasons()) {
            // Templates whose type the admin cannot use are skipped, and so are unknown types,
            // since `allowed` returns false for them.
            if (!allowed(r.type())) continue;
            String time = r.duration() != null ? r.duration() : "";
            Component name = Theme.bold(r.label());
            Component dur = Theme.ui(time + (r.steps() != null ? " ↑" : ""));
            // Chip width is the label plus 12px padding, plus the duration text at 0.75 scale and
            // a 4px gap when there is a duration or escalation steps.
            int cw = Theme.width(name) + (time.isEmpty() && r.steps() == null ? 0 : (int) (Theme.width(dur) * 0.75f) + 4) + 12;
            if (cx + cw > x1 - 10) {
                if (++rows > 1) break; // no more room → stop
                cx = x0 + 10; cy += 17;
            }
            boolean hover = mouseX >= cx && mouseX < cx + cw && mouseY >= cy && mouseY < cy + 14;
            Theme.panel(g, cx, cy, cx + cw, cy + 14, hover ? 0x22FFFFFF : 0x10FFFFFF);
            Theme.text(g, name, cx + 6, cy + 3, 0xFFF4F4F8);
            if (!time.isEmpty() || r.steps() != null)
                Theme.small(g, dur, cx + 6 + Theme.width(name) + 4, cy + 4, 0xFF74747C, 0.75f);
            // Clicking a template only fills the reason and duration fields; the action is still
            // sent by a button.
            hits.add(new Hit(cx, cy, cx + cw, cy + 14, () -> {
                if (reason != null) reason.setValue(r.label());
                if (duration != null) duration.setValue(r.duration() != null ? r.duration() : "");
            }));
            cx += cw + 4;
        }

        // Action buttons (right side).
        int by = y1 - 10 - 22;
        // `n` is at least 1 here because of the early return above. With buttonsW=230 and n=4,
        // each button is (230-12)/4 = 54px wide.
        int n = actions.size() + (unmute ? 1 : 0);
        int buttonsW = Math.min(230, (x1 - x0 - 20) / 2);
        int w = (buttonsW - (n - 1) * 4) / n;
        int bx = x1 - 10 - buttonsW;
        for (String a : actions) {
            GalteVikWindow.button(g, bx, by, w, 22, null, Component.translatable("galtevik.panel." + a).getString(),
                a.equals("ban") ? 1 : 0, mouseX, mouseY);
            // The hit calls `punish`, which rereads the fields when clicked rather than using
            // their values at draw time.
            hits.add(new Hit(bx, by, bx + w, by + 22, () -> punish(a)));
            bx += w + 4;
        }
        if (unmute) {
            GalteVikWindow.button(g, bx, by, w, 22, null, Component.translatable("galtevik.panel.unmute").getString(), 0, mouseX, mouseY);
            hits.add(new Hit(bx, by, bx + w, by + 22, () -> act("unmute")));
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Tab-bar clicks are handled first and consume the event.
        if (GalteVikTabs.click(event.x(), event.y(), GalteVikTabs.Tab.PLAYERS)) return true;
        // Panel hits react only to button index 1; any other press goes straight to the superclass
        // handling.
        if (event.button() == 1)
            for (Hit hit : java.util.List.copyOf(hits))
                if (hit.contains(event.x(), event.y())) {
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    hit.action().run();
                    return true;
                }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Any scroll left of the list's right edge moves the list by one row per notch, at any
        // height; scrolling up lowers the index, and `playerList` clamps it on the next frame.
        if (x < listX0 + listW) { scroll -= (int) Math.signum(scrollY); return true; }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
