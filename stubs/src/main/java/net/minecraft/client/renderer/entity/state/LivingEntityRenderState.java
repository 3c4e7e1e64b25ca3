// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.Pose;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot, yRot, xRot, scale = 1.0F;
    public Pose pose;
}
