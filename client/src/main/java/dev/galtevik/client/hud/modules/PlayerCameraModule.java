/*
 * Draws a HUD preview of the watched player's camera: a pill header with the name and a LIVE
 * badge, and below it a framed picture area. The module is available only with the spectate admin
 * permission and visible only while PlayerCamera is active. The picture width follows the
 * GUI-scaled window width, and the height keeps the window's aspect ratio. Outside preview, each
 * render reports the area's size in window pixels to PlayerCamera. It then draws the camera
 * texture if an image exists, or a centred message otherwise.
 */
package dev.galtevik.client.hud.modules;

import com.mojang.blaze3d.platform.Window;

import dev.galtevik.client.build.PlayerCamera;
import dev.galtevik.client.hud.HudModule;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Podgląd obrazu z kamery obserwowanego gracza w HUD-zie: nagłówek w pigułce i prostokąt z obrazem. */
public class PlayerCameraModule extends HudModule {
	private static final int HEAD = 20, GAP = 2, PAD = 3;

	public PlayerCameraModule() {
		super("player_camera", true, 1f, 0.9f); // dół-prawo
	}

	/** Tylko z uprawnieniem do podglądu graczy. */
	@Override
	public boolean available() {
		return GalteVikServer.adminPerms().spectate();
	}

	/** Widoczny, gdy kamera gracza jest aktywna. */
	@Override
	public boolean visible() {
		return PlayerCamera.active();
	}

	private static int viewWidth() {
		int gw = mc().getWindow().getGuiScaledWidth();
		// Takes 26% of the scaled width, clamped to 140–260. For example, 640 gives 166.4, which
		// rounds to 166.
		return Mth.clamp(Math.round(gw * 0.26f), 140, 260);
	}

	private static int viewHeight() {
		var window = mc().getWindow();
		// Scales the width by window height over width; max(1, …) avoids dividing by zero. For
		// example, 166 on a 1920×1080 window gives 93.375, which rounds to 93.
		return Math.round((float) (viewWidth() * window.getHeight()) / Math.max(1, window.getWidth()));
	}

	@Override
	public int width() {
		return viewWidth() + PAD * 2;
	}

	@Override
	public int height() {
		// Total height is the header, the gap, and the picture with padding above and below.
		return HEAD + GAP + viewHeight() + PAD * 2;
	}

	@Override
	public void render(GuiGraphicsExtractor g, int x, int y, boolean preview) {
		boolean live = !preview && PlayerCamera.hasImage();
		int w = width();
		// nagłówek w stylu pigułki
		var title = Theme.bold(Component.translatable("galtevik.camera.title"));
		var nick = preview ? "Gracz" : PlayerCamera.name();
		var sub = Theme.ui(" \u00b7 " + nick);
		var chip = Theme.bold(Component.translatable("galtevik.camera.live"));
		// The chip text is drawn at 0.8 scale, plus 10 pixels of padding.
		int cw = (int) (Theme.width(chip) * 0.8f) + 10;
		// Adds the dot area, title, nickname, the badge with its 6-pixel gap when shown, and
		// trailing space. The total is capped at the panel width.
		int hw = Math.min(w, 20 + Theme.width(title) + Theme.width(sub) + (live || preview ? 6 + cw : 0) + 10);
		Theme.pill(g, x, y, x + hw, y + HEAD, 0x8C0E0E12);
		Theme.pillRing(g, x, y, x + hw, y + HEAD, 0x1FFFFFFF);
		int dot = live || preview ? Theme.BRAND : 0xFF71717A;
		Theme.pill(g, x + 8, y + 7, x + 14, y + 13, dot); // kropka stanu obrazu
		int tx = x + 19, ty = y + 6;
		Theme.text(g, title, tx, ty, 0xFFF4F4F8);
		tx += Theme.width(title);
		Theme.text(g, sub, tx, ty, 0xFFA3A3AB);
		tx += Theme.width(sub);
		if (live || preview) { // plakietka LIVE
			int cx = tx + 6;
			Theme.pill(g, cx, y + 4, cx + cw, y + 16, Theme.withAlpha(Theme.BRAND, 0.3f));
			Theme.small(g, chip, cx + 5, y + 6, Theme.BRAND_PALE, 0.8f);
		}

		// bh works out to the picture height plus padding on both sides.
		int by = y + HEAD + GAP, bh = height() - HEAD - GAP;
		Theme.panel(g, x, by, x + w, by + bh, 0x8C0E0E12);
		Theme.ring(g, x, by, x + w, by + bh, 0x14FFFFFF);

		// obszar obrazu; jego rozmiar w pikselach okna trafia do kamery
		int ix0 = x + PAD, iy0 = by + PAD, ix1 = ix0 + viewWidth(), iy1 = iy0 + viewHeight();
		if (!preview) {
			int scale = mc().getWindow().getGuiScale();
			// GUI coordinates times GUI scale give real window pixels, so the requested image
			// matches the area on screen.
			PlayerCamera.setSize((ix1 - ix0) * scale, (iy1 - iy0) * scale);
		}

		if (live) {
			g.blit(PlayerCamera.TEXTURE, ix0, iy0, ix1, iy1, 0f, 1f, 1f, 0f); // flipY
			// A live image replaces the whole placeholder.
			return;
		}

		g.fill(ix0, iy0, ix1, iy1, 0xFF0B0B0D);
		Component line1, line2;
		// The message is chosen by priority: preview text first, then shaders blocked, then out of
		// range, then waiting.
		if (preview) {
			line1 = Component.translatable("galtevik.camera.preview");
			line2 = Component.translatable("galtevik.camera.preview2");
		} else if (PlayerCamera.shadersBlocked()) {
			line1 = Component.translatable("galtevik.camera.shaders");
			line2 = Component.translatable("galtevik.camera.shaders2");
		} else if (PlayerCamera.outOfRange()) {
			line1 = Component.translatable("galtevik.camera.far");
			line2 = Component.translatable("galtevik.camera.far2");
		} else {
			line1 = Component.translatable("galtevik.camera.wait");
			line2 = Component.empty();
		}
		int mid = (ix0 + ix1) / 2, my = (iy0 + iy1) / 2;
		var a = Theme.bold(line1);
		var b = Theme.ui(line2);
		Theme.text(g, a, mid - Theme.width(a) / 2, my - 10, 0xFFF4F4F8);
		// The secondary line is centred using its width scaled by 0.8, because it is drawn at that
		// scale.
		Theme.small(g, b, mid - (int) (Theme.width(b) * 0.8f) / 2, my + 3, 0xFF74747C, 0.8f);
	}
}
