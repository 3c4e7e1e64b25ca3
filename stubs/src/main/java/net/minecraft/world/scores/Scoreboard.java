// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.jspecify.annotations.Nullable;

/**
 * Holds scores and teams in plain maps; unlike Minecraft, addPlayerToTeam leaves the team's own
 * member set and any previous team untouched.
 */
public class Scoreboard {
    private final Map<Objective, Map<String, Integer>> scores = new HashMap<>();
    private final Map<String, PlayerTeam> teams = new HashMap<>();

    public void setScore(String owner, Objective objective, int value) { scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).put(owner, value); }
    public void addPlayerToTeam(String owner, PlayerTeam team) { teams.put(owner, team); }
    public @Nullable PlayerTeam getPlayersTeam(String owner) { return teams.get(owner); }
    public @Nullable ReadOnlyScoreInfo getPlayerScoreInfo(ScoreHolder holder, Objective objective) {
        Integer v = scores.getOrDefault(objective, Map.of()).get(holder.getScoreboardName());
        return v == null ? null : new PlayerScoreEntry(holder.getScoreboardName(), v);
    }
    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        List<PlayerScoreEntry> out = new ArrayList<>();
        scores.getOrDefault(objective, Map.of()).forEach((owner, v) -> out.add(new PlayerScoreEntry(owner, v)));
        return out;
    }
}
