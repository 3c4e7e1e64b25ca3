// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class SoundEvents {
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = register("ui.button.click");
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = register("block.note_block.pling");
    public static final Holder<SoundEvent> ITEM_BREAK = register("entity.item.break");

    /**
     * Holders here are direct and bound to no registry, unlike the real registered ones.
     */
    private static Holder<SoundEvent> register(String id) { return new Holder.Direct<>(new SoundEvent(Identifier.withDefaultNamespace(id))); }
}
