// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.core.component;

public class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
