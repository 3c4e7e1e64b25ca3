/*
 * Two hooks on the vanilla tab overlay share no state: one wraps each player's name after vanilla
 * has built it, the other takes over the whole tab rendering at its start. The takeover is gated
 * on the modernChat config flag rather than a tab-specific one, and it hands the overlay's current
 * header and footer to ModernTabList.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.net.NickIcons;
import dev.galtevik.client.ui.ModernTabList;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets NickIcons decorate player names in the tab list, and, when the modern
 * style is enabled, replaces the whole tab layout with ModernTabList.
 */
@Mixin(PlayerTabOverlay.class)
public abstract class PlayerTabOverlayMixin {

    /**
     * Shadowed so the replacement renderer receives the same header text vanilla would draw; it
     * may be null.
     */
    @Shadow private @Nullable Component header;
    @Shadow private @Nullable Component footer;

    /**
     * Runs at RETURN, so NickIcons gets the finished vanilla name together with the player's
     * profile UUID and its result replaces it.
     */
    @Inject(method = "getNameForDisplay", at = @At("RETURN"), cancellable = true)
    private void galtevik$icon(PlayerInfo info, CallbackInfoReturnable<Component> cir) {
        cir.setReturnValue(NickIcons.decorate(info.getProfile().id(), cir.getReturnValue()));
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void galtevik$modern(GuiGraphicsExtractor g, int screenWidth, Scoreboard scoreboard,
                                 @Nullable Objective objective, CallbackInfo ci) {
        // Returning without cancelling leaves vanilla rendering untouched.
        if (!GalteVikClient.config().modernChat) return;
        // The double cast through Object is needed because the mixin class is unrelated to
        // PlayerTabOverlay at compile time.
        ModernTabList.render(g, screenWidth, (PlayerTabOverlay) (Object) this,
                scoreboard, objective, header, footer);
        // Cancelling skips the vanilla body so the list is not drawn twice.
        ci.cancel();
    }
}
