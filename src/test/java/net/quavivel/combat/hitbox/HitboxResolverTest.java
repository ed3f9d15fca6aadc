/*
 * Checks HitboxResolver.resolve with three cows in a line along z. The attacker faces +z while
 * looking straight down, and only the cow 1.5 blocks ahead is returned, not the one 1.5 blocks
 * behind, so the downward pitch does not swing the box under or behind the attacker.
 */
package net.quavivel.combat.hitbox;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** The combat hitboxes: an attack reaches what lies ahead of the attacker. */
class HitboxResolverTest {
    @Test
    void attackLookingStraightDownReachesOnlyWhatIsAhead() {
        ServerLevel level = ServerLauncher.start().level();
        Cow attacker = EntityType.f_20557_.m_20615_(level);
        Cow ahead = EntityType.f_20557_.m_20615_(level);
        Cow behind = EntityType.f_20557_.m_20615_(level);
        attacker.m_7678_(7800.0D, 100.0D, 7000.0D, 0.0F, 90.0F); // facing +z, looking straight down
        ahead.m_6034_(7800.0D, 100.0D, 7001.5D);
        behind.m_6034_(7800.0D, 100.0D, 6998.5D);
        // All three get the same flag before they join the level, so they differ only in position.
        for (Cow cow : new Cow[] {attacker, ahead, behind}) {
            cow.m_20242_(true);
            level.m_7967_(cow);
        }
        try {
            assertEquals(List.of(ahead), HitboxResolver.resolve(attacker, new AabbHitbox(2.5D, 1.5D, 1.0D), 8, 0.0D, null));
        } finally {
            attacker.m_146870_();
            ahead.m_146870_();
            behind.m_146870_();
        }
    }
}
