/*
 * Runs on the server when a book is signed. It rewrites the page list, argument 3 of the
 * WrittenBookContent constructor, before the content is built.
 */
package dev.galtevik.client.mixin;

import dev.galtevik.client.build.TextColors;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** Turns "&" codes in the pages of a signed book into styled text. */
@Mixin(ServerGamePacketListenerImpl.class)
abstract class BookColorsMixin {
    @ModifyArg(method = "signBook",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/item/component/WrittenBookContent;<init>(Lnet/minecraft/server/network/Filterable;Ljava/lang/String;ILjava/util/List;Z)V"),
        index = 3)
    private List<Filterable<Component>> galtevik$colors(List<Filterable<Component>> pages) {
        return pages.stream()
            .map(page -> page.map(c -> c.getString().indexOf('&') < 0 ? c : TextColors.format(c.getString())))
            .toList();
    }
}
