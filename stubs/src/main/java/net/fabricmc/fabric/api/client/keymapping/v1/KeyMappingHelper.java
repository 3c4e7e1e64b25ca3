// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public class KeyMappingHelper {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    /**
     * This stub accepts duplicates, while Fabric rejects a mapping registered twice.
     */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) { MAPPINGS.add(mapping); return mapping; }
    /** The mod's key mappings in registration order, for the host's options. */
    public static List<KeyMapping> mappings() { return List.copyOf(MAPPINGS); }
}
