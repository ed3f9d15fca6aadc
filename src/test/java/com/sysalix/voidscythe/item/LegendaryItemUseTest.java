/*
 * Checks that legendary items refuse Steve, who is not on the access list, and that an item
 * without a gate still works. Steve and the level are static, so every test shares one player and
 * one running server. To keep the tests independent, each test empties Steve's main hand
 * afterwards and deletes the cooldown keys it created. Outcomes are read from three places: the
 * InteractionResult, the lines printed during the call (player messages print as "[Steve] text"),
 * and state such as cooldowns, entity counts, cow health and mob effects.
 */
package com.sysalix.voidscythe.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.VoidScytheMod;
import com.sysalix.voidscythe.network.AbilitySelectPacket;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.v6.registry.V6Items;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Legendary items used by Steve, who is not on the LegendaryAccess list, through the item's use method. */
class LegendaryItemUseTest {
    /**
     * The exact line printed to Steve when a gate refuses him; assertions look for it among the
     * captured output lines.
     */
    private static final String DENIAL = "[Steve] You are not attuned to this legendary weapon.";
    private static ServerLevel level;
    private static ServerPlayer steve;

    /**
     * Runs once, so the level and Steve persist across all tests in the class.
     */
    @BeforeAll
    static void start() {
        ServerLauncher.Handle handle = ServerLauncher.start();
        level = handle.level();
        steve = handle.player();
        // a running server has ticked before a player acts (at game time 0 OrihimePowerSystem reads every
        // entity's absent counter time 0 as active and cancels all hits)
        ServerLauncher.tick();
    }

    @AfterEach
    void emptyHand() {
        // Puts an empty stack back in the main hand after each test, so the shared Steve never
        // carries one test's item into the next.
        steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Test
    void gatedItemsDenySteveAndDoNothing() {
        ItemStack scythe = new ItemStack(ModItems.VOID_SCYTHE.get());
        steve.m_21008_(InteractionHand.MAIN_HAND, scythe);
        // The entity count taken before the denied use; if they were equal afterwards, the denial
        // spawned nothing within 64 blocks of Steve.
        int entitiesBefore = entitiesNearSteve().size();

        // A one-slot array, because the lambda given to printed cannot assign a local variable but
        // can write into an array element.
        InteractionResult[] result = new InteractionResult[1];
        List<String> out = printed(() -> result[0] = scythe.m_41720_().m_7203_(level, steve, InteractionHand.MAIN_HAND).m_19089_());
        // FAIL together with the denial line shows that the gate, not some other check, stopped
        // the use.
        assertEquals(InteractionResult.FAIL, result[0]);
        assertTrue(out.contains(DENIAL), out.toString());
        // Zero remaining ticks means the refused Black Hole never started its cooldown.
        assertEquals(0, AbilityCooldowns.remainingTicks(steve, scythe, "Black Hole"));
        assertEquals(entitiesBefore, entitiesNearSteve().size(), "the denied Black Hole left something in the level");

        // the ability wheel's selection message reaches the item's gate too: mode stays at 0
        out = printed(() -> VoidScytheMod.NETWORK.sendToServer(new AbilitySelectPacket(3)));
        // The select packet goes through the same gate and prints the same denial.
        assertTrue(out.contains(DENIAL), out.toString());
        // The requested index 3 was not applied, so the selected index stays 0.
        assertEquals(0, ((LegendaryAbilityItem) scythe.m_41720_()).getSelectedAbilityIndex(scythe));

        // the expansion's Hakai has its own gate
        ItemStack hakai = new ItemStack(V6Items.HAKAI.get());
        steve.m_21008_(InteractionHand.MAIN_HAND, hakai);
        out = printed(() -> result[0] = hakai.m_41720_().m_7203_(level, steve, InteractionHand.MAIN_HAND).m_19089_());
        assertEquals(InteractionResult.FAIL, result[0]);
        assertTrue(out.contains(DENIAL), out.toString());
        // Hakai's own gate also starts no cooldown.
        assertEquals(0, AbilityCooldowns.remainingTicks(steve, hakai, "Hakai"));

        // an ungated move fires, but LegendaryAccessEvents cancels the damage Steve deals holding a legendary item
        Item makima = V6Items.MAKIMA_CONTRACT.get();
        ItemStack contract = new ItemStack(makima);
        steve.m_21008_(InteractionHand.MAIN_HAND, contract);
        ((LegendaryAbilityItem) makima).selectAbility(steve, InteractionHand.MAIN_HAND, contract, 1);
        Cow cow = cowAhead();
        try {
            out = printed(() -> result[0] = makima.m_7203_(level, steve, InteractionHand.MAIN_HAND).m_19089_());
            assertEquals(InteractionResult.SUCCESS, result[0]);
            // Both lines must appear: "Bang" shows the move fired, and the denial shows the damage
            // gate ran.
            assertTrue(out.contains(DENIAL) && out.contains("[Steve] Bang"), out.toString());
            // Equal current and maximum health means the cow took no damage.
            assertEquals(cow.m_21233_(), cow.m_21223_());
        } finally {
            cow.m_146870_();
            // Deletes the "item id#ability" key from Steve's persistent cooldown tag, so a later
            // test can use the move again at once.
            steve.getPersistentData().m_128469_("VoidScytheAbilityCooldowns").m_128473_("voidscythe:makima_contract#bang");
        }
    }

    @Test
    void ungatedReleaseItemWorksOnWhatSteveFacesAndKeepsItsCooldown() {
        Item almighty = V6Items.ALMIGHTY.get();
        ItemStack stack = new ItemStack(almighty);
        steve.m_21008_(InteractionHand.MAIN_HAND, stack);
        // select "Fate Alteration" (index 1) the way the ability wheel does
        VoidScytheMod.NETWORK.sendToServer(new AbilitySelectPacket(1));
        assertEquals(1, ((LegendaryAbilityItem) almighty).getSelectedAbilityIndex(stack));

        Cow first = cowAhead();
        Cow second = null;
        try {
            double y = first.m_20186_();
            List<String> out = printed(() -> assertEquals(InteractionResult.SUCCESS, almighty.m_7203_(level, steve, InteractionHand.MAIN_HAND).m_19089_()));
            assertTrue(out.contains("[Steve] Fate Alteration"), out.toString());
            assertFalse(out.contains(DENIAL), out.toString());
            assertEquals(9, first.m_21124_(MobEffects.f_19597_).m_19564_());
            // Fate Alteration moved the cow down by exactly 4 blocks, within a 1.0E-6 tolerance.
            assertEquals(y - 4.0, first.m_20186_(), 1.0E-6);
            // The cooldown is read right after use, so all 80 ticks remain.
            assertEquals(80, AbilityCooldowns.remainingTicks(steve, stack, "Fate Alteration"));
            first.m_146870_();

            second = cowAhead();
            // on cooldown: refused, the cow untouched
            assertEquals(InteractionResult.FAIL, almighty.m_7203_(level, steve, InteractionHand.MAIN_HAND).m_19089_());
            assertFalse(second.m_21023_(MobEffects.f_19597_));
            second.m_146870_();
            // the cooldown runs on game time: after 80 ticks the move works again
            for (int i = 0; i < 80; i++) ServerLauncher.tick();
            second = cowAhead();
            assertEquals(InteractionResult.SUCCESS, almighty.m_7203_(level, steve, InteractionHand.MAIN_HAND).m_19089_());
            assertTrue(second.m_21023_(MobEffects.f_19597_));
        } finally {
            // Removing an entity a second time is harmless; the finally block covers any assertion
            // that failed before the earlier removal.
            first.m_146870_();
            if (second != null) second.m_146870_();
            steve.getPersistentData().m_128469_("VoidScytheAbilityCooldowns").m_128473_("voidscythe:almighty#fate_alteration");
        }
    }

    /** A cow with AI off whose eyes sit on Steve's look line, five blocks ahead. */
    private static Cow cowAhead() {
        // Eye position plus the normalised look vector scaled to 5 gives the point five blocks
        // along Steve's line of sight.
        Vec3 at = steve.m_146892_().m_82549_(steve.m_20154_().m_82541_().m_82490_(5.0));
        Cow cow = new Cow(EntityType.f_20557_, level);
        // Turns the cow's AI off so it stays where it is placed.
        cow.m_21557_(true);
        cow.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The first placement puts the cow's feet at the target; this one lowers it by its eye
        // height so its eyes land on the target. For example, with target y 70 and eyes at 71.3
        // after the first placement, y becomes 140 − 71.3 = 68.7, which puts the eyes at 70.
        cow.m_6034_(at.f_82479_, 2 * at.f_82480_ - cow.m_146892_().f_82480_, at.f_82481_);
        // Fails the test at once if the level refuses to add the cow.
        assertTrue(level.m_7967_(cow));
        return cow;
    }

    private static List<Entity> entitiesNearSteve() {
        // Counts every entity of any kind within 64 blocks of Steve's bounding box.
        return level.m_6443_(Entity.class, steve.m_20191_().m_82400_(64.0), e -> true);
    }

    /** The lines printed while the action runs (player messages print as "[Steve] text"). */
    private static List<String> printed(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush is on, so text is in the buffer as soon as the action prints it.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action cannot leave System.out redirected for
            // later tests.
            System.setOut(original);
        }
        String text = captured.toString(StandardCharsets.UTF_8);
        // Echoes the captured text to the real output so it still shows up in the test log.
        original.print(text);
        // Splits on any line break; empty output returns an empty list instead of a list holding
        // one empty string.
        return text.isEmpty() ? List.of() : List.of(text.split("\\R"));
    }
}
