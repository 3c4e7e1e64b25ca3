/*
 * This accessor lets a caller overwrite the suggestion list's fill colour on an existing instance.
 */
package dev.galtevik.client.mixin;

import net.minecraft.client.gui.components.CommandSuggestions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Lets the final suggestion fill colour be overwritten.
 */
@Mixin(CommandSuggestions.class)
public interface CommandSuggestionsAccessor {

    @Mutable
    @Accessor("fillColor")
    void galtevik$setFillColor(int color);
}
