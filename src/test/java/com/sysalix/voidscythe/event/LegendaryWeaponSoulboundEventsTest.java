/*
 * Walks one weapon through a death, a server stop and a respawn. The drops handler must pull the
 * weapon out of the death drops and keep it on the player. The saved player tag must then hold it.
 * Finally, the respawn handler, run on a fresh player loaded from that tag, must put it back in
 * the inventory.
 */
package com.sysalix.voidscythe.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** Legendary weapons kept through death come back on respawn. */
class LegendaryWeaponSoulboundEventsTest {
    @Test
    void keptWeaponIsInTheSavedPlayerAndReturnsAfterARestart() {
        ServerLauncher.Handle handle = ServerLauncher.start();
        ServerLevel level = handle.level();
        ServerPlayer steve = handle.player();
        List<ItemEntity> drops = new ArrayList<>();
        drops.add(new ItemEntity(level, steve.m_20185_(), steve.m_20186_(), steve.m_20189_(), new ItemStack(ModItems.EXCALIBUR.get())));
        try {
            LegendaryWeaponSoulboundEvents.onPlayerDrops(new LivingDropsEvent(steve, level.m_269111_().m_269264_(), drops, 0, false));
            // An empty list means the weapon was taken out rather than left to drop.
            assertTrue(drops.isEmpty(), "the weapon was left in the drops");

            // the server stops before the respawn: what it saved for the player is all that is left
            CompoundTag saved = steve.m_20240_(new CompoundTag());
            assertTrue(saved.toString().contains("voidscythe:excalibur"), "the kept weapon is not in the saved player");
            // A new player with the same profile, filled only from the saved tag, so nothing
            // reaches it except what was saved.
            ServerPlayer loaded = new ServerPlayer(handle.server(), level, steve.m_36316_());
            loaded.m_20258_(saved);
            LegendaryWeaponSoulboundEvents.onPlayerRespawn(new PlayerEvent.PlayerRespawnEvent(loaded, false));
            assertTrue(loaded.m_150109_().m_36063_(new ItemStack(ModItems.EXCALIBUR.get())), "the weapon did not come back");
        } finally {
            // Clears the key the weapons were kept under, so later tests start without it.
            steve.getPersistentData().m_128469_("PlayerPersisted").m_128473_("voidscythe:soulbound_death_items");
        }
    }
}
