/*
 * Five redirects restyle the creative inventory, each gated by the modernInventory setting, which
 * is read on every call. The background blit becomes a shadowed window with extra panels chosen by
 * the shadowed static selectedTab (search box, inventory area, scroll track) and a frame for each
 * active slot. Scroller and tab sprite blits become flat panels, with state taken from the sprite
 * path. Label colour is replaced. The potion-effects renderer is skipped whenever InventoryStats
 * reports that it drew its own panel.
 */
package dev.galtevik.client.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.InventoryStats;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.EffectsInInventory;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Restyles the creative inventory: window panel, slots, tabs, scroller and labels. */
@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeInventoryMixin
        extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {

    /**
     * This shadowed field is static on the vanilla screen and is read fresh each frame, so panels
     * follow tab switches without extra state.
     */
    @Shadow private static CreativeModeTab selectedTab;
    /**
     * This slot is only compared by identity below, so a null value just means no slot is drawn as
     * the trash slot.
     */
    @Shadow private @Nullable Slot destroyItemSlot;

    protected CreativeInventoryMixin(final CreativeModeInventoryScreen.ItemPickerMenu menu,
                                     final Inventory inventory, final Component title) {
        super(menu, inventory, title);
    }

    /**
     * The setting is read on every call, so a change applies from the next frame with no reinit.
     */
    private static boolean galtevik$on() {
        return GalteVikClient.config().modernInventory;
    }

    @Redirect(method = "extractBackground", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blit(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIII)V"))
    private void galtevik$window(final GuiGraphicsExtractor g,
                                 final RenderPipeline p, final Identifier sprite,
                                 final int x, final int y,
                                 final float u0, final float v0, final int w, final int h, final int tw, final int th) {
        if (!galtevik$on()) {
            g.blit(p, sprite, x, y, u0, v0, w, h, tw, th);
            return;
        }
        // The window is drawn two pixels larger than the blit on each side. For example, x=100 and
        // w=195 give a panel from 98 to 297.
        Theme.shadow(g, x - 2, y - 2, x + w + 2, y + h + 2, 0xA0);
        Theme.panelLarge(g, x - 2, y - 2, x + w + 2, y + h + 2, 0xF6111113);
        Theme.ringLarge(g, x - 2, y - 2, x + w + 2, y + h + 2, 0x1CFFFFFF);

        // A tab has one type, so at most one of the search and inventory panels is drawn.
        final boolean inventory = selectedTab.getType() == CreativeModeTab.Type.INVENTORY;
        final boolean search = selectedTab.getType() == CreativeModeTab.Type.SEARCH;
        if (search) {
            Theme.panel(g, x + 79, y + 3, x + 171, y + 16, 0xFF1A1A1D);
            Theme.ring(g, x + 79, y + 3, x + 171, y + 16, Theme.tint(0x66E8303A));
        }
        if (inventory) {
            Theme.panel(g, x + 72, y + 5, x + 106, y + 50, 0xFF161618);
            Theme.ring(g, x + 72, y + 5, x + 106, y + 50, Theme.tint(0x33E8303A));
        }
        // The scroll track is only drawn for tabs that can scroll, covering x+174 to x+188 and
        // y+17 to y+131.
        if (selectedTab.canScroll()) {
            Theme.panel(g, x + 174, y + 17, x + 188, y + 131, 0xFF141416);
        }

        // Slot positions are relative to the window, so each frame starts one pixel up and left of
        // the slot and is 18 pixels square. A slot at 9,18 in a window at 100,50 gets a frame from
        // 108,67 to 126,85.
        for (final Slot slot : this.menu.slots) {
            // Slots that report themselves inactive get no frame.
            if (!slot.isActive()) continue;
            final int sx = x + slot.x - 1;
            final int sy = y + slot.y - 1;
            // The trash slot gets its own fill and ring colours so it stands apart from the item
            // slots.
            final boolean trash = slot == this.destroyItemSlot;
            Theme.panel(g, sx, sy, sx + 18, sy + 18, trash ? 0xFF2A1218 : 0xFF1A1A1D);
            Theme.ring(g, sx, sy, sx + 18, sy + 18, trash ? 0x88F87171 : 0x14FFFFFF);
        }
    }

    @Redirect(method = "extractBackground", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"))
    private void galtevik$scroller(final GuiGraphicsExtractor g,
                                   final RenderPipeline p, final Identifier sprite,
                                   final int x, final int y, final int w, final int h) {
        if (!galtevik$on()) {
            g.blitSprite(p, sprite, x, y, w, h);
            return;
        }
        // The enabled state is inferred only from whether the sprite path ends with "disabled".
        // The panel is inset one pixel on each side.
        final boolean enabled = !sprite.getPath().endsWith("disabled");
        Theme.panel(g, x + 1, y, x + w - 1, y + h, enabled ? Theme.tint(0xFFC81E2A) : 0xFF38383E);
    }

    @Redirect(method = "extractTabButton", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"))
    private void galtevik$tab(final GuiGraphicsExtractor g,
                              final RenderPipeline p, final Identifier sprite,
                              final int x, final int y, final int w, final int h) {
        if (!galtevik$on()) {
            g.blitSprite(p, sprite, x, y, w, h);
            return;
        }
        // A path holding "unselected" also contains "selected", so the second check is needed to
        // tell them apart.
        final boolean selected = sprite.getPath().contains("selected") && !sprite.getPath().contains("unselected");
        // Tabs above the window are trimmed at their top edge, and the others at their bottom
        // edge.
        final boolean top = sprite.getPath().contains("top");
        // Trim two pixels off the edge facing away from the window.
        final int y0 = top ? y + 2 : y;
        final int y1 = top ? y + h : y + h - 2;
        Theme.panel(g, x + 1, y0, x + w - 1, y1, selected ? 0xF6111113 : 0xE0161618);
        Theme.ring(g, x + 1, y0, x + w - 1, y1, selected ? Theme.tint(0xCCE8303A) : 0x1CFFFFFF);
    }

    @Redirect(method = "extractLabels", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)V"))
    private void galtevik$label(final GuiGraphicsExtractor g, final Font font, final Component text,
                                final int x, final int y, final int color, final boolean shadow) {
        // This redirect always applies. With the setting off, it passes the original colour and
        // shadow flag through unchanged.
        g.text(font, text, x, y, galtevik$on() ? 0xFFA3A3AB : color, shadow);
    }

    @Redirect(method = "extractRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/screens/inventory/EffectsInInventory;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;II)V"))
    private void galtevik$stats(final EffectsInInventory effects,
                                final GuiGraphicsExtractor g, final int mouseX, final int mouseY) {
        // The left-to-right evaluation means InventoryStats is not called when the setting is off.
        // When it is on, the vanilla effects are drawn only if render returns false. The stats are
        // placed 8 pixels right of the window and 4 pixels above its top.
        if (!galtevik$on() || !InventoryStats.render(g, this.leftPos + this.imageWidth + 8, this.topPos - 4, this.width)) {
            effects.extractRenderState(g, mouseX, mouseY);
        }
    }
}
