package com.sysalix.voidscythe.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** A legendary hit that lands nothing leaves no stored amount behind for the target's next damage. */
class LegendaryTrueDamageEventsTest {
    @Test
    void ignoredHitDoesNotRaiseTheNextFall() {
        ServerLauncher.Handle handle = ServerLauncher.start();
        ServerLevel level = handle.level();
        ServerPlayer steve = handle.player();
        ServerLauncher.tick();
        Cow cow = new Cow(EntityType.f_20557_, level);
        // AI off and no gravity keep the cow where it is placed for the whole test.
        cow.m_21557_(true);
        cow.m_20242_(true);
        cow.m_6034_(steve.m_20185_() + 3.0, steve.m_20186_(), steve.m_20189_());
        level.m_7967_(cow);
        try {
            cow.m_6469_(level.m_269111_().m_269264_(), 4.0F);
            // Still in its hurt cooldown, the cow takes nothing from a smaller legendary hit.
            assertFalse(LegendaryTrueDamageEvents.hurt(steve, cow, level.m_269111_().m_269075_(steve), 3.0F));
            // Twenty ticks let the hurt cooldown from the 4-damage hit run out, so the 1-damage
            // hit lands in full.
            for (int i = 0; i < 20; i++) ServerLauncher.tick();
            cow.m_6469_(level.m_269111_().m_268989_(), 1.0F);
            // 10 health minus 4 minus 1 leaves 5. Any amount left stored from the ignored 3-damage
            // hit would push this lower.
            assertEquals(5.0F, cow.m_21223_());
        } finally {
            cow.m_146870_();
        }
    }
}
