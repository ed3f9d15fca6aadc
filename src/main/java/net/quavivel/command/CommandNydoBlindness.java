/*
 * Provides an operator command, under two names, that applies and clears timed blindness on the
 * player who runs it and puts temporary fatigue debt on the Dojutsu items in their eye slots. Both
 * names get the same tree from root, whose leaves convert seconds to ticks and call one handler.
 * Eye handlers fetch a slot reference, change the stack through DojutsuFatigue, write it back with
 * set and save, and finish with syncEyes so the owner's client sees the change. Every handler
 * first resolves the player through player, which turns a non-player source into an error message
 * and a result of 0.
 */
package net.quavivel.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.system.DojutsuFatigue;
import net.quavivel.system.NydoBlindness;

/**
 * Admin-only controls for Nydo blindness and Dojutsu eye fatigue.
 *
 * /nydoblindness full [seconds]    full blindness on the caster
 * /nydoblindness eye <left|right> [seconds]   debt one Dojutsu eye
 * /nydoblindness eye both [seconds]    debt both eyes
 * /nydoblindness clear             remove all blindness
 * /nydoblindness                   report remaining seconds
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public final class CommandNydoBlindness {
    /**
     * Serves both as the value used when seconds is omitted and as the upper bound of every
     * seconds argument, so 600 seconds, or 12000 ticks, is the longest duration the command can
     * set.
     */
    private static final int DEFAULT_SECONDS = 600;

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(root("nydoblindness"));
        // Calling root twice builds two separate but identical trees, so any change to root
        // changes both names.
        dispatcher.register(root("nydoblynes"));   // alias with the same tree
    }

    /**
     * Every seconds argument accepts 1 to DEFAULT_SECONDS; 0 or larger values are rejected by
     * Brigadier before a handler runs.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> root(String name) {
        return Commands.m_82127_(name)
                .requires(source -> source.m_6761_(2))
                .executes(CommandNydoBlindness::report)
                .then(Commands.m_82127_("full")
                        .executes(context -> applyFull(context, DEFAULT_SECONDS))
                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, DEFAULT_SECONDS))
                                .executes(context -> applyFull(context, IntegerArgumentType.getInteger(context, "seconds")))))
                .then(Commands.m_82127_("eye")
                        .then(side("left", DojutsuSlotInventory.Eye.LEFT))
                        .then(side("right", DojutsuSlotInventory.Eye.RIGHT))
                        .then(Commands.m_82127_("both")
                                .executes(context -> applyBothEyes(context, DEFAULT_SECONDS))
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, DEFAULT_SECONDS))
                                        .executes(context -> applyBothEyes(context, IntegerArgumentType.getInteger(context, "seconds"))))))
                .then(Commands.m_82127_("clear")
                        .executes(CommandNydoBlindness::clearAll));
    }

    /**
     * Builds the left or right branch; the lambdas capture the eye constant, so one method serves
     * both sides.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> side(String name, DojutsuSlotInventory.Eye eye) {
        return Commands.m_82127_(name)
                .executes(context -> applyEye(context, eye, DEFAULT_SECONDS))
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, DEFAULT_SECONDS))
                        .executes(context -> applyEye(context, eye, IntegerArgumentType.getInteger(context, "seconds"))));
    }

    private static int applyFull(CommandContext<CommandSourceStack> context, int seconds) {
        ServerPlayer player = player(context);
        if (player == null) return 0;
        // Seconds are multiplied by 20 because Minecraft runs 20 ticks per second, so 30 seconds
        // becomes 600 ticks.
        NydoBlindness.apply(player, seconds * 20, 0, false, false);
        context.getSource().m_288197_(
                () -> Component.m_237110_("command.quavivel.blindness.full_applied", seconds), false);
        return 1;
    }

    private static int applyEye(CommandContext<CommandSourceStack> context, DojutsuSlotInventory.Eye eye, int seconds) {
        ServerPlayer player = player(context);
        if (player == null) return 0;
        DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getEyeRef(player, eye);
        // A missing reference and an empty slot are treated alike and reported with the localized
        // side name.
        if (ref == null || ref.isEmpty()) {
            context.getSource().m_81352_(
                    Component.m_237110_("command.quavivel.blindness.no_eye", sideName(eye)));
            return 0;
        }
        ItemStack stack = ref.get();
        if (!DojutsuFatigue.supports(stack)) {
            context.getSource().m_81352_(Component.m_237115_("command.quavivel.blindness.unsupported"));
            return 0;
        }
        // The stack is changed first, then set back and saved on the reference so the slot holds
        // the updated item; syncEyes comes last so the client receives the saved state.
        DojutsuFatigue.setTemporaryDebt(stack, seconds * 20);
        ref.set(stack);
        ref.save();
        syncEyes(player);
        context.getSource().m_288197_(
                () -> Component.m_237110_("command.quavivel.blindness.eye_applied", sideName(eye), seconds), false);
        return 1;
    }

    private static int applyBothEyes(CommandContext<CommandSourceStack> context, int seconds) {
        ServerPlayer player = player(context);
        if (player == null) return 0;
        // Eyes that are missing or unsupported are skipped silently, so applied ends as 0, 1 or 2
        // and becomes the command's result.
        int applied = 0;
        applied += setEye(player, DojutsuSlotInventory.Eye.LEFT, seconds * 20);
        applied += setEye(player, DojutsuSlotInventory.Eye.RIGHT, seconds * 20);
        if (applied == 0) {
            context.getSource().m_81352_(Component.m_237115_("command.quavivel.blindness.no_eyes"));
            return 0;
        }
        syncEyes(player);
        // applied is reassigned above, so the lambda needs this final copy to capture.
        int result = applied;
        context.getSource().m_288197_(
                () -> Component.m_237110_("command.quavivel.blindness.both_applied", result, seconds), false);
        return applied;
    }

    private static int clearAll(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = player(context);
        if (player == null) return 0;
        // Eye debt is reset by writing 0 ticks through setEye. Its results are ignored, so
        // clearing succeeds even with empty eye slots, and syncEyes runs anyway.
        NydoBlindness.clear(player);
        setEye(player, DojutsuSlotInventory.Eye.LEFT, 0);
        setEye(player, DojutsuSlotInventory.Eye.RIGHT, 0);
        syncEyes(player);
        context.getSource().m_288197_(
                () -> Component.m_237115_("command.quavivel.blindness.cleared"), false);
        return 1;
    }

    private static int report(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = player(context);
        if (player == null) return 0;
        // All three values are in ticks and are converted by seconds only for display.
        int full = NydoBlindness.remainingTicks(player);
        int left = DojutsuFatigue.remainingTicks(DojutsuSlotInventory.getEyeDojutsu(player, DojutsuSlotInventory.Eye.LEFT));
        int right = DojutsuFatigue.remainingTicks(DojutsuSlotInventory.getEyeDojutsu(player, DojutsuSlotInventory.Eye.RIGHT));
        context.getSource().m_288197_(
                () -> Component.m_237110_("command.quavivel.blindness.report", seconds(full), seconds(left), seconds(right)),
                false);
        return 1;
    }

    /**
     * Returns 1 when the eye was updated and 0 when its slot is empty or its item is unsupported,
     * letting callers count changes.
     */
    private static int setEye(ServerPlayer player, DojutsuSlotInventory.Eye eye, int ticks) {
        DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getEyeRef(player, eye);
        if (ref == null || ref.isEmpty()) return 0;
        ItemStack stack = ref.get();
        if (!DojutsuFatigue.supports(stack)) return 0;
        DojutsuFatigue.setTemporaryDebt(stack, ticks);
        ref.set(stack);
        ref.save();
        return 1;
    }

    /**
     * Marks the slot inventory dirty and then syncs it to the owner; every eye change above ends
     * with this call.
     */
    private static void syncEyes(ServerPlayer player) {
        DojutsuSlotInventory.markDirty(player);
        DojutsuSlotInventory.syncOwnerOnly(player);
    }

    /**
     * Catches any exception from fetching the player, sends the player_required error and returns
     * null, which every handler checks before continuing.
     */
    private static ServerPlayer player(CommandContext<CommandSourceStack> context) {
        try {
            return context.getSource().m_81375_();
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237115_("command.quavivel.player_required"));
            return null;
        }
    }

    // Rounds up so any remaining partial second is still reported.
    private static int seconds(int ticks) {
        // With 21 ticks, (21 + 19) / 20 = 2; 20 ticks give 1 and 0 ticks give 0.
        return (ticks + 19) / 20;
    }

    private static Component sideName(DojutsuSlotInventory.Eye eye) {
        // Any eye other than LEFT uses the right key.
        return Component.m_237115_(eye == DojutsuSlotInventory.Eye.LEFT
                ? "command.quavivel.eye.left" : "command.quavivel.eye.right");
    }

    private CommandNydoBlindness() {
    }
}
