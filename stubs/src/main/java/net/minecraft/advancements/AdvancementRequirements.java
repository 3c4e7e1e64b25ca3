// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.advancements;

/** Only the number of requirements is kept. */
public record AdvancementRequirements(int size) {
}
