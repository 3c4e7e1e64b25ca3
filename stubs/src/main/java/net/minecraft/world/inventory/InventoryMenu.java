// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

/** 0 result, 1-4 crafting grid, 5-8 armour (head first), 9-35 main, 36-44 hotbar, 45 offhand. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inv) {
        super(0);
        addSlot(new Slot(new ResultContainer(), 0, 154, 28));
        SimpleContainer grid = new SimpleContainer(4);
        for (int i = 0; i < 4; i++) addSlot(new Slot(grid, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 4; i++) addSlot(new Slot(inv, 39 - i, 8, 8 + i * 18));
        addStandardInventorySlots(inv, 8, 84);
        addSlot(new Slot(inv, 40, 77, 62));
    }
}
