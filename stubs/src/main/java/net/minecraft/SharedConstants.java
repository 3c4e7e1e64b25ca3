// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;

public class SharedConstants {
    private static final Version CURRENT = new Version("stand-in", "stand-in", 0);

    public static Version getCurrentVersion() { return CURRENT; }

    public record Version(String id, String name, int protocolVersion) {
        /**
         * Fixed 1.0 for every type; Minecraft returns each pack type's format.
         */
        public PackFormat packVersion(PackType type) { return new PackFormat(1, 0); }
    }

    public record PackFormat(int major, int minor) {
        public PackMetadataSection.Formats minorRange() { return new PackMetadataSection.Formats(major, minor, minor); }
    }
}
