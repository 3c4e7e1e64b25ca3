/*
 * Replaces the TAB player list overlay with the shared PlayerSidePanel, drawn with no filter,
 * search area, scroll, selection or mouse position, and adds a small hint line under the panel.
 * The class also holds a per-player cell renderer and a score lookup. The lookup shows hearts
 * objectives as a heart plus the raw value and formats other objectives with the objective's own
 * number format. Nothing is kept between calls.
 */
package dev.galtevik.client.ui;

import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ReadOnlyScoreInfo;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

import org.jspecify.annotations.Nullable;

/**
 * Zamiast vanillowego overlay-a listy TAB rysuje spójny panel HUD-owy
 * ({@link PlayerSidePanel}) z podpowiedzią pod spodem.
 */
public final class ModernTabList {

    /** Sortowanie: order → spectatorzy na końcu → team → nick. */
    private static final Comparator<PlayerInfo> ORDER = Comparator
            .comparingInt((PlayerInfo p) -> -p.getTabListOrder())
            .thenComparingInt(p -> p.getGameMode() == GameType.SPECTATOR ? 1 : 0)
            .thenComparing(p -> p.getTeam() != null ? p.getTeam().getName() : "")
            .thenComparing(p -> p.getProfile().name(), String::compareToIgnoreCase);

    private static final int ROW_H = 14;

    private static final int MAX_ROWS = 16;

    private ModernTabList() {
    }

    public static void render(GuiGraphicsExtractor g, int screenWidth, PlayerTabOverlay overlay,
                              Scoreboard scoreboard, @Nullable Objective objective,
                              @Nullable Component header, @Nullable Component footer) {
        Minecraft mc = Minecraft.getInstance();
        // With no local player there is no connection to list players from, so nothing is drawn.
        if (mc.player == null) {
            return;
        }
        // Ten sam panel graczy co w PlayerSidePanel, bez wyszukiwania i zaznaczenia.
        PlayerSidePanel.Layout layout = PlayerSidePanel.draw(g, screenWidth, g.guiHeight(),
                "", 0, 0, null, -1, -1, header, footer, scoreboard, objective);
        Component hint = Theme.ui(Component.translatable("galtevik.itab.tab_hint"));
        // The hint is drawn at 0.7 scale, so its unscaled width is scaled by the same factor to
        // right-align it with the panel edge, 4 px below the panel.
        int hw = (int) (Theme.width(hint) * 0.7f);
        Theme.small(g, hint, layout.x1() - hw, layout.y1() + 4,
                0xFF74747C, 0.7f);
    }

    private static void cell(GuiGraphicsExtractor g, Minecraft mc, PlayerTabOverlay overlay,
                             Scoreboard scoreboard, @Nullable Objective objective,
                             PlayerInfo info, int x, int y, int w) {
        // Own row gets a brand-tinted background; other rows get a faint white one.
        boolean self = mc.player != null && info.getProfile().id().equals(mc.player.getUUID());
        boolean spectator = info.getGameMode() == GameType.SPECTATOR;
        Theme.panel(g, x, y, x + w, y + ROW_H - 2,
                self ? Theme.tint(0x40E8303A) : 0x14FFFFFF);

        // głowa
        PlayerFaceExtractor.extractRenderState(g, info.getSkin().body().texturePath(),
                x + 2, y + 1, 10, info.showHat(), false, spectator ? 0x88FFFFFF : 0xFFFFFFFF);

        // ping po prawej
        int ping = info.getLatency();
        // Latencies below zero or above 9999 show as a dash so the column width stays bounded.
        Component pingText = Theme.ui(ping >= 0 && ping <= 9999 ? ping + " ms" : "-");
        // Colour bands: negative is grey, below 80 green, below 200 yellow, otherwise red; e.g.
        // 150 ms is yellow.
        int pingColor = ping < 0 ? 0xFF74747C : ping < 80 ? 0xFF4ADE80
                : ping < 200 ? 0xFFFACC15 : 0xFFF87171;
        int pw = (int) (Theme.width(pingText) * 0.75f);
        Theme.small(g, pingText, x + w - 4 - pw, y + 3, pingColor, 0.75f);

        // wynik z objective (jeśli gracz go ma)
        Component score = score(scoreboard, objective, info);
        // right tracks the free space from the right; it starts 8 px left of the ping text and
        // shrinks by each item placed, e.g. x = 0, w = 200, pw = 30 gives 162, and a 20 px score
        // moves it to 136.
        int right = x + w - 8 - pw;
        if (score != null && !spectator) {
            int sw = mc.font.width(score);
            g.text(mc.font, score, right - sw, y + 2, 0xFFFACC15, true);
            right -= sw + 6;
        }

        // nick z drużyną (vanilla), ucięty
        Component name = overlay.getNameForDisplay(info);
        // Space between the name start (after the 10 px head) and the score or ping, e.g. 136 - 15
        // = 121 px.
        int maxName = right - (x + 15);
        FormattedCharSequence line;
        if (mc.font.width(name) > maxName) {
            // Truncation is done by wrapping to the available width and keeping the first line;
            // the 10 px floor keeps the split width positive when the row is crowded.
            line = mc.font.split(name, Math.max(10, maxName)).getFirst();
        } else {
            line = name.getVisualOrderText();
        }
        g.text(mc.font, line, x + 15, y + 2, spectator ? 0x99FFFFFF : 0xFFFFFFFF, true);
    }

    /**
     * Returns null when there is no objective or the player has no score in it, so the caller can
     * skip the score column.
     */
    private static @Nullable Component score(Scoreboard scoreboard, @Nullable Objective objective,
                                             PlayerInfo info) {
        if (objective == null) {
            return null;
        }
        ReadOnlyScoreInfo score = scoreboard.getPlayerScoreInfo(
                ScoreHolder.fromGameProfile(info.getProfile()), objective);
        if (score == null) {
            return null;
        }
        if (objective.getRenderType() == ObjectiveCriteria.RenderType.HEARTS) {
            return Component.literal("❤ " + score.value());
        }
        return score.formatValue(objective.numberFormatOrDefault(StyledFormat.PLAYER_LIST_DEFAULT));
    }
}
