/*
 * When ChatStyle is enabled, the chat screen's input box is moved once after init, and the
 * background fill drawn during render extraction is replaced by a rounded pill with a
 * right-aligned key label and a placeholder hint. Both hooks check ChatStyle.enabled() on every
 * call, so when it is off the vanilla layout and fill stay as they are. The pill spans x 8 to
 * inputRight and y height-26 to height-6, which surrounds the box that init places at x 18, y
 * height-20.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.ui.ChatStyle;
import dev.galtevik.client.ui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin extends Screen {

    @Shadow protected EditBox input;

    protected ChatScreenMixin(final Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void galtevik$layout(final CallbackInfo ci) {
        // The input field can be null if init runs before it is created, so the layout is skipped
        // in that case.
        if (!ChatStyle.enabled() || this.input == null) return;
        this.input.setX(18);
        this.input.setY(this.height - 20);
        // The box stops 10 pixels short of the pill's right edge. For example, if inputRight
        // returns 300, the width is 272 and the box covers x 18 to 290.
        this.input.setWidth(ChatStyle.inputRight(this.width) - 18 - 10);
        this.input.setHint(Theme.ui(Component.translatable("galtevik.chat.hint")).withColor(0xFFA3A3AB));
    }

    /**
     * Every fill(IIIII) call inside extractRenderState is routed here. When the style is on, the
     * vanilla coordinates and colour are ignored and the pill is drawn from the screen size.
     */
    @Redirect(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V"))
    private void galtevik$inputBackground(final GuiGraphicsExtractor g,
                                          final int x0, final int y0, final int x1, final int y1, final int color) {
        if (!ChatStyle.enabled()) {
            g.fill(x0, y0, x1, y1, color);
            return;
        }
        final int px0 = 8, px1 = ChatStyle.inputRight(this.width);
        final int py0 = this.height - 26, py1 = this.height - 6;
        Theme.pill(g, px0, py0, px1, py1, 0xBF0C0C0F);
        Theme.pillRing(g, px0, py0, px1, py1, 0x24FFFFFF);

        final Component hint = Theme.ui(Component.translatable("galtevik.chat.hint"));
        Component keys = Theme.ui(Component.translatable("galtevik.chat.keys"));
        // The key label is drawn at 0.72 scale, so its measured width is scaled by the same factor
        // to match what appears on screen.
        int kw = (int) (Theme.width(keys) * 0.72F);
        // empty is false whenever input is null, so the hint drawing at the end only reads input
        // when it exists.
        final boolean empty = this.input != null && this.input.getValue().isEmpty();
        final int used = this.input == null ? 0
                : (empty ? Theme.width(hint) : this.font.width(this.input.getValue()));

        // The free space is the pill width minus 24 for padding, the typed text or hint, and a
        // 14-pixel gap. For example, a pill from 8 to 300 with 100 pixels used leaves
        // 292-24-100-14 = 154.
        final int room = (px1 - px0) - 24 - used - 14;
        if (room < kw) {
            keys = Theme.ui(Component.translatable("galtevik.chat.keys_short"));
            kw = (int) (Theme.width(keys) * 0.72F);
        }
        // If even the short label does not fit, no key label is drawn. Otherwise it is
        // right-aligned 12 pixels inside the pill.
        if (room >= kw) Theme.small(g, keys, px1 - 12 - kw, py0 + 7, 0xFF74747C, 0.72F);

        if (empty) Theme.text(g, hint, this.input.getX() + 6, this.input.getY(), 0xFFA3A3AB);
    }
}
