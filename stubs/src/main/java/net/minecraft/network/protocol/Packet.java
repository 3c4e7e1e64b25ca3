// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.network.protocol;

/** T: the listener that handles the packet on the receiving side. */
public interface Packet<T> {
}
