/*
 * Refreshes an NPC's boss bar on each combat tick while canTrack passes, and clears it otherwise.
 * Players are only ever added in combatTick; stopTracking and clear are the removal paths.
 */
package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Keeps an NPC's boss bar in sync with its health and the players it is fighting. */
public final class NYDONpcBossBarLifecycle {
    private NYDONpcBossBarLifecycle() {
    }

    public static void combatTick(Mob actor, ServerBossEvent bossBar) {
        if (!canTrack(actor)) {
            clear(bossBar);
            return;
        }
        // Max health is floored at 1 so the division never uses zero or a negative, and the ratio
        // is clamped into 0..1.
        float maxHealth = Math.max(1f, actor.m_21233_());
        bossBar.m_6456_(actor.m_5446_());
        bossBar.m_142711_(Mth.m_14036_(actor.m_21223_() / maxHealth, 0f, 1f));
        bossBar.m_8321_(true);
        trackPlayer(bossBar, actor.m_5448_());
        LivingEntity attacker = actor.m_21188_();
        // The attacker is skipped when it is the same object as the target, which avoids a second
        // add.
        if (attacker != actor.m_5448_()) trackPlayer(bossBar, attacker);
    }

    public static void stopTracking(ServerBossEvent bossBar, ServerPlayer player) {
        bossBar.m_6539_(player);
    }

    public static void clear(ServerBossEvent bossBar) {
        bossBar.m_8321_(false);
        bossBar.m_7706_();
    }

    private static boolean canTrack(Mob actor) {
        return !actor.m_9236_().m_5776_() && actor.m_6084_() && !actor.m_213877_();
    }

    private static void trackPlayer(ServerBossEvent bossBar, @Nullable LivingEntity candidate) {
        // Only a ServerPlayer that passes all three checks is added; a null candidate adds
        // nothing.
        if (candidate instanceof ServerPlayer player
                && player.m_6084_()
                && !player.m_213877_()
                && !player.m_5833_()) {
            bossBar.m_6543_(player);
        }
    }
}
