// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

public class GlobalSettingsUniform {
    public void update(int width, int height, float glintStrength, long gameTime, float partialTicks, int blurriness, Vec3 cameraPos, boolean rgss) { }
}
