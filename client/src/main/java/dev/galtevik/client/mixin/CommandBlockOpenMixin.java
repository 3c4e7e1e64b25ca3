/*
 * Both open requests on the local player are intercepted at method head. If modern UI is on, the
 * matching custom screen (block or minecart) is set and the vanilla method is cancelled. If it is
 * off, the hook returns and vanilla proceeds.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.screen.CommandBlockScreen;
import dev.galtevik.client.screen.MinecartCommandScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.vehicle.minecart.MinecartCommandBlock;
import net.minecraft.world.level.block.entity.CommandBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Opens the GalteVik command-block screens in place of vanilla when the modern UI is enabled. */
@Mixin(LocalPlayer.class)
public abstract class CommandBlockOpenMixin {

    @Inject(method = "openCommandBlock", at = @At("HEAD"), cancellable = true)
    private void galtevik$open(final CommandBlockEntity commandBlock, final CallbackInfo ci) {
        // The config is read on each open, so toggling the setting takes effect the next time a
        // command block is opened.
        if (!GalteVikClient.config().modernUi()) return;
        Minecraft.getInstance().gui.setScreen(new CommandBlockScreen(commandBlock));
        // Cancelling after setScreen stops the vanilla method body, which would otherwise go on to
        // open its own editor over this one.
        ci.cancel();
    }

    @Inject(method = "openMinecartCommandBlock", at = @At("HEAD"), cancellable = true)
    private void galtevik$openMinecart(final MinecartCommandBlock minecart, final CallbackInfo ci) {
        if (!GalteVikClient.config().modernUi()) return;
        Minecraft.getInstance().gui.setScreen(new MinecartCommandScreen(minecart));
        // This mirrors the block case, building the screen from the minecart entity instead.
        ci.cancel();
    }
}
