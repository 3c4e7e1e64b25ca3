// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public class SignText {
    private final List<Component> messages, filteredMessages;
    private final DyeColor color;
    private final boolean glowing;

    public SignText(List<Component> messages, List<Component> filteredMessages, DyeColor color, boolean glowing) {
        // Lists of any length are kept, while the game's sign text always holds exactly four
        // lines.
        this.messages = List.copyOf(messages); this.filteredMessages = List.copyOf(filteredMessages); this.color = color; this.glowing = glowing;
    }

    public List<Component> getMessages(boolean filtered) { return filtered ? filteredMessages : messages; }
    public DyeColor getColor() { return color; }
    public boolean hasGlowingText() { return glowing; }
}
