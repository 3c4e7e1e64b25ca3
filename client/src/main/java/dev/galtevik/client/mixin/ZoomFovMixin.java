/*
 * Divides the field of view returned by GameRenderer.getFov by Zoom.factor() whenever the world
 * FOV is being computed.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.build.Zoom;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Narrows the world's field of view by the smoothed zoom factor. */
@Mixin(GameRenderer.class)
abstract class ZoomFovMixin {

    // Only the world view (useFovSetting) is zoomed; the hand keeps its own FOV.
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void galtevik$zoom(Camera camera, float partialTick, boolean useFovSetting, CallbackInfoReturnable<Float> cir) {
        // Example: a factor of 4 turns 70 degrees into 17.5, and a factor of 1 leaves the view
        // unchanged.
        if (useFovSetting) cir.setReturnValue(cir.getReturnValueF() / Zoom.factor());
    }
}
