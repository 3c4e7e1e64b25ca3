/*
 * On the anvil and enchanting screens, swaps text-field and enchantment-slot sprites in the
 * background for flat themed panels with rings, but only while modernInventory is on. All other
 * sprites, and every sprite when the flag is off, go through the original blitSprite call.
 */
package dev.galtevik.client.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin({AnvilScreen.class, EnchantmentScreen.class})
public abstract class AnvilEnchantSpritesMixin {
    @Redirect(
        method = "extractBackground",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"
        )
    )
    private void galtevik$sprite(GuiGraphicsExtractor g, RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h) {
        // The sprite kind and state are read from substrings of its path.
        String path = sprite.getPath();
        boolean field = path.contains("text_field");
        boolean slot = path.contains("enchantment_slot");
        // The pass-through is required because this redirect replaces every blitSprite call in
        // extractBackground.
        if (!GalteVikClient.config().modernInventory || (!field && !slot)) {
            g.blitSprite(pipeline, sprite, x, y, w, h);
            return;
        }
        boolean disabled = path.contains("disabled");
        boolean highlighted = path.contains("highlighted");
        // For the fill, disabled wins over highlighted. For the ring, highlighted is checked first
        // and gets the tinted accent.
        int bg = disabled ? 0xFF161618 : highlighted ? 0xFF3A1C22 : 0xFF1F1F23;
        Theme.panel(g, x, y, x + w, y + h, bg);
        Theme.ring(g, x, y, x + w, y + h,
            highlighted ? Theme.tint(0xAAE8303A) : disabled ? 0x0CFFFFFF : 0x22FFFFFF);
    }
}
