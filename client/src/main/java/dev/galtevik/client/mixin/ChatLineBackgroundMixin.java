package dev.galtevik.client.mixin;

import dev.galtevik.client.ui.ChatStyle;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Restyles chat lines drawn through both chat background graphics accesses. */
@Mixin(targets = {
    "net.minecraft.client.gui.components.ChatComponent$DrawingBackgroundGraphicsAccess",
    "net.minecraft.client.gui.components.ChatComponent$DrawingFocusedGraphicsAccess"
}, remap = false)
public abstract class ChatLineBackgroundMixin {
    @Shadow(remap = false) @Final private GuiGraphicsExtractor graphics;

    @ModifyVariable(method = "updatePose", at = @At("HEAD"), argsOnly = true, remap = false)
    private Consumer<Matrix3x2f> galtevik$margin(Consumer<Matrix3x2f> pose) {
        if (!ChatStyle.enabled()) return pose;
        return m -> {
            // keep the vanilla transform and shift the lines right
            pose.accept(m);
            m.translate(8f, 0f);
        };
    }

    @Inject(method = "handleTag", at = @At("HEAD"), cancellable = true, remap = false)
    private void galtevik$noTag(int x0, int y0, int x1, int y1, float opacity, GuiMessageTag tag, CallbackInfo ci) {
        // Cancelling skips the whole tag indicator for each line.
        if (ChatStyle.enabled()) ci.cancel();
    }

    @ModifyVariable(method = "handleMessage", at = @At("HEAD"), argsOnly = true, remap = false)
    private FormattedCharSequence galtevik$text(FormattedCharSequence text) {
        return ChatStyle.enabled() ? ChatStyle.transform(text) : text;
    }

    @Inject(method = "handleMessage", at = @At("HEAD"), remap = false)
    private void galtevik$bubble(int y, float opacity, FormattedCharSequence text, CallbackInfoReturnable<Boolean> cir) {
        // Uses the shadowed graphics of the drawing class, so the bubble lands on the same target
        // as the line.
        if (ChatStyle.enabled()) ChatStyle.bubble(graphics, y, text);
    }

    @Inject(method = "fill", at = @At("HEAD"), cancellable = true, remap = false)
    private void galtevik$lineBackground(int x0, int y0, int x1, int y1, int color, CallbackInfo ci) {
        if (!ChatStyle.enabled()) return;
        // thin, tall fills are the scrollbar; fills starting at x = -4 are line backgrounds
        if (x0 != -4 && Math.abs(x1 - x0) <= 3 && Math.abs(y1 - y0) > 4) {
            ci.cancel();
            return;
        }
        // Fills that are neither scrollbar nor line background are drawn normally.
        if (x0 != -4) return;
        // Recorded for ChatStyle and then cancelled, so the vanilla line background is not drawn.
        ChatStyle.record(graphics.pose(), x0, y0, x1, y1, color);
        ci.cancel();
    }
}
