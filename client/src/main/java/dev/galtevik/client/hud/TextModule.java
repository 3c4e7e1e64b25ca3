/*
 * Draws a one-line HUD readout: a bold value, an optional soft label after it, and an optional dot
 * or signal-bar indicator before it, all on an optional rounded pill background. Subclasses supply
 * the value, label, color and indicator, and this class handles the layout. The width math in
 * contentWidth and fullWidth uses the same offsets render advances by, so the pill always fits
 * what is drawn. width() falls back to the preview layout when no player exists.
 */
package dev.galtevik.client.hud;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class TextModule extends HudModule {
    private static final int PAD_X = 6;
    private static final int HEIGHT = 17;
    private static final int INDICATOR_W = 7;

    /** What to draw before the value: nothing, a status dot, or a signal-strength readout. */
    public sealed interface Indicator {
        record None() implements Indicator {}
        record Dot(int color) implements Indicator {}
        /**
         * The first level bars take the color and the rest are dimmed, so 0 lights none and 3
         * lights all.
         */
        record Bars(int level, int color) implements Indicator {} // level 0..3, rendered as signal bars
    }

    protected static final Indicator NONE = new Indicator.None();

    protected TextModule(String id, boolean defaultEnabled, float defaultX, float defaultY) {
        super(id, defaultEnabled, defaultX, defaultY);
    }

    /** Primary value, drawn bold. Never null. */
    protected abstract String value(boolean preview);

    /** Optional small label, drawn in soft text after the value. Empty string = none. */
    protected String label() { return ""; }

    protected int valueColor() { return 0xFFF4F4F8; }

    /** Indicator drawn before the value. Defaults to none. */
    protected Indicator indicator(boolean preview) { return NONE; }

    private int contentWidth(boolean preview) {
        int w = Theme.width(Theme.bold(value(preview)));
        if (!label().isEmpty()) w += 4 + Theme.width(Theme.ui(label()));
        // 2 + 7 + 9 = 18 matches render's advance of a 13-px indicator plus a 5-px gap.
        if (!(indicator(preview) instanceof Indicator.None)) w += 2 + INDICATOR_W + 9; // indicator + gap
        return w;
    }

    private int fullWidth(boolean preview) {
        boolean icon = !(indicator(preview) instanceof Indicator.None);
        // Left inset shrinks to 2 when an indicator leads; the right side is PAD_X + 2. A 20-px
        // value with no label or indicator gives 20 + 6 + 6 + 2 = 34.
        return contentWidth(preview) + (icon ? 2 : PAD_X) + PAD_X + 2;
    }

    @Override public int width() {
        // The real render flag is not known here, so a missing player stands in for preview,
        // keeping the reported size consistent with what render draws in that state.
        return fullWidth(mc().player == null); // preview size when there is no player
    }

    @Override public int height() { return HEIGHT; }

    @Override
    public void render(GuiGraphicsExtractor g, int x, int y, boolean preview) {
        Indicator ind = indicator(preview);
        boolean icon = !(ind instanceof Indicator.None);
        // Recomputed with render's own preview flag so the pill matches the content actually
        // drawn.
        int w = fullWidth(preview);

        if (GalteVikClient.config().hudBackground) {
            // One tight pill.
            Theme.pill(g, x, y, x + w, y + HEIGHT, 0x8C0E0E12);
            Theme.pillRing(g, x, y, x + w, y + HEIGHT, 0x1FFFFFFF);
        }

        int cx = x + (icon ? 2 : PAD_X);
        // A 13-px indicator at y + 2 leaves 2 px above and below inside the 17-px height.
        int cy = y + 2;
        // The indicator, optional — value sits to its right.
        switch (ind) {
            case Indicator.Dot dot -> {
                Theme.pill(g, cx, cy, cx + 13, cy + 13, Theme.withAlpha(dot.color(), 0.28f));
                // Inset by 4 on each side, which leaves a 5×5 solid core inside the translucent
                // halo.
                Theme.pill(g, cx + 4, cy + 4, cx + 13 - 4, cy + 13 - 4, dot.color());
                cx += 13 + 5;
            }
            case Indicator.Bars b -> {
                Theme.pill(g, cx, cy, cx + 13, cy + 13, Theme.withAlpha(b.color(), 0.22f));
                for (int i = 0; i < 3; i++) {
                    // Bars are 2 px wide at offsets 3, 6 and 9, with heights 2, 4 and 6, all
                    // bottom-aligned at cy + 10.
                    int h = 2 + i * 2;
                    int bx = cx + 3 + i * 3;
                    int color = i < b.level() ? b.color() : 0x50FFFFFF;
                    g.fill(bx, cy + 10 - h, bx + 2, cy + 10, color);
                }
                cx += 13 + 5;
            }
            case Indicator.None ignored -> { }
        }

        int textY = y + 4;
        Component value = Theme.bold(value(preview));
        Theme.text(g, value, cx, textY, valueColor());
        cx += Theme.width(value);

        if (!label().isEmpty()) {
            // The 4-px gap here must stay in step with the 4 added in contentWidth.
            cx += 4;
            Theme.text(g, Theme.ui(label()), cx, textY, 0xFFA3A3AB);
        }
    }

}
