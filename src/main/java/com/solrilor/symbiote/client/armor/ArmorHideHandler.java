package com.solrilor.symbiote.client.armor;

import com.solrilor.symbiote.client.ArmorStateClientCache;
import com.solrilor.symbiote.client.SymbioteClientState;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hides a player's worn armor while the player is rendered, if the living
 * armor is active and covers the gear slots.
 * <p>
 * The armor slots are emptied before the render and the original stacks are
 * put back after it.
 */
@Mod.EventBusSubscriber(modid = "symbiote", value = Dist.CLIENT)
public final class ArmorHideHandler {
    /** entity id -> original armor stacks */
    private static final Map<Integer, ItemStack[]> STASH = new HashMap<>();

    private ArmorHideHandler() {}

    /**
     * Highest priority empties the slots before other Pre handlers run; Post runs at lowest so it
     * restores after the others.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();

        // Always restore first, in case a prior pre/post pair was skipped.
        ItemStack[] stranded = STASH.remove(player.m_19879_());
        if (stranded != null) restoreNow(player, stranded);

        if (!ArmorStateClientCache.isActive(player.m_20148_())
                && !isLocalActive(player)) return;
        if (!ArmorStateClientCache.coversGear(player.m_20148_())) return;

        // Empty the armor slots for the duration of the upcoming render; the
        // stacks are kept only if there was something to hide.
        NonNullList<ItemStack> armor = player.m_150109_().f_35975_;
        // One slot per armor entry, so restoreNow puts each stack back by the same index.
        ItemStack[] stash = new ItemStack[armor.size()];
        boolean any = false;
        for (int i = 0; i < armor.size(); i++) {
            stash[i] = armor.get(i);
            if (!stash[i].m_41619_()) any = true;
            // Every slot is emptied, including empty ones; the stash keeps the stacks for
            // restoring.
            armor.set(i, ItemStack.f_41583_);
        }
        if (any) {
            // Keyed by entity id, so each rendered player has at most one pending stash.
            STASH.put(player.m_19879_(), stash);
        } else {
            // Nothing was worn, so the slots go back at once and no map entry is left for Post.
            restoreNow(player, stash);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderPost(RenderPlayerEvent.Post event) {
        ItemStack[] stash = STASH.remove(event.getEntity().m_19879_());
        if (stash != null) restoreNow(event.getEntity(), stash);
    }

    private static void restoreNow(Player player, ItemStack[] stash) {
        NonNullList<ItemStack> armor = player.m_150109_().f_35975_;
        // Bounded by both lengths so a stash of a different size never overruns either array.
        for (int i = 0; i < stash.length && i < armor.size(); i++) {
            armor.set(i, stash[i]);
        }
    }

    private static boolean isLocalActive(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        // Compared by reference: only the local client player uses the local living armor flag.
        return player == mc.f_91074_ && SymbioteClientState.isLivingArmorActive();
    }
}
