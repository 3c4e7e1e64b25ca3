// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package com.mojang.blaze3d;

import java.nio.file.Path;

public class Blaze3D {
    /** Opening a folder in the desktop's file manager has no place in the headless stand-in. */
    public static void openPath(Path path) { }
}
