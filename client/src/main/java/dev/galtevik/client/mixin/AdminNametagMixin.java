/*
 * Hooks the end of EntityRenderer.extractRenderState. For players whose name tag vanilla has
 * already chosen to show, it lets AdminNametags.decorate() replace that tag while
 * AdminNametags.enabled() is true. Non-player entities and hidden tags are left as vanilla set
 * them.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.build.AdminNametags;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Other players' name tags get the admin additions (HP, distance, game mode). */
@Mixin(EntityRenderer.class)
abstract class AdminNametagMixin {

    // At TAIL the vanilla name tag is set; a null tag (not shown) stays null.
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void galtevik$adminTag(Entity entity, EntityRenderState state, float partialTick, CallbackInfo ci) {
        // The null check comes first, so decorate() is never called for a tag that would not be
        // drawn.
        if (state.nameTag != null && entity instanceof Player player && AdminNametags.enabled())
            state.nameTag = AdminNametags.decorate(player, state.nameTag);
    }
}
