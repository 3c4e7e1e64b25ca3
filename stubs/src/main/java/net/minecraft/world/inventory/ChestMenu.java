// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int containerId, Inventory inv, Container chest, int rows) {
        super(containerId);
        for (int r = 0; r < rows; r++) for (int c = 0; c < 9; c++) addSlot(new Slot(chest, r * 9 + c, 8 + c * 18, 18 + r * 18));
        addStandardInventorySlots(inv, 8, 31 + rows * 18);
    }

    public static ChestMenu threeRows(int containerId, Inventory inv) { return new ChestMenu(containerId, inv, new SimpleContainer(27), 3); }
}
