/*
 * Draws a sidebar scoreboard panel, centred vertically at the right edge of the screen, for one
 * objective. It collects up to 15 visible scores in order, preformats each name and value into an
 * Entry, and sizes the panel from the widest title or row. It then paints the shadow, background,
 * tinted header strip and outline ring, followed by the centred title and one row per entry. All
 * geometry is recomputed on each call.
 */
package dev.galtevik.client.ui;

import dev.galtevik.client.GalteVikClient;

import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Nowoczesny scoreboard przy prawej krawędzi ekranu – ten sam styl co reszta HUD‑u
 * (wyróżniony tytuł, panel z tłem, wyrównane kolumny).
 */
public final class ModernScoreboard {

    /**
     * Highest score first; equal scores fall back to the owner string compared case-insensitively,
     * so ties are stable regardless of letter case.
     */
    private static final Comparator<PlayerScoreEntry> ORDER =
            Comparator.comparing(PlayerScoreEntry::value).reversed()
                    .thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER);

    private static final int ROW_H = 10;
    private static final int PAD = 6;
    private static final int HEAD_H = 16;

    private ModernScoreboard() {
    }

    /**
     * scoreWidth is measured once per row and reused for both panel sizing and right alignment; 0
     * means the formatted score is empty, and then the score column and its gap are skipped.
     */
    private record Entry(Component name, Component score, int scoreWidth) {
    }

    public static void render(GuiGraphicsExtractor g, Objective objective) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        Scoreboard scoreboard = objective.getScoreboard();
        NumberFormat format = objective.numberFormatOrDefault(StyledFormat.SIDEBAR_DEFAULT);

        // Sorting happens before limit, so the 15 kept rows are the top 15 by ORDER, not the first
        // 15 returned by the scoreboard.
        Entry[] entries = scoreboard.listPlayerScores(objective).stream()
                .filter(s -> !s.isHidden())
                .sorted(ORDER)
                .limit(15)
                .map(s -> {
                    Component name = Theme.ui(PlayerTeam.formatNameForTeam(
                            scoreboard.getPlayersTeam(s.owner()), s.ownerName()));
                    Component score = Theme.bold(s.formatValue(format).getString());
                    return new Entry(name, score, font.width(score));
                })
                .toArray(Entry[]::new);

        Component title = Theme.bold(objective.getDisplayName());
        int titleW = font.width(title);

        int width = titleW;
        for (Entry e : entries) {
            // A row needs name width plus an 8 px gap plus score width, e.g. 40 + 8 + 12 = 60; a
            // title of width 50 then gives a panel content width of 60.
            width = Math.max(width, font.width(e.name) + (e.scoreWidth > 0 ? 8 + e.scoreWidth : 0));
        }
        // PAD is added below the rows only when there is at least one; with 15 rows the body is 15
        // * 10 + 6 = 156 and h = 172, with no rows h is just the 16 px header.
        int bodyH = entries.length * ROW_H + (entries.length > 0 ? PAD : 0);
        int h = HEAD_H + bodyH;

        int x1 = g.guiWidth() - 4;
        int x0 = x1 - width - PAD * 2;
        // Vertically centred on the screen, then shifted 8 px down.
        int y0 = g.guiHeight() / 2 - h / 2 + 8;
        int y1 = y0 + h;
        // Without the hudBackground option a fixed half-transparent black is used instead of the
        // theme colour.
        int bg = GalteVikClient.config().hudBackground ? Theme.HUD_BG : 0x80000000;

        Theme.shadow(g, x0, y0, x1, y1, 96);
        Theme.panelLarge(g, x0, y0, x1, y1, bg);
        // akcent w pasku nagłówka
        g.enableScissor(x0, y0, x1, y0 + HEAD_H);
        // Repainting the whole panel shape under the header clip colours only the header strip
        // while keeping the panel's rounded top corners.
        Theme.panelLarge(g, x0, y0, x1, y1, Theme.tint(0xE6E8303A));
        Theme.horizontalGradient(g, x0 + 8, y0, x1 - 8, y0 + HEAD_H,
                Theme.tint(0x00E8303A), Theme.tint(0xC0FF6A3D));
        // Nested inside the header clip, this narrows drawing to the rightmost 8 px of the header,
        // so the next repaint fills only the corner area past the gradient's end.
        g.enableScissor(x1 - 8, y0, x1, y0 + HEAD_H);
        Theme.panelLarge(g, x0, y0, x1, y1, Theme.tint(0xE6F55A3B));
        g.disableScissor();
        // Two disable calls match the two enable calls above; dropping one would leave later
        // drawing clipped.
        g.disableScissor();
        Theme.ringLarge(g, x0, y0, x1, y1, 0x1AFFFFFF);

        g.text(font, title, (x0 + x1) / 2 - titleW / 2, y0 + 4, 0xFFFFFFFF, true);

        // Rows start 4 px below the header strip and step by ROW_H.
        int y = y0 + HEAD_H + 3 + 1;
        for (Entry e : entries) {
            g.text(font, e.name, x0 + PAD, y, 0xFFFFFFFF, false);
            if (e.scoreWidth > 0) {
                // Score is right-aligned so its last pixel sits PAD inside the panel's right edge.
                Theme.text(g, e.score, x1 - PAD - e.scoreWidth, y, 0xFFFACC15);
            }
            y += ROW_H;
        }
    }
}
