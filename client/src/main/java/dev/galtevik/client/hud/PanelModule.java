/*
 * HUD module drawn as a card: a subclass returns a `Card` record, and width, height and drawing
 * are all derived from it by static layout functions, so measuring and painting agree. The head
 * pill shows an optional item icon, a title, an optional subtitle and an optional chip. Below it,
 * a body panel appears only when there is a progress bar or at least one label/value row. The card
 * is rebuilt on every size or render call. The static `draw`, `widthOf` and `heightOf` also work
 * for cards not owned by a module.
 */
package dev.galtevik.client.hud;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.Theme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Moduł z plakietką (ikona + tytuł + podtytuł + chip) i kartą poniżej:
 * pasek postępu i/lub wiersze etykieta/wartość. Wysokość karty rośnie z treścią.
 */
public abstract class PanelModule extends HudModule {

    /**
     * GUI-pixel layout: body padding, row height, the width used when there is no card, head
     * height, and the gap between head and body.
     */
    private static final int PAD = 7;
    private static final int ROW = 11;
    private static final int MIN_WIDTH = 110;
    private static final int HEAD = 20;
    private static final int GAP = 2;

    /** Wiersz karty: etykieta, wartość (pusta = sama etykieta), kolor wartości. */
    public record Row(String label, String value, int color) {
        public static Row of(String label, String value) {
            // Near-white value colour for ordinary rows.
            return new Row(label, value, 0xFFF4F4F8);
        }
    }

    /** Pasek postępu: wypełnienie 0..1, kolor i podpis. */
    public record Bar(float fraction, int color, String text) {
    }

    /** Zawartość modułu; z niej liczone są wymiary i rysunek. */
    public record Card(@Nullable ItemStack icon, String title, String subtitle, @Nullable String chip,
                       @Nullable Bar bar, List<Row> rows) {
    }

    protected PanelModule(String id, boolean defaultEnabled, float defaultX, float defaultY) {
        super(id, defaultEnabled, defaultX, defaultY);
    }

    /** Dane karty; {@code null} = nic do pokazania. */
    protected abstract @Nullable Card card(boolean preview);

    private @Nullable Card current() {
        // With no player present, the live size is measured from the preview card.
        return card(mc().player == null);
    }

    private static boolean hasBody(Card c) {
        // A body exists only with a bar or at least one row.
        return c.bar() != null || !c.rows().isEmpty();
    }

    /** Szerokość plakietki z tytułem. */
    private static int headWidth(Card c) {
        // 22 px clears the icon and 9 px is plain left padding, matching where `draw` starts the
        // title. The chip adds a 6 px gap, its text at 0.8 scale and 10 px of padding, as `draw`
        // computes it, and 10 px closes the right edge.
        int w = (c.icon() != null ? 22 : 9) + Theme.width(Theme.bold(c.title()));
        if (!c.subtitle().isEmpty()) {
            w += Theme.width(Theme.ui(" · " + c.subtitle()));
        }
        if (c.chip() != null) {
            w += 6 + (int) (Theme.width(Theme.bold(c.chip())) * 0.8F) + 10;
        }
        return w + 10;
    }

    /** Wymiary karty. */
    public static int heightOf(@Nullable Card c) {
        if (c == null) {
            // With no card, only the head height is reserved, so the module still has a size.
            return HEAD;
        }
        // Example: a captioned bar and two rows give 20 + 7 + 9 + 9 + 22 + 3 = 70.
        int h = HEAD;
        if (hasBody(c)) {
            h += PAD;
            if (c.bar() != null) {
                h += 9 + (hasBarText(c) ? 9 : 0);
            }
            h += c.rows().size() * ROW + 3;
        }
        return h;
    }

    public static int widthOf(@Nullable Card c) {
        if (c == null) {
            return MIN_WIDTH;
        }
        // Widest of: the head; each row (label + 12 gap + value + 14 padding); and the bar caption
        // at 0.8 scale + 14. The result is never below 60.
        int w = headWidth(c);
        for (Row r : c.rows()) {
            w = Math.max(w, Theme.width(Theme.ui(r.label())) + 12 + Theme.width(Theme.ui(r.value())) + 14);
        }
        if (hasBarText(c)) {
            w = Math.max(w, (int) (Theme.width(Theme.legacy(c.bar().text(), false)) * 0.8F) + 14);
        }
        return Math.max(60, w);
    }

    private static boolean hasBarText(Card c) {
        return c.bar() != null && c.bar().text() != null && !c.bar().text().isEmpty();
    }

    @Override
    public int previewWidth() {
        // The editor sizes the module from its preview card.
        return widthOf(card(true));
    }

    @Override
    public int previewHeight() {
        return heightOf(card(true));
    }

    @Override
    public int width() {
        return widthOf(current());
    }

    @Override
    public int height() {
        return heightOf(current());
    }

    @Override
    public void render(GuiGraphicsExtractor g, int x, int y, boolean preview) {
        // The card is fetched once here. `draw` measures that same card, not `width()`, so the
        // drawn size matches what it paints.
        var card = card(preview);
        if (card != null) {
            draw(g, x, y, card);
        }
    }

    /** Rysuje plakietkę + kartę danych i wiersze. */
    public static void draw(GuiGraphicsExtractor g, int x, int y, Card c) {
        int w = widthOf(c);
        boolean bg = GalteVikClient.config().hudBackground;
        // The head pill is never wider than the card.
        int hw = Math.min(w, headWidth(c));
        if (bg) {
            Theme.pill(g, x, y, x + hw, y + HEAD, 0x8C0E0E12);
            Theme.pillRing(g, x, y, x + hw, y + HEAD, 0x1FFFFFFF);
        }
        int tx = x + 9;
        if (c.icon() != null) {
            // A 16 px item at 0.875 scale is 14 px, set inside a 16×16 backing pill from (x+2,
            // y+2) to (x+18, y+18).
            Theme.pill(g, x + 2, y + 2, x + 18, y + HEAD - 2, 0x24FFFFFF);
            var pose = g.pose();
            pose.pushMatrix();
            pose.translate(x + 3, y + 3);
            pose.scale(0.875F, 0.875F);
            g.item(c.icon(), 0, 0);
            pose.popMatrix();
            tx = x + 22;
        }
        // (20 − 8) / 2 = 6 centres 8 px text in the head.
        int ty = y + (HEAD - 8) / 2;
        var title = Theme.bold(c.title());
        Theme.text(g, title, tx, ty, 0xFFF4F4F8);
        tx += Theme.width(title);
        if (!c.subtitle().isEmpty()) {
            var sub = Theme.ui(" · " + c.subtitle());
            Theme.text(g, sub, tx, ty, 0xFFA3A3AB);
            tx += Theme.width(sub);
        }
        if (c.chip() != null) {
            var chip = Theme.bold(c.chip());
            // Same chip width formula as `headWidth`, so the measured head covers the chip.
            int cw = (int) (Theme.width(chip) * 0.8f) + 10;
            int cx = tx + 6;
            Theme.pill(g, cx, y + 4, cx + cw, y + HEAD - 4, Theme.withAlpha(Theme.BRAND, 0.3f));
            Theme.small(g, chip, cx + 5, y + 6, Theme.BRAND_PALE, 0.8f);
        }

        if (!hasBody(c)) {
            return;
        }
        int by = y + HEAD + GAP;
        // Body height is the total minus head and gap; for the 70 px example that is 70 − 20 − 2 =
        // 48.
        int bh = heightOf(c) - HEAD - GAP;
        if (bg) {
            Theme.panel(g, x, by, x + w, by + bh, 0xC40E0E12);
            Theme.ring(g, x, by, x + w, by + bh, 0x14FFFFFF);
        }
        int cy = by + 5;
        if (c.bar() != null) {
            var bar = c.bar();
            int bw = w - 14;
            Theme.pill(g, x + 7, cy, x + 7 + bw, cy + 5, 0x30FFFFFF);
            // The fraction is clamped to 0..1, and the fill is at least 5 px, so 0 still shows a
            // dot. With bw 96 and fraction 0.5, the fill is 48 px.
            int fw = Math.max(5, Math.round(bw * Math.max(0f, Math.min(1f, bar.fraction()))));
            Theme.pill(g, x + 7, cy, x + 7 + fw, cy + 5, bar.color());
            cy += 9;
            if (hasBarText(c)) {
                Theme.small(g, Theme.legacy(bar.text(), false), x + 7, cy, 0xFFA3A3AB, 0.8f);
                cy += 9;
            }
        }
        for (Row r : c.rows()) {
            var label = Theme.ui(r.label());
            // An empty value draws the label alone in the row colour. Otherwise the label is grey
            // on the left and the value is right-aligned 7 px from the edge.
            if (r.value().isEmpty()) {
                Theme.text(g, label, x + 7, cy, r.color());
                cy += ROW;
                continue;
            }
            var value = Theme.ui(r.value());
            Theme.text(g, label, x + 7, cy, 0xFFA3A3AB);
            Theme.text(g, value, x + w - 7 - Theme.width(value), cy, r.color());
            cy += ROW;
        }
    }
}
