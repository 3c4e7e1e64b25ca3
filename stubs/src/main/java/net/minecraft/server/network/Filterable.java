// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.server.network;

import java.util.Optional;
import java.util.function.Function;

public record Filterable<T>(T raw, Optional<T> filtered) {
    public <U> Filterable<U> map(Function<T, U> f) { return new Filterable<>(f.apply(raw), filtered.map(f)); }
}
