// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public class AdvancementProgress {
    private final int done, total;

    public AdvancementProgress(int done, int total) { this.done = done; this.total = total; }

    public boolean isDone() { return done >= total; }
    public float getPercent() { return total == 0 ? 0f : (float) done / total; }
    public Component getProgressText() { return Component.literal(done + "/" + total); }
}
