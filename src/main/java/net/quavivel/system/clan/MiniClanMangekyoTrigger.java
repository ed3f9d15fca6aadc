package net.quavivel.system.clan;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.PlayerTracker;
import net.quavivel.procedure.ProcedureKGDistribution;

/**
 * Despertar del Mangekyō por muerte de un compañero: si muere un miembro de un
 * mini-clan puro Uchiha con relación suficiente, cada compañero Uchiha cercano
 * que vea la muerte intenta despertar el Mangekyō. Se omite si la muerte no tiene
 * causante o si el asesino pertenece al mismo mini-clan.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public final class MiniClanMangekyoTrigger {

    /** Ticks mínimos de pertenencia al mini-clan. */
    private static final long MIN_RELATION_TICKS = 12L * 3000L;
    /** Distancia² máxima para presenciar la muerte (32 bloques). */
    private static final double WITNESS_RANGE_SQR = 32.0 * 32.0;

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer dead)) return;
        MinecraftServer server = dead.m_20194_();
        if (server == null) return;
        ClanSavedData data = ClanSavedData.get(server);
        MiniClan clan = data.getMiniClanOf(dead.m_20148_());
        // The clan must be pure Uchiha as a whole, not just the dead member.
        if (clan == null || !clan.esPuro() || !"uchiha".equals(clan.claseSangrePura())) return;
        // Both the dead player's current blood clan and the snapshot stored for the member must be
        // Uchiha, so a blood change after joining disqualifies.
        if (!"uchiha".equals(ClanData.getClanId(dead))
                || !"uchiha".equals(clan.sangreSnapshot(dead.m_20148_()))) return;

        long now = dead.m_9236_().m_46467_();
        // MIN_RELATION_TICKS is 12 × 3000 = 36000 ticks, 30 minutes at 20 ticks per second of
        // membership.
        if (clan.memberAge(dead.m_20148_(), now) < MIN_RELATION_TICKS) return;

        Entity src = e.getSource().m_7639_();
        Entity direct = e.getSource().m_7640_();
        // Deaths with neither a causing nor a direct entity, such as falls, never trigger an
        // awakening.
        if (src == null && direct == null) return;

        // Only player killers are checked for shared membership; a non-player killer is passed on
        // as null.
        ServerPlayer killer = src instanceof ServerPlayer sp ? sp : null;
        if (killer != null) {
            MiniClan killerClan = data.getMiniClanOf(killer.m_20148_());
            if (killerClan != null && killerClan.id.equals(clan.id)) return;
        }

        for (UUID id : clan.miembroIds()) {
            // The dead member is not a witness of their own death.
            if (id.equals(dead.m_20148_())) continue;
            ServerPlayer witness = server.m_6846_().m_11259_(id);
            // Offline members and spectators are skipped.
            if (witness == null || witness.m_5833_()) continue;
            if (!PlayerTracker.isNinja(witness)) continue;
            if (!"uchiha".equals(ClanData.getClanId(witness))) continue;
            if (!"uchiha".equals(clan.sangreSnapshot(id))) continue;   // compañero puro Uchiha
            if (clan.memberAge(id, now) < MIN_RELATION_TICKS) continue;
            // Witnesses must share the dead player's level and be within 32 blocks.
            if (witness.m_9236_() != dead.m_9236_()
                    || witness.m_20280_(dead) > WITNESS_RANGE_SQR) continue;

            // Si la comprobación de visión falla, se permite el intento igualmente.
            try {
                // A witness without line of sight is skipped; only an exception here lets the
                // attempt proceed.
                if (!witness.m_142582_(dead)) continue;
            } catch (Throwable ignored) {
            }

            ProcedureKGDistribution.tryAwakenMangekyoFromClanMemberDeath(witness, dead, killer);
        }
    }
}
