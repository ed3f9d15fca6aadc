/*
 * Decides whether a player is Hyuga-eligible and caches the answer in the player's persistent data
 * under FLAG. refresh works the answer out from an active owned Byakugan or from the player's
 * clan, records it, and runs from Forge event handlers on login, dimension change and respawn.
 * isEligible reads only the cached flag, so it reflects the last refresh, not the current state.
 */
package net.quavivel.combat.progression;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.item.ItemByakugan;
import net.quavivel.system.clan.ClanData;
import net.quavivel.system.clan.ClanDefinition;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class HyugaEligibility {
    /**
     * Key that refresh records eligibility under; isEligible reads the same key.
     */
    private static final String FLAG = "quavivel:hyuga_eligible";

    private HyugaEligibility() {}

    public static boolean isEligible(Player player) {
        return player != null && player.getPersistentData().m_128471_(FLAG);
    }

    /**
     * Computes eligibility, records it under FLAG and returns the computed value; a null player
     * yields false and nothing is recorded.
     */
    public static boolean refresh(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        boolean eligible = compute(player);
        if (eligible) {
            player.getPersistentData().m_128379_(FLAG, true);
        } else {
            player.getPersistentData().m_128473_(FLAG);
        }
        return eligible;
    }

    private static boolean compute(ServerPlayer player) {
        // An active owned Byakugan is checked first and returns true with no clan lookup.
        if (ItemByakugan.hasActiveOwnedByakuganInAnyEye(player)) {
            return true;
        }
        ClanDefinition clan = ClanData.getClan(player);
        if (clan == null) {
            return false;
        }
        // Matches clan id hyuga or bloodline id byakugan, ignoring case; String.valueOf turns a
        // null bloodline id into "null", which does not match.
        return "hyuga".equalsIgnoreCase(clan.id()) || "byakugan".equalsIgnoreCase(String.valueOf(clan.bloodlineId()));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The instanceof pattern means the handlers act only on ServerPlayer entities and skip any
        // other entity.
        if (event.getEntity() instanceof ServerPlayer player) {
            refresh(player);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            refresh(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            refresh(player);
        }
    }
}
