// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public float boundingBoxWidth, boundingBoxHeight;
    public net.minecraft.network.chat.Component nameTag;
}
