/*
 * When NYDOAINpcCombatAnimationBridge does not pose the model, apply splits the synced elapsed
 * time into startup, active and recovery windows taken from the CombatAttack. It picks a windup
 * and a contact Pose by attack id. The weight rises during startup, stays full while the pose
 * moves from windup to contact, and falls during recovery. applyPose then blends ten rotation
 * fields by that weight, and nothing is kept between frames.
 */
package net.quavivel.client.animation;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.quavivel.ai.NYDOAIActionSyncState;
import net.quavivel.ai.NYDOAITaijutsuAction;
import net.quavivel.ai.NYDOAITaijutsuCatalog;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.entity.EntityNinjaMob;

/**
 * Client-side animation for combat actions started by an NPC AI.
 * <p>
 * Keyframe clips are tried first; otherwise the visible pose is reconstructed from the synced
 * action id and start time and the shared {@link CombatAttack} timing.
 */
public final class NYDOAITaijutsuMobAnimator {
    private NYDOAITaijutsuMobAnimator() {
    }

    public static <T extends EntityNinjaMob.Base> boolean apply(HumanoidModel<T> model, T entity, float ageInTicks) {
        if (NYDOAINpcCombatAnimationBridge.apply(model, entity, ageInTicks)) {
            return true;
        }
        NYDOAIActionSyncState state = entity.nydoAIActionSyncState();
        if (!state.isRunning()) {
            return false;
        }
        NYDOAITaijutsuAction adapted = NYDOAITaijutsuCatalog.resolveAction(state.actionId());
        if (adapted == null) {
            return false;
        }

        CombatAttack attack = adapted.attack();
        float partialTick = Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F);
        float elapsed = state.elapsed(entity.m_9236_().m_46467_()) + partialTick;
        // Each phase is at least 1 tick long, so the divisions below never divide by zero.
        int startup = Math.max(1, attack.startupTicks());
        int active = Math.max(1, attack.activeTicks());
        int recovery = Math.max(1, attack.recoveryTicks());

        Pose windup = windupPose(attack);
        Pose contact = contactPose(attack);
        Pose pose;
        float weight;
        // Take startup 4, active 3 and recovery 6. At elapsed 2 the windup pose gets weight
        // smooth(0.5) = 0.5. At 5.5 the pose is halfway from windup to contact at full weight. At
        // 10 the contact pose gets weight 1 − 0.5 = 0.5.
        if (elapsed < startup) {
            weight = smooth(elapsed / (float) startup);
            pose = windup;
        } else if (elapsed < startup + active) {
            weight = 1.0F;
            pose = Pose.lerp(windup, contact, smooth((elapsed - startup) / (float) active));
        } else {
            weight = 1.0F - smooth((elapsed - startup - active) / (float) recovery);
            pose = contact;
        }
        applyPose(model, pose, Mth.m_14036_(weight, 0.0F, 1.0F));
        return true;
    }

    /**
     * Tested in order: the heavy and dash prefixes beat the "_2" suffix, which beats the generic
     * greatsword prefix. The "_2" pose and the generic greatsword pose have Y values of opposite
     * sign.
     */
    private static Pose windupPose(CombatAttack attack) {
        String id = attack.id();
        if (id.startsWith("weapon_greatsword_heavy")) {
            return new Pose(-0.18F, -0.22F, -2.72F, -0.34F, -0.18F, -2.36F, 0.38F, 0.20F, 0.18F, -0.16F);
        }
        if (id.startsWith("weapon_greatsword_dash")) {
            return new Pose(0.38F, -0.12F, -1.72F, -0.34F, -0.22F, -1.28F, 0.42F, 0.16F, -0.34F, 0.24F);
        }
        if (id.endsWith("_2")) {
            return new Pose(-0.08F, 0.56F, -1.34F, 0.82F, 0.34F, -0.96F, -0.28F, -0.18F, 0.20F, -0.18F);
        }
        if (id.startsWith("weapon_greatsword_")) {
            return new Pose(-0.10F, -0.58F, -1.62F, -0.86F, -0.30F, -1.08F, 0.30F, 0.16F, -0.18F, 0.16F);
        }
        return new Pose(-0.08F, -0.32F, -1.34F, -0.42F, -0.12F, -0.42F, 0.24F, 0.08F, -0.12F, 0.10F);
    }

    /**
     * Runs the same id tests in the same order as windupPose, so each attack pairs with its
     * matching contact pose.
     */
    private static Pose contactPose(CombatAttack attack) {
        String id = attack.id();
        if (id.startsWith("weapon_greatsword_heavy")) {
            return new Pose(0.30F, 0.18F, -0.32F, 0.18F, 0.12F, -0.52F, -0.22F, -0.08F, -0.28F, 0.24F);
        }
        if (id.startsWith("weapon_greatsword_dash")) {
            return new Pose(0.54F, 0.10F, -1.38F, 0.12F, 0.04F, -1.18F, -0.18F, -0.08F, -0.48F, 0.34F);
        }
        if (id.endsWith("_2")) {
            return new Pose(-0.06F, -0.64F, -0.46F, -0.92F, -0.38F, -0.76F, 0.36F, 0.16F, -0.18F, 0.16F);
        }
        if (id.startsWith("weapon_greatsword_")) {
            return new Pose(-0.04F, 0.66F, -0.42F, 0.94F, 0.40F, -0.72F, -0.36F, -0.14F, 0.18F, -0.16F);
        }
        return new Pose(0.02F, 0.34F, -0.72F, 0.48F, 0.14F, -0.34F, -0.22F, -0.06F, 0.12F, -0.10F);
    }

    /**
     * Writes body X and Y, both arms' X, Y and Z, and both legs' X, and leaves every other
     * rotation as it was. Each field is mixed with the pose value through Mth.m_14179_ using
     * weight, the same call Pose.lerp uses.
     */
    private static <T extends EntityNinjaMob.Base> void applyPose(HumanoidModel<T> model, Pose pose, float weight) {
        model.f_102810_.f_104203_ = Mth.m_14179_(weight, model.f_102810_.f_104203_, pose.bodyX);
        model.f_102810_.f_104204_ = Mth.m_14179_(weight, model.f_102810_.f_104204_, pose.bodyY);
        model.f_102811_.f_104203_ = Mth.m_14179_(weight, model.f_102811_.f_104203_, pose.rightArmX);
        model.f_102811_.f_104204_ = Mth.m_14179_(weight, model.f_102811_.f_104204_, pose.rightArmY);
        model.f_102811_.f_104205_ = Mth.m_14179_(weight, model.f_102811_.f_104205_, pose.rightArmZ);
        model.f_102812_.f_104203_ = Mth.m_14179_(weight, model.f_102812_.f_104203_, pose.leftArmX);
        model.f_102812_.f_104204_ = Mth.m_14179_(weight, model.f_102812_.f_104204_, pose.leftArmY);
        model.f_102812_.f_104205_ = Mth.m_14179_(weight, model.f_102812_.f_104205_, pose.leftArmZ);
        model.f_102813_.f_104203_ = Mth.m_14179_(weight, model.f_102813_.f_104203_, pose.rightLegX);
        model.f_102814_.f_104203_ = Mth.m_14179_(weight, model.f_102814_.f_104203_, pose.leftLegX);
    }

    /**
     * Smoothstep polynomial 3x² − 2x³ on the bounded input. It gives 0 at 0, 0.5 at 0.5 and 1 at
     * 1, and is flat at both ends, so phase changes ease in and out.
     */
    private static float smooth(float value) {
        float x = Mth.m_14036_(value, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    /**
     * Argument order is body X and Y, right arm X, Y and Z, left arm X, Y and Z, then right and
     * left leg X. The pose tables above depend on it.
     */
    private record Pose(float bodyX, float bodyY,
                        float rightArmX, float rightArmY, float rightArmZ,
                        float leftArmX, float leftArmY, float leftArmZ,
                        float rightLegX, float leftLegX) {
        private static Pose lerp(Pose a, Pose b, float t) {
            return new Pose(
                    Mth.m_14179_(t, a.bodyX, b.bodyX), Mth.m_14179_(t, a.bodyY, b.bodyY),
                    Mth.m_14179_(t, a.rightArmX, b.rightArmX), Mth.m_14179_(t, a.rightArmY, b.rightArmY), Mth.m_14179_(t, a.rightArmZ, b.rightArmZ),
                    Mth.m_14179_(t, a.leftArmX, b.leftArmX), Mth.m_14179_(t, a.leftArmY, b.leftArmY), Mth.m_14179_(t, a.leftArmZ, b.leftArmZ),
                    Mth.m_14179_(t, a.rightLegX, b.rightLegX), Mth.m_14179_(t, a.leftLegX, b.leftLegX));
        }
    }
}
