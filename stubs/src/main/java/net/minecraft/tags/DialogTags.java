// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.server.dialog.Dialog;

public class DialogTags {
    public static final TagKey<Dialog> PAUSE_SCREEN_ADDITIONS = new TagKey<>(Identifier.withDefaultNamespace("pause_screen_additions"));
}
