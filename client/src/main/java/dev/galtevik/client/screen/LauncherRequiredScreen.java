/*
 * Shows a blocking notice card with wrapped text, a button that opens a confirmation to visit the
 * launcher site, and a button that stops the client. init computes the card's vertical position
 * from the number of wrapped lines and places both buttons inside it, and the render method
 * redraws the card at that position. The card width formula appears in both init and the render
 * method and must stay identical so the text and buttons line up.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.ui.LoadingStyle;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.net.URI;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Tells the player that the GalteVik launcher is required. Escape doesn't close it, so the
 * only exits are downloading the launcher or quitting.
 */
public class LauncherRequiredScreen extends Screen {

    private static final String SITE = "https://launcher-site.example";

    private List<FormattedCharSequence> lines = List.of();
    private int cardTop;
    private int cardBottom;

    public LauncherRequiredScreen() {
        super(Component.translatable("galtevik.launcher_required.title"));
    }

    @Override
    protected void init() {
        int cw = Math.min(340, this.width - 40);
        // Text is wrapped 32 px narrower than the card to leave 16 px padding on each side.
        this.lines = this.font.split(Component.translatable("galtevik.launcher_required.text"), cw - 32);

        // Card height is 84 px of header, 11 px per text line and 52 px for the two buttons; 4
        // lines give 180.
        int h = 84 + lines.size() * 11 + 52;
        // The card is centered vertically but never starts higher than 10 px from the top on short
        // windows.
        this.cardTop = Math.max(10, (this.height - h) / 2);
        this.cardBottom = this.cardTop + h;

        int x = this.width / 2 - 100;
        // Buttons start 62 px above the card bottom, and the second sits 26 px below the first (22
        // px height plus a 4 px gap).
        int y = this.cardBottom - 14 - 52 + 4;
        this.addRenderableWidget(new GalteVikButton(x, y, 200, 22,
                Component.translatable("galtevik.launcher_required.download"), GalteVikButton.Style.PRIMARY,
                btn -> ConfirmLinkScreen.confirmLinkNow(this, URI.create(SITE), false)));
        this.addRenderableWidget(new GalteVikButton(x, y + 26, 200, 22,
                Component.translatable("menu.quit"), GalteVikButton.Style.SECONDARY,
                btn -> this.minecraft.stop()));
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // loading-style backdrop at full opacity
        LoadingStyle.background(graphics, this.width, this.height, 1.0f);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int cw = Math.min(340, this.width - 40);
        int x0 = this.width / 2 - cw / 2;
        GalteVikWindow.glass(graphics, x0, this.cardTop, x0 + cw, this.cardBottom);

        Theme.icon(graphics, "galtevik", this.width / 2 - 11, this.cardTop + 12, 22, Theme.BRAND_LIGHT);
        Theme.centered(graphics, Theme.bold(this.title), this.width / 2, this.cardTop + 42, 0xFFF4F4F8);

        // Text lines start 60 px into the card and step 11 px, matching the per-line height used
        // in init.
        int y = this.cardTop + 60;
        for (FormattedCharSequence line : this.lines) {
            graphics.text(this.font, line, this.width / 2 - this.font.width(line) / 2, y, 0xFFCFCFD6, false);
            y += 11;
        }

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
