// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public class VanillaHudElements {
    public static final Identifier SCOREBOARD = Identifier.withDefaultNamespace("scoreboard");
}
