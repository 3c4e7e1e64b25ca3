// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Objective {
    private final Scoreboard scoreboard;
    private final Component displayName;
    private final ObjectiveCriteria.RenderType renderType;

    public Objective(Scoreboard scoreboard, Component displayName, ObjectiveCriteria.RenderType renderType) {
        this.scoreboard = scoreboard; this.displayName = displayName; this.renderType = renderType;
    }

    public Scoreboard getScoreboard() { return scoreboard; }
    public Component getDisplayName() { return displayName; }
    public ObjectiveCriteria.RenderType getRenderType() { return renderType; }
    /**
     * Always returns fallback, while Minecraft returns the objective's own format when one is set.
     */
    public NumberFormat numberFormatOrDefault(NumberFormat fallback) { return fallback; }
}
