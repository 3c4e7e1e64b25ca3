/*
 * Builds a two-column lag report screen from the latest LagData report and keeps no report data of
 * its own between frames. Each render pass first clears and then refills the hits list with click
 * rectangles and their actions, so mouseClicked always acts on the layout drawn in the previous
 * frame. init computes the column bounds, left draws TPS history, world and entity-type summaries,
 * and right draws the filtered, paged chunk list. The filter, scroll and world fields are changed
 * by clicks or the wheel and are only brought back into range during the next render.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.hud.TpsTracker;
import dev.galtevik.client.net.LagData;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.GalteVikTabs;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.ToIntFunction;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/** Lag overview. Left: current TPS with a sparkline and per-world load plus entity type counts;
 * right: the heaviest chunks, each with teleport and clear-items actions. Refresh requests a new scan. */
public class LagScreen extends Screen {

    private final @Nullable Screen parent;
    /**
     * Height of one chunk row in pixels, card plus a 3 px gap; rows per page are derived from it.
     */
    private static final int ROW = 26;
    /**
     * Filter pill labels; the array index is the value stored in filter and switched on in metric,
     * so the order must match those cases.
     */
    private static final String[] FILTERS = {"Wszystko", "Byty", "Bloki", "Leje"};

    /**
     * Clickable rectangle with half-open bounds (x1 and y1 excluded) and the action to run when it
     * is clicked.
     */
    private record Hit(int x0, int y0, int x1, int y1, Runnable run) {}
    private final List<Hit> hits = new ArrayList<>();
    private GalteVikWindow.Rect win = new GalteVikWindow.Rect(0, 0, 0, 0);
    private int leftX0, leftX1, listX0, listX1, top;
    /**
     * scroll is the first visible list index, filter indexes FILTERS, and world indexes
     * report.worlds(); world only grows on click and is wrapped with floorMod when drawn.
     */
    private int scroll, filter, world;

    public LagScreen(@Nullable Screen parent) {
        super(Component.translatable("galtevik.lag.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // request a new scan when there is no report yet or the last one is older than 10 s
        if (LagData.report() == null || Util.getMillis() - LagData.report().at() > 10_000) LagData.requestScan();
        // init also runs on resize, so the layout fields are recomputed from the new window
        // rectangle each time.
        win = GalteVikWindow.rect(width, height);
        // Left column takes 30% of the window width, held between 140 and 190 px; a 500 px window
        // gives 150, a 1000 px window is capped at 190.
        int leftW = Math.max(140, Math.min(190, win.width() * 30 / 100));
        leftX0 = win.x0() + 12;
        leftX1 = leftX0 + leftW;
        listX0 = leftX1 + 14;
        listX1 = win.x1() - 12;
        top = win.top() + 10;
    }

    /** Sort/filter metric; the combined score weights entities x2 and hoppers x4. */
    private ToIntFunction<LagData.LagChunk> metric() {
        // Filter 0 ranks by a combined score: 10 entities, 5 tiles and 2 hoppers give 10*2 + 5 +
        // 2*4 = 33.
        return switch (filter) {
            case 1 -> LagData.LagChunk::entities;
            case 2 -> LagData.LagChunk::tiles;
            case 3 -> LagData.LagChunk::hoppers;
            default -> c -> c.entities() * 2 + c.tiles() + c.hoppers() * 4;
        };
    }

    /**
     * Works on a copy so the report's own list is never reordered.
     */
    private List<LagData.LagChunk> chunks(LagData.Report report) {
        List<LagData.LagChunk> list = new ArrayList<>(report.chunks());
        // Filter 0 keeps every chunk in report order, while any other filter drops chunks scoring
        // 0 on its metric and sorts the rest highest first.
        if (filter > 0) {
            ToIntFunction<LagData.LagChunk> metric = metric();
            list.removeIf(c -> metric.applyAsInt(c) == 0);
            list.sort(Comparator.comparingInt(metric).reversed());
        }
        return list;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GalteVikWindow.background(this, graphics, partialTick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        hits.clear();
        // window frame with tabs; the refresh button is drawn only if it doesn't overlap the tabs
        int end = GalteVikWindow.frame(graphics, win, GalteVikTabs.Tab.LAG, mouseX, mouseY);
        int rw = Theme.width(Theme.bold(Component.translatable("galtevik.lag.refresh"))) + 30;
        if (win.x1() - 10 - rw > end + 6) {
            GalteVikWindow.button(graphics, win.x1() - 10 - rw, win.y0() + 6, rw, 18, "reset",
                    Component.translatable("galtevik.lag.refresh").getString(), 1, mouseX, mouseY);
            // The hit rectangle is the same 18 px tall area as the button, so a click there asks
            // for a fresh scan.
            hits.add(new Hit(win.x1() - 10 - rw, win.y0() + 6, win.x1() - 10, win.y0() + 24, LagData::requestScan));
        }
        GalteVikServer.ActionResult result = GalteVikServer.lastResult();
        // The last server action result stays visible for 5 seconds along the bottom of the list
        // column.
        if (result != null && Util.getMillis() - result.at() < 5_000) {
            // The width passed to fit is divided by 0.8 because the text is drawn at 0.8 scale, so
            // it fills the real column width.
            Theme.small(graphics, Theme.fit(result.message(), (int) ((listX1 - listX0) / 0.8f), 0.8f, false), listX0, win.y1() - 13, result.ok() ? 0xFF4ADE80 : 0xFFF87171, 0.8f);
        }
        if (!GalteVikServer.adminPerms().lag()) {
            Theme.centered(graphics, Theme.ui(Component.translatable("galtevik.lag.no_perm")), (win.x0() + win.x1()) / 2, (win.top() + win.y1()) / 2, 0xFFA3A3AB);
            // Both early exits still call super so any registered widgets are drawn.
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            return;
        }
        LagData.Report report = LagData.report();
        if (report == null) {
            Theme.centered(graphics, Theme.ui(Component.translatable("galtevik.lag.scanning")), (win.x0() + win.x1()) / 2, (win.top() + win.y1()) / 2, 0xFF74747C);
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            return;
        }

        left(graphics, report, mouseX, mouseY);
        right(graphics, report, mouseX, mouseY);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void card(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1) {
        Theme.panel(graphics, x0, y0, x1, y1, 0x10FFFFFF);
        Theme.ring(graphics, x0, y0, x1, y1, 0x14FFFFFF);
    }

    private void left(GuiGraphicsExtractor graphics, LagData.Report report, int mouseX, int mouseY) {
        int y = top;
        // TPS header + sparkline
        int h = 70;
        card(graphics, leftX0, y, leftX1, y + h);
        Theme.small(graphics, Theme.bold("TPS · OSTATNIE 2 MIN"), leftX0 + 8, y + 7, 0xFF74747C, 0.62f);
        Component big = Theme.bold(String.format(Locale.ROOT, "%.1f", report.tps()));
        var pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(leftX0 + 8, y + 16);
        // The TPS figure is drawn at 1.6 scale, so the mspt text after it is offset by the label
        // width times 1.6.
        pose.scale(1.6f, 1.6f);
        Theme.text(graphics, big, 0, 0, TpsTracker.color(report.tps()));
        pose.popMatrix();
        Theme.small(graphics, Theme.ui(String.format(Locale.ROOT, "· %.1f ms", report.mspt())),
                leftX0 + 12 + (int) (Theme.width(big) * 1.6f), y + 21, 0xFFA3A3AB, 0.8f);
        // sparkline: up to the last 60 samples as bars, 5..20 tps mapped onto the height
        double[] hist = TpsTracker.history();
        int gx0 = leftX0 + 8, gx1 = leftX1 - 8, gy1 = y + h - 7, gh = 22;
        // Only the newest 60 samples are drawn, taken from the end of the history array.
        int n = Math.min(hist.length, 60);
        if (n > 1) {
            // Bar width is capped at 4 px; a 174 px graph with 60 samples gives 2.9 px per bar.
            float bw = Math.min(4f, (float) (gx1 - gx0) / n);
            int start = gx1 - Math.round(n * bw); // right-aligned newest
            for (int i = 0; i < n; i++) {
                double v = hist[hist.length - n + i];
                // Bar height maps 5..20 tps onto 22 px with a 1 px minimum: 20 tps gives 22, 12.5
                // gives 11, and 5 or less gives 1.
                int bh = Math.max(1, (int) Math.round(gh * Math.max(0, v - 5) / 15.0));
                int bx0 = start + Math.round(i * bw);
                // The right edge keeps a 1 px gap to the next bar but never goes below 1 px of
                // width.
                int bx1 = Math.max(bx0 + 1, start + Math.round((i + 1) * bw) - 1);
                graphics.fill(bx0, gy1 - bh, bx1, gy1, Theme.withAlpha(TpsTracker.color(v), 0.6f));
            }
        } else {
            Theme.small(graphics, Theme.ui("wykres zbiera się co sekundę"), gx0, gy1 - 8, 0xFF74747C, 0.7f);
        }
        y += h + 6;

        // world card; clicking it cycles to the next world
        if (!report.worlds().isEmpty()) {
            // Wraps the index, which clicks raise without limit, and also keeps it valid when a
            // new report has fewer worlds.
            world = Math.floorMod(world, report.worlds().size());
            LagData.World w = report.worlds().get(world);
            card(graphics, leftX0, y, leftX1, y + 44);
            Theme.small(graphics, Theme.bold(("ŚWIAT " + w.name()).toUpperCase(Locale.ROOT)), leftX0 + 8, y + 6, 0xFF74747C, 0.62f);
            if (report.worlds().size() > 1) {
                Theme.small(graphics, Theme.ui(world + 1 + "/" + report.worlds().size() + " ›"), leftX1 - 26, y + 6, Theme.BRAND_PALE, 0.7f);
            }
            Component chunksTxt = Theme.bold(String.valueOf(w.chunks()));
            Theme.text(graphics, chunksTxt, leftX0 + 8, y + 16, 0xFFF4F4F8);
            Theme.small(graphics, Theme.ui(" chunków"), leftX0 + 8 + Theme.width(chunksTxt), y + 17, 0xFFA3A3AB, 0.8f);
            Theme.small(graphics, Theme.fit(w.entities() + " bytów · " + w.tiles() + " bloków z danymi · " + w.players() + " graczy", (int) ((leftX1 - leftX0 - 16) / 0.68f), 0.68f, false), leftX0 + 8, y + 31, 0xFF74747C, 0.68f);
            hits.add(new Hit(leftX0, y, leftX1, y + 44, () -> world++));
            y += 50;
        }

        // entity types overall
        Theme.small(graphics, Theme.bold(Component.translatable("galtevik.lag.types")), leftX0, y + 2, 0xFF74747C, 0.65f);
        y += 12;
        // Bars are scaled against the first entry's count; an empty list falls back to 1, though
        // the loop then draws nothing.
        int max = report.types().isEmpty() ? 1 : report.types().getFirst().count();
        int nameW = 50, barX0 = leftX0 + nameW, barX1 = leftX1 - 18;
        for (LagData.TypeCount t : report.types()) {
            // Entries stop once the next row would reach within 16 px of the window bottom, so
            // extra types are not drawn.
            if (y > win.y1() - 16) break;
            Theme.small(graphics, Theme.fit(t.type(), (int) (nameW / 0.75f) - 2, 0.75f, false), leftX0, y + 1, 0xFFF4F4F8, 0.75f);
            Theme.pill(graphics, barX0, y + 2, barX1, y + 7, 0x14FFFFFF);
            // Bar fill is never shorter than 5 px, so small counts stay visible.
            int fill = Math.max(5, (int) ((barX1 - barX0) * ((float) t.count() / max)));
            Theme.pill(graphics, barX0, y + 2, barX0 + fill, y + 7, Theme.withAlpha(Theme.BRAND, 0.75f));
            Component c = Theme.bold(String.valueOf(t.count()));
            Theme.small(graphics, c, leftX1 - (int) (Theme.width(c) * 0.75f), y + 1, 0xFFF4F4F8, 0.75f);
            y += 11;
        }
    }

    private void right(GuiGraphicsExtractor graphics, LagData.Report report, int mouseX, int mouseY) {
        int y = top;
        // header, then filter pills laid out right to left
        Theme.small(graphics, Theme.bold("NAJCIĘŻSZE CHUNKI"), listX0, y + 4, 0xFF74747C, 0.65f);
        // fx is the right edge of the next pill; each pill ends at fx and fx then moves left past
        // it and a 4 px gap.
        int fx = listX1;
        for (int i = FILTERS.length - 1; i >= 0; i--) {
            Component label = Theme.bold(FILTERS[i]);
            int w = (int) (Theme.width(label) * 0.8f) + 14;
            int x0 = fx - w;
            boolean on = filter == i;
            boolean hover = mouseX >= x0 && mouseX < fx && mouseY >= y && mouseY < y + 14;
            Theme.pill(graphics, x0, y, fx, y + 14, on ? Theme.withAlpha(Theme.BRAND, 0.3f) : hover ? 0x1FFFFFFF : 0x0FFFFFFF);
            Theme.small(graphics, label, x0 + 7, y + 4, on ? 0xFFFFFFFF : 0xFFA3A3AB, 0.8f);
            // The loop index is copied into a final local so the lambda can capture it.
            int idx = i;
            // Changing filter resets scroll to the top, since the filtered list can be much
            // shorter.
            hits.add(new Hit(x0, y, fx, y + 14, () -> { filter = idx; scroll = 0; }));
            fx = x0 - 4;
        }

        // the ranked list, paged by scroll
        List<LagData.LagChunk> list = chunks(report);
        int listY = y + 20;
        // Rows that fit between the list top and 18 px above the window bottom, at least 1.
        int rows = Math.max(1, (win.y1() - 18 - listY) / ROW);
        // Clamps wheel changes: 30 chunks with 8 rows allow scroll 0..22, and an empty or short
        // list forces 0.
        scroll = Math.max(0, Math.min(scroll, list.size() - rows));
        ToIntFunction<LagData.LagChunk> metric = metric();
        // Starting at 1 keeps the load bar division safe when every metric value is 0.
        int max = 1;
        for (LagData.LagChunk c : list) max = Math.max(max, metric.applyAsInt(c));

        String clear = Component.translatable("galtevik.lag.clear").getString();
        int clearW = Theme.width(Theme.bold(clear)) + 28;
        int tpW = 40;
        int ry = listY;
        for (int i = scroll; i < list.size() && i < scroll + rows; i++) {
            LagData.LagChunk c = list.get(i);
            card(graphics, listX0, ry, listX1, ry + ROW - 3);
            // rank badge
            Theme.pill(graphics, listX0 + 5, ry + 5, listX0 + 18, ry + 18, Theme.withAlpha(Theme.BRAND, 0.25f));
            Component rank = Theme.bold(String.valueOf(i + 1));
            Theme.small(graphics, rank, listX0 + 12 - (int) (Theme.width(rank) * 0.7f) / 2, ry + 9, Theme.BRAND_PALE, 0.7f);
            // buttons from the right edge inward
            int bx = listX1 - 5 - clearW, tx = bx - 4 - tpW;
            // load bar left of the buttons
            int loadX1 = tx - 8, loadX0 = loadX1 - 40;
            int textW = loadX0 - (listX0 + 24) - 6;
            // Shows the center block of the chunk: chunk x 3 gives (3 << 4) + 8 = 56, and chunk x
            // -1 gives -8.
            Theme.text(graphics, Theme.fit(c.world() + " " + ((c.cx() << 4) + 8) + ", " + ((c.cz() << 4) + 8), textW, 1f, true), listX0 + 24, ry + 3, 0xFFF4F4F8);
            String sub = Component.translatable("galtevik.lag.chunk_line", c.entities(), c.tiles(), c.hoppers()).getString()
                    + (c.top().isEmpty() ? "" : " · " + c.top());
            Theme.small(graphics, Theme.fit(sub, (int) (textW / 0.68f), 0.68f, false), listX0 + 24, ry + 13, 0xFF74747C, 0.68f);
            // load bar
            Theme.pill(graphics, loadX0, ry + 10, loadX1, ry + 14, 0x14FFFFFF);
            // Load bar length is relative to the highest metric in the whole filtered list, not
            // just the visible page, with a 4 px minimum.
            int fill = Math.max(4, (int) ((loadX1 - loadX0) * ((float) metric.applyAsInt(c) / max)));
            Theme.horizontalGradient(graphics, loadX0 + 1, ry + 10, loadX0 + fill - 1, ry + 14, 0xFFFACC15, 0xFFF87171);
            // actions
            GalteVikWindow.button(graphics, tx, ry + 3, tpW, 17, "direct", "TP", 0, mouseX, mouseY);
            GalteVikWindow.button(graphics, bx, ry + 3, clearW, 17, "trash", clear, 0, mouseX, mouseY);
            hits.add(new Hit(tx, ry + 3, tx + tpW, ry + 20, () -> LagData.teleport(c)));
            hits.add(new Hit(bx, ry + 3, bx + clearW, ry + 20, () -> LagData.clearItems(c)));
            ry += ROW;
        }
        if (list.isEmpty()) {
            Theme.small(graphics, Theme.ui(Component.translatable("galtevik.lag.empty")), listX0, listY + 4, 0xFF74747C, 0.85f);
        }
        if (list.size() > rows) {
            Theme.small(graphics, Theme.ui((scroll + 1) + "-" + Math.min(list.size(), scroll + rows) + " z " + list.size() + " · kółko przewija"),
                    listX1 - 110, win.y1() - 13, 0xFF74747C, 0.7f);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        if (GalteVikTabs.click(click.x(), click.y(), GalteVikTabs.Tab.LAG)) return true;
        // Walks a snapshot of the hits from the last render, and the first rectangle containing
        // the point wins, so hits added earlier take priority.
        for (Hit h : List.copyOf(hits)) {
            if (click.x() >= h.x0() && click.x() < h.x1() && click.y() >= h.y0() && click.y() < h.y1()) {
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                h.run().run();
                return true;
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One step per wheel event whatever its size; scrolling up lowers scroll, and the range is
        // enforced in right on the next frame.
        scroll -= (int) Math.signum(scrollY);
        // Always reports the scroll as handled, even when the list fits on one page.
        return true;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
