// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.util;

public class ARGB {
    private static int channel(int c, int shift) { return c >>> shift & 0xFF; }
    private static int scale(int c, int shift, float f) { return Math.min(255, Math.max(0, (int) (channel(c, shift) * f))) << shift; }
    private static int lerp(float t, int a, int b, int shift) { return Math.round(channel(a, shift) + t * (channel(b, shift) - channel(a, shift))) << shift; }

    public static int scaleRGB(int color, float f) { return color & 0xFF000000 | scale(color, 16, f) | scale(color, 8, f) | scale(color, 0, f); }
    public static int srgbLerp(float t, int a, int b) { return lerp(t, a, b, 24) | lerp(t, a, b, 16) | lerp(t, a, b, 8) | lerp(t, a, b, 0); }
}
