// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class ImageButton extends Button {
    /**
     * Draws no image here, only Button's plain box.
     */
    public ImageButton(int x, int y, int width, int height, OnPress onPress) { super(x, y, width, height, Component.empty(), onPress); }
}
