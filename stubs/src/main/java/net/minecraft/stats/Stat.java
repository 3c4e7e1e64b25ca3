// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.stats;

public class Stat<T> {
    private final T value;
    private final StatFormatter formatter;

    public Stat(T value, StatFormatter formatter) { this.value = value; this.formatter = formatter; }

    public T getValue() { return value; }
    public String format(int v) { return formatter.format(v); }
}
