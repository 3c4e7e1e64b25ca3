// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

public record GuiMessage(int addedTime, Component content, MessageSignature signature, GuiMessageSource source, GuiMessageTag tag) {
    public record Line(GuiMessage parent) { }
}
