/*
 * After vanilla aligns the camera with its entity, overwrites the rotation and position with
 * Freecam's pose while Freecam is active. The camera that PlayerCamera reports as its own is
 * skipped and keeps its vanilla pose.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.build.Freecam;
import dev.galtevik.client.build.PlayerCamera;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Applies {@link Freecam}'s pose to the camera. */
@Mixin(Camera.class)
public abstract class CameraMixin {
    @Shadow private boolean detached;
    @Shadow protected abstract void setRotation(float yaw, float pitch);
    @Shadow protected abstract void setPosition(Vec3 pos);

    /**
     * At TAIL so the vanilla pose is computed first and then replaced.
     */
    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void galtevik$freecam(float partialTicks, CallbackInfo ci) {
        if (!Freecam.active() || PlayerCamera.isOwnCamera(this)) return;
        setRotation(Freecam.yaw(), Freecam.pitch());
        setPosition(Freecam.position(partialTicks));
        detached = true; // the camera is away from the player, so the player model is drawn
    }
}
