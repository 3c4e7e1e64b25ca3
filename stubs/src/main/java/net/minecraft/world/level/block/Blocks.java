// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;

/**
 * Only these blocks, plus those Items adds, exist in the registry, and ores, water and the rest
 * are plain Blocks without properties.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block WATER = register("water", new Block());
    public static final Block BARRIER = register("barrier", new Block());
    public static final Block CHEST = register("chest", new Block());
    public static final Block OAK_LOG = register("oak_log", new Block());
    public static final Block TNT = register("tnt", new Block());
    public static final Block PLAYER_HEAD = register("player_head", new Block());
    public static final Block SPAWNER = register("spawner", new Block());
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block());
    public static final Block GOLD_ORE = register("gold_ore", new Block());
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block());
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", new Block());
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block());
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", new Block());
    public static final Block LAPIS_ORE = register("lapis_ore", new Block());
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", new Block());
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block());
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block());
    public static final Block EMERALD_ORE = register("emerald_ore", new Block());
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block());
    public static final Block PISTON = register("piston", new PistonBaseBlock());
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block());
    public static final Block STICKY_PISTON = register("sticky_piston", new PistonBaseBlock());
    public static final Block PISTON_HEAD = register("piston_head", new PistonHeadBlock());
    public static final Block COMMAND_BLOCK = register("command_block", new CommandBlock());
    public static final Block CHAIN_COMMAND_BLOCK = register("chain_command_block", new CommandBlock());
    public static final Block REPEATING_COMMAND_BLOCK = register("repeating_command_block", new CommandBlock());

    static {
        // Loading Items here registers the extra blocks it creates, so those ids are in the block
        // registry as soon as Blocks is used; the game's Blocks does not load Items.
        try { Class.forName("net.minecraft.world.item.Items"); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
    }

    private static Block register(String id, Block block) { return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(id), block); }
}
