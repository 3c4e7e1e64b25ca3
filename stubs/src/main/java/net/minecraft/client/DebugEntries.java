// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.gui.components.debug.DebugScreenEntryStatus;
import net.minecraft.resources.Identifier;

/** The debug overlay entries' states, reached as {@code Minecraft.debugEntries}. */
public class DebugEntries {
    private final Map<Identifier, DebugScreenEntryStatus> status = new HashMap<>();

    public boolean isCurrentlyEnabled(Identifier entry) { return status.get(entry) == DebugScreenEntryStatus.ALWAYS_ON; }
    public void setStatus(Identifier entry, DebugScreenEntryStatus s) { status.put(entry, s); }
}
