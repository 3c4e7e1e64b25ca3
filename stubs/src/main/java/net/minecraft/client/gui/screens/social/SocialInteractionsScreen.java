// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens.social;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * No player list, unlike the game's screen.
 */
public class SocialInteractionsScreen extends Screen {
    public SocialInteractionsScreen() { super(Component.literal("Social Interactions")); }
}
