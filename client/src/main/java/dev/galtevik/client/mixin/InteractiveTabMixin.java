package dev.galtevik.client.mixin;

import dev.galtevik.client.screen.InteractiveTabScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A mouse press while the player list key is held opens the interactive tab
 * screen instead of reaching the game.
 */
@Mixin(MouseHandler.class)
abstract class InteractiveTabMixin {

    @Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
    private void galtevik$interactiveTab(long handle, MouseButtonInfo button, int action,
                                         CallbackInfo ci) {
        // 1 is a press.
        if (action != 1) return;
        Minecraft mc = Minecraft.getInstance();
        // Only handled for the game window with no screen or overlay open and a player present.
        // Otherwise the click goes on as usual.
        if (handle != mc.getWindow().handle()
                || mc.gui.screen() != null
                || mc.gui.overlay() != null
                || mc.player == null) return;
        if (!mc.options.keyPlayerList.isDown()) return;

        // In singleplayer it only opens when someone else is listed.
        if (!mc.isLocalServer()
                || mc.player.connection.getListedOnlinePlayers().size() > 1) {
            mc.gui.setScreen(new InteractiveTabScreen());
            // Cancelled only when the screen opens, so that press does not also reach the game.
            ci.cancel();
        }
    }
}
