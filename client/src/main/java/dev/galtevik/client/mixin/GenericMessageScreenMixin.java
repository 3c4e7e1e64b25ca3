/*
 * When the loading style is enabled, the background pass of generic message screens is replaced by
 * the loading style's backdrop, a logo above the middle and a spinner below it, and the vanilla
 * background is cancelled. When the style is off, the vanilla background runs unchanged.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.ui.LoadingStyle;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reskins the background of the generic message screens with the loading
 * style: background, logo and spinner.
 */
@Mixin(GenericMessageScreen.class)
public abstract class GenericMessageScreenMixin extends Screen {

    protected GenericMessageScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void galtevik$background(GuiGraphicsExtractor g, int mouseX, int mouseY, float a, CallbackInfo ci) {
        if (!LoadingStyle.enabled()) return;
        LoadingStyle.kinoBackground(g, width, height);
        // The logo sits 60 above the middle, but never closer than 4 to the top. For example,
        // height 100 gives max(4, -10) = 4.
        LoadingStyle.logo(g, width / 2, Math.max(4, height / 2 - 60), 168, 1f, false);
        LoadingStyle.spinner(g, width / 2, height / 2 + 24, 1f);
        // Cancelling only happens after drawing, so vanilla still runs whenever the style is
        // disabled.
        ci.cancel();
    }
}
