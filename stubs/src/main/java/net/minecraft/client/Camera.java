// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Level level;
    private Entity entity;
    private Vec3 position = new Vec3(0, 0, 0);

    public void setLevel(Level level) { this.level = level; }
    public void setEntity(Entity entity) { this.entity = entity; }
    public void update(DeltaTracker delta) { if (entity != null) position = entity.getEyePosition(); }
    public void tick() { }
    public void extractRenderState(CameraRenderState state, DeltaTracker delta) { state.pos = position; }
    /**
     * Always NONE here; Minecraft reports the fluid or powder snow at the camera.
     */
    public CameraRenderState.FogType getFluidInCamera() { return CameraRenderState.FogType.NONE; }
    public Vec3 position() { return position; }
}
