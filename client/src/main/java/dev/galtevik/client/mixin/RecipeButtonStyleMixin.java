package dev.galtevik.client.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.recipebook.RecipeBookTabButton;
import net.minecraft.client.gui.screens.recipebook.RecipeButton;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redraws the recipe book tabs and recipe buttons with GalteVik panels when
 * the modern inventory style is enabled. Other sprites are blitted as usual.
 */
@Mixin({RecipeButton.class, RecipeBookTabButton.class})
public abstract class RecipeButtonStyleMixin {

    // require = 1 makes mixin application fail unless this blitSprite call is found in at least
    // one of the listed methods.
    @Redirect(method = {"extractWidgetRenderState", "extractContents"}, require = 1,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"))
    private void galtevik$sprite(GuiGraphicsExtractor g, RenderPipeline pipeline,
                                 Identifier sprite, int x, int y, int w, int h) {
        String path = sprite.getPath();
        // Only sprites under recipe_book/ are restyled. Every other sprite, and every sprite while
        // the modern inventory is off, is blitted as before.
        if (!GalteVikClient.config().modernInventory || !path.startsWith("recipe_book/")) {
            g.blitSprite(pipeline, sprite, x, y, w, h);
            return;
        }
        // Tabs are recognised by the sprite path prefix and their selected state by a substring.
        if (path.startsWith("recipe_book/tab")) {
            boolean selected = path.contains("selected");
            Theme.panel(g, x, y, x + w, y + h,
                    selected ? 0xFF2A1A1E : 0xF0161618);
            Theme.ring(g, x, y, x + w, y + h,
                    selected ? Theme.tint(0x88E8303A) : 0x1CFFFFFF);
        } else {
            // Checked as "uncraftable" because "craftable" alone would also match that name.
            boolean craftable = !path.contains("uncraftable");
            // The button panel is inset 1 pixel on each side, so a 25x25 button gets a 23x23
            // panel.
            Theme.panel(g, x + 1, y + 1, x + w - 1, y + h - 1,
                    craftable ? 0xFF1F1F23 : 0xFF2A1416);
            Theme.ring(g, x + 1, y + 1, x + w - 1, y + h - 1,
                    craftable ? 0x22FFFFFF : Theme.tint(0x40E8303A));
            if (path.contains("many")) {
                // Buttons holding several recipes get a small dot in the corner.
                Theme.dot(g, x + w - 5, y + 5, 3, 0xFF74747C);
            }
        }
    }
}
