package dev.galtevik.client.mixin;

import dev.galtevik.client.ui.LoadingStyle;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Replaces the background of the connect and progress screens with the loading style.
@Mixin(Screen.class)
public abstract class LoadingScreensMixin {

    /**
     * Injected into the Screen base class, so it runs for every screen. Non-matching screens must
     * return untouched.
     */
    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void galtevik$loadingBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a, CallbackInfo ci) {
        Screen self = (Screen) (Object) this;
        // && binds tighter than ||. This returns for any screen that is neither ConnectScreen nor
        // ProgressScreen, or when the style is off.
        if (!(self instanceof ConnectScreen) && !(self instanceof ProgressScreen) || !LoadingStyle.enabled()) {
            return;
        }

        LoadingStyle.kinoBackground(g, self.width, self.height);
        // Cancelled before the ConnectScreen return, so the connect screen also loses the vanilla
        // background.
        ci.cancel();

        // The connect screen gets only the background; progress screens also get logo and spinner.
        if (self instanceof ConnectScreen) {
            return;
        }

        LoadingStyle.logo(g, self.width / 2, 14, 168, 1.0f, false);
        LoadingStyle.spinner(g, self.width / 2, 96, 1.0f);
    }
}
