// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.stats;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StatType<T> implements Iterable<Stat<T>> {
    private final Map<T, Stat<T>> stats = new LinkedHashMap<>();

    public boolean contains(T value) { return stats.containsKey(value); }
    public Stat<T> get(T value) { return get(value, StatFormatter.DEFAULT); }
    public Stat<T> get(T value, StatFormatter formatter) { return stats.computeIfAbsent(value, v -> new Stat<>(v, formatter)); }
    @Override public Iterator<Stat<T>> iterator() { return stats.values().iterator(); }
}
