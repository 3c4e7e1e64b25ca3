package dev.galtevik.client.ui;

import dev.galtevik.client.build.TextColors;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * The editor's color/format block: 16 chat-color swatches in a 4x4 grid and
 * 5 format buttons below them.
 */
public final class ColorPalette {
    /** Width of the four-swatch-wide grid. */
    public static final int WIDTH = 4 * 20 - 4;

    private ColorPalette() {}

    /**
     * Adds the block at {@code (x, y)}; color and format clicks hand their
     * "&amp;" code to {@code insert}. Returns the block's height so the caller
     * can keep stacking under it.
     */
    public static int add(Consumer<AbstractWidget> adder, int x, int y,
            Consumer<String> insert) {
        // Swatches are 16 px on a 20 px pitch in 4 columns. WIDTH (76) excludes the last 4 px gap.
        for (int i = 0; i < 16; i++) {
            // CODES, RGB and NAMES are read in parallel and each needs at least 16 entries.
            String code = "&" + TextColors.CODES[i];
            adder.accept(new Swatch(x + (i % 4) * 20, y + (i / 4) * 20,
                16, TextColors.RGB[i],
                Component.literal(TextColors.NAMES[i] + " (" + code + ")"),
                () -> insert.accept(code)));
        }

        // Format buttons sit in one row under the swatches.
        int fy = y + 4 * 20 + 1;
        int fw = 13;
        // Five 13 px buttons on a 15 px pitch span 73 px, within WIDTH.
        for (int i = 0; i < FORMATS.length; i++) {
            String[] f = FORMATS[i];
            GalteVikButton b = new GalteVikButton(x + i * (fw + 2), fy, fw, 14,
                Component.literal(f[1]), GalteVikButton.Style.SECONDARY,
                btn -> insert.accept("&" + f[0]));
            b.setTooltip(Tooltip.create(Component.literal(f[2])));
            adder.accept(b);
        }
        // The height is 4 × 20 + 1 + 14 = 95.
        return fy + 14 - y;
    }

    /** Format codes: {letter, label, tooltip}. */
    private static final String[][] FORMATS = {
        {"l", "B", "Pogrubienie (&l)"},
        {"o", "I", "Kursywa (&o)"},
        {"n", "U", "Podkreślenie (&n)"},
        {"m", "S", "Przekreślenie (&m)"},
        {"r", "R", "Bez formatowania (&r)"}
    };
}
