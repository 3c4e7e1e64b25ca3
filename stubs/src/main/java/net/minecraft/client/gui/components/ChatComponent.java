// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    public enum ChatMethod { MESSAGE }

    private final List<Component> messages = new ArrayList<>();

    /**
     * The lines are kept without limit and never drawn here, unlike Minecraft's chat, which shows
     * them and drops the oldest past its history size.
     */
    public void addClientSystemMessage(Component message) { messages.addFirst(message); System.out.println("chat " + message.getString()); }
}
