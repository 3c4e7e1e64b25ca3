/*
 * Shows the disconnection reason, wrapped to at most six lines, in a card above a left-to-right
 * row of buttons, with every position computed from the bottom up in init. A static server set
 * through remember persists across screen instances and drives both the optional reconnect button
 * and the status line. Rendering reuses the card bounds and wrapped lines stored by init, so init
 * must run before extractRenderState.
 */
package dev.galtevik.client.screen;

import com.mojang.blaze3d.Blaze3D;

import dev.galtevik.client.ui.LoadingStyle;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.Theme;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * The disconnect screen: the reason in a card under a headline, with reconnect, back, report-link
 * and report-folder buttons, and a status line naming the last server.
 */
public class ModernDisconnectedScreen extends Screen {
    /** Last server remembered for the reconnect button. */
    private static @Nullable ServerData lastServer;

    private final @Nullable Screen parent;
    private final DisconnectionDetails details;
    private final Component backText;
    private List<FormattedCharSequence> reason = List.of();
    /**
     * Set in init and read every frame; they stay at zero until init has run.
     */
    private int cardTop, cardBottom, cardW;

    public ModernDisconnectedScreen(@Nullable Screen parent, Component title, DisconnectionDetails details, Component backText) {
        super(title);
        this.parent = parent;
        this.details = details;
        this.backText = backText;
    }

    /**
     * A null argument is ignored, so it never clears the server remembered earlier.
     */
    public static void remember(@Nullable ServerData server) {
        if (server != null) {
            lastServer = server;
        }
    }

    @Override
    protected void init() {
        // The card is capped at 440 and otherwise leaves a 22-pixel margin on each side, and the
        // reason wraps 24 pixels narrower for 12 pixels of inner padding. For example, a width of
        // 300 gives cardW 256 and a wrap width of 232.
        cardW = Math.min(440, this.width - 44);
        this.reason = this.font.split(this.details.reason(), cardW - 24);
        int lines = Math.min(reason.size(), 6);

        // The buttons sit 66 pixels above the bottom: 30 for the status line, a 12-pixel gap and
        // the 24-pixel button height. For example, height 240 with three reason lines gives
        // buttonsY 174, cardBottom 162 and cardTop 162-16-33=113.
        int buttonsY = this.height - 30 - 12 - 24;
        cardBottom = buttonsY - 12;
        cardTop = cardBottom - 16 - lines * 11;

        // x advances by each button's width plus 6, so a button skipped by its condition leaves no
        // gap.
        int x = 22;
        if (lastServer != null) {
            // The local copy makes the click reconnect to the server remembered at init time, even
            // if remember is called again later.
            final ServerData server = lastServer;
            Component label = Component.translatable("galtevik.disconnect.reconnect", server.name);
            int w = Math.min(220, this.font.width(label) + 40);
            addRenderableWidget(new GalteVikButton(x, buttonsY, w, 24, label,
                    GalteVikButton.Style.PRIMARY,
                    b -> ConnectScreen.startConnecting(this.parent != null ? this.parent : new TitleScreen(),
                            this.minecraft, ServerAddress.parseString(server.ip), server, false, null)));
            x += w + 6;
        }

        // Without a parent, or when multiplayer is not allowed, the back button is labelled for
        // the title screen and opens a new one instead of using backText.
        boolean multiplayer = this.minecraft.allowsMultiplayer() && this.parent != null;
        Component back = multiplayer ? this.backText : Component.translatable("gui.toTitle");
        int bw = this.font.width(back) + 28;
        addRenderableWidget(new GalteVikButton(x, buttonsY, bw, 24, back,
                GalteVikButton.Style.SECONDARY,
                b -> this.minecraft.gui.setScreen(multiplayer ? this.parent : new TitleScreen())));
        x += bw + 6;

        if (this.details.bugReportLink().isPresent()) {
            URI link = this.details.bugReportLink().get();
            Component l = Component.translatable("gui.report_to_server");
            int lw = this.font.width(l) + 28;
            addRenderableWidget(new GalteVikButton(x, buttonsY, lw, 24, l,
                    b -> ConfirmLinkScreen.confirmLinkNow(this, link, false)));
            x += lw + 6;
        }
        if (this.details.report().isPresent()) {
            Path report = this.details.report().get();
            Component l = Component.translatable("gui.open_report_dir");
            addRenderableWidget(new GalteVikButton(x, buttonsY, this.font.width(l) + 28, 24, l,
                    b -> Blaze3D.openPath(report.getParent())));
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        LoadingStyle.kinoBackground(g, this.width, this.height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        LoadingStyle.kinoLogo(g);

        int x0 = 22, x1 = x0 + cardW;
        Theme.panel(g, x0, cardTop, x1, cardBottom, 0xD80D0D10);
        Theme.ring(g, x0, cardTop, x1, cardBottom, 0x24F87171);
        int y = cardTop + 9;
        // Stops at six lines to match the height init reserved, so longer reasons are cut off.
        for (int i = 0; i < reason.size() && i < 6; i++) {
            g.text(this.font, reason.get(i), x0 + 12, y, 0xFFE4E4E7, false);
            y += 11;
        }

        // Headline above the reason card.
        LoadingStyle.kinoHeadline(g, 22, cardTop - 10, Math.min(this.width - 44, 420),
                Component.translatable("galtevik.disconnect.caps"), this.title, true);

        // Status line from the remembered server.
        Theme.hairline(g, 22, this.width - 22, this.height - 30, 0x1AFFFFFF);
        if (lastServer != null) {
            Component where = Theme.ui(Component.translatable("galtevik.disconnect.server", lastServer.name, lastServer.ip));
            // The fit width is divided by the 0.85 draw scale so that the scaled text spans the
            // space between the 22-pixel margins.
            Theme.small(g, Theme.fit(where.getString(), (int) ((this.width - 44) / 0.85f), 0.85f, false),
                    24, this.height - 19, 0xFF74747C, 0.85f);
        }
        // Called last so the buttons are drawn over the card and the headline.
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
