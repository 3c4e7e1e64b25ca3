package dev.galtevik.client.build;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Util;

/**
 * Zoom: klawisz przybliża widok z wygładzaniem. Tu żyje stan
 * (trzymanie klawisza, wygładzony dzielnik FOV).
 */
public final class Zoom {
    private static final float MIN = 2f;
    private static final float MAX = 30f;

    private static boolean held;
    private static float target = 4f;     // dzielnik FOV (im większy, tym bliżej)
    private static float current = 1f;    // wygładzony dzielnik, 1 = brak zoomu
    private static long lastFrame;

    private Zoom() {}

    public static void setHeld(boolean down) {
        Minecraft mc = Minecraft.getInstance();
        // Zoom counts as held only while no screen is open and a player exists.
        held = down && mc.gui.screen() == null && mc.player != null;
    }

    public static boolean active() {
        return held;
    }

    /** Aktualizuje i zwraca wygładzony dzielnik FOV (1.0, gdy zoom zjechany). */
    public static float factor() {
        long now = Util.getMillis();
        // The first frame assumes 16 ms. Gaps are capped at 0.1 s so a stall does not make the
        // zoom jump.
        float dt = lastFrame == 0 ? 0.016f : Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;

        float goal = held ? target : 1f;
        // At 60 fps dt ≈ 0.0167, so each frame covers about 23% of the remaining distance.
        current += (goal - current) * Math.min(1f, dt * 14f); // płynne dochodzenie, niezależne od fps

        // Snapping within 0.001 lets the factor return exactly to 1.0 (or to target).
        if (Math.abs(current - goal) < 0.001f) current = goal;
        return current;
    }

    /** Bieżący wygładzony dzielnik, bez aktualizacji. */
    public static float currentFactor() {
        return current;
    }

    public static float target() {
        return target;
    }

    /** Scroll kółkiem zmienia docelowy poziom. */
    public static void scroll(double amount) {
        // Each notch multiplies by 1.25 or 0.8, clamped to 2–30: 4 → 5 → 6.25.
        target = Math.max(MIN, Math.min(MAX, target * (amount > 0 ? 1.25f : 0.8f)));
    }
}
