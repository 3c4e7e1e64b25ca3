package dev.galtevik.client.ui;

import dev.galtevik.client.GalteVikClient;

import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;

/**
 * The GalteVik design system - palette, fonts and drawing primitives.
 *
 * <p>Every widget and screen draws through here, so the look is changed in one
 * place.
 */
public final class Theme {
	/** Player edition: same code base, different surface. */
	public static final boolean PLAYER_MODE = "player".equals(System.getProperty("galtevik.mode"));

	// ── Palette ────────────────────────────────────────────────────────────
	public static final int BRAND = tint(0xffe8303a);
	/**
	 * Palette entries are tinted during class initialisation, which relies on PLAYER_MODE being
	 * declared above them. The status and text colours below never pass through tint.
	 */
	public static final int BRAND_LIGHT = tint(0xffff5a64);
	public static final int BRAND_PALE = tint(0xffffa0a6);
	/** The far end of the primary button gradient. */
	public static final int ACCENT = tint(0xffff7a45);

	public static final int GREEN = 0xff4ade80;
	public static final int YELLOW = 0xfffacc15;
	public static final int RED = 0xfff87171;

	public static final int TEXT = 0xfff4f4f8;
	public static final int TEXT_MUTED = 0xffa3a3ab;
	public static final int TEXT_DIM = 0xff74747c;

	public static final int SURFACE = 0xf2111113;
	public static final int SURFACE_2 = 0xff1a1a1d;
	public static final int SURFACE_3 = 0xff26262a;
	public static final int BORDER = 0x1cffffff;

	public static final int HUD_BG = 0x8c0e0e12;

	/** Inter UI face - regular and bold on separate font ids. */
	public static final FontDescription INTER =
			new FontDescription.Resource(GalteVikClient.id("inter"));
	public static final FontDescription INTER_BOLD =
			new FontDescription.Resource(GalteVikClient.id("inter_bold"));

	// ── Primitives ─────────────────────────────────────────────────────────
	// Every surface is a nine-slice sprite: a rounded fill, a ring for the rim,
	// and a shadow, each drawn with a single blit.
	private static final net.minecraft.resources.Identifier PANEL_S = GalteVikClient.id("panel_s");
	private static final net.minecraft.resources.Identifier RING_S = GalteVikClient.id("ring_s");
	private static final net.minecraft.resources.Identifier PANEL_L = GalteVikClient.id("panel_l");
	private static final net.minecraft.resources.Identifier RING_L = GalteVikClient.id("ring_l");
	private static final net.minecraft.resources.Identifier SHADOW = GalteVikClient.id("shadow");

	private Theme() {
	}

	/**
	 * Draws a nine-slice sprite at physical-pixel resolution, grown by
	 * {@code expandPx} physical pixels on every side. Empty rectangles and fully
	 * transparent colours draw nothing.
	 */
	private static void sprite(GuiGraphicsExtractor g, net.minecraft.resources.Identifier id,
			int x0, int y0, int x1, int y1, int color, int expandPx) {
		if (x1 <= x0 || y1 <= y0 || (color >>> 24) == 0) return;
		int s = net.minecraft.client.Minecraft.getInstance().getWindow().getGuiScale();
		org.joml.Matrix3x2fStack pose = g.pose();
		pose.pushMatrix();
		// Drawing in physical pixels keeps nine-slice corners the same device size at any GUI
		// scale. At scale 3, x0 = 10 with expandPx 18 lands at 30 - 18 = 12.
		pose.scale(1f / s, 1f / s);
		g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, id, x0 * s - expandPx, y0 * s - expandPx,
				(x1 - x0) * s + expandPx * 2, (y1 - y0) * s + expandPx * 2, color);
		pose.popMatrix();
	}

	/** A tinted icon sprite from the {@code icon/} folder, drawn at physical-pixel resolution. */
	public static void icon(GuiGraphicsExtractor g, String name, int x, int y, int size, int color) {
		if ((color >>> 24) == 0) return;
		int s = net.minecraft.client.Minecraft.getInstance().getWindow().getGuiScale();
		org.joml.Matrix3x2fStack pose = g.pose();
		pose.pushMatrix();
		pose.scale(1f / s, 1f / s);
		g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, GalteVikClient.id("icon/" + name), x * s, y * s, size * s, size * s, color);
		pose.popMatrix();
	}

	/** A small rounded surface - buttons, rows, tiles. */
	public static void panel(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
		sprite(g, PANEL_S, x0, y0, x1, y1, color, 0);
	}

	/** A solid capsule with circular end caps. */
	public static void pill(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
		pillShape(g, x0, y0, x1, y1, color, false);
	}

	/** A pill's border - the same caps, hollowed. */
	public static void pillRing(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
		pillShape(g, x0, y0, x1, y1, color, true);
	}

	private static void pillShape(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1,
								  int color, boolean ring) {
		if (x1 <= x0 || y1 <= y0 || (color >>> 24) == 0) return;
		org.joml.Matrix3x2fStack pose = g.pose();
		// Physical pixels per GUI unit: the GUI scale times the current pose's scale.
		float k = net.minecraft.client.Minecraft.getInstance().getWindow().getGuiScale()
				* (float) Math.hypot(pose.m00, pose.m01);
		// Size in whole device pixels.
		int W = Math.max(1, Math.round((x1 - x0) * k));
		int H = Math.max(1, Math.round((y1 - y0) * k));
		// The caps are circular arcs, so never draw one narrower than it is tall;
		// the cap height is capped at 512.
		if (W < H) W = H;
		if (H > 512) H = 512;
		pose.pushMatrix();
		pose.translate(x0, y0);
		pose.scale(1f / k, 1f / k);
		var cap = PillCaps.get(H, ring);
		int a = H / 2;
		// Each cap is the left or right half of an H-by-H texture. For H = 9, a = 4 and the right
		// half starts at u = 5.
		g.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, cap,
				0, 0, 0.0f, 0.0f, a, H, a, H, H, H, color);
		g.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, cap,
				W - a, 0, H - a, 0.0f, a, H, a, H, H, H, color);
		// The middle span also covers the odd centre column: W = H = 9 fills 4 to 5. For an even H
		// at W = H, nothing is left between the caps.
		if (W - a > a) {
			if (!ring) {
				g.fill(a, 0, W - a, H, color);
			} else {
				// Between the caps only the top and bottom rails are left.
				g.fill(a, 0, W - a, 1, color);
				g.fill(a, H - 1, W - a, H, color);
			}
		}
		pose.popMatrix();
	}

	/** A small surface's rim - pair with {@link #panel}. */
	public static void ring(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
		sprite(g, RING_S, x0, y0, x1, y1, color, 0);
	}

	/** The large variants, for windows and dialogs. */
	public static void panelLarge(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
		sprite(g, PANEL_L, x0, y0, x1, y1, color, 0);
	}

	public static void ringLarge(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
		sprite(g, RING_L, x0, y0, x1, y1, color, 0);
	}

	/**
	 * A soft shadow under a large panel - offset 2px down and spread 18 physical
	 * pixels beyond the panel, with the given alpha.
	 */
	public static void shadow(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int alpha) {
		// Only the low 8 bits of alpha survive the shift, giving a black tint: 176 becomes
		// 0xb0000000.
		sprite(g, SHADOW, x0, y0 + 2, x1, y1 + 2, alpha << 24, 18);
	}

	/** The shared modal surface: shadow, glass and border. */
	public static void window(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1) {
		shadow(g, x0, y0, x1, y1, 0xb0);
		panelLarge(g, x0, y0, x1, y1, SURFACE);
		ringLarge(g, x0, y0, x1, y1, BORDER);
	}

	// Aliases for panel and ring.
	public static void rounded(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
		panel(g, x0, y0, x1, y1, color);
	}

	public static void roundedOutline(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
		ring(g, x0, y0, x1, y1, color);
	}

	/** A 1px hairline divider - drawn at one physical pixel. */
	public static void hairline(GuiGraphicsExtractor g, int x0, int x1, int y, int color) {
		int s = net.minecraft.client.Minecraft.getInstance().getWindow().getGuiScale();
		org.joml.Matrix3x2fStack pose = g.pose();
		pose.pushMatrix();
		pose.scale(1f / s, 1f / s);
		// Exactly one device row thick at any GUI scale: at scale 3, y = 40 fills row 120 only.
		g.fill(x0 * s, y * s, x1 * s, y * s + 1, color);
		pose.popMatrix();
	}

	/** A slim vertical scrollbar - track plus a proportional thumb. */
	public static void scrollbar(GuiGraphicsExtractor g, int x, int top, int bottom, int scroll, int maxScroll) {
		int track = bottom - top;
		// The thumb shrinks as content grows but never goes below 16. Track 200 with maxScroll 300
		// gives 40000 / 500 = 80.
		int thumb = Math.max(16, track * track / (track + maxScroll));
		// With maxScroll and scroll both 0, 0f / 0 is NaN, which casts to 0 and keeps the thumb at
		// the top.
		int y = top + (int) ((track - thumb) * ((float) scroll / maxScroll));
		g.fill(x - 2, top, x, bottom, 0x22ffffff);
		g.fill(x - 2, y, x, y + thumb, tint(0xcce8303a));
	}

	/** A rounded-corner dot - a status light. */
	public static void dot(GuiGraphicsExtractor g, int cx, int cy, int size, int color) {
		// Odd sizes put the extra pixel right and below: size 5 at cx 10 spans 8 to 13.
		panel(g, cx - size / 2, cy - size / 2, cx - size / 2 + size, cy - size / 2 + size, color);
	}

	/** A horizontal gradient rectangle, drawn as at most 48 flat vertical slices. */
	public static void horizontalGradient(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int from, int to) {
		int w = x1 - x0;
		if (w <= 0) return;
		// Slice edges come from integer division, so slices tile with no gaps. Each slice takes
		// the colour at its midpoint.
		int steps = Math.min(w, 48);
		for (int i = 0; i < steps; i++) {
			int sx0 = x0 + w * i / steps;
			int sx1 = x0 + w * (i + 1) / steps;
			g.fill(sx0, y0, sx1, y1, lerpColor(from, to, (i + 0.5f) / steps));
		}
	}

	// ── Text ───────────────────────────────────────────────────────────────
	// The UI is set in Inter. Text containing legacy colour codes is converted
	// to styled components here.

	public static MutableComponent ui(String text) {
		if (text.indexOf('§') >= 0) return legacy(text, false);
		return Component.literal(text).withStyle(s -> s.withFont(INTER));
	}

	public static MutableComponent bold(String text) {
		if (text.indexOf('§') >= 0) return legacy(text, true);
		return Component.literal(text).withStyle(s -> s.withFont(INTER_BOLD));
	}

	/** The vanilla legacy chat colours, indexed by {@link ChatFormatting} ordinal. */
	private static final int[] LEGACY_COLORS = {
			0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
			0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
	};

	public static MutableComponent legacy(String text, boolean boldBase) {
		MutableComponent out = Component.empty();
		StringBuilder seg = new StringBuilder();
		Integer color = null;
		boolean bold = boldBase, italic = false, underline = false, strike = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A trailing § and a § before an unknown code are both kept as literal text.
			ChatFormatting f = c == '§' && i + 1 < text.length() ? ChatFormatting.getByCode(text.charAt(i + 1)) : null;
			if (f == null) {
				seg.append(c);
				continue;
			}
			appendSegment(out, seg, color, bold, italic, underline, strike);
			i++;
			// The first 16 ChatFormatting constants are the colours. A colour clears italic,
			// underline and strikethrough and returns bold to boldBase. Unhandled codes such as §k
			// are consumed with no effect.
			if (f.ordinal() < LEGACY_COLORS.length) {
				color = LEGACY_COLORS[f.ordinal()];
				bold = boldBase;
				italic = underline = strike = false;
			} else if (f == ChatFormatting.RESET) {
				color = null;
				bold = boldBase;
				italic = underline = strike = false;
			} else if (f == ChatFormatting.BOLD) bold = true;
			else if (f == ChatFormatting.ITALIC) italic = true;
			else if (f == ChatFormatting.UNDERLINE) underline = true;
			else if (f == ChatFormatting.STRIKETHROUGH) strike = true;
		}
		appendSegment(out, seg, color, bold, italic, underline, strike);
		return out;
	}

	private static void appendSegment(MutableComponent out, StringBuilder seg, Integer color,
			boolean bold, boolean italic, boolean underline, boolean strike) {
		if (seg.isEmpty()) return;
		Integer c = color;
		// A null colour leaves the colour unset, so the segment inherits it.
		out.append(Component.literal(seg.toString()).withStyle(s -> {
			s = s.withFont(bold ? INTER_BOLD : INTER).withItalic(italic).withUnderlined(underline).withStrikethrough(strike);
			return c != null ? s.withColor(c) : s;
		}));
		seg.setLength(0);
	}

	public static MutableComponent ui(Component text) {
		return text.copy().withStyle(s -> s.withFont(INTER));
	}

	public static MutableComponent bold(Component text) {
		return text.copy().withStyle(s -> s.withFont(INTER_BOLD));
	}

	public static void text(GuiGraphicsExtractor g, Component text, int x, int y, int color) {
		g.text(net.minecraft.client.Minecraft.getInstance().font, text, x, y, color, false);
	}

	public static void centered(GuiGraphicsExtractor g, Component text, int cx, int y, int color) {
		g.text(net.minecraft.client.Minecraft.getInstance().font, text, cx - width(text) / 2, y, color, false);
	}

	/** Draws text at a fractional scale. */
	public static void small(GuiGraphicsExtractor g, Component text, int x, int y, int color, float scale) {
		org.joml.Matrix3x2fStack pose = g.pose();
		pose.pushMatrix();
		pose.translate(x, y);
		pose.scale(scale, scale);
		g.text(net.minecraft.client.Minecraft.getInstance().font, text, 0, 0, color, false);
		pose.popMatrix();
	}

	public static int width(Component text) {
		return net.minecraft.client.Minecraft.getInstance().font.width(text);
	}

	/**
	 * Truncates {@code text} with an ellipsis so it fits within {@code maxWidth} px.
	 *
	 * <p>Goes through {@link #bold}/{@link #ui} so legacy colour codes survive the
	 * truncation.
	 */
	public static MutableComponent fit(String text, int maxWidth, float scale, boolean boldFont) {
		Function<String, MutableComponent> make = boldFont ? Theme::bold
				: Theme::ui;
		if (width(make.apply(text)) * scale <= maxWidth) return make.apply(text);
		String s = text;
		while (!s.isEmpty() && width(make.apply(s + "…")) * scale > maxWidth) s = s.substring(0, s.length() - 1);
		return make.apply(s.stripTrailing() + "…");
	}

	/** Linear blend between two ARGB colours, {@code t} from 0 to 1. */
	public static int lerpColor(int a, int b, float t) {
		int aa = a >>> 24, ar = (a >> 16) & 0xff, ag = (a >> 8) & 0xff, ab = a & 0xff;
		int ba = b >>> 24, br = (b >> 16) & 0xff, bg = (b >> 8) & 0xff, bb = b & 0xff;
		// t is not clamped. Halfway from 0xff000000 to 0xffffffff gives 0xff7f7f7f, with 127.5
		// truncated to 127.
		return (int) (aa + (ba - aa) * t) << 24
				| (int) (ar + (br - ar) * t) << 16
				| (int) (ag + (bg - ag) * t) << 8
				| (int) (ab + (bb - ab) * t);
	}

	/**
	 * Player edition remaps the brand colours to a green/teal family.
	 * Alpha is preserved; any other colour passes through unchanged.
	 */
	public static int tint(int argb) {
		// Only exact RGB matches change. In the player edition, tint(0xcce8303a) gives 0xcc22c55e.
		if (!PLAYER_MODE) return argb;
		int a = argb & 0xff000000;
		return a | switch (argb & 0xffffff) {
			case 0xc2410c -> 0x0d9488;
			case 0xc81e2a -> 0x16a34a;
			case 0xe8303a -> 0x22c55e;
			case 0xff5a64 -> 0x4ade80;
			case 0xff7a45 -> 0x2dd4bf;
			case 0xffa0a6 -> 0xbbf7d0;
			default -> argb & 0xffffff;
		};
	}

	/** Multiplies a colour's alpha - for fades, disabled states and hover glows. */
	public static int withAlpha(int color, float alpha) {
		// alpha is clamped to 0..1 and scales the existing alpha: 0xff at 0.2 gives 51, which is
		// 0x33.
		int a = (int) ((color >>> 24) * Math.max(0f, Math.min(1f, alpha)));
		return (a << 24) | (color & 0xffffff);
	}
}
