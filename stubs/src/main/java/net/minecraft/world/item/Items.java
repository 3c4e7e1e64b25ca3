// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Only the items named here are registered, and every block item wraps a plain Block with no
 * properties, while the game registers every vanilla item with its real block.
 */
public class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item BARRIER = register("barrier", new BlockItem(Blocks.BARRIER));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST));
    public static final Item OAK_LOG = register("oak_log", new BlockItem(Blocks.OAK_LOG));
    public static final Item TNT = register("tnt", new BlockItem(Blocks.TNT));
    public static final Item PLAYER_HEAD = register("player_head", new BlockItem(Blocks.PLAYER_HEAD));
    public static final Item PISTON = register("piston", new BlockItem(Blocks.PISTON));
    public static final Item STICKY_PISTON = register("sticky_piston", new BlockItem(Blocks.STICKY_PISTON));
    public static final Item COMMAND_BLOCK = register("command_block", new BlockItem(Blocks.COMMAND_BLOCK));
    public static final Item REDSTONE = register("redstone", new Item());
    public static final Item COMPASS = register("compass", new Item());
    public static final Item FILLED_MAP = register("filled_map", new Item());
    public static final Item NETHER_STAR = register("nether_star", new Item());
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(16, 0));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(1, 0));
    public static final Item POTION = register("potion", new Item(1, 0));
    public static final Item WATER_BUCKET = register("water_bucket", new Item(1, 0));
    public static final Item WOODEN_AXE = register("wooden_axe", new Item(1, 59));
    public static final Item IRON_AXE = register("iron_axe", new Item(1, 250));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(1, 1561));
    public static final Item IRON_SWORD = register("iron_sword", new Item(1, 250));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(1, 1561));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(1, 240));

    static {
        // The other items the mod names by id (give lists, special items, palettes, shortcuts). A block item gets the block of
        // its id, registered here when the block table has none; a plain item is "id" or "id maxStackSize maxDamage".
        for (String id : List.of("chain_command_block", "repeating_command_block", "structure_block", "structure_void", "jigsaw", "light",
                "test_block", "test_instance_block", "petrified_oak_slab", "stone", "oak_planks", "glass", "white_concrete", "red_concrete",
                "black_concrete", "grass_block", "sand", "bricks", "quartz_block", "white_banner", "nether_wart")) {
            Identifier key = Identifier.withDefaultNamespace(id);
            Block block = BuiltInRegistries.BLOCK.containsKey(key) ? BuiltInRegistries.BLOCK.getValue(key) : BuiltInRegistries.BLOCK.register(key, new Block());
            register(id, new BlockItem(block));
        }
        for (String spec : List.of("command_block_minecart 1 0", "debug_stick 1 0", "knowledge_book 1 0", "splash_potion 1 0", "blaze_rod", "stick",
                "egg 16 0", "snowball 16 0", "netherite_sword 1 2031", "netherite_pickaxe 1 2031", "netherite_axe 1 2031", "trident 1 250",
                "netherite_chestplate 1 592", "netherite_boots 1 481", "elytra 1 432", "enchanted_golden_apple", "firework_rocket",
                "creeper_spawn_egg", "leather", "lapis_lazuli", "experience_bottle", "red_dye", "map", "blaze_powder", "glass_bottle")) {
            String[] p = spec.split(" ");
            register(p[0], p.length == 1 ? new Item() : new Item(Integer.parseInt(p[1]), Integer.parseInt(p[2])));
        }
        register("bow", new ProjectileWeaponItem(384));
        register("crossbow", new ProjectileWeaponItem(465));
    }

    private static Item register(String id, Item item) { return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(id), item); }
}
