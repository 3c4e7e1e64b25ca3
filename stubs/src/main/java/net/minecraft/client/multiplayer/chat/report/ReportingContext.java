// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.multiplayer.chat.report;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Reached as {@code Minecraft.getReportingContext()}; there are no report drafts in the stand-in. */
public class ReportingContext {
    public void draftReportHandled(Minecraft minecraft, Screen screen, Runnable onDone, boolean quitting) { onDone.run(); }
}
