/*
 * Switches or removes a player's primary clan and undoes what the old bloodline granted. Both
 * methods follow the same sequence. They resolve the old clan from the stored id, clear Senninka
 * state when that clan's bloodline item is SENNINKA, and revoke the old clan's items. Then they
 * rewrite ClanData, adjust nature progression for ninjas, and sync the profile. change also audits
 * the assignment, and clear does not.
 */
package net.quavivel.system.clan;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.PlayerTracker;
import net.quavivel.SenninkaState;
import net.quavivel.init.ModItems;
import net.quavivel.progression.nature.BaseNatureProgression;

/** Single entry point for switching blood lines and removing the old one. */
public final class ClanTransitionService {
    private ClanTransitionService() {}

    /**
     * changed is false on null input, on a same-clan request, or when there is no clan to clear.
     * revokedClanItems is the count reported by the revocation, or 0 when none ran.
     */
    public record Result(boolean changed, String oldClanId, String newClanId,
                         int revokedClanItems) {}

    /** Change the primary clan. Old bloodline content is revoked. */
    public static Result change(ServerPlayer player, ClanDefinition next) {
        if (player == null || next == null) return new Result(false, null, null, 0);
        String oldId = ClanData.getClanId(player);
        // Same clan: nothing is revoked or rewritten, but the player is still audited and synced.
        if (next.id().equals(oldId)) {
            ClanAssignmentHandler.auditPlayer(player);
            ProfileSync.sync(player);
            return new Result(false, oldId, next.id(), 0);
        }

        // Resolved before setClanId overwrites the stored id, because afterwards the old clan
        // could no longer be looked up.
        ClanDefinition oldClan = ClanRegistry.get().byId(oldId);
        if (oldClan != null && oldClan.bloodlineItem() == ModItems.SENNINKA.get()) {
            SenninkaState.clear(player);
        }
        // A player with no previous clan has nothing to revoke, so the count is 0.
        int revoked = oldId == null ? 0 : ClanBloodlineProgression.revokeForClanChange(player, oldId);
        ClanData.setClanId(player, next.id());

        // A real clan change reconfigures the nature progression for the new clan.
        if (PlayerTracker.isNinja(player)) {
            BaseNatureProgression.reconfigureForClanChange(player, next);
        }

        ClanAssignmentHandler.auditPlayer(player);
        ProfileSync.sync(player);
        return new Result(true, oldId, next.id(), revoked);
    }

    /** Removes the primary clan from a player. */
    public static Result clear(ServerPlayer player) {
        if (player == null) return new Result(false, null, null, 0);
        String oldId = ClanData.getClanId(player);
        // A blank stored id counts as having no clan.
        if (oldId == null || oldId.isBlank()) return new Result(false, null, null, 0);

        ClanDefinition oldClan = ClanRegistry.get().byId(oldId);
        if (oldClan != null && oldClan.bloodlineItem() == ModItems.SENNINKA.get()) {
            SenninkaState.clear(player);
        }
        int revoked = ClanBloodlineProgression.revokeForClanChange(player, oldId);
        ClanData.clearClan(player);
        if (PlayerTracker.isNinja(player))
            BaseNatureProgression.prepareForClanReassignment(player);
        ProfileSync.sync(player);
        return new Result(true, oldId, null, revoked);
    }
}
