// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
