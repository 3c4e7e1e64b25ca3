// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.PlayerTeam;

public class PlayerInfo {
    private final GameProfile profile;
    private final PlayerSkin skin;
    /**
     * Public mutable fields, written directly here; Minecraft's PlayerInfo keeps these private and
     * changes them through its own setters.
     */
    public GameType gameMode;
    public int latency;
    public PlayerTeam team;
    public Component tabListDisplayName;
    public int tabListOrder;

    public PlayerInfo(GameProfile profile, PlayerSkin skin, GameType gameMode) { this.profile = profile; this.skin = skin; this.gameMode = gameMode; }

    public GameProfile getProfile() { return profile; }
    public PlayerSkin getSkin() { return skin; }
    public GameType getGameMode() { return gameMode; }
    public int getLatency() { return latency; }
    public PlayerTeam getTeam() { return team; }
    public Component getTabListDisplayName() { return tabListDisplayName; }
    public int getTabListOrder() { return tabListOrder; }
    public boolean showHat() { return true; }
}
