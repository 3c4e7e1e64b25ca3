// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;
import org.jspecify.annotations.Nullable;

public record PlayerSkin(ClientAsset.Texture body, ClientAsset.@Nullable Texture cape, ClientAsset.@Nullable Texture elytra, Model model, boolean secure) {
    public enum Model { WIDE, SLIM }
}
