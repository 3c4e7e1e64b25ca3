// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {
    private final String id;
    private final boolean beneficial;

    public MobEffect(String id, boolean beneficial) { this.id = id; this.beneficial = beneficial; }

    public Component getDisplayName() { return Component.translatable("effect.minecraft." + id); }
    public boolean isBeneficial() { return beneficial; }
}
