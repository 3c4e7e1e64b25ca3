// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Has no item tabs or search, unlike Minecraft.
 */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    public static class ItemPickerMenu extends AbstractContainerMenu {
        public ItemPickerMenu() { super(0); }
    }

    public CreativeModeInventoryScreen(ItemPickerMenu menu, Inventory inventory) { super(menu, inventory, Component.empty()); }
}
