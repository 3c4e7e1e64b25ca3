/*
 * Draws a keystrokes panel with the movement keys in a three-column grid, a row of two mouse
 * buttons with click-per-second counts, and a space bar. Labels come from the current key
 * bindings. Each render call samples which bindings are held. For attack and use, it compares the
 * sample with the previous call to catch new presses, keeps their times in a per-button deque, and
 * drops entries older than one second.
 */
package dev.galtevik.client.hud.modules;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.hud.HudModule;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * Keystrokes: klawisze ruchu, LMB/RMB z licznikiem kliknięć na sekundę (CPS) i słupek spacji.
 */
public class KeystrokesModule extends HudModule {
    /**
     * Tile size in pixels; GAP separates tiles and SPACE_H is the height of the space bar.
     */
    private static final int KEY = 18;
    private static final int GAP = 2;
    private static final int SPACE_H = 11;

    private final Deque<Long> left = new ArrayDeque<>();
    private final Deque<Long> right = new ArrayDeque<>();
    private boolean leftDown;
    private boolean rightDown;

    public KeystrokesModule() { super("keystrokes", false, 0.005f, 0.62f); }

    @Override
    public int width() { return KEY * 3 + GAP * 2; } // 58

    @Override
    public int height() { return KEY * 3 + GAP * 3 + SPACE_H; } // 71

    /** Zapisuje nowe wciśnięcie i zwraca liczbę kliknięć z ostatniej sekundy. */
    private int cps(Deque<Long> clicks, boolean down, boolean wasDown) {
        long now = Util.getMillis();
        // Only an up-to-down change adds a time, so holding the button counts as one click. Times
        // are appended in order, so pruning from the head removes exactly those more than 1000 ms
        // old.
        if (down && !wasDown) clicks.addLast(now);
        while (!clicks.isEmpty() && now - clicks.peekFirst() > 1000) clicks.removeFirst();
        return clicks.size();
    }

    @Override
    public void render(GuiGraphicsExtractor g, int x, int y, boolean preview) {
        Options o = mc().options;
        // Without a player, every key is drawn as released.
        boolean live = mc().player != null;
        boolean l = live && o.keyAttack.isDown();
        boolean r = live && o.keyUse.isDown();
        // cps() must run before leftDown and rightDown are updated, because it compares against
        // the previous call's state.
        int lc = cps(left, l, leftDown);
        int rc = cps(right, r, rightDown);
        leftDown = l;
        rightDown = r;

        // Klawisz do przodu (środek górą)
        key(g, x + KEY + GAP, y, KEY, KEY, label(o.keyUp), live && o.keyUp.isDown());
        // Rząd lewo/tył/prawo
        int y2 = y + KEY + GAP;
        key(g, x, y2, KEY, KEY, label(o.keyLeft), live && o.keyLeft.isDown());
        key(g, x + KEY + GAP, y2, KEY, KEY, label(o.keyDown), live && o.keyDown.isDown());
        key(g, x + (KEY + GAP) * 2, y2, KEY, KEY, label(o.keyRight), live && o.keyRight.isDown());
        // Rząd myszy (szerokie przyciski + CPS)
        int y3 = y2 + KEY + GAP;
        // half = (58 - 2) / 2 = 28, and the right button gets 58 - 28 - 2 = 28, so any odd
        // remainder would go to the right button.
        int half = (width() - GAP) / 2;
        // In the preview without a world, fixed counts of 7 and 2 replace the measured ones.
        mouse(g, x, y3, half, "LMB", preview && !live ? 7 : lc, l);
        mouse(g, x + half + GAP, y3, width() - half - GAP, "RMB", preview && !live ? 2 : rc, r);
        // Słupek spacji
        key(g, x, y3 + KEY + GAP, width(), SPACE_H, "", live && o.keyJump.isDown());
        // Vertical middle of the space bar, where a 20-pixel line is drawn centered horizontally.
        int sy = y3 + KEY + GAP + SPACE_H / 2;
        g.fill(x + width() / 2 - 10, sy, x + width() / 2 + 10, sy + 1,
                live && o.keyJump.isDown() ? 0xFFFFFFFF : 0xFF74747C);
    }

    private static String label(KeyMapping key) {
        String name = key.getTranslatedKeyMessage().getString();
        // Names of one or two characters are upper-cased whole; longer names keep only their first
        // letter, so "Space" becomes "S".
        return name.length() <= 2 ? name.toUpperCase(Locale.ROOT)
                : name.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    /** Kafelek klawisza: przy włączonym tle panel z konturem, bez tła tylko podświetlenie wciśniętego. */
    private static void key(GuiGraphicsExtractor g, int x, int y, int w, int h, String text, boolean down) {
        // With hudBackground off, released keys draw nothing, and only a held key gets a panel.
        boolean bg = GalteVikClient.config().hudBackground;
        if (bg || down)
            Theme.panel(g, x, y, x + w, y + h,
                    down ? Theme.withAlpha(Theme.BRAND, 0.75f) : 0x8C0E0E12);
        if (bg)
            Theme.ring(g, x, y, x + w, y + h,
                    down ? Theme.withAlpha(Theme.BRAND_LIGHT, 0.8f) : 0x1FFFFFFF);
        if (text.isEmpty()) return;
        Component t = Theme.bold(text);
        // The text is centered horizontally, and (h - 8) / 2 centers an 8-pixel-tall line
        // vertically.
        Theme.text(g, t, x + (w - Theme.width(t)) / 2, y + (h - 8) / 2,
                down ? 0xFFFFFFFF : 0xFFF4F4F8);
    }

    private static void mouse(GuiGraphicsExtractor g, int x, int y, int w, String name, int cps, boolean down) {
        key(g, x, y, w, KEY, "", down);
        Component t = Theme.bold(name);
        Component c = Theme.ui(cps + " CPS");
        // The widths are multiplied by the same scale the text is drawn at (0.7 for the name, 0.62
        // for CPS), so centering uses the scaled width.
        Theme.small(g, t, x + (w - (int) (Theme.width(t) * .7f)) / 2, y + 3,
                down ? 0xFFFFFFFF : 0xFFF4F4F8, .7f);
        Theme.small(g, c, x + (w - (int) (Theme.width(c) * .62f)) / 2, y + 11,
                down ? 0xFFFFFFFF : 0xFF74747C, .62f);
    }
}
