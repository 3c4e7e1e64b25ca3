/*
 * Swaps vanilla HUD pieces for the modern HUD. The hotbar, health, vehicle health and scoreboard
 * sidebar hooks each go back to vanilla when ModernHud is disabled; otherwise they draw the modern
 * version and cancel. The experience level call is redirected, so vanilla's static drawer runs
 * only when the modern HUD is off. Three hooks on the frame method run whatever the setting. One
 * at the head starts chat styling for the frame and passes whether the chat screen is open. Two at
 * the tail draw the spectate card, the replay view and the zoom label over everything else.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.build.ReplayView;
import dev.galtevik.client.build.Zoom;
import dev.galtevik.client.ui.ChatStyle;
import dev.galtevik.client.ui.ModernHud;
import dev.galtevik.client.ui.ModernScoreboard;
import dev.galtevik.client.ui.SpectateCard;
import dev.galtevik.client.ui.Theme;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.contextualbar.ContextualBar;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Objective;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The modern overlay is drawn in place of the vanilla one for every on-screen
 * piece of the heads-up display it covers.
 *
 * <p>Each vanilla method is cancelled up front so the two never draw side by
 * side.
 */
@Mixin(Hud.class)
public abstract class HudMixin {

    @Shadow @Final private Minecraft minecraft;
    /**
     * This can return null, so each hook that uses it checks before drawing.
     */
    @Shadow protected abstract @Nullable Player getCameraPlayer();

    @Inject(method = "extractItemHotbar", at = @At("HEAD"), cancellable = true)
    private void galtevik$hotbar(GuiGraphicsExtractor g, DeltaTracker delta, CallbackInfo ci) {
        if (!ModernHud.enabled()) return;
        Player player = getCameraPlayer();
        if (player != null) ModernHud.hotbar(g, delta, player);
        // Cancelled even when there is no camera player, so the vanilla hotbar never appears in
        // the modern one's place.
        ci.cancel();
    }

    @Inject(method = "extractPlayerHealth", at = @At("HEAD"), cancellable = true)
    private void galtevik$health(GuiGraphicsExtractor g, CallbackInfo ci) {
        if (!ModernHud.enabled()) return;
        Player player = getCameraPlayer();
        if (player != null) ModernHud.status(g, player);
        ci.cancel();
    }

    @Inject(method = "extractVehicleHealth", at = @At("HEAD"), cancellable = true)
    private void galtevik$vehicle(GuiGraphicsExtractor g, CallbackInfo ci) {
        if (!ModernHud.enabled()) return;
        // Vehicle health on its own is drawn only in game modes where the
        // player cannot be hurt.
        if (!minecraft.gameMode.canHurtPlayer() && minecraft.player != null) {
            // In modes where the player can be hurt, this hook draws nothing at all.
            ModernHud.vehicleOnly(g, minecraft.player);
        }
        ci.cancel();
    }

    // The chat's line backgrounds are recorded anew each frame, so last frame's are cleared first.
    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void galtevik$chatFrame(GuiGraphicsExtractor g, DeltaTracker delta, CallbackInfo ci) {
        // The flag tells ChatStyle whether the chat screen is open this frame.
        ChatStyle.begin(g, minecraft.gui.screen() instanceof ChatScreen);
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void galtevik$spectate(GuiGraphicsExtractor g, DeltaTracker delta, CallbackInfo ci) {
        // Both run at the tail, so they draw after, and above, the rest of the HUD.
        SpectateCard.render(g);
        ReplayView.render(g);
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void galtevik$zoomLabel(GuiGraphicsExtractor g, DeltaTracker delta, CallbackInfo ci) {
        if (!Zoom.active()) return;
        // Shown whether or not the modern HUD is enabled.
        MutableComponent text = Theme.bold(String.format(Locale.ROOT,
                "Zoom %.1f×", Zoom.target()));
        // The label formats the zoom target to one decimal with Locale.ROOT, so 2.5 reads "Zoom
        // 2.5×" with a dot in any locale. The pill is 8 wider than the text on each side, so text
        // 60 wide gives a pill 76 wide, centred.
        int w = Theme.width(text) + 16;
        int x = g.guiWidth() / 2 - w / 2;
        int y = 8;
        // The pill is 16 tall and sits 8 from the top, with the text 5 down inside it.
        Theme.panel(g, x, y, x + w, y + 16, 0xD00E0E10);
        Theme.ring(g, x, y, x + w, y + 16, Theme.tint(0x66E8303A));
        Theme.text(g, text, x + 8, y + 5, Theme.BRAND_PALE);
    }

    @Inject(method = "displayScoreboardSidebar", at = @At("HEAD"), cancellable = true)
    private void galtevik$sidebar(GuiGraphicsExtractor g, Objective objective, CallbackInfo ci) {
        if (!ModernHud.enabled()) return;
        // The modern scoreboard is drawn instead of the vanilla sidebar for the same objective.
        ModernScoreboard.render(g, objective);
        ci.cancel();
    }

    @Redirect(method = "extractHotbarAndDecorations",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/contextualbar/ContextualBar;extractExperienceLevel(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/gui/Font;I)V"))
    private void galtevik$level(GuiGraphicsExtractor g, Font font, int level) {
        if (ModernHud.enabled()) {
            Player player = getCameraPlayer();
            // The bar goes under the number, which rides its fill edge.
            if (player != null) ModernHud.experienceBar(g, player);
            // The level is drawn after the bar so the number lands on top of it.
            ModernHud.experienceLevel(g, level);
        } else ContextualBar.extractExperienceLevel(g, font, level);
    }
}
