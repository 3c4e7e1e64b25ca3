/*
 * Overrides Level.getRainLevel and getThunderLevel at their start, on the client level only,
 * whenever PersonalWorld supplies a value. A null value lets vanilla compute the server's weather
 * as usual.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.build.PersonalWorld;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The client level's rain and thunder follow the personal weather; null keeps the server's. */
@Mixin(Level.class)
abstract class PersonalWeatherMixin {

    @Inject(method = "getRainLevel", at = @At("HEAD"), cancellable = true)
    private void galtevik$rain(float partialTick, CallbackInfoReturnable<Float> cir) {
        Float level = PersonalWorld.rainLevel();
        // The instanceof check keeps other Level instances, such as an integrated server's levels,
        // on real weather; partialTick is ignored, so the override holds steady across frames.
        if (level != null && (Object) this instanceof ClientLevel) cir.setReturnValue(level);
    }

    @Inject(method = "getThunderLevel", at = @At("HEAD"), cancellable = true)
    private void galtevik$thunder(float partialTick, CallbackInfoReturnable<Float> cir) {
        Float level = PersonalWorld.thunderLevel();
        if (level != null && (Object) this instanceof ClientLevel) cir.setReturnValue(level);
    }
}
