// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

public class Hud {
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() { return chat; }
    public boolean isHidden() { return false; }
    public void extractRenderState(GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker delta) { }
    /**
     * Returns the same sprite for every effect, where Minecraft picks one named after each effect.
     */
    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) { return Identifier.withDefaultNamespace("mob_effect/effect"); }
}
