// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.multiplayer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** Reached as {@code Minecraft.gameMode}; the stand-in has no server to send the actions to. */
public class MultiPlayerGameMode {
    public boolean canHurtPlayer() { return true; }
    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) { System.out.println("send container " + input + " slot " + slot + " button " + button); }
    public void useItemOn(Player player, InteractionHand hand, BlockHitResult hit) { }
    public void interact(Player player, Entity target, EntityHitResult hit, InteractionHand hand) { }
}
