// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.components.debug;

import net.minecraft.resources.Identifier;

public class DebugScreenEntries {
    public static final Identifier ENTITY_HITBOXES = Identifier.withDefaultNamespace("entity_hitboxes");
    public static final Identifier CHUNK_BORDERS = Identifier.withDefaultNamespace("chunk_borders");
    public static final Identifier VISUALIZE_BLOCK_LIGHT_LEVELS = Identifier.withDefaultNamespace("visualize_block_light_levels");
    public static final Identifier VISUALIZE_COLLISION_BOXES = Identifier.withDefaultNamespace("visualize_collision_boxes");
}
