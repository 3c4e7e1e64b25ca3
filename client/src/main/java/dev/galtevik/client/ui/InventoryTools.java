package dev.galtevik.client.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The inventory sidebar's stack tools: move-all (shift-click every stack in
 * the given slots) and sort (stack-fill + ordering over the given slots).
 * Both drive the server through plain slot clicks: PICKUP carries,
 * QUICK_MOVE shifts.
 */
public final class InventoryTools {
    private InventoryTools() {}

    /** The player's 27 main-inventory slots (hotbar excluded). */
    public static List<Slot> playerMain(AbstractContainerMenu menu) {
        List<Slot> out = new ArrayList<>();
        for (Slot s : menu.slots) {
            // Container slots 9..35 are the main grid; 0..8 are the hotbar.
            if (s.container instanceof Inventory && s.getContainerSlot() >= 9
                && s.getContainerSlot() < 36) out.add(s);
        }
        return out;
    }

    /** Every slot that is not the player's own inventory. */
    public static List<Slot> container(AbstractContainerMenu menu) {
        List<Slot> out = new ArrayList<>();
        for (Slot s : menu.slots) if (!(s.container instanceof Inventory)) out.add(s);
        return out;
    }

    /** Shift-clicks every occupied slot that can be picked up. */
    public static void quickMoveAll(AbstractContainerMenu menu, List<Slot> slots) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing happens while the cursor already holds a stack.
        if (mc.gameMode == null || mc.player == null || !menu.getCarried().isEmpty()) return;
        for (Slot s : slots) {
            if (s.hasItem() && s.mayPickup(mc.player)) {
                // Button 0 with QUICK_MOVE acts as a shift-click.
                mc.gameMode.handleContainerInput(menu.containerId, s.index, 0,
                    ContainerInput.QUICK_MOVE, mc.player);
            }
        }
    }

    /** Non-empty first, then by item id, display name and larger counts first. */
    private static final Comparator<ItemStack> ORDER =
        Comparator.<ItemStack, Integer>comparing(s -> s.isEmpty() ? 1 : 0)
            .thenComparing(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath())
            .thenComparing(s -> s.getHoverName().getString())
            .thenComparing(s -> -s.getCount());

    /**
     * Consolidate stacks in place, then order the slots by {@link #ORDER}
     * (empty slots last). Works by carrying stacks on the cursor, so it does
     * nothing while a stack is already held.
     */
    public static void sort(AbstractContainerMenu menu, List<Slot> slots) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode == null || mc.player == null
            || !menu.getCarried().isEmpty() || slots.isEmpty()) return;
        // Stack identical items together.
        for (int i = 0; i < slots.size(); i++) {
            Slot target = slots.get(i);
            if (!target.hasItem()) continue;
            for (int j = i + 1; j < slots.size(); j++) {
                // Re-read on every pass, since each merge raises the target's count.
                ItemStack t = target.getItem();
                // Stop filling this target once it is full.
                if (t.getCount() >= t.getMaxStackSize()) break;
                Slot source = slots.get(j);
                if (!source.hasItem()
                    || !ItemStack.isSameItemSameComponents(t, source.getItem())) continue;
                // Pick up the source, drop it onto the target up to its limit, and return any
                // remainder to the source.
                click(menu, source);
                click(menu, target);
                if (!menu.getCarried().isEmpty()) click(menu, source);
            }
        }
        // Order by type/name; cheap selection with at most one swap per slot.
        for (int p = 0; p < slots.size(); p++) {
            int best = p;
            for (int k = p + 1; k < slots.size(); k++) {
                if (ORDER.compare(slots.get(k).getItem(), slots.get(best).getItem()) < 0) best = k;
            }
            // An empty best means every remaining slot is empty, so there is nothing left to
            // place.
            if (best == p || !slots.get(best).hasItem()) continue;
            // Clicking a matching stack onto another would merge rather than swap, so equal items
            // are left in place.
            if (ItemStack.isSameItemSameComponents(slots.get(best).getItem(), slots.get(p).getItem()))
                continue;
            // Pick up the best stack and click it into p, taking p's stack onto the cursor. That
            // stack then goes into best's emptied slot.
            click(menu, slots.get(best));
            click(menu, slots.get(p));
            if (!menu.getCarried().isEmpty()) click(menu, slots.get(best));
        }
        // Any stack still held is dropped into the first empty slot in the list.
        if (!menu.getCarried().isEmpty()) {
            for (Slot s : slots) {
                if (!s.hasItem()) { click(menu, s); break; }
            }
        }
    }

    /**
     * PICKUP with button 0 is a plain left click.
     */
    private static void click(AbstractContainerMenu menu, Slot slot) {
        Minecraft mc = Minecraft.getInstance();
        mc.gameMode.handleContainerInput(menu.containerId, slot.index, 0,
            ContainerInput.PICKUP, mc.player);
    }

    /** Case-insensitive name/registry-id match for the search field. */
    public static boolean matches(ItemStack stack, String query) {
        // An empty query matches every stack, empty ones included.
        if (query.isEmpty()) return true;
        if (stack.isEmpty()) return false;
        String q = query.toLowerCase(Locale.ROOT);
        // Only the id path is searched, not the namespace.
        return stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(q)
            || BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().contains(q);
    }
}
