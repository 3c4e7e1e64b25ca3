// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ProgressScreen extends Screen {
    /**
     * Ignores clearScreenAfterStop and shows no progress, unlike Minecraft.
     */
    public ProgressScreen(boolean clearScreenAfterStop) { super(Component.empty()); }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
