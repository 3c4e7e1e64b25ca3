// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * The message text is never drawn here, unlike Minecraft.
 */
public class GenericMessageScreen extends Screen {
    public GenericMessageScreen(Component message) { super(message); }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
