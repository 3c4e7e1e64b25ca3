// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES("assets"), SERVER_DATA("data");

    final String directory;

    PackType(String directory) { this.directory = directory; }
}
