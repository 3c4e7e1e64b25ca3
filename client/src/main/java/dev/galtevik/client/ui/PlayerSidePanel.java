/*
 * Draws the shared right-hand player panel: server name, the first line of an optional header,
 * three stat tiles (online count, TPS, own ping), then the player list split into rank or team
 * groups. players() filters and sorts the online list, groups() buckets it, and draw() flattens
 * the groups into header and player lines. It starts drawing at a scroll index and stops before
 * the footer area, and returns a Layout holding the row rectangles and hidden count so callers can
 * map clicks and hovers back to players. Nothing is stored between calls.
 */
package dev.galtevik.client.ui;

import dev.galtevik.client.hud.TpsTracker;
import dev.galtevik.client.net.NickIcons;
import dev.galtevik.client.net.GalteVikServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.ReadOnlyScoreInfo;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * Wspólny panel graczy: prawy panel z nagłówkiem serwera, statystykami
 * i listą graczy pogrupowaną po rangach. Używany m.in. przez {@link ModernTabList}.
 * Bezstanowy – samo rysowanie i układ.
 */
public final class PlayerSidePanel {

    /** Wysokość wiersza gracza (klikalna). */
    public static final int ROW = 14;

    /** Wysokość separatora grupy/rangi. */
    public static final int GROUP = 12;

    /**
     * Same ordering as the tab list: higher tab list order first, spectators last, then team name,
     * then nick case-insensitively.
     */
    private static final Comparator<PlayerInfo> ORDER = Comparator
            .comparingInt((PlayerInfo p) -> -p.getTabListOrder())
            .thenComparingInt(p -> p.getGameMode() == GameType.SPECTATOR ? 1 : 0)
            .thenComparing(p -> p.getTeam() != null ? p.getTeam().getName() : "")
            .thenComparing(p -> p.getProfile().name(), String::compareToIgnoreCase);

    /** Wiersz gracza po wyrysowaniu: geometria do klików i hovera. */
    public record Row(PlayerInfo info, int y0, int y1) {
    }

    /** Geometria panelu po wyrysowaniu. */
    public record Layout(int x0, int y0, int x1, int y1, int listY, List<Row> rows, int hidden,
                         int total) {
    }

    private PlayerSidePanel() {
    }

    /** Szerokość: 26% ekranu, w granicach 150–230 px. */
    public static int width(int screenWidth) {
        // e.g. 800 px wide gives 208, 400 gives 104 which is raised to 150, 1000 gives 260 which
        // is capped at 230.
        return Math.max(150, Math.min(230, (int) (screenWidth * 0.26f)));
    }

    /** Nazwa gracza z listy TAB (albo nick z prefiksem drużyny), z ikoną z {@link NickIcons}. */
    public static Component name(PlayerInfo info) {
        // A server-supplied tab list name wins; otherwise the profile name is wrapped with the
        // player's team formatting; either result is passed to NickIcons with the player's UUID.
        Component base = info.getTabListDisplayName() != null ? info.getTabListDisplayName()
                : PlayerTeam.formatNameForTeam(info.getTeam(),
                        net.minecraft.network.chat.Component.literal(info.getProfile().name()));
        return NickIcons.decorate(info.getProfile().id(), base);
    }

    /** Posortowani, przefiltrowani gracze online (najwyżej 200). */
    public static List<PlayerInfo> players(String filter) {
        Minecraft mc = Minecraft.getInstance();
        // No local player means no connection, so an empty list is returned.
        if (mc.player == null) {
            return List.of();
        }
        // Filter is trimmed and lower-cased with the root locale so matching does not depend on
        // the system language; an empty filter matches everyone.
        String q = filter.trim().toLowerCase(Locale.ROOT);
        return mc.player.connection.getListedOnlinePlayers().stream()
                .filter(p -> q.isEmpty() || p.getProfile().name().toLowerCase(Locale.ROOT).contains(q))
                .sorted(ORDER)
                .limit(200)
                .toList();
    }

    private record Group(String name, int color, boolean staff, List<PlayerInfo> players) {
    }

    /** Grupuje po randze ze GalteVikServer albo prefiksie drużyny; grupy administracji idą pierwsze. */
    private static List<Group> groups(List<PlayerInfo> players) {
        // Insertion-ordered map: since input is already sorted, groups appear in the order of
        // their first member.
        Map<String, Group> map = new LinkedHashMap<>();
        for (PlayerInfo p : players) {
            UUID id = p.getProfile().id();
            boolean staff = GalteVikServer.isStaff(id);
            String name;
            int color = 0xFF74747C;
            GalteVikServer.Rank rank = GalteVikServer.rankOf(id);
            if (rank != null) {
                name = rank.name();
                // Rank colours are forced fully opaque by setting the alpha byte.
                color = 0xFF000000 | rank.color();
            } else if (p.getTeam() != null && !p.getTeam().getPlayerPrefix().getString().isBlank()) {
                // Brackets, parentheses, bars, guillemets and colons are stripped, e.g. a prefix
                // "[VIP] " becomes "VIP".
                name = p.getTeam().getPlayerPrefix().getString().replaceAll("[\\[\\]()|»«:]", "").trim();
            } else {
                name = staff ? "Administracja" : "Gracze";
            }
            // A prefix made only of stripped characters would leave an empty name, so it falls
            // back to the default group.
            if (name.isEmpty()) {
                name = "Gracze";
            }
            // Case-insensitive key merges "VIP" and "vip"; name, colour and staff flag come from
            // the first player that created the group.
            String key = name.toLowerCase(Locale.ROOT);
            final int finalColor = color;
            final String finalName = name;
            map.computeIfAbsent(key, k -> new Group(finalName, finalColor, staff, new ArrayList<>()))
                    .players().add(p);
        }
        List<Group> out = new ArrayList<>(map.values());
        // List.sort is stable, so staff groups move to the front while both halves keep their
        // first-appearance order.
        out.sort(Comparator.<Group>comparingInt(g -> g.staff() ? 0 : 1));
        return out;
    }

    /**
     * Rysuje panel i listę. {@code scroll} to indeks pierwszej wyrysowanej linii
     * (licząc też separatory grup), {@code searchH} to miejsce w px nad listą (0 = brak).
     */
    public static Layout draw(GuiGraphicsExtractor g, int screenWidth, int screenHeight,
                              String filter, int searchH, int scroll,
                              @Nullable UUID selected, int mouseX, int mouseY,
                              @Nullable Component header, @Nullable Component footer,
                              @Nullable Scoreboard scoreboard, @Nullable Objective objective) {
        Minecraft mc = Minecraft.getInstance();
        int w = width(screenWidth);
        // Panel hugs the right edge with a 6 px margin and spans from 6 px below the top to 34 px
        // above the bottom.
        int x1 = screenWidth - 6;
        int x0 = x1 - w;
        int y0 = 6;
        int y1 = screenHeight - 34;

        List<PlayerInfo> players = players(filter);
        List<Group> groups = groups(players);

        Theme.shadow(g, x0, y0, x1, y1, 128);
        Theme.panelLarge(g, x0, y0, x1, y1, 0xFA0C0C10);
        Theme.ringLarge(g, x0, y0, x1, y1, 0x1FFFFFFF);

        int pad = 8;
        int y = y0 + 8;
        // nagłówek serwera
        String where = mc.getCurrentServer() != null ? mc.getCurrentServer().name
                : mc.isLocalServer() ? "Świat jednoosobowy" : "Serwer";
        Theme.text(g, Theme.fit(where, w - pad * 2, 1f, true), x0 + pad, y, 0xFFF4F4F8);
        y += 11;
        if (header != null && !header.getString().isBlank()) {
            // Split width is divided by the 0.75 draw scale so the scaled line fits the padded
            // width, e.g. 192 / 0.75 = 256 unscaled px; only the first line is shown.
            List<FormattedCharSequence> lines = mc.font.split(header, (int) ((w - pad * 2) / 0.75f));
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            pose.translate(x0 + pad, y);
            pose.scale(0.75f, 0.75f);
            g.text(mc.font, lines.getFirst(), 0, 0, 0xFFA3A3AB, false);
            pose.popMatrix();
            y += 9;
        }
        y += 3;

        // statystyki: online · tps · ms
        int cw = (w - pad * 2 - 8) / 3;
        // Server-reported TPS is used while connected to that server, otherwise the locally
        // tracked estimate.
        double tps = GalteVikServer.connected() ? GalteVikServer.tps() : TpsTracker.tps();
        PlayerInfo me = mc.player != null ? mc.player.connection.getPlayerInfo(mc.player.getUUID()) : null;
        stat(g, x0 + pad, y, cw, String.valueOf(mc.player != null
                ? mc.player.connection.getListedOnlinePlayers().size() : 0), "ONLINE", 0xFFF4F4F8);
        stat(g, x0 + pad + cw + 4, y, cw,
                tps > 0 ? String.format(Locale.ROOT, "%.1f", Math.min(20.0, tps)) : "-",
                "TPS", tps > 0 ? TpsTracker.color(tps) : 0xFF74747C);
        int myPing = me != null ? me.getLatency() : -1;
        stat(g, x0 + pad + (cw + 4) * 2, y, cw, myPing >= 0 ? String.valueOf(myPing) : "-",
                "MS", pingColor(myPing));
        y += 28;

        // searchH reserves space between the stats and the list for a caller's search field.
        int listY = y + searchH;
        // List must end 10 px above either the footer area (20 px) or the plain bottom margin (8
        // px), i.e. y1 - 30 or y1 - 18.
        int bottom = y1 - (footer != null && !footer.getString().isBlank() ? 20 : 8) - 10;

        // spłaszcz listę grup do linii
        record Line(@Nullable Group group, @Nullable PlayerInfo info) {
        }
        List<Line> lines = new ArrayList<>();
        for (Group gr : groups) {
            lines.add(new Line(gr, null));
            for (PlayerInfo p : gr.players()) {
                lines.add(new Line(null, p));
            }
        }
        // Scroll is clamped to a valid line index; an empty list gives 0.
        int start = Math.max(0, Math.min(scroll, Math.max(0, lines.size() - 1)));
        List<Row> rows = new ArrayList<>();
        int ly = listY;
        for (int i = start; i < lines.size(); i++) {
            Line line = lines.get(i);
            int h = line.group() != null ? GROUP : ROW;
            // Drawing stops at the first line that would cross bottom, so everything after it,
            // group headers included, is left off.
            if (ly + h > bottom) {
                break;
            }
            if (line.group() != null) {
                Group gr = line.group();
                // Group name at 0.62 scale in its colour at 85% alpha, with its member count
                // right-aligned at the same scale.
                Theme.small(g, Theme.bold(gr.name().toUpperCase(Locale.ROOT)),
                        x0 + pad, ly + 3, Theme.withAlpha(gr.color(), 0.85f), 0.62f);
                Component n = Theme.bold(String.valueOf(gr.players().size()));
                Theme.small(g, n, x1 - pad - (int) (Theme.width(n) * 0.62f), ly + 3,
                        0xFF74747C, 0.62f);
            } else {
                drawRow(g, line.info(), x0 + 4, ly, x1 - 4, selected, mouseX, mouseY, scoreboard, objective);
                // Only player lines are recorded as rows, since group headers are not clickable.
                rows.add(new Row(line.info(), ly, ly + ROW));
            }
            ly += h;
        }
        int shownPlayers = rows.size();
        // Counts players not drawn both above the scroll start and below the cut-off, e.g. 30
        // players with 20 drawn gives 10.
        int hidden = players.size() - shownPlayers;
        if (players.isEmpty()) {
            // A blank filter gets the no-players message; a non-blank one gets the no-match
            // message.
            Theme.small(g, Theme.ui(filter.isBlank() ? "Brak graczy" : "Nikt nie pasuje"),
                    x0 + pad, listY + 4, 0xFF74747C, 0.8f);
        }

        // footer + licznik ukrytych
        int fy = y1 - 12;
        if (footer != null && !footer.getString().isBlank()) {
            // Same scaled first-line approach as the header, at 0.7 scale, drawn 10 px above the
            // hidden-count line.
            List<FormattedCharSequence> f = mc.font.split(footer, (int) ((w - pad * 2) / 0.7f));
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            pose.translate(x0 + pad, fy - 10);
            pose.scale(0.7f, 0.7f);
            g.text(mc.font, f.getFirst(), 0, 0, 0xFFA3A3AB, false);
            pose.popMatrix();
        }
        if (hidden > 0) {
            Theme.small(g, Theme.ui("+ " + hidden + " graczy niżej · kółkiem przewiniesz"),
                    x0 + pad, fy, 0xFF74747C, 0.68f);
        }
        return new Layout(x0, y0, x1, y1, listY, rows, hidden, players.size());
    }

    private static void stat(GuiGraphicsExtractor g, int x, int y, int w, String value, String label,
                             int color) {
        // Tile is 24 px tall: value centred near the top, label centred at 0.55 scale near the
        // bottom, each centred using its drawn width.
        Theme.panel(g, x, y, x + w, y + 24, 0x12FFFFFF);
        Component v = Theme.bold(value);
        Theme.text(g, v, x + (w - Theme.width(v)) / 2, y + 4, color);
        Component l = Theme.bold(label);
        Theme.small(g, l, x + (w - (int) (Theme.width(l) * 0.55f)) / 2, y + 15, 0xFF74747C, 0.55f);
    }

    public static int pingColor(int ping) {
        // Grey for unknown, green under 80, yellow under 200, red otherwise.
        return ping < 0 ? 0xFF74747C : ping < 80 ? 0xFF4ADE80 : ping < 200 ? 0xFFFACC15 : 0xFFF87171;
    }

    private static void drawRow(GuiGraphicsExtractor g, PlayerInfo info, int x0, int y, int x1,
                                @Nullable UUID selected, int mouseX, int mouseY,
                                @Nullable Scoreboard scoreboard, @Nullable Objective objective) {
        Minecraft mc = Minecraft.getInstance();
        UUID id = info.getProfile().id();
        boolean me = mc.player != null && id.equals(mc.player.getUUID());
        // equals with a null selection is false, so no row counts as selected.
        boolean sel = id.equals(selected);
        boolean hover = mouseX >= x0 && mouseX < x1 && mouseY >= y && mouseY < y + ROW;
        // Background priority: selected, then own row, then hover; other rows get no background.
        if (sel || me || hover) {
            Theme.panel(g, x0, y, x1, y + ROW - 1,
                    sel ? Theme.withAlpha(Theme.BRAND, 0.32f)
                            : me ? Theme.withAlpha(Theme.BRAND, 0.18f) : 0x14FFFFFF);
        }
        boolean spectator = info.getGameMode() == GameType.SPECTATOR;
        PlayerFaceExtractor.extractRenderState(g, info.getSkin().body().texturePath(), x0 + 4, y + 2, 10,
                info.showHat(), false, spectator ? 0x88FFFFFF : 0xFFFFFFFF);

        int ping = info.getLatency();
        int color = pingColor(ping);
        // Signal bars: under 50 gives 4, under 100 gives 3, under 200 gives 2, otherwise 1,
        // unknown 0; e.g. 120 ms gives 2 bars in yellow.
        int bars = ping < 0 ? 0 : ping < 50 ? 4 : ping < 100 ? 3 : ping < 200 ? 2 : 1;
        int bx = x1 - 12;
        for (int k = 0; k < 4; k++) {
            // Bars are 1 px wide, 2 px apart, 2, 4, 6 and 8 px tall, all standing on y + 10; unlit
            // bars use a faint white.
            int bh = 2 + k * 2;
            g.fill(bx + k * 2, y + 10 - bh, bx + k * 2 + 1, y + 10,
                    k < bars ? color : 0x30FFFFFF);
        }
        Component pt = Theme.ui(ping >= 0 && ping <= 9999 ? ping + " ms" : "-");
        int pw = (int) (Theme.width(pt) * 0.7f);
        Theme.small(g, pt, bx - 3 - pw, y + 4, color, 0.7f);

        // Free space for score and name ends 6 px left of the ping text, which itself sits 3 px
        // left of the bars.
        int right = bx - 6 - pw;
        if (objective != null && scoreboard != null && !spectator) {
            ReadOnlyScoreInfo s = scoreboard.getPlayerScoreInfo(
                    ScoreHolder.fromGameProfile(info.getProfile()), objective);
            if (s != null) {
                Component sc = objective.getRenderType() == ObjectiveCriteria.RenderType.HEARTS
                        ? Component.literal("❤ " + s.value())
                        : s.formatValue(objective.numberFormatOrDefault(StyledFormat.PLAYER_LIST_DEFAULT));
                // Score width is scaled by 0.8 to match its draw scale for right alignment; the
                // next element then starts 5 px further left.
                int sw = (int) (mc.font.width(sc) * 0.8f);
                Theme.small(g, sc, right - sw, y + 3, 0xFFFACC15, 0.8f);
                right -= sw + 5;
            }
        }
        Component name = Theme.ui(name(info));
        // Name starts at x0 + 18, after the 10 px head; the first wrapped line is used when the
        // name is too wide, with a 10 px floor on the split width.
        int maxName = right - (x0 + 18);
        FormattedCharSequence line = mc.font.width(name) > maxName
                ? mc.font.split(name, Math.max(10, maxName)).getFirst() : name.getVisualOrderText();
        g.text(mc.font, line, x0 + 18, y + 3, spectator ? 0x99FFFFFF : 0xFFFFFFFF, false);
    }
}
