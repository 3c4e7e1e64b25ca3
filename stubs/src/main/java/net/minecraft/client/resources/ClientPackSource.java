// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.resources;

import net.minecraft.server.packs.PackResources;

public class ClientPackSource {
    private final VanillaPack vanillaPack;

    public ClientPackSource(PackResources vanilla) { this.vanillaPack = new VanillaPack(vanilla); }

    public VanillaPack getVanillaPack() { return vanillaPack; }

    public record VanillaPack(PackResources fullResources) { }
}
