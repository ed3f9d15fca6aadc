package net.quavivel.client.vision;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.quavivel.client.cinematic.NydoCinematicDirector;
import net.quavivel.entity.EntityGamarinsho;

/**
 * Decides when the client should suppress its normal scene presentation.
 */
public final class NydoBlindnessPresentationGuard {
    private NydoBlindnessPresentationGuard() {
    }

    /**
     * True means hide the normal scene. The checks run in order, and the first that matches wins.
     */
    public static boolean shouldSuppress(Minecraft minecraft) {
        if (minecraft == null || minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            // No player or world is available, so there is no game scene to present.
            return true;
        }
        if (!minecraft.f_91074_.m_6084_()
                || minecraft.f_91074_.m_21224_()
                || minecraft.f_91074_.m_21223_() <= 0.0F
                || minecraft.f_91080_ instanceof DeathScreen) {
            // A dead or dying player suppresses the scene so the death screen stays in front.
            return true;
        }
        if (NydoCinematicDirector.get().definition() != null) {
            // A cinematic is playing.
            return true;
        }
        if (EntityGamarinsho.Genjutsu.isClientPresentationActive()) {
            return true;
        }
        // An active fear effect also suppresses the scene.
        return minecraft.f_91074_.getPersistentData().m_128451_("FearEffect") > 0;
    }
}
