// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public class Property<T> {
    private final String name;

    public Property(String name) { this.name = name; }

    public String getName() { return name; }
    @Override public String toString() { return name; }

    public record Value<T>(Property<T> property, T value) {
        public String valueName() {
            return value instanceof net.minecraft.core.Direction d ? d.getSerializedName()
                : value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : String.valueOf(value);
        }
    }
}
