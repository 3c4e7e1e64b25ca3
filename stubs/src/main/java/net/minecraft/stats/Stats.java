// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class Stats {
    public static final StatType<Identifier> CUSTOM = new StatType<>();
    public static final StatType<Block> BLOCK_MINED = new StatType<>();
    public static final StatType<Item> ITEM_CRAFTED = new StatType<>();
    public static final StatType<Item> ITEM_USED = new StatType<>();
    public static final StatType<Item> ITEM_PICKED_UP = new StatType<>();
    public static final StatType<Item> ITEM_DROPPED = new StatType<>();
    public static final StatType<EntityType<?>> ENTITY_KILLED = new StatType<>();
    public static final StatType<EntityType<?>> ENTITY_KILLED_BY = new StatType<>();
    public static final Identifier PLAY_TIME = custom("play_time", StatFormatter.TIME);
    public static final Identifier DEATHS = custom("deaths", StatFormatter.DEFAULT);
    public static final Identifier MOB_KILLS = custom("mob_kills", StatFormatter.DEFAULT);
    public static final Identifier JUMP = custom("jump", StatFormatter.DEFAULT);
    public static final Identifier WALK_ONE_CM = custom("walk_one_cm", StatFormatter.DISTANCE);
    public static final Identifier CROUCH_ONE_CM = custom("crouch_one_cm", StatFormatter.DISTANCE);
    public static final Identifier SPRINT_ONE_CM = custom("sprint_one_cm", StatFormatter.DISTANCE);
    public static final Identifier WALK_ON_WATER_ONE_CM = custom("walk_on_water_one_cm", StatFormatter.DISTANCE);
    public static final Identifier FALL_ONE_CM = custom("fall_one_cm", StatFormatter.DISTANCE);
    public static final Identifier CLIMB_ONE_CM = custom("climb_one_cm", StatFormatter.DISTANCE);
    public static final Identifier FLY_ONE_CM = custom("fly_one_cm", StatFormatter.DISTANCE);
    public static final Identifier WALK_UNDER_WATER_ONE_CM = custom("walk_under_water_one_cm", StatFormatter.DISTANCE);
    public static final Identifier MINECART_ONE_CM = custom("minecart_one_cm", StatFormatter.DISTANCE);
    public static final Identifier BOAT_ONE_CM = custom("boat_one_cm", StatFormatter.DISTANCE);
    public static final Identifier PIG_ONE_CM = custom("pig_one_cm", StatFormatter.DISTANCE);
    public static final Identifier HAPPY_GHAST_ONE_CM = custom("happy_ghast_one_cm", StatFormatter.DISTANCE);
    public static final Identifier HORSE_ONE_CM = custom("horse_one_cm", StatFormatter.DISTANCE);
    public static final Identifier AVIATE_ONE_CM = custom("aviate_one_cm", StatFormatter.DISTANCE);
    public static final Identifier SWIM_ONE_CM = custom("swim_one_cm", StatFormatter.DISTANCE);

    /**
     * Registers nothing here; the real helper also adds the identifier to the custom stat registry
     * before creating its stat.
     */
    private static Identifier custom(String path, StatFormatter formatter) {
        Identifier id = Identifier.withDefaultNamespace(path);
        CUSTOM.get(id, formatter);
        return id;
    }
}
