// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Has no rename text box, unlike Minecraft.
 */
public class AnvilScreen extends ItemCombinerScreen {
    public AnvilScreen(AbstractContainerMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); }
}
