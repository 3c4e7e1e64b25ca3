// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.server.network;

public record EventLoopGroupHolder(boolean nativeTransport) {
    public static EventLoopGroupHolder remote(boolean nativeTransport) { return new EventLoopGroupHolder(nativeTransport); }
}
