// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
    private final int col;

    public MapColor(int col) { this.col = col; }

    public int calculateARGBColor(Brightness b) {
        int r = (col >> 16 & 255) * b.modifier / 255, g = (col >> 8 & 255) * b.modifier / 255, bl = (col & 255) * b.modifier / 255;
        return 0xFF000000 | r << 16 | g << 8 | bl;
    }

    /**
     * Only HIGH (255, full colour) exists; Minecraft also has LOW, NORMAL and LOWEST.
     */
    public enum Brightness {
        HIGH(255);

        final int modifier;

        Brightness(int modifier) { this.modifier = modifier; }
    }
}
