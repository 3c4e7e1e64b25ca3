package dev.galtevik.client.mixin;

import dev.galtevik.client.build.Zoom;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps mouse-look pleasant while zoomed: turning speed scales with the current
 * level (otherwise deep zoom makes the camera unmanageably fast), and wheel
 * input is intercepted for zoom before the hotbar slot selection sees it.
 */
@Mixin(MouseHandler.class)
public abstract class ZoomMouseMixin {

    @Shadow private double accumulatedDX;
    @Shadow private double accumulatedDY;

    /**
     * Runs before turnPlayer consumes the accumulated movement. At 4x zoom, a 20 pixel move turns
     * like 5.
     */
    @Inject(method = "turnPlayer", at = @At("HEAD"))
    private void galtevik$sensitivity(double delta, CallbackInfo ci) {
        float factor = Zoom.currentFactor();
        // The threshold leaves movement untouched at no zoom and skips dividing by float values
        // just above 1.
        if (factor > 1.001F) {
            accumulatedDX /= factor;
            accumulatedDY /= factor;
        }
    }

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void galtevik$scroll(long handle, double xoffset, double yoffset, CallbackInfo ci) {
        // Only vertical wheel input while zoom is active is taken. Horizontal scroll and scrolling
        // without zoom reach vanilla.
        if (Zoom.active() && yoffset != 0) {
            Zoom.scroll(yoffset);
            ci.cancel();
        }
    }
}
