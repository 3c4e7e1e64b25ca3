// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** 0..8 hotbar, 9..35 main, 36..39 armour (feet to head), 40 offhand. */
public class Inventory implements Container {
    static final int SLOT_OFFHAND = 40;
    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    /**
     * The player argument is ignored; Minecraft keeps it as the owner.
     */
    public Inventory(Player player) { Arrays.fill(items, ItemStack.EMPTY); }

    @Override public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { if (slot >= 0 && slot < 9) selected = slot; }
}
