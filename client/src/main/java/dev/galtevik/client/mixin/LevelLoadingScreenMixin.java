/*
 * Draws the level-loading screen in the custom loading style, but only for the OTHER loading
 * reason and only while the style is enabled. Both hooks ask galtevik$custom on every call, so
 * switching the style off takes effect on the next frame. When the check is false, the hook
 * returns early and vanilla drawing runs untouched. The render hook reads the shadowed tracker,
 * smoothed progress and reason directly, and lays out a progress line, headline, optional chunk
 * map and tip.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.ui.LoadingStyle;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.progress.ChunkLoadStatusView;
import net.minecraft.util.Util;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Custom look for the level-loading screen, gated per call by galtevik$custom.
 */
@Mixin(LevelLoadingScreen.class)
public abstract class LevelLoadingScreenMixin extends Screen {

    @Shadow
    private LevelLoadTracker loadTracker;
    /**
     * Treated as a fraction: it is multiplied by 100 for the percentage and passed straight to the
     * bar as its fill.
     */
    @Shadow
    private float smoothedProgress;
    @Shadow
    private LevelLoadingScreen.Reason reason;

    protected LevelLoadingScreenMixin(Component title) {
        super(title);
    }

    // Only the OTHER loading reason gets the custom look.
    private boolean galtevik$custom() {
        return LoadingStyle.enabled() && this.reason == LevelLoadingScreen.Reason.OTHER;
    }

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void galtevik$background(GuiGraphicsExtractor g, int mouseX, int mouseY, float a, CallbackInfo ci) {
        if (!this.galtevik$custom()) {
            return;
        }

        LoadingStyle.kinoBackground(g, this.width, this.height);
        ci.cancel();
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void galtevik$render(GuiGraphicsExtractor g, int mouseX, int mouseY, float a, CallbackInfo ci) {
        if (!this.galtevik$custom()) {
            return;
        }

        // Cancelling at HEAD skips the whole vanilla body, so everything on screen comes from the
        // calls below.
        ci.cancel();

        Minecraft mc = Minecraft.getInstance();
        // Needing both checks also guards the getSingleplayerServer dereference in the name lookup
        // below.
        boolean singleplayer = mc.isLocalServer() && mc.getSingleplayerServer() != null;
        // The SP world name, the MP server name, or the generic line when neither is known.
        Component name = singleplayer
                ? Component.literal(mc.getSingleplayerServer().getWorldData().getLevelName())
                : (mc.getCurrentServer() != null
                   ? Component.literal(mc.getCurrentServer().name)
                   : Component.translatable("multiplayer.downloadingTerrain"));

        LoadingStyle.kinoLogo(g);

        int footY = this.height - 30;
        int barY = footY - 14;
        ChunkLoadStatusView status = this.loadTracker.statusView();
        // Side of the chunk map in pixels: each of the 2r+1 chunks across takes 2 px, so radius 5
        // gives 11 * 2 = 22. It is 0 when there is no status view, which disables the map.
        int mapSize = status != null ? (2 * status.radius() + 1) * 2 : 0;
        // The chunk map sits off in the bottom-right corner, so fit the progress line against it.
        int textRight = mapSize > 0 && this.width > 420
                ? this.width - 22 - mapSize - 26
                : this.width - 22;

        if (this.loadTracker.hasProgress()) {
            // Bold percentage above the right end of the progress line.
            Component pct = Theme.bold(Math.round(this.smoothedProgress * 100.0f) + "%");
            // Right-aligned at textRight. For example, width 854 with mapSize 22 gives 854 - 22 -
            // 22 - 26 = 784.
            Theme.text(g, pct, textRight - Theme.width(pct), barY - 16, Theme.BRAND_PALE);
            LoadingStyle.bar(g, 22, barY, this.width - 22, this.smoothedProgress, 1.0f);
        } else {
            // With no known progress, the fill sweeps from 0 to just under 1 every 2000 ms as an
            // indeterminate animation.
            LoadingStyle.bar(g, 22, barY, this.width - 22, (Util.getMillis() % 2000L) / 2000.0f, 0.6f);
        }
        LoadingStyle.spinner(g, 30, barY - 12, 1.0f);
        Theme.text(g, Theme.ui(Component.translatable("multiplayer.downloadingTerrain")), 44, barY - 16, 0xFFA3A3AB);

        // Headline width is capped at 380 px and never runs past textRight.
        LoadingStyle.kinoHeadline(g, 22, barY - 26, Math.min(textRight - 22, 380),
                Component.translatable(singleplayer ? "galtevik.loading.world" : "galtevik.loading.server"),
                name, false);

        // The chunk map is shown only on wide screens.
        if (mapSize > 0 && this.width > 420) {
            int mx1 = this.width - 22;
            int my1 = barY - 10;
            Theme.panel(g, mx1 - mapSize - 12, my1 - mapSize - 12, mx1, my1, 0x90000000);
            // The panel leaves 6 px of padding on each side, so these coordinates are the panel's
            // centre: mx1 - 6 - mapSize / 2.
            LevelLoadingScreen.extractChunksForRendering(
                    g, mx1 - 6 - mapSize / 2, my1 - 6 - mapSize / 2, 2, 0, status);
        }

        LoadingStyle.kinoTip(g, this.width, this.height);
    }
}
