/*
 * Decides whether a player's armored attack absorbs an incoming hit reaction by spending a
 * per-action poise pool. absorbsReaction computes the pool the first time a given action instance
 * is hit, then subtracts each hit from what is left, so the pool never refills within one action.
 * Pools are stored per server and per player UUID under the STATES lock. cleanup prunes stale
 * entries every 40 ticks, and the clear methods drop a single entity or a whole server.
 */
package net.quavivel.combat.reaction;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.skill.CombatSkillContext;
import net.quavivel.combat.skill.CombatSkillEffectRegistry;
import net.quavivel.combat.skill.CombatSkillTrigger;

public final class CombatPoiseManager {
    /**
     * Per-server tables with weak server keys; every access, including the inner
     * ConcurrentHashMap, happens inside synchronized (STATES).
     */
    private static final Map<MinecraftServer, Map<UUID, PoiseState>> STATES = new WeakHashMap<>();

    public static boolean absorbsReaction(LivingEntity target, int poiseDamage, long gameTime) {
        // Only server players can absorb. Zero or negative poise damage always returns false and
        // leaves the pool untouched.
        if (!(target instanceof ServerPlayer player) || poiseDamage <= 0 || player.m_20194_() == null) return false;
        NYCombatState state = NYCombatManager.getState(player);
        ActiveCombatAttack active = state.getActiveAttack();
        if (active == null || !active.definition().hasArmorAt(active.elapsed(gameTime))) return false;
        // Capacity is the action's armorPoise plus 1.5 times the attribute value, floored and
        // never negative. For example, armorPoise 10 and attribute 4.2 give 10 + floor(6.3) = 16
        // before skill modifiers.
        int capacity = active.definition().armorPoise() + Math.max(0, (int) Math.floor(player.m_21133_(Attributes.f_22285_) * 1.5D));
        capacity = CombatSkillEffectRegistry.modifyPoise(CombatSkillContext.action(
                CombatSkillTrigger.ACTION_EVENT, player, state, active.definition(), active, CombatIntentType.LIGHT), capacity);
        synchronized (STATES) {
            Map<UUID, PoiseState> serverStates = STATES.computeIfAbsent(player.m_20194_(), ignored -> new ConcurrentHashMap<>());
            PoiseState previous = serverStates.get(player.m_20148_());
            // A stored pool from a different action instance is discarded, so a new attack starts
            // at full capacity.
            int current = previous == null || previous.actionInstanceId != active.actionInstanceId()
                    ? capacity : previous.current;
            current -= poiseDamage;
            serverStates.put(player.m_20148_(), new PoiseState(active.actionInstanceId(), current, gameTime));
            // The pool may go negative and is still stored. Continuing the example, hits of 10
            // leave 6 (absorbed) and then -4 (not absorbed), and every later hit on that action
            // also fails.
            return current > 0;
        }
    }

    public static void cleanup(MinecraftServer server, long gameTime) {
        // Runs only on ticks divisible by 40. An entry is dropped once its last hit is more than
        // 80 ticks old, or when the server lookup finds nothing for its UUID.
        if (server == null || gameTime % 40L != 0L) return;
        synchronized (STATES) {
            Map<UUID, PoiseState> serverStates = STATES.get(server);
            if (serverStates != null) serverStates.entrySet().removeIf(entry ->
                    gameTime - entry.getValue().lastHitTick > 80L || server.m_6846_().m_11259_(entry.getKey()) == null);
        }
    }

    public static void clear(LivingEntity entity) {
        if (entity == null || entity.m_20194_() == null) return;
        synchronized (STATES) {
            Map<UUID, PoiseState> serverStates = STATES.get(entity.m_20194_());
            if (serverStates != null) serverStates.remove(entity.m_20148_());
        }
    }

    public static void clear(MinecraftServer server) {
        if (server == null) return;
        synchronized (STATES) {
            STATES.remove(server);
        }
    }

    private CombatPoiseManager() {
    }

    /**
     * actionInstanceId ties the pool to one attack, and lastHitTick drives the 80-tick expiry in
     * cleanup.
     */
    private record PoiseState(long actionInstanceId, int current, long lastHitTick) {
    }
}
