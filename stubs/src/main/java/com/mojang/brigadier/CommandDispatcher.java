// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package com.mojang.brigadier;

import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }
}
