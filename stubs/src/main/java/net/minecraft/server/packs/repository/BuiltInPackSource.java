// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

public class BuiltInPackSource {
    /**
     * Adds no packs here; the real source adds the vanilla pack and the built-in packs.
     */
    public void loadPacks(Consumer<Pack> result) { }
}
