/*
 * Called each tick, it draws world markers for the waypoints WorldMapData.here() returns, when the
 * config option is on. Zones within 160 blocks of their centre get a ground outline and a label.
 * Points within NEAR get a beam and label; farther ones get only a larger label pulled toward the
 * viewer.
 */
package dev.galtevik.client.build;

import dev.galtevik.client.GalteVikClient;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.Vec3;

public final class WaypointsView {
    /**
     * Blocks: the cut-off for the close-up beam and how far away the distant label is placed.
     */
    private static final double NEAR = 40.0;

    private WaypointsView() {}

    public static void tick(Minecraft mc) {
        if (mc.player == null || mc.level == null || !GalteVikClient.config().waypointsInWorld) return;

        Vec3 eye = mc.player.getEyePosition();

        for (WorldMapData.Waypoint w : WorldMapData.here()) {
            if (w.zone()) {
                Vec3 center = new Vec3(w.centerX(), w.y + 1.5, w.centerZ());
                if (eye.distanceTo(center) > 160) continue;

                // The region's outline on the ground.
                double y = w.y + 0.1;
                // Adding 1 to the far corner covers that whole block: x 0 to x2 9 draws an edge
                // from 0 to 10, ten blocks wide.
                double x0 = w.x, z0 = w.z, x1 = w.x2 + 1, z1 = w.z2 + 1;
                Gizmos.line(new Vec3(x0, y, z0), new Vec3(x1, y, z0), w.color, 2f);
                Gizmos.line(new Vec3(x1, y, z0), new Vec3(x1, y, z1), w.color, 2f);
                Gizmos.line(new Vec3(x1, y, z1), new Vec3(x0, y, z1), w.color, 2f);
                Gizmos.line(new Vec3(x0, y, z1), new Vec3(x0, y, z0), w.color, 2f);
                Gizmos.billboardTextOverBlock(w.name, BlockPos.containing(center), 0, w.color, 1.2f)
                        .setAlwaysOnTop();
                continue;
            }
            Vec3 target = new Vec3(w.x + 0.5, w.y + 1.5, w.z + 0.5);
            double dist = eye.distanceTo(target);
            // The distance is truncated, so 40.9 shows as "40 m".
            String label = w.name + " · " + (int) dist + " m";

            if (dist <= NEAR) {
                // Up close: a vertical beam and the label over the block.
                Gizmos.line(new Vec3(w.x + 0.5, w.y, w.z + 0.5),
                            new Vec3(w.x + 0.5, w.y + 40, w.z + 0.5), w.color, 3f);
                Gizmos.billboardTextOverBlock(label, BlockPos.containing(target), 0, w.color, 0.9f)
                        .setAlwaysOnTop();
            } else {
                // Far away only the label is drawn, at a fixed distance toward the point.
                Vec3 dir = target.subtract(eye).normalize();
                // The label sits 40 blocks along the line of sight toward the point and snaps to
                // the block it falls in.
                Gizmos.billboardTextOverBlock(label,
                        BlockPos.containing(eye.add(dir.scale(NEAR))), 0, w.color, 2.2f)
                      .setAlwaysOnTop();
            }
        }
    }
}
