// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final BlockState defaultState;

    public Block() { this(Map.of()); }
    public Block(Map<Property<?>, ?> defaults) { defaultState = new BlockState(this, defaults); }

    public BlockState defaultBlockState() { return defaultState; }
    public Item asItem() { for (Item i : BuiltInRegistries.ITEM) if (i instanceof BlockItem b && b.getBlock() == this) return i; return Items.AIR; }
    /**
     * Unregistered blocks get the key block.unknown.
     */
    public Component getName() { Identifier id = BuiltInRegistries.BLOCK.getKey(this); return Component.translatable(id == null ? "block.unknown" : "block." + id.getNamespace() + "." + id.getPath()); }
    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
