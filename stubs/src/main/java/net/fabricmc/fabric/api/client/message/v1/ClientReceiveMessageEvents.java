// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;
import java.time.Instant;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

/**
 * Unlike Fabric, no events here can block or change messages; only CHAT and GAME exist.
 */
public class ClientReceiveMessageEvents {
    public static final Event<Chat> CHAT = new Event<>(hs -> (m, signed, sender, params, time) -> { for (Chat h : hs) h.onReceiveChatMessage(m, signed, sender, params, time); });
    public static final Event<Game> GAME = new Event<>(hs -> (m, overlay) -> { for (Game h : hs) h.onReceiveGameMessage(m, overlay); });

    public interface Chat { void onReceiveChatMessage(Component message, PlayerChatMessage signedMessage, GameProfile sender, ChatType.Bound params, Instant receptionTimestamp); }
    public interface Game { void onReceiveGameMessage(Component message, boolean overlay); }
}
