// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.server.dialog;

import java.util.Optional;
import net.minecraft.network.chat.Component;

public record Dialog(Common common) {
    public record Common(Component title, Optional<Component> externalTitle) {
        public Component computeExternalTitle() { return externalTitle.orElse(title); }
    }
}
