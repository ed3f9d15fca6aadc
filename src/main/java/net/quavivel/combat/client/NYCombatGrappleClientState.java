/*
 * Keeps the client's copy of grapple sessions announced by the server, keyed by session id. apply
 * stores or replaces a snapshot, or removes it when the session ended; forEntity finds a session
 * in which an entity is attacker or victim; and tick drops sessions once the level's game time
 * passes their timeout by more than 8 ticks, or all of them when no level is loaded.
 */
package net.quavivel.combat.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.combat.grapple.CombatGrapplePhase;

/**
 * Client-side mirror of active grapple sessions.
 */
@OnlyIn(Dist.CLIENT)
public final class NYCombatGrappleClientState {
    private static final Map<Long, Snapshot> SESSIONS = new HashMap<>();

    private NYCombatGrappleClientState() {
    }

    public static void apply(
        long sessionId,
        int attackerId,
        int victimId,
        CombatGrapplePhase phase,
        long serverTick,
        long timeoutTick,
        float relativeX,
        float relativeY,
        float relativeZ,
        float victimYaw,
        boolean ended
    ) {
        // An ended session is removed rather than stored, so stale snapshots do not wait for the
        // timeout sweep.
        if (ended) {
            SESSIONS.remove(sessionId);
            return;
        }
        SESSIONS.put(sessionId, new Snapshot(sessionId, attackerId, victimId, phase, serverTick, timeoutTick,
            relativeX, relativeY, relativeZ, victimYaw));
    }

    /**
     * Returns the first match in HashMap iteration order, so if an entity appears in several
     * sessions which one comes back is unspecified; null when none match.
     */
    public static Snapshot forEntity(int entityId) {
        for (Snapshot snapshot : SESSIONS.values()) {
            if (snapshot.attackerId == entityId || snapshot.victimId == entityId) {
                return snapshot;
            }
        }
        return null;
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            SESSIONS.clear();
            return;
        }
        long now = minecraft.f_91073_.m_46467_();
        // Grace of 8 ticks past timeoutTick: with timeoutTick 100 a session is kept through game
        // time 108 and removed at 109.
        SESSIONS.entrySet().removeIf(entry -> now > entry.getValue().timeoutTick + 8L);
    }

    public record Snapshot(
        long sessionId,
        int attackerId,
        int victimId,
        CombatGrapplePhase phase,
        long serverTick,
        long timeoutTick,
        float relativeX,
        float relativeY,
        float relativeZ,
        float victimYaw
    ) {
    }
}
