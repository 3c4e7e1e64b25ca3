/*
 * Replaces the vanilla pause menu with a left column of themed buttons under a logo header, plus
 * an info panel on the right. init lays the column out from top to bottom, starting at menuY0. It
 * stores each button in menuButtons and keeps the section position so the render pass can fade the
 * buttons and place the section label. extractRenderState derives one fade value from the time
 * since the first init and draws the header. It then lets the superclass draw the widgets and
 * rebuilds the info panel every frame from live client and server state. The static replace hook
 * decides whether a screen should be swapped for this menu or the modern one.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.hud.TpsTracker;
import dev.galtevik.client.net.NetworkClient;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.WorldOptionsScreen;
import net.minecraft.client.gui.screens.achievement.StatsScreen;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.dialog.Dialog;
import net.minecraft.server.dialog.Dialogs;
import net.minecraft.tags.DialogTags;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * The GalteVik pause menu: a left button column over a dark wash with a logo
 * header, plus an info panel with server, session and GalteVik state.
 */
public class GalteVikPauseScreen extends PauseScreen {

    private static final int BUTTON_W = 180;
    private static final int BUTTON_H = 20;
    /**
     * Row pitch: the 20px button height plus a 4px gap.
     */
    private static final int STEP = 24;
    private static final int INFO_W = 168;
    private static final int FADE_MS = 300;

    /**
     * Buttons whose alpha follows the fade; cleared in each init so a resize does not keep old
     * buttons in the list.
     */
    private final List<GalteVikButton> menuButtons = new ArrayList<>();
    /**
     * Zero until the first init and kept on later re-inits, so a resize does not restart the fade.
     */
    private long openedAt;
    private int menuY0;
    /**
     * Top of the GalteVik section, set in init; rendering draws the section label 9px above it.
     */
    private int sectionGalteVikY;

    public GalteVikPauseScreen() {
        super(true);
    }

    /**
     * Column x grows with width but has a floor of 20: width 420 gives 30, width 200 gives 14 and
     * then 20.
     */
    private int left() {
        return Math.max(20, this.width / 14);
    }

    @Override
    protected void init() {
        if (this.openedAt == 0L) {
            this.openedAt = Util.getMillis();
        }
        this.menuButtons.clear();
        int x = left();
        // Width of each button in a split row: (180-4)/2 = 88. The right button gets 180-88-4 =
        // 88, so the pair spans exactly BUTTON_W.
        int half = (BUTTON_W - 4) / 2;
        // Row count used only to centre the column vertically; the additions row and the
        // LuckPerms/lag row add one each.
        int rows = 9 + (getCustomAdditions().isPresent() ? 1 : 0)
                + (GalteVikServer.adminPerms().luckperms() || GalteVikServer.adminPerms().lag() ? 1 : 0);
        // For example, height 480 with 9 rows gives (480-216)/2+6 = 138. Height 300 with 10 rows
        // gives 36, which the floor raises to 48 so the logo 44px above stays on screen.
        this.menuY0 = Math.max(48, (this.height - rows * STEP) / 2 + 6);
        int y = this.menuY0;

        // the game
        add(new GalteVikButton(x, y, BUTTON_W, BUTTON_H, Component.translatable("menu.returnToGame"),
                GalteVikButton.Style.PRIMARY, b -> {
                    // Closing the screen and then grabbing the mouse hands input back to the game.
                    this.minecraft.gui.setScreen(null);
                    this.minecraft.mouseHandler.grabMouse();
                }));
        y += STEP;
        // The suppliers build the advancements and stats screens at click time, so they read the
        // player's connection and stats as they are then.
        pair(x, y, half,
                Component.translatable("gui.advancements"),
                () -> new AdvancementsScreen(this.minecraft.player.connection.getAdvancements(), this),
                Component.translatable("gui.stats"),
                () -> new StatsScreen(this, this.minecraft.player.getStats()));
        y += STEP;
        // This row appears only when a level is loaded; the captured level is what the world
        // options screen gets, not whatever minecraft.level holds at click time.
        if (this.minecraft.level != null) {
            ClientLevel level = this.minecraft.level;
            pair(x, y, half,
                    Component.translatable("menu.options"),
                    () -> new OptionsScreen(this, this.minecraft.options),
                    Component.translatable("options.worldOptions.button"),
                    () -> new WorldOptionsScreen(this, level));
            y += STEP;
        }
        Optional<? extends Holder<Dialog>> additions = getCustomAdditions();
        // At most one dialog button is added; getCustomAdditions already reduces several entries
        // to one dialog.
        if (additions.isPresent()) {
            Holder<Dialog> dialog = additions.get();
            add(new GalteVikButton(x, y, BUTTON_W, BUTTON_H, dialog.value().common().computeExternalTitle(),
                    b -> this.minecraft.player.connection.showDialog(dialog, this)));
            y += STEP;
        }

        // GalteVik own menu + admin shortcuts
        y += 12;
        this.sectionGalteVikY = y;
        add(new GalteVikButton(x, y, BUTTON_W, BUTTON_H, Component.translatable("galtevik.menu.client"),
                b -> this.minecraft.gui.setScreen(new GalteVikMenuScreen(this))));
        y += STEP;
        // admin actions and friends share one row
        pair(x, y, half,
                Component.translatable("galtevik.pause.actions"), AdminActionsScreen::new,
                Component.translatable("galtevik.pause.friends"), FriendsScreen::new);
        y += STEP;
        GalteVikServer.AdminPerms ap = GalteVikServer.adminPerms();
        if (ap.luckperms() || ap.lag()) {
            // LuckPerms and the server-lag monitor share one row; each button
            // shows only when permitted
            boolean both = ap.luckperms() && ap.lag();
            if (ap.luckperms()) {
                add(new GalteVikButton(x, y, both ? half : BUTTON_W, BUTTON_H,
                        Component.translatable("galtevik.pause.luckperms"),
                        b -> this.minecraft.gui.setScreen(new LuckPermsScreen(this))));
            }
            if (ap.lag()) {
                add(new GalteVikButton(both ? x + half + 4 : x, y, both ? BUTTON_W - half - 4 : BUTTON_W, BUTTON_H,
                        Component.translatable("galtevik.lag.title"),
                        b -> this.minecraft.gui.setScreen(new LagScreen(this))));
            }
            y += STEP;
        }
        if (ap.panel() || ap.reports()) {
            // the player panel shares a row with reports; each button shows
            // only when permitted
            int open = GalteVikServer.reportsOpen();
            boolean both = ap.panel() && ap.reports();
            if (ap.panel()) {
                add(new GalteVikButton(x, y, both ? half : BUTTON_W, BUTTON_H,
                        Component.translatable("galtevik.pause.panel"),
                        b -> this.minecraft.gui.setScreen(new PlayerPanelScreen(null))));
            }
            if (ap.reports()) {
                add(new GalteVikButton(both ? x + half + 4 : x, y, both ? BUTTON_W - half - 4 : BUTTON_W, BUTTON_H,
                        open > 0
                                ? Component.translatable("galtevik.pause.reports_count", open)
                                : Component.translatable("galtevik.pause.reports"),
                        open > 0 ? GalteVikButton.Style.PRIMARY : GalteVikButton.Style.SECONDARY,
                        b -> this.minecraft.gui.setScreen(new ReportsScreen())));
            }
            y += STEP;
        }

        // disconnect
        add(new GalteVikButton(x, y + 10, BUTTON_W, BUTTON_H,
                CommonComponents.disconnectButtonLabel(this.minecraft.isLocalServer()),
                GalteVikButton.Style.GHOST, b -> {
                    // The button is deactivated before draft-report handling; the disconnect
                    // itself runs only through the callback passed to draftReportHandled.
                    b.active = false;
                    this.minecraft.getReportingContext()
                            .draftReportHandled(this.minecraft, this,
                                    () -> this.minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE),
                                    true);
                }));
    }

    /**
     * Adds two side-by-side buttons with a 4px gap; each target screen is built by its supplier
     * only when clicked.
     */
    private void pair(int x, int y, int half, Component a, Supplier<Screen> ao,
                      Component b, Supplier<Screen> bo) {
        add(new GalteVikButton(x, y, half, BUTTON_H, a,
                btn -> this.minecraft.gui.setScreen(ao.get())));
        add(new GalteVikButton(x + half + 4, y, BUTTON_W - half - 4, BUTTON_H, b,
                btn -> this.minecraft.gui.setScreen(bo.get())));
    }

    /**
     * Records the button for fading, registers it as a widget, and returns the registered button
     * so callers can adjust it.
     */
    private GalteVikButton add(GalteVikButton button) {
        this.menuButtons.add(button);
        return addRenderableWidget(button);
    }

    /** The pause-screen dialog additions, or the server links dialog when there are none. */
    protected Optional<? extends Holder<Dialog>> getCustomAdditions() {
        // With no player there is no connection registry, so no dialog; init then adds no
        // additions row.
        if (this.minecraft.player == null) {
            return Optional.empty();
        }
        Registry<Dialog> registry = this.minecraft.player.connection.registryAccess().lookupOrThrow(Registries.DIALOG);
        Optional<? extends HolderSet<Dialog>> custom = registry.get(DialogTags.PAUSE_SCREEN_ADDITIONS);
        // One tagged dialog is returned directly; several resolve to the CUSTOM_OPTIONS dialog,
        // which the registry may not contain.
        if (custom.isPresent() && custom.get().size() > 0) {
            return custom.get().size() == 1
                    ? Optional.of(custom.get().get(0))
                    : registry.get(Dialogs.CUSTOM_OPTIONS);
        }
        // With no tagged additions, the server links dialog is offered only if the server sent
        // links.
        return this.minecraft.player.connection.serverLinks().isEmpty()
                ? Optional.empty()
                : registry.get(Dialogs.SERVER_LINKS);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        // The blur is drawn only while this screen is the one being shown.
        if (this.minecraft.gui.screen() == this) {
            extractBlurredBackground(graphics);
        }
        // The scrim covers the button column plus 120px, fading from dark at the left edge to
        // transparent.
        int panel = left() + BUTTON_W + 120;
        Theme.horizontalGradient(graphics, 0, 0, panel, this.height, 0xE0060607, 0x00060607);
        // Darkens the bottom 60px behind the footer text.
        graphics.fillGradient(0, this.height - 60, this.width, this.height, 0x00000000, 0x90060607);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        // Fade runs from 0 to 1 over 300 ms after openedAt: 150 ms gives 0.5, and later it stays
        // at 1.
        float fade = Math.min(1.0f, (Util.getMillis() - this.openedAt) / (float) FADE_MS);
        for (GalteVikButton button : this.menuButtons) {
            button.setAlpha(fade);
        }

        int x = left();
        // Header sits 44px above the first button; the floor of 48 on menuY0 keeps logoY at 4 or
        // more.
        int logoY = this.menuY0 - 44;
        // Scales the whole 512x128 logo texture into a 96x24 area.
        graphics.blit(RenderPipelines.GUI_TEXTURED, GalteVikTitleScreen.LOGO,
                x - 3, logoY, 0.0f, 0.0f, 96, 24, 512, 128, 512, 128);
        Theme.text(graphics, Theme.ui(Component.translatable("galtevik.pause.title")),
                x + 1, logoY + 26, Theme.withAlpha(0xFFA3A3AB, fade));

        Theme.small(graphics, Theme.bold(Component.translatable("galtevik.pause.section.galtevik")),
                x, this.sectionGalteVikY - 9, Theme.withAlpha(0xFF74747C, fade), 0.8f);

        // Widgets are drawn after the header and before the info panel, so the panel draws over
        // anything beneath it.
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);

        infoPanel(graphics, fade);

        Component author = Theme.ui(Component.translatable("galtevik.menu.author", "maker.example"));
        Theme.text(graphics, author, this.width - Theme.width(author) - 10, this.height - 14,
                Theme.withAlpha(0xFF74747C, fade));
        Theme.text(graphics, Theme.ui("GalteVik " + GalteVikClient.version()),
                x, this.height - 14, Theme.withAlpha(0xFF74747C, fade));
    }

    // --- info panel ------------------------------------------------------

    private void infoPanel(GuiGraphicsExtractor graphics, float fade) {
        // Parallel lists: row() appends to both, so colors.get(i) belongs to rows.get(i).
        List<Component[]> rows = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        ServerData server = this.minecraft.getCurrentServer();
        // Shows the world name in singleplayer, the server address in multiplayer, and "?" when
        // neither is known.
        String where = this.minecraft.isLocalServer() && this.minecraft.getSingleplayerServer() != null
                ? this.minecraft.getSingleplayerServer().getWorldData().getLevelName()
                : (server != null ? server.ip : "?");
        if (this.minecraft.getConnection() != null) {
            row(rows, colors, "galtevik.pause.info.players",
                    String.valueOf(this.minecraft.getConnection().getOnlinePlayers().size()), 0xFFF4F4F8);
            // ping is only shown when connected to a remote server
            PlayerInfo self = this.minecraft.player != null
                    ? this.minecraft.getConnection().getPlayerInfo(this.minecraft.player.getUUID()) : null;
            if (self != null && !this.minecraft.isLocalServer()) {
                // Colour bands: below 80 ms, 80 to 199 ms, and 200 ms or more.
                int ping = self.getLatency();
                row(rows, colors, "galtevik.pause.info.ping", ping + " ms",
                        ping < 80 ? 0xFF4ADE80 : ping < 200 ? 0xFFFACC15 : 0xFFF87171);
            }
        }
        // Server TPS from GalteVik is preferred. A value of zero or less hides the row. The text
        // is capped at 20, but the colour uses the raw value.
        double tps = GalteVikServer.connected() ? GalteVikServer.tps() : TpsTracker.tps();
        if (tps > 0) {
            row(rows, colors, "galtevik.pause.info.tps", String.format("%.1f", Math.min(20.0, tps)),
                    TpsTracker.color(tps));
        }
        GalteVikServer.Rank rank = GalteVikServer.selfRank();
        if (rank != null) {
            row(rows, colors, "galtevik.pause.info.rank", rank.name(), 0xFF000000 | rank.color());
        }
        // Whole minutes: 125 shows as "2 h 5 min", 59 as "59 min".
        long session = GalteVikClient.sessionMillis() / 60000L;
        row(rows, colors, "galtevik.pause.info.session",
                session >= 60 ? (session / 60) + " h " + (session % 60) + " min" : session + " min", 0xFFF4F4F8);
        if (NetworkClient.connected()) {
            // Shows online friends over total friends, and only while the network client is
            // connected.
            long on = NetworkClient.friends().stream().filter(NetworkClient.Friend::online).count();
            row(rows, colors, "galtevik.pause.info.friends", on + " / " + NetworkClient.friends().size(), 0xFFF4F4F8);
        }
        // The plugin row is always present; without the server side it shows "-" in the muted
        // colour.
        row(rows, colors, "galtevik.pause.info.plugin",
                GalteVikServer.connected() ? "GalteVik " + GalteVikServer.serverVersion() : "-",
                GalteVikServer.connected() ? Theme.BRAND_PALE : 0xFF74747C);

        // Height is 40px of header plus 13 per row: 5 rows give 105.
        int h = 15 + 25 + rows.size() * 13;
        int x1 = this.width - 12;
        int x0 = x1 - INFO_W;
        // Centred vertically, but never closer than 12px to the top.
        int y0 = Math.max(12, (this.height - h) / 2);
        int y1 = y0 + h;
        // Shadow alpha scales from 0 to 90 as the fade runs.
        Theme.shadow(graphics, x0, y0, x1, y1, (int) (90 * fade));
        Theme.panel(graphics, x0, y0, x1, y1, Theme.withAlpha(0xF2111113, fade));
        Theme.ring(graphics, x0, y0, x1, y1, Theme.withAlpha(0x1CFFFFFF, fade));
        Theme.dot(graphics, x0 + 12, y0 + 14, 4, Theme.withAlpha(0xFF4ADE80, fade));
        // The location is fitted to INFO_W-30 = 138px so it does not run past the right edge.
        Theme.text(graphics, Theme.fit(where, INFO_W - 30, 1.0f, true), x0 + 19, y0 + 9,
                Theme.withAlpha(0xFFF4F4F8, fade));
        Theme.small(graphics,
                Theme.ui(Component.translatable(this.minecraft.isLocalServer()
                        ? "galtevik.pause.info.singleplayer" : "galtevik.pause.info.multiplayer")),
                x0 + 19, y0 + 21, Theme.withAlpha(0xFF74747C, fade), 0.8f);
        Theme.hairline(graphics, x0 + 10, x1 - 10, y0 + 33, Theme.withAlpha(0x1CFFFFFF, fade));

        // Rows start below the hairline at +33; labels are left-aligned and values right-aligned
        // 10px inside the panel.
        int y = y0 + 38;
        for (int i = 0; i < rows.size(); i++) {
            Component label = rows.get(i)[0];
            Component value = rows.get(i)[1];
            Theme.text(graphics, label, x0 + 10, y, Theme.withAlpha(0xFFA3A3AB, fade));
            Theme.text(graphics, value, x1 - 10 - Theme.width(value), y, Theme.withAlpha(colors.get(i), fade));
            y += 13;
        }
    }

    /**
     * Values are fitted to INFO_W-78 = 90px so they stay clear of the label on the left.
     */
    private static void row(List<Component[]> rows, List<Integer> colors, String key, String value, int color) {
        rows.add(new Component[]{Theme.ui(Component.translatable(key)), Theme.fit(value, INFO_W - 78, 1.0f, false)});
        colors.add(color);
    }

    @Override
    public boolean showsPauseMenu() {
        return true;
    }

    /**
     * Swap in the GalteVik pause menu (Classic or Modern variant) when enabled.
     */
    public static @Nullable Screen replace(Screen screen) {
        // The customTitleScreen flag also controls this pause menu; null means keep the given
        // screen.
        if (!GalteVikClient.config().customTitleScreen) {
            return null;
        }
        // Only pause screens that show the full menu are replaced, and an instance of this class
        // is left as it is.
        if (screen instanceof PauseScreen pause && pause.showsPauseMenu()
                && !(screen instanceof GalteVikPauseScreen)) {
            return GalteVikClient.config().modernUi()
                    ? new ModernPauseScreen() : new GalteVikPauseScreen();
        }
        return null;
    }
}
