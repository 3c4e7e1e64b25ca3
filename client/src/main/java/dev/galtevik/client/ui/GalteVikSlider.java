package dev.galtevik.client.ui;

import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Labeled numeric slider. Flat panel that
 * tints from the origin (shown for sliders spanning negative..positive ranges), brand fill
 * up to the thumb plus a white thumb, and a {@code label: value + unit} readout. Snaps to
 * {@code step}.
 */
public class GalteVikSlider extends AbstractSliderButton {
    private final String label;
    private final double min, max, step;
    private final String unit;
    private final DoubleConsumer onChange;

    public GalteVikSlider(int x, int y, int w, int h, String label, double min, double max,
                          double step, String unit, double value, DoubleConsumer onChange) {
        // The value is clamped, then normalised to 0..1. max must differ from min, or this divides
        // by zero.
        super(x, y, w, h, Component.empty(), (Mth.clamp(value, min, max) - min) / (max - min));
        this.label = label;
        this.min = min;
        this.max = max;
        this.step = step;
        this.unit = unit;
        this.onChange = onChange;
        updateMessage();
    }

    /** Current value snapped to the configured step. */
    public double get() {
        double v = min + this.value * (max - min);
        // Snaps to the nearest multiple of step. With step 0.5, a raw 2.7 gives round(5.4) = 5, so
        // 2.5. step must be non-zero.
        return Math.round(v / step) * step;
    }

    public void set(double v) {
        // Only the position and readout change here; onChange is not called.
        this.value = (Mth.clamp(v, min, max) - min) / (max - min);
        updateMessage();
    }

    @Override
    protected void updateMessage() {
        double v = get();
        // Steps of 1 or more show a whole number. Finer steps show one decimal using Locale.ROOT.
        String num = step >= 1 ? String.valueOf((long) v) : String.format(java.util.Locale.ROOT, "%.1f", v);
        this.setMessage(Component.literal(label + ": " + num + unit));
    }

    @Override
    protected void applyValue() {
        onChange.accept(get());
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        int x0 = getX(), y0 = getY(), x1 = getRight(), y1 = getBottom();
        boolean hover = this.isHoveredOrFocused();
        Theme.panel(g, x0, y0, x1, y1, hover ? 0xF0221A1C : 0xE0161616);

        int fill = x0 + (int) Math.round(this.value * (x1 - x0));
        // Tint from the origin (0 value) rather than the left edge when the range crosses zero.
        int zero = min < 0 && max > 0 ? x0 + (int) Math.round((-min / (max - min)) * (x1 - x0)) : x0;
        // The tint is skipped when the thumb is within 1px of the origin.
        if (Math.abs(fill - zero) > 1) {
            Theme.panel(g, Math.min(zero, fill), y0, Math.max(zero, fill), y1, Theme.tint(0x66E8303A));
        }

        Theme.ring(g, x0, y0, x1, y1, hover ? Theme.tint(0xCCE8303A) : 0x1CFFFFFF);
        // The knob is kept 2px inside the edges so it stays off the ring.
        int knob = Mth.clamp(fill, x0 + 2, x1 - 2);
        g.fill(knob - 1, y0 + 2, knob + 1, y1 - 2, 0xFFFFFFFF);

        Component text = Theme.ui(getMessage());
        // Text is drawn at 0.8 scale, so its measured width is scaled by the same factor before
        // centring.
        Theme.small(g, text, (x0 + x1) / 2 - (int) (Theme.width(text) * 0.8f) / 2,
                y0 + (y1 - y0 - 7) / 2, 0xFFF4F4F8, 0.8f);
    }
}
