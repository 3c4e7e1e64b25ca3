// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.chunk;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public class PalettedContainer<T> {
    private final List<T> palette;

    public PalettedContainer(Collection<T> palette) { this.palette = List.copyOf(palette); }

    public boolean maybeHas(Predicate<T> predicate) { return palette.stream().anyMatch(predicate); }
}
