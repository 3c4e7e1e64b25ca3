// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

/** Walks the straight line in front of the piston (no sticky side pulls), at most 12 blocks. */
public class PistonStructureResolver {
    private final Level level;
    private final BlockPos piston;
    private final Direction pushDirection;
    private final boolean extending;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pos, Direction facing, boolean extending) {
        this.level = level; this.piston = pos; this.extending = extending;
        this.pushDirection = extending ? facing : facing.getOpposite();
    }

    public boolean resolve() {
        toPush.clear(); toDestroy.clear();
        Direction facing = extending ? pushDirection : pushDirection.getOpposite();
        BlockPos p = extending ? piston.relative(facing) : piston.relative(facing, 2);
        while (true) {
            BlockState s = level.getBlockState(p);
            if (s.isAir()) return true;
            // The BlockState stub always reports NORMAL, so this branch never runs and nothing is
            // queued for destruction, unlike the game.
            if (s.getPistonPushReaction() == PushReaction.POPPED) { toDestroy.add(p); return true; }
            if (!PistonBaseBlock.isPushable(s, level, p, pushDirection, false, facing)) return false;
            // Retracting always pulls the one block two steps out, without the sticky, slime or
            // honey checks the game makes.
            if (!extending) { toPush.add(p); return true; }
            if (toPush.size() >= 12) return false;
            toPush.add(p);
            p = p.relative(pushDirection);
        }
    }

    public List<BlockPos> getToPush() { return toPush; }
    public List<BlockPos> getToDestroy() { return toDestroy; }
}
