/*
 * Swaps the vanilla background texture of the mount inventory and Crafter screens for a
 * ContainerWindow drawing, and drops the slot sprites drawn in the same method, but only while the
 * modernInventory option is on. With the option off, both redirects pass their arguments straight
 * to the original blit calls. For the Crafter, the result slot is found among the menu slots so
 * the window can treat it apart, and an arrow is drawn between the grid and the result slot. Mount
 * screens get a framed preview panel instead.
 */
package dev.galtevik.client.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.ContainerWindow;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractMountInventoryScreen;
import net.minecraft.client.gui.screens.inventory.CrafterScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Okno zamiast tekstury tła (ekrany wierzchowców i Crafter). */
@Mixin({AbstractMountInventoryScreen.class, CrafterScreen.class})
public abstract class MountCrafterScreensMixin extends AbstractContainerScreen<AbstractContainerMenu> {

    // Needed only so the class compiles against its superclass; extending AbstractContainerScreen
    // is what gives the handlers the inherited menu field.
    protected MountCrafterScreensMixin(AbstractContainerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    // The handler receives the original blit arguments in order, so x, y, w and h are the
    // rectangle the vanilla background would have covered, and they are reused as the window
    // bounds.
    @Redirect(
        method = "extractBackground",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blit(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIII)V")
    )
    private void galtevik$window(GuiGraphicsExtractor g, RenderPipeline pipeline, Identifier texture,
            int x, int y, float u, float v, int w, int h, int texW, int texH) {
        if (!GalteVikClient.config().modernInventory) {
            g.blit(pipeline, texture, x, y, u, v, w, h, texW, texH);
            return;
        }
        // The cast to Object is needed because the mixin type is not statically a CrafterScreen;
        // at runtime this is the target screen instance.
        if ((Object) this instanceof CrafterScreen) {
            // -1 means no result slot was found; draw then gets -1 and the arrow is skipped.
            int result = -1;
            int gridRight = 0;
            // Slot indexes 0 to 8 that are not in the ResultContainer count as grid slots, and
            // gridRight ends as the largest x + 16 among them. For example, a rightmost grid slot
            // at x = 62 gives 78. If several slots belong to the ResultContainer, the last one
            // wins.
            for (Slot slot : this.menu.slots) {
                if (slot.container instanceof ResultContainer) {
                    result = slot.index;
                } else if (slot.index < 9) {
                    // Prawa krawędź siatki — strzałka do wyniku stoi między nią a slotem wyniku.
                    gridRight = Math.max(gridRight, slot.x + 16);
                }
            }
            ContainerWindow.draw(g, this.menu, x, y, w, h, result);
            if (result >= 0) {
                Slot out = this.menu.slots.get(result);
                // The arrow sits at the midpoint of the grid's right edge and the result slot's
                // left edge, shifted left by 5. For example, gridRight 78 and out.x 134 give 106,
                // so the arrow is drawn at x + 101 and 3 below the top of the result slot.
                ContainerWindow.arrowRight(g, x + (gridRight + out.x) / 2 - 5, y + out.y + 3);
            }
        } else {
            ContainerWindow.draw(g, this.menu, x, y, w, h, -1);
            // Ramka podglądu wierzchowca.
            Theme.panel(g, x + 26, y + 18, x + 78, y + 70, 0xFF0A0A0D);
            Theme.ring(g, x + 26, y + 18, x + 78, y + 70, 0x14FFFFFF);
        }
    }

    /** Sloty wierzchowca i skrzyni — okno rysuje je samo. */
    @Redirect(
        method = "extractBackground",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIIIIII)V"),
        require = 0
    )
    private void galtevik$chestSlots(GuiGraphicsExtractor g, RenderPipeline pipeline, Identifier sprite,
            int texW, int texH, int u, int v, int x, int y, int w, int h) {
        // When the option is on, the call is dropped. require = 0 keeps the mixin from failing on
        // a target whose extractBackground has no such call.
        if (!GalteVikClient.config().modernInventory) {
            g.blitSprite(pipeline, sprite, texW, texH, u, v, x, y, w, h);
        }
    }
}
