/*
 * Accessor interface: code holding a Screen casts it to this type to call the blur method.
 */
package dev.galtevik.client.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes Screen.extractBlurredBackground.
 */
@Mixin(Screen.class)
public interface ScreenBlurAccessor {

    /**
     * Mixin generates the body, which forwards the graphics argument.
     */
    @Invoker("extractBlurredBackground")
    void galtevik$blur(GuiGraphicsExtractor g);
}
