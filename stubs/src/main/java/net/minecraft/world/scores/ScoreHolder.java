// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.scores;

import com.mojang.authlib.GameProfile;

public interface ScoreHolder {
    String getScoreboardName();

    static ScoreHolder fromGameProfile(GameProfile profile) { return profile::name; }
}
