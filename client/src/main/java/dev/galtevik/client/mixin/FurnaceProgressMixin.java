package dev.galtevik.client.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractFurnaceScreen;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redraws the cook arrow as a gradient bar when the modern inventory is on.
 */
@Mixin(AbstractFurnaceScreen.class)
public abstract class FurnaceProgressMixin {

    /**
     * Ordinal 1 is the second matching blitSprite call in extractBackground. Only that call is
     * replaced; other sprites draw as usual.
     */
    @Redirect(method = "extractBackground", at = @At(value = "INVOKE", ordinal = 1,
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIIIIII)V"))
    private void galtevik$progress(GuiGraphicsExtractor g, RenderPipeline pipeline, Identifier sprite,
                                   int tw, int th, int u, int v, int x, int y, int w, int h) {
        if (!GalteVikClient.config().modernInventory) {
            // With the modern inventory off, the call is passed through unchanged.
            g.blitSprite(pipeline, sprite, tw, th, u, v, x, y, w, h);
            return;
        }
        // Nothing to draw for a zero-width slice.
        if (w <= 0) return;
        // w is out of 24 pixels; the bar spans 20 of them when full.
        int fill = Math.max(1, Math.round(w * 20f / 24f));
        // When half cooked, w = 12 gives a fill of 10. Any positive w shows at least 1 pixel. The
        // bar is 4 px tall, inset 2 px from the left and 6 px from the top.
        Theme.horizontalGradient(g, x + 2, y + 6, x + 2 + fill, y + 10,
                Theme.tint(0xFFC81E2A), Theme.tint(0xFFFF7A45));
    }
}
