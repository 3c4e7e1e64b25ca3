// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/** Owners starting with '#' are hidden from the sidebar. */
public record PlayerScoreEntry(String owner, int value) implements ReadOnlyScoreInfo {
    public Component ownerName() { return Component.literal(owner); }
    public boolean isHidden() { return owner.startsWith("#"); }
}
