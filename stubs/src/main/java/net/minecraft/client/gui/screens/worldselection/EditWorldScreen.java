// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelStorageSource;

public class EditWorldScreen extends Screen {
    private final Consumer<Boolean> callback;

    private EditWorldScreen(Consumer<Boolean> callback) {
        super(Component.literal("Edit World"));
        this.callback = callback;
    }

    /**
     * access is ignored; the game's screen reads the world from it.
     */
    public static EditWorldScreen create(Minecraft minecraft, LevelStorageSource.LevelStorageAccess access, Consumer<Boolean> callback) { return new EditWorldScreen(callback); }

    @Override
    public void onClose() { callback.accept(false); }
}
