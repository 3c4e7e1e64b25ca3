// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Reads {@code id[name=value,...]}; component values are kept as their text. */
public class ItemParser {
    private static final Map<String, DataComponentType<String>> RAW_TYPES = new ConcurrentHashMap<>();

    /**
     * The registries are ignored, and items come from BuiltInRegistries.ITEM.
     */
    public ItemParser(HolderLookup.Provider registries) { }

    public ItemResult parse(StringReader reader) {
        // Reads the rest without moving the reader's cursor, unlike Minecraft's parser, which
        // consumes what it parses.
        String s = reader.getRemaining().trim();
        int open = s.indexOf('[');
        Identifier id = Identifier.parse(open < 0 ? s : s.substring(0, open));
        Item item = BuiltInRegistries.ITEM.getValue(id);
        // An unknown id throws IllegalArgumentException here, while Minecraft's parser throws
        // CommandSyntaxException.
        if (!id.equals(BuiltInRegistries.ITEM.getKey(item))) throw new IllegalArgumentException("Unknown item " + id);
        Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        if (open >= 0) {
            if (!s.endsWith("]")) throw new IllegalArgumentException("Unclosed component list in " + s);
            int depth = 0, start = open + 1;
            boolean quoted = false;
            for (int i = open + 1; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' && s.charAt(i - 1) != '\\') quoted = !quoted;
                else if (!quoted && (c == '{' || c == '[')) depth++;
                else if (!quoted && (c == '}' || (c == ']' && depth > 0))) depth--;
                else if (!quoted && depth == 0 && (c == ',' || i == s.length() - 1)) {
                    String part = s.substring(start, i).trim();
                    start = i + 1;
                    if (part.isEmpty()) continue;
                    int eq = part.indexOf('=');
                    String name = eq < 0 ? part : part.substring(0, eq).trim();
                    components.put(RAW_TYPES.computeIfAbsent(name, DataComponentType::new), eq < 0 ? "" : part.substring(eq + 1).trim());
                }
            }
        }
        return new ItemResult(item, components);
    }

    public record ItemResult(Item item, Map<DataComponentType<?>, Object> components) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        public ItemStack createItemStack(int count) {
            ItemStack stack = new ItemStack(item, count);
            components.forEach((type, value) -> stack.set((DataComponentType) type, value));
            return stack;
        }
    }
}
