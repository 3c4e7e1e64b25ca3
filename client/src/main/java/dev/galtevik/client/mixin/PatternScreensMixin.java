/*
 * Themes the stonecutter, loom and cartography table screens while modernInventory is on. The
 * background blit becomes a shared container window plus dark wells for each screen, and scroller
 * and recipe/pattern button sprites become flat panels. With the option off, both redirects pass
 * their arguments to the original calls unchanged. The screen kind is tested with instanceof on
 * every call, so one mixin class serves all three targets.
 */
package dev.galtevik.client.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.ContainerWindow;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CartographyTableScreen;
import net.minecraft.client.gui.screens.inventory.LoomScreen;
import net.minecraft.client.gui.screens.inventory.StonecutterScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// The small work-table screens share the same small panel.
@Mixin({StonecutterScreen.class, LoomScreen.class, CartographyTableScreen.class})
public abstract class PatternScreensMixin extends AbstractContainerScreen<AbstractContainerMenu> {

    protected PatternScreensMixin(AbstractContainerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    // Keep the screen geometry, replace only the background texture painted under it.
    @Redirect(
            method = "extractBackground",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blit(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIII)V"
            )
    )
    private void galtevik$window(GuiGraphicsExtractor graphics, RenderPipeline pipeline, Identifier background,
                                 int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        if (!GalteVikClient.config().modernInventory) {
            graphics.blit(pipeline, background, x, y, u, v, width, height, texWidth, texHeight);
            return;
        }

        // The mixin class itself is unrelated to the target screens, so test through Object.
        Object self = this;
        // The last argument is chosen per screen: 1 for the stonecutter, 3 for the loom, and 2 for
        // the cartography table, which is the only other target.
        ContainerWindow.draw(graphics, this.menu, x, y, width, height,
                self instanceof StonecutterScreen ? 1 : self instanceof LoomScreen ? 3 : 2);

        if (self instanceof StonecutterScreen) {
            // Rects are given as corner pairs, so this well is 66 by 56 px and the one beside it
            // 12 by 56 px.
            Theme.panel(graphics, x + 51, y + 13, x + 117, y + 69, 0xFF161618);
            Theme.panel(graphics, x + 119, y + 14, x + 131, y + 70, 0xFF161618);
            return;
        }

        if (self instanceof LoomScreen) {
            Theme.panel(graphics, x + 59, y + 12, x + 117, y + 70, 0xFF161618);
            Theme.panel(graphics, x + 119, y + 12, x + 131, y + 70, 0xFF161618);
            // The loom alone gets a third well, 22 by 45 px, at the right edge.
            Theme.panel(graphics, x + 139, y + 5, x + 161, y + 50, 0xFF161618);
            return;
        }

        // Reached only by the cartography table: one 68 by 68 px well, with two arrows at the same
        // height.
        Theme.panel(graphics, x + 66, y + 12, x + 134, y + 80, 0xFF161618);
        ContainerWindow.arrowRight(graphics, x + 52, y + 46);
        ContainerWindow.arrowRight(graphics, x + 139, y + 46);
    }

    // Scroller and recipe/pattern button sprites are drawn as themed panels.
    @Redirect(
            method = {"extractBackground", "extractButtons"},
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"
            )
    )
    private void galtevik$sprite(GuiGraphicsExtractor graphics, RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        String path = sprite.getPath();
        boolean scroller = path.contains("scroller");
        // A path counts as a button when it ends in /recipe or /pattern, or contains recipe_ or
        // pattern_. A path containing recipe_selected therefore matches and is drawn with the
        // selected colours.
        boolean button = path.endsWith("/recipe") || path.contains("recipe_") || path.endsWith("/pattern") || path.contains("pattern_");
        // Any path containing "slot" keeps vanilla drawing, even when it also matches scroller or
        // button.
        if (!GalteVikClient.config().modernInventory || (!scroller && !button) || path.contains("slot")) {
            graphics.blitSprite(pipeline, sprite, x, y, width, height);
            return;
        }

        boolean disabled = path.contains("disabled");
        boolean selected = path.contains("selected");
        boolean highlighted = path.contains("highlighted");
        if (scroller) {
            // The scroller is inset 1 px on each side; disabled draws grey, and every other state
            // draws the tinted accent.
            Theme.panel(graphics, x + 1, y, x + width - 1, y + height, disabled ? 0xFF2A2A2E : Theme.tint(0xFFE8303A));
            return;
        }

        // Selected wins over highlighted when a path contains both words.
        Theme.panel(graphics, x, y, x + width, y + height, selected ? 0xFF3A1C22 : highlighted ? 0xFF2A2A2E : 0xFF1F1F23);
        Theme.ring(graphics, x, y, x + width, y + height, selected ? Theme.tint(0xAAE8303A) : 0x14FFFFFF);
    }
}
