/*
 * Drives the custom player animations on the client. Every player tick it picks one named keyframe
 * animation per player and plays it on a layer registered with the player animation library.
 * Network handlers can also push one-shots, forced combat animations and hand-sign jutsu cast
 * sessions. State lives in static maps: keyed by UUID for the animation last applied, the name
 * last sent and the forward-run start, and by entity id for one-shot end ticks, air-dodge holds
 * and synced casts. tickPlayer first checks a synced cast against live item use, then lets an
 * unexpired one-shot own the layer, then skips work when a stable combat pose is already showing.
 * Otherwise it computes the desired name, applies it and, for the local player, reports a
 * normalized name to the server.
 */
package net.quavivel.client;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.api.layered.modifier.MirrorModifier;
import dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.quavivel.Quavivel;
import net.quavivel.client.animation.NYBendyAnimationModifier;
import net.quavivel.client.animation.NYDOAnimationResolver;
import net.quavivel.client.animation.NYGreatswordPoseModifier;
import net.quavivel.client.animation.NYItemHandCalibration;
import net.quavivel.client.animation.NYItemHandCalibrationModifier;
import net.quavivel.client.animation.NYItemHandFixedOffsets;
import net.quavivel.client.animation.NYItemHandFixedOffsetsModifier;
import net.quavivel.client.animation.NYKatonBendyModifier;
import net.quavivel.client.animation.NYMatatabiBendyModifier;
import net.quavivel.client.animation.NYMovementBendyModifier;
import net.quavivel.client.animation.NYNarutoBendyModifier;
import net.quavivel.client.animation.NYSpiralJutsuBendyModifier;
import net.quavivel.client.animation.NYTaijutsuBendyModifier;
import net.quavivel.client.animation.NYToadSageBendyModifier;
import net.quavivel.client.animation.NYUchihaBendyModifier;
import net.quavivel.combat.client.NYCombatClientState;
import net.quavivel.combat.core.NYCombatJutsuCompat;
import net.quavivel.combat.style.WeaponStyle;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.entity.EntityChidori;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.entity.EntityRasenshuriken;
import net.quavivel.item.ItemFuton;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.item.ItemRaiton;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.item.ItemShuriken;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.PlayerAnimationMessage;

public final class NarutoPlayerAnimatorClient {
    /**
     * Path of the ResourceLocation under which the per-player layer is registered and later looked
     * up.
     */
    public static final String LAYER_KEY = "player_animation";

    /**
     * Sentinel meaning no custom animation. CURRENT and LAST_SENT report it for players with no
     * entry, and setAnimation fades the layer out when asked for it.
     */
    public static final String NONE = "none";
    /**
     * The names below are resource ids passed to NYDOAnimationResolver. The _fp variants are
     * swapped for their plain names before being sent to the server.
     */
    public static final String NARUTO_RUN = "movement/nydo/sprint_unarmed";
    public static final String NARUTO_RUN_OUT = "movement/nydo/sprint_armed";
    public static final String NARUTO_RUN_FIRST_PERSON = "movement/nydo/sprint_unarmed_fp";
    public static final String NARUTO_RUN_OUT_FIRST_PERSON = "movement/nydo/sprint_armed_fp";
    public static final String DOUBLE_JUMP = "nydo_jump_second";
    public static final String CHAKRA_CHARGE = "chakra_charge";
    public static final String CHAKRA_CHARGE_LOOP = "chakra_chargeloop";
    public static final String HAND_SIGN_START = "handsign_start";
    public static final String HAND_SIGN_LOOP = "handsign_loop";
    public static final String HAND_SIGN_HOLD = "handsign_hold";
    public static final String HAND_SIGN_TAP = "handsign_tap";
    public static final String RASENSHURIKEN_CHARGE = "rasenshuriken_charge";
    public static final String RASENSHURIKEN_RAISE = "rasenshuriken_raise";
    public static final String RASENSHURIKEN_THROW = "rasenshuriken_throw";
    public static final String RASENGAN_CHARGE = "rasengan_charge";
    public static final String RASENGAN_ACTIVATE = "rasengan_activate";
    public static final String RASENGAN_HOLD = "rasengan_hold";
    public static final String RASENGAN_RUN_START = "rasengan_run_start";
    public static final String RASENGAN_RUN = "rasengan_run";
    public static final String CHIDORI_ACTIVATE = "chidori_activate";
    public static final String CHIDORI_FORM = "chidori_form";
    public static final String CHIDORI_HOLD = "chidori_hold";
    public static final String CHIDORI_RUN_START = "chidori_run_start";
    public static final String CHIDORI_RUN = "chidori_run";
    public static final String SPIRAL_JUTSU_ATTACK = "spiral_jutsu_attack";
    public static final String JUTSU_FORWARD_ARM_HOLD = "jutsu_forward_arm_hold";
    public static final String KATON_BREATH_HOLD = "combat/nydo/jutsu/katon_breath_hold";
    public static final String KATON_GREAT_FIREBALL_RELEASE =
            "combat/nydo/jutsu/katon_great_fireball_release";
    public static final String KATON_GREAT_ANNIHILATION = "combat/nydo/jutsu/katon_great_annihilation";
    public static final String KATON_GREAT_FLAME_SUSTAIN = "combat/nydo/jutsu/katon_great_flame_sustain";
    public static final String KATON_HIDING_ASH_RELEASE = "combat/nydo/jutsu/katon_hiding_ash_release";
    public static final String LAUNCH_FLIGHT = "launch_fly";
    public static final String SHINRA_CHARGE_SINGLE = "shinra_charge_single";
    public static final String SHINRA_CHARGE_DUAL = "shinra_charge_dual";
    public static final String SHINRA_RELEASE_SINGLE = "shinra_release_single";
    public static final String SHINRA_RELEASE_DUAL = "shinra_release_dual";

    private static final ResourceLocation LAYER = new ResourceLocation("quavivel", LAYER_KEY);
    /**
     * Fade length in ticks for non-combat clips. Leaving a combat clip uses COMBAT_FADE_TICKS
     * instead, so strikes snap over a single tick.
     */
    private static final int FADE_TICKS = 5;
    private static final int COMBAT_FADE_TICKS = 1;
    /**
     * Thresholds compared with m_20184_().m_165925_(). At 0.002 or more a generic guard_hold
     * becomes guard_walk. At 0.006 or more a forward jutsu moves from its hold to its run clips,
     * provided m_20096_ holds and m_6047_ does not.
     */
    private static final double GUARD_WALK_SPEED_SQR = 0.002D;
    private static final double FORWARD_JUTSU_RUN_SPEED_SQR = 0.006D;
    /**
     * A synced physical cast is dropped when item use has not matched it for more than 40 ticks
     * after receipt, or, once use was seen, for more than 3 ticks after the last matching tick.
     */
    private static final int CAST_START_SYNC_GRACE_TICKS = 40;
    private static final int CAST_STOP_SYNC_GRACE_TICKS = 3;
    /**
     * Session id stored for a cast predicted locally before the server answers. A stop message
     * always removes such an entry, whatever id the stop carries.
     */
    private static final long PREDICTED_CAST_SESSION_ID = -1L;
    /**
     * Release-phase bounds for an owned Rasenshuriken entity: below 0 is charge, 0 to 19 is raise
     * and 20 to 28 is throw. From 29 on, the entity no longer drives the pose. The run-start
     * values are how many ticks the run-start clip plays before its loop.
     */
    private static final int RASENSHURIKEN_RAISE_TICKS = 20;
    private static final int RASENSHURIKEN_THROW_END_TICKS = 29;
    private static final int RASENGAN_RUN_START_TICKS = 9;
    private static final int CHIDORI_RUN_START_TICKS = 15;
    /**
     * Animation last applied per player UUID; a missing entry reads as NONE. Removing an entry is
     * how callers force setAnimation to restart a clip whose name has not changed.
     */
    private static final Map<UUID, String> CURRENT = new HashMap<>();
    /**
     * Last normalized name the local player sent to the server, so a packet goes out only on
     * change.
     */
    private static final Map<UUID, String> LAST_SENT = new HashMap<>();
    /**
     * Tick at which a forward-jutsu run-start clip began, per player, used to time the switch to
     * the run loop.
     */
    private static final Map<UUID, Long> FORWARD_RUN_STARTED_AT = new HashMap<>();
    /**
     * Tick until which a one-shot owns a player's layer, keyed by entity id. tickPlayer does not
     * recompute the animation while now is below it.
     */
    private static final Map<Integer, Long> ONE_SHOT_END_TICK = new HashMap<>();
    /**
     * Air-dodge one-shots started while m_20096_ was false, kept so the pose can outlast its
     * duration until that check holds again.
     */
    private static final Map<Integer, AirDodgeHold> AIR_DODGE_HOLD = new HashMap<>();
    /**
     * Hand-sign cast sessions per entity id, either from the server or predicted locally. While
     * present they supply the plan, the start tick and the cast stack in place of live item use.
     */
    private static final Map<Integer, SyncedJutsuCast> SYNCED_JUTSU_CASTS = new HashMap<>();

    private NarutoPlayerAnimatorClient() {
    }

    /**
     * At client setup, registers the layer factory with priority 1000, so each client player gets
     * an empty ModifierLayer under LAYER, and logs whether bendylib is loaded.
     */
    @Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModBus {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LAYER, 1000, NarutoPlayerAnimatorClient::createLayer);
            Quavivel.LOGGER.info("NYDO PlayerAnimation bending: {}",
                    ModList.get().isLoaded("bendylib") ? "BendyLib active"
                            : "BendyLib unavailable");
        }
    }

    @Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
    public static final class ForgeBus {
        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Only the END phase on the logical client for client player instances is handled, so
            // each player is advanced once per tick.
            if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.CLIENT || !(event.player instanceof AbstractClientPlayer)) {
                return;
            }
            NarutoPlayerAnimatorClient.tickPlayer((AbstractClientPlayer) event.player);
        }

        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Every map is cleared on logout so entity ids and UUIDs from the old session carry no
            // state into the next world.
            CURRENT.clear();
            LAST_SENT.clear();
            FORWARD_RUN_STARTED_AT.clear();
            ONE_SHOT_END_TICK.clear();
            AIR_DODGE_HOLD.clear();
            SYNCED_JUTSU_CASTS.clear();
            NYCombatClientState.clearVisualStates();
            BijuDialogueClientState.clear();
        }

        @SubscribeEvent
        public static void onEntityLeave(EntityLeaveLevelEvent event) {
            // Runs only when the level's m_5776_() is true and the leaving entity is a client
            // player. That player's synced cast, applied and sent names and run start are dropped,
            // so they start empty if the player appears again.
            if (!event.getLevel().m_5776_() || !(event.getEntity() instanceof AbstractClientPlayer player)) {
                return;
            }
            SYNCED_JUTSU_CASTS.remove(player.m_19879_());
            CURRENT.remove(player.m_20148_());
            LAST_SENT.remove(player.m_20148_());
            FORWARD_RUN_STARTED_AT.remove(player.m_20148_());
        }
    }

    /**
     * Each player gets its own empty ModifierLayer, which setAnimation later fills through
     * replaceAnimationWithFade.
     */
    private static IAnimation createLayer(AbstractClientPlayer player) {
        return new ModifierLayer<>();
    }

    /**
     * True while the stored end tick is strictly later than the current level tick. With no level
     * loaded, nothing is active.
     */
    public static boolean isOneShotActive(int entityId) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return false;
        }

        Long end = ONE_SHOT_END_TICK.get(entityId);
        return end != null && end > minecraft.f_91073_.m_46467_();
    }

    /**
     * Plays a clip that tickPlayer will not override until now reaches the current tick plus
     * max(1, durationTicks). For example, a duration of 0 at tick 500 still holds until 501. Any
     * air-dodge hold is cancelled and the CURRENT entry removed, so the clip restarts even if it
     * is already showing. Entities that are not client players are ignored.
     */
    public static void playOneShot(int entityId, String animation, int durationTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        Entity entity = minecraft.f_91073_.m_6815_(entityId);
        if (entity instanceof AbstractClientPlayer player) {
            ONE_SHOT_END_TICK.put(entityId, minecraft.f_91073_.m_46467_() + Math.max(1, durationTicks));
            AIR_DODGE_HOLD.remove(entityId);
            CURRENT.remove(player.m_20148_());
            setAnimation(player, animation);
        }
    }

    /**
     * Handles a server-sent one-shot. A null or none name cancels the running one-shot and fades
     * the player out. A non-positive duration for a real name is ignored. Anything else goes to
     * playOneShot.
     */
    public static void applySyncedOneShot(int entityId, String animation, int durationTicks) {
        if (animation == null || NONE.equals(animation)) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91073_ != null) {
                ONE_SHOT_END_TICK.remove(entityId);
                Entity entity = minecraft.f_91073_.m_6815_(entityId);
                if (entity instanceof AbstractClientPlayer player) {
                    CURRENT.remove(player.m_20148_());
                    clearAnimation(player);
                }
            }
            return;
        }

        if (durationTicks <= 0) {
            return;
        }

        playOneShot(entityId, animation, durationTicks);
    }

    /**
     * Plays a server-sent combat clip with the given speed and mirroring, always restarting it
     * through forceRestart. A non-positive duration, or a null or none name, instead cancels the
     * one-shot and air-dodge hold and fades out. An air-dodge clip started while m_20096_() is
     * false also records a hold of at least 8 ticks. At tick 1000 with duration 5, the one-shot
     * ends at 1005 and the hold at 1008.
     */
    public static void applySyncedCombatAnimation(int entityId, String animation, int durationTicks, float speed, boolean mirror) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        Entity entity = minecraft.f_91073_.m_6815_(entityId);
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }

        if (durationTicks > 0 && animation != null && !NONE.equals(animation)) {
            long now = minecraft.f_91073_.m_46467_();
            ONE_SHOT_END_TICK.put(entityId, now + Math.max(1, durationTicks));
            if (isAirDodgeAnimation(animation) && !player.m_20096_()) {
                AIR_DODGE_HOLD.put(entityId, new AirDodgeHold(animation, now + Math.max(8, durationTicks)));
            } else {
                AIR_DODGE_HOLD.remove(entityId);
            }
            CURRENT.remove(player.m_20148_());
            setAnimation(player, animation, speed, mirror, true);
            return;
        }

        ONE_SHOT_END_TICK.remove(entityId);
        AIR_DODGE_HOLD.remove(entityId);
        CURRENT.remove(player.m_20148_());
        clearAnimation(player);
    }

    /**
     * Only moves the one-shot end tick for an animation the client already started, leaving the
     * playing clip untouched. A non-positive remainder does nothing, so the existing end tick
     * stands.
     */
    public static void confirmPredictedCombatAnimation(int entityId, int remainingTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || remainingTicks <= 0) {
            return;
        }
        ONE_SHOT_END_TICK.put(entityId, minecraft.f_91073_.m_46467_() + Math.max(1, remainingTicks));
    }

    /**
     * Reads the name last applied through CURRENT. A null entity, or one with no entry, counts as
     * NONE.
     */
    public static boolean isRasenshurikenAnimationActive(Entity entity) {
        if (entity == null) {
            return false;
        }
        String current = CURRENT.getOrDefault(entity.m_20148_(), NONE);
        return RASENSHURIKEN_CHARGE.equals(current)
                || RASENSHURIKEN_RAISE.equals(current)
                || RASENSHURIKEN_THROW.equals(current);
    }

    /**
     * True for the forward arm hold and for every Rasengan, Chidori and spiral-attack name.
     */
    public static boolean isForwardHandJutsuAnimationActive(Entity entity) {
        if (entity == null) {
            return false;
        }
        String current = CURRENT.getOrDefault(entity.m_20148_(), NONE);
        return JUTSU_FORWARD_ARM_HOLD.equals(current)
                || RASENGAN_CHARGE.equals(current)
                || RASENGAN_ACTIVATE.equals(current)
                || RASENGAN_HOLD.equals(current)
                || RASENGAN_RUN_START.equals(current)
                || RASENGAN_RUN.equals(current)
                || CHIDORI_ACTIVATE.equals(current)
                || CHIDORI_FORM.equals(current)
                || CHIDORI_HOLD.equals(current)
                || CHIDORI_RUN_START.equals(current)
                || CHIDORI_RUN.equals(current)
                || SPIRAL_JUTSU_ATTACK.equals(current);
    }

    public static String getCurrentAnimation(AbstractClientPlayer player) {
        return player == null ? NONE : CURRENT.getOrDefault(player.m_20148_(), NONE);
    }

    /**
     * clearAnimation records NONE after the fade, so the next tick applies the desired clip afresh
     * even if its name is unchanged.
     */
    public static void forceRefresh(AbstractClientPlayer player) {
        if (player == null) {
            return;
        }
        CURRENT.remove(player.m_20148_());
        clearAnimation(player);
    }

    /**
     * Applies a name reported for another player. It is skipped while a synced jutsu cast exists
     * for that entity, and for the local player, whose own tick computes its animation. The
     * CURRENT entry is kept, so repeating the same name does not restart the clip.
     */
    public static void applySyncedAnimation(int entityId, String animation) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        if (SYNCED_JUTSU_CASTS.containsKey(entityId)) {
            return;
        }

        Entity entity = minecraft.f_91073_.m_6815_(entityId);
        if (entity instanceof AbstractClientPlayer player) {
            if (player instanceof LocalPlayer) {
                return;
            }
            setAnimation(player, animation);
        }
    }

    /**
     * Starts the hand-sign pose on the local player as soon as a jutsu item with a plan is used,
     * without waiting for the server. The entry stores the live plan, now as both start and
     * received tick, PHYSICAL as source and the predicted session id, so a later server message
     * replaces it.
     */
    public static void predictLocalJutsuCast(LivingEntity entity, ItemStack stack) {
        if (!(entity instanceof LocalPlayer player) || stack == null || stack.m_41619_()) {
            return;
        }
        ItemJutsu.HandSignPlan plan = ItemJutsu.getHandSignPlan(stack, player);
        if (!plan.isEnabled()) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        SYNCED_JUTSU_CASTS.put(player.m_19879_(), new SyncedJutsuCast(
                plan, now, now, ItemJutsu.HandSignCastSource.PHYSICAL, PREDICTED_CAST_SESSION_ID, stack));
        CURRENT.remove(player.m_20148_());
        setAnimation(player, HAND_SIGN_START);
    }

    /**
     * Handles the server's start or stop of a hand-sign cast. The map is updated before the level
     * is checked, so session bookkeeping holds even with no level loaded. Changing the pose needs
     * the entity to be a client player in the current level.
     */
    public static void applySyncedJutsuCast(int entityId, boolean active, int movementCount,
            int movementIntervalTicks, long startGameTick, ItemJutsu.HandSignCastSource source,
            long sessionId, ItemStack castStack) {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean shouldClearAnimation = false;
        // A stop is ignored when a server-confirmed cast is stored and the stop carries no
        // positive id or a different id, so a late stop from an older session cannot end a newer
        // one. A predicted entry is always removed. The pose is cleared only if something was
        // stored or the stop names a positive session. For example, a stop with id 7 while id 9 is
        // stored does nothing.
        if (!active) {
            SyncedJutsuCast current = SYNCED_JUTSU_CASTS.get(entityId);
            boolean predictedOnly = current != null && current.sessionId == PREDICTED_CAST_SESSION_ID;
            if (sessionId <= 0L && current != null && !predictedOnly) {
                return;
            }
            if (current != null && current.sessionId != sessionId && !predictedOnly) {
                return;
            }
            SYNCED_JUTSU_CASTS.remove(entityId);
            shouldClearAnimation = current != null || sessionId > 0L;
        } else {
            // With no level, the start tick doubles as the received tick. The grace windows in
            // validateSyncedJutsuCast count from receivedTick.
            long receivedTick = minecraft.f_91073_ != null ? minecraft.f_91073_.m_46467_() : startGameTick;
            SyncedJutsuCast synced = new SyncedJutsuCast(
                    ItemJutsu.HandSignPlan.synced(movementCount, movementIntervalTicks),
                    startGameTick, receivedTick, source, sessionId, castStack);
            SYNCED_JUTSU_CASTS.put(entityId, synced);
        }

        if (minecraft.f_91073_ == null) {
            return;
        }
        Entity entity = minecraft.f_91073_.m_6815_(entityId);
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }
        // When the server confirms a physical cast that the local player is already performing
        // with the same item and jutsu, the predicted hand-sign pose keeps running. Every other
        // start restarts from HAND_SIGN_START by removing the CURRENT entry first.
        if (active) {
            SyncedJutsuCast synced = SYNCED_JUTSU_CASTS.get(entityId);
            boolean locallyPredictedPhysicalCast = player instanceof LocalPlayer
                    && source == ItemJutsu.HandSignCastSource.PHYSICAL
                    && synced != null
                    && matchesPhysicalJutsuUse(player, synced);
            if (!locallyPredictedPhysicalCast) {
                CURRENT.remove(player.m_20148_());
                setAnimation(player, HAND_SIGN_START);
            }
        } else if (shouldClearAnimation) {
            clearAnimation(player);
        }
    }

    /**
     * validateSyncedJutsuCast runs first so an expired cast is gone before anything reads it.
     * While a one-shot's end tick is ahead of now, nothing else happens. Once the end is reached,
     * an air-dodge hold can push it to the hold's minimum end tick, then four ticks at a time
     * while m_20096_() stays false. Example: with a hold minimum of 1008 and a one-shot end of
     * 1005, at 1005 the end moves to 1008, and at 1008 in the air it moves to 1012.
     */
    private static void tickPlayer(AbstractClientPlayer player) {
        long now = player.m_9236_().m_46467_();
        validateSyncedJutsuCast(player, now);
        Long oneShotEnd = ONE_SHOT_END_TICK.get(player.m_19879_());
        if (oneShotEnd != null) {
            if (oneShotEnd > now) {
                return;
            }
            AirDodgeHold airDodge = AIR_DODGE_HOLD.get(player.m_19879_());
            if (airDodge != null) {
                if (now < airDodge.minEndTick()) {
                    ONE_SHOT_END_TICK.put(player.m_19879_(), airDodge.minEndTick());
                    return;
                }
                if (!player.m_20096_()) {
                    ONE_SHOT_END_TICK.put(player.m_19879_(), now + 4L);
                    return;
                }
                AIR_DODGE_HOLD.remove(player.m_19879_());
            }
            ONE_SHOT_END_TICK.remove(player.m_19879_());
        }

        // When the exact idle, guard or walk pose that desiredAnimation would pick is already
        // showing, the rest of the tick, server sync included, is skipped.
        if (hasStableCombatPose(player)) {
            return;
        }

        String desired = desiredAnimation(player, now);
        setAnimation(player, desired);
        if (player instanceof LocalPlayer) {
            syncLocalState((LocalPlayer) player, desired);
        }
    }

    /**
     * Mirrors the guard and idle branches of desiredAnimation and returns true only when the
     * expected name equals CURRENT. It is false whenever combat is off or m_6117_, m_20159_,
     * m_21255_ or the f_35935_ flag holds. Outside guard it is also false when m_6047_ holds or
     * the weapon is GREATSWORD. It is false too when movement is at least 0.008 and m_20142_
     * holds, the weapon is not FIST or shouldNarutoRun is true.
     */
    private static boolean hasStableCombatPose(AbstractClientPlayer player) {
        if (!NYCombatClientState.isEnabled(player)
                || player.m_6117_()
                || player.m_20159_()
                || player.m_21255_()
                || player.m_150110_().f_35935_) {
            return false;
        }

        WeaponProfile weaponProfile = WeaponProfileRegistry.profileFor(player.m_21205_());
        String expected;
        if (NYCombatClientState.isGuarding(player)) {
            if (WeaponStyle.usesKunaiGrip(weaponProfile)) {
                expected = "combat/weapon/kunai_guard";
            } else if (WeaponStyle.usesSwordGrip(weaponProfile)) {
                expected = "combat/weapon/sword_guard";
            } else if (WeaponStyle.usesGreatswordGrip(weaponProfile)) {
                expected = "combat/weapon/greatsword_guard";
            } else {
                expected = weaponProfile == WeaponProfileRegistry.FIST
                        ? styleGuardAnimation(NYCombatClientState.styleId(player))
                        : "combat/nydo/core/guard_hold";
                // Only the generic guard_hold has a walking variant. Style guards and weapon
                // guards stay the same while moving.
                if ("combat/nydo/core/guard_hold".equals(expected)
                        && player.m_20184_().m_165925_() >= GUARD_WALK_SPEED_SQR) {
                    expected = "combat/nydo/core/guard_walk";
                }
            }
        } else {
            if (player.m_6047_() || weaponProfile == WeaponProfileRegistry.GREATSWORD) {
                return false;
            }
            if (player.m_20184_().m_165925_() >= 0.008D) {
                if (player.m_20142_() || weaponProfile != WeaponProfileRegistry.FIST
                        || shouldNarutoRun(player)) {
                    return false;
                }
                expected = "movement/nydo/combat_walk";
            } else {
                expected = weaponProfile == WeaponProfileRegistry.FIST
                        ? styleIdleAnimation(NYCombatClientState.styleId(player))
                        : "combat/nydo/core/stance_neutral";
            }
        }
        return expected.equals(CURRENT.getOrDefault(player.m_20148_(), NONE));
    }

    /**
     * Virtual casts are never checked against item use. For physical casts, each tick with
     * matching use refreshes lastMatchingUseTick. Otherwise the cast is dropped and the pose
     * cleared once the gap passes the grace window. Example: a cast received at 200 and never seen
     * in use survives through 240 and is cleared at 241. One last seen in use at 300 is cleared at
     * 304.
     */
    private static void validateSyncedJutsuCast(AbstractClientPlayer player, long now) {
        SyncedJutsuCast synced = SYNCED_JUTSU_CASTS.get(player.m_19879_());
        if (synced == null) {
            return;
        }
        if (synced.source.isVirtual()) {
            return;
        }

        boolean matchingUse = matchesPhysicalJutsuUse(player, synced);
        if (matchingUse) {
            synced.observedUsingItem = true;
            synced.lastMatchingUseTick = now;
            return;
        }

        long referenceTick = synced.observedUsingItem ? synced.lastMatchingUseTick : synced.receivedTick;
        int graceTicks = synced.observedUsingItem
                ? CAST_STOP_SYNC_GRACE_TICKS
                : CAST_START_SYNC_GRACE_TICKS;
        if (now - referenceTick > graceTicks) {
            SYNCED_JUTSU_CASTS.remove(player.m_19879_());
            clearAnimation(player);
        }
    }

    /**
     * Matches when m_6117_ holds and the stack in use is an ItemJutsu.Base of the same item as the
     * session's stack, with both stacks reporting the same non-null current jutsu. An empty
     * session stack never matches.
     */
    private static boolean matchesPhysicalJutsuUse(AbstractClientPlayer player, SyncedJutsuCast synced) {
        if (!player.m_6117_() || !(player.m_21211_().m_41720_() instanceof ItemJutsu.Base)
                || synced.castStack.m_41619_()
                || player.m_21211_().m_41720_() != synced.castStack.m_41720_()) {
            return false;
        }
        ItemJutsu.JutsuEnum liveJutsu = ItemJutsu.getCurrentJutsu(player.m_21211_());
        ItemJutsu.JutsuEnum sessionJutsu = ItemJutsu.getCurrentJutsu(synced.castStack);
        return liveJutsu != null && liveJutsu == sessionJutsu;
    }

    /**
     * A priority chain that returns the first match. The order is: an owned Rasenshuriken in
     * release, shuriken charging, Rasenshuriken charge after the signs, and Chidori formation
     * during the late signs. Then come the forward-hand jutsu once the signs are done, the
     * hand-sign poses, the forward-hand jutsu again, the greatsword carry, the combat guard or
     * idle, the Naruto run and the fist combat walk. Failing all of these, the result is NONE.
     */
    private static String desiredAnimation(AbstractClientPlayer player, long now) {
        String rasenshurikenRelease = getActiveRasenshurikenReleaseAnimation(player);
        if (!NONE.equals(rasenshurikenRelease)) {
            return rasenshurikenRelease;
        }
        if (player.m_6117_() && player.m_21211_().m_41720_() instanceof ItemShuriken) {
            return "combat/weapon/shuriken_charge";
        }

        ItemJutsu.HandSignPlan handSigns = getHandSignPlan(player);
        int ticksUsing = getHandSignTicksUsing(player, now);
        // Rasenshuriken charge begins once the sequence ticks have elapsed, or at once if the plan
        // is not enabled.
        if (isUsingRasenshuriken(player) && (!handSigns.isEnabled() || ticksUsing >= handSigns.getSequenceTicks())) {
            return RASENSHURIKEN_CHARGE;
        }
        // While the sequence is still running, Chidori starts at the fourth sign, playing activate
        // for 9 ticks and then form. With start 6 and interval 5 the fourth sign starts at 16, so
        // at ticksUsing 20 formationTicks is 4 and CHIDORI_ACTIVATE is chosen.
        if (isUsingChidori(player) && isFourthHandSignReached(handSigns, ticksUsing)
                && !handSigns.isSequenceComplete(ticksUsing)) {
            int formationTicks = ticksUsing - fourthHandSignStartTick(handSigns);
            return formationTicks < 9 ? CHIDORI_ACTIVATE : CHIDORI_FORM;
        }
        if (handSigns.isSequenceComplete(ticksUsing)) {
            // Counts ticks past the end of the sign sequence, clamped to zero.
            int forwardChargeTicks = Math.max(0, ticksUsing - handSigns.getSequenceTicks());
            String forwardHand = desiredForwardHandJutsuAnimation(player, forwardChargeTicks, now);
            if (!NONE.equals(forwardHand)) {
                return forwardHand;
            }
        }
        if (handSigns.isAnimationActive(ticksUsing)) {
            if (ticksUsing < handSigns.getStartTicks()) {
                return HAND_SIGN_START;
            }
            if (ticksUsing < handSigns.getSequenceTicks()) {
                return HAND_SIGN_LOOP;
            }
            // After the sequence, while the plan still animates, the hold pose is used, with the
            // Katon breath variant for jutsus flagged by ItemJutsu.usesKatonBreathPose.
            return usesKatonBreathPose(player) ? KATON_BREATH_HOLD : HAND_SIGN_HOLD;
        }
        // Reached when no hand-sign pose applies. An owned Chidori or Rasengan entity still
        // selects its pose here even without item use.
        int forwardChargeTicks = Math.max(0, ticksUsing - handSigns.getSequenceTicks());
        String forwardHand = desiredForwardHandJutsuAnimation(player, forwardChargeTicks, now);
        if (!NONE.equals(forwardHand)) {
            return forwardHand;
        }
        WeaponProfile weaponProfile = WeaponProfileRegistry.profileFor(player.m_21205_());
        String greatswordCarry = desiredGreatswordCarryAnimation(player, weaponProfile);
        if (!NONE.equals(greatswordCarry)) {
            return greatswordCarry;
        }
        // Combat branch, skipped while m_6117_, m_20159_, m_21255_ or the f_35935_ flag holds. A
        // GREATSWORD reaching this point means desiredGreatswordCarryAnimation returned NONE,
        // which with combat on happens only when m_6047_ holds and movement is at least 0.001. The
        // result then stays NONE.
        if (NYCombatClientState.isEnabled(player)
                && !player.m_6117_()
                && !player.m_20159_()
                && !player.m_21255_()
                && !player.m_150110_().f_35935_) {
            if (weaponProfile == WeaponProfileRegistry.GREATSWORD) {
                return NONE;
            }
            if (NYCombatClientState.isGuarding(player)) {
                if (WeaponStyle.usesKunaiGrip(weaponProfile)) {
                    return "combat/weapon/kunai_guard";
                }
                if (WeaponStyle.usesSwordGrip(weaponProfile)) {
                    return "combat/weapon/sword_guard";
                }
                if (WeaponStyle.usesGreatswordGrip(weaponProfile)) {
                    return "combat/weapon/greatsword_guard";
                }
                String guard = weaponProfile == WeaponProfileRegistry.FIST
                        ? styleGuardAnimation(NYCombatClientState.styleId(player)) : "combat/nydo/core/guard_hold";
                if ("combat/nydo/core/guard_hold".equals(guard)
                        && player.m_20184_().m_165925_() >= GUARD_WALK_SPEED_SQR) {
                    return "combat/nydo/core/guard_walk";
                }
                return guard;
            }
            // Standing below 0.008 without m_6047_ selects the style idle for fists or the neutral
            // stance for other weapons. Moving players fall through to the run and walk checks.
            if (!player.m_6047_() && player.m_20184_().m_165925_() < 0.008D) {
                if (weaponProfile == WeaponProfileRegistry.FIST) {
                    return styleIdleAnimation(NYCombatClientState.styleId(player));
                }
                return "combat/nydo/core/stance_neutral";
            }
        }

        if (shouldNarutoRun(player)) {
            boolean runOut = shouldUseRunOut(player);
            if (shouldUseFirstPersonRun(player)) {
                return runOut ? NARUTO_RUN_OUT_FIRST_PERSON : NARUTO_RUN_FIRST_PERSON;
            }
            return runOut ? NARUTO_RUN_OUT : NARUTO_RUN;
        }
        if (walksOnFoot(player, weaponProfile)) {
            return "movement/nydo/combat_walk";
        }
        return NONE;
    }

    /**
     * Picks a forward-hand jutsu pose from an owned Chidori entity first, then an owned Rasengan
     * entity, then the item being used. The clock is the entity's f_19797_ or the charge ticks
     * past the sign sequence. Chidori plays activate below 9 and form below 18, then hold or run;
     * Rasengan plays activate below 22. A Chidori already showing form, hold or run goes straight
     * to locomotion, so the pose never steps back to activate.
     */
    private static String desiredForwardHandJutsuAnimation(AbstractClientPlayer player,
            int forwardChargeTicks, long now) {
        EntityChidori.EC chidori = NYCombatJutsuCompat.getOwnedChidoriEntity(player);
        if (chidori != null) {
            String current = CURRENT.getOrDefault(player.m_20148_(), NONE);
            if (isFormedChidoriAnimation(current)) {
                return forwardJutsuLocomotion(player, CHIDORI_HOLD, CHIDORI_RUN_START,
                        CHIDORI_RUN, CHIDORI_RUN_START_TICKS, now);
            }
            if (chidori.f_19797_ < 9) {
                return CHIDORI_ACTIVATE;
            }
            if (chidori.f_19797_ < 18) {
                return CHIDORI_FORM;
            }
            return forwardJutsuLocomotion(player, CHIDORI_HOLD, CHIDORI_RUN_START,
                    CHIDORI_RUN, CHIDORI_RUN_START_TICKS, now);
        }

        EntityRasengan.EC rasengan = NYCombatJutsuCompat.getOwnedRasenganEntity(player);
        if (rasengan != null) {
            if (rasengan.f_19797_ < 22) {
                return RASENGAN_ACTIVATE;
            }
            return forwardJutsuLocomotion(player, RASENGAN_HOLD, RASENGAN_RUN_START,
                    RASENGAN_RUN, RASENGAN_RUN_START_TICKS, now);
        }

        if (isUsingChidori(player)) {
            String current = CURRENT.getOrDefault(player.m_20148_(), NONE);
            if (!isFormedChidoriAnimation(current) && forwardChargeTicks < 18) {
                return forwardChargeTicks < 9 ? CHIDORI_ACTIVATE : CHIDORI_FORM;
            }
            return forwardJutsuLocomotion(player, CHIDORI_HOLD, CHIDORI_RUN_START,
                    CHIDORI_RUN, CHIDORI_RUN_START_TICKS, now);
        }

        if (isUsingRasengan(player)) {
            return forwardChargeTicks < 22 ? RASENGAN_ACTIVATE
                    : forwardJutsuLocomotion(player, RASENGAN_HOLD, RASENGAN_RUN_START,
                            RASENGAN_RUN, RASENGAN_RUN_START_TICKS, now);
        }

        // Any other active forward-hand jutsu, as reported by NYCombatJutsuCompat, gets the
        // generic arm hold.
        return NYCombatJutsuCompat.hasActiveForwardHandJutsu(player) ? JUTSU_FORWARD_ARM_HOLD : NONE;
    }

    private static boolean isFormedChidoriAnimation(String animation) {
        return CHIDORI_FORM.equals(animation)
                || CHIDORI_HOLD.equals(animation)
                || CHIDORI_RUN_START.equals(animation)
                || CHIDORI_RUN.equals(animation);
    }

    /**
     * Returns the hold clip when not running and forgets the run start. When running, a player not
     * yet in either clip starts run-start and records now, and run-start then lasts runStartTicks
     * before the loop. With a start at tick 100 and 9 run-start ticks, ticks 100 to 108 give
     * run-start and 109 gives the run loop, which then sticks while running.
     */
    private static String forwardJutsuLocomotion(AbstractClientPlayer player, String holdAnimation,
            String runStartAnimation, String runAnimation, int runStartTicks, long now) {
        UUID playerId = player.m_20148_();
        if (!isForwardJutsuRunning(player)) {
            FORWARD_RUN_STARTED_AT.remove(playerId);
            return holdAnimation;
        }
        String current = CURRENT.getOrDefault(playerId, NONE);
        if (runAnimation.equals(current)) {
            return runAnimation;
        }
        if (!runStartAnimation.equals(current)) {
            FORWARD_RUN_STARTED_AT.put(playerId, now);
            return runStartAnimation;
        }
        // A missing start tick defaults to now, so run-start gets a full window instead of being
        // skipped.
        long startedAt = FORWARD_RUN_STARTED_AT.getOrDefault(playerId, now);
        return now - startedAt < runStartTicks ? runStartAnimation : runAnimation;
    }

    private static boolean isForwardJutsuRunning(AbstractClientPlayer player) {
        return player.m_20096_()
                && !player.m_6047_()
                && player.m_20184_().m_165925_() >= FORWARD_JUTSU_RUN_SPEED_SQR;
    }

    private static boolean walksOnFoot(AbstractClientPlayer player, WeaponProfile weaponProfile) {
        return weaponProfile == WeaponProfileRegistry.FIST
                && player.m_20096_()
                && !player.m_6047_()
                && !player.m_20142_()
                && !player.m_6117_()
                && !player.m_20159_()
                && !player.m_21255_()
                && !player.m_150110_().f_35935_
                && player.m_20184_().m_165925_() >= 0.008D;
    }

    /**
     * Unknown or null style ids fall back to the core neutral stance; each comparison is
     * null-safe.
     */
    private static String styleIdleAnimation(String styleId) {
        if ("rock_lee".equals(styleId)) {
            return "combat/nydo/rock_lee/stance_ready";
        }
        if ("matatabi".equals(styleId)) {
            return "combat/nydo/matatabi/stance_ready";
        }
        if ("naruto".equals(styleId)) {
            return "combat/nydo/naruto/stance_ready";
        }
        if ("uchiha".equals(styleId)) {
            return "combat/nydo/uchiha/stance_ready";
        }
        return "combat/nydo/core/stance_neutral";
    }

    /**
     * Only two styles have their own guard. Every other id gets guard_hold, which desiredAnimation
     * may swap for guard_walk.
     */
    private static String styleGuardAnimation(String styleId) {
        if ("naruto".equals(styleId)) {
            return "combat/nydo/naruto/guard_cross";
        }
        if ("uchiha".equals(styleId)) {
            return "combat/nydo/uchiha/guard_cross";
        }
        return "combat/nydo/core/guard_hold";
    }

    /**
     * Guarding overrides everything else with greatsword_guard. Otherwise the pose depends on
     * movement: with m_6047_ and movement of at least 0.001 the result is NONE, with m_20142_ and
     * at least 0.015 it runs, at least 0.0025 walks, and anything lower idles. For example, 0.01
     * while m_20142_ holds is below the run threshold and gives greatsword_walk.
     */
    private static String desiredGreatswordCarryAnimation(AbstractClientPlayer player,
            WeaponProfile weaponProfile) {
        if (!NYCombatClientState.isEnabled(player)
                || weaponProfile != WeaponProfileRegistry.GREATSWORD
                || player.m_6117_()
                || player.m_20159_()
                || player.m_21255_()
                || player.m_150110_().f_35935_) {
            return NONE;
        }
        if (NYCombatClientState.isGuarding(player)) {
            return "combat/weapon/greatsword_guard";
        }
        double movement = player.m_20184_().m_165925_();
        if (player.m_6047_() && movement >= 0.001D) {
            return NONE;
        }
        if (player.m_20142_() && movement >= 0.015D) {
            return "combat/weapon/greatsword_run";
        }
        if (movement >= 0.0025D) {
            return "combat/weapon/greatsword_walk";
        }
        return "combat/weapon/greatsword_idle";
    }

    /**
     * Scans the Rasenshuriken entities within m_20191_().m_82400_(8.0D) and keeps one owned by
     * this player that passes m_6084_, has no impact ticks and the lowest release phase under 29.
     * Phase below 0 gives charge, 0 to 19 raise, and 20 to 28 throw; phase 25, for example, gives
     * RASENSHURIKEN_THROW.
     */
    private static String getActiveRasenshurikenReleaseAnimation(AbstractClientPlayer player) {
        if (player.m_9236_() == null) {
            return NONE;
        }

        EntityRasenshuriken.EC active = null;
        int activePhase = Integer.MAX_VALUE;
        for (EntityRasenshuriken.EC rasenshuriken : player.m_9236_().m_45976_(
                EntityRasenshuriken.EC.class,
                player.m_20191_().m_82400_(8.0D))) {
            Entity owner = rasenshuriken.getOwner();
            int phase = rasenshuriken.getReleaseTicks();
            if (owner != null
                    && owner.m_19879_() == player.m_19879_()
                    && rasenshuriken.m_6084_()
                    && rasenshuriken.getImpactTicks() == 0
                    && phase < RASENSHURIKEN_THROW_END_TICKS
                    && phase < activePhase) {
                active = rasenshuriken;
                activePhase = phase;
            }
        }

        if (active == null) {
            return NONE;
        }
        int phase = active.getReleaseTicks();
        if (phase < 0) {
            return RASENSHURIKEN_CHARGE;
        }
        return phase < RASENSHURIKEN_RAISE_TICKS ? RASENSHURIKEN_RAISE : RASENSHURIKEN_THROW;
    }

    /**
     * These checks read getActiveJutsuCastStack, so a synced cast's stack counts even when the
     * item is not in use locally. Chidori matches on the jutsu alone, while Rasenshuriken and
     * Rasengan also require the item class.
     */
    private static boolean isUsingRasenshuriken(AbstractClientPlayer player) {
        ItemStack stack = getActiveJutsuCastStack(player);
        return !stack.m_41619_()
                && stack.m_41720_() instanceof ItemFuton.RangedItem
                && ItemJutsu.getCurrentJutsu(stack) == ItemFuton.RASENSHURIKEN;
    }

    private static boolean isUsingChidori(AbstractClientPlayer player) {
        ItemStack stack = getActiveJutsuCastStack(player);
        return !stack.m_41619_()
                && ItemJutsu.getCurrentJutsu(stack) == ItemRaiton.CHIDORI;
    }

    private static boolean isUsingRasengan(AbstractClientPlayer player) {
        ItemStack stack = getActiveJutsuCastStack(player);
        if (stack.m_41619_()) {
            return false;
        }
        ItemJutsu.JutsuEnum current = ItemJutsu.getCurrentJutsu(stack);
        return (stack.m_41720_() instanceof ItemNinjutsu.RangedItem
                && current == ItemNinjutsu.RASENGAN)
                || (stack.m_41720_() instanceof ItemSenjutsu.RangedItem
                && current == ItemSenjutsu.RASENGAN);
    }

    /**
     * Plans with fewer than four movements never reach this state.
     */
    private static boolean isFourthHandSignReached(ItemJutsu.HandSignPlan handSigns, int ticksUsing) {
        return handSigns.isEnabled()
                && handSigns.getMovementCount() >= 4
                && ticksUsing >= fourthHandSignStartTick(handSigns);
    }

    /**
     * getStartTicks plus two intervals; start 6 and interval 5 give 16.
     */
    private static int fourthHandSignStartTick(ItemJutsu.HandSignPlan handSigns) {
        return handSigns.getStartTicks() + 2 * handSigns.getMovementIntervalTicks();
    }

    /**
     * A synced or predicted cast overrides the live item's plan. Without one, only a player for
     * whom m_6117_ holds has a plan.
     */
    private static ItemJutsu.HandSignPlan getHandSignPlan(AbstractClientPlayer player) {
        SyncedJutsuCast synced = SYNCED_JUTSU_CASTS.get(player.m_19879_());
        if (synced != null) {
            return synced.plan;
        }
        if (!player.m_6117_()) {
            return ItemJutsu.HandSignPlan.NONE;
        }
        return ItemJutsu.getHandSignPlan(player.m_21211_(), player);
    }

    /**
     * With a synced cast, elapsed ticks are now minus its start tick, clamped to
     * 0..Integer.MAX_VALUE. A start tick ahead of the client's clock therefore reads 0, and start
     * 500 at now 520 gives 20. Otherwise the player's m_21252_ value, floored at 0, is used.
     */
    private static int getHandSignTicksUsing(AbstractClientPlayer player, long now) {
        SyncedJutsuCast synced = SYNCED_JUTSU_CASTS.get(player.m_19879_());
        if (synced != null) {
            return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, now - synced.startGameTick));
        }
        return Math.max(0, player.m_21252_());
    }

    private static boolean usesKatonBreathPose(AbstractClientPlayer player) {
        return ItemJutsu.usesKatonBreathPose(ItemJutsu.getCurrentJutsu(getActiveJutsuCastStack(player)));
    }

    /**
     * Prefers the synced cast's stored stack, then the stack in use if it is an ItemJutsu.Base,
     * else the empty-stack constant. It never returns null.
     */
    public static ItemStack getActiveJutsuCastStack(Player player) {
        if (player == null) {
            return ItemStack.f_41583_;
        }
        SyncedJutsuCast synced = SYNCED_JUTSU_CASTS.get(player.m_19879_());
        if (synced != null && !synced.castStack.m_41619_()) {
            return synced.castStack;
        }
        if (player.m_6117_()
                && player.m_21211_().m_41720_() instanceof ItemJutsu.Base) {
            return player.m_21211_();
        }
        return ItemStack.f_41583_;
    }

    /**
     * True for any synced entry, even one with an empty stack, or while an ItemJutsu.Base item is
     * in use.
     */
    public static boolean isJutsuCastActive(Player player) {
        return player != null
                && (SYNCED_JUTSU_CASTS.containsKey(player.m_19879_())
                        || player.m_6117_()
                                && player.m_21211_().m_41720_() instanceof ItemJutsu.Base);
    }

    private static boolean shouldNarutoRun(AbstractClientPlayer player) {
        return !player.m_20159_()
                && !player.m_5833_()
                && !player.m_150110_().f_35935_
                && !player.m_21255_()
                && !player.m_6117_()
                && !player.f_20911_
                && !player.m_20072_()
                && player.m_20142_();
    }

    /**
     * The armed run is chosen when either hand's stack is non-empty.
     */
    private static boolean shouldUseRunOut(AbstractClientPlayer player) {
        return !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
    }

    /**
     * First-person run clips apply only to the local player while it is the m_91288_ entity and
     * the m_92176_().m_90612_() check holds. Remote players always get the third-person variants.
     */
    private static boolean shouldUseFirstPersonRun(AbstractClientPlayer player) {
        Minecraft minecraft = Minecraft.m_91087_();
        return player instanceof LocalPlayer
                && minecraft.m_91288_() == player
                && minecraft.f_91066_.m_92176_().m_90612_();
    }

    /**
     * Sends a PlayerAnimationMessage only when the normalized name differs from LAST_SENT. For
     * example, going from idle into a hand-sign sequence sends nothing, since both normalize to
     * NONE.
     */
    private static void syncLocalState(LocalPlayer player, String desired) {
        String synced = normalizeSyncedAnimation(desired);
        String last = LAST_SENT.getOrDefault(player.m_20148_(), NONE);
        if (!last.equals(synced)) {
            LAST_SENT.put(player.m_20148_(), synced);
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new PlayerAnimationMessage(synced));
        }
    }

    /**
     * First-person runs are reported under their plain names, and hand-sign and combat/ names
     * become NONE. Other names, and null, pass through unchanged.
     */
    private static String normalizeSyncedAnimation(String animation) {
        if (NARUTO_RUN_FIRST_PERSON.equals(animation)) {
            return NARUTO_RUN;
        }
        if (NARUTO_RUN_OUT_FIRST_PERSON.equals(animation)) {
            return NARUTO_RUN_OUT;
        }
        if (HAND_SIGN_START.equals(animation)
                || HAND_SIGN_LOOP.equals(animation)
                || HAND_SIGN_HOLD.equals(animation)
                || HAND_SIGN_TAP.equals(animation)) {
            return NONE;
        }
        if (animation != null && animation.startsWith("combat/")) {
            return NONE;
        }
        return animation;
    }

    @SuppressWarnings("unchecked")
    private static ModifierLayer<IAnimation> getLayer(AbstractClientPlayer player) {
        Object layer = PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER);
        return layer instanceof ModifierLayer<?> ? (ModifierLayer<IAnimation>) layer : null;
    }

    /**
     * These overloads default to speed 1.0, no mirroring and no forced restart.
     */
    private static void setAnimation(AbstractClientPlayer player, String animation) {
        setAnimation(player, animation, 1.0f);
    }

    private static void setAnimation(AbstractClientPlayer player, String animation, float customSpeed) {
        setAnimation(player, animation, customSpeed, false);
    }

    private static void setAnimation(AbstractClientPlayer player, String animation, float customSpeed, boolean mirror) {
        setAnimation(player, animation, customSpeed, mirror, false);
    }

    /**
     * A null or blank name is treated as NONE. Nothing happens when the name already matches
     * CURRENT unless forceRestart is set. If the layer is missing, CURRENT is left untouched as
     * well, so the next call tries again.
     */
    private static void setAnimation(AbstractClientPlayer player, String animation, float customSpeed, boolean mirror, boolean forceRestart) {
        String safe = animation == null || animation.isBlank() ? NONE : animation;
        // shuriken_charge is also mirrored while an item is used from InteractionHand.OFF_HAND.
        boolean effectiveMirror = mirror
                || ("combat/weapon/shuriken_charge".equals(safe)
                        && player.m_6117_()
                        && player.m_7655_() == InteractionHand.OFF_HAND);
        String current = CURRENT.getOrDefault(player.m_20148_(), NONE);
        if (current.equals(safe) && !forceRestart) {
            return;
        }

        ModifierLayer<IAnimation> layer = getLayer(player);
        if (layer == null) {
            return;
        }

        // Fading to null uses the quick combat fade only when leaving a combat clip.
        if (NONE.equals(safe)) {
            layer.replaceAnimationWithFade(
                    AbstractFadeModifier.standardFadeIn(
                            isCombatAnimation(current) ? COMBAT_FADE_TICKS : FADE_TICKS,
                            Ease.INOUTSINE),
                    null,
                    true);
            CURRENT.put(player.m_20148_(), NONE);
            return;
        }

        KeyframeAnimation keyframes = NYDOAnimationResolver.animation(safe);
        // A name the resolver cannot find fades out and records NONE, so the same name is looked
        // up again on the next call.
        if (keyframes == null) {
            layer.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(FADE_TICKS, Ease.INOUTSINE), null, true);
            CURRENT.put(player.m_20148_(), NONE);
            return;
        }

        // Arms show in first person only for the listed jutsu, run and combat/ clips. The right
        // item shows for unmirrored weapon clips, for reused kunai clips with a KUNAI profile, or
        // for the armed first-person run with a non-empty m_21205_ stack. The left item shows for
        // mirrored weapon clips or for the armed run with a non-empty m_21206_ stack.
        boolean showFirstPersonHands = shouldShowFirstPersonHands(safe);
        boolean weaponAnimation = safe.startsWith("combat/weapon/");
        boolean showKunaiItem = WeaponProfileRegistry.profileFor(player.m_21205_()) == WeaponProfileRegistry.KUNAI
                && isReusedKunaiAnimation(safe);
        KeyframeAnimationPlayer playerAnimation = new KeyframeAnimationPlayer(keyframes)
                .setFirstPersonMode(firstPersonModeFor(safe))
                .setFirstPersonConfiguration(new FirstPersonConfiguration()
                        .setShowRightArm(showFirstPersonHands)
                        .setShowLeftArm(showFirstPersonHands)
                        .setShowRightItem(weaponAnimation && !effectiveMirror || showKunaiItem
                                || NARUTO_RUN_OUT_FIRST_PERSON.equals(safe) && !player.m_21205_().m_41619_())
                        .setShowLeftItem(weaponAnimation && effectiveMirror
                                || NARUTO_RUN_OUT_FIRST_PERSON.equals(safe) && !player.m_21206_().m_41619_()));
        IAnimation configuredAnimation;
        // Hand-sign start and loop take the plan's animation speed, and the hold plays at 0.35;
        // none of these is ever mirrored. Otherwise customSpeed applies when it differs from 1.0
        // by more than 0.01.
        if (isHandSignAnimation(safe)) {
            float speed = getHandSignPlan(player).getAnimationSpeed();
            configuredAnimation = withModifiers(player, playerAnimation, speed, false, safe);
        } else if (HAND_SIGN_HOLD.equals(safe)) {
            configuredAnimation = withModifiers(player, playerAnimation, 0.35f, false, safe);
        } else if (Math.abs(customSpeed - 1.0f) > 0.01f) {
            configuredAnimation = withModifiers(player, playerAnimation, customSpeed, effectiveMirror, safe);
        } else if (effectiveMirror) {
            configuredAnimation = withModifiers(player, playerAnimation, 1.0f, true, safe);
        } else {
            configuredAnimation = withModifiers(player, playerAnimation, 1.0f, false, safe);
        }
        // The fade length depends on the incoming clip, and CURRENT is written only after the
        // layer has been handed the replacement.
        layer.replaceAnimationWithFade(
                AbstractFadeModifier.standardFadeIn(fadeTicksFor(safe), Ease.INOUTSINE),
                configuredAnimation,
                true);
        CURRENT.put(player.m_20148_(), safe);
    }

    /**
     * Fades out with the combat fade when the current clip is combat, and records NONE even when
     * the layer is missing.
     */
    private static void clearAnimation(AbstractClientPlayer player) {
        ModifierLayer<IAnimation> layer = getLayer(player);
        if (layer != null) {
            String current = CURRENT.getOrDefault(player.m_20148_(), NONE);
            int fade = isCombatAnimation(current) ? COMBAT_FADE_TICKS : FADE_TICKS;
            layer.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(fade, Ease.INOUTSINE), null, true);
        }
        CURRENT.put(player.m_20148_(), NONE);
    }

    /**
     * Wraps the keyframe player in a fresh inner ModifierLayer, so the whole modifier stack is
     * swapped together with the clip. Modifiers are appended in a fixed order: speed and mirror
     * first, then pose and bend modifiers chosen from the id, then the two item-hand modifiers
     * last. Several can stack; combat/nydo/naruto/slip_dodge, for example, gets both the Naruto
     * and the movement bend modifier.
     */
    private static IAnimation withModifiers(AbstractClientPlayer player, KeyframeAnimationPlayer animation, float speed, boolean mirror, String animationId) {
        ModifierLayer<IAnimation> speedLayer = new ModifierLayer<>(animation, new AbstractModifier[0]);
        // A speed within 0.01 of 1.0 adds no SpeedModifier.
        if (Math.abs(speed - 1.0f) > 0.01f) {
            speedLayer.addModifierLast(new SpeedModifier(speed));
        }
        if (mirror) {
            speedLayer.addModifierLast(new MirrorModifier(true));
        }
        if (animationId != null && animationId.contains("greatsword")) {
            speedLayer.addModifierLast(new NYGreatswordPoseModifier(animationId));
        }
        if (isMatatabiCombatAnimation(animationId)) {
            speedLayer.addModifierLast(new NYMatatabiBendyModifier(animationId));
        }
        if (isNarutoCombatAnimation(animationId)) {
            speedLayer.addModifierLast(new NYNarutoBendyModifier(animationId));
        }
        if (isUchihaCombatAnimation(animationId)) {
            speedLayer.addModifierLast(new NYUchihaBendyModifier(animationId));
        }
        if (isKatonBreathAnimation(animationId)) {
            speedLayer.addModifierLast(new NYKatonBendyModifier(animationId));
        }
        if (isToadSageCombatAnimation(animationId)) {
            speedLayer.addModifierLast(new NYToadSageBendyModifier(animationId));
        }
        if (isTaijutsuStrikeAnimation(animationId)) {
            speedLayer.addModifierLast(new NYTaijutsuBendyModifier(animationId));
        }
        if (isAirDodgeAnimation(animationId)) {
            speedLayer.addModifierLast(new NYMovementBendyModifier(animationId));
        }
        if (isSpiralJutsuAnimation(animationId)) {
            speedLayer.addModifierLast(new NYSpiralJutsuBendyModifier(animationId));
        }
        if (shouldAttachBendyModifier(animationId)) {
            speedLayer.addModifierLast(new NYBendyAnimationModifier(animationId));
        }
        if (NYItemHandFixedOffsets.shouldAttach(player, animationId)) {
            speedLayer.addModifierLast(new NYItemHandFixedOffsetsModifier(player.m_19879_(), animationId));
        }
        if (NYItemHandCalibration.shouldAttach(player, animationId)) {
            speedLayer.addModifierLast(new NYItemHandCalibrationModifier(player.m_19879_(), animationId));
        }
        return speedLayer;
    }

    private static boolean isSpiralJutsuAnimation(String animationId) {
        return RASENGAN_ACTIVATE.equals(animationId)
                || RASENGAN_HOLD.equals(animationId)
                || RASENGAN_RUN_START.equals(animationId)
                || RASENGAN_RUN.equals(animationId)
                || CHIDORI_ACTIVATE.equals(animationId)
                || CHIDORI_FORM.equals(animationId)
                || CHIDORI_HOLD.equals(animationId)
                || CHIDORI_RUN_START.equals(animationId)
                || CHIDORI_RUN.equals(animationId)
                || SPIRAL_JUTSU_ATTACK.equals(animationId)
                || RASENSHURIKEN_CHARGE.equals(animationId)
                || RASENSHURIKEN_RAISE.equals(animationId)
                || RASENSHURIKEN_THROW.equals(animationId);
    }

    private static boolean isMatatabiCombatAnimation(String animationId) {
        return animationId != null && animationId.startsWith("combat/nydo/matatabi/");
    }

    private static boolean isNarutoCombatAnimation(String animationId) {
        return animationId != null && animationId.startsWith("combat/nydo/naruto/");
    }

    private static boolean isUchihaCombatAnimation(String animationId) {
        return animationId != null && animationId.startsWith("combat/nydo/uchiha/");
    }

    private static boolean isKatonBreathAnimation(String animationId) {
        return KATON_BREATH_HOLD.equals(animationId)
                || KATON_GREAT_FIREBALL_RELEASE.equals(animationId)
                || KATON_GREAT_ANNIHILATION.equals(animationId)
                || KATON_GREAT_FLAME_SUSTAIN.equals(animationId)
                || KATON_HIDING_ASH_RELEASE.equals(animationId);
    }

    private static boolean isToadSageCombatAnimation(String animationId) {
        return animationId != null && animationId.startsWith("combat/nydo/frog_mode/");
    }

    private static boolean isTaijutsuStrikeAnimation(String animationId) {
        if (animationId == null || !animationId.startsWith("combat/nydo/")) {
            return false;
        }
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

    private static boolean isMovementAnimation(String animationId) {
        return NARUTO_RUN.equals(animationId)
                || NARUTO_RUN_OUT.equals(animationId)
                || NARUTO_RUN_FIRST_PERSON.equals(animationId)
                || NARUTO_RUN_OUT_FIRST_PERSON.equals(animationId)
                || DOUBLE_JUMP.equals(animationId)
                || "movement/nydo/jump_second".equals(animationId);
    }

    private static boolean isReusedKunaiAnimation(String animationId) {
        return "combat/nydo/core/stance_neutral".equals(animationId)
                || "combat/nydo/core/guard_walk".equals(animationId)
                || "combat/nydo/core/guard_hold".equals(animationId)
                || "combat/nydo/core/guard_impact".equals(animationId)
                || "combat/licensed_boundless/quick_jab".equals(animationId)
                || "combat/licensed_boundless/turning_hook".equals(animationId)
                || "combat/licensed_boundless/rising_uppercut".equals(animationId)
                || "combat/licensed_boundless/rotating_kick".equals(animationId)
                || "combat/nydo/core/dash_strike".equals(animationId);
    }

    /**
     * Any greatsword id is excluded first, because contains("sword") below would otherwise match
     * it; such ids get NYGreatswordPoseModifier in withModifiers instead.
     */
    private static boolean shouldAttachBendyModifier(String animationId) {
        if (animationId == null || animationId.isBlank()) {
            return false;
        }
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

    /**
     * Fade-in length per clip. Shinra releases and the Rasengan and Chidori holds get 1 tick,
     * Shinra charges 6, other spiral jutsu 2 and the listed combat idle, guard and greatsword
     * carry poses 2. Other combat clips get COMBAT_FADE_TICKS and everything else FADE_TICKS. For
     * example, combat/nydo/basic/straight_right fades in over 1 tick and
     * combat/nydo/core/guard_hold over 2.
     */
    private static int fadeTicksFor(String animation) {
        if (SHINRA_RELEASE_SINGLE.equals(animation) || SHINRA_RELEASE_DUAL.equals(animation)) {
            return 1;
        }
        if (SHINRA_CHARGE_SINGLE.equals(animation) || SHINRA_CHARGE_DUAL.equals(animation)) {
            return 6;
        }
        if (RASENGAN_HOLD.equals(animation) || CHIDORI_HOLD.equals(animation)) {
            return 1;
        }
        if (isSpiralJutsuAnimation(animation)) {
            return 2;
        }
        if (isCombatAnimation(animation)) {
            return "combat/nydo/core/stance_neutral".equals(animation)
                    || "combat/nydo/core/guard_hold".equals(animation)
                    || "combat/nydo/core/guard_walk".equals(animation)
                    || "movement/nydo/combat_walk".equals(animation)
                    || "combat/nydo/naruto/stance_ready".equals(animation)
                    || "combat/nydo/naruto/guard_cross".equals(animation)
                    || "combat/nydo/uchiha/stance_ready".equals(animation)
                    || "combat/nydo/uchiha/guard_cross".equals(animation)
                    || "combat/weapon/greatsword_idle".equals(animation)
                    || "combat/weapon/greatsword_walk".equals(animation)
                    || "combat/weapon/greatsword_run".equals(animation)
                    || "combat/weapon/greatsword_guard".equals(animation)
                    || "combat/weapon/sword_guard".equals(animation)
                    ? 2 : COMBAT_FADE_TICKS;
        }
        return FADE_TICKS;
    }

    /**
     * Air-dodge clips get NYMovementBendyModifier and, when started through
     * applySyncedCombatAnimation while m_20096_() is false, an AirDodgeHold.
     */
    private static boolean isAirDodgeAnimation(String animation) {
        return "combat/licensed_boundless/forward_handspring".equals(animation)
                || "movement/licensed_boundless/forward_roll".equals(animation)
                || "movement/licensed_boundless/backward_roll".equals(animation)
                || "combat/licensed_boundless/aerial_flip_kick".equals(animation)
                || "combat/licensed_boundless/flying_drop_kick".equals(animation)
                || "combat/licensed_boundless/rotating_kick".equals(animation)
                || "combat/licensed_boundless/aerial_double_kick".equals(animation)
                || "combat/nydo/naruto/scramble_dodge".equals(animation)
                || "combat/nydo/naruto/slip_dodge".equals(animation)
                || "combat/nydo/uchiha/spiral_evade".equals(animation)
                || "combat/nydo/uchiha/afterimage_flip".equals(animation);
    }

    /**
     * Any combat/ name counts, plus the forward and backward rolls and landing_recovery under
     * movement/. The result selects the 1-tick fade when leaving a clip and feeds the fade table.
     */
    private static boolean isCombatAnimation(String animation) {
        return animation != null
                && (animation.startsWith("combat/")
                        || "combat/licensed_boundless/forward_handspring".equals(animation)
                        || "movement/licensed_boundless/forward_roll".equals(animation)
                        || "movement/licensed_boundless/backward_roll".equals(animation)
                        || "combat/licensed_boundless/aerial_flip_kick".equals(animation)
                        || "movement/nydo/landing_recovery".equals(animation)
                        || "combat/licensed_boundless/flying_drop_kick".equals(animation)
                        || "combat/licensed_boundless/counter_kick".equals(animation)
                        || "combat/licensed_boundless/rotating_kick".equals(animation)
                        || "combat/licensed_boundless/aerial_double_kick".equals(animation));
    }

    /**
     * Only start and loop follow the plan's speed; HAND_SIGN_HOLD gets its own fixed speed in
     * setAnimation.
     */
    private static boolean isHandSignAnimation(String animation) {
        return HAND_SIGN_START.equals(animation) || HAND_SIGN_LOOP.equals(animation);
    }

    private static FirstPersonMode firstPersonModeFor(String animation) {
        return shouldShowFirstPersonHands(animation)
                ? FirstPersonMode.THIRD_PERSON_MODEL
                : FirstPersonMode.NONE;
    }

    /**
     * Expects a non-null name, which setAnimation guarantees, since the last check calls
     * startsWith on it.
     */
    private static boolean shouldShowFirstPersonHands(String animation) {
        return NARUTO_RUN_FIRST_PERSON.equals(animation)
                || NARUTO_RUN_OUT_FIRST_PERSON.equals(animation)
                || HAND_SIGN_START.equals(animation)
                || HAND_SIGN_LOOP.equals(animation)
                || HAND_SIGN_HOLD.equals(animation)
                || HAND_SIGN_TAP.equals(animation)
                || CHAKRA_CHARGE.equals(animation)
                || CHAKRA_CHARGE_LOOP.equals(animation)
                || RASENSHURIKEN_CHARGE.equals(animation)
                || RASENSHURIKEN_RAISE.equals(animation)
                || RASENSHURIKEN_THROW.equals(animation)
                || JUTSU_FORWARD_ARM_HOLD.equals(animation)
                || RASENGAN_ACTIVATE.equals(animation)
                || RASENGAN_HOLD.equals(animation)
                || RASENGAN_RUN_START.equals(animation)
                || RASENGAN_RUN.equals(animation)
                || CHIDORI_ACTIVATE.equals(animation)
                || CHIDORI_FORM.equals(animation)
                || CHIDORI_HOLD.equals(animation)
                || CHIDORI_RUN_START.equals(animation)
                || CHIDORI_RUN.equals(animation)
                || SPIRAL_JUTSU_ATTACK.equals(animation)
                || LAUNCH_FLIGHT.equals(animation)
                || SHINRA_CHARGE_SINGLE.equals(animation)
                || SHINRA_CHARGE_DUAL.equals(animation)
                || SHINRA_RELEASE_SINGLE.equals(animation)
                || SHINRA_RELEASE_DUAL.equals(animation)
                || animation.startsWith("combat/");
    }

    /**
     * Builds the HUD snapshot for the local player's hand-sign cast, or null when there is no
     * local player or level or the plan is not enabled. Timing comes from the same plan and
     * elapsed-tick source as the animation, so the HUD and the pose advance together.
     */
    public static JutsuCastHudState getLocalJutsuCastHudState() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return null;
        }
        ItemJutsu.HandSignPlan plan = getHandSignPlan(player);
        if (!plan.isEnabled()) {
            return null;
        }
        ItemStack stack = findLocalJutsuStack(player);
        ItemJutsu.JutsuEnum jutsu = ItemJutsu.getCurrentJutsu(stack);
        int elapsedTicks = getHandSignTicksUsing(player, minecraft.f_91073_.m_46467_());
        return new JutsuCastHudState(jutsu, plan.getMovementCount(), plan.getMovementIntervalTicks(),
                elapsedTicks, plan.getSequenceTicks());
    }

    /**
     * Falls back from the active cast stack to m_21205_() and then m_21206_(), taking the first
     * with a non-null current jutsu, else the empty stack.
     */
    private static ItemStack findLocalJutsuStack(LocalPlayer player) {
        ItemStack active = getActiveJutsuCastStack(player);
        if (ItemJutsu.getCurrentJutsu(active) != null) {
            return active;
        }
        ItemStack mainHand = player.m_21205_();
        if (ItemJutsu.getCurrentJutsu(mainHand) != null) {
            return mainHand;
        }
        ItemStack offhand = player.m_21206_();
        return ItemJutsu.getCurrentJutsu(offhand) != null ? offhand : ItemStack.f_41583_;
    }

    public record JutsuCastHudState(ItemJutsu.JutsuEnum jutsu, int movementCount,
            int movementIntervalTicks, int elapsedTicks, int sequenceTicks) {
        /**
         * A movement counts as completed from its first tick: 1 plus (elapsed - 1) / interval,
         * capped at movementCount, with the interval floored at 1. With 4 movements, interval 5
         * and 11 elapsed ticks this gives 1 + 10/5 = 3; at 0 elapsed it gives 0.
         */
        public int completedMovements() {
            if (movementCount <= 0 || elapsedTicks < 1) {
                return 0;
            }
            return Math.min(movementCount,
                    1 + (elapsedTicks - 1) / Math.max(1, movementIntervalTicks));
        }

        /**
         * Ready once elapsed ticks reach the full sequence and the plan has at least one movement.
         */
        public boolean ready() {
            return movementCount > 0 && elapsedTicks >= sequenceTicks;
        }

        /**
         * Fraction of the sequence elapsed, capped at 1; a non-positive sequence length counts as
         * complete. Example: 15 of 20 ticks gives 0.75.
         */
        public float progress() {
            return sequenceTicks <= 0 ? 1.0f : Math.min(1.0f, (float) elapsedTicks / sequenceTicks);
        }
    }

    /**
     * Earliest tick at which tickPlayer may end an air-dodge one-shot. The name is stored, but
     * only minEndTick is read here.
     */
    private record AirDodgeHold(String animation, long minEndTick) {
    }

    /**
     * One cast session per entity. All fields except the two use-tracking ones are fixed at
     * creation, with a null source defaulting to PHYSICAL and a null stack to the empty stack.
     */
    private static final class SyncedJutsuCast {
        private final ItemJutsu.HandSignPlan plan;
        private final long startGameTick;
        private final long receivedTick;
        private final ItemJutsu.HandSignCastSource source;
        private final long sessionId;
        private final ItemStack castStack;
        /**
         * Set once a tick of matching item use is seen. This switches validateSyncedJutsuCast from
         * the 40-tick start grace to the 3-tick stop grace.
         */
        private boolean observedUsingItem;
        private long lastMatchingUseTick;

        private SyncedJutsuCast(ItemJutsu.HandSignPlan plan, long startGameTick, long receivedTick,
                ItemJutsu.HandSignCastSource source, long sessionId, ItemStack castStack) {
            this.plan = plan;
            this.startGameTick = startGameTick;
            this.receivedTick = receivedTick;
            this.source = source == null ? ItemJutsu.HandSignCastSource.PHYSICAL : source;
            this.sessionId = sessionId;
            this.castStack = castStack == null ? ItemStack.f_41583_ : castStack.m_41777_();
            // Starting at receivedTick gives the stop grace a defined base before any use is seen.
            this.lastMatchingUseTick = receivedTick;
        }
    }
}
