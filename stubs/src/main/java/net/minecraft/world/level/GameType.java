// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level;

import java.util.Locale;
import net.minecraft.network.chat.Component;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() { return name().toLowerCase(Locale.ROOT); }
    public Component getShortDisplayName() { return Component.translatable("gameMode." + getName()); }
}
