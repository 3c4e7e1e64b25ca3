// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
