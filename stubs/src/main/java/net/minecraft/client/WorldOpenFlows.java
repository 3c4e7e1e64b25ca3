// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client;

import com.mojang.datafixers.util.Pair;
import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.storage.LevelStorageSource;

/** Reached as {@code Minecraft.createWorldOpenFlows()}; opening a world joins the host's singleplayer world. */
public class WorldOpenFlows {
    public void openWorld(String levelId, Runnable onCancel) { net.minecraft.client.main.Host.connect(null); }
    public Pair<LevelSettings, WorldCreationContext> recreateWorldData(LevelStorageSource.LevelStorageAccess access) {
        // Always throws, where Minecraft reads the level's settings and creation context from the
        // storage access.
        throw new UnsupportedOperationException("no world data in the stand-in");
    }
}
