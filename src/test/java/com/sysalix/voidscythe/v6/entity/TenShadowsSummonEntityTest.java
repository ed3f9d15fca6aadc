/*
 * Drives TenShadowsSystem and its summons on a started server. A summon needs the exorcism done
 * first and is refused while one is already out. A summoned Divine Dog hunts a nearby zombie,
 * ignores its summoner's damage and is removed when the summoner is. A Max Elephant's variant and
 * health survive a save and load, and its landing from a height hurts a nearby player by an amount
 * tied to the fall. Each test uses its own far-off coordinates and removes what it spawned.
 */
package com.sysalix.voidscythe.v6.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.sysalix.voidscythe.v6.system.TenShadowsSystem;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** A tamed Ten Shadows shikigami summoned by TenShadowsSystem: one at a time, hunts monsters, spares and needs its summoner. */
class TenShadowsSummonEntityTest {
    @Test
    void shikigamiHuntsMonstersSparesItsSummonerAndGoesWithIt() {
        ServerLauncher.Handle h = ServerLauncher.start();
        ServerLevel level = h.level();
        ServerPlayer megumi = new ServerPlayer(h.server(), level, new GameProfile(UUID.randomUUID(), "Megumi"));
        // The zombie stands four blocks ahead along this facing.
        megumi.m_7678_(7500.0D, 100.0D, 7000.0D, -90.0F, 0.0F); // facing +x
        megumi.m_20242_(true);
        level.m_7967_(megumi);
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_6034_(7504.0D, 100.0D, 7000.0D);
        zombie.m_20242_(true);
        level.m_7967_(zombie);
        try {
            // The exorcism has to unlock the variant before summon accepts it.
            TenShadowsSystem.completeExorcism(megumi, TenShadowsSummonEntity.Variant.DIVINE_DOG_WHITE);
            assertTrue(TenShadowsSystem.summon(megumi, TenShadowsSummonEntity.Variant.DIVINE_DOG_WHITE));
            assertFalse(TenShadowsSystem.summon(megumi, TenShadowsSummonEntity.Variant.DIVINE_DOG_WHITE), "one at a time");
            List<TenShadowsSummonEntity> owned = TenShadowsSystem.owned(megumi);
            assertEquals(1, owned.size());
            TenShadowsSummonEntity dog = owned.get(0);
            // Gravity is off so the dog stays at the test height, since no ground is built here.
            dog.m_20242_(true);
            assertEquals((float) TenShadowsSummonEntity.Variant.DIVINE_DOG_WHITE.health, dog.m_21223_());
            // Up to 200 ticks, stopping as soon as the zombie drops below its full 20 health.
            for (int i = 0; i < 200 && zombie.m_21223_() >= 20.0F; i++) ServerLauncher.tick();
            assertTrue(zombie.m_21223_() < 20.0F, "the shikigami finds and bites the monster");
            // A false return means the summoner's damage did not land.
            assertFalse(dog.m_6469_(level.m_269111_().m_269075_(megumi), 5.0F), "the summoner cannot hurt a tamed shikigami");

            megumi.m_146870_();
            // One tick after the summoner is removed is enough for the dog to be discarded.
            ServerLauncher.tick();
            assertTrue(dog.m_213877_(), "a shikigami whose summoner is gone is discarded");
        } finally {
            megumi.m_146870_();
            zombie.m_146870_();
            // Removes any summon still within 64 blocks, so a failed check leaves none behind.
            level.m_6443_(TenShadowsSummonEntity.class, megumi.m_20191_().m_82400_(64.0D), e -> true).forEach(TenShadowsSummonEntity::m_146870_);
        }
    }

    @Test
    void aDamagedShikigamiKeepsItsHealthThroughASaveAndLoad() {
        ServerLevel level = ServerLauncher.start().level();
        TenShadowsSummonEntity saved = new TenShadowsSummonEntity(level);
        // The variant is set before the health, and the loaded copy must bring both back from the
        // tag.
        saved.setVariant(TenShadowsSummonEntity.Variant.MAX_ELEPHANT);
        saved.m_21153_(120.0F);
        TenShadowsSummonEntity loaded = new TenShadowsSummonEntity(level);
        loaded.m_20258_(saved.m_20240_(new CompoundTag()));
        assertEquals(TenShadowsSummonEntity.Variant.MAX_ELEPHANT, loaded.variant());
        assertEquals(120.0F, loaded.m_21223_());
    }

    @Test
    void maxElephantLandingShockwaveGrowsWithTheFall() {
        ServerLauncher.Handle h = ServerLauncher.start();
        ServerLevel level = h.level();
        // A 9 by 9 stone floor at Y 99 under the landing spot. The elephant starts at Y 104, four
        // blocks above the floor's top at Y 100.
        for (int x = 7696; x <= 7704; x++) {
            for (int z = 6996; z <= 7004; z++) level.m_46597_(new BlockPos(x, 99, z), Blocks.f_50069_.m_49966_());
        }
        ServerPlayer megumi = new ServerPlayer(h.server(), level, new GameProfile(UUID.randomUUID(), "Megumi"));
        megumi.m_6034_(7703.0D, 100.0D, 7003.0D);
        megumi.m_20242_(true);
        level.m_7967_(megumi);
        ServerPlayer alex = new ServerPlayer(h.server(), level, new GameProfile(UUID.randomUUID(), "Alex"));
        // Alex stands two blocks from the landing point, within reach of the shockwave.
        alex.m_6034_(7702.0D, 100.0D, 7000.0D);
        alex.m_20242_(true);
        level.m_7967_(alex);
        TenShadowsSummonEntity elephant = new TenShadowsSummonEntity(level);
        elephant.setVariant(TenShadowsSummonEntity.Variant.MAX_ELEPHANT);
        elephant.setSummonedOwner(megumi);
        elephant.m_6034_(7700.0D, 104.0D, 7000.0D);
        level.m_7967_(elephant);
        try {
            // Up to 40 ticks for the fall and the landing, stopping at Alex's first loss of
            // health.
            for (int i = 0; i < 40 && alex.m_21223_() == 20.0F; i++) ServerLauncher.tick();
            assertEquals(16.0F, 20.0F - alex.m_21223_(), 0.01F, "a 4-block fall lands a shockwave of 16");
        } finally {
            megumi.m_146870_();
            alex.m_146870_();
            elephant.m_146870_();
            // Turns the floor back into air so the spot is empty for the next run.
            for (int x = 7696; x <= 7704; x++) {
                for (int z = 6996; z <= 7004; z++) level.m_46597_(new BlockPos(x, 99, z), Blocks.f_50016_.m_49966_());
            }
        }
    }
}
