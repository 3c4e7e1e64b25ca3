// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.network.chat;

public record TextColor(int value) {
    /**
     * Always writes #RRGGBB here; the real TextColor writes the name, such as red, for a named
     * color.
     */
    public static TextColor fromRgb(int rgb) { return new TextColor(rgb & 0xFFFFFF); }
    public int getValue() { return value; }
    @Override public String toString() { return String.format("#%06X", value); }
}
