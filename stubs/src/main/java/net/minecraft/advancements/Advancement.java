// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.advancements;

import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display, AdvancementRequirements requirements) {
}
