// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, args)); }
    static MutableComponent empty() { return literal(""); }

    Object getContents();
    Style getStyle();
    String getString();
    MutableComponent copy();
    FormattedCharSequence getVisualOrderText();
    List<Component> toFlatList();
}
