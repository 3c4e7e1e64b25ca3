// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<?> type) { this.type = type; }

    public static Optional<SpawnEggItem> byId(EntityType<?> type) {
        // Items registers creeper_spawn_egg as a plain Item, so this lookup finds no egg for it,
        // while the game's creeper egg is a SpawnEggItem.
        for (Item i : BuiltInRegistries.ITEM) if (i instanceof SpawnEggItem egg && egg.type == type) return Optional.of(egg);
        return Optional.empty();
    }
}
