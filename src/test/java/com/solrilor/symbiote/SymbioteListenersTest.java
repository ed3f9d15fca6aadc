/*
 * Drives the symbiote listeners through real game actions on one shared level and one host player.
 * A cow hit by the host measures outgoing damage scaling, a size refresh measures the
 * living-armour hitbox, natural zombie spawns measure wild-host infection, and a sleep event
 * measures bond gain. All tests share the static host and its profile. Each test therefore sets
 * bond, strain and flags itself, and lowers the bond by 100 again after raising it.
 */
package com.solrilor.symbiote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.solrilor.symbiote.config.SymbioteConfig;
import com.solrilor.symbiote.entity.TendrilFxEntity;
import com.solrilor.symbiote.entity.WildHost;
import com.solrilor.symbiote.tracker.SymbioteProfile;
import com.solrilor.symbiote.tracker.SymbioteStrain;
import com.solrilor.symbiote.tracker.SymbioteTracker;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The symbiote listeners on the Forge bus, driven through hurt, spawn, size refresh and the sleep event. */
class SymbioteListenersTest {
    private static ServerLevel level;
    private static ServerPlayer host;
    /**
     * The host's profile is held directly so tests can set strain, bond, dormancy and living
     * armour without going through the mod's own logic.
     */
    private static SymbioteProfile profile;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void start() throws ReflectiveOperationException {
        ServerLauncher.Handle h = ServerLauncher.start();
        level = h.level();
        ServerLauncher.tick(); // a running world: its game time is past 0
        host = new ServerPlayer(h.server(), level, new GameProfile(UUID.randomUUID(), "SymbioteHost"));
        host.m_6034_(500, 64, 500);
        level.m_7967_(host);
        // the mod makes no profile itself (a level's saved data brings them), so the host's is put in the tracker
        profile = new SymbioteProfile(host.m_20148_());
        // The tracker keeps its profiles in a private map named profiles. Reflection puts the
        // host's profile there under the host's UUID, so the listeners read the very object the
        // tests change.
        Field profiles = SymbioteTracker.class.getDeclaredField("profiles");
        profiles.setAccessible(true);
        ((Map<UUID, SymbioteProfile>) profiles.get(SymbioteTracker.get(level))).put(host.m_20148_(), profile);
    }

    @AfterAll
    static void cleanUp() {
        host.m_146870_();
    }

    /**
     * Sets the strain, creates a new cow at (500, 64, 502), hits it for 2.0 with a source from the
     * host and returns the health it lost. A new cow per call means every measurement starts from
     * the same state, so results from different strains and bond stages compare directly.
     */
    private static float lostByHit(SymbioteStrain strain) {
        profile.strain = strain;
        Cow cow = EntityType.f_20557_.m_262496_(level, new BlockPos(500, 64, 502), MobSpawnType.COMMAND);
        float before = cow.m_21223_();
        cow.m_6469_(host.m_269291_().m_269075_(host), 2.0F);
        cow.m_146870_();
        return before - cow.m_21223_();
    }

    @Test
    void bondedStrainScalesOutgoingDamageAndSleepAdjustsBond() {
        // Lowering the bond by 100 first means the opening hit is measured with the host unbonded;
        // that Ravager hit serves as the baseline.
        profile.adjustBond(-100);
        float unbonded = lostByHit(SymbioteStrain.RAVAGER);
        profile.adjustBond(SymbioteProfile.BOND_THRESHOLD);
        assertTrue(profile.stage.isBonded());
        float guardian = lostByHit(SymbioteStrain.GUARDIAN);
        float ravager = lostByHit(SymbioteStrain.RAVAGER);
        assertTrue(guardian > 0);
        assertEquals(unbonded, guardian, 1e-4);
        // Bonded, Guardian leaves the hit equal to the unbonded one and Ravager multiplies it by
        // 1.5. For example, a baseline loss of 2 becomes 3.
        assertEquals(guardian * 1.5F, ravager, 1e-4);
        // A dormancy end 100 ticks past the current game time must switch the scaling off.
        // Resetting it to 0 afterwards puts it in the past only because start ticked the world
        // beyond time 0.
        profile.dormantUntil = level.m_46467_() + 100;
        assertEquals(guardian, lostByHit(SymbioteStrain.RAVAGER), 1e-4, "a dormant symbiote does not scale");
        profile.dormantUntil = 0;

        int bond = profile.bond;
        // The bond must grow by exactly the configured sleep bonus; reading it from the config
        // keeps the check right if that value changes.
        MinecraftForge.EVENT_BUS.post(new SleepFinishedTimeEvent(level, 24000L, 0L));
        assertEquals(bond + SymbioteConfig.BOND_SLEEP.get(), profile.bond);
        profile.adjustBond(-100);
    }

    @Test
    void livingArmorEnlargesTheHitboxOfABondedPlayerOnly() {
        // Refreshing first gives the unarmoured base width. Bonded and armoured, the width must
        // grow by 1.35, e.g. 0.6 becomes 0.81.
        host.m_6210_();
        float width = host.m_20205_();
        profile.adjustBond(SymbioteProfile.BOND_THRESHOLD);
        profile.livingArmorActive = true;
        host.m_6210_();
        assertEquals(width * 1.35F, host.m_20205_(), 1e-4);
        profile.adjustBond(-100); // unbonding drops the armour
        host.m_6210_();
        assertEquals(width, host.m_20205_(), 1e-4);
    }

    @Test
    void spawnInfectsByChanceJoinReappliesAndHostsWhipAndAreProvoked() {
        // The spawn chance is a global config value, so it is saved here and restored in finally
        // even if a spawn throws. Setting 0 and 1000 forces one clean and one infected zombie.
        int chance = SymbioteConfig.WILD_HOST_SPAWN_CHANCE.get();
        Zombie infected, clean;
        try {
            SymbioteConfig.WILD_HOST_SPAWN_CHANCE.set(0);
            clean = EntityType.f_20501_.m_262496_(level, new BlockPos(510, 64, 500), MobSpawnType.NATURAL);
            SymbioteConfig.WILD_HOST_SPAWN_CHANCE.set(1000);
            infected = EntityType.f_20501_.m_262496_(level, new BlockPos(512, 64, 500), MobSpawnType.NATURAL);
        } finally {
            SymbioteConfig.WILD_HOST_SPAWN_CHANCE.set(chance);
        }
        assertFalse(WildHost.isInfected(clean));
        assertTrue(WildHost.isInfected(infected));
        // The infected zombie's boosted value must be 1.5 times the clean one's, and its second
        // reading must already equal that boosted value at spawn.
        assertEquals(clean.m_21233_() * 1.5F, infected.m_21233_(), 1e-4);
        assertEquals(infected.m_21233_(), infected.m_21223_(), 1e-4);

        // a saved host loaded back into the level gets its boost again
        Zombie reloaded = new Zombie(level);
        // Copying the persistent data carries the infection mark over. Adding this new zombie to
        // the level must make the join listener reapply the same boost.
        reloaded.getPersistentData().m_128391_(infected.getPersistentData());
        level.m_7967_(reloaded);
        assertEquals(infected.m_21233_(), reloaded.m_21233_(), 1e-4);

        // the host's hit spawns a tendril whip from it; a player's hit makes the host target that player
        infected.m_7327_(clean);
        // The whip is found by position: its X equals the host's, and its Y equals the host's
        // m_20188_ value.
        assertTrue(level.allEntities().stream().anyMatch(e -> e instanceof TendrilFxEntity
                && e.m_20185_() == infected.m_20185_() && e.m_20186_() == infected.m_20188_()));
        infected.m_6469_(host.m_269291_().m_269075_(host), 1.0F);
        // Hit by the host player, the infected zombie must take that player as its target.
        assertSame(host, infected.m_5448_());

        // Removing the zombies at the end keeps them out of the shared level for the other tests.
        clean.m_146870_();
        infected.m_146870_();
        reloaded.m_146870_();
    }
}
