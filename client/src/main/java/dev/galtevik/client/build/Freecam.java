package dev.galtevik.client.build;

import dev.galtevik.client.net.GalteVikServer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Freecam. Kamera odrywa sie od postaci i lata po swiecie sterowana WSAD + skok/skradanie,
 * a postac stoi w miejscu.
 *
 * Pozycja kamery jest przesuwana co tick i interpolowana miedzy klatkami.
 */
public final class Freecam {
    /** Bazowa predkosc na tick (sprint mnozy x2.5). */
    private static final double SPEED = 0.55D;
    /**
     * Sprint speed is 0.55 * 2.5 = 1.375 blocks per tick.
     */
    private static final double FAST = 2.5D;

    private static boolean active;
    private static Vec3 pos = Vec3.ZERO;
    private static Vec3 prevPos = Vec3.ZERO;
    private static float yaw;
    private static float pitch;

    private Freecam() {
    }

    public static boolean active() {
        return active;
    }

    /** Wlacza/wylacza i mowi o tym na overlayu; bez zgody serwera nie wlacza. */
    public static void toggle(Minecraft mc) {
        if (mc.player == null) {
            return;
        }
        if (!active && !GalteVikServer.freecamAllowed()) {
            mc.player.sendOverlayMessage(Component.translatable("galtevik.freecam.blocked"));
            return;
        }
        active = !active;
        if (active) {
            // Both positions start at the eyes, so the first interpolated frame does not jump.
            pos = prevPos = mc.player.getEyePosition();
            yaw = mc.player.getYRot();
            pitch = mc.player.getXRot();
        }
        mc.player.sendOverlayMessage(Component.translatable(active ? "galtevik.freecam.on" : "galtevik.freecam.off"));
    }

    /** Ruch kamery ze stanu klawiatury (WSAD + spacja/shift), co tick, w kierunku patrzenia. */
    public static void tick(Minecraft mc) {
        if (!active) {
            return;
        }
        if (mc.player == null || mc.level == null || mc.player.isDeadOrDying()
            || !GalteVikServer.freecamAllowed()) {
            active = false; // brak swiata, smierc albo serwer zabronil - wylaczamy
            return;
        }
        // The last position is kept before moving, so position() can blend between the two ticks.
        prevPos = pos;
        Options o = mc.options;
        double forward = (o.keyUp.isDown() ? 1 : 0) - (o.keyDown.isDown() ? 1 : 0);
        double strafe = (o.keyLeft.isDown() ? 1 : 0) - (o.keyRight.isDown() ? 1 : 0);
        double up = (o.keyJump.isDown() ? 1 : 0) - (o.keyShift.isDown() ? 1 : 0);
        double speed = SPEED * (o.keySprint.isDown() ? FAST : 1.0D);

        float rad = yaw * Mth.DEG_TO_RAD;
        double sin = net.minecraft.util.Mth.sin(rad);
        double cos = net.minecraft.util.Mth.cos(rad);
        // Only yaw steers horizontal movement, and vertical movement comes from jump/sneak alone.
        // At yaw 0, forward is +Z. At yaw 90, forward is -X.
        Vec3 move = new Vec3(
            strafe * cos - forward * sin,
            up,
            forward * cos + strafe * sin);
        // Normalising keeps the speed equal on diagonals and combined vertical moves. With no key
        // held, nothing moves.
        if (move.lengthSqr() > 0) {
            pos = pos.add(move.normalize().scale(speed));
        }
    }

    /** Obrot kamery myszka. */
    public static void turn(double dx, double dy) {
        // 0.15 degrees per mouse unit. Pitch is held at -90..90 so the camera cannot flip over.
        yaw += (float) dx * 0.15F;
        pitch = Mth.clamp(pitch + (float) dy * 0.15F, -90f, 90f);
    }

    /** Gladka pozycja kamery do tej klatki. */
    public static Vec3 position(float partialTicks) {
        return prevPos.lerp(pos, partialTicks);
    }

    public static float yaw() {
        return yaw;
    }

    public static float pitch() {
        return pitch;
    }
}
