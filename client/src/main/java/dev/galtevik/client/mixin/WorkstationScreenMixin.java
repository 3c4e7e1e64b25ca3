/*
 * Redirects the textured blit inside extractBackground. With modernInventory off the call goes
 * through unchanged; otherwise a ContainerWindow fills the same rectangle, followed by marks at
 * fixed offsets from its top-left corner. The handler is merged into all four targets, and the
 * concrete screen is found at runtime with instanceof, so AnvilScreen and SmithingScreen arrive
 * through ItemCombinerScreen.
 */
package dev.galtevik.client.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.ContainerWindow;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.gui.screens.inventory.GrindstoneScreen;
import net.minecraft.client.gui.screens.inventory.ItemCombinerScreen;
import net.minecraft.client.gui.screens.inventory.SmithingScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Common modern window for item processing screens: anvil, smithing, grindstone,
 * enchanting, and brewing. The background texture is replaced by a
 * ContainerWindow plus a few screen-specific marks; slots stay where they are.
 */
@Mixin({ItemCombinerScreen.class, EnchantmentScreen.class,
        BrewingStandScreen.class, GrindstoneScreen.class})
public abstract class WorkstationScreenMixin extends AbstractContainerScreen<AbstractContainerMenu> {

    // Present only because the superclass has no no-argument constructor; the mixin class itself
    // is never instantiated.
    protected WorkstationScreenMixin(AbstractContainerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    // Targets the blit overload with float UVs and explicit texture size; other blit overloads in
    // the method are untouched.
    @Redirect(method = "extractBackground", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blit(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;"
                    + "Lnet/minecraft/resources/Identifier;IIFFIIII)V"))
    private void galtevik$window(GuiGraphicsExtractor g, RenderPipeline pipeline, Identifier texture,
                                 int x, int y, float u, float v, int w, int h, int tw, int th) {
        if (!GalteVikClient.config().modernInventory) {
            // Forwarding every original argument keeps vanilla output byte-for-byte when the style
            // is off.
            g.blit(pipeline, texture, x, y, u, v, w, h, tw, th);
            return;
        }
        // Widening to Object is required because instanceof between the mixin type and unrelated
        // screen classes would not compile.
        Object self = this;
        // This value is passed unchanged to ContainerWindow.draw: 2 for anvil and grindstone, 3
        // for smithing, and -1 for enchanting and brewing.
        int result = self instanceof AnvilScreen || self instanceof GrindstoneScreen ? 2
                : self instanceof SmithingScreen ? 3 : -1;
        // The window reuses the blit's origin and size, so slots that vanilla positions relative
        // to it stay aligned.
        ContainerWindow.draw(g, menu, x, y, w, h, result);
        // At most one branch runs per screen; every offset is relative to the blit origin, so the
        // anvil arrow lands at (x+113, y+55).
        if (self instanceof AnvilScreen) {
            Theme.text(g, Theme.bold("+"), x + 59, y + 51, 0xFF74747C);
            ContainerWindow.arrowRight(g, x + 113, y + 55);
        } else if (self instanceof SmithingScreen) {
            ContainerWindow.arrowRight(g, x + 79, y + 56);
        } else if (self instanceof GrindstoneScreen) {
            ContainerWindow.arrowRight(g, x + 106, y + 41);
        } else if (self instanceof EnchantmentScreen) {
            // The enchanting screen gets a dark panel 46 by 32 px.
            Theme.panel(g, x + 12, y + 12, x + 58, y + 44, 0xFF161618);
        } else if (self instanceof BrewingStandScreen) {
            Theme.panel(g, x + 59, y + 43, x + 79, y + 49, 0xFF1A1A1D);
            // These two fills use very low alpha white (0x14 and 0x10), so they only slightly
            // lighten narrow columns over the window.
            g.fill(x + 98, y + 16, x + 105, y + 44, 0x14FFFFFF);
            g.fill(x + 63, y + 14, x + 75, y + 42, 0x10FFFFFF);
        }
    }
}
