/*
 * Runs /hollowmask against the shared player's persistent data, read through
 * HollowficationSystem's tag keys. It covers get, set with a short or differently cased name, set
 * for a named player, and random. The second test shows that a mask chosen while the Blood Chain
 * sword forces Horn of Salvation is still in place after the sword is put away. Each test removes
 * the mask, override and awaken-end tags in finally.
 */
package com.sysalix.voidscythe.v6.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.registry.V6Items;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** /hollowmask get, set and random typed on the console. */
class HollowmaskCommandTest {
    @Test
    void hollowmaskSelectsShowsAndClearsTheMaskAndRejectsAnUnknownOne() {
        ServerPlayer steve = ServerLauncher.start().player();
        CompoundTag data = steve.getPersistentData();
        try {
            // An unknown name gets a message listing the accepted masks and sets no override.
            assertEquals(List.of("[Steve] Unknown Hollow mask. Use: dark, fire, ice, mind, poison, power, speed, wind, light, horn_of_salvation"),
                    ServerLauncher.runCommand("/hollowmask set bogus"));
            assertFalse(data.m_128471_(HollowficationSystem.OVERRIDE_TAG));

            // "horn" is accepted for Horn of Salvation, which is stored as mask 9 with the
            // override flag set.
            assertEquals(List.of("[Steve] Horn of Salvation selected. Press M to equip it."), ServerLauncher.runCommand("/hollowmask set horn"));
            assertEquals(9, data.m_128451_(HollowficationSystem.MASK_TAG));
            assertTrue(data.m_128471_(HollowficationSystem.OVERRIDE_TAG));
            // get reports the mask name and its origin.
            assertEquals(List.of("[Steve] Hollow mask: Horn of Salvation (command override)"), ServerLauncher.runCommand("/hollowmask get"));

            // The operator form names the target player and accepts "Fire" in mixed case. It
            // prints two lines and stores mask 1.
            List<String> byOperator = ServerLauncher.runCommand("/hollowmask set Steve Fire");
            assertEquals(List.of("[Steve] Fire selected. Press M to equip it.", "[Steve] A server operator selected this mask."), byOperator);
            assertEquals(1, data.m_128451_(HollowficationSystem.MASK_TAG));

            // random drops the override key entirely, while the stored mask stays 1.
            ServerLauncher.runCommand("/hollowmask random");
            // Checks that the key is absent, not merely false.
            assertFalse(data.m_128441_(HollowficationSystem.OVERRIDE_TAG));
            assertEquals(List.of("[Steve] Hollow mask: Fire (normal Hogyoku random)"), ServerLauncher.runCommand("/hollowmask get"));
        } finally {
            // Removes every tag the commands wrote, so the shared player leaves with no mask
            // state.
            data.m_128473_(HollowficationSystem.MASK_TAG);
            data.m_128473_(HollowficationSystem.OVERRIDE_TAG);
            data.m_128473_(HollowficationSystem.AWAKEN_END_TAG);
        }
    }

    @Test
    void aMaskSelectedWhileTheBloodChainSwordIsHeldStaysWhenTheSwordIsPutAway() {
        ServerPlayer steve = ServerLauncher.start().player();
        CompoundTag data = steve.getPersistentData();
        try {
            steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(V6Items.BLOOD_CHAIN_ZANGETSU.get()));
            // One tick lets the held sword apply its form before the mask is read.
            ServerLauncher.tick();
            assertEquals(9, HollowficationSystem.getMask(steve)); // the sword form wears Horn of Salvation
            // Chooses Fire while the sword's form is still in effect.
            ServerLauncher.runCommand("/hollowmask set fire");
            steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            ServerLauncher.tick();
            // With the sword put away, the mask the command chose (1) remains and the mask is not
            // active.
            assertEquals(1, HollowficationSystem.getMask(steve));
            assertFalse(HollowficationSystem.isActive(steve));
        } finally {
            steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            data.m_128473_(HollowficationSystem.MASK_TAG);
            data.m_128473_(HollowficationSystem.OVERRIDE_TAG);
            data.m_128473_(HollowficationSystem.AWAKEN_END_TAG);
        }
    }
}
