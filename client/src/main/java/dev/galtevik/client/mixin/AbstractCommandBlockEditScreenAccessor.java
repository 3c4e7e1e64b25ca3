/*
 * Exposes the command block edit screen's private commandSuggestions field through a generated
 * getter, for code that casts the screen to this interface.
 */
package dev.galtevik.client.mixin;

import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.screens.inventory.AbstractCommandBlockEditScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractCommandBlockEditScreen.class)
public interface AbstractCommandBlockEditScreenAccessor {
    @Accessor("commandSuggestions")
    CommandSuggestions galtevik$suggestions();
}
