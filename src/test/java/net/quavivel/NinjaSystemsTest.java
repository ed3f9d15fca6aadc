/*
 * Drives the ninja systems with events posted to the Forge bus and with entity damage on a shared
 * server level. One ninja is logged in once with start-as-ninja switched on and is shared by all
 * three tests. Login grants starting battle XP and a chakra pathway. End-of-tick events on a whole
 * second regenerate chakra up to its capacity. Damage the ninja deals to a mob with attack damage
 * raises battle XP, and a kill the ninja causes advances only the matching accepted mission.
 */
package net.quavivel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.mission.NYDOMissionsService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Ninja systems on the Forge bus: the start-as-ninja grant on login, chakra regeneration on the player tick,
 * battle XP from hits and kill missions advanced by deaths, for a player of our own.
 */
class NinjaSystemsTest {
    /**
     * Shared by every test: set once in start() and removed in cleanUp().
     */
    private static ServerLevel level;
    private static ServerPlayer ninja;

    /**
     * Builds a player in the shared level at -300, 64, -300, adds it to the level and posts the
     * login event, so the login subscribers run as they would for a real join.
     */
    private static ServerPlayer login(String name) {
        ServerLauncher.Handle h = ServerLauncher.start();
        ServerPlayer p = new ServerPlayer(h.server(), level, new GameProfile(UUID.randomUUID(), name));
        p.m_6034_(-300, 64, -300);
        level.m_7967_(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    @BeforeAll
    static void start() {
        level = ServerLauncher.start().level();
        ServerLauncher.tick(); // a running world: its game time is past 0
        // A player logged in before the config switch proves the default is off. It is then
        // removed, so only the ninja stays in the level.
        ServerPlayer plain = login("NotANinja");
        assertFalse(PlayerTracker.isNinja(plain), "start-as-ninja is off by default");
        plain.m_146870_();
        ModServerConfig.START_AS_NINJA.set(true);
        try {
            ninja = login("StarterNinja");
        } finally {
            // The switch is turned back off in finally, so the value does not carry into other
            // tests even when login fails.
            ModServerConfig.START_AS_NINJA.set(false);
        }
    }

    @AfterAll
    static void cleanUp() {
        ninja.m_146870_();
    }

    @Test
    void loginGrantsStarterNinjaAndChakraRegeneratesOnceASecondUpToTheCapacity() {
        assertEquals(ModConfig.getStartingNinjaXp(), PlayerTracker.getBattleXp(ninja), 1e-9);
        Chakra.PathwayPlayer pathway = Chakra.pathway(ninja);
        double max = pathway.getMax();
        assertEquals(ModConfig.getPlayerMaxChakraFromBattleXp(ModConfig.getStartingNinjaXp()), max, 1e-9);
        assertEquals(Math.min(max, ModConfig.getStartingChakra()), pathway.getAmount(), 1e-9);

        ninja.getPersistentData().m_128347_(Chakra.DATAKEY, max / 2);
        // The tick count decides whether regeneration runs: 41 is not a whole second, while 40 and
        // 60 are multiples of 20 ticks.
        ninja.f_19797_ = 41;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, ninja));
        assertEquals(max / 2, pathway.getAmount(), 1e-9, "only once a second");
        ninja.f_19797_ = 40;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, ninja));
        assertEquals(max / 2, pathway.getAmount(), 1e-9, "only at the end of the tick");
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, ninja));
        // One regeneration step adds max times CHAKRA_REGEN_RATE divided by 20, so starting from
        // max / 2 the amount lands at max / 2 plus that step.
        assertEquals(max / 2 + max * ModConfig.CHAKRA_REGEN_RATE / 20.0D, pathway.getAmount(), 1e-9);

        // Starting 0.001 below the capacity, a full step would overshoot, so the amount is clamped
        // to max.
        ninja.getPersistentData().m_128347_(Chakra.DATAKEY, max - 0.001D);
        ninja.f_19797_ = 60;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, ninja));
        assertEquals(max, pathway.getAmount(), 1e-9, "never past the capacity");
    }

    /**
     * Spawns the given mob at x on the ninja's row and has the ninja hit it for 3 damage. The hit
     * must land, or the assertion fails. Only the battle XP gained by this hit is returned, so XP
     * earned in other tests does not change the result.
     */
    private static double xpAfterHitting(EntityType<? extends LivingEntity> type, int x) {
        LivingEntity target = type.m_262496_(level, new BlockPos(x, 64, -302), MobSpawnType.COMMAND);
        double before = PlayerTracker.getBattleXp(ninja);
        assertTrue(target.m_6469_(ninja.m_269291_().m_269075_(ninja), 3.0F));
        target.m_146870_();
        return PlayerTracker.getBattleXp(ninja) - before;
    }

    @Test
    void hittingAThreatGivesBattleXpAndAHarmlessTargetNone() {
        assertTrue(xpAfterHitting(EntityType.f_20501_, -300) > 0, "a zombie has attack damage");
        assertEquals(0.0D, xpAfterHitting(EntityType.f_20557_, -304), 1e-9, "a cow has none");
    }

    /**
     * Reads the progress of the academy_zombies mission from the ninja's mission views;
     * orElseThrow fails the test if that mission is not listed.
     */
    private static int academyZombiesProgress() {
        return NYDOMissionsService.views(ninja).stream().filter(v -> v.id().equals("quavivel:academy_zombies"))
                .findFirst().orElseThrow().progress();
    }

    @Test
    void aKillByTheNinjaAdvancesItsAcceptedKillMissionOnly() {
        assertTrue(NYDOMissionsService.accept(ninja, "quavivel:academy_zombies"));
        assertEquals(0, academyZombiesProgress());
        LivingEntity zombie = EntityType.f_20501_.m_262496_(level, new BlockPos(-310, 64, -302), MobSpawnType.COMMAND);
        // A blow of 1000 kills at once, so the death is credited to the ninja as the damage
        // source.
        zombie.m_6469_(ninja.m_269291_().m_269075_(ninja), 1000.0F);
        assertTrue(zombie.m_21224_());
        assertEquals(1, academyZombiesProgress());

        LivingEntity cow = EntityType.f_20557_.m_262496_(level, new BlockPos(-312, 64, -302), MobSpawnType.COMMAND);
        cow.m_6469_(ninja.m_269291_().m_269075_(ninja), 1000.0F);
        LivingEntity other = EntityType.f_20501_.m_262496_(level, new BlockPos(-314, 64, -302), MobSpawnType.COMMAND);
        // This zombie dies from a damage source of the level, not the ninja, so its death must not
        // be credited.
        other.m_6469_(level.m_269111_().m_269425_(), 1000.0F);
        assertTrue(cow.m_21224_() && other.m_21224_());
        assertEquals(1, academyZombiesProgress(), "another kind, or a death the ninja did not cause, does not count");
    }
}
