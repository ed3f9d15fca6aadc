/*
 * Keeps legendary weapons through death unless the game rule tested at the top is on. At drop time
 * their stacks are copied into the player's saved data and taken out of the drops. After the clone
 * on death, or at respawn, they are read back into the new inventory. Both restore paths run at
 * highest priority, and whichever runs first removes the stored list, so the items are given once.
 * LegendaryAccessEvents calls hasPendingSoulboundItems to see whether any still wait.
 */
package com.sysalix.voidscythe.event;

import com.sysalix.voidscythe.registry.ModItems;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryWeaponSoulboundEvents {
    // Kept in the player's saved data under the compound that survives respawn, so a server stop
    // before the respawn loses nothing.
    private static final String PLAYER_PERSISTED = "PlayerPersisted";
    /**
     * Tag under which the stored stacks are listed inside the persisted compound.
     */
    private static final String SOULBOUND_DEATH_ITEMS = "voidscythe:soulbound_death_items";

    private LegendaryWeaponSoulboundEvents() {
    }

    @SubscribeEvent
    public static void onPlayerDrops(LivingDropsEvent event) {
        // Non-players return at once, as do deaths where the game rule at the top is on.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) {
            return;
        }

        List<ItemStack> retained = new ArrayList<>();
        Iterator<ItemEntity> iterator = event.getDrops().iterator();
        while (iterator.hasNext()) {
            ItemEntity itemEntity = iterator.next();
            ItemStack stack = itemEntity.m_32055_();
            if (!isSoulboundLegendary(stack)) {
                continue;
            }
            // A copy is stored before the entity is discarded and removed from the drop list, so
            // the item neither lands on the ground nor goes missing.
            retained.add(stack.m_41777_());
            itemEntity.m_146870_();
            iterator.remove();
        }

        if (!retained.isEmpty()) {
            CompoundTag persisted = player.getPersistentData().m_128469_(PLAYER_PERSISTED);
            // Existing entries are read and appended to, with 10 selecting NBT compound elements.
            // Items from an earlier death that was never restored stay alongside the new ones.
            ListTag stacks = persisted.m_128437_(SOULBOUND_DEATH_ITEMS, 10);
            for (ItemStack stack : retained) stacks.add(stack.m_41739_(new CompoundTag()));
            persisted.m_128365_(SOULBOUND_DEATH_ITEMS, stacks);
            // The compound read above may be a new empty one that was never stored, so it is
            // written back explicitly.
            player.getPersistentData().m_128365_(PLAYER_PERSISTED, persisted);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.isWasDeath() && event.getEntity() instanceof ServerPlayer player) {
            restoreSoulboundItems(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            restoreSoulboundItems(player);
        }
    }

    public static boolean hasPendingSoulboundItems(ServerPlayer player) {
        // True while a death's stacks are stored and neither restore path has run yet, for example
        // after logging out before respawning.
        return !player.getPersistentData().m_128469_(PLAYER_PERSISTED).m_128437_(SOULBOUND_DEATH_ITEMS, 10).isEmpty();
    }

    private static void restoreSoulboundItems(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().m_128469_(PLAYER_PERSISTED);
        ListTag stacks = persisted.m_128437_(SOULBOUND_DEATH_ITEMS, 10);
        // The list is removed before any items are given, so the second restore path finds it
        // empty and returns.
        persisted.m_128473_(SOULBOUND_DEATH_ITEMS);
        if (stacks.isEmpty()) {
            return;
        }
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = ItemStack.m_41712_(stacks.m_128728_(i));
            // Each attempt receives a fresh copy, because the add call may change the stack it is
            // given. If the add fails, the second inventory call receives the item.
            if (!player.m_150109_().m_36054_(stack.m_41777_())) {
                player.m_150109_().m_150079_(stack.m_41777_());
            }
        }
    }

    /**
     * Uses the same legendary test as LegendaryTrueDamageEvents, through
     * ModItems.isLegendaryWeapon.
     */
    private static boolean isSoulboundLegendary(ItemStack stack) {
        return !stack.m_41619_() && ModItems.isLegendaryWeapon(stack.m_41720_());
    }
}
