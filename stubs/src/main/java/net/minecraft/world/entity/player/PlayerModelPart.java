// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.entity.player;

import java.util.Locale;
import net.minecraft.network.chat.Component;

public enum PlayerModelPart {
    CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT;

    public Component getName() { return Component.translatable("options.modelPart." + name().toLowerCase(Locale.ROOT)); }
}
