// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.function.Consumer;
import net.minecraft.client.main.Host;
import net.minecraft.network.chat.Component;

public class Screenshot {
    /** Writes the frame the host draws (the shot command's picture; the target holds no pixels) as screenshots/NAME under the game directory. */
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> callback) {
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try {
            file.getParentFile().mkdirs();
            // Downscale is ignored here, whereas Minecraft shrinks the captured image by that
            // factor before saving.
            Host.screenshot(file);
            callback.accept(Component.translatable("screenshot.success", file.getName()));
        } catch (Exception e) {
            callback.accept(Component.translatable("screenshot.failure", e.getMessage()));
        }
    }
}
