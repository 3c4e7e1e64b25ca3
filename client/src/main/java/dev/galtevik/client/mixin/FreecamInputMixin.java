package dev.galtevik.client.mixin;

import dev.galtevik.client.build.Freecam;

import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While freecam is active the player's body must not move. Movement keys that
 * would walk the avatar are dropped at the input source, so the body stays put.
 */
@Mixin(KeyboardInput.class)
public abstract class FreecamInputMixin extends ClientInput {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void galtevik$freeze(CallbackInfo ci) {
        if (!Freecam.active()) return;
        // Both are cleared rather than left from the last tick, so keys held when freecam starts
        // do not keep the body walking.
        this.keyPresses = Input.EMPTY;
        this.moveVector = Vec2.ZERO;
        // Cancelling skips the vanilla key read for this tick, so nothing refills these fields.
        ci.cancel();
    }
}
