// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.BaseCommandBlock;
import net.minecraft.world.level.block.entity.CommandBlockEntity;

public class CommandBlockEditScreen extends AbstractCommandBlockEditScreen {
    private final CommandBlockEntity autoCommandBlock;
    private CommandBlockEntity.Mode mode = CommandBlockEntity.Mode.REDSTONE;
    private boolean conditional;
    private boolean autoexec;
    private CycleButton<CommandBlockEntity.Mode> modeButton;
    private CycleButton<Boolean> conditionalButton;
    private CycleButton<Boolean> autoexecButton;

    public CommandBlockEditScreen(CommandBlockEntity commandBlock) { this.autoCommandBlock = commandBlock; }

    @Override
    public BaseCommandBlock getCommandBlock() { return autoCommandBlock.getCommandBlock(); }

    /** Saving sends the block's new command and settings to the server. */
    @Override
    protected void onDone() {
        BlockPos p = autoCommandBlock.getBlockPos();
        // Prints to standard output instead of sending the packet Minecraft sends; mode,
        // conditional and autoexec keep their starting values because the buttons never write
        // them.
        System.out.println("send command block " + p.getX() + " " + p.getY() + " " + p.getZ() + " " + mode + (conditional ? " conditional" : "") + (autoexec ? " auto" : "") + ": " + commandEdit.getValue());
        super.onDone();
    }

    @Override
    protected void init() {
        super.init();
        modeButton = addRenderableWidget(new CycleButton<>(width / 2 - 50 - 100 - 4, 165, 100, 20, Component.literal("Mode"), List.of(CommandBlockEntity.Mode.values()), mode));
        conditionalButton = addRenderableWidget(new CycleButton<>(width / 2 - 50, 165, 100, 20, Component.literal("Conditional"), List.of(true, false), conditional));
        autoexecButton = addRenderableWidget(new CycleButton<>(width / 2 + 50 + 4, 165, 100, 20, Component.literal("Always Active"), List.of(true, false), autoexec));
    }
}
