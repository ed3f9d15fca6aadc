/*
 * Checks two systems through the Forge event bus on a started server. A summon whose persistent
 * data names a player under OwnerUUID stops targeting and attacking that player but still fights
 * others. The chakra pool is set on login and carried to the new player object by a clone event:
 * halved when the clone follows a death and kept whole otherwise.
 */
package com.sysalix.voidscythe.v6.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** Expansion systems on the Forge bus: summons spare their caster; the chakra pool across a respawn. */
class V6SystemsTest {
    @Test
    void summonSparesItsCasterButNotOthers() {
        ServerLauncher.Handle h = ServerLauncher.start();
        ServerLevel level = h.level();
        ServerLauncher.tick(); // a running world: its game time is past 0
        ServerPlayer caster = new ServerPlayer(h.server(), level, new GameProfile(UUID.randomUUID(), "Caster"));
        caster.m_6034_(-600, 64, 600);
        // The caster stands two blocks from the summon and is added to the level, so the summon's
        // target and attack calls act on a player that is in the world.
        level.m_7967_(caster);
        Zombie summon = EntityType.f_20501_.m_262496_(level, new BlockPos(-600, 64, 602), MobSpawnType.MOB_SUMMONED);
        Zombie other = EntityType.f_20501_.m_262496_(level, new BlockPos(-602, 64, 602), MobSpawnType.MOB_SUMMONED);
        try {
            summon.m_6710_(caster);
            // The owner link is only this persistent UUID. The target was set before the link, so
            // the tick below must drop a caster target the summon already holds, not just refuse a
            // new one.
            summon.getPersistentData().m_128362_("OwnerUUID", caster.m_20148_());
            summon.m_8119_();
            assertNull(summon.m_5448_(), "a caster target it already held is dropped on its tick");

            // With the owner link in place, setting the caster again leaves no target at all. The
            // attack attempt after it returns false and leaves the caster's health unchanged.
            summon.m_6710_(caster);
            assertNull(summon.m_5448_());
            float health = caster.m_21223_();
            assertFalse(summon.m_7327_(caster));
            assertEquals(health, caster.m_21223_());

            // Any entity other than the owner is still a normal target: the second zombie is kept
            // as target, and the attack lowers its health below its maximum.
            summon.m_6710_(other);
            assertSame(other, summon.m_5448_());
            assertTrue(summon.m_7327_(other));
            assertTrue(other.m_21223_() < other.m_21233_());
        } finally {
            // Removal in finally keeps the three entities out of the shared level even when an
            // assertion fails.
            summon.m_146870_();
            other.m_146870_();
            caster.m_146870_();
        }
    }

    @Test
    void chakraPoolStartsOnLoginAndADeathHalvesItButKeepsTheMaximum() {
        ServerLauncher.Handle h = ServerLauncher.start();
        UUID id = UUID.randomUUID();
        ServerPlayer player = new ServerPlayer(h.server(), h.level(), new GameProfile(id, "ChakraUser"));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertEquals(ChakraSystem.STARTING_CHAKRA, ChakraSystem.maximum(player));
        assertEquals(ChakraSystem.STARTING_CHAKRA, ChakraSystem.current(player));

        CompoundTag saved = player.getPersistentData();
        // Worked case: maximum 300, current 251. A death clone (true) keeps 300 and halves 251 to
        // 125, so the half is rounded down.
        saved.m_128405_("V6ChakraMaximum", 300);
        saved.m_128405_("V6Chakra", 251);
        ServerPlayer respawned = new ServerPlayer(h.server(), h.level(), new GameProfile(id, "ChakraUser"));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player, true));
        assertEquals(300, ChakraSystem.maximum(respawned));
        assertEquals(125, ChakraSystem.current(respawned));

        ServerPlayer back = new ServerPlayer(h.server(), h.level(), new GameProfile(id, "ChakraUser"));
        // With false the clone does not follow a death, so the current 251 is copied unchanged.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(back, player, false));
        assertEquals(251, ChakraSystem.current(back), "returning from the End keeps it all");
    }
}
