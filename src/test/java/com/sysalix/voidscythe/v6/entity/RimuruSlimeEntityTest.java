package com.sysalix.voidscythe.v6.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sysalix.voidscythe.v6.registry.V6Entities;

import net.minecraft.server.level.ServerLevel;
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
        slime.m_7839_(2, true); // what a spawn does
        assertEquals(300.0F, slime.m_21233_());
        assertEquals(300.0F, slime.m_21223_());
        assertEquals(18.0D, slime.m_21133_(Attributes.f_22281_));
    }

}
