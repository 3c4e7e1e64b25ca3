// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandNode<S> {
    private final String name;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name) { this.name = name; }

    public String getName() { return name; }
    public CommandNode<S> getChild(String name) { return children.get(name); }
    /**
     * Replaces a same-named child; Brigadier merges into the existing one.
     */
    public void addChild(CommandNode<S> node) { children.put(node.getName(), node); }
}
