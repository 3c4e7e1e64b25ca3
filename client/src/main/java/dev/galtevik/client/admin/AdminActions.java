package dev.galtevik.client.admin;

import com.mojang.brigadier.tree.RootCommandNode;

import dev.galtevik.client.net.GalteVikServer;

import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.debug.DebugScreenEntryStatus;
import net.minecraft.client.multiplayer.ClientSuggestionProvider;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Akcje admina wykonywane po stronie klienta. */
public final class AdminActions {
    private AdminActions() {
    }

    /**
     * Longest command sent in the chat command packet; longer ones take the singleplayer or
     * GalteVik server route below.
     */
    private static final int MAX_CHAT_COMMAND = 256;

    /** Komendy vanilla, którym dopisywany jest prefiks "minecraft:", gdy serwer go zna. */
    private static final Set<String> VANILLA = Set.of("give", "item", "kill", "enchant");

    /** Wysyła komendę; za długie wykonuje lokalnie w singleplayerze albo przekazuje do serwera GalteVik. */
    public static boolean command(String command) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return false;
        }
        int space = command.indexOf(' ');
        // space > 0 limits prefixing to commands with arguments; a bare "give", or a command
        // starting with a space, is left as is.
        if (space > 0 && VANILLA.contains(command.substring(0, space))) {
            // dopisz "minecraft:", jeśli serwer ma taką komendę w drzewie
            boolean known = player.connection.getCommands().getRoot()
                    .getChild("minecraft:" + command.substring(0, space)) != null;
            // Prefix only when the server declares the namespaced node, so servers without it
            // still receive the plain name.
            if (known) {
                command = "minecraft:" + command;
            }
        }
        if (command.length() <= MAX_CHAT_COMMAND) {
            player.connection.sendCommand(command);
            return true;
        }
        // za długa do pakietu czatu: singleplayer wykonuje ją na wątku serwera
        IntegratedServer server = mc.getSingleplayerServer();
        // Effectively final copy for the lambda, since command was reassigned above.
        String cmd = command;
        if (server != null) {
            // Capture the UUID, not the client player: the server thread looks up its own
            // ServerPlayer and does nothing if the player has already left.
            UUID id = player.getUUID();
            server.execute(() -> {
                ServerPlayer serverPlayer = server.getPlayerList().getPlayer(id);
                if (serverPlayer != null) {
                    server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), cmd);
                }
            });
            return true;
        }
        if (GalteVikServer.longCommand(command)) {
            return true;
        }
        player.sendSystemMessage(Component.translatable("galtevik.actions.too_long")
                .withStyle(ChatFormatting.RED));
        return false;
    }

    public static boolean debugEnabled(Identifier entry) {
        return Minecraft.getInstance().debugEntries.isCurrentlyEnabled(entry);
    }

    public static void setDebug(Identifier entry, boolean enabled) {
        Minecraft.getInstance().debugEntries.setStatus(entry, enabled
                ? DebugScreenEntryStatus.ALWAYS_ON
                : DebugScreenEntryStatus.NEVER);
    }

    /** Czy komenda istnieje na tym serwerze - wg drzewa Brigadiera. */
    public static boolean canRun(String command) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return false;
        }
        int space = command.indexOf(' ');
        // The name is the text before the first space; with no space, or a leading one, the whole
        // string is looked up.
        String name = space > 0 ? command.substring(0, space) : command;
        RootCommandNode<ClientSuggestionProvider> root = player.connection.getCommands().getRoot();
        return root.getChild(name) != null || root.getChild("minecraft:" + name) != null;
    }

    /** Debug dostępny, gdy gracz nie ma ograniczonych informacji debugowania. */
    public static boolean debugAllowed() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && !player.isReducedDebugInfo();
    }
}
