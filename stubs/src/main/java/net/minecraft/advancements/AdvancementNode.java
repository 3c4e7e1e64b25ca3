// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.advancements;

import java.util.List;

public record AdvancementNode(AdvancementHolder holder, float x, float y, List<AdvancementNode> children) {
    public Advancement advancement() { return holder.value(); }
}
