// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.network.chat;

import java.net.URI;
import java.util.Optional;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent { }
    record Custom(Identifier id, Optional<Tag> payload) implements ClickEvent { }
}
