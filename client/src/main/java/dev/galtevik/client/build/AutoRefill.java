/*
 * Each client tick compares the selected hotbar slot with a copy of what that slot held on the
 * previous tick. When the same slot goes from holding something to empty, it finds a matching
 * stack and swaps it in through the player's inventory menu. The previous stack and slot live in
 * static fields and are reset when there is no player or game mode. The search tries the main
 * inventory first, then the other hotbar slots, and picks the largest matching stack.
 */
package dev.galtevik.client.build;

import dev.galtevik.client.GalteVikClient;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

/** Refills the selected hotbar slot from inventory when the stack runs out. */
public final class AutoRefill {
    private static final int MAIN_START = 9;
    private static final int MAIN_END = 36; // exclusive

    private static ItemStack last = ItemStack.EMPTY;
    private static int lastSlot = -1;
    /** Ticks since the vanilla drop key was last held; suppresses misfires. */
    private static int sinceDrop = 100;

    private AutoRefill() {}

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(AutoRefill::tick);
    }

    private static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null || mc.gameMode == null) {
            last = ItemStack.EMPTY;
            lastSlot = -1;
            return;
        }
        // Holding the drop key sets this to 0, and each later tick adds one. With the check
        // `sinceDrop > 2`, a stack emptied by dropping is not refilled on the tick the key is held
        // or on the two ticks after release.
        sinceDrop = mc.options.keyDrop.isDown() ? 0 : Math.min(100, sinceDrop + 1);
        Inventory inventory = player.getInventory();
        int slot = inventory.getSelectedSlot();
        ItemStack now = inventory.getItem(slot);
        // Requiring the same slot as last tick means scrolling onto an empty slot never triggers a
        // refill.
        boolean emptied = slot == lastSlot && now.isEmpty() && !last.isEmpty();
        if (emptied && GalteVikClient.config().autoRefill && sinceDrop > 2
                && mc.gui.screen() == null && !player.isCreative() && !player.isSpectator()) {
            int from = find(inventory, last, slot);
            // For example, hotbar slot 3 becomes menu slot 39, while main slots 9–35 keep their
            // index.
            int menuSlot = from < 9 ? 36 + from : from; // hotbar shows as 36-44 in menus
            if (from >= 0) {
                // SWAP with the selected slot as button exchanges the found menu slot with that
                // hotbar slot, which is empty, so the found stack moves into it.
                mc.gameMode.handleContainerInput(player.inventoryMenu.containerId,
                        menuSlot, slot, ContainerInput.SWAP, player);
            }
        }
        // A copy is kept so that next tick compares against the stack as it was, not the live
        // object that later runs out.
        last = now.copy();
        lastSlot = slot;
    }

    private static int find(Inventory inventory, ItemStack wanted, int selected) {
        int fromMain = find(inventory, wanted, MAIN_START, MAIN_END, -1);
        // The hotbar pass skips the selected slot, which is the one just emptied.
        return fromMain >= 0 ? fromMain : find(inventory, wanted, 0, 9, selected);
    }

    private static int find(Inventory inventory, ItemStack wanted, int start, int end, int skip) {
        int best = -1;
        int bestCount = 0;
        for (int i = start; i < end; i++) {
            if (i == skip) {
                continue;
            }
            ItemStack s = inventory.getItem(i);
            if (s.isEmpty()) {
                continue;
            }
            // Damageable items match by item type alone, so a worn tool of the same kind counts;
            // other items must also match components.
            boolean same = wanted.isDamageableItem()
                    ? ItemStack.isSameItem(s, wanted) : ItemStack.isSameItemSameComponents(s, wanted);
            // Starting bestCount at 0 accepts any non-empty match, and the strict comparison keeps
            // the lowest index on ties.
            if (same && s.getCount() > bestCount) {
                best = i;
                bestCount = s.getCount();
            }
        }
        return best;
    }
}
