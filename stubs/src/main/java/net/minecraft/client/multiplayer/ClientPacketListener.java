// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.dialog.Dialog;
import net.minecraft.world.item.ItemStack;

/** The client's side of a server connection; the host fills the player list and reads what was sent. */
public class ClientPacketListener {
    public final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    /** Chat lines and commands (with a leading '/') the mod sent. */
    public final List<String> sent = new ArrayList<>();
    private final RegistryAccess registryAccess;
    private final Connection connection = new Connection();
    private final ClientAdvancements advancements = new ClientAdvancements();
    /** The command tree the server declared (the host replaces it when the server sends one). */
    public CommandDispatcher<ClientSuggestionProvider> commands = new CommandDispatcher<>();
    private final SearchTrees searchTrees = new SearchTrees();

    public ClientPacketListener(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    public PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }
    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo p : players.values()) if (p.getProfile().name().equals(name)) return p;
        return null;
    }
    public Collection<PlayerInfo> getOnlinePlayers() { return players.values(); }
    /**
     * Returns every player, unlike Minecraft, which keeps only those listed in the tab list.
     */
    public Collection<PlayerInfo> getListedOnlinePlayers() { return players.values(); }
    public Connection getConnection() { return connection; }
    /**
     * Ignores the packet; Minecraft applies the new game time to the level.
     */
    public void handleSetTime(net.minecraft.network.protocol.game.ClientboundSetTimePacket packet) { }
    public ClientAdvancements getAdvancements() { return advancements; }
    public CommandDispatcher<ClientSuggestionProvider> getCommands() { return commands; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public SearchTrees searchTrees() { return searchTrees; }
    public List<Object> serverLinks() { return List.of(); }
    /**
     * Only prints the packet's class name; Minecraft sends it over the connection.
     */
    public void send(Packet<?> packet) { System.out.println("send packet " + packet.getClass().getSimpleName()); }
    public void sendChat(String message) { sent.add(message); System.out.println("send chat " + message); }
    public void sendCommand(String command) { sent.add("/" + command); System.out.println("send command " + command); }
    public void showDialog(Holder<Dialog> dialog, Screen previous) { }

    public static class Connection {
        /**
         * Always true here; Minecraft reports whether the channel is open.
         */
        public boolean isConnected() { return true; }
    }

    public static class SearchTrees {
        public void updateCreativeTooltips(RegistryAccess registries, List<ItemStack> items) { }
        public void updateCreativeTags(List<ItemStack> items) { }
    }
}
