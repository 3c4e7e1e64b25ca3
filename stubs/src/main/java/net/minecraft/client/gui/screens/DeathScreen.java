// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

/**
 * Respawn here only closes the screen and the score stays at zero, unlike Minecraft, which
 * respawns the player and shows their score.
 */
public class DeathScreen extends Screen {
    private final @Nullable Component causeOfDeath;
    private final boolean hardcore;
    private final LocalPlayer player;
    private final Component deathScore = Component.literal("Score: 0");
    private final List<Button> exitButtons = new ArrayList<>();

    public DeathScreen(@Nullable Component causeOfDeath, boolean hardcore, LocalPlayer player) {
        super(Component.literal(hardcore ? "Game Over!" : "You Died!"));
        this.causeOfDeath = causeOfDeath;
        this.hardcore = hardcore;
        this.player = player;
    }

    @Override
    protected void init() {
        exitButtons.clear();
        exitButtons.add(addRenderableWidget(new Button(width / 2 - 100, height / 4 + 72, 200, 20, Component.literal("Respawn"), b -> minecraft.gui.setScreen(null))));
        exitButtons.add(addRenderableWidget(new Button(width / 2 - 100, height / 4 + 96, 200, 20, Component.literal("Title Screen"), b -> minecraft.gui.setScreen(new TitleScreen()))));
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
