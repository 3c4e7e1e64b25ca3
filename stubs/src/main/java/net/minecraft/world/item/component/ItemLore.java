// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
}
