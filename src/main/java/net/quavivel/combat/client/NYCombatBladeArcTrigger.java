/*
 * Starts a camera blade-arc effect when an animation event names the local player and the
 * main-hand item maps to a nonzero grip code. Events for other entities, for no player, or with
 * grip code 0 are ignored. Intensity is fixed at 1.0, while mirroring, duration and speed pass
 * through unchanged.
 */
package net.quavivel.combat.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.quavivel.client.camera.NydoCameraShakePunch;
import net.quavivel.combat.camera.NydoArmedCameraProfiles;

public final class NYCombatBladeArcTrigger {
    private NYCombatBladeArcTrigger() {
    }

    public static void onAuthoritativeAnimation(
        int entityId,
        boolean mirrored,
        int durationTicks,
        float speed
    ) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player == null || player.m_19879_() != entityId) {
            return;
        }
        int grip = NydoArmedCameraProfiles.code(player.m_21205_());
        if (grip == 0) {
            return;
        }
        NydoCameraShakePunch.beginBladeArc(
            grip,
            mirrored,
            1.0f,
            durationTicks,
            speed
        );
    }
}
