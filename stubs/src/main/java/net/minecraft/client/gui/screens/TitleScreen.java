// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Builds no menu buttons here, unlike Minecraft.
 */
public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.literal("Title")); }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
