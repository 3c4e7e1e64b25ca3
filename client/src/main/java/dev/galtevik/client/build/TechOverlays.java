/*
 * Draws world labels and boxes for three HUD modules on each client tick. tick() asks HudManager
 * whether the redstone, piston and tnt modules are on and runs only those parts. The redstone part
 * scans the blocks around the player and labels each redstone element with its signal strength.
 * The piston part boxes the blocks that PistonModule.analyze() says the aimed piston would push,
 * destroy or be stopped by. The tnt part labels primed TNT from TntModule.nearby() with its
 * remaining fuse. Both label loops stop after MAX_LABELS.
 */
package dev.galtevik.client.build;

import dev.galtevik.client.hud.HudManager;
import dev.galtevik.client.hud.modules.PistonModule;
import dev.galtevik.client.hud.modules.RedstoneModule;
import dev.galtevik.client.hud.modules.TntModule;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Techniczne moduły HUD-u w świecie: siła sygnału nad pobliskimi elementami redstone, bloki, które
 * ruszy celowany tłok, i czas do wybuchu nad podpalonym TNT. Każda część działa tylko przy
 * włączonym module.
 */
public final class TechOverlays {
    /** Redstone is read in a 13×13×13 cube around the player. */
    private static final int REDSTONE_RADIUS = 6;
    /**
     * Cap on labels per part and tick, shared in value by the redstone and TNT loops.
     */
    private static final int MAX_LABELS = 96;

    private TechOverlays() {}

    public static void tick(Minecraft mc) {
        if (mc.level == null || mc.player == null) return;
        if (HudManager.enabled("redstone")) redstone(mc);
        if (HudManager.enabled("piston")) piston(mc);
        if (HudManager.enabled("tnt")) tnt(mc);
    }

    /** Nad każdym elementem redstone silniejszy z sygnałów: odbieranego i wysyłanego, jak w karcie. */
    private static void redstone(Minecraft mc) {
        ClientLevel level = mc.level;
        BlockPos me = mc.player.blockPosition();
        int drawn = 0;
        for (int x = -REDSTONE_RADIUS; x <= REDSTONE_RADIUS; x++) {
            for (int y = -REDSTONE_RADIUS; y <= REDSTONE_RADIUS; y++) {
                for (int z = -REDSTONE_RADIUS; z <= REDSTONE_RADIUS; z++) {
                    BlockPos pos = new BlockPos(me.getX() + x, me.getY() + y, me.getZ() + z);
                    BlockState state = level.getBlockState(pos);
                    if (!RedstoneModule.isRedstone(state)) continue;
                    // The count rises before the check, so the 97th element found ends the scan
                    // unlabelled; the scan runs from the negative corner in x, y, z order, so
                    // which elements are cut depends on that order, not on distance.
                    if (drawn++ >= MAX_LABELS) return;
                    // Received power is the strongest neighbour signal; a signal source also takes
                    // the maximum it emits toward any of the six directions, so a lever giving 15
                    // shows 15 even with no input.
                    int power = level.getBestNeighborSignal(pos);
                    if (state.isSignalSource())
                        for (Direction d : Direction.values())
                            power = Math.max(power, state.getSignal(level, pos, d));
                    Gizmos.billboardTextOverBlock(String.valueOf(power), pos, 0,
                            RedstoneModule.color(power), 0.6f);
                }
            }
        }
    }

    /** Bloki do przesunięcia (zielone, albo czerwone, gdy tłok nie ruszy), do zniszczenia i blokada. */
    private static void piston(Minecraft mc) {
        PistonModule.Analysis a = PistonModule.analyze(mc);
        if (a == null) return;
        // Pushed blocks are green when the piston can move and red when it cannot; blocks to be
        // destroyed are always yellow.
        int moveColor = a.movable() ? 0xFF4ADE80 : 0xFFF87171;
        for (BlockPos p : a.push()) box(p, moveColor);
        for (BlockPos p : a.destroy()) box(p, 0xFFFACC15);
        if (a.blocker() != null) box(a.blocker(), 0xFFF87171);
    }

    /** Czas do wybuchu nad każdym podpalonym TNT w zasięgu modułu. */
    private static void tnt(Minecraft mc) {
        int drawn = 0;
        // nearby() is sorted nearest first, so the cap drops the farthest charges.
        for (Entity e : TntModule.nearby(mc)) {
            if (!(e instanceof PrimedTnt tnt)) continue;
            if (drawn++ >= MAX_LABELS) return;
            int fuse = tnt.getFuse();
            // Below 20 ticks, one second, the label turns from yellow to red.
            Gizmos.billboardTextOverBlock(TntModule.seconds(fuse), e.blockPosition(), 0,
                    fuse < 20 ? 0xFFF87171 : 0xFFFACC15, 1.0f);
        }
    }

    private static void box(BlockPos pos, int color) {
        // Same fill rule as Ruler's block outline (alpha 0x30 on the colour's RGB), with thinner
        // 1.5 px lines.
        Gizmos.cuboid(pos, 0.002f, GizmoStyle.strokeAndFill(color, 1.5f, color & 0x30FFFFFF)).setAlwaysOnTop();
    }
}
