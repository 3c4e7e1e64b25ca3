/*
 * Cancels vanilla slot drawing on mount inventory screens while modernInventory is on; with it
 * off, the vanilla body runs.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.GalteVikClient;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractMountInventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Przy nowoczesnym ekwipunku pomija rysowanie slotów ekranu wierzchowca. */
@Mixin(AbstractMountInventoryScreen.class)
abstract class MountSlotMixin {

    /**
     * Cancelling at HEAD skips the whole extractSlot body on each call.
     */
    @Inject(method = "extractSlot", at = @At("HEAD"), cancellable = true)
    private void galtevik$slot(GuiGraphicsExtractor g, int x, int y, CallbackInfo ci) {
        if (GalteVikClient.config().modernInventory) ci.cancel();
    }
}
