// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;

public class ClientAdvancements {
    private final Tree tree = new Tree();
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();
    private Listener listener;
    private AdvancementHolder selectedTab;

    public Tree tree() { return tree; }
    public Map<AdvancementHolder, AdvancementProgress> progress() { return progress; }
    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null) { listener.onAdvancementsUpdated(); listener.onSelectedTabChanged(selectedTab); }
    }
    /** The server's update: a root advancement added (or replaced, by id) with its progress; the listener is told. */
    public void update(AdvancementNode root, AdvancementProgress p) {
        tree.roots.removeIf(n -> n.holder().id().equals(root.holder().id()));
        progress.keySet().removeIf(h -> h.id().equals(root.holder().id()));
        tree.roots.add(root);
        progress.put(root.holder(), p);
        if (listener != null) listener.onAdvancementsUpdated();
    }
    /**
     * tellServer is ignored here; Minecraft also sends the server a packet saying which tab was
     * opened.
     */
    public void setSelectedTab(AdvancementHolder tab, boolean tellServer) {
        selectedTab = tab;
        if (listener != null) listener.onSelectedTabChanged(tab);
    }

    public static class Tree {
        private final List<AdvancementNode> roots = new ArrayList<>();

        public List<AdvancementNode> roots() { return roots; }
    }

    public interface Listener {
        void onAdvancementsUpdated();
        void onAdvancementsCleared();
        void onSelectedTabChanged(AdvancementHolder tab);
    }
}
