// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.server.packs.resources;

import java.io.IOException;

public interface IoSupplier<T> {
    T get() throws IOException;
}
