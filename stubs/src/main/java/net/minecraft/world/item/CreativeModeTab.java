// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.network.chat.Component;

/**
 * Display items stay empty here, whereas the game fills them from each tab's display generator.
 */
public class CreativeModeTab {
    private final Component displayName;
    private final Item icon;
    private final Type type;
    List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(Component displayName, Item icon, Type type) { this.displayName = displayName; this.icon = icon; this.type = type; }

    public Component getDisplayName() { return displayName; }
    public ItemStack getIconItem() { return new ItemStack(icon); }
    public Type getType() { return type; }
    public boolean canScroll() { return type != Type.INVENTORY; }
    public Collection<ItemStack> getDisplayItems() { return displayItems; }

    public enum Type { CATEGORY, INVENTORY, SEARCH }
}
