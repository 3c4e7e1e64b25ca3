// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource BUILT_IN = new PackSource() { };
}
