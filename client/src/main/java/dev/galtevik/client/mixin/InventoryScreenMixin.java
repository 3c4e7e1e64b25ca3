package dev.galtevik.client.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.ContainerWindow;
import dev.galtevik.client.ui.InventoryStats;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.inventory.EffectsInInventory;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Nowy wygląd okna ekwipunku gracza: własny panel, karta modelki, sloty jako ciemne dołki.
//
// Modelka (paper doll) przestaje podążać za myszą i kręci się, gdy ciągniemy ją po karcie.
// Podwójne kliknięcie zeruje obrót.
@Mixin(InventoryScreen.class)
public abstract class InventoryScreenMixin extends AbstractRecipeBookScreen<InventoryMenu> {

    /**
     * Needed only so the mixin compiles against the screen's superclass constructor; it is never
     * run as written.
     */
    protected InventoryScreenMixin(InventoryMenu menu, RecipeBookComponent<?> recipeBook,
                                   Inventory inventory, Component title) {
        super(menu, recipeBook, inventory, title);
    }

    /**
     * Shadow of the screen's private static render-state extractor, so the rotated model is built
     * from the same state vanilla would draw.
     */
    @Shadow
    private static EntityRenderState extractRenderState(LivingEntity livingEntity) {
        throw new AssertionError();
    }

    // Kąt obrotu modelki ciągnięty po ekranie. Trzymamy go poniżej pełnego obrotu (modulo 360).
    @Unique private boolean galtevik$drag;
    /**
     * Static, so the angle is shared by every inventory screen and survives closing and reopening
     * it. Because Java's % keeps the sign, it stays within (-360, 360), not [0, 360).
     */
    @Unique private static float galtevik$spin;

    // Boks, w którym siedzi modelka.
    @Unique private boolean galtevik$inCard(double mouseX, double mouseY) {
        // Half-open box of 49 by 70 px, from (leftPos+26, topPos+8) to (leftPos+75, topPos+78). It
        // matches the card's inner area drawn in galtevik$window, so the two must change together.
        return mouseX >= this.leftPos + 26 && mouseX < this.leftPos + 75
                && mouseY >= this.topPos + 8 && mouseY < this.topPos + 78;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Klik w kartę zaczyna obracanie modelki. Kursor musi być
        // pusty, inaczej to normalne przenoszenie itemów.
        if (galtevik$on() && event.button() == 1
                && this.menu.getCarried().isEmpty() && galtevik$inCard(event.x(), event.y())) {
            // A double click resets the angle but still starts a drag, so the model can be turned
            // again right away.
            if (doubleClick) {
                galtevik$spin = 0.0F; // podwójny klik zeruje obrót
            }
            this.galtevik$drag = true;
            // Returning true consumes the click, so super never treats it as a slot click.
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (this.galtevik$drag) {
            // Each pixel of horizontal drag turns the body 2.5 degrees. For example, 40 px to the
            // right adds 100 degrees. Vertical drag is ignored.
            galtevik$spin = (galtevik$spin + (float) dragX * 2.5F) % 360.0F;
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    /**
     * HEAD without cancel, so vanilla release handling still runs. Any button released anywhere
     * ends the drag.
     */
    @Inject(method = "mouseReleased", at = @At("HEAD"))
    private void galtevik$release(MouseButtonEvent event, CallbackInfoReturnable<Boolean> cir) {
        this.galtevik$drag = false;
    }

    // Gdy modelka jest obrócona albo właśnie ciągnięta, rysujemy ją sami zamiast vanilli,
    // która zawsze podąża za myszą.
    @Redirect(
            method = "extractBackground",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/inventory/InventoryScreen;extractEntityInInventoryFollowsMouse(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIIIIFFFLnet/minecraft/world/entity/LivingEntity;)V"
            )
    )
    private void galtevik$entity(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int size,
                                 float offsetY, float mouseX, float mouseY, LivingEntity entity) {
        // The vanilla mouse-following path is kept when the option is off, or when the model is
        // unrotated and idle.
        if (!galtevik$on() || (galtevik$spin == 0.0F && !galtevik$drag)) {
            InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, x0, y0, x1, y1, size, offsetY, mouseX, mouseY, entity);
            // Zostawiamy graczowi wskazówkę, że da się tu chwycić.
            if (galtevik$on() && galtevik$inCard(mouseX, mouseY)) {
                // The hint is shown only while the cursor is over the card.
                galtevik$hint(graphics, x0, y1);
            }
            return;
        }

        // Kąty liczone jak w vanilli, ale przy ciągnięciu bez śledzenia myszy; tułów obraca się o spin.
        float rotX = galtevik$drag ? 0.0F : (float) Math.atan(((x0 + x1) / 2.0F - mouseX) / 40.0F);
        float rotY = galtevik$drag ? 0.0F : (float) Math.atan(((y0 + y1) / 2.0F - mouseY) / 40.0F);
        Quaternionf rotation = (new Quaternionf()).rotateZ((float) Math.PI);
        // Tilt is rotY * 20 degrees converted to radians. It is both folded into rotation and
        // passed separately to graphics.entity.
        Quaternionf tilt = (new Quaternionf()).rotateX(rotY * 20.0F * (float) (Math.PI / 180.0));
        rotation.mul(tilt);

        EntityRenderState state = extractRenderState(entity);
        if (state instanceof LivingEntityRenderState living) {
            // The drag angle is added only to body yaw. Head yaw and pitch still come from the
            // cursor.
            living.bodyRot = 180.0F + galtevik$spin;
            living.yRot = rotX * 20.0F;
            // No pitch is applied in the fall-flying pose.
            living.xRot = living.pose == Pose.FALL_FLYING ? 0.0F : -rotY * 20.0F;
            // The box is divided by the old scale before scale is set to 1. Swapping these lines
            // would divide by 1 and leave the box scaled.
            living.boundingBoxWidth /= living.scale;
            living.boundingBoxHeight /= living.scale;
            living.scale = 1.0F;
        }

        // Lifts the model by half its box height plus vanilla's offsetY. For non-living states the
        // box is used unscaled.
        Vector3f offset = new Vector3f(0.0F, state.boundingBoxHeight / 2.0F + offsetY, 0.0F);
        graphics.entity(state, size, offset, rotation, tilt, x0, y0, x1, y1);
        // While the model is rotated or being dragged, the hint stays visible even without hover.
        galtevik$hint(graphics, x0, y1);
    }

    @Unique
    private static void galtevik$hint(GuiGraphicsExtractor graphics, int x0, int y1) {
        // Drawn at the bottom-left of the entity box in half-transparent white (alpha 0x80),
        // scaled to 0.55.
        Theme.small(graphics, Theme.ui("przeciągnij, by obrócić"), x0 + 1, y1 - 7, 0x80FFFFFF, 0.55F);
    }

    // Cały nowy wygląd zależy od opcji modernInventory.
    private static boolean galtevik$on() {
        // Read on every call, so toggling the option takes effect on the next frame.
        return GalteVikClient.config().modernInventory;
    }

    // Zamiast tekstury tła rysujemy cień, panel i obwódkę.
    @Redirect(
            method = "extractBackground",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blit(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIII)V"
            )
    )
    private void galtevik$window(GuiGraphicsExtractor graphics, RenderPipeline pipeline, Identifier background,
                                 int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        if (!galtevik$on()) {
            // With the option off, the original texture blit runs unchanged.
            graphics.blit(pipeline, background, x, y, u, v, width, height, texWidth, texHeight);
            return;
        }

        // Shadow, panel and ring all extend 4 px beyond the texture rectangle on every side, and
        // must share those bounds.
        Theme.shadow(graphics, x - 4, y - 4, x + width + 4, y + height + 4, 0xA0);
        Theme.panelLarge(graphics, x - 4, y - 4, x + width + 4, y + height + 4, 0xF2111113);
        Theme.ringLarge(graphics, x - 4, y - 4, x + width + 4, y + height + 4, 0x1CFFFFFF);

        // Karta modelki z obwódką.
        Theme.panel(graphics, x + 25, y + 7, x + 76, y + 79, 0xFF161618);
        // The gradient covers the lower half of the card, from fully transparent to alpha 0x40. It
        // uses the same inner bounds as galtevik$inCard.
        graphics.fillGradient(x + 26, y + 40, x + 75, y + 78, Theme.tint(0x00C81E2A), Theme.tint(0x40C81E2A));
        Theme.ring(graphics, x + 25, y + 7, x + 76, y + 79, Theme.tint(0x33E8303A));

        // Linia pod kartą modelki.
        Theme.hairline(graphics, x + 7, x + width - 7, y + 81, 0x1CFFFFFF);

        // Strzałka craftingu.
        ContainerWindow.arrowRight(graphics, x + 140, y + 36);

        // Sloty rysujemy jako ciemne dołki; slot o indeksie 0 wyróżniamy.
        for (Slot slot : this.menu.slots) {
            // Inactive slots get no well.
            if (!slot.isActive()) continue;

            // Slot coordinates are relative to the window. Each well is 18 by 18 px, a 1 px border
            // around the 16 px slot.
            int sx = x + slot.x;
            int sy = y + slot.y;
            // Only the slot with index 0 gets the tinted fill and ring.
            boolean result = slot.index == 0;
            Theme.panel(graphics, sx - 1, sy - 1, sx + 17, sy + 17, result ? 0xFF2C1A1E : 0xFF1A1A1D);
            Theme.ring(graphics, sx - 1, sy - 1, sx + 17, sy + 17, result ? Theme.tint(0x66E8303A) : 0x14FFFFFF);
        }
    }

    // Etykiety w kolorze motywu.
    @Redirect(
            method = "extractLabels",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)V"
            )
    )
    private void galtevik$label(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int color, boolean shadow) {
        // Only the colour changes. Text, position and shadow flag are passed through.
        graphics.text(font, text, x, y, galtevik$on() ? 0xFFA3A3AB : color, shadow);
    }

    // Panel statystyk po prawej stronie okna zastępuje listę efektów; gdy nic nie narysuje,
    // zostają efekty vanilli.
    @Redirect(
            method = "extractRenderState",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/inventory/EffectsInInventory;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;II)V"
            )
    )
    private void galtevik$stats(EffectsInInventory effects, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Short-circuit: with the option off, InventoryStats.render is never called. When it
        // returns false, the vanilla effect list is drawn instead. The panel starts 10 px right of
        // the window and 4 px above its top.
        if (!galtevik$on() || !InventoryStats.render(graphics, this.leftPos + this.imageWidth + 10, this.topPos - 4, this.width)) {
            effects.extractRenderState(graphics, mouseX, mouseY);
        }
    }
}
