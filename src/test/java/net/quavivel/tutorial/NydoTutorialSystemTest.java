/*
 * Plays the tutorial from NINJA_CARD through COMPLETE, one stage per action, checking the stage
 * right after each action. Card, jutsu pack and combat toggle messages come first. Then come
 * combat intents sent as NYCombatIntentMessage, a launcher and dash against a dummy zombie,
 * learning jutsus with an item in hand, and wheel choices and casts. The helper after runs one
 * action and returns the stage reached, so each assertion ties a stage to the action just taken.
 * The finally block discards the dummy, empties the hand, moves the player back, passes the
 * advancement criterion to m_135998_ and restores persistent data.
 */
package net.quavivel.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sysalix.voidscythe.v6.network.V6Network;
import com.sysalix.voidscythe.v6.registry.V6Items;

import java.util.ArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.input.CombatInputIntent;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.network.NYCombatIntentMessage;
import net.quavivel.combat.network.NYCombatToggleMessage;
import net.quavivel.item.ItemIryoJutsu;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuWheelTarget;
import net.quavivel.network.JutsuWheelMessage;
import net.quavivel.network.NinjaCardRequestPacket;
import net.quavivel.network.NydoTutorialJutsuPackViewedMessage;
import net.quavivel.network.QuavivelNetwork;

import org.junit.jupiter.api.Test;

/**
 * The tutorial of a new ninja, stage by stage from what he does: the ninja card, the jutsu pack, combat mode, the unarmed
 * light, heavy, dodge, guard and launcher-then-chase, a learned jutsu, its mastery, a change of jutsu and a cast.
 */
class NydoTutorialSystemTest {
    private ServerPlayer steve;
    /**
     * Each press increases this counter when it runs, so every intent carries a new, rising
     * sequence number. The counter is never reset within a test.
     */
    private long sequence;

    private NydoTutorialStage after(Runnable action) {
        action.run();
        return NydoTutorialSystem.getStage(steve);
    }

    /**
     * The intent is built inside the returned Runnable, so the sequence number is taken when the
     * press runs, not when the Runnable is made.
     */
    private Runnable press(CombatIntentType type, CombatInputDirection direction, boolean pressed) {
        return () -> V6Network.CHANNEL.sendToServer(new NYCombatIntentMessage(new CombatInputIntent(++sequence, 0, type, pressed, direction, 0, "")));
    }

    /**
     * Each cast first fills chakra by command, so no cast in the sequence is blocked by a lack of
     * chakra. The cast then calls m_5551_ on the stack with item.m_8105_(stack) as its last
     * argument.
     */
    private Runnable cast(ItemStack stack) {
        ItemJutsu.Base item = (ItemJutsu.Base) stack.m_41720_();
        return () -> {
            ServerLauncher.runCommand("/ninja chakra fill");
            item.m_5551_(stack, steve.m_9236_(), steve, item.m_8105_(stack));
        };
    }

    private Runnable wheel(int index) {
        // The target is captured when the Runnable runs, so it reflects whatever the main hand
        // holds at that moment.
        return () -> QuavivelNetwork.PACKET_HANDLER.sendToServer(new JutsuWheelMessage(index, JutsuWheelTarget.capture(steve, InteractionHand.MAIN_HAND)));
    }

    @Test
    void eachStageIsPassedByDoingWhatItAsks() {
        steve = ServerLauncher.start().player();
        CompoundTag saved = steve.getPersistentData().m_6426_();
        Vec3 position = steve.m_20182_();
        Zombie dummy = EntityType.f_20501_.m_20615_(steve.m_9236_());
        try {
            ServerLauncher.runCommand("/ninja unlock");
            assertEquals(NydoTutorialStage.JUTSU_PACK, after(() -> V6Network.CHANNEL.sendToServer(new NinjaCardRequestPacket())));
            assertEquals(NydoTutorialStage.COMBAT_MODE, after(() -> V6Network.CHANNEL.sendToServer(new NydoTutorialJutsuPackViewedMessage())));
            assertEquals(NydoTutorialStage.LIGHT_ATTACK, after(() -> V6Network.CHANNEL.sendToServer(new NYCombatToggleMessage())));
            assertEquals(NydoTutorialStage.HEAVY_ATTACK, after(press(CombatIntentType.LIGHT, CombatInputDirection.NEUTRAL, true)));
            // 40 server ticks pass after each attack before the next press. The following stage
            // check therefore sees the effect of the new press, not one still in progress.
            for (int i = 0; i < 40; i++) ServerLauncher.tick();
            assertEquals(NydoTutorialStage.DODGE, after(press(CombatIntentType.HEAVY, CombatInputDirection.NEUTRAL, true)));
            for (int i = 0; i < 40; i++) ServerLauncher.tick();
            assertEquals(NydoTutorialStage.GUARD, after(press(CombatIntentType.MOVEMENT_DASH, CombatInputDirection.LEFT, true)));
            for (int i = 0; i < 40; i++) ServerLauncher.tick();
            assertEquals(NydoTutorialStage.AIR_COMBAT, after(press(CombatIntentType.GUARD, CombatInputDirection.NEUTRAL, true)));
            // The guard is released before footwork is unlocked, so the launcher below does not
            // start while guarding.
            press(CombatIntentType.GUARD, CombatInputDirection.NEUTRAL, false).run();

            // the air route of basic taijutsu needs footwork; a forward heavy launches the dummy ahead, a dash chases it
            ServerLauncher.runCommand("/taijutsu skill unlock footwork");
            for (int i = 0; i < 40; i++) ServerLauncher.tick();
            // The point is 1.5 along the normalized look vector from the eye position. The dummy
            // takes its x and z, but the player's y, so it stands level with the player, in front
            // of it.
            Vec3 ahead = steve.m_146892_().m_82549_(steve.m_20154_().m_82541_().m_82490_(1.5D));
            dummy.m_21557_(true);
            dummy.m_6034_(ahead.f_82479_, steve.m_20186_(), ahead.f_82481_);
            steve.m_9236_().m_7967_(dummy);
            press(CombatIntentType.HEAVY, CombatInputDirection.FORWARD, true).run();
            // 20 ticks let the forward heavy act on the dummy before the chasing forward dash,
            // which must move the stage to OBTAIN_JUTSU.
            for (int i = 0; i < 20; i++) ServerLauncher.tick();
            assertEquals(NydoTutorialStage.OBTAIN_JUTSU, after(press(CombatIntentType.MOVEMENT_DASH, CombatInputDirection.FORWARD, true)));

            // out of combat mode, a medical-ninjutsu item with its jutsus learned; the next tutorial refresh sees it
            V6Network.CHANNEL.sendToServer(new NYCombatToggleMessage());
            ItemStack iryo = new ItemStack(V6Items.IRYO_JUTSU.get());
            steve.m_21008_(InteractionHand.MAIN_HAND, iryo);
            ServerLauncher.runCommand("/ninja jutsu unlock");
            ServerLauncher.runCommand("/ninja xp add 500"); // chakra enough for the casts below
            // No message is sent here; the stage must advance within 10 ticks, purely from the
            // item held and the jutsus learned.
            assertEquals(NydoTutorialStage.TRAIN_JUTSU, after(() -> { for (int i = 0; i < 10; i++) ServerLauncher.tick(); }));

            // enhanced strength one use short of mastery: the cast that masters it, then a change of jutsu and a cast
            wheel(2).run();
            // Worked numbers: with requiredXP = N, the jutsu holds N − 1 after this command. The
            // next cast brings it to mastery, which must move the stage to CHANGE_JUTSU.
            ServerLauncher.runCommand("/jutsuxp add " + (ItemIryoJutsu.POWERMODE.requiredXP - 1));
            assertEquals(NydoTutorialStage.CHANGE_JUTSU, after(cast(iryo)));
            // Choosing index 3 on the wheel is the change of jutsu that moves the stage to
            // CAST_JUTSU. The following cast completes the tutorial.
            assertEquals(NydoTutorialStage.CAST_JUTSU, after(wheel(3)));
            assertEquals(NydoTutorialStage.COMPLETE, after(cast(iryo)));
            assertFalse(NydoTutorialSystem.isActive(steve));
        } finally {
            dummy.m_146870_();
            steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            steve.m_21219_();
            // The player's velocity and position are reset, because the combat presses and dashes
            // above moved the player from where the test started.
            steve.m_20256_(Vec3.f_82478_);
            steve.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
            steve.m_8960_().m_135998_(steve.f_8924_.m_129889_().m_136041_(new ResourceLocation("quavivel", "ninjaachievement")), "unlocked");
            CompoundTag data = steve.getPersistentData();
            new ArrayList<>(data.m_128431_()).forEach(data::m_128473_);
            data.m_128391_(saved);
        }
    }
}
