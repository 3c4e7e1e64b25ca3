// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.util;

public class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    /**
     * Exact Math.sin and Math.cos here; the real Mth reads a lookup table, so values differ
     * slightly.
     */
    public static float sin(float a) { return (float) Math.sin(a); }
    public static float cos(float a) { return (float) Math.cos(a); }
    public static int ceil(float v) { return (int) Math.ceil(v); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static float wrapDegrees(float deg) { float d = deg % 360.0F; if (d >= 180.0F) d -= 360.0F; if (d < -180.0F) d += 360.0F; return d; }
    public static int hsvToRgb(float h, float s, float v) { return java.awt.Color.HSBtoRGB(h, s, v) & 0xFFFFFF; }
}
