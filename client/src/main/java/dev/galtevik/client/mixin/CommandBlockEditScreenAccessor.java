/*
 * Mixin applies this accessor interface to the command-block edit screen, so a screen instance can
 * be cast to it to read the block entity and the three cycle buttons, and to read and write the
 * mode, conditional and autoexec fields.
 */
package dev.galtevik.client.mixin;

import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.inventory.CommandBlockEditScreen;
import net.minecraft.world.level.block.entity.CommandBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the private state of the vanilla command-block screen.
 */
@Mixin(CommandBlockEditScreen.class)
public interface CommandBlockEditScreenAccessor {

    @Accessor("autoCommandBlock")
    CommandBlockEntity galtevik$block();

    @Accessor("mode")
    CommandBlockEntity.Mode galtevik$mode();

    /**
     * Each setter shares its field name with the getter above it and writes that field directly,
     * with no other side effect.
     */
    @Accessor("mode")
    void galtevik$setMode(CommandBlockEntity.Mode mode);

    @Accessor("conditional")
    boolean galtevik$conditional();

    @Accessor("conditional")
    void galtevik$setConditional(boolean conditional);

    @Accessor("autoexec")
    boolean galtevik$autoexec();

    @Accessor("autoexec")
    void galtevik$setAutoexec(boolean autoexec);

    /**
     * The button getters return the screen's own widgets, so a caller can change what they display
     * separately from the fields.
     */
    @Accessor("modeButton")
    CycleButton<CommandBlockEntity.Mode> galtevik$modeButton();

    @Accessor("conditionalButton")
    CycleButton<Boolean> galtevik$conditionalButton();

    @Accessor("autoexecButton")
    CycleButton<Boolean> galtevik$autoexecButton();
}
