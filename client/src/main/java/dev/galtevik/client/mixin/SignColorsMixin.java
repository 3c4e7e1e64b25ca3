/*
 * Rewrites the SignText returned by the static updateMessages. Both the plain and the filtered
 * line lists go through code expansion, and the dye color and glow flag are kept.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.build.TextColors;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.FilteredText;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Expands '&' color codes whenever the text of a sign is updated. Lines
 * without a code are kept unchanged.
 */
@Mixin(SignBlockEntity.class)
abstract class SignColorsMixin {

    /**
     * Runs at RETURN, so vanilla has already applied the incoming lines and only its returned
     * SignText is replaced.
     */
    @Inject(method = "updateMessages", at = @At("RETURN"), cancellable = true)
    private static void galtevik$colors(List<FilteredText> lines, SignText text,
                                        boolean filtered, CallbackInfoReturnable<SignText> cir) {
        // Lines are read from the returned value, not from the arguments.
        SignText t = cir.getReturnValue();
        // SignText is rebuilt rather than edited; getMessages(false) and getMessages(true) give
        // the two line lists.
        cir.setReturnValue(new SignText(
                galtevik$format(t.getMessages(false)), galtevik$format(t.getMessages(true)),
                t.getColor(), t.hasGlowingText()));
    }

    @Unique
    private static List<Component> galtevik$format(List<Component> lines) {
        // Each line is tested on its plain string: without '&' the original Component and its
        // style are kept, otherwise it is rebuilt from getString(), the unstyled text.
        return lines.stream()
                .map(c -> c.getString().indexOf('&') < 0 ? c : TextColors.format(c.getString()))
                .toList();
    }
}
