// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private final SignText front, back;

    public SignBlockEntity(BlockPos pos, BlockState state, SignText front, SignText back) { super(pos, state); this.front = front; this.back = back; }

    public SignText getText(SignTextSlot slot) { return slot == SignTextSlot.FRONT ? front : back; }
    /**
     * Fixed at 90, while the game's hanging signs use 60.
     */
    public int getMaxTextLineWidth() { return 90; }
}
