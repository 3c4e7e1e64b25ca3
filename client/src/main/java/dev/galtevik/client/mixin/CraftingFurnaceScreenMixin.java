/*
 * Every matching blit in the background pass of the crafting and furnace screens is redirected
 * here. With modernInventory off, the call passes through unchanged. With it on, ContainerWindow
 * draws the window in place of the texture, using the blit's own position and size and the menu
 * for its slots. Extras are then added by screen type: furnaces get a fuel well with an icon, a
 * progress track and an arrow after it, while crafting gets a single arrow.
 */
package dev.galtevik.client.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.ContainerWindow;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractFurnaceScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Restyles the crafting table and smelting/smoking/blasting screens. */
@Mixin({CraftingScreen.class, AbstractFurnaceScreen.class})
public abstract class CraftingFurnaceScreenMixin
        extends AbstractContainerScreen<AbstractContainerMenu> {

    protected CraftingFurnaceScreenMixin(final AbstractContainerMenu menu,
                                         final Inventory inventory,
                                         final Component title) {
        super(menu, inventory, title);
    }

    @Redirect(method = "extractBackground", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blit(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIII)V"))
    private void galtevik$window(final GuiGraphicsExtractor g,
                                 final RenderPipeline p, final Identifier sprite,
                                 final int x, final int y,
                                 final float u0, final float v0, final int w, final int h, final int tw, final int th) {
        if (!GalteVikClient.config().modernInventory) {
            g.blit(p, sprite, x, y, u0, v0, w, h, tw, th);
            return;
        }
        // One mixin class is applied to both targets, so the screen's runtime type chooses the
        // furnace or crafting branch and the last argument (2 or 0) passed to draw.
        final boolean furnace = ((Object) this) instanceof AbstractFurnaceScreen;
        ContainerWindow.draw(g, this.menu, x, y, w, h, furnace ? 2 : 0);
        if (furnace) {
            // Flat fuel well with an icon, and the progress track.
            Theme.panel(g, x + 56, y + 36, x + 70, y + 50, 0xFF1A1A1D);
            Theme.icon(g, "bolt", x + 58, y + 38, 10, 0x40FFFFFF);
            Theme.panel(g, x + 80, y + 39, x + 102, y + 45, 0xFF1A1A1D);
            // The arrow starts at x+104, two pixels past the track's right edge at x+102.
            ContainerWindow.arrowRight(g, x + 104, y + 42);
        } else {
            // For crafting, the arrow is placed at x+101 between the grid and the result, with no
            // track behind it.
            ContainerWindow.arrowRight(g, x + 101, y + 42);
        }
    }
}
