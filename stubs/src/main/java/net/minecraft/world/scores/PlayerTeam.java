// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import org.jspecify.annotations.Nullable;

public class PlayerTeam {
    private final String name;
    private final Component prefix;

    public PlayerTeam(String name, Component prefix) { this.name = name; this.prefix = prefix; }

    public String getName() { return name; }
    public Component getPlayerPrefix() { return prefix; }

    public static MutableComponent formatNameForTeam(@Nullable PlayerTeam team, Component name) {
        MutableComponent out = Component.empty();
        // Only the prefix is added, while Minecraft also applies the team's suffix and colour.
        if (team != null) out.append(team.prefix);
        return out.append(name);
    }
}
