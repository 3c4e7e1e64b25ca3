/*
 * Builds a panel card for the player's location: chunk coordinates, biome, the region file name,
 * block coordinates within the chunk, and the 16-block vertical section. Without a player or level
 * it returns fixed sample values with no icon, so the layout can still be previewed.
 */
package dev.galtevik.client.hud.modules;

import dev.galtevik.client.hud.PanelModule;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Where you are: chunk coords, section, region file, and biome. */
public class ChunkModule extends PanelModule {
    /**
     * Reused on every later call once created.
     */
    private ItemStack icon; // created lazily on first use

    public ChunkModule() {
        super("chunk", true, 0.005f, 0.26f);
    }

    @Override
    protected Card card(boolean preview) {
        LocalPlayer player = mc().player;
        ClientLevel level = mc().level;

        if (player == null || level == null) {
            return new Card(null,
                    TargetModule.t("galtevik.chunk.chunk", 8, -16),
                    TargetModule.t("galtevik.chunk.biome", "plains"),
                    "r.0.-1",
                    null,
                    List.of(
                            Row.of(TargetModule.t("galtevik.chunk.local"), "0  64  0"),
                            Row.of(TargetModule.t("galtevik.chunk.section"), "4")));
        }

        BlockPos pos = player.blockPosition();
        // An arithmetic shift floors toward negative infinity, so x = -1 gives chunk -1, not 0.
        int cx = pos.getX() >> 4;
        int cz = pos.getZ() >> 4;
        // Falls back to "?" when the biome holder has no registry key.
        String biome = level.getBiome(pos).unwrapKey()
                .map(k -> k.identifier().getPath()).orElse("?");
        if (icon == null) icon = new ItemStack(Items.FILLED_MAP);
        // Region is the chunk shifted by 5 (32 chunks per region), so chunk -1 gives r.-1. The
        // mask & 15 keeps local coordinates in 0..15 even for negatives, such as -1 becoming 15. y
        // >> 4 gives 4 at y 64 and -1 at y -1.
        return new Card(icon, TargetModule.t("galtevik.chunk.chunk", cx, cz), TargetModule.t("galtevik.chunk.biome", biome),
                "r." + (cx >> 5) + "." + (cz >> 5), null,
                List.of(
                        Row.of(TargetModule.t("galtevik.chunk.local"),
                                (pos.getX() & 15) + "  " + pos.getY() + "  " + (pos.getZ() & 15)),
                        Row.of(TargetModule.t("galtevik.chunk.section"), String.valueOf(pos.getY() >> 4))));
    }
}
