// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.flag.FeatureFlagSet;

public class Item {
    final int maxStackSize, maxDamage;

    public Item() { this(64, 0); }
    public Item(int maxStackSize, int maxDamage) { this.maxStackSize = maxStackSize; this.maxDamage = maxDamage; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    /**
     * Every item counts as enabled whatever the flags; Minecraft checks the item's required
     * features.
     */
    public boolean isEnabled(FeatureFlagSet flags) { return true; }
    public Component getName(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return Component.translatable(id == null ? "item.unknown" : (this instanceof BlockItem ? "block." : "item.") + id.getNamespace() + "." + id.getPath());
    }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}
