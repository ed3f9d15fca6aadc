/*
 * Sets a ninja mob's body and arm rotations from its synced AI action. The taijutsu animator gets
 * first chance. Otherwise the running action id is looked up in the host's jutsu catalog. The
 * action's windup, active and recovery ticks then give a 0 to 1 weight, and the weight blends the
 * model from its current pose toward a pose chosen by jutsu id. The result tells the caller
 * whether any pose was applied.
 */
package net.quavivel.client.animation;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.quavivel.ai.NYDOAIActionDefinition;
import net.quavivel.ai.NYDOAIActionSyncState;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.ai.NYDONinjaAIHost;
import net.quavivel.entity.EntityNinjaMob;

/** Poses a ninja mob's body and arms for the AI action it is currently running. */
public final class NYDOAINinjaActionAnimator {
    /* Caps how many catalog entries are scanned per render call; an unmatched action leaves the model untouched. */
    private static final int MAX_RENDER_JUTSU_LOOKUPS = 32;

    private NYDOAINinjaActionAnimator() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends EntityNinjaMob.Base> boolean apply(
            HumanoidModel<T> model,
            T entity,
            float ageInTicks) {
        // When the taijutsu animator poses the model, this one does nothing more.
        if (NYDOAITaijutsuMobAnimator.apply(model, entity, ageInTicks)) {
            return true;
        }
        if (!(entity instanceof NYDONinjaAIHost host)) {
            return false;
        }
        NYDOAIActionSyncState state = entity.nydoAIActionSyncState();
        if (!state.isRunning()) {
            return false;
        }
        int inspected = 0;
        Iterable<NYDOAIJutsuDescriptor> catalog = host.nydoAIJutsuCatalog();
        if (catalog == null) {
            return false;
        }
        for (NYDOAIJutsuDescriptor jutsu : catalog) {
            // Every entry counts toward the cap, null ones included. An action beyond the first 32
            // entries is never matched.
            if (inspected++ >= MAX_RENDER_JUTSU_LOOKUPS) {
                break;
            }
            // Matching is by action id. The first matching entry wins.
            if (jutsu == null || !jutsu.action().id().equals(state.actionId())) {
                continue;
            }
            applyJutsuPose(model, entity, state, jutsu, ageInTicks);
            return true;
        }
        return false;
    }

    private static <T extends EntityNinjaMob.Base> void applyJutsuPose(
            HumanoidModel<T> view,
            T entity,
            NYDOAIActionSyncState state,
            NYDOAIJutsuDescriptor jutsu,
            float ageInTicks) {
        NYDOAIActionDefinition action = jutsu.action();
        // The fraction of the current tick is `ageInTicks` minus the whole tick count, clamped to
        // 0..1.
        float partial = Mth.m_14036_(ageInTicks - entity.f_19797_, 0F, 1F);
        float elapsed = state.elapsed(entity.m_9236_().m_46467_()) + partial;
        // Each phase length is at least 1, so the divisions below never divide by zero.
        int windup = Math.max(1, action.windupTicks());
        int active = Math.max(1, action.activeTicks());
        int recovery = Math.max(1, action.recoveryTicks());
        boolean released = elapsed >= windup;
        float amount;
        // Example with windup 10, active 5 and recovery 10: elapsed 5 gives 0.5, elapsed 12 gives
        // 1, elapsed 20 gives 0.5, and elapsed 25 or more gives 0.
        if (elapsed < windup) {
            amount = smooth(elapsed / windup);
        } else if (elapsed < windup + active) {
            amount = 1F;
        } else {
            amount = 1F - smooth((elapsed - windup - active) / recovery);
        }
        // Ids are matched by substring in this order, so an id containing both "water_dragon" and
        // "mist" gets the dragon pose. Mist and the default case ignore `released`.
        String id = jutsu.id().m_135815_();
        JutsuPose pose;
        if (id.contains("water_dragon")) {
            pose = released
                    ? new JutsuPose(-0.10F, -1.58F, -0.20F, 0.02F, -1.58F, 0.20F, -0.02F)
                    : new JutsuPose(0.08F, -1.18F, -0.74F, 0.18F, -1.18F, 0.74F, -0.18F);
        } else if (id.contains("water_prison")) {
            pose = released
                    ? new JutsuPose(-0.06F, -1.48F, -0.08F, 0.02F, -0.76F, 0.35F, -0.08F)
                    : new JutsuPose(0.04F, -1.12F, -0.62F, 0.18F, -1.12F, 0.62F, -0.18F);
        } else if (id.contains("mist")) {
            pose = new JutsuPose(0.05F, -1.22F, -0.70F, 0.16F, -1.22F, 0.70F, -0.16F);
        } else if (id.contains("shuriken") || id.contains("kunai")) {
            pose = released
                    ? new JutsuPose(-0.08F, -1.62F, -0.12F, 0.08F, 0.18F, 0.18F, -0.08F)
                    : new JutsuPose(0.10F, -0.72F, -0.18F, 1.12F, -0.34F, 0.28F, -0.18F);
        } else {
            pose = new JutsuPose(0.03F, -1.16F, -0.64F, 0.14F, -1.16F, 0.64F, -0.14F);
        }
        // A weight of 0 leaves the model as the earlier animation set it. A weight of 1 replaces
        // those rotations with the pose.
        blend(view, pose, Mth.m_14036_(amount, 0F, 1F));
    }

    private static <T extends EntityNinjaMob.Base> void blend(
            HumanoidModel<T> view,
            JutsuPose pose,
            float amount) {
        // Only the body's X rotation is blended. The head and legs keep their existing values.
        view.f_102810_.f_104203_ = Mth.m_14179_(amount, view.f_102810_.f_104203_, pose.bodyX);
        view.f_102811_.f_104203_ = Mth.m_14179_(amount, view.f_102811_.f_104203_, pose.rightX);
        view.f_102811_.f_104204_ = Mth.m_14179_(amount, view.f_102811_.f_104204_, pose.rightY);
        view.f_102811_.f_104205_ = Mth.m_14179_(amount, view.f_102811_.f_104205_, pose.rightZ);
        view.f_102812_.f_104203_ = Mth.m_14179_(amount, view.f_102812_.f_104203_, pose.leftX);
        view.f_102812_.f_104204_ = Mth.m_14179_(amount, view.f_102812_.f_104204_, pose.leftY);
        view.f_102812_.f_104205_ = Mth.m_14179_(amount, view.f_102812_.f_104205_, pose.leftZ);
    }

    /**
     * Smoothstep, 3t² − 2t³, has zero slope at both ends. For example, 0.25 maps to 0.15625.
     */
    private static float smooth(float value) {
        float t = Mth.m_14036_(value, 0F, 1F);
        return t * t * (3F - 2F * t);
    }

    /**
     * Target part rotations in radians. Only X is given for the body, and X, Y and Z for each arm.
     */
    private record JutsuPose(float bodyX, float rightX, float rightY, float rightZ,
            float leftX, float leftY, float leftZ) {
    }
}
