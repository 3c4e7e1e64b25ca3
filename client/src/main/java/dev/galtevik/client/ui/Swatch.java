/*
 * Draws a square button filled with one colour and runs the given action when pressed; the same
 * component is passed as the button's message and set as its hover tooltip, and width and height
 * both take `size`.
 */
package dev.galtevik.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/**
 * A small clickable colour square that runs an action when pressed.
 */
public class Swatch extends AbstractButton {
	private final int color;
	private final Runnable action;

	public Swatch(int x, int y, int size, int color, Component tooltip, Runnable action) {
		super(x, y, size, size, tooltip);
		this.color = color;
		this.action = action;
		setTooltip(Tooltip.create(tooltip));
	}

	@Override
	public void onPress(InputWithModifiers input) {
		action.run();
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
		int x0 = getX();
		int y0 = getY();
		int x1 = getRight();
		int y1 = getBottom();
		// Forcing the top byte opaque lets callers pass plain RGB values: 0x3b82f6 is drawn as
		// 0xff3b82f6.
		Theme.rounded(g, x0, y0, x1, y1, 0xff000000 | color);
		// A bright rim marks hover or keyboard focus; otherwise the rim stays faint.
		Theme.roundedOutline(g, x0, y0, x1, y1, isHoveredOrFocused() ? 0xffffffff : 0x40ffffff);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		this.defaultButtonNarrationText(output);
	}
}
