/*
 * Runs at RETURN of createTitle and discards the vanilla string entirely. It builds a prefixed
 * title with the game version, then adds one suffix picked by a first-match chain, but only while
 * a live connection exists.
 */
package dev.galtevik.client.mixin;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the window title with the vanilla version plus a GalteVik prefix,
 * followed by the kind of world or the server name while connected.
 */
@Mixin(Minecraft.class)
public abstract class WindowTitleMixin {

    @Inject(method = "createTitle", at = @At("RETURN"), cancellable = true)
    private void galtevik$title(CallbackInfoReturnable<String> cir) {
        StringBuilder title = new StringBuilder("GalteVik · Minecraft ")
                .append(SharedConstants.getCurrentVersion().name());
        // The cast goes through Object because the mixin class is unrelated to Minecraft at
        // compile time.
        Minecraft mc = (Minecraft) (Object) this;
        // Both the packet listener and its open underlying connection are required; in menus, for
        // example, the title has no suffix.
        if (mc.getConnection() != null && mc.getConnection().getConnection().isConnected()) {
            ServerData server = mc.getCurrentServer();
            // This is checked first: an integrated server that is not published gets the
            // singleplayer label, while a published one falls through to the server checks.
            if (mc.getSingleplayerServer() != null && !mc.getSingleplayerServer().isPublished()) {
                title.append(" - Świat jednoosobowy");
            } else if (server != null && server.isLan()) {
                title.append(" - Gra LAN");
            } else if (server != null && server.isRealm()) {
                title.append(" - Realms");
            } else if (server != null && !server.name.isBlank()) {
                // Blank server names fall through to the generic label below.
                title.append(" - ").append(server.name);
            } else {
                title.append(" - Serwer");
            }
        }
        cir.setReturnValue(title.toString());
    }
}
