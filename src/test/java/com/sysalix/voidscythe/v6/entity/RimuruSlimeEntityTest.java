/*
 * Checks a freshly created Rimuru slime on a started server. Its health, speed and attack must
 * match fixed values, and the size change a spawn makes must leave health and attack as they were.
 * Touching a player must damage that player.
 */
package com.sysalix.voidscythe.v6.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.sysalix.voidscythe.v6.registry.V6Entities;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** Rimuru's slime: a size-1 slime with its own health, speed and attack. */
class RimuruSlimeEntityTest {
    @Test
    void keepsItsOwnAttributesThroughTheSlimeSizeLogic() {
        ServerLevel level = ServerLauncher.start().level();
        RimuruSlimeEntity slime = V6Entities.RIMURU_SLIME.get().m_20615_(level);
        assertEquals(300.0F, slime.m_21233_());
        assertEquals(300.0F, slime.m_21223_());
        assertEquals(0.42D, slime.m_21133_(Attributes.f_22279_), 1.0E-6D);
        assertEquals(18.0D, slime.m_21133_(Attributes.f_22281_));
        // Size 2 with the reset flag set; health must still read 300 and attack 18 afterwards.
        slime.m_7839_(2, true); // what a spawn does
        assertEquals(300.0F, slime.m_21233_());
        assertEquals(300.0F, slime.m_21223_());
        assertEquals(18.0D, slime.m_21133_(Attributes.f_22281_));
    }

    @Test
    void hurtsAPlayerItTouches() {
        ServerLauncher.Handle h = ServerLauncher.start();
        ServerLevel level = h.level();
        ServerPlayer alex = new ServerPlayer(h.server(), level, new GameProfile(UUID.randomUUID(), "Alex"));
        alex.m_6034_(7600.0D, 100.0D, 7000.0D);
        RimuruSlimeEntity slime = V6Entities.RIMURU_SLIME.get().m_20615_(level);
        // The slime is placed exactly on Alex's position, so the direct touch call finds the two
        // in contact.
        slime.m_6034_(7600.0D, 100.0D, 7000.0D);
        float before = alex.m_21223_();
        slime.m_6123_(alex);
        assertTrue(alex.m_21223_() < before, "the slime's touch hurts");
    }
}
