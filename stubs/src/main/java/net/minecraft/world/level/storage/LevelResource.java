// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    /**
     * Only one of Minecraft's constants.
     */
    public static final LevelResource DATAPACK_DIR = new LevelResource("datapacks");
}
