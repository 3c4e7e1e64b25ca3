// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStackTemplate;

public record DisplayInfo(ItemStackTemplate icon, Component title, Component description, AdvancementType type) {
}
