/*
 * After the built-in pack source lists its packs, the UI pack and the font pack are added to the
 * same consumer, but only for the client pack source. Each pack is added only if its factory
 * returns one.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.pack.FontPack;
import dev.galtevik.client.pack.UiPack;

import java.util.function.Consumer;

import net.minecraft.client.resources.ClientPackSource;
import net.minecraft.server.packs.repository.BuiltInPackSource;
import net.minecraft.server.packs.repository.Pack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BuiltInPackSource.class)
public abstract class ClientPackSourceMixin {

    @Inject(method = "loadPacks", at = @At("TAIL"))
    private void galtevik$addUiPack(final Consumer<Pack> result, final CallbackInfo ci) {
        // BuiltInPackSource has other subclasses, and this check keeps the additions to the
        // client's source.
        if (!(((Object) this) instanceof ClientPackSource source)) return;
        // The UI pack is built over the full resources of the vanilla pack. A null result means
        // the pack is skipped.
        final Pack pack = UiPack.create(source.getVanillaPack().fullResources());
        if (pack != null) result.accept(pack);
        final Pack font = FontPack.create();
        if (font != null) result.accept(font);
    }
}
