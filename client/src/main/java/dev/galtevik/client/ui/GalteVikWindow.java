package dev.galtevik.client.ui;

import dev.galtevik.client.mixin.ScreenBlurAccessor;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * The shared GalteVik window frame - one implementation of the glass
 * panel, header bar and tab strip.
 */
public final class GalteVikWindow {
	/** Height of the brand/tab bar at the top of a frame. */
	public static final int BAR = 30;

	/** A laid-out window: corners plus the bar boundary. */
	public record Rect(int x0, int y0, int x1, int y1) {
		/**
		 * First y below the brand bar, where content may start.
		 */
		public int top() {
			return y0 + BAR;
		}

		public int width() {
			return x1 - x0;
		}
	}

	private GalteVikWindow() {
	}

	/**
	 * Lays out a window centred on the screen. Sized at 84% of the viewport with a floor
	 * and a hard cap, and always at least 12px clear of each screen edge.
	 */
	public static Rect rect(int screenWidth, int screenHeight) {
		// The 12px margin beats the 440 floor. At 400 wide, 336 rises to 440, then drops to 376.
		// At 1000 wide, 840 is capped at 700.
		int width = Math.min(Math.min(screenWidth - 24, 700), Math.max(440, (int) (screenWidth * 0.84f)));
		// The same rule applies vertically: 500 high gives 420, which is capped to 400.
		int height = Math.min(Math.min(screenHeight - 24, 400), Math.max(250, (int) (screenHeight * 0.84f)));
		int x0 = (screenWidth - width) / 2;
		int y0 = (screenHeight - height) / 2;
		return new Rect(x0, y0, x0 + width, y0 + height);
	}

	/** Frosted backdrop: world blur in-game, the panorama at the title screen. */
	public static void background(Screen screen, GuiGraphicsExtractor g, float a) {
		Minecraft mc = Minecraft.getInstance();
		// With no level there is no world to blur, so the panorama stands in. The blur is drawn
		// only when this screen is the one being shown.
		if (mc.level == null) {
			mc.gameRenderer.panorama().extractRenderState(g, screen.width, screen.height);
		} else if (mc.gui.screen() == screen) {
			((ScreenBlurAccessor) screen).galtevik$blur(g);
		}
		// Dark wash over whichever backdrop was drawn.
		g.fill(0, 0, screen.width, screen.height, 0x38060608);
	}

	/**
	 * Draws the whole frame - glass, brand, tab strip - and returns the
	 * value reported by the tab strip.
	 */
	public static int frame(GuiGraphicsExtractor g, Rect r, GalteVikTabs.Tab active, int mouseX, int mouseY) {
		Theme.shadow(g, r.x0(), r.y0(), r.x1(), r.y1(), 176);
		Theme.panelLarge(g, r.x0(), r.y0(), r.x1(), r.y1(), 0xa60c0c10);
		Theme.ringLarge(g, r.x0(), r.y0(), r.x1(), r.y1(), 0x1fffffff);

		Theme.icon(g, "galtevik", r.x0() + 11, r.y0() + 8, 14, Theme.BRAND_LIGHT);
		var logo = Theme.bold("GALTEVIK");
		Theme.text(g, logo, r.x0() + 29, r.y0() + 11, 0xfff4f4f8);

		// Tab strip starts clear of the wordmark and stops 110px short of the right edge.
		int tabsX = r.x0() + 29 + Theme.width(logo) + 12;
		int tabEnd = GalteVikTabs.drawInBar(g, tabsX, r.y0(), BAR, active, mouseX, mouseY, r.x1() - 110);

		// Divider on the bar boundary, inset 1px on each side so it stays inside the ring.
		Theme.hairline(g, r.x0() + 1, r.x1() - 1, r.top(), 0x14ffffff);
		return tabEnd;
	}

	/** The frame's glass without the brand bar - shadow, panel and ring. */
	public static void glass(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1) {
		Theme.shadow(g, x0, y0, x1, y1, 176);
		Theme.panelLarge(g, x0, y0, x1, y1, 0xd20c0c10);
		Theme.ringLarge(g, x0, y0, x1, y1, 0x1fffffff);
	}

	/** A flat dialog: glass plus an icon badge and title at {@code (x, y)}. */
	public static void dialog(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1,
			String icon, Component title, int x, int y) {
		glass(g, x0, y0, x1, y1);
		// The badge is 15px square and starts 4px above the text. The 9px icon at +3 sits centred
		// in it, since (15 - 9) / 2 = 3.
		Theme.panel(g, x, y - 4, x + 15, y + 11, Theme.withAlpha(Theme.BRAND, 0.2f));
		Theme.icon(g, icon, x + 3, y - 1, 9, Theme.BRAND_LIGHT);
		Theme.text(g, title, x + 20, y, 0xfff4f4f8);
	}

	/**
	 * The player head if the player is in the tab list, otherwise a tile with a colour
	 * derived from the name and the name's initial.
	 */
	public static void head(GuiGraphicsExtractor g, UUID uuid, String name, int x, int y, int size) {
		ClientPacketListener conn = Minecraft.getInstance().getConnection();
		// With no connection, or a player missing from the tab list, this falls through to the
		// coloured tile.
		PlayerInfo info = conn != null ? conn.getPlayerInfo(uuid) : null;
		if (info != null) {
			PlayerFaceExtractor.extractRenderState(g, info.getSkin().body().texturePath(), x, y, size, true, false, 0xffffffff);
			return;
		}
		// The low 16 bits of the name's hash pick the hue, so a name always gets the same colour.
		// Alpha is forced opaque.
		int colour = 0xff000000 | Mth.hsvToRgb((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.7f);
		g.fill(x, y, x + size, y + size, colour);
		// An empty name shows "?".
		var letter = Theme.bold(name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase());
		Theme.text(g, letter, x + (size - Theme.width(letter)) / 2, y + (size - 8) / 2, 0xeeffffff);
	}

	/** A small stat pill - scaled-down label + bold value; returns its width. */
	public static int chip(GuiGraphicsExtractor g, int x, int y, String label, String value, int color) {
		var l = Theme.ui(label);
		var v = Theme.bold(value);
		// The label draws at 75%, so it is measured scaled. A 40px label and a 20px value give 30
		// + 4 + 20 + 14 = 68.
		int lw = (int) (Theme.width(l) * 0.75f);
		int w = lw + 4 + Theme.width(v) + 14;
		Theme.panel(g, x, y, x + w, y + 17, 0x12ffffff);
		Theme.ring(g, x, y, x + w, y + 17, 0x1affffff);
		Theme.small(g, l, x + 7, y + 6, 0xff74747c, 0.75f);
		Theme.text(g, v, x + 7 + lw + 4, y + 5, color);
		return w;
	}

	/** A small tinted label - scaled-down bold text; returns its width. */
	public static int badge(GuiGraphicsExtractor g, int x, int y, String text, int color) {
		var t = Theme.bold(text.toUpperCase(Locale.ROOT));
		// Text at 72% plus 5px on each side: 50px of text gives 36 + 10 = 46.
		int w = (int) (Theme.width(t) * 0.72f) + 10;
		Theme.panel(g, x, y, x + w, y + 12, Theme.withAlpha(color, 0.2f));
		Theme.ring(g, x, y, x + w, y + 12, Theme.withAlpha(color, 0.55f));
		Theme.small(g, t, x + 5, y + 3, Theme.lerpColor(color, 0xffffffff, 0.35f), 0.72f);
		return w;
	}

	/** A menu tile with a tinted icon well - returns true when hovered. */
	public static boolean tile(GuiGraphicsExtractor g, int x, int y, int w, int h,
			String icon, String label, boolean accent, int mouseX, int mouseY) {
		// Half-open hit box: the right and bottom edges count as outside.
		boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
		Theme.panel(g, x, y, x + w, y + h, hover ? 0x20ffffff : 0x12ffffff);
		Theme.ring(g, x, y, x + w, y + h, accent ? Theme.withAlpha(Theme.BRAND, 0.65f) : (hover ? Theme.withAlpha(Theme.BRAND, 0.45f) : 0x1affffff));
		int is = h - 8;
		Theme.panel(g, x + 4, y + 4, x + 4 + is, y + 4 + is, Theme.withAlpha(Theme.BRAND, 0.16f));
		Theme.icon(g, icon, x + 4 + (is - 10) / 2, y + 4 + (is - 10) / 2, 10, Theme.BRAND_LIGHT);
		// The label starts 5px past the icon well and stops 5px short of the right edge.
		Theme.text(g, Theme.fit(label, w - is - 14, 1f, true), x + is + 9, y + (h - 8) / 2, 0xfff4f4f8);
		return hover;
	}

	/**
	 * A button: 0 = ghost, 1 = primary (brand to accent), 2 = danger.
	 *
	 * <p>The primary fill is a horizontal gradient between two rounded end caps.
	 */
	public static boolean button(GuiGraphicsExtractor g, int x, int y, int w, int h,
			@Nullable String icon, String label, int style, int mouseX, int mouseY) {
		boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
		// Any style other than 1 or 2 draws as ghost.
		if (style == 1) {
			int a = hover ? Theme.BRAND_LIGHT : Theme.BRAND;
			int b = hover ? 0xffff8a55 : Theme.ACCENT;
			// Rounded end caps, with the gradient laid over the straight middle.
			Theme.panel(g, x, y, x + 10, y + h, a);
			Theme.panel(g, x + w - 10, y, x + w, y + h, b);
			// The gradient overlaps each 10px cap by 7px, covering the cap's straight part.
			Theme.horizontalGradient(g, x + 3, y, x + w - 3, y + h, a, b);
		} else {
			if (style == 2) {
				Theme.panel(g, x, y, x + w, y + h, hover ? 0x60dc2626 : 0x30dc2626);
				Theme.ring(g, x, y, x + w, y + h, 0x60f87171);
			} else {
				Theme.panel(g, x, y, x + w, y + h, hover ? 0x24ffffff : 0x12ffffff);
				Theme.ring(g, x, y, x + w, y + h, hover ? Theme.withAlpha(Theme.BRAND, 0.5f) : 0x1affffff);
			}
		}
		var t = Theme.bold(label);
		// An icon adds its 10px plus a 5px gap, so icon and label centre as one group.
		int tw = Theme.width(t) + (icon != null ? 15 : 0);
		int tx = x + (w - tw) / 2;
		int color = style == 2 ? 0xfffecaca : 0xffffffff;
		if (icon != null) {
			Theme.icon(g, icon, tx, y + (h - 10) / 2, 10, color);
			tx += 15;
		}
		Theme.text(g, t, tx, y + (h - 8) / 2 + 1, color);
		return hover;
	}
}
