/*
 * Hooks the start of the static tooltip background routine. When it acts, it draws its own panel
 * and outline around a padded box and cancels vanilla; otherwise vanilla runs as usual.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Redraws the tooltip backdrop with GalteVik colors. Tooltips with their own
 * style keep the vanilla background.
 */
@Mixin(TooltipRenderUtil.class)
public abstract class TooltipStyleMixin {

    @Inject(method = "extractTooltipBackground", at = @At("HEAD"), cancellable = true)
    private static void galtevik$tooltip(GuiGraphicsExtractor g, int x, int y, int w, int h,
                                         @Nullable Identifier style, CallbackInfo ci) {
        // Returning without cancelling lets vanilla draw the background.
        if (style != null || !GalteVikClient.config().modernUi()) {
            return;
        }
        // Pads 5 px horizontally and 4 px vertically around the content; for example, x=10 and
        // w=100 give x0=5 and x1=115.
        int x0 = x - 5, y0 = y - 4, x1 = x + w + 5, y1 = y + h + 4;
        Theme.panel(g, x0, y0, x1, y1, 0xEB0E0E12);
        Theme.ring(g, x0, y0, x1, y1, 0x2EFFFFFF);
        // Cancelling stops vanilla from painting its own background over the panel.
        ci.cancel();
    }
}
