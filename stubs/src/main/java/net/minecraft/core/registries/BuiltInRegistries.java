// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(true);
    public static final Registry<Item> ITEM = new Registry<>(true);
    /**
     * This registry is not defaulted here, so an unknown id gives null, while Minecraft's entity
     * type registry defaults to pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(false);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(false);

    static {
        // Loading the tables fills the registries (Blocks loads Items once its own entries exist).
        for (String c : new String[] {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.entity.EntityType"}) {
            try { Class.forName(c); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
        }
    }
}
