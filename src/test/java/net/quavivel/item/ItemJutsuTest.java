/*
 * Tests jutsu items with the one server player the launcher provides. Before each test the chakra
 * is recorded, and after it the hand, the strength effect, health and chakra are put back. The
 * jutsu key must move the selection past an unlearned jutsu, and use from the hotbar must be
 * refused. A release with enough chakra must cast, pay, give xp and start a cooldown. Releases
 * short of chakra or of hand signs must do nothing. printed catches what each action writes to
 * standard output, and that is how player messages are checked.
 */
package net.quavivel.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.registry.V6Items;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.Chakra;
import net.quavivel.network.JutsuKeyMessage;
import net.quavivel.network.QuavivelNetwork;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Ninja jutsu items: the jutsu key selects the next learned jutsu, release casts the selected one
 * and pays its chakra; casts short of chakra or of their hand signs do nothing.
 */
class ItemJutsuTest {
    private ServerPlayer steve;
    /**
     * The chakra held before each test, which cleanUp restores through the same clear-then-ensure
     * steps as setChakra.
     */
    private double chakraBefore;

    @BeforeEach
    void start() {
        steve = ServerLauncher.start().player();
        chakraBefore = Chakra.pathway(steve).getAmount();
    }

    @AfterEach
    void cleanUp() {
        // cleanUp undoes each change the tests make: item in hand, strength effect, lost health
        // and chakra level.
        steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        steve.m_21195_(MobEffects.f_19600_);
        steve.m_21153_(steve.m_21233_());
        Chakra.pathway(steve).clear();
        Chakra.ensureMinimumStoredAmount(steve, chakraBefore);
    }

    /** A medical-ninjutsu item with healing and enhanced strength learned (poison mist is not). */
    private ItemStack iryoInHand() {
        ItemStack stack = new ItemStack(V6Items.IRYO_JUTSU.get());
        ItemJutsu.Base item = (ItemJutsu.Base) stack.m_41720_();
        // Healing and enhanced strength are enabled and poison mist is left off, so key cycling
        // has an unlearned jutsu to skip.
        item.enableJutsu(stack, ItemIryoJutsu.HEALING, true);
        item.enableJutsu(stack, ItemIryoJutsu.POWERMODE, true);
        steve.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /**
     * Clears first so the ensure call fills up from nothing; ensuring a minimum alone would leave
     * more chakra than asked when the player already held more.
     */
    private void setChakra(double amount) {
        Chakra.pathway(steve).clear();
        Chakra.ensureMinimumStoredAmount(steve, amount);
    }

    @Test
    void jutsuKeySelectsAndReleaseCastsPayingChakra() {
        ItemStack stack = iryoInHand();
        ItemJutsu.Base item = (ItemJutsu.Base) stack.m_41720_();
        // A fresh item starts on healing, the first learned jutsu.
        assertSame(ItemIryoJutsu.HEALING, item.getCurrentJutsu(stack));

        // The key press is wrapped in printed because the selection is announced to the player as
        // a message.
        List<String> out = printed(() -> QuavivelNetwork.PACKET_HANDLER.sendToServer(new JutsuKeyMessage(true)));
        assertSame(ItemIryoJutsu.POWERMODE, item.getCurrentJutsu(stack), "the unlearned poison mist is skipped");
        assertTrue(out.contains("[Steve] entity.enhanced_strength.name"), out.toString());

        // A jutsu held in the vanilla hotbar is not bound to the jutsu row, so use is refused.
        out = printed(() -> assertEquals(InteractionResult.FAIL,
                item.m_7203_(steve.m_9236_(), steve, InteractionHand.MAIN_HAND).m_19089_()));
        assertTrue(out.contains("[Steve] message.quavivel.jutsu_not_equipped"), out.toString());

        // Chakra is set to 100 for enhanced strength's cost of 80, so the release below should
        // leave 100 - 80 = 20.
        setChakra(100.0D);
        // Releasing with the full use duration as time left means the hold lasted no ticks at all.
        item.m_5551_(stack, steve.m_9236_(), steve, item.m_8105_(stack));
        assertTrue(steve.m_21023_(MobEffects.f_19600_), "enhanced strength is on the caster");
        assertEquals(20.0D, Chakra.pathway(steve).getAmount(), 1e-9, "80 chakra paid");
        // One successful cast gives exactly 1 xp to the jutsu that was cast.
        assertEquals(1, item.getJutsuXp(stack, ItemIryoJutsu.POWERMODE));
        assertTrue(item.isOnCooldown(stack, ItemIryoJutsu.POWERMODE, steve.m_9236_()));
    }

    @Test
    void castsShortOfChakraOrHandSignsDoNothing() {
        ItemStack stack = iryoInHand();
        ItemJutsu.Base item = (ItemJutsu.Base) stack.m_41720_();
        // Health is 6 below max, so any healing would show as a change on the check after the
        // release.
        steve.m_21153_(steve.m_21233_() - 6.0F);
        setChakra(50.0D);

        // Healing takes three hand signs, ten ticks each while unpractised, five once mastered.
        ItemJutsu.HandSignPlan plan = ItemJutsu.getHandSignPlan(stack, steve);
        assertEquals(3, plan.getMovementCount());
        // 3 signs × 10 ticks each while unpractised = 30; at the required xp, 3 × 5 = 15, checked
        // below.
        assertEquals(30, plan.getSequenceTicks());
        // Released before any sign is made: no healing and no chakra spent.
        item.m_5551_(stack, steve.m_9236_(), steve, item.m_8105_(stack));
        assertEquals(steve.m_21233_() - 6.0F, steve.m_21223_(), 1e-6);
        assertEquals(50.0D, Chakra.pathway(steve).getAmount(), 1e-9);
        // The xp is raised to the mastery mark only after the failed release, so that release was
        // checked against the unpractised 30-tick plan.
        item.setJutsuXp(stack, ItemIryoJutsu.HEALING, ItemIryoJutsu.HEALING.requiredXP);
        assertEquals(15, ItemJutsu.getHandSignPlan(stack, steve).getSequenceTicks());

        // Enhanced strength costs 80: with 50 it is refused and nothing is paid.
        item.setCurrentJutsu(stack, ItemIryoJutsu.POWERMODE);
        // 50 chakra is short of the 80 cost: no effect, the full 50 still held and no cooldown
        // started.
        item.m_5551_(stack, steve.m_9236_(), steve, item.m_8105_(stack));
        assertFalse(steve.m_21023_(MobEffects.f_19600_));
        assertEquals(50.0D, Chakra.pathway(steve).getAmount(), 1e-9);
        assertFalse(item.isOnCooldown(stack, ItemIryoJutsu.POWERMODE, steve.m_9236_()));
    }

    @Test
    void inhalingMawLeavesAGameEntityWhoseNameHoldsAKeyword() {
        ItemStack stack = new ItemStack(V6Items.MEITON.get());
        ItemJutsu.Base item = (ItemJutsu.Base) stack.m_41720_();
        // The item is given an owner here, unlike the iryo item the other tests use.
        item.setOwner(stack, steve);
        item.enableJutsu(stack, ItemMeiton.INHALING_MAW, true);
        steve.m_21008_(InteractionHand.MAIN_HAND, stack);
        EnderDragon dragon = EntityType.f_20565_.m_20615_(steve.m_9236_());
        // The dragon is placed 2 blocks along x from the player, within the maw's reach.
        dragon.m_6034_(steve.m_20185_() + 2.0D, steve.m_20186_(), steve.m_20189_());
        dragon.m_20242_(true);
        steve.m_9236_().m_7967_(dragon);
        try {
            // 1000 chakra leaves cost out of the way, so the cooldown check shows the cast itself
            // happened.
            setChakra(1000.0D);
            item.m_5551_(stack, steve.m_9236_(), steve, item.m_8105_(stack));
            assertTrue(item.isOnCooldown(stack, ItemMeiton.INHALING_MAW, steve.m_9236_()), "the maw was cast");
            // The cast went through, yet this entity must still be in the level.
            assertFalse(dragon.m_213877_(), "the dragon is not swallowed");
        } finally {
            dragon.m_146870_();
        }
    }

    /** The lines printed while the action runs (player messages print as "[Steve] text"). */
    static List<String> printed(Runnable action) {
        // The original stream is saved so the finally block can put it back even if the action
        // throws.
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The capture stream flushes on every line and writes UTF-8, which matches the decoding
        // below.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        String text = captured.toString(StandardCharsets.UTF_8);
        // The captured text is printed again on the real output so that the test log still shows
        // it.
        System.out.print(text);
        // Splitting "" would give one empty line, so empty output returns an empty list; \R splits
        // on any line break style.
        return text.isEmpty() ? List.of() : List.of(text.split("\\R"));
    }
}
