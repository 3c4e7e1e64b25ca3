// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.minecart.MinecartCommandBlock;
import net.minecraft.world.entity.vehicle.minecart.MinecartTNT;

/**
 * Registers just five entity types under the default namespace, each carrying only a width and
 * height, whereas the game defines many more types built through a builder.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", 0.6f, 1.8f);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", 0.5f, 1.975f);
    public static final EntityType<PrimedTnt> TNT = register("tnt", 0.98f, 0.98f);
    public static final EntityType<MinecartTNT> TNT_MINECART = register("tnt_minecart", 0.98f, 0.7f);
    public static final EntityType<MinecartCommandBlock> COMMAND_BLOCK_MINECART = register("command_block_minecart", 0.98f, 0.7f);
    final float width, height;

    public EntityType(float width, float height) { this.width = width; this.height = height; }

    private static <T extends Entity> EntityType<T> register(String id, float width, float height) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(id), new EntityType<>(width, height));
    }

    public Component getDescription() { Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this); return Component.translatable(id == null ? "entity.unknown" : "entity." + id.getNamespace() + "." + id.getPath()); }
}
