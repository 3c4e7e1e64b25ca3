package dev.galtevik.client.ui;

import com.mojang.blaze3d.platform.NativeImage;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.screen.GalteVikTitleScreen;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

/**
 * Shared "loading" visuals for GalteVik loading screens: the gradient
 * backdrop, the GalteVik logo, the thin progress bar and spinner. One place,
 * so every loading page looks the same.
 */
public final class LoadingStyle {

    /** The dark plate used across loading pages. */
    public static final int BG = 0xFF0A0A0B;

    private LoadingStyle() {}

    /** The "custom title screen" setting toggles this whole visual. */
    public static boolean enabled() {
        return GalteVikClient.config().customTitleScreen;
    }

    /** Gradient backdrop: dark plate, faint accent wash, fading glow. */
    public static void background(GuiGraphicsExtractor g, int w, int h, float alpha) {
        g.fill(0, 0, w, h, Theme.withAlpha(BG, alpha));
        // The glow band is half the screen height but never under 80 px. For example, h = 300
        // gives 150 and h = 120 gives 80. On screens shorter than 80 px the band starts above the
        // top edge.
        int glow = Math.max(80, h / 2);
        Theme.horizontalGradient(g, 0, h - glow, w, h,
                Theme.withAlpha(Theme.tint(0x2EC81E2A), alpha),
                Theme.withAlpha(Theme.tint(0x2AC2410C), alpha));
        // Drawn after the accent wash so it can fade it. The plate is opaque at the band's top and
        // clear at the bottom, so the wash shows most at the bottom edge.
        g.fillGradient(0, h - glow, w, h,
                Theme.withAlpha(BG, alpha), Theme.withAlpha(0x000A0A0B, alpha));
        g.fillGradient(0, 0, w, h / 3,
                Theme.withAlpha(0x22000000, alpha), Theme.withAlpha(0x00000000, alpha));
    }

    /** The GalteVik logo; {@code startup} uses the startup-only texture. */
    public static void logo(GuiGraphicsExtractor g, int cx, int y, int w, float alpha, boolean startup) {
        // The logo texture is 512x128, a 4:1 ratio, so the height is a quarter of the width. For
        // example, w = 200 draws 50 px tall.
        int h = w / 4;
        Identifier tex = startup ? startupLogo() : GalteVikTitleScreen.LOGO;
        // The startup texture is null once its load has failed, and then nothing is drawn.
        if (tex == null) return;
        g.blit(RenderPipelines.GUI_TEXTURED, tex, cx - w / 2, y,
                0f, 0f, w, h, 512, 128, 512, 128, Theme.withAlpha(0xFFFFFFFF, alpha));
    }

    // Startup logo texture, loaded once from the mod jar; a failed load is not retried.
    private static boolean logoLoaded;
    private static boolean logoFailed;
    private static final Identifier STARTUP_LOGO = GalteVikClient.id("loading_logo");

    /**
     * Loads on the first call only. Theme.PLAYER_MODE is read at that moment, and later changes
     * don't swap the registered texture. After a failure every call returns null without trying
     * again.
     */
    private static Identifier startupLogo() {
        if (logoFailed) return null;
        if (!logoLoaded) {
            try (InputStream in = LoadingStyle.class.getResourceAsStream(Theme.PLAYER_MODE
                    ? "/assets/galtevik/textures/gui/logo_player.png"
                    : "/assets/galtevik/textures/gui/logo.png")) {
                // A missing resource becomes an exception, so it takes the same log-once,
                // never-retry path as a broken image.
                if (in == null) throw new IllegalStateException("brak logo.png");
                NativeImage image = NativeImage.read(in);
                Minecraft.getInstance().getTextureManager().register(STARTUP_LOGO,
                        new DynamicTexture(() -> "galtevik_loading_logo", image));
                logoLoaded = true;
            } catch (Exception exception) {
                GalteVikClient.LOGGER.warn("Nie udało się wczytać logo ekranu ładowania", exception);
                logoFailed = true;
                return null;
            }
        }
        return STARTUP_LOGO;
    }

    /** Thin accent progress bar over a noticeable track, with a slow highlight sweep. */
    public static void bar(GuiGraphicsExtractor g, int x0, int y, int x1, float progress, float alpha) {
        int h = 4;
        g.fill(x0, y, x1, y + h, Theme.withAlpha(0x26FFFFFF, alpha)); // track
        // Progress is clamped to 0..1. For example, x0 = 100, x1 = 300 and progress 0.5 give fill
        // = 200.
        int fill = x0 + Math.round((x1 - x0) * Math.max(0f, Math.min(1f, progress)));
        if (fill > x0) {
            // fill in thin segments, the color shifting along the bar
            int steps = Math.max(1, Math.min(48, fill - x0));
            for (int i = 0; i < steps; i++) {
                int sx0 = x0 + (fill - x0) * i / steps;
                int sx1 = x0 + (fill - x0) * (i + 1) / steps;
                // t is measured against the whole track, not the filled part, so a pixel keeps its
                // color as the bar grows. The max guards a zero-width track.
                float t = (float) (sx0 - x0) / Math.max(1, (x1 - x0));
                g.fill(sx0, y, sx1, y + h, Theme.withAlpha(Theme.lerpColor(
                        Theme.tint(0xFFC81E2A), Theme.tint(0xFFFF7A45), t), alpha));
            }
            // one highlight sweep across the filled part, cycling every 1.6 s
            long ms = Util.getMillis() % 1600L;
            // The sweep runs from 20 px before the start to 20 px past the fill, so it enters and
            // leaves whole. For example, a 100 px fill at ms = 800 puts it at x0 + 50. The next
            // two lines clip it to the filled part.
            int sx = x0 + (int) ((fill - x0 + 40) * (ms / 1600f)) - 20;
            int a0 = Math.max(x0, sx);
            int a1 = Math.min(fill, sx + 20);
            if (a1 > a0) g.fill(a0, y, a1, y + h, Theme.withAlpha(0x55FFFFFF, alpha));
        }
    }

    /** Spinner: 8 dots on a radius, brightest one rotates. */
    public static void spinner(GuiGraphicsExtractor g, int cx, int cy, float alpha) {
        long ms = Util.getMillis();
        // The leader moves one dot every 110 ms, so a full turn takes 880 ms.
        int active = (int) ((ms / 110L) % 8L);
        for (int i = 0; i < 8; i++) {
            // Subtracting a quarter turn puts dot 0 at the top. With screen y pointing down,
            // rising angles go clockwise.
            double angle = (Math.PI * 2 * i / 8) - Math.PI / 2;
            int x = cx + (int) Math.round(Math.cos(angle) * 7);
            int y = cy + (int) Math.round(Math.sin(angle) * 7);
            int d = (i - active + 8) % 8; // distance behind the leader
            // d = 7 and d = 6 are the two dots the leader just left, forming a fading trail. All
            // other dots stay at 0.18.
            float a = d == 0 ? 1f : d == 7 ? 0.65f : d == 6 ? 0.40f : 0.18f;
            int color = d == 0 ? Theme.ACCENT : Theme.BRAND_LIGHT;
            g.fill(x - 1, y - 1, x + 2, y + 2, Theme.withAlpha(color, a * alpha));
        }
    }

    // ---- kino layout: live panorama backdrop, corner logo, headline and tips ----

    private static final String[] TIPS_PL = {
            "Prawy Shift otwiera menu GalteVik z modułami HUD",
            "H - szybkie akcje: tryb gry, pogoda, czas",
            "B - panel graczy na serwerze z pluginem GalteVikServer",
            "K - X-ray, V - freecam (na permisjach serwera)",
            "Mapa serwera z graczami jest w launcherze",
            "Ustawienia mają wyszukiwarkę - wpisz nazwę opcji"
    };
    private static final String[] TIPS_EN = {
            "Right Shift opens the GalteVik menu with HUD modules",
            "H - quick actions: game mode, weather, time",
            "B - player panel on servers with GalteVikServer",
            "K - X-ray, V - freecam (with server permissions)",
            "The server map with players lives in the launcher",
            "Settings have a search box - type an option name"
    };

    /** Vanilla live panorama with a top vignette, darkening bottom ramps and
     *  brand-colored bands fading in over the lower left. */
    public static void kinoBackground(GuiGraphicsExtractor g, int w, int h) {
        Minecraft.getInstance().gameRenderer.panorama().extractRenderState(g, w, h);

        g.fillGradient(0, 0, w, h / 4, 0x5508080A, 0x0008080A);
        g.fillGradient(0, (int) (h * 0.36F), w, (int) (h * 0.70F),
                0x0008080A, 0xE408080A);
        g.fillGradient(0, (int) (h * 0.70F), w, h,
                0xE408080A, 0xF808080A);

        int bands = 12;
        int top = (int) (h * 0.50F);
        for (int i = 0; i < bands; i++) {
            // The lower half is split into 12 bands whose alpha rises linearly to 0.24 at the
            // bottom (band 0 is 0.02). Each band fades to clear at 55% of the width.
            int y0 = top + (h - top) * i / bands;
            int y1 = top + (h - top) * (i + 1) / bands;
            float alpha = 0.24F * (i + 1) / bands;
            Theme.horizontalGradient(g, 0, y0, (int) (w * 0.55F), y1,
                    Theme.withAlpha(Theme.BRAND, alpha), Theme.withAlpha(Theme.BRAND, 0F));
        }
    }

    /** The GalteVik logo in the top-left corner. */
    public static void kinoLogo(GuiGraphicsExtractor g) {
        g.blit(RenderPipelines.GUI_TEXTURED, GalteVikTitleScreen.LOGO, 22, 10,
                0, 0, 112, 28, 512, 128, 512, 128);
    }

    /** A headline of at most two scaled lines ending at {@code bottom}, with an
     *  uppercase eyebrow tag above it. Returns the eyebrow top. */
    public static int kinoHeadline(GuiGraphicsExtractor g, int x, int bottom,
                                   int maxWidth, Component eyebrow, Component headline,
                                   boolean warn) {
        var font = Minecraft.getInstance().font;
        float scale = Minecraft.getInstance().getWindow().getGuiScaledWidth() >= 600
                ? 2.4F : 1.8F;
        List<FormattedCharSequence> lines = font.split(
                Theme.bold(headline), (int) (maxWidth / scale));
        // Lines past the second are dropped. The block is laid out upward from bottom using only
        // the kept lines.
        if (lines.size() > 2) lines = lines.subList(0, 2);
        // 11 units per line before scaling, so 26 px at 2.4 and 19 px at 1.8.
        int lh = (int) (11 * scale); // scaled line height
        int top = bottom - lines.size() * lh;
        var pose = g.pose();
        for (int i = 0; i < lines.size(); i++) {
            pose.pushMatrix();
            pose.translate(x, top + i * lh);
            pose.scale(scale, scale);
            // The shadow goes first, one scaled unit lower, so the main text covers it.
            g.text(font, lines.get(i), 0, 1, 0x70000000, false); // soft under-shadow
            g.text(font, lines.get(i), 0, 0, 0xFFF4F4F8, false);
            pose.popMatrix();
        }
        Component e = Theme.bold(eyebrow.getString().toUpperCase(Locale.ROOT));
        // The tag is drawn at 0.72 scale, so its width is the scaled text plus 6 px padding on
        // each side.
        int ew = (int) (Theme.width(e) * 0.72F) + 12;
        int ey = top - 18;
        Theme.panel(g, x, ey, x + ew, ey + 13, warn ? 0xE0DC2626 : Theme.withAlpha(Theme.BRAND, 0.88F));
        Theme.small(g, e, x + 6, ey + 4, 0xFFFFFFFF, 0.72F);
        return ey;
    }

    /** The bottom line: a hairline, then a tip label and the current tip. */
    public static void kinoTip(GuiGraphicsExtractor g, int w, int h) {
        int lineY = h - 30;
        Theme.hairline(g, 22, w - 22, lineY, 0x1AFFFFFF);
        Component label = Theme.bold(Component.translatable("galtevik.loading.tip_caps"));
        Theme.small(g, label, 24, lineY + 12, Theme.BRAND_LIGHT, 0.75F);
        // The tip starts 8 px after the label's scaled width.
        int lx = 24 + (int) (Theme.width(label) * 0.75F) + 8;
        Theme.small(g, Theme.fit(tip().getString(),
                (int) ((w - 22 - lx) / 0.85F), 0.85F, false),
                lx, lineY + 11, 0xFFA3A3AB, 0.85F);
    }

    /** Rotating mod tip in the game language (Polish or English), one per 6 s. */
    public static Component tip() {
        // Any language code starting with "pl" gets the Polish tips; every other language gets
        // English.
        String[] tips = Minecraft.getInstance().options.languageCode.startsWith("pl") ? TIPS_PL : TIPS_EN;
        // The index advances every 6000 ms and wraps, so six tips cycle every 36 s. An empty tip
        // array would fail the modulo with an ArithmeticException.
        return Component.literal(tips[(int) ((Util.getMillis() / 6000L) % tips.length)]);
    }
}
