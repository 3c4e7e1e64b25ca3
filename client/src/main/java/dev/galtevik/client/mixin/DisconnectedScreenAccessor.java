package dev.galtevik.client.mixin;

import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads what the vanilla disconnect screen was built from so it can be rebuilt. */
@Mixin(DisconnectedScreen.class)
public interface DisconnectedScreenAccessor {
    /**
     * These strings name the vanilla fields. GuiMixin reads all three to build the modern
     * disconnect card with the same parent, reason and button label.
     */
    @Accessor("parent")
    Screen galtevik$parent();

    @Accessor("details")
    DisconnectionDetails galtevik$details();

    @Accessor("buttonText")
    Component galtevik$buttonText();
}
