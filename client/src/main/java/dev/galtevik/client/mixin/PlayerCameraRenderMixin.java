package dev.galtevik.client.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import dev.galtevik.client.build.PlayerCamera;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRenderer.class)
public abstract class PlayerCameraRenderMixin {

    // Extra player camera pass, run at the fog end-of-frame call inside render.
    @Inject(
            method = "render",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/fog/FogRenderer;endFrame()V")
    )
    private void galtevik$playerCamera(CallbackInfo ci) {
        // Runs just before the endFrame call inside render, once per rendered frame that reaches
        // it.
        PlayerCamera.renderPass((GameRenderer) (Object) this);
    }

    // While the player camera provides a target, it stands in for the main render target.
    @Inject(method = "mainRenderTarget", at = @At("HEAD"), cancellable = true)
    private void galtevik$cameraTarget(CallbackInfoReturnable<RenderTarget> cir) {
        // null means no camera target, and vanilla's main target is returned. Otherwise every
        // caller of mainRenderTarget gets the camera target.
        RenderTarget target = PlayerCamera.renderTarget();
        if (target != null) {
            cir.setReturnValue(target);
        }
    }
}
