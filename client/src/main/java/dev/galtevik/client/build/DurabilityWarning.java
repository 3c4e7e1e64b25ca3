/*
 * Each tick checks six equipment slots and warns once when a damageable item's remaining
 * durability reaches a threshold. The warning is an overlay message with the number of uses left
 * plus a quiet item-break sound. A copy of the warned stack is kept per slot in WARNED, and an
 * entry is dropped once its slot no longer holds a low item, so a swapped or repaired item can
 * warn again. Leaving the world clears all entries.
 */
package dev.galtevik.client.build;

import dev.galtevik.client.GalteVikClient;

import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Plays a sound and shows an overlay message when a tool/armour piece runs low. */
public final class DurabilityWarning {
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD,
            EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** Last item warned about per slot; warns once, again only after a swap/repair. */
    private static final Map<EquipmentSlot, ItemStack> WARNED = new EnumMap<>(EquipmentSlot.class);

    private DurabilityWarning() {}

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(DurabilityWarning::tick);
    }

    private static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null) {
            WARNED.clear();
            return;
        }
        // These early returns keep WARNED as it is, so turning the option off or entering creative
        // does not reset past warnings.
        if (!GalteVikClient.config().durabilityWarning || player.isCreative() || player.isSpectator()) {
            return;
        }
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            ItemStack warned = WARNED.get(slot);
            if (low(stack)) {
                // isSameItem compares item type only, so swapping one low pickaxe for another low
                // pickaxe of the same kind gives no new warning.
                if (warned == null || !ItemStack.isSameItem(stack, warned)) {
                    WARNED.put(slot, stack.copy());
                    int left = stack.getMaxDamage() - stack.getDamageValue();
                    player.sendOverlayMessage(Component.translatable("galtevik.durability.low",
                            stack.getHoverName(), left)
                            .withStyle(left <= 3 ? ChatFormatting.RED : ChatFormatting.GOLD));
                    mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.ITEM_BREAK.value(), 1.4f, 0.35f));
                }
            } else if (warned != null && (stack.isEmpty() || !ItemStack.isSameItem(stack, warned) || !low(stack))) {
                // In this branch the stack is empty, not damageable or above the threshold, so the
                // entry is removed and the next time this slot runs low it warns again.
                WARNED.remove(slot);
            }
        }
    }

    private static boolean low(ItemStack stack) {
        if (stack.isEmpty() || !stack.isDamageableItem()) {
            return false;
        }
        int max = stack.getMaxDamage();
        int left = max - stack.getDamageValue();
        // The threshold is the larger of 5 and a tenth of max durability, using integer division:
        // max 250 warns at 25 left, and max 59 gives 59/10 = 5, so it warns at 5.
        return left <= Math.max(5, max / 10);
    }
}
