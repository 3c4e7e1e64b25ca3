package dev.galtevik.client.build;

import dev.galtevik.client.GalteVikClient;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

/** Switches to the best hotbar tool for the targeted block on attack. */
public final class AutoTool {
    /** Tools with this much durability left or less score below bare hands. */
    private static final int SPARE_DURABILITY = 3;

    /** Block already scored; not re-scored while the attack key stays on it. */
    private static @Nullable BlockPos picked;

    private AutoTool() {}

    public static void init() {
        // Fires when an attack on a block starts. It only acts on the client and for the local
        // player. PASS lets the attack go ahead unchanged.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            if (level.isClientSide() && GalteVikClient.config().autoTool
                    && player == Minecraft.getInstance().player) {
                // Storing the block here means the tick handler does not score it a second time.
                picked = pos.immutable();
                pick(Minecraft.getInstance(), player, level.getBlockState(pos));
            }
            return InteractionResult.PASS;
        });
        ClientTickEvents.END_CLIENT_TICK.register(AutoTool::tick);
    }

    private static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        // Releasing attack, opening a screen or turning the option off clears the stored block, so
        // the next attack scores again.
        if (player == null || mc.level == null || !GalteVikClient.config().autoTool
                || mc.gui.screen() != null || !mc.options.keyAttack.isDown()) {
            picked = null;
            return;
        }
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            picked = null;
            return;
        }
        BlockPos pos = hit.getBlockPos();
        // A block that was already scored is left alone while attack stays held. A slot the player
        // changes by hand is then not overridden.
        if (pos.equals(picked)) {
            return;
        }
        picked = pos.immutable();
        pick(mc, player, mc.level.getBlockState(pos));
    }

    private static void pick(Minecraft mc, Player player, BlockState state) {
        if (player.isCreative() || player.isSpectator() || player.isShiftKeyDown() || state.isAir()) {
            return;
        }
        Inventory inventory = player.getInventory();
        int current = inventory.getSelectedSlot();
        int bestSlot = current;
        // The current slot is the baseline and only a strictly higher score replaces it, so ties
        // keep the current slot.
        float bestScore = score(inventory.getItem(current), state);
        for (int slot = 0; slot < 9; slot++) {
            float score = score(inventory.getItem(slot), state);
            if (score > bestScore) {
                bestScore = score;
                bestSlot = slot;
            }
        }
        int bestFrom = -1;
        float mainScore = bestScore;
        for (int slot = 9; slot < 36; slot++) {
            // Each main-inventory candidate must beat both the best hotbar score and any earlier
            // main candidate by at least 1.0.
            float score = score(inventory.getItem(slot), state);
            // A tool from the main inventory is only swapped in if it beats the hotbar by at least 1.
            if (score >= mainScore + 1.0F) {
                mainScore = score;
                bestFrom = slot;
            }
        }
        // A main-inventory tool is swapped into the current slot, not into the best hotbar slot.
        // The swap also wins over a hotbar switch.
        if (bestFrom >= 0 && mc.gameMode != null && mc.gui.screen() == null) {
            // Swaps the tool from the main inventory into the current hotbar slot.
            mc.gameMode.handleContainerInput(player.inventoryMenu.containerId,
                    bestFrom, current, ContainerInput.SWAP, player);
        } else if (bestSlot != current) {
            inventory.setSelectedSlot(bestSlot);
        }
    }

    /**
     * Scores: nearly broken tools get -1. Items with no speed gain get 0, or -0.5 if they cannot
     * harvest. Faster items get their speed, plus 1000 when they can harvest. Example: a
     * harvesting tool with speed 6 scores 1006, and a speed-8 tool that cannot harvest scores 8.
     */
    private static float score(ItemStack stack, BlockState state) {
        // With 3 uses or fewer left, a tool scores below even empty hands.
        if (stack.isDamageableItem() && stack.getMaxDamage() - stack.getDamageValue() <= SPARE_DURABILITY) {
            return -1;
        }
        float speed = stack.getDestroySpeed(state);
        boolean drops = !state.requiresCorrectToolForDrops() || stack.isCorrectToolForDrops(state);
        if (speed <= 1.0F) { // no speed gain over bare hands
            return drops ? 0 : -0.5F;
        }
        // Tools that cannot harvest lose to any that can.
        return (drops ? 1000 : 0) + speed;
    }
}
