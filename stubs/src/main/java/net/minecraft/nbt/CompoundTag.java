// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    /**
     * Entries keep insertion order in this stub, which shows in keySet and toString; Minecraft's
     * CompoundTag is backed by a HashMap and keeps no order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String key, Tag tag) { tags.put(key, tag); }
    public void putString(String key, String value) { tags.put(key, new Value(value)); }
    public void putInt(String key, int value) { tags.put(key, new Value(value)); }
    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public Set<String> keySet() { return tags.keySet(); }
    public String getStringOr(String key, String def) { return tags.get(key) instanceof Value(String s) ? s : def; }
    public int getIntOr(String key, int def) { return tags.get(key) instanceof Value(Integer i) ? i : def; }
    @Override public String toString() { return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}")); }

    /** A plain string or number entry. */
    public record Value(Object value) implements Tag {
        @Override public String toString() { return value instanceof String s ? '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"' : String.valueOf(value); }
    }
}
