// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.core;

import java.util.List;

public class HolderSet<T> {
    private final List<Holder<T>> contents;

    public HolderSet(List<Holder<T>> contents) { this.contents = List.copyOf(contents); }

    public int size() { return contents.size(); }
    public Holder<T> get(int i) { return contents.get(i); }
}
