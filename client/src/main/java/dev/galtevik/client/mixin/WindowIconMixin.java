package dev.galtevik.client.mixin;

import com.mojang.blaze3d.platform.IconSet;
import com.mojang.blaze3d.platform.Window;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.minecraft.server.packs.PackMetadataResources;
import net.minecraft.server.packs.resources.IoSupplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Swaps the taskbar/window icon for the GalteVik logo. Hooks the pack-based
 * setIcon entry point and passes the bundled image to the list-based one.
 */
@Mixin(Window.class)
public abstract class WindowIconMixin {

    /**
     * The list-based overload that the pack-based call is routed to.
     */
    @Shadow
    protected abstract void setIcon(List<IoSupplier<InputStream>> icons) throws IOException;

    @Inject(method = "setIcon(Lnet/minecraft/server/packs/PackMetadataResources;Lcom/mojang/blaze3d/platform/IconSet;)V",
            at = @At("HEAD"), cancellable = true)
    private void galtevik$icon(PackMetadataResources resources, IconSet iconSet, CallbackInfo ci)
            throws IOException {
        // Guard: only intercept when the asset is actually on the classpath,
        // so a resource-output issue never blanks the window icon.
        if (WindowIconMixin.class.getResource("/assets/galtevik/icon.png") == null) {
            return;
        }
        // Each call of the supplier opens a fresh stream. The list holds only this one image in
        // place of the set from the pack.
        setIcon(List.of(() -> WindowIconMixin.class.getResourceAsStream("/assets/galtevik/icon.png")));
        // Cancelled only after setIcon returned. If it throws, the IOException leaves the method
        // and no pack icon is set.
        ci.cancel();
    }
}
