/*
 * After the client has handled a server time packet, its game time is passed to
 * TpsTracker.onTimePacket(), so the tracker sees each time update the server sends.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.hud.TpsTracker;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Feeds the client-side TPS estimate from the server's time updates. */
@Mixin(ClientPacketListener.class)
abstract class TpsPacketMixin {

    // At TAIL, so only the run on the client thread counts, once per packet.
    @Inject(method = "handleSetTime", at = @At("TAIL"))
    private void galtevik$time(ClientboundSetTimePacket packet, CallbackInfo ci) {
        // The tracker gets the packet's game time, not a local clock reading.
        TpsTracker.onTimePacket(packet.gameTime());
    }
}
