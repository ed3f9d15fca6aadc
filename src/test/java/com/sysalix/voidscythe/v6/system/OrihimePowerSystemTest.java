/*
 * Checks two parts of the Orihime power system against mobs placed beside the launcher's player: a
 * hit on a cow straight after start-up must lower its health, and use(steve, 1) must heal a tamed
 * wolf standing behind a nearer zombie. Each test takes its mobs back out in a finally block, even
 * when an assertion fails.
 */
package com.sysalix.voidscythe.v6.system;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** Orihime's attack listener and heal. */
class OrihimePowerSystemTest {
    @Test
    void aHitRightAfterTheStartLandsOnAnUnprotectedTarget() {
        ServerPlayer steve = ServerLauncher.start().player();
        Cow cow = new Cow(EntityType.f_20557_, steve.m_284548_());
        cow.m_6034_(steve.m_20185_() + 2.0, steve.m_20186_(), steve.m_20189_());
        steve.m_284548_().m_7967_(cow);
        try {
            steve.m_5706_(cow);
            assertTrue(cow.m_21223_() < cow.m_21233_(), "the hit was rejected");
        } finally {
            cow.m_146870_();
        }
    }

    @Test
    void healReachesTheAimedPetBehindANearerZombie() {
        ServerPlayer steve = ServerLauncher.start().player();
        steve.m_146922_(0.0F);
        steve.m_146926_(0.0F);
        Zombie zombie = new Zombie(EntityType.f_20501_, steve.m_284548_());
        // Both mobs sit on the +z line from the player, the zombie at 3 blocks and the wolf at 6,
        // so the zombie is met first along that line.
        zombie.m_6034_(steve.m_20185_(), steve.m_20186_(), steve.m_20189_() + 3.0);
        Wolf wolf = new Wolf(EntityType.f_20499_, steve.m_284548_());
        wolf.m_21828_(steve);
        wolf.m_6034_(steve.m_20185_(), steve.m_20186_(), steve.m_20189_() + 6.0);
        // Health starts at 2, so any heal shows up as a value above 2.
        wolf.m_21153_(2.0F);
        steve.m_284548_().m_7967_(zombie);
        steve.m_284548_().m_7967_(wolf);
        try {
            assertTrue(OrihimePowerSystem.use(steve, 1));
            assertTrue(wolf.m_21223_() > 2.0F, "the heal missed the aimed-at pet");
        } finally {
            zombie.m_146870_();
            wolf.m_146870_();
        }
    }
}
