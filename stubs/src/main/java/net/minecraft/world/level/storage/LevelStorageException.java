// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.storage;

import net.minecraft.network.chat.Component;

public class LevelStorageException extends RuntimeException {
    private final Component message;

    public LevelStorageException(Component message) { super(message.getString()); this.message = message; }

    public Component getMessageComponent() { return message; }
}
