/*
 * Redirects Entity.turn for the local player while Freecam is active. The mouse deltas go to
 * Freecam.turn(), and the player's own rotation stays where it was.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.build.Freecam;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** In freecam, mouse-look turns the freecam instead of the local player. */
@Mixin(Entity.class)
abstract class FreecamTurnMixin {

    @Inject(method = "turn", at = @At("HEAD"), cancellable = true)
    private void galtevik$freecamTurn(double yRot, double xRot, CallbackInfo ci) {
        // Entity.turn is shared by every entity, so the identity check limits the redirect to the
        // local player.
        if (Freecam.active() && (Object) this == Minecraft.getInstance().player) {
            Freecam.turn(yRot, xRot);
            ci.cancel();
        }
    }
}
