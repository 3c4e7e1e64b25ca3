// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.BaseCommandBlock;

public abstract class AbstractCommandBlockEditScreen extends Screen {
    protected EditBox commandEdit;
    protected EditBox previousEdit;
    protected Button doneButton;
    protected Button cancelButton;
    protected CycleButton<Boolean> outputButton;
    /**
     * Never updated or drawn here, unlike Minecraft's command suggestions.
     */
    private final CommandSuggestions commandSuggestions = new CommandSuggestions();

    protected AbstractCommandBlockEditScreen() { super(Component.literal("Command Block")); }

    public abstract BaseCommandBlock getCommandBlock();

    @Override
    protected void init() {
        commandEdit = addRenderableWidget(new EditBox(font, width / 2 - 150, 50, 300, 20, Component.literal("Console Command")));
        commandEdit.setMaxLength(32500);
        commandEdit.setValue(getCommandBlock().getCommand());
        previousEdit = addRenderableWidget(new EditBox(font, width / 2 - 150, 135, 276, 20, Component.literal("Previous Output")));
        previousEdit.setMaxLength(32500);
        previousEdit.setEditable(false);
        outputButton = addRenderableWidget(new CycleButton<>(width / 2 + 130, 135, 20, 20, Component.literal("O"), List.of(true, false), getCommandBlock().isTrackOutput()));
        doneButton = addRenderableWidget(new Button(width / 2 - 154, height / 4 + 132, 150, 20, Component.literal("Done"), b -> onDone()));
        cancelButton = addRenderableWidget(new Button(width / 2 + 4, height / 4 + 132, 150, 20, Component.literal("Cancel"), b -> onClose()));
        updatePreviousOutput(getCommandBlock().isTrackOutput());
        setInitialFocus(commandEdit);
    }

    /**
     * Shows an empty string instead of the block's last output when tracking, unlike Minecraft.
     */
    protected void updatePreviousOutput(boolean trackOutput) { previousEdit.setValue(trackOutput ? "" : "-"); }

    /**
     * Only closes the screen, while Minecraft also sends the edited command to the server.
     */
    protected void onDone() { minecraft.gui.setScreen(null); }

    @Override
    public boolean isPauseScreen() { return false; }
}
