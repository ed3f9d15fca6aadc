/*
 * Plays a keyframe clip for an NPC's running AI combat action on the client and reports whether it
 * posed the model. apply reads the synced action state and resolves the action through
 * NYDOAITaijutsuCatalog. It derives a playback speed from the host's tuned timeline and keeps one
 * ClipState per entity in ACTIVE_CLIPS. ClipState builds the clip through NYDOAnimationResolver,
 * stacks modifiers chosen by animation id, then advances the clip to the synced elapsed time and
 * writes six model parts. Every path that returns false also drops the entity's cached clip.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.ai.NYDOAIActionDefinition;
import net.quavivel.ai.NYDOAIActionSyncState;
import net.quavivel.ai.NYDOAITaijutsuAction;
import net.quavivel.ai.NYDOAITaijutsuCatalog;
import net.quavivel.ai.NYDONinjaAIHost;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.entity.EntityNinjaMob;

@OnlyIn(Dist.CLIENT)
public final class NYDOAINpcCombatAnimationBridge {
    private static final Map<EntityNinjaMob.Base, ClipState> ACTIVE_CLIPS = new WeakHashMap<>();

    private NYDOAINpcCombatAnimationBridge() {
    }

    /**
     * Returns true when a clip was sampled for this frame, even if that clip has finished and left
     * the parts untouched. False tells the caller to pose the model some other way.
     */
    public static <T extends EntityNinjaMob.Base> boolean apply(HumanoidModel<T> model, T entity, float ageInTicks) {
        NYDOAIActionSyncState state = entity.nydoAIActionSyncState();
        if (!state.isRunning()) {
            ACTIVE_CLIPS.remove(entity);
            return false;
        }

        NYDOAITaijutsuAction action = NYDOAITaijutsuCatalog.resolveAction(state.actionId());
        if (action == null) {
            ACTIVE_CLIPS.remove(entity);
            return false;
        }

        CombatAttack attack = action.attack();
        // A host that is not NYDONinjaAIHost plays at native rate, and a non-finite speed
        // multiplier falls back to 1.0 so the ratio below stays finite.
        float hostSpeed = entity instanceof NYDONinjaAIHost host ? host.nydoAITaijutsuActionSpeedMultiplier() : 1.0F;
        if (!Float.isFinite(hostSpeed)) {
            hostSpeed = 1.0F;
        }
        float hostTurn = entity instanceof NYDONinjaAIHost host ? host.nydoAITaijutsuTurnSpeedMultiplier() : 1.0F;
        NYDOAIActionDefinition tunedTimeline = action.tunedAction(hostSpeed, hostTurn);
        // Untuned length over tuned length, so the clip ends with the sped-up timeline. For
        // example, a 20-tick action tuned to 16 ticks gives 1.25, and an animationSpeed of 0.8
        // then becomes 1.0. Math.max stops a zero-length tuned timeline from dividing by zero.
        float exactTimelineScale = (float) action.action().totalDurationTicks()
                / Math.max(1, tunedTimeline.totalDurationTicks());
        float animationSpeed = attack.animationSpeed() * exactTimelineScale;
        String animationId = attack.animation();
        // Blank ids and "none" mean the attack has no clip, so the caller's fallback takes over.
        if (animationId == null || animationId.isBlank() || "none".equals(animationId)) {
            ACTIVE_CLIPS.remove(entity);
            return false;
        }

        // A cached clip is reused only while the action id, start time and animation id all match.
        // Speed is fixed when a clip is built, so a changed host multiplier applies only from the
        // next new clip.
        ClipState clip = ACTIVE_CLIPS.get(entity);
        if (clip == null || !clip.matches(state, animationId)) {
            clip = ClipState.create(state, animationId, animationSpeed);
            if (clip == null) {
                ACTIVE_CLIPS.remove(entity);
                return false;
            }
            ACTIVE_CLIPS.put(entity, clip);
        }

        // ageInTicks minus f_19797_, put through Mth.m_14036_ with bounds 0 and 1, gives the
        // fraction of the current tick. Adding it to the synced ticks keeps motion smooth between
        // ticks.
        float partialTick = Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F);
        float elapsed = state.elapsed(entity.m_9236_().m_46467_()) + partialTick;
        // sample never runs backwards. When elapsed falls below what the clip already played, a
        // fresh clip is built and replayed from tick zero up to the same time.
        if (!clip.sample(model, elapsed)) {
            clip = ClipState.create(state, animationId, animationSpeed);
            if (clip == null) {
                ACTIVE_CLIPS.remove(entity);
                return false;
            }
            ACTIVE_CLIPS.put(entity, clip);
            clip.sample(model, elapsed);
        }
        return true;
    }

    private static final class ClipState {
        private final ResourceLocation actionId;
        private final long startedAt;
        private final String animationId;
        private final AnimationApplier applier;
        private int sampledWholeTick;

        private ClipState(NYDOAIActionSyncState state, String animationId, IAnimation animation) {
            this.actionId = state.actionId();
            this.startedAt = state.startedAtGameTime();
            this.animationId = animationId;
            this.applier = new AnimationApplier(animation);
        }

        /**
         * Returns null when the resolver finds no keyframes, even through an alias. Non-finite
         * speeds become 1.0, and finite ones go through Mth.m_14036_ with 0.05 and 3.0. A
         * SpeedModifier is added only when the result is more than 0.01 from 1.0, so 1.005 adds
         * none. Further modifiers follow in this fixed order, and one id can collect several, such
         * as a matatabi id that also contains "sword".
         */
        private static ClipState create(NYDOAIActionSyncState state, String animationId, float animationSpeed) {
            KeyframeAnimation keyframes = NYDOAnimationResolver.animation(animationId);
            if (keyframes == null) {
                return null;
            }
            KeyframeAnimationPlayer base = new KeyframeAnimationPlayer(keyframes);
            ModifierLayer<IAnimation> configured = new ModifierLayer<>(base, new AbstractModifier[0]);
            float speed = Float.isFinite(animationSpeed) ? Mth.m_14036_(animationSpeed, 0.05F, 3.0F) : 1.0F;
            if (Math.abs(speed - 1.0F) > 0.01F) {
                configured.addModifierLast(new SpeedModifier(speed));
            }
            if (animationId.contains("greatsword")) {
                configured.addModifierLast(new NYGreatswordPoseModifier(animationId));
            }
            if (animationId.startsWith("combat/nydo/matatabi/")) {
                configured.addModifierLast(new NYMatatabiBendyModifier(animationId));
            }
            if (animationId.startsWith("combat/nydo/naruto/")) {
                configured.addModifierLast(new NYNarutoBendyModifier(animationId));
            }
            if (animationId.startsWith("combat/nydo/uchiha/")) {
                configured.addModifierLast(new NYUchihaBendyModifier(animationId));
            }
            if (animationId.startsWith("combat/nydo/frog_mode/")) {
                configured.addModifierLast(new NYToadSageBendyModifier(animationId));
            }
            if (NYDOAINpcCombatAnimationBridge.isTaijutsuStrike(animationId)) {
                configured.addModifierLast(new NYTaijutsuBendyModifier(animationId));
            }
            if (NYDOAINpcCombatAnimationBridge.isWeaponAnimation(animationId)) {
                configured.addModifierLast(new NYBendyAnimationModifier(animationId));
            }
            return new ClipState(state, animationId, configured);
        }

        /**
         * A different start time forces a new clip, even for the same action id.
         */
        private boolean matches(NYDOAIActionSyncState state, String animationId) {
            return actionId.equals(state.actionId())
                    && startedAt == state.startedAtGameTime()
                    && this.animationId.equals(animationId);
        }

        /**
         * If wholeTick is 5 after 3 ticks were sampled, applier.tick() runs twice and elapsed
         * minus 5 becomes the tick delta. Returns false only when wholeTick is below the ticks
         * already played, since sampledWholeTick only grows.
         */
        private <T extends EntityNinjaMob.Base> boolean sample(HumanoidModel<T> model, float elapsed) {
            int wholeTick = Math.max(0, Mth.m_14143_(elapsed));
            if (wholeTick < sampledWholeTick) {
                return false;
            }
            while (sampledWholeTick < wholeTick) {
                applier.tick();
                sampledWholeTick = sampledWholeTick + 1;
            }
            applier.setTickDelta(Mth.m_14036_(elapsed - wholeTick, 0.0F, 1.0F));
            // A finished clip leaves the model as it was, yet apply still reports true.
            if (!applier.isActive()) {
                return true;
            }
            applier.updatePart("head", model.f_102808_);
            applier.updatePart("leftArm", model.f_102812_);
            applier.updatePart("rightArm", model.f_102811_);
            applier.updatePart("leftLeg", model.f_102814_);
            applier.updatePart("rightLeg", model.f_102813_);
            applier.updatePart("torso", model.f_102810_);
            return true;
        }
    }

    /**
     * Exact-match list of 13 ids, so any other variant gets no NYTaijutsuBendyModifier.
     */
    private static boolean isTaijutsuStrike(String animationId) {
        return animationId.equals("combat/nydo/basic/straight_right")
                || animationId.equals("combat/nydo/basic/straight_left")
                || animationId.equals("combat/nydo/basic/cross_right")
                || animationId.equals("combat/nydo/basic/cross_left")
                || animationId.equals("combat/nydo/basic/roundhouse_right")
                || animationId.equals("combat/nydo/basic/roundhouse_left")
                || animationId.equals("combat/nydo/basic/side_kick_left")
                || animationId.equals("combat/nydo/basic/rising_fist")
                || animationId.equals("combat/nydo/basic/downward_slam")
                || animationId.equals("combat/nydo/basic/heel_stomp")
                || animationId.equals("combat/nydo/basic/cyclone_kick")
                || animationId.equals("combat/nydo/basic/flying_entry")
                || animationId.equals("combat/nydo/rock_lee/combo_breaker");
    }

    /**
     * Greatsword ids are rejected first because "greatsword" contains "sword", so they never get
     * NYBendyAnimationModifier. Other ids qualify by the combat/weapon/ prefix, as
     * combat/weapon/kunai_light_1 does, or by any listed substring.
     */
    private static boolean isWeaponAnimation(String animationId) {
        if (animationId.contains("greatsword")) {
            return false;
        }
        return animationId.startsWith("combat/weapon/")
                || animationId.contains("sword")
                || animationId.contains("katana")
                || animationId.contains("cleaver")
                || animationId.contains("hiramekarei")
                || animationId.contains("scythe");
    }
}
