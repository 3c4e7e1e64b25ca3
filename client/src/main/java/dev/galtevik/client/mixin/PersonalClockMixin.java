/*
 * Replaces the client clock's values with a personal time whenever PersonalWorld.time() is zero or
 * more. totalTicks lets vanilla compute first, then passes that value through
 * PersonalWorld.clockTicks. partialTick is cut off at HEAD and returns 0.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.build.PersonalWorld;

import net.minecraft.client.ClientClockManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientClockManager.ClientClockInstance.class)
abstract class PersonalClockMixin {

    @Inject(method = "totalTicks", at = @At("RETURN"), cancellable = true)
    private void galtevik$personalTime(CallbackInfoReturnable<Long> cir) {
        // A negative time means no personal time is set, so vanilla's result stands.
        if (PersonalWorld.time() >= 0) {
            cir.setReturnValue(PersonalWorld.clockTicks(cir.getReturnValueJ()));
        }
    }

    // With a personal time set, the clock does not interpolate between ticks.
    @Inject(method = "partialTick", at = @At("HEAD"), cancellable = true)
    private void galtevik$personalPartial(CallbackInfoReturnable<Float> cir) {
        if (PersonalWorld.time() >= 0) {
            cir.setReturnValue(0.0f);
        }
    }
}
