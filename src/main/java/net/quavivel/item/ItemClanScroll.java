/*
 * Drives clan invitations from a held scroll. Using it in the air audits the server player and
 * tells those lacking a ninja identity or a blood clan id that they need one, while the client
 * side separately calls ClanScrollClient.openIfAllowed. Using it on another player runs the invite
 * on the server. Both players are audited, then the target's identity, the user's mini clan and
 * their leadership are checked. ClanSavedData.invitar is called, and its result is mapped to a
 * chat message. Only a successful invite also sends a ClanInviteMessage to the target.
 */
package net.quavivel.item;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.PlayerTracker;
import net.quavivel.client.ClanScrollClient;
import net.quavivel.network.ClanInviteMessage;
import net.quavivel.network.ClanNetwork;
import net.quavivel.system.clan.ClanAssignmentHandler;
import net.quavivel.system.clan.ClanData;
import net.quavivel.system.clan.ClanSavedData;
import net.quavivel.system.clan.MiniClan;

public class ItemClanScroll extends Item {
    public ItemClanScroll(Properties p) { super(p); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The server rejection does not stop the client branch, which calls openIfAllowed whenever
        // the level is client-side.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            ClanAssignmentHandler.auditPlayer(sp);
            if (!isNinjaIdentity(sp) || ClanData.getClanId(sp) == null) {
                sp.m_213846_(Component.m_237115_("command.quavivel.nyclan.need_blood_clan"));
                return InteractionResultHolder.m_19090_(stack);
            }
        }
        if (level.f_46443_) {
            // The nested supplier keeps the ClanScrollClient reference inside a lambda that only
            // runs on the client dist.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClanScrollClient.openIfAllowed());
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The client reports success at once; every check and change happens on the server.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        // PASS, rather than SUCCESS, is returned when either side is not a server player, letting
        // other interaction handling proceed.
        if (!(target instanceof ServerPlayer invited) || !(player instanceof ServerPlayer leader)) return InteractionResult.PASS;

        // Audits run before any identity or clan id is read, so the checks below see audited state
        // for both players.
        ClanAssignmentHandler.auditPlayer(leader);
        ClanAssignmentHandler.auditPlayer(invited);
        if (!isNinjaIdentity(invited) || ClanData.getClanId(invited) == null) {
            leader.m_213846_(Component.m_237115_("command.quavivel.nyclan.target_need_ninja"));
            return InteractionResult.SUCCESS;
        }

        ClanSavedData data = ClanSavedData.get(leader.m_20194_());
        MiniClan clan = data.getMiniClanOf(leader.m_20148_());
        // Leadership is checked here for a specific message, and invitar can still answer
        // NOT_LEADER or NO_CLAN.
        if (clan == null || !clan.esLider(leader.m_20148_())) {
            leader.m_213846_(Component.m_237115_("chattext.quavivel.clan_scroll.need_leader"));
            return InteractionResult.SUCCESS;
        }

        ClanSavedData.InviteResult r = data.invitar(clan.id, leader.m_20148_(), invited.m_20148_(), leader.m_9236_().m_46467_());
        switch (r) {
            case OK -> {
                leader.m_213846_(Component.m_237110_("chattext.quavivel.clan_scroll.invite_sent", invited.m_7755_(), clan.nombre));
                // The decline count is read after the invite is recorded and travels with the
                // message to the invited player.
                int used = data.declineCount(invited.m_20148_(), clan.id);
                ClanNetwork.toClient(invited, ClanInviteMessage.from(leader, clan, used));
            }
            case SELF_INVITE -> leader.m_213846_(Component.m_237115_("chattext.quavivel.clan_scroll.self_invite"));
            case TARGET_ALREADY_IN_CLAN -> leader.m_213846_(Component.m_237110_("chattext.quavivel.clan_scroll.target_already", invited.m_7755_()));
            // The 15 is only a number shown in the message.
            case CLAN_FULL -> leader.m_213846_(Component.m_237110_("chattext.quavivel.clan_scroll.full", 15));
            case NOT_LEADER -> leader.m_213846_(Component.m_237115_("chattext.quavivel.clan_scroll.only_leader"));
            case NO_CLAN -> leader.m_213846_(Component.m_237115_("chattext.quavivel.clan_scroll.need_leader"));
            case TARGET_HAS_PENDING -> leader.m_213846_(Component.m_237115_("command.quavivel.nyclan.invite_failed.target_has_pending"));
            case LEADER_COOLDOWN -> leader.m_213846_(Component.m_237115_("command.quavivel.nyclan.invite_failed.leader_cooldown"));
            case TARGET_BLOCKED -> leader.m_213846_(Component.m_237110_("command.quavivel.nyclan.invite_failed.target_blocked", invited.m_7755_()));
        }
        return InteractionResult.SUCCESS;
    }

    private static boolean isNinjaIdentity(ServerPlayer player) {
        // Any one of the three PlayerTracker checks is enough.
        return PlayerTracker.isNinja(player) || PlayerTracker.hasUnlockedPowers(player) || PlayerTracker.hasNinjaAchievement(player);
    }
}
