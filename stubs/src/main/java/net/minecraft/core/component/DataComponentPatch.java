// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.RegistryOps;

/** The components a stack sets on top of its item. */
public class DataComponentPatch {
    /** Encodes to NBT only: a compound of component name to value text. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @SuppressWarnings("unchecked")
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            DynamicOps<?> base = ops instanceof RegistryOps<?> r ? r.delegate() : ops;
            // Minecraft's codec accepts any DynamicOps, JSON included.
            if (!(base instanceof NbtOps)) return DataResult.error("DataComponentPatch encodes to NBT only");
            CompoundTag tag = new CompoundTag();
            // Values go in as text, not as typed NBT built by each component's codec as in
            // Minecraft.
            patch.changes.forEach((type, value) -> tag.put(type.toString(), new CompoundTag.Value(value instanceof String s ? new Raw(s) : value)));
            return DataResult.success((T) tag);
        }
    };
    private final Map<DataComponentType<?>, Object> changes;

    public DataComponentPatch(Map<DataComponentType<?>, Object> changes) { this.changes = new LinkedHashMap<>(changes); }

    public boolean isEmpty() { return changes.isEmpty(); }

    /** Component text kept as written (from a parsed item string), printed without quotes. */
    private record Raw(String text) {
        @Override public String toString() { return text; }
    }
}
