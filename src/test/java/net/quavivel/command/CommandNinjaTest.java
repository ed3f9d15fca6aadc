/*
 * Runs /ninja and /jutsuxp as the started player and reads the results back from Chakra,
 * PlayerTracker, QuavivelTerrainRules, the player's effects and the held jutsu item. Persistent
 * data is saved before each test and restored after it, along with the held item and three effects
 * the commands add. The level-wide terrain rule and the ninja advancement are put back inside the
 * tests themselves.
 */
package net.quavivel.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.registry.V6Items;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.data.QuavivelTerrainRules;
import net.quavivel.item.ItemIryoJutsu;
import net.quavivel.item.ItemJutsu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /ninja (battle XP, chakra, info, terrain, jumpboost, unlock, jutsu) and /jutsuxp on the held jutsu item. */
class CommandNinjaTest {
    private ServerPlayer steve;
    private CompoundTag saved;

    @BeforeEach
    void start() {
        steve = ServerLauncher.start().player();
        saved = steve.getPersistentData().m_6426_();
    }

    @AfterEach
    void restore() {
        CompoundTag data = steve.getPersistentData();
        new ArrayList<>(data.m_128431_()).forEach(data::m_128473_);
        data.m_128391_(saved);
        // The restore also empties the main hand and removes the effects that jumpboost and unlock
        // leave, so no test sees them from another.
        steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        steve.m_21195_(MobEffects.f_19603_);
        steve.m_21195_(MobEffects.f_19596_);
        steve.m_21195_(MobEffects.f_19598_);
    }

    @Test
    void ninjaXpChakraTerrainAndJumpboostChangeThePlayer() {
        // Setting XP to 0 first makes the add below land on exactly 50.
        ServerLauncher.runCommand("/ninja xp set 0");
        List<String> out = ServerLauncher.runCommand("/ninja xp add 50");
        assertTrue(out.contains("[Steve] command.quavivel.ninja.xp_added[50.0, Steve, 50.0]"), out.toString());
        out = ServerLauncher.runCommand("/ninja xp get");
        // Beside the XP the message shows a second value. For 50 XP it is 7.1, the square root
        // 7.07 rounded to one decimal, and the chakra lines below repeat it.
        assertTrue(out.contains("[Steve] command.quavivel.ninja.xp_get[Steve, 50.0, 7.1]"), out.toString());

        Chakra.PathwayPlayer chakra = Chakra.pathway(steve);
        ServerLauncher.runCommand("/ninja chakra set 10");
        assertEquals(10.0, chakra.getAmount(), 1e-9);
        // The maximum is printed with no decimals, so the expected text is built the same way from
        // getMax().
        String max = String.format(Locale.ROOT, "%.0f", chakra.getMax());
        out = ServerLauncher.runCommand("/ninja chakra get");
        assertTrue(out.contains("[Steve] command.quavivel.ninja.chakra_get[Steve, 10, " + max + ", 7.1]"), out.toString());
        ServerLauncher.runCommand("/ninja chakra fill");
        assertEquals(chakra.getMax(), chakra.getAmount(), 1e-9);
        out = ServerLauncher.runCommand("/ninja info");
        assertTrue(out.contains("[Steve] command.quavivel.ninja.info_chakra[" + max + ", " + max + ", 7.1]"), out.toString());

        QuavivelTerrainRules rules = QuavivelTerrainRules.get(steve.m_284548_());
        boolean sword = rules.get(QuavivelTerrainRules.Group.SWORD);
        // The terrain rules belong to the level, not the player, so the old SWORD value is
        // restored in finally even when an assertion fails.
        try {
            ServerLauncher.runCommand("/ninja terrain sword off");
            assertFalse(rules.get(QuavivelTerrainRules.Group.SWORD));
            out = ServerLauncher.runCommand("/ninja terrain");
            // The listing's first line ends with the off state key for the group just switched.
            assertTrue(out.get(0).endsWith(", command.quavivel.state.off]"), out.toString());
        } finally {
            rules.set(QuavivelTerrainRules.Group.SWORD, sword);
        }

        ServerLauncher.runCommand("/ninja jumpboost");
        // jumpboost applies two effects, with amplifiers 1 and 2.
        assertEquals(1, steve.m_21124_(MobEffects.f_19603_).m_19564_());
        assertEquals(2, steve.m_21124_(MobEffects.f_19596_).m_19564_());

        // mistake: no jutsu item in hand
        assertEquals(ServerLauncher.runCommand("/ninja jutsu unlock"), List.of("[Steve] command.quavivel.ninja.hold_jutsu"));
    }

    @Test
    void ninjaUnlockGrantsTheNinjaAdvancementAndThePowers() {
        // The advancement is looked up by id on the server; null here means its file was not
        // loaded.
        Advancement ninja = steve.f_8924_.m_129889_().m_136041_(new ResourceLocation("quavivel", "ninjaachievement"));
        assertNotNull(ninja, "the advancement file is loaded");
        assertFalse(PlayerTracker.hasUnlockedPowers(steve));
        try {
            List<String> out = ServerLauncher.runCommand("/ninja unlock");
            assertTrue(out.contains("[Steve] command.quavivel.ninja.unlocked[Steve]"), out.toString());
            assertTrue(steve.m_8960_().m_135996_(ninja).m_8193_());
            assertTrue(PlayerTracker.hasNinjaAchievement(steve));
            assertTrue(PlayerTracker.hasUnlockedPowers(steve));
            assertTrue(PlayerTracker.getBattleXp(steve) > 0.0);
            assertNotNull(steve.m_21124_(MobEffects.f_19598_), "the ninja passives are primed");
        } finally {
            // The unlocked criterion is revoked in finally, since restore() resets only persistent
            // data, the held item and effects.
            steve.m_8960_().m_135998_(ninja, "unlocked");
        }
    }

    @Test
    void jutsuCommandsWorkOnTheHeldJutsuItem() {
        // The commands act on whatever jutsu item is in the main hand, here a stack built from
        // V6Items.
        ItemStack stack = new ItemStack(V6Items.IRYO_JUTSU.get());
        ItemJutsu.Base item = (ItemJutsu.Base) stack.m_41720_();
        steve.m_21008_(InteractionHand.MAIN_HAND, stack);

        ServerLauncher.runCommand("/ninja jutsu unlock");
        assertTrue(item.isJutsuEnabled(stack, ItemIryoJutsu.POISONMIST));
        // Without a named jutsu, add 7 goes to HEALING alone, as the message and the zero on
        // POISONMIST show.
        List<String> out = ServerLauncher.runCommand("/jutsuxp add 7");
        assertTrue(out.contains("[Steve] command.quavivel.ninja.jutsu_xp_one[7, entity.healing.name]"), out.toString());
        assertEquals(7, item.getJutsuXpExternal(stack, ItemIryoJutsu.HEALING));
        assertEquals(0, item.getJutsuXpExternal(stack, ItemIryoJutsu.POISONMIST));
        ServerLauncher.runCommand("/jutsuxp max");
        // max sets every jutsu in the item's list to three times its required XP.
        for (ItemJutsu.JutsuEnum j : item.getJutsuList()) {
            assertEquals(3 * item.getJutsuRequiredXpExternal(stack, j), item.getJutsuXpExternal(stack, j), j.getName().getString());
        }
        ServerLauncher.runCommand("/jutsuxp affinity on");
        assertTrue(item.isAffinityExternal(stack));

        // mistake: nothing to act on with an empty hand
        steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertEquals(List.of("[Steve] command.quavivel.ninja.hold_jutsu"), ServerLauncher.runCommand("/jutsuxp get"));
    }
}
