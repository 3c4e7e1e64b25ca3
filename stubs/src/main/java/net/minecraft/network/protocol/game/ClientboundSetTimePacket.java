// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.network.protocol.game;

public record ClientboundSetTimePacket(long gameTime) { }
