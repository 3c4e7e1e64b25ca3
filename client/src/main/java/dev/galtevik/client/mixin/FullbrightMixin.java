package dev.galtevik.client.mixin;

import dev.galtevik.client.build.PersonalWorld;

import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fullbright is applied on the lightmap: full night vision and no darkness
 * effect while it is on.
 */
@Mixin(LightmapRenderStateExtractor.class)
abstract class FullbrightMixin {

    /**
     * This runs at the tail, so these values overwrite what the vanilla extraction computed for
     * the frame. When fullbright is off, the state is left as vanilla set it.
     */
    @Inject(method = "extract", at = @At("TAIL"))
    private void galtevik$fullbright(LightmapRenderState state, float partialTicks, CallbackInfo ci) {
        if (PersonalWorld.fullbright()) {
            state.nightVisionEffectIntensity = 1.0f;
            state.darknessEffectScale = 0.0f;
        }
    }
}
