/*
 * Draws a clickable button in one of three looks, easing a hover value toward the current hover or
 * focus state on each draw and blending colors with it. The constructors store the style and
 * callback, and onPress hands the button itself to that callback. extractContents first picks
 * background, border and text colors, checking the disabled state before the style. It then paints
 * either two end caps and a gradient, or a fill with an optional ring, and finally the label.
 */
package dev.galtevik.client.ui;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/**
 * Button with a gradient fill for {@link Style#PRIMARY}, a fill+ring
 * for {@link Style#SECONDARY}, and a text-only hover for {@link Style#GHOST}, plus a slow
 * hover fade. Secondary buttons re-tint to the active brand color via {@link Theme#tint}.
 */
public class GalteVikButton extends AbstractButton {
    public enum Style { PRIMARY, SECONDARY, GHOST }

    private final Consumer<GalteVikButton> onPress;
    private Style style;
    /**
     * Blend factor from 0 (idle) to 1 (hovered), starting at 0 and eased toward its target on each
     * draw.
     */
    private float hover;

    public GalteVikButton(int x, int y, int width, int height, Component message,
                          Style style, Consumer<GalteVikButton> onPress) {
        super(x, y, width, height, message);
        this.style = style;
        this.onPress = onPress;
    }

    public GalteVikButton(int x, int y, int width, int height, Component message,
                          Consumer<GalteVikButton> onPress) {
        // Buttons built without a style use SECONDARY.
        this(x, y, width, height, message, Style.SECONDARY, onPress);
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        onPress.accept(this);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        float target = active && this.isHoveredOrFocused() ? 1f : 0f;
        // Each call closes 30% of the remaining gap, so from 0 a held hover gives 0.3, then 0.51,
        // then 0.657, which is what makes the fade gradual.
        hover += (target - hover) * 0.3f;

        int x0 = getX(), y0 = getY(), x1 = getRight(), y1 = getBottom();
        float alpha = getAlpha();

        int bg, border, text;
        // The disabled look wins over every style, because this branch is checked first.
        if (!active) {
            bg = 0x80161616; border = 0x10FFFFFF; text = 0xFF74747C;
        } else if (style == Style.PRIMARY) {
            bg = Theme.lerpColor(Theme.tint(0xFFC81E2A), 0xFFF0444E, hover);
            border = Theme.lerpColor(0x40FFFFFF, 0x70FFFFFF, hover);
            text = 0xFFFFFFFF;
        } else if (style == Style.SECONDARY) {
            bg = Theme.lerpColor(0x14FFFFFF, 0x24FFFFFF, hover);
            border = Theme.lerpColor(0x1CFFFFFF, Theme.tint(0x99E8303A), hover);
            text = Theme.lerpColor(0xFFE8E8EA, 0xFFFFFFFF, hover);
        } else {
            bg = Theme.withAlpha(0x22FFFFFF, hover);
            // A zero border makes the ring step below skip the outline entirely.
            border = 0;
            text = Theme.lerpColor(0xFFA3A3AB, 0xFFFFFFFF, hover);
        }

        if (active && style == Style.PRIMARY) {
            // Solid end caps, horizontal gradient across the middle.
            int from = Theme.withAlpha(Theme.lerpColor(Theme.BRAND, Theme.BRAND_LIGHT, hover), alpha);
            int to = Theme.withAlpha(Theme.lerpColor(Theme.ACCENT, 0xFFFF8A55, hover), alpha);
            // The caps are capped at half the width so they never cross: a 12 px wide button gets
            // 6 px caps.
            int cap = Math.min(10, (x1 - x0) / 2);
            Theme.panel(g, x0, y0, x0 + cap, y1, from);
            Theme.panel(g, x1 - cap, y0, x1, y1, to);
            // The gradient overlaps the caps by 3 px on each side, and it is skipped when the
            // button is 6 px wide or less, where that inset range would be empty or inverted.
            if (x1 - x0 > 6) Theme.horizontalGradient(g, x0 + 3, y0, x1 - 3, y1, from, to);
        } else {
            Theme.panel(g, x0, y0, x1, y1, Theme.withAlpha(bg, alpha));
            if (border != 0) Theme.ring(g, x0, y0, x1, y1, Theme.withAlpha(border, alpha));
        }

        Component label = Theme.bold(getMessage());
        // The label falls back from bold to regular weight when the bold text is wider than the
        // button minus 6 px of padding.
        if (Theme.width(label) > x1 - x0 - 6) label = Theme.ui(getMessage());
        // This centers 8 px tall text vertically: a 20 px tall button places the text at y0 + 6.
        Theme.centered(g, label, (x0 + x1) / 2, y0 + (y1 - y0 - 8) / 2, Theme.withAlpha(text, alpha));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
