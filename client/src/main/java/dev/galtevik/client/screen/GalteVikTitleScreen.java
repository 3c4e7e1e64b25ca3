/*
 * Draws a custom title screen over the panorama: a logo, a left column of buttons, a player card
 * and a build line. init stacks the buttons from just above mid-height and stores them in
 * menuButtons, except the corner style switch. extractRenderState derives an eased fade from
 * openedAt for the logo and footer and staggers each listed button's alpha by its index. The style
 * switch is never in that list, so it is never faded. LOGO is public because the pause screen
 * draws the same texture.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.Theme;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.SafetyScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

/**
 * GalteVik's own title screen: the logo, a left button column, a player card
 * and build info, drawn over the panorama with the shared {@link Theme}.
 */
public class GalteVikTitleScreen extends Screen {

    /**
     * Chosen once, when the class loads, from Theme.PLAYER_MODE.
     */
    public static final Identifier LOGO = Identifier.fromNamespaceAndPath("galtevik",
            Theme.PLAYER_MODE ? "textures/gui/logo_player.png" : "textures/gui/logo.png");

    private static final int BUTTON_W = 170;
    private static final int BUTTON_H = 20;
    private static final int LOGO_W = 192;
    private static final int LOGO_H = 48;
    private static final int FADE_MS = 700;
    private static final URI HOSTING_URL = URI.create("https://hosting.example/");
    private static final String AUTHOR = "maker.example";

    private final List<GalteVikButton> menuButtons = new ArrayList<>();
    private long openedAt;

    public GalteVikTitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    private int left() {
        return Math.max(20, this.width / 14);
    }

    @Override
    protected void init() {
        // Set only on the first init, so rebuilding the layout after a resize keeps the
        // animation's start time.
        if (this.openedAt == 0L) {
            this.openedAt = Util.getMillis();
        }
        this.menuButtons.clear();
        int x = left();
        // The column starts 18px above mid-height; the render pass derives the logo position from
        // the same value.
        int y = this.height / 2 - 18;
        int step = 24;

        add(new GalteVikButton(x, y, BUTTON_W, BUTTON_H, Component.translatable("menu.singleplayer"),
                GalteVikButton.Style.PRIMARY, b -> this.minecraft.gui.setScreen(new SelectWorldScreen(this))));
        // The y += step inside the argument moves y down one row before each later button is
        // built.
        GalteVikButton multiplayer = add(new GalteVikButton(x, y += step, BUTTON_W, BUTTON_H,
                Component.translatable("menu.multiplayer"), b -> this.minecraft.gui.setScreen(
                this.minecraft.options.skipMultiplayerWarning
                        ? new JoinMultiplayerScreen(this)
                        : new SafetyScreen(this))));
        // Inactive when the client does not allow multiplayer.
        multiplayer.active = this.minecraft.allowsMultiplayer();

        add(new GalteVikButton(x, y += step, BUTTON_W, BUTTON_H, Component.translatable("galtevik.menu.client"),
                b -> this.minecraft.gui.setScreen(new GalteVikMenuScreen(this))));
        int half = (BUTTON_W - 4) / 2;
        add(new GalteVikButton(x, y += step, half, BUTTON_H, Component.translatable("menu.options"),
                b -> this.minecraft.gui.setScreen(new OptionsScreen(this, this.minecraft.options))));
        add(new GalteVikButton(x + half + 4, y, BUTTON_W - half - 4, BUTTON_H,
                Component.translatable("galtevik.menu.hosting"),
                b -> ConfirmLinkScreen.confirmLinkNow(this, HOSTING_URL, true)));
        // The quit button goes one step plus 8px below the options row; y is not advanced because
        // it is the last button.
        add(new GalteVikButton(x, y + step + 8, BUTTON_W, BUTTON_H, Component.translatable("menu.quit"),
                GalteVikButton.Style.GHOST, b -> this.minecraft.stop()));

        // style switch in the corner: moves to the Modern UI
        Component style = Component.translatable("galtevik.style.classic_short");
        // Button width is the label width plus 16px of padding; the button sits 12px from the
        // top-right corner.
        int sw = Theme.width(Theme.ui(style)) + 16;
        // Added without add(), so it stays out of menuButtons and its alpha is never changed by
        // the fade.
        addRenderableWidget(new GalteVikButton(this.width - sw - 12, 12, sw, 18, style,
                GalteVikButton.Style.GHOST, b -> {
            // The style choice is saved before a new TitleScreen is opened, so it persists.
            GalteVikClient.config().uiStyle = "modern";
            GalteVikClient.config().save();
            this.minecraft.gui.setScreen(new TitleScreen());
        }));
    }

    private GalteVikButton add(GalteVikButton button) {
        this.menuButtons.add(button);
        return addRenderableWidget(button);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        extractPanorama(graphics, a);
        // a left scrim so the logo and menu read against the panorama,
        // fading out toward the centre
        int panel = left() + BUTTON_W + 140;
        Theme.horizontalGradient(graphics, 0, 0, panel, this.height, 0xF0060607, 0x00060607);
        // Darkens the bottom 70px behind the footer, and the next line darkens the top 50px.
        graphics.fillGradient(0, this.height - 70, this.width, this.height, 0x00000000, 0xB0060607);
        graphics.fillGradient(0, 0, this.width, 50, 0x80060607, 0x00000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        // staggered fade-in: the logo slides in, then the buttons fade in one by one
        float t = Math.min(1.0f, (Util.getMillis() - this.openedAt) / (float) FADE_MS);
        // Cubic ease-out: at t = 0.5 logoFade is 1 - 0.125 = 0.875, so most of the motion happens
        // early.
        float logoFade = 1.0f - (1.0f - t) * (1.0f - t) * (1.0f - t);

        int x = left();
        // The logo top sits LOGO_H + 26 above the column start: height 240 gives 120-18-48-26 =
        // 28.
        int logoY = this.height / 2 - 18 - LOGO_H - 26;
        // The logo slides up by 12px at the start down to 0: logoFade 0.875 gives 1.5, truncated
        // to 1.
        int slide = (int) ((1.0f - logoFade) * 12.0f);
        graphics.blit(RenderPipelines.GUI_TEXTURED, LOGO, x - 6, logoY - slide,
                0.0f, 0.0f, LOGO_W, LOGO_H, 512, 128, 512, 128);
        Theme.text(graphics, Theme.ui(Component.translatable("galtevik.menu.tagline")),
                x + 1, logoY + LOGO_H + 2 - slide,
                Theme.withAlpha(0xFFA3A3AB, logoFade));

        for (int i = 0; i < this.menuButtons.size(); i++) {
            // Each button starts 0.08 later than the one before and fades over the remaining span.
            // Button 2 at t = 0.5 gets 0.34/0.84 ≈ 0.40, and the clamp keeps it at 0 before its
            // delay.
            float delay = i * 0.08f;
            float btnT = Math.max(0.0f, Math.min(1.0f, (t - delay) / (1.0f - delay)));
            this.menuButtons.get(i).setAlpha(btnT);
        }

        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);

        String version = "Minecraft " + SharedConstants.getCurrentVersion().name()
                + "  \u00b7  GalteVik " + GalteVikClient.version() + " Alpha";
        Theme.text(graphics, Theme.ui(version), x, this.height - 14, Theme.withAlpha(0xFF74747C, logoFade));

        Component author = Theme.ui(Component.translatable("galtevik.menu.author", AUTHOR));
        Theme.text(graphics, author, this.width - Theme.width(author) - 10, this.height - 14,
                Theme.withAlpha(0xFF74747C, logoFade));

        // logged-in player card, bottom-right above the build line
        Component player = Theme.ui(Component.translatable("galtevik.menu.player",
                this.minecraft.getUser().getName()));
        // The card width leaves 15px on the left for the status dot plus 7px of right padding.
        int pw = Theme.width(player) + 22;
        int px = this.width - pw - 10;
        int py = this.height - 38;
        Theme.panel(graphics, px, py, px + pw, py + 16, Theme.withAlpha(0xCC111113, logoFade));
        Theme.ring(graphics, px, py, px + pw, py + 16, Theme.withAlpha(0x1CFFFFFF, logoFade));
        Theme.dot(graphics, px + 9, py + 8, 4, Theme.withAlpha(0xFF4ADE80, logoFade));
        Theme.text(graphics, player, px + 15, py + 4, Theme.withAlpha(0xFFF4F4F8, logoFade));
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
