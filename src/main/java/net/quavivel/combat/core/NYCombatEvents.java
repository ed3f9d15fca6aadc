/*
 * Hooks Forge game events into the server-side combat systems. The server tick drives the
 * coordinator and records lag-compensation snapshots. Hurt, knockback, jump, item-use, block-click
 * and attack events are filtered or cancelled according to guard, reaction and combat-mode state.
 * Login, respawn, dimension change and tracking push combat state to clients. Clone, logout,
 * death, level unload and server stop drop per-player or per-level records through clearTransient,
 * NYCombatManager.forget and the coordinator.
 */
package net.quavivel.combat.core;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.air.CombatAirManager;
import net.quavivel.combat.charge.CombatChargeManager;
import net.quavivel.combat.grapple.CombatGrappleManager;
import net.quavivel.combat.guard.GuardManager;
import net.quavivel.combat.input.CombatInputSecurity;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.lockon.LockOnManager;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.reaction.CombatPoiseManager;
import net.quavivel.combat.reaction.CombatReactionManager;
import net.quavivel.combat.skill.CombatSkillContext;
import net.quavivel.combat.skill.CombatSkillEffectRegistry;
import net.quavivel.combat.skill.CombatSkillTrigger;
import net.quavivel.combat.stylefight.effects.MatatabiStyleEffects;
import net.quavivel.combat.target.CombatLagCompensation;

/**
 * Registered as a Forge event-bus subscriber under the voidscythe mod id, so the static handlers
 * below are picked up.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public final class NYCombatEvents {
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires the tick in both the START and END phases; handling only END runs the combat
        // tick once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        CombatServerCoordinator.tick(event.getServer());
        // Snapshots are recorded after the combat tick, one for each level the server returns,
        // keyed by that level's game time.
        for (ServerLevel level : event.getServer().m_129785_()) {
            CombatLagCompensation.record(level, level.m_46467_());
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Guard handling runs first, so the checks below see any cancellation or reduced amount it
        // sets.
        GuardManager.handleLivingHurt(event);
        if (event.isCanceled() || event.getAmount() <= 0.0F || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        NYCombatState state = NYCombatManager.getState(player);
        // Taking damage in combat mode interrupts a charging attack and drops perfect-footwork
        // state. It also fires DAMAGE_TAKEN skill effects with a LIGHT intent type.
        if (state.isEnabled()) {
            CombatChargeManager.cancel(player, state, CombatOutcome.INTERRUPTED);
            state.clearPerfectFootwork();
            CombatSkillEffectRegistry.onDamageTaken(CombatSkillContext.intent(CombatSkillTrigger.DAMAGE_TAKEN, player, state, CombatIntentType.LIGHT));
        }
    }

    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        GuardManager.handleLivingKnockBack(event);
    }

    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        // When the reaction manager blocks jumping, upward velocity is cut to zero, horizontal
        // motion stays, and f_19812_ is set.
        if (!event.getEntity().m_9236_().m_5776_() && CombatReactionManager.blocksJump(event.getEntity())) {
            Vec3 motion = event.getEntity().m_20184_();
            event.getEntity().m_20334_(motion.f_82479_, Math.min(0.0, motion.f_82480_), motion.f_82481_);
            event.getEntity().f_19812_ = true;
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Item use is cancelled while the reaction manager blocks use.
        if (!event.getEntity().m_9236_().m_5776_() && CombatReactionManager.blocksUse(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A joining player receives their combat state, lock-on, progression and visual state.
            NYCombatManager.syncState(player);
            NYCombatManager.syncLockOn(player);
            NYCombatProgression.syncToClient(player);
            NYCombatManager.syncVisualState(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        NYCombatProgression.copyToClone(event.getOriginal(), event.getEntity());
        // Besides progression, only the NYCombatMode flag is copied into the new player's
        // persistent data.
        event.getEntity().getPersistentData().m_128379_(
                "NYCombatMode",
                event.getOriginal().getPersistentData().m_128471_("NYCombatMode")
        );
        // The old player object's transient combat data is then cleared without a lock-on resync,
        // and its state is forgotten.
        if (event.getOriginal() instanceof ServerPlayer original) {
            clearTransient(original, false);
            NYCombatManager.forget(original);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Lock-on is resynced inside clearTransient; the other syncs follow it.
            clearTransient(player, true);
            NYCombatManager.syncState(player);
            NYCombatProgression.syncToClient(player);
            NYCombatManager.syncVisualState(player);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only player-to-player tracking sends visual state, and only to the viewer.
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer tracked) {
            NYCombatManager.syncVisualStateTo(tracked, viewer);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().m_5776_()) {
            return;
        }
        NYCombatState state = NYCombatManager.getState(player);
        if (!state.isEnabled()) {
            return;
        }
        // With combat mode on, left-clicking a block is cancelled outright.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().m_5776_()) {
            return;
        }
        NYCombatState state = NYCombatManager.getState(player);
        // Vanilla attacks are cancelled in combat mode unless the jutsu compatibility check lets
        // this one through.
        if (state.isEnabled() && !NYCombatJutsuCompat.shouldBypassCombatAttack(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // No resync on logout, because the player's state is forgotten right after.
            clearTransient(player, false);
            NYCombatManager.forget(player);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Changing dimension drops transient combat data, then resyncs lock-on, state and
            // visuals.
            clearTransient(player, true);
            NYCombatManager.syncState(player);
            NYCombatManager.syncLockOn(player);
            NYCombatManager.syncVisualState(player);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // A dying player is cleared and forgotten. Any other entity is removed from the grapple,
        // air, reaction, poise and Matatabi records.
        if (event.getEntity() instanceof ServerPlayer player) {
            clearTransient(player, false);
            NYCombatManager.forget(player);
        } else {
            CombatGrappleManager.clearParticipant(event.getEntity());
            CombatAirManager.clearParticipant(event.getEntity());
            CombatReactionManager.clear(event.getEntity());
            CombatPoiseManager.clear(event.getEntity());
            MatatabiStyleEffects.clearParticipant(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // When the air manager reports fall protection for the entity, fall distance and the
        // damage multiplier are both set to zero, so no fall damage is taken.
        if (!event.getEntity().m_9236_().m_5776_() && CombatAirManager.consumeFallProtection(event.getEntity())) {
            event.setDistance(0.0F);
            event.setDamageMultiplier(0.0F);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only server levels with a server are handled. Their dimension-scoped manager data and
        // lag-compensation history are dropped, and every player still in the level is cleared and
        // forgotten.
        if (event.getLevel() instanceof ServerLevel level && level.m_7654_() != null) {
            CombatServerCoordinator.clearDimension(level.m_7654_(), level.m_46472_());
            CombatLagCompensation.clear(level);
            for (ServerPlayer player : level.m_6907_()) {
                clearTransient(player, false);
                NYCombatManager.forget(player);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Server stop clears every manager the coordinator knows.
        CombatServerCoordinator.clearServer(event.getServer());
    }

    /**
     * Resets one player's transient combat records in order: manager participation first, then the
     * state's attack, charge, buffered input, guard, combo and aim hint, then lock-on. resyncLock
     * is true only on respawn and dimension change, where the player stays online and must learn
     * of the cleared lock-on.
     */
    private static void clearTransient(ServerPlayer player, boolean resyncLock) {
        CombatGrappleManager.clearParticipant(player);
        CombatAirManager.clearParticipant(player);
        CombatReactionManager.clear(player);
        CombatPoiseManager.clear(player);
        CombatInputSecurity.forget(player);
        MatatabiStyleEffects.clearParticipant(player);
        NYCombatState state = NYCombatManager.getState(player);
        state.setActiveAttack(null);
        state.clearChargedAttack();
        state.clearBufferedInput();
        state.setGuarding(false);
        state.resetCombo();
        state.clearAimHint();
        LockOnManager.clear(player, state, false);
        if (resyncLock) {
            NYCombatManager.syncLockOn(player);
        }
    }

    private NYCombatEvents() {
    }
}
