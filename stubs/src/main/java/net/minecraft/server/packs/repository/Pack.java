// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;

public class Pack {
    final PackLocationInfo info;
    final ResourcesSupplier resources;
    final PackSelectionConfig selection;

    private Pack(PackLocationInfo info, ResourcesSupplier resources, PackSelectionConfig selection) { this.info = info; this.resources = resources; this.selection = selection; }

    /**
     * Never reads metadata or gives null here, unlike the real method, which gives null on
     * unreadable metadata.
     */
    public static Pack readMetaAndCreate(PackLocationInfo info, ResourcesSupplier resources, PackType type, PackSelectionConfig selection) { return new Pack(info, resources, selection); }

    public Component getTitle() { return info.title(); }

    public enum Position { TOP, BOTTOM }

    public interface ResourcesSupplier {
        PackResources open(PackLocationInfo info);
    }
}
