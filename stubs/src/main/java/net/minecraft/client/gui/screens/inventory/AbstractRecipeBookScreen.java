// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Drops recipeBook, while Minecraft shows it beside the menu.
 */
public abstract class AbstractRecipeBookScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    public AbstractRecipeBookScreen(T menu, RecipeBookComponent<?> recipeBook, Inventory inventory, Component title) { super(menu, inventory, title); }
}
