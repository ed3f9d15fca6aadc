/*
 * Tracks consecutive blocked hits for each attacker and defender pair on each server. Every block
 * made within the reset window of the previous one raises pressure by one, up to a cap. Each
 * recorded block pushes the attacker away from the defender and, at pressure 1 or more, costs
 * player attackers stamina. Once pressure reaches 3, allowsBlockedTransition refuses until the
 * entry expires. tickCleanup and clear remove stale entries.
 */
package net.quavivel.combat.guard;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;

public final class CombatGuardPressureManager {
    private static final int MAX_PRESSURE = 5;
    /**
     * Window, in ticks after each block, in which the next block from the same pair escalates
     * instead of starting over.
     */
    private static final long RESET_TICKS = 28L;
    /**
     * Keyed by server instance as well as both UUIDs, so entries from different servers in the
     * same process stay apart.
     */
    private static final Map<Key, State> PRESSURE = new ConcurrentHashMap<>();
    public static int recordBlock(LivingEntity attacker, ServerPlayer defender, long now) {
        // Records nothing and returns 0 when either entity is missing, the attacker has no server,
        // or the two are in different levels.
        if (attacker == null || defender == null || attacker.m_20194_() == null || attacker.m_9236_() != defender.m_9236_()) return 0;
        Key key = new Key(attacker.m_20194_(), attacker.m_20148_(), defender.m_20148_());
        State state = PRESSURE.compute(key, (ignored, current) -> {
            // The first block, or one after expiry, stores 0, so the fourth block in a chain is
            // the first to reach 3. Block at 100 stores expiry 128; a block at 128 still
            // escalates, one at 129 resets to 0.
            int value = current == null || now > current.expiresAt ? 0 : Math.min(MAX_PRESSURE, current.pressure + 1);
            return new State(value, now + RESET_TICKS);
        });
        applyAttackerDisadvantage(attacker, defender, state.pressure, now);
        return state.pressure;
    }
    public static boolean allowsBlockedTransition(LivingEntity attacker, LivingEntity defender, long now) {
        if (attacker == null || defender == null || attacker.m_20194_() == null) return true;
        State state = PRESSURE.get(new Key(attacker.m_20194_(), attacker.m_20148_(), defender.m_20148_()));
        return state == null || now > state.expiresAt || state.pressure < 3;
    }
    public static void tickCleanup(MinecraftServer server, long now) {
        // Sweeps only once every 20 ticks, and only for this server's expired entries.
        if (server == null || now % 20L != 0L) return;
        PRESSURE.entrySet().removeIf(entry -> entry.getKey().server == server && now > entry.getValue().expiresAt);
    }
    public static void clear(MinecraftServer server) {
        if (server != null) PRESSURE.keySet().removeIf(key -> key.server == server);
    }
    private static void applyAttackerDisadvantage(LivingEntity attacker, ServerPlayer defender, int pressure, long now) {
        Vec3 away = horizontal(attacker.m_20182_().m_82546_(defender.m_20182_()));
        // Push strength grows with pressure: 0.060 at 0, 0.195 at 3, 0.285 at the cap of 5; from 3
        // on, a small upward push is added.
        double knockback = 0.060D + pressure * 0.045D;
        // Skipped when both stand at the same horizontal spot, because horizontal() then returns
        // the zero vector.
        if (away.m_82556_() > 0.0D) {
            attacker.m_5997_(away.f_82479_ * knockback, pressure >= 3 ? 0.035D : 0.0D, away.f_82481_ * knockback);
            attacker.f_19864_ = true;
        }
        if (pressure > 0 && attacker instanceof ServerPlayer player) {
            NYCombatState state = NYCombatManager.getState(player);
            // Spends 1 + pressure stamina, e.g. 3 at pressure 2, passing 8 + 2 × pressure as the
            // third argument.
            state.trySpendStamina(1 + pressure, now, 8 + pressure * 2);
            NYCombatManager.syncState(player);
        }
    }
    /**
     * Drops the vertical component and normalizes; vectors with a flat squared length under 0.0001
     * become the zero vector instead.
     */
    private static Vec3 horizontal(Vec3 vector) { Vec3 flat = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_); return flat.m_82556_() < 0.0001D ? Vec3.f_82478_ : flat.m_82541_(); }
    private CombatGuardPressureManager() {}
    private record Key(MinecraftServer server, UUID attackerId, UUID defenderId) {}
    private record State(int pressure, long expiresAt) {}
}
