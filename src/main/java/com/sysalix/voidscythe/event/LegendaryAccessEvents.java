/*
 * Guards the legendary weapons in two ways. A server player who lacks LegendaryAccess and hits
 * with one in either hand has the hit cancelled and receives the denial message. On login or
 * respawn, the one player whose UUID equals AUTO_GRANT_UUID is given the gate key and Excalibur if
 * their inventory lacks them. The grant is skipped while LegendaryWeaponSoulboundEvents still
 * holds stored death items for that player, since those may include the same weapons.
 */
package com.sysalix.voidscythe.event;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.registry.ModItems;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAccessEvents {
    private static final UUID AUTO_GRANT_UUID = UUID.fromString("12345678-1234-1234-1234-123456789abc");

    private LegendaryAccessEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            grantPersonalWeapons(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            grantPersonalWeapons(player);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        Entity attacker = event.getSource().m_7639_();
        // Damage from non-players and from permitted players passes through untouched. Only a
        // player without access is checked for a held weapon.
        if (!(attacker instanceof ServerPlayer player) || LegendaryAccess.isAllowed(player)) {
            return;
        }

        if (isLegendaryWeapon(player.m_21205_()) || isLegendaryWeapon(player.m_21206_())) {
            event.setCanceled(true);
            LegendaryAccess.denyWithMessage(player);
        }
    }

    private static void grantPersonalWeapons(ServerPlayer player) {
        // Any other player returns at once, so the grant below never reaches them.
        if (!AUTO_GRANT_UUID.equals(player.m_20148_()) || LegendaryWeaponSoulboundEvents.hasPendingSoulboundItems(player)) {
            return;
        }
        giveIfMissing(player, ModItems.KEY_TO_GATE_OF_BABYLON.get());
        giveIfMissing(player, ModItems.EXCALIBUR.get());
    }

    /**
     * Each item is checked separately, so a player holding only one of the two receives just the
     * other.
     */
    private static void giveIfMissing(ServerPlayer player, Item item) {
        if (hasItem(player, item)) {
            return;
        }
        ItemStack stack = new ItemStack(item);
        // If the inventory cannot take the stack, it is dropped into the world instead, so the
        // grant is not lost to a full inventory.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * Checks every slot index up to the size the inventory reports. A stack of the item in any
     * slot, whatever its count, counts as having it.
     */
    private static boolean hasItem(Player player, Item item) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (player.m_150109_().m_8020_(slot).m_150930_(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty stacks return false before the ModItems lookup.
     */
    private static boolean isLegendaryWeapon(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        return ModItems.isLegendaryWeapon(stack.m_41720_());
    }
}
