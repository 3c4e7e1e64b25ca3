package dev.galtevik.client.build;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.Theme;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/**
 * Dopiski nad nickami innych graczy dla administracji: punkty zdrowia, odleglosc i tryb gry
 * (gdy inny niz survival).
 */
public final class AdminNametags {
    private AdminNametags() {
    }

    /**
     * Na wlasnym singlu zawsze, na serwerze tylko z uprawnieniami do panelu. Nigdy w trybie gracza.
     */
    public static boolean available() {
        Minecraft mc = Minecraft.getInstance();
        // Your own singleplayer world always qualifies. A server qualifies only with panel
        // permission. Player mode overrides both.
        return !Theme.PLAYER_MODE && (mc.isLocalServer() || GalteVikServer.adminPerms().panel());
    }

    /** Czy nad nickami dopisywac info - wlacznik w konfiguracji + {@link #available()}. */
    public static boolean enabled() {
        return GalteVikClient.config().adminNametags && available();
    }

    /** Dokleja do nicka: serce z HP, odleglosc i tryb gry. */
    public static Component decorate(Player player, Component name) {
        Minecraft mc = Minecraft.getInstance();
        // Your own nametag, no local player, or the feature being off all leave the name as it
        // was.
        if (mc.player == null || player == mc.player || !enabled()) {
            return name;
        }
        // The additions go onto a copy, so the passed-in component is never changed.
        MutableComponent out = name.copy();

        float hp = player.getHealth();
        // The maximum is held at 1 or more so the ratio never divides by zero.
        float max = Math.max(1, player.getMaxHealth());
        // The ratio must be strictly above 0.6 for green and above 0.3 for yellow. For example,
        // 12/20 = 0.6 gives yellow and 6/20 = 0.3 gives red.
        ChatFormatting hpColor = hp / max > 0.6f ? ChatFormatting.GREEN
            : hp / max > 0.3f ? ChatFormatting.YELLOW : ChatFormatting.RED;
        out.append(Component.literal("  \u2764 " + Math.round(hp)).withStyle(hpColor));

        int dist = Math.round(mc.player.distanceTo(player));
        out.append(Component.literal(" \u00b7 " + dist + " m").withStyle(ChatFormatting.GRAY));

        PlayerInfo info = mc.player.connection.getPlayerInfo(player.getUUID());
        GameType mode = info != null ? info.getGameMode() : null;
        // Survival, or a player with no tab-list entry, gets no mode tag. Creative is tagged in
        // gold and the other modes in aqua.
        if (mode != null && mode != GameType.SURVIVAL) {
            String tag = switch (mode) {
                case CREATIVE -> "K";
                case ADVENTURE -> "P";
                case SPECTATOR -> "O";
                default -> "";
            };
            out.append(Component.literal(" [" + tag + "]")
                .withStyle(mode == GameType.CREATIVE ? ChatFormatting.GOLD : ChatFormatting.AQUA));
        }
        return out;
    }
}
