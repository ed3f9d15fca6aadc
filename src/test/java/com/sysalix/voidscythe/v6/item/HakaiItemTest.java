/*
 * Sends the primary ability key packet while Steve holds Hakai and checks the result. Steve is off
 * the access list, so he must get the denial line and no cooldown. A cow placed on his look line
 * must still be alive after 100 ticks.
 */
package com.sysalix.voidscythe.v6.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.VoidScytheMod;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.network.AbilityKeyPacket;
import com.sysalix.voidscythe.v6.registry.V6Items;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** Hakai started from the ability key by Steve, who is not on the LegendaryAccess list. */
class HakaiItemTest {
    @Test
    void abilityKeyIsDeniedToAPlayerOffTheList() {
        ServerPlayer steve = ServerLauncher.start().player();
        ItemStack hakai = new ItemStack(V6Items.HAKAI.get());
        steve.m_21008_(InteractionHand.MAIN_HAND, hakai);
        // a cow on Steve's look line, five blocks ahead: what Hakai would erase
        Vec3 at = steve.m_146892_().m_82549_(steve.m_20154_().m_82541_().m_82490_(5.0));
        Cow cow = new Cow(EntityType.f_20557_, steve.m_284548_());
        // Turns the cow's AI off so it stays on the look line.
        cow.m_21557_(true);
        // Lowering the feet by the eye height puts the cow's eyes exactly on the target point.
        cow.m_6034_(at.f_82479_, at.f_82480_ - cow.m_20192_(), at.f_82481_);
        steve.m_284548_().m_7967_(cow);
        try {
            List<String> out = ServerLauncher.captureOutput(() -> VoidScytheMod.NETWORK.sendToServer(AbilityKeyPacket.primary()));
            assertTrue(out.contains("[Steve] You are not attuned to this legendary weapon."), out.toString());
            // A refused Hakai leaves no cooldown.
            assertEquals(0, AbilityCooldowns.remainingTicks(steve, hakai, "Hakai"));
            // Waits 100 ticks so any delayed erase effect would have time to take hold before the
            // alive check.
            for (int i = 0; i < 100; i++) ServerLauncher.tick();
            assertTrue(cow.m_6084_(), "the denied Hakai erased the cow");
        } finally {
            cow.m_146870_();
            steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }
}
