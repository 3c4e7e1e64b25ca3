/*
 * Draws a small text label made of the client name and its version string, fading it to 75%
 * opacity. The text component is built on first use and cached. The width, the height and the
 * drawing position share the same 3-pixel horizontal padding.
 */
package dev.galtevik.client.hud.modules;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.hud.HudModule;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** Small watermark in the bottom-left corner. */
public class VersionModule extends HudModule {
	private @Nullable Component text;

	public VersionModule() { super("version", true, 0F, 1F); }

	private Component text() {
		if (text == null)
			text = Theme.ui("GalteVik " + GalteVikClient.version());

		return text;
	}

	@Override
	public int width() { return Theme.width(text()) + 6; }

	@Override
	public int height() { return 11; }

	@Override
	public void render(GuiGraphicsExtractor g, int x, int y, boolean preview) {
		Theme.text(g, text(), x + 3, y + 2, Theme.withAlpha(0xFFA3A3AB, 0.75F));
	}
}
