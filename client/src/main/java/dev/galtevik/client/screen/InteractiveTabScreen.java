/*
 * Shows the player list drawn by PlayerSidePanel as a searchable, clickable screen that leaves the
 * game running behind it. Each frame, extractRenderState redraws the panel and keeps the returned
 * Layout. If a player is selected and the menu is open, it also draws the action menu and records
 * each tile's rectangle and Runnable as a Hit. mouseClicked tests those hits first, then the
 * widgets, then the layout rows, so a click always acts on what the last frame drew. Typing in the
 * search box, scrolling and clicking outside all close the menu.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.admin.AdminActions;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.PlayerSidePanel;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.world.level.GameType;

import org.jspecify.annotations.Nullable;

/**
 * Interaktywna lista graczy: to samo okno co panel boczny, ale z polem szukania i klikalnymi
 * kartami. Klik w gracza otwiera menu akcji; 2× klik otwiera pełny panel moderacji. Brak pauzy
 * (można dalej grać w tle).
 */
public class InteractiveTabScreen extends Screen {
    /**
     * Fixed menu width in pixels. It is used both to place the menu and to split the quick and
     * punish tiles into equal columns.
     */
    private static final int MENU_W = 176;

    /**
     * Clickable rectangle with half-open bounds, so x1 and y1 are outside it. Instances are
     * rebuilt every frame from what menu() actually drew.
     */
    private record Hit(int x0, int y0, int x1, int y1, Runnable action) {}

    /** Kafelek szybkiej akcji (ikona + napis). */
    private record Action(String icon, String label, Runnable run) {}

    /**
     * Cleared at the start of every frame and refilled only by menu(), so it is empty whenever no
     * menu was drawn.
     */
    private final List<Hit> hits = new ArrayList<>();
    private @Nullable EditBox search;
    private @Nullable UUID selected;
    /**
     * Offset passed to PlayerSidePanel.draw. mouseScrolled keeps it at 0 or more, and
     * extractRenderState pulls it back when too few rows remain.
     */
    private int scroll;

    private int menuX;
    private int menuY;
    private boolean menuOpen;

    /**
     * Starts as an empty layout, so a click that arrives before the first frame matches no rows.
     */
    private PlayerSidePanel.Layout layout = new PlayerSidePanel.Layout(0, 0, 0, 0, 0, List.of(), 0, 0);
    private @Nullable String feedback;
    /**
     * Value of Util.getMillis when note() ran; the feedback text is shown for 3000 ms after that.
     */
    private long feedbackAt;

    public InteractiveTabScreen() {
        super(Component.translatable("galtevik.itab.title"));
    }

    @Override
    protected void init() {
        // init runs again on resize and builds a new EditBox, so the old query is copied over to
        // survive it.
        String old = search != null ? search.getValue() : "";
        int w = PlayerSidePanel.width(this.width);
        // The panel's right edge sits 6 px from the screen edge. The box starts at x0 + 22 to
        // leave room for the search icon drawn at x0 + 12. Its y of 64 is only initial, because
        // every frame moves it onto the pill.
        int x1 = this.width - 6;
        int x0 = x1 - w;
        this.search = new EditBox(this.font, x0 + 22, 64, w - 32, 12,
                Component.translatable("galtevik.itab.search"));
        this.search.setBordered(false);
        this.search.setHint(Theme.ui(Component.translatable("galtevik.itab.search")).withColor(0xFF74747C));
        this.search.setValue(old);
        // Any text change filters the rows differently, so scroll returns to the top and the menu
        // closes instead of pointing at a shifted row.
        this.search.setResponder(v -> {
            scroll = 0;
            menuOpen = false;
        });
        addRenderableWidget(this.search);
    }

    /** Zaznacza gracza i pozycjonuje menu. */
    public void select(@Nullable UUID id) {
        this.selected = id;
        this.menuOpen = id != null;
        // Places the menu left of the side panel with a 6 px gap on each side. For example, with a
        // screen width of 400 and a panel width of 120, menuX = 400 - 6 - 120 - 176 - 6 = 92.
        this.menuX = this.width - 6 - PlayerSidePanel.width(this.width) - MENU_W - 6;
        this.menuY = 60;
    }

    private @Nullable PlayerInfo selectedInfo() {
        // Returns null when nothing is selected, when there is no local player, or when the
        // connection has no info for that UUID. In every one of these cases the next frame closes
        // the menu.
        return selected != null && minecraft.player != null
                ? minecraft.player.connection.getPlayerInfo(selected) : null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        if (menuOpen) {
            // Iterates over a snapshot, so the loop is unaffected if running an action changes
            // hits.
            for (Hit hit : List.copyOf(hits)) {
                if (mx >= hit.x0() && mx < hit.x1() && my >= hit.y0() && my < hit.y1()) {
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    hit.action().run();
                    return true;
                }
            }
            // A click outside every hit only closes the menu. It still falls through, so it can
            // focus the search box or select another row.
            menuOpen = false;
        }
        // Widgets, such as the search box, get the click before the player rows.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        for (PlayerSidePanel.Row row : layout.rows()) {
            // Rows match across the panel's full width; vertically each row uses its own bounds.
            if (mx >= layout.x0() && mx < layout.x1() && my >= row.y0() && my < row.y1()) {
                UUID id = row.info().getProfile().id();
                // 2× klik na tego samego zaznaczonego gracza = panel
                if (doubleClick && id.equals(selected) && GalteVikServer.adminPerms().panel()) {
                    minecraft.gui.setScreen(new PlayerPanelScreen(id));
                    return true;
                }
                selected = id;
                menuOpen = true;
                // Puts the menu's right edge at the cursor, but no closer than 4 px left of the
                // panel. For example, mx = 300 with panel x0 = 280 gives min(300, 276) - 176 =
                // 100. If the result is under 4 on a narrow screen, the menu flips to 6 px right
                // of the cursor. menuY starts 8 px above the cursor, and menu() clamps it later.
                menuX = (int) Math.min(mx, layout.x0() - 4) - MENU_W;
                if (menuX < 4) {
                    menuX = (int) mx + 6;
                }
                menuY = (int) my - 8;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While the menu is open, key code 41 closes only the menu and consumes the event. Every
        // other key goes to Screen's normal handling.
        if (menuOpen && event.key() == 41) {
            menuOpen = false;
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        menuOpen = false;
        // Only the sign of the wheel counts, so each event moves 2 units, and scrolling up lowers
        // the offset. The lower bound is 0; there is no upper bound here.
        scroll = Math.max(0, scroll - (int) Math.signum(sy) * 2);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Emptied before drawing, so after this frame hits holds only the tiles of the menu drawn
        // now.
        hits.clear();
        // While the menu is open, hover is disabled by passing -1 and the selected row is
        // highlighted. Otherwise no row is passed as selected, so rows highlight on hover.
        layout = PlayerSidePanel.draw(g, this.width, this.height,
                search != null ? search.getValue() : "", 20, scroll,
                menuOpen ? selected : null, menuOpen ? -1 : mouseX, menuOpen ? -1 : mouseY, null, null, null, null);
        // If the layout reports nothing hidden and fewer than 3 rows show, the list was scrolled
        // past its end. The offset then steps back by 1 each frame until that stops.
        if (layout.hidden() <= 0 && scroll > 0 && layout.rows().size() < 3) {
            scroll = Math.max(0, scroll - 1);
        }

        // pill pod polem szukania
        if (search != null) {
            // The pill sits 18 px above the list and is 15 px tall. The EditBox is moved to sy + 4
            // every frame so it follows the panel's layout.
            int sy = layout.listY() - 18;
            search.setY(sy + 4);
            Theme.pill(g, layout.x0() + 8, sy, layout.x1() - 8, sy + 15, 0xA0000000);
            Theme.pillRing(g, layout.x0() + 8, sy, layout.x1() - 8, sy + 15,
                    search.isFocused() ? Theme.withAlpha(Theme.BRAND, 0.5F) : 0x1FFFFFFF);
            Theme.icon(g, "search", layout.x0() + 12, sy + 3, 9, 0xFF74747C);
        }

        // podpowiedź / feedback
        boolean showFeedback = feedback != null && Util.getMillis() - feedbackAt < 3000L;
        net.minecraft.network.chat.Component hint = Theme.ui(showFeedback ? feedback
                : "Kliknij gracza - menu · 2× - panel gracza · Esc - zamknij");
        // The text is drawn at 0.7 scale, so its width is scaled the same way to right-align it
        // with the panel's right edge.
        int hw = (int) (Theme.width(hint) * 0.7F);
        Theme.small(g, hint, layout.x1() - hw, layout.y1() + 4,
                showFeedback ? Theme.BRAND_PALE : 0xFF74747C, 0.7F);

        // Widgets are drawn after the panel, so the search box sits on top of its pill. They are
        // drawn before the menu, so the menu covers them.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        PlayerInfo info = selectedInfo();
        // The menu is drawn last so it covers everything else. If the selected player is no longer
        // found, menuOpen is reset so no stale menu reappears.
        if (menuOpen && info != null) {
            menu(g, info, mouseX, mouseY);
        } else {
            menuOpen = false;
        }
    }

    /**
     * Menu gracza: karta z awatarem + pastylki szybkich akcji (responsywna siatka, mieści się
     * zawsze) + długa lista akcji + rząd akcji karnych. Kliknięcie gdziekolwiek poza zamyka.
     */
    private void menu(GuiGraphicsExtractor g, PlayerInfo info, int mouseX, int mouseY) {
        UUID id = info.getProfile().id();
        String nick = info.getProfile().name();
        // When the target is the local player, every action aimed at another player is hidden.
        boolean self = minecraft.player != null && id.equals(minecraft.player.getUUID());
        GalteVikServer.AdminPerms perms = GalteVikServer.adminPerms();
        boolean plugin = GalteVikServer.connected();

        // Szybkie akcje (pastylki w rzędzie), pierwsza akcentowana.
        java.util.List<Action> quick = new ArrayList<>();
        if (perms.panel()) quick.add(new Action("user", "Panel",
                () -> minecraft.gui.setScreen(new PlayerPanelScreen(id))));
        // TP appears with tp permission, or when not connected and not in PLAYER_MODE. In the
        // second case it sends a "tp <nick>" command through AdminActions instead of a server
        // action.
        if (!self && (perms.tp() || !plugin && !Theme.PLAYER_MODE)) quick.add(new Action("direct", "TP",
                () -> {
                    if (perms.tp()) GalteVikServer.action("tp", id, "", null);
                    else AdminActions.command("tp " + nick);
                    onClose();
                }));
        if (!self && perms.spectate()) quick.add(new Action("eye", "Obserwuj",
                () -> {
                    GalteVikServer.action("spectate", id, "", null);
                    onClose();
                }));
        if (!self && perms.spectate()) quick.add(new Action("monitor", "Kamera",
                () -> {
                    // Points PlayerCamera at the target and enables every HUD module with id
                    // player_camera so the view shows, then closes the screen.
                    dev.galtevik.client.build.PlayerCamera.watch(id, nick);
                    for (dev.galtevik.client.hud.HudModule m : dev.galtevik.client.hud.HudManager.MODULES) {
                        if (m.id.equals("player_camera")) m.setEnabled(true);
                    }
                    onClose();
                }));

        // Dłuższa lista akcji (wiersze).
        java.util.List<Action> more = new ArrayList<>();
        if (perms.invsee()) more.add(new Action("pack", "Ekwipunek i enderchest",
                () -> GalteVikServer.action("invsee", id, "", null)));
        // Reporting is offered only when connected and only to users without panel permission.
        if (!self && plugin && !perms.panel()) more.add(new Action("flag",
                Component.translatable("galtevik.report.title").getString(),
                () -> minecraft.gui.setScreen(new ReportPlayerScreen(this, nick))));
        if (!self) more.add(new Action("chat", "Napisz wiadomość",
                () -> minecraft.gui.setScreen(new net.minecraft.client.gui.screens.ChatScreen(
                        "/msg " + nick + " ", false))));
        if (!self && perms.freeze()) more.add(new Action("lock", "Zamroź do sprawdzenia",
                () -> {
                    GalteVikServer.action("freeze", id, "", null);
                    // note() closes only the menu and keeps the screen open, whereas TP and
                    // spectate close the whole screen.
                    note("Zamrożono " + nick);
                }));
        more.add(new Action("copy", "Kopiuj nick", () -> {
            minecraft.keyboardHandler.setClipboard(nick);
            note(Component.translatable("galtevik.itab.copied", nick).getString());
        }));

        int pad = 6;
        int cardH = 34;
        int quickH = quick.isEmpty() ? 0 : 34;
        int rowH = 15;
        java.util.List<Action> punish = new ArrayList<>();
        // Every punish button only opens PlayerPanelScreen for the target. The row needs panel
        // permission, and each button also needs its own permission.
        if (!self && perms.panel()) {
            if (perms.warn()) punish.add(new Action("alert", "Ostrzeż",
                    () -> minecraft.gui.setScreen(new PlayerPanelScreen(id))));
            if (perms.mute()) punish.add(new Action("chat", "Wycisz",
                    () -> minecraft.gui.setScreen(new PlayerPanelScreen(id))));
            if (perms.ban()) punish.add(new Action("hammer", "Ban",
                    () -> minecraft.gui.setScreen(new PlayerPanelScreen(id))));
        }
        // Total height is the sum of the sections. For example, 4 quick tiles, 4 rows and a punish
        // row give 6 + 34 + 4 + 38 + 60 + 22 + 6 = 170.
        int h = pad + cardH + 4 + (quickH > 0 ? quickH + 4 : 0) + more.size() * rowH
                + (punish.isEmpty() ? 0 : 22) + pad;
        int x0 = menuX;
        // Keeps the menu 4 px inside the bottom edge, but the top always wins. With a height of
        // 150 and h = 170, min gives -24 and max gives 4, so a menu taller than the screen
        // overflows at the bottom.
        int y0 = Math.max(4, Math.min(menuY, this.height - h - 4));
        int x1 = x0 + MENU_W;
        int y1 = y0 + h;

        Theme.shadow(g, x0, y0, x1, y1, 160);
        Theme.panelLarge(g, x0, y0, x1, y1, 0xF20B0B0E);
        Theme.ringLarge(g, x0, y0, x1, y1, 0x24FFFFFF);

        // Karta gracza: awatar + nick + kontekst.
        int cx0 = x0 + pad;
        int cy0 = y0 + pad;
        int cx1 = x1 - pad;
        int cy1 = cy0 + cardH;
        Theme.panel(g, cx0, cy0, cx1, cy1, Theme.withAlpha(Theme.BRAND, 0.22F));
        Theme.horizontalGradient(g, cx0 + 40, cy0 + 1, cx1 - 2, cy1 - 1, 0x00000000, 0x30000000);
        net.minecraft.client.gui.components.PlayerFaceExtractor.extractRenderState(g,
                info.getSkin().body().texturePath(), cx0 + 6, cy0 + 5, 24, info.showHat(), false, -1);
        Theme.text(g, Theme.fit(nick, 126, 1.0F, true), cx0 + 36, cy0 + 7, 0xFFF4F4F8);
        GalteVikServer.Rank rank = GalteVikServer.rankOf(id);
        int ping = info.getLatency();
        // The rank part is added only when known and the ping only when not negative. For example,
        // an unknown rank with latency 42 gives "42 ms · " followed by the translated game mode.
        String sub = (rank != null ? rank.name() + " · " : "")
                + (ping >= 0 ? ping + " ms · " : "") + gameMode(info.getGameMode());
        Theme.small(g, Theme.fit(sub, 180, 0.7F, false), cx0 + 36, cy0 + 20,
                0xCCFFFFFF, 0.7F);

        int y = cy1 + 4;
        // Siatka szybkich akcji (responsywna: równe kolumny).
        if (!quick.isEmpty()) {
            int n = quick.size();
            int gap = 4;
            // Splits the inner width into n equal tiles. 4 tiles give (176 - 12 - 12) / 4 = 38,
            // and 1 tile gives 164. Integer division leaves any remainder at the right.
            int tw = (MENU_W - pad * 2 - gap * (n - 1)) / n;
            for (int i = 0; i < n; i++) {
                Action act = quick.get(i);
                int tx = x0 + pad + i * (tw + gap);
                boolean hover = mouseX >= tx && mouseX < tx + tw
                        && mouseY >= y && mouseY < y + quickH;
                Theme.panel(g, tx, y, tx + tw, y + quickH,
                        hover ? Theme.withAlpha(Theme.BRAND, 0.30F)
                                : i == 0 ? Theme.withAlpha(Theme.BRAND, 0.18F) : 0x10FFFFFF);
                Theme.icon(g, act.icon(), tx + (tw - 12) / 2, y + 5, 12, Theme.BRAND_LIGHT);
                net.minecraft.network.chat.Component l = Theme.bold(act.label());
                Theme.small(g, l, tx + (tw - (int) (Theme.width(l) * 0.65F)) / 2, y + 22,
                        hover || i == 0 ? 0xFFFFFFFF : 0xFFA3A3AB, 0.65F);
                // Registered with exactly the drawn rectangle, so a click in the next frame hits
                // what the user saw.
                hits.add(new Hit(tx, y, tx + tw, y + quickH, act.run()));
            }
            y += quickH + 4;
        }
        // Dłuższa lista wierszy.
        for (Action act : more) {
            // Rows span the menu inset by 3 px on each side, and the hit area uses the same
            // bounds.
            boolean hover = mouseX >= x0 + 3 && mouseX < x1 - 3 && mouseY >= y && mouseY < y + rowH;
            if (hover) {
                Theme.panel(g, x0 + 3, y, x1 - 3, y + rowH, 0x16FFFFFF);
            }
            Theme.icon(g, act.icon(), x0 + pad + 2, y + 3, 9,
                    hover ? Theme.BRAND_LIGHT : 0xFF74747C);
            Theme.text(g, Theme.ui(act.label()), x0 + pad + 16, y + (rowH - 8) / 2,
                    hover ? 0xFFFFFFFF : 0xFFF4F4F8);
            hits.add(new Hit(x0 + 3, y, x1 - 3, y + rowH, act.run()));
            y += rowH;
        }
        // Rząd akcji karnych.
        if (!punish.isEmpty()) {
            y += 4;
            int n = punish.size();
            int gap = 4;
            // Same column formula as the quick tiles. For example, 3 buttons give (176 - 12 - 8) /
            // 3 = 52.
            int pw = (MENU_W - pad * 2 - gap * (n - 1)) / n;
            for (int i = 0; i < n; i++) {
                Action act = punish.get(i);
                int px = x0 + pad + i * (pw + gap);
                boolean hover = mouseX >= px && mouseX < px + pw && mouseY >= y && mouseY < y + 16;
                Theme.panel(g, px, y, px + pw, y + 16, hover ? 0x50DC2626 : 0x26DC2626);
                Theme.ring(g, px, y, px + pw, y + 16, 0x50F87171);
                net.minecraft.network.chat.Component l = Theme.bold(act.label());
                Theme.small(g, l, px + (pw - (int) (Theme.width(l) * 0.75F)) / 2, y + 5, 0xFFFECACA, 0.75F);
                hits.add(new Hit(px, y, px + pw, y + 16, act.run()));
            }
        }
    }

    /** Krótkie potwierdzenie akcji pod panelem, i zamknięcie menu. */
    private void note(String text) {
        this.feedback = text;
        this.feedbackAt = Util.getMillis();
        // Closing the menu lets the next frame draw no menu, so hits stays empty and the feedback
        // line stands alone.
        this.menuOpen = false;
    }

    private static String gameMode(@Nullable GameType mode) {
        // A missing game mode shows as "?" in the subtitle.
        if (mode == null) {
            return "?";
        }
        return Component.translatable("gameMode." + mode.getName()).getString();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the world ticking behind the list.
        return false;
    }
}
