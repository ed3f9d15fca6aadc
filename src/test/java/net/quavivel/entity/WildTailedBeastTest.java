/*
 * Checks a one-tail beast as it ticks in the world. It shows a boss bar to a nearby player, pushes
 * a mob out of its body and picks the nearest mob as its target. Once it can be steered it drops
 * the bar, and once removed the bar has no players. A second test sets a wall between the beast
 * and the zombie that hit it, and one tick later exactly one block of the wall is gone.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.init.ModEntities;

import org.junit.jupiter.api.Test;

/** A wild tailed beast ticking in the world: its boss bar, its giant body, its target scan and the block in its way. */
class WildTailedBeastTest {
    @Test
    void wildBeastShowsItsBarPushesOutOfItsBodyAndTargetsTheNearest() {
        ServerLauncher.Handle h = ServerLauncher.start();
        ServerLevel level = h.level();
        ServerPlayer steve = h.player();
        EntityOneTail.EntityCustom beast = ModEntities.ONE_TAIL.get().m_20615_(level);
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        try {
            // 90 below Steve: within the beast's 128 range, above the 64 its scans reach up
            beast.m_6034_(steve.m_20185_(), steve.m_20186_() - 90.0D, steve.m_20189_());
            // One block from the beast's centre, which is inside its giant body; the push is read
            // off this starting offset below.
            zombie.m_6034_(beast.m_20185_() + 1.0D, beast.m_20186_(), beast.m_20189_());
            beast.m_20242_(true);
            zombie.m_20242_(true);
            zombie.m_21557_(true);
            assertTrue(level.m_7967_(beast));
            assertTrue(level.m_7967_(zombie));

            // Two ticks: the bar and the body push are only checked once the beast has ticked in
            // the world.
            ServerLauncher.tick();
            ServerLauncher.tick();
            assertTrue(beast.bossBar.m_8324_().contains(steve));
            // Bigger than the 1-block start offset, so the zombie has been moved away from the
            // beast.
            assertTrue(zombie.m_20185_() > beast.m_20185_() + 1.0D, "the body pushes the zombie out");

            // Up to 40 ticks for the target scan; the loop ends on the first tick the beast has a
            // target.
            for (int i = 0; i < 40 && beast.m_5448_() == null; i++) ServerLauncher.tick();
            assertSame(zombie, beast.m_5448_());

            beast.setCanSteer(true);
            ServerLauncher.tick();
            // The same tick that steering is turned on must take Steve off the bar.
            assertFalse(beast.bossBar.m_8324_().contains(steve), "a steered beast shows no bar");
        } finally {
            beast.m_146870_();
            zombie.m_146870_();
        }
        // Checked after the beast is removed: a removed beast keeps no players on its bar.
        assertTrue(beast.bossBar.m_8324_().isEmpty());
    }

    @Test
    void wildBeastBreaksTheBlockBetweenItAndItsTarget() {
        ServerLevel level = ServerLauncher.start().level();
        EntityOneTail.EntityCustom beast = ModEntities.ONE_TAIL.get().m_20615_(level);
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        // The wall's x lies 20 blocks from the beast and 10 from the zombie, so it stands between
        // them on the line z = 8000.
        int wallX = 8020;
        try {
            beast.m_6034_(8000.5D, 100.0D, 8000.5D);
            zombie.m_6034_(8030.5D, 100.0D, 8000.5D);
            beast.m_20242_(true);
            zombie.m_20242_(true);
            zombie.m_21557_(true);
            // The wall is 16 blocks tall, from y 100 to y 115, which covers the heights the
            // beast's body sits at.
            for (int y = 100; y < 116; y++) level.m_46597_(new BlockPos(wallX, y, 8000), Blocks.f_50069_.m_49966_());
            assertTrue(level.m_7967_(beast));
            assertTrue(level.m_7967_(zombie));
            // Even a 1-damage hit from the zombie makes it the beast's target, checked on the next
            // line.
            assertTrue(beast.m_6469_(level.m_269111_().m_269333_(zombie), 1.0F));
            assertSame(zombie, beast.m_5448_());

            ServerLauncher.tick();
            int stone = 0;
            for (int y = 100; y < 116; y++) if (level.m_8055_(new BlockPos(wallX, y, 8000)).m_60713_(Blocks.f_50069_)) stone++;
            // 16 blocks were placed, so a count of 15 means exactly one was broken in the single
            // tick.
            assertEquals(15, stone, "one block of the wall is broken");
        } finally {
            beast.m_146870_();
            zombie.m_146870_();
            // The wall's column is set back to a single block state in every case, so the 16
            // blocks do not stay in the level.
            for (int y = 100; y < 116; y++) level.m_46597_(new BlockPos(wallX, y, 8000), Blocks.f_50016_.m_49966_());
        }
    }
}
