/*
 * Intercepts Screen.defaultHandleGameClickEvent before vanilla runs. Only custom click events
 * whose payload is a CompoundTag are considered; their id picks WaypointShare or ShotShare, which
 * gets the tag. The event is then cancelled.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.build.ShotShare;
import dev.galtevik.client.build.WaypointShare;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The mod's own chat buttons (custom click events) are handled here, not sent to the server. */
@Mixin(Screen.class)
abstract class ChatClickMixin {

    @Inject(method = "defaultHandleGameClickEvent", at = @At("HEAD"), cancellable = true)
    private static void galtevik$click(ClickEvent event, Minecraft minecraft, @Nullable Screen screen, CallbackInfo ci) {
        // Any other event, or a custom one without a compound payload, falls through to vanilla
        // handling.
        if (!(event instanceof ClickEvent.Custom custom) || !(custom.payload().orElse(null) instanceof CompoundTag tag)) return;
        if (custom.id().equals(WaypointShare.CLICK)) WaypointShare.accept(tag);
        else if (custom.id().equals(ShotShare.CLICK)) ShotShare.accept(tag);
        else return;
        ci.cancel();
    }
}
