package com.sysalix.voidscythe.v6.system;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** Orihime's attack listener lets through a hit on a target that has no shield or counter. */
class OrihimePowerSystemTest {
    @Test
    void aHitRightAfterTheStartLandsOnAnUnprotectedTarget() {
        ServerPlayer steve = ServerLauncher.start().player();
        // A fresh cow two blocks along x, with no shield or counter, so any drop below its maximum
        // can only come from this hit. It is discarded even on failure.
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
}
