/*
 * Static helpers for a trading NPC: isValidCustomer decides whether a player still counts as the
 * customer, and freeze clears the NPC's targets, stops its navigation and horizontal motion, and
 * turns it toward that player.
 */
package net.quavivel.system;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Holds a trading NPC in place and keeps it facing its customer.
 */
public final class NpcTradingStasis {
    private NpcTradingStasis() {
    }

    public static boolean isValidCustomer(Mob npc, @Nullable Player customer) {
        // The distance is compared squared, so 64 allows up to 8 blocks; a dead or spectating
        // player, or one in another level, fails.
        return customer != null && customer.m_6084_() && !customer.m_5833_() && customer.m_9236_() == npc.m_9236_() && npc.m_20280_(customer) <= 64.0D;
    }

    public static void freeze(Mob npc, @Nullable Player customer) {
        if (!npc.m_6084_()) {
            return;
        }
        npc.m_6710_(null);
        npc.m_6703_(null);
        npc.m_21573_().m_26573_();
        npc.m_21566_().m_6849_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), 0.0D);
        Vec3 motion = npc.m_20184_();
        // Only x and z are zeroed, and only when they are not already zero; vertical motion is
        // kept.
        if (motion.f_82479_ != 0.0D || motion.f_82481_ != 0.0D) {
            npc.m_20334_(0.0D, motion.f_82480_, 0.0D);
        }
        npc.m_6858_(false);
        if (customer != null) {
            npc.m_21391_(customer, 30.0F, 30.0F);
            npc.m_21563_().m_24960_(customer, 30.0F, 30.0F);
            npc.f_20883_ = npc.m_146908_();
        }
    }
}
