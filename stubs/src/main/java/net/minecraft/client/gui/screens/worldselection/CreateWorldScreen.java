// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens.worldselection;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.LevelSettings;
import org.jspecify.annotations.Nullable;

public class CreateWorldScreen extends Screen {
    private final Runnable onClose;

    private CreateWorldScreen(Runnable onClose) {
        super(Component.literal("Create New World"));
        this.onClose = onClose;
    }

    public static void openFresh(Minecraft minecraft, Runnable onClose) { minecraft.gui.setScreen(new CreateWorldScreen(onClose)); }
    public static void testWorld(Minecraft minecraft, Runnable onClose) { openFresh(minecraft, onClose); }
    /**
     * settings, context and dataPackDir are ignored.
     */
    public static CreateWorldScreen createFromExisting(Minecraft minecraft, Runnable onClose, LevelSettings settings, WorldCreationContext context, @Nullable Path dataPackDir) { return new CreateWorldScreen(onClose); }

    /**
     * Always null; the game copies the data packs to a temp folder.
     */
    public static @Nullable Path createTempDataPackDirFromExistingWorld(Path dataPackDir, Minecraft minecraft) { return null; }

    @Override
    public void onClose() { onClose.run(); }
}
