/*
 * A replacement disconnect screen: it shows the reason in a card and offers buttons to reconnect
 * to the last remembered server, go back, report to the server or open the report folder.
 * remember() stores the server in a static field. init decides once whether to schedule an
 * automatic reconnect, and tick counts down, updates the reconnect label and calls connect when
 * the time is up. The static attempts counter is shared by successive instances, so repeated
 * failures lengthen the delay until MAX_ATTEMPTS stops the automation.
 */
package dev.galtevik.client.screen;

import com.mojang.blaze3d.Blaze3D;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.net.ServerVersions;
import dev.galtevik.client.ui.LoadingStyle;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.Theme;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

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
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * Zastępca ekranu rozłączenia:
 *   - ponowne łączenie z ostatnim serwerem (także automatyczne, z odliczaniem i anulowaniem),
 *   - bez automatu, gdy powód wygląda na bana albo whitelistę,
 *   - twardy sufit prób automatycznego łączenia.
 */
public class ModernDisconnectedScreen extends Screen {
    /** Ostatni serwer, na którym byliśmy. */
    private static @Nullable ServerData lastServer;
    /**
     * Once this many connections have been made, init no longer schedules an automatic reconnect;
     * the manual button stays.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Static, so it counts across the screens that follow each failed reconnect; connect
     * increments it.
     */
    private static int attempts;

    private final @Nullable Screen parent;
    private final DisconnectionDetails details;
    private final Component backText;
    /**
     * Wrapped reason lines; only the first 6 are sized for and drawn.
     */
    private List<FormattedCharSequence> reason = List.of();
    private int cardTop;
    private int cardBottom;
    private int cardW;
    /** -1 = jeszcze nie ustalone, >0 = odliczanie trwa, 0 = nieaktywne. */
    private long reconnectAt = -1L;
    private @Nullable GalteVikButton reconnect;

    public ModernDisconnectedScreen(@Nullable Screen parent, Component title, DisconnectionDetails details, Component backText) {
        super(title);
        this.parent = parent;
        this.details = details;
        this.backText = backText;
        // The counter restarts from zero only when sessionMillis() reports more than 60 000.
        if (GalteVikClient.sessionMillis() > 60_000) {
            attempts = 0;
        }
    }

    /** Każde połączenie zwiększa licznik prób i kończy odliczanie. */
    private void connect(ServerData server) {
        attempts++;
        reconnectAt = 0L;
        ServerVersions.autoDetect();
        ConnectScreen.startConnecting(parent != null ? parent : new TitleScreen(), minecraft,
                ServerAddress.parseString(server.ip), server, false, null);
    }

    private boolean banned() {
        String text = details.reason().getString().toLowerCase(Locale.ROOT);
        // Matched as lowercase substrings of the reason in English and Polish forms, so "You are
        // banned" hits "ban" and disables the automatic reconnect.
        return text.contains("ban") || text.contains("zbanowan") || text.contains("whitelist") || text.contains("biał");
    }

    /**
     * A null server is ignored, so the previous one stays remembered.
     */
    public static void remember(@Nullable ServerData server) {
        if (server != null) {
            lastServer = server;
        }
    }

    @Override
    protected void init() {
        // Width is at most 440, with a 22 pixel margin on each side.
        cardW = Math.min(440, this.width - 44);
        this.reason = this.font.split(this.details.reason(), cardW - 24);

        int lines = Math.min(this.reason.size(), 6);
        // The button row sits 66 pixels above the bottom: a 30 pixel footer, a 12 pixel gap and
        // the 24 pixel button height. For height 480 this gives buttonsY 414 and cardBottom 402,
        // and 3 lines give cardTop 402 - 16 - 33 = 353.
        int buttonsY = this.height - 30 - 12 - 24;
        this.cardBottom = buttonsY - 12;
        this.cardTop = this.cardBottom - 16 - lines * 11;

        int x = 22;
        if (lastServer != null) {
            ServerData server = lastServer;
            // Odliczanie startuje raz, na pierwszym init — ekran potrafi się przeinicjalizować.
            if (reconnectAt < 0) {
                // The delay grows with earlier attempts: 10 s after none and 30 s after two; 0
                // means no countdown.
                reconnectAt = GalteVikClient.config().autoReconnect && attempts < MAX_ATTEMPTS && !banned()
                        ? Util.getMillis() + 10_000L * (attempts + 1) : 0L;
            }
            Component label = Component.translatable("galtevik.disconnect.reconnect", server.name);
            // Width is the label width plus 64, capped at 240.
            int w = Math.min(240, font.width(label) + 64);
            this.reconnect = this.addRenderableWidget(new GalteVikButton(x, buttonsY, w, 24, label,
                    GalteVikButton.Style.PRIMARY, button -> connect(server)));
            x += w + 6;
            // The cancel button exists only while a countdown is scheduled at init time.
            if (reconnectAt > 0) {
                Component cancel = Component.translatable("galtevik.disconnect.auto_cancel");
                int cw = font.width(cancel) + 28;
                // Cancelling stops the countdown, hides this button and restores the reconnect
                // label without seconds.
                this.addRenderableWidget(new GalteVikButton(x, buttonsY, cw, 24, cancel, GalteVikButton.Style.SECONDARY, button -> {
                    reconnectAt = 0L;
                    button.visible = false;
                    if (reconnect != null) {
                        reconnect.setMessage(Component.translatable("galtevik.disconnect.reconnect", server.name));
                    }
                }));
                x += cw + 6;
            }
        }

        // Goes back to the parent only when multiplayer is allowed and a parent exists; otherwise
        // it opens the title screen.
        boolean multiplayer = this.minecraft.allowsMultiplayer() && this.parent != null;
        Component back = multiplayer ? this.backText : Component.translatable("gui.toTitle");
        int bw = font.width(back) + 28;
        this.addRenderableWidget(new GalteVikButton(x, buttonsY, bw, 24, back, GalteVikButton.Style.SECONDARY,
                button -> minecraft.gui.setScreen(multiplayer ? this.parent : new TitleScreen())));
        x += bw + 6;

        // The optional buttons continue the same row, each moving x right by its width plus 6.
        if (this.details.bugReportLink().isPresent()) {
            URI link = this.details.bugReportLink().get();
            Component reportLabel = Component.translatable("gui.report_to_server");
            int lw = font.width(reportLabel) + 28;
            this.addRenderableWidget(new GalteVikButton(x, buttonsY, lw, 24, reportLabel,
                    button -> ConfirmLinkScreen.confirmLinkNow(this, link, false)));
            x += lw + 6;
        }
        if (this.details.report().isPresent()) {
            Path report = this.details.report().get();
            Component dirLabel = Component.translatable("gui.open_report_dir");
            this.addRenderableWidget(new GalteVikButton(x, buttonsY, font.width(dirLabel) + 28, 24, dirLabel,
                    button -> Blaze3D.openPath(report.getParent())));
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        LoadingStyle.kinoBackground(graphics, this.width, this.height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        LoadingStyle.kinoLogo(graphics);
        int x0 = 22;
        int x1 = x0 + cardW;
        Theme.panel(graphics, x0, this.cardTop, x1, this.cardBottom, 0xD80D0D10);
        Theme.ring(graphics, x0, this.cardTop, x1, this.cardBottom, 0x24F87171);

        int y = this.cardTop + 9;
        for (int i = 0; i < this.reason.size() && i < 6; i++) {
            graphics.text(this.font, this.reason.get(i), x0 + 12, y, 0xFFE4E4E7, false);
            y += 11;
        }

        // Drawn after the card, with its baseline 10 pixels above the card top.
        LoadingStyle.kinoHeadline(graphics, 22, this.cardTop - 10, Math.min(this.width - 44, 420),
                Component.translatable("galtevik.disconnect.caps"), this.title, true);

        Theme.hairline(graphics, 22, this.width - 22, this.height - 30, 0x1AFFFFFF);
        if (lastServer != null) {
            Component where = Theme.ui(Component.translatable("galtevik.disconnect.server", lastServer.name, lastServer.ip));
            // The width is divided by the 0.85 scale so that the fitted text spans the scaled
            // footer width.
            Theme.small(graphics, Theme.fit(where.getString(), (int) ((this.width - 44) / 0.85F), 0.85F, false),
                    24, this.height - 19, 0xFF74747C, 0.85F);
        }

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void tick() {
        if (reconnectAt > 0 && lastServer != null) {
            // Seconds are rounded up: 9001 ms left shows 10 and 1 ms shows 1.
            long left = reconnectAt - Util.getMillis();
            if (left <= 0) {
                // connect sets reconnectAt to 0, so this fires only once.
                connect(lastServer);
            } else if (reconnect != null) {
                reconnect.setMessage(Component.translatable("galtevik.disconnect.reconnect_in", lastServer.name, (left + 999) / 1000));
            }
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape does nothing here, so the screen is left only through its buttons or a reconnect.
        return false;
    }
}
