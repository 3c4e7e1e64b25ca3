/*
 * A static hook on startConnecting records the server name or host before the screen exists. An
 * init hook moves the screen's widgets into one column spot on the right. A redirect of the
 * centred status-text call then uses that call to draw the whole restyled screen each frame when
 * LoadingStyle is enabled. The recorded target is static and shared, so the latest startConnecting
 * call decides the headline for any later connect screen.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.ui.LoadingStyle;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Restyled connecting screen: logo, a progress bar with a spinner above it,
 * the connection status beside the spinner, then headline and tip. The
 * screen's buttons are moved to the right, above the bar.
 */
@Mixin(ConnectScreen.class)
public abstract class ConnectScreenMixin extends Screen {

    @Shadow private Component status;

    /** The server name or host being joined, remembered for the headline. */
    private static String galtevik$target = "";

    @Inject(method = "startConnecting", at = @At("HEAD"))
    private static void galtevik$remember(final Screen parent, final Minecraft mc, final ServerAddress address,
                                          final ServerData data, final boolean quickPlay,
                                          final TransferState transfer, final CallbackInfo ci) {
        // A non-blank server name is preferred, otherwise the address host. For example, with null
        // data the host string is used.
        galtevik$target = data != null && data.name != null && !data.name.isBlank()
                ? data.name : address.getHost();
    }

    protected ConnectScreenMixin(final Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void galtevik$layout(final CallbackInfo ci) {
        if (!LoadingStyle.enabled()) return;
        // Every AbstractWidget child gets the same size and position, so several buttons would
        // overlap. With width 480 and height 270, each sits at x 338 (480-22-120), y 192 (270-78).
        for (final GuiEventListener child : this.children()) {
            if (child instanceof AbstractWidget w) {
                w.setWidth(120);
                w.setX(this.width - 22 - 120);
                w.setY(this.height - 30 - 14 - 34);
            }
        }
    }

    /**
     * When the style is on, the vanilla text position is ignored and the status is redrawn at the
     * left beside the spinner, along with the logo, bar, headline and tip.
     */
    @Redirect(method = "extractRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;centeredText(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;III)V"))
    private void galtevik$status(final GuiGraphicsExtractor g, final Font font, final Component text,
                                 final int x, final int y, final int color) {
        if (!LoadingStyle.enabled()) {
            g.centeredText(font, text, x, y, color);
            return;
        }
        final Minecraft mc = Minecraft.getInstance();
        // The name comes from the remembered target, then the current server's name, then a
        // translated connecting label.
        final Component name = !galtevik$target.isBlank() ? Component.literal(galtevik$target)
                : mc.getCurrentServer() != null ? Component.literal(mc.getCurrentServer().name)
                : Component.translatable("connect.connecting");

        LoadingStyle.kinoLogo(g);

        final int lineY = this.height - 30;
        final int barY = lineY - 14;
        // The bar's progress loops every two seconds. millis % 2000 / 2000 runs from 0 to just
        // under 1; for example, 1500 ms gives 0.75.
        LoadingStyle.bar(g, 22, barY, this.width - 22, (Util.getMillis() % 2000L) / 2000.0F, 0.6F);
        LoadingStyle.spinner(g, 30, barY - 12, 1.0F);
        // Status text starts at x 44, right of the spinner, and is cut to width-22-120-20-44 so it
        // ends 20 pixels before the button column. For a width of 480 that is 274 pixels.
        Theme.text(g, Theme.fit(text.getString(), this.width - 22 - 120 - 20 - 44, 1.0F, false),
                44, barY - 16, 0xFFA3A3AB);

        // The headline sits 46 pixels above the bar and is capped at 380 pixels wide on large
        // screens.
        LoadingStyle.kinoHeadline(g, 22, barY - 46, Math.min(this.width - 44, 380),
                Component.translatable("galtevik.loading.connecting"), name, false);
        LoadingStyle.kinoTip(g, this.width, this.height);
    }
}
