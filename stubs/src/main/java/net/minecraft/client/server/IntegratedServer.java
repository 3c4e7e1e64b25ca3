// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The singleplayer server as the client sees it; the host supplies the level and players. */
public class IntegratedServer {
    private final WorldData worldData;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerLevel overworld;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public boolean published;
    public long averageTickTimeNanos = 50_000_000L;

    public IntegratedServer(String levelName, ServerLevel overworld) { this.worldData = new WorldData(levelName); this.overworld = overworld; }

    public WorldData getWorldData() { return worldData; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public ServerLevel overworld() { return overworld; }
    public boolean isPublished() { return published; }
    /**
     * This is a field the host sets, not a measured average, and it starts at 50 ms, one tick.
     */
    public long getAverageTickTimeNanos() { return averageTickTimeNanos; }
    /** Queued for the server thread; the host runs them with {@link #runTasks}. */
    public void execute(Runnable task) { tasks.add(task); }
    public void runTasks() { for (Runnable r; (r = tasks.poll()) != null; ) r.run(); }

    public record WorldData(String getLevelName) { }

    /** Commands the mod ran on the server thread, for the host to read. */
    public static class Commands {
        public final java.util.List<String> performed = new java.util.ArrayList<>();

        /**
         * Only records and prints the command, unlike Minecraft, which parses and runs it against
         * the source.
         */
        public void performPrefixedCommand(Object source, String command) { performed.add(command); System.out.println("server command " + command); }
    }

    public static class PlayerList {
        public final Map<UUID, ServerPlayer> players = new HashMap<>();

        public ServerPlayer getPlayer(UUID id) { return players.get(id); }
    }
}
