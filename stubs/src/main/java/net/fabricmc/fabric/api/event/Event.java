// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Handlers in registration order; the invoker, built once over the live list, calls them all. */
public final class Event<T> {
    private final List<T> handlers = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) { this.invoker = invokerFactory.apply(handlers); }

    /**
     * Fabric rejects a null handler here, but this stub stores it.
     */
    public void register(T handler) { handlers.add(handler); }
    public T invoker() { return invoker; }
}
