/*
 * Shows one boolean setting as a clickable card with a switch. The card keeps no copy of the
 * value: it reads it through the getter and writes it through the setter. Each frame the drawing
 * method reads the value again and eases two animation fractions toward hover and on targets. It
 * then paints the background, border, optional icon, name, description and a switch whose knob
 * slides with those fractions.
 */
package dev.galtevik.client.ui;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * A setting tile that is both its whole-row click target and a pill switch.
 */
public class ToggleCard extends AbstractButton {
	private final Component description;
	private final BooleanSupplier getter;
	private final Consumer<Boolean> setter;
	/**
	 * Animation fractions from 0 to 1, moved a share of the way toward their target on every draw.
	 */
	private float hover;
	private float knob;
	private @Nullable String icon;

	public ToggleCard(
		int x,
		int y,
		int width,
		int height,
		Component name,
		Component description,
		BooleanSupplier getter,
		Consumer<Boolean> setter
	) {
		super(x, y, width, height, name);
		this.description = description;
		this.getter = getter;
		this.setter = setter;
		// Starting the knob at the current value keeps the switch from sliding on the first frame.
		this.knob = getter.getAsBoolean() ? 1f : 0f;
		setTooltip(Tooltip.create(description));
	}

	/**
	 * Replaces the constructor's tooltip only when tooltip is false, and returns this so calls can
	 * be chained.
	 */
	public ToggleCard icon(String name, boolean tooltip) {
		icon = name;
		if (!tooltip) setTooltip(null);
		return this;
	}

	@Override
	public void onPress(InputWithModifiers input) {
		// Writes the inverse of the getter's current value; the next draw reads the new value and
		// slides the knob toward it.
		setter.accept(!getter.getAsBoolean());
	}

	protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		boolean on = getter.getAsBoolean();
		// Each frame closes 30% of the remaining gap, so hover goes 0, 0.3, 0.51, 0.657 while the
		// pointer stays.
		hover += ((active && isHoveredOrFocused() ? 1f : 0f) - hover) * 0.30f;
		knob += ((on ? 1f : 0f) - knob) * 0.35f;

		int x0 = getX();
		int y0 = getY();
		int x1 = getRight();
		int y1 = getBottom();
		Theme.panel(g, x0, y0, x1, y1, Theme.lerpColor(0x12ffffff, 0x20ffffff, hover));
		Theme.ring(
			g,
			x0,
			y0,
			x1,
			y1,
			Theme.lerpColor(Theme.lerpColor(0x1cffffff, Theme.tint(0x55e8303a), knob), Theme.tint(0xaaff5a64), hover)
		);

		int textX = x0 + 8;
		if (icon != null) {
			// The icon box is capped at 18 px and shrinks on short cards, for example a height of
			// 24 gives a box of 14.
			int box = Math.min(18, getHeight() - 10);
			int bx = x0 + 6;
			int by = y0 + (getHeight() - box) / 2;
			Theme.panel(g, bx, by, bx + box, by + box, Theme.lerpColor(0x14ffffff, Theme.tint(0x40e8303a), knob));
			int is = box - 6;
			Theme.icon(
				g,
				icon,
				bx + (box - is) / 2,
				by + (box - is) / 2,
				is,
				active ? Theme.lerpColor(0xffa3a3ab, Theme.BRAND_PALE, knob) : 0xff74747c
			);
			textX = bx + box + 6;
		}

		// The 36 px reserved on the right cover the 20 px switch, its 8 px margin and a gap before
		// the text.
		int textMax = (x1 - 36) - textX;
		Component name = Theme.fit(getMessage().getString(), textMax, 1.0f, false);
		boolean compact = getHeight() < 30;
		int nameY = y0 + (compact ? 6 : 7);
		Theme.text(g, name, textX, nameY, active ? 0xfff4f4f8 : 0xff74747c);
		Component desc = Theme.fit(description.getString(), textMax, 0.80f, false);
		Theme.small(g, desc, textX, nameY + 11, 0xff74747c, 0.80f);

		int tw = 20;
		int th = 11;
		int tx = x1 - tw - 8;
		int ty = y0 + (getHeight() - th) / 2;
		int track = active ? Theme.lerpColor(0xff26262a, Theme.BRAND, knob) : 0xff1e1e21;
		Theme.panel(g, tx, ty, tx + tw, ty + th, track);
		// The knob travels tw - th = 9 px, so knob 0.5 gives tx + 1 + round(4.5) = tx + 6.
		int kx = tx + 1 + Math.round(knob * (tw - th));
		Theme.panel(g, kx, ty + 1, kx + th - 2, ty + th - 1, active ? 0xffffffff : 0xff5c5c64);
	}

	protected void updateWidgetNarration(NarrationElementOutput output) {
		defaultButtonNarrationText(output);
	}
}
