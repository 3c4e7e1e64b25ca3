// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A plain id-to-value table; getValue falls back to the first entry when the registry is defaulted (air). */
public class Registry<T> implements Iterable<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet<T>> tags = new HashMap<>();
    private final boolean defaulted;

    public Registry(boolean defaulted) { this.defaulted = defaulted; }

    /**
     * A repeated id silently overwrites the earlier entry, while Minecraft's registry rejects
     * duplicate keys.
     */
    public <V extends T> V register(Identifier id, V value) { byId.put(id, value); keys.put(value, id); return value; }
    public void bindTag(TagKey<T> tag, List<T> values) { tags.put(tag, new HolderSet<>(values.stream().<Holder<T>>map(Holder.Direct::new).toList())); }
    public Identifier getKey(T value) { return keys.get(value); }
    public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    public T getValue(Identifier id) { T v = byId.get(id); return v == null && defaulted && !byId.isEmpty() ? byId.values().iterator().next() : v; }
    public Optional<Holder<T>> get(ResourceKey<T> key) { T v = byId.get(key.identifier()); return v == null ? Optional.empty() : Optional.of(new Holder.Reference<>(key, v)); }
    public Optional<HolderSet<T>> get(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
