// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.multiplayer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** Reached as {@code Minecraft.gameMode}; the stand-in has no server to send the actions to. */
public class MultiPlayerGameMode {
    /**
     * Always true; Minecraft returns false while the player is in spectator mode.
     */
    public boolean canHurtPlayer() { return true; }
    /** Printed as sent; a left click (PICKUP) or a SWAP with hotbar slot BUTTON (40 = offhand) on the player's own menu is also carried out, as the game predicts it. */
    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        // Only prints; Minecraft sends a click packet and runs the click on whatever menu is open,
        // not just the player's inventory.
        System.out.println("send container " + input + " slot " + slot + " button " + button);
        if (input == ContainerInput.PICKUP && button == 0 && containerId == player.inventoryMenu.containerId) pickup(player.inventoryMenu, player.inventoryMenu.slots.get(slot));
        if (input == ContainerInput.SWAP && containerId == player.inventoryMenu.containerId) {
            Slot from = player.inventoryMenu.slots.get(slot);
            ItemStack hotbar = player.getInventory().getItem(button);
            player.getInventory().setItem(button, from.getItem());
            from.container.setItem(from.getContainerSlot(), hotbar);
        }
    }
    /** Picks up, puts down, stacks up to the limit or swaps. */
    private static void pickup(AbstractContainerMenu menu, Slot slot) {
        ItemStack held = menu.getCarried(), in = slot.getItem();
        if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, in)) {
            int n = Math.min(held.getCount(), in.getMaxStackSize() - in.getCount());
            slot.container.setItem(slot.getContainerSlot(), in.copyWithCount(in.getCount() + n));
            menu.setCarried(held.getCount() == n ? ItemStack.EMPTY : held.copyWithCount(held.getCount() - n));
        } else { slot.container.setItem(slot.getContainerSlot(), held); menu.setCarried(in); }
    }
    public void useItemOn(Player player, InteractionHand hand, BlockHitResult hit) { }
    public void interact(Player player, Entity target, EntityHitResult hit, InteractionHand hand) { }
}
