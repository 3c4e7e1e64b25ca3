// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /**
     * Only two of Minecraft's heightmap types.
     */
    public enum Types { WORLD_SURFACE, MOTION_BLOCKING }
}
