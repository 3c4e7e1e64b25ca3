/*
 * Draws a clickable tile showing an item icon, a bold name and a smaller tag line. Pressing it
 * hands the tile itself to the callback. A hover fraction, eased by 30% of the gap each frame,
 * blends the background, the border and the tag colour toward their highlight shades.
 */
package dev.galtevik.client.ui;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ToolTile extends AbstractButton {
	private final ItemStack icon;
	private final Component tag;
	private final Consumer<ToolTile> onPress;
	private float hover;

	public ToolTile(
		int x,
		int y,
		int width,
		int height,
		ItemStack icon,
		Component name,
		Component tag,
		Consumer<ToolTile> onPress
	) {
		super(x, y, width, height, name);
		this.icon = icon;
		this.tag = tag;
		this.onPress = onPress;
	}

	@Override
	public void onPress(InputWithModifiers input) {
		// Passing this lets one handler serve many tiles and tell which one was pressed.
		onPress.accept(this);
	}

	protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		hover += ((isHoveredOrFocused() ? 1f : 0f) - hover) * 0.30f;
		int x0 = getX(),
			y0 = getY(),
			x1 = getRight(),
			y1 = getBottom();
		Theme.panel(g, x0, y0, x1, y1, Theme.lerpColor(0xff1a1a1d, 0xff2c2226, hover));
		Theme.ring(g, x0, y0, x1, y1, Theme.lerpColor(0x1cffffff, Theme.tint(0x99e8303a), hover));
		// Centres the 18 px icon slot; the item is drawn 1 px inside it.
		int iy = y0 + (getHeight() - 18) / 2;
		Theme.panel(g, x0 + 4, iy, x0 + 22, iy + 18, 0x14ffffff);
		g.item(icon, x0 + 5, iy + 1);
		// The name sits 9 px above the vertical centre and the tag 2 px below it.
		Theme.text(g, Theme.bold(getMessage()), x0 + 27, y0 + getHeight() / 2 - 9, 0xfff4f4f8);
		Theme.small(
			g,
			Theme.fit(tag.getString(), getWidth() - 31, 0.80f, false),
			x0 + 27,
			y0 + getHeight() / 2 + 2,
			Theme.lerpColor(0xff74747c, Theme.BRAND_PALE, hover),
			0.80f
		);
	}

	protected void updateWidgetNarration(NarrationElementOutput output) {
		defaultButtonNarrationText(output);
	}
}
