/*
 * Wraps PlayerInfo.getSkin: once vanilla has computed the skin, Capes.apply() gets it together
 * with the profile's UUID. Whatever apply() returns becomes the skin every caller sees.
 */
package dev.galtevik.client.mixin;

import com.mojang.authlib.GameProfile;

import dev.galtevik.client.build.Capes;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A player's skin goes through {@link Capes}, which swaps in the mod's cape. */
@Mixin(PlayerInfo.class)
abstract class CapeSkinMixin {
    @Shadow public abstract GameProfile getProfile();

    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
    private void galtevik$cape(CallbackInfoReturnable<PlayerSkin> cir) {
        // The shadowed getProfile() supplies the UUID that Capes.apply() keys on.
        cir.setReturnValue(Capes.apply(getProfile().id(), cir.getReturnValue()));
    }
}
