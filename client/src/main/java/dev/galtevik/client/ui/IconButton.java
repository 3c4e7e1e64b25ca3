/*
 * A square button that runs its action on press and paints a themed panel, ring and icon,
 * switching to brighter colors while hovered or focused. The constructor passes the tooltip
 * component both as the button's message, which feeds narration, and as its hover tooltip.
 */
package dev.galtevik.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/**
 * A square, icon-only button for compact panels. The message is also shown
 * as the button's tooltip.
 */
public class IconButton extends AbstractButton {
    private final String icon;
    private final Runnable action;

    public IconButton(int x, int y, int size, String icon, Component tooltip, Runnable action) {
        super(x, y, size, size, tooltip);
        this.icon = icon;
        this.action = action;
        setTooltip(Tooltip.create(tooltip));
    }

    @Override
    public void onPress(InputWithModifiers input) {
        action.run();
    }

    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        boolean hover = isHoveredOrFocused();
        int x0 = getX(), y0 = getY(), x1 = x0 + getWidth(), y1 = y0 + getHeight();
        Theme.panel(g, x0, y0, x1, y1, hover ? 0xF02C2226 : 0xE0161616);
        Theme.ring(g, x0, y0, x1, y1,
            hover ? Theme.tint(0xCCE8303A) : 0x1CFFFFFF);
        // The icon is inset 3 px on every side and sized from the width alone, so a 16 px button
        // draws a 10 px icon.
        int s = getWidth() - 6;
        Theme.icon(g, icon, x0 + 3, y0 + 3, s,
            hover ? 0xFFF4F4F8 : 0xFFA3A3AB);
    }

    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
