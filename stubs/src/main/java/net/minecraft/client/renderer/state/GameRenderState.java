// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public class GameRenderState {
    public boolean shouldRenderLevel;
    public final LevelRenderState levelRenderState = new LevelRenderState();
    public final WindowRenderState windowRenderState = new WindowRenderState();
    public final OptionsRenderState optionsRenderState = new OptionsRenderState();
}
