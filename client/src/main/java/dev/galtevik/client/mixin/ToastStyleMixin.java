/*
 * A single Redirect is merged into five toast classes and catches each blitSprite call in their
 * extractRenderState. It decides per call from the sprite path alone, so one handler serves every
 * toast type.
 */
package dev.galtevik.client.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.Theme;

import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.AdvancementToast;
import net.minecraft.client.gui.components.toasts.NowPlayingToast;
import net.minecraft.client.gui.components.toasts.RecipeToast;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.toasts.TutorialToast;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redraws the toast backgrounds as GalteVik cards instead of the vanilla
 * sprites when the modern HUD is enabled; everything else on the toast is
 * drawn as usual. require=0 so a missing call site does not fail the mixin.
 */
@Mixin({AdvancementToast.class, RecipeToast.class, SystemToast.class, TutorialToast.class,
        NowPlayingToast.class})
public abstract class ToastStyleMixin {

    // Matched against getPath() only, so the namespace is ignored. For example, a sprite
    // "minecraft:toast/system" matches through "toast/system".
    private static final Set<String> GALTEVIK$BACKGROUNDS = Set.of(
            "toast/advancement", "toast/recipe", "toast/system", "toast/tutorial",
            "toast/now_playing");

    // Every blitSprite call with this exact signature in the method is redirected, not just the
    // first one.
    @Redirect(method = "extractRenderState", require = 0,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"))
    private void galtevik$background(GuiGraphicsExtractor g, RenderPipeline pipeline,
                                     Identifier sprite, int x, int y, int w, int h) {
        // Delegating with the original arguments keeps icons and other sprites, and all sprites
        // when the flag is off, identical to vanilla.
        if (!GalteVikClient.config().modernHud || !GALTEVIK$BACKGROUNDS.contains(sprite.getPath())) {
            g.blitSprite(pipeline, sprite, x, y, w, h);
            return;
        }
        // The card keeps the sprite's bounds, so the toast text and icons still line up.
        Theme.panel(g, x, y, x + w, y + h, 0xF2111113);
        // The outline is tinted through Theme.tint instead of using a raw color.
        Theme.ring(g, x, y, x + w, y + h, Theme.tint(0x66E8303A));
        // This draws a 2 px accent bar inside the left edge, inset 6 px top and bottom; with h=32
        // it covers rows y+6 to y+26.
        g.fill(x + 1, y + 6, x + 3, y + h - 6, Theme.tint(0xFFFF5A64));
    }
}
