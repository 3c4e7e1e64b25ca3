// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.dialog.Dialog;

public class Registries {
    public static final ResourceKey<Registry<Dialog>> DIALOG = new ResourceKey<>(Identifier.withDefaultNamespace("dialog"));
}
