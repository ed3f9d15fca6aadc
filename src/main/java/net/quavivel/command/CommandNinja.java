/*
 * Registers operator-gated server commands that read and change per-player ninja progression:
 * battle XP, chakra, the ninja unlock state, timed movement effects, terrain effect toggles, and
 * the XP, enabled jutsus and affinity stored on a Jutsu item. Forge calls the static event
 * handler, which builds three Brigadier trees. Each executor picks a target player or command
 * source, then hands the work to PlayerTracker, Chakra, QuavivelTerrainRules or the item's own
 * methods, and reports back through translation keys. Every player-based executor returns 0 when
 * there is no target, and the item executors also return 0 when the chosen stack is not a Jutsu
 * item. Item edits change the stack in place, and persistJutsuMutation then commits them, so it
 * must follow every mutation.
 */
package net.quavivel.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.data.QuavivelTerrainRules;

/** /ninja and /jutsuxp commands. OP level 2. */
@Mod.EventBusSubscriber(modid = "voidscythe")
public class CommandNinja {

    /**
     * Static, so the annotation-driven subscriber can call it without an instance; it only
     * forwards the event's dispatcher to register.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * The first two trees both start with "ninja" behind the same requires check. Brigadier merges
     * a repeated top-level name into the existing node, so terrain, xp, chakra, info, unlock,
     * jumpboost and jutsu all end up under one /ninja. Branches without a player argument target
     * the sender through self, which may yield null.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A bare "terrain" reports the status, "all" toggles every group at once, and each named
        // group maps on/off to a fixed QuavivelTerrainRules.Group plus a boolean.
        dispatcher.register(Commands.m_82127_("ninja").requires(s -> s.m_6761_(2))
                // /ninja terrain ... - toggle jutsu terrain/field effects
                .then(Commands.m_82127_("terrain")
                        .executes(CommandNinja::terrainStatus)
                        .then(Commands.m_82127_("all")
                                .then(Commands.m_82127_("on").executes(ctx -> terrainSetAll(ctx, true)))
                                .then(Commands.m_82127_("off").executes(ctx -> terrainSetAll(ctx, false))))
                        .then(Commands.m_82127_("jutsus")
                                .then(Commands.m_82127_("on").executes(ctx -> terrainSet(ctx, QuavivelTerrainRules.Group.JUTSUS, true)))
                                .then(Commands.m_82127_("off").executes(ctx -> terrainSet(ctx, QuavivelTerrainRules.Group.JUTSUS, false))))
                        .then(Commands.m_82127_("chibaku")
                                .then(Commands.m_82127_("on").executes(ctx -> terrainSet(ctx, QuavivelTerrainRules.Group.CHIBAKU, true)))
                                .then(Commands.m_82127_("off").executes(ctx -> terrainSet(ctx, QuavivelTerrainRules.Group.CHIBAKU, false))))
                        .then(Commands.m_82127_("sword")
                                .then(Commands.m_82127_("on").executes(ctx -> terrainSet(ctx, QuavivelTerrainRules.Group.SWORD, true)))
                                .then(Commands.m_82127_("off").executes(ctx -> terrainSet(ctx, QuavivelTerrainRules.Group.SWORD, false)))))
        );
        // The xp and chakra "set" amounts use doubleArg(0), so Brigadier rejects negatives while
        // parsing. The xp "add" accepts any double, and a negative value goes straight to
        // PlayerTracker.addBattleXp. Each optional trailing player argument replaces the sender as
        // target; jutsu train and jutsuxp add take integers bounded at 0.
        dispatcher.register(Commands.m_82127_("ninja").requires(s -> s.m_6761_(2))
                // /ninja xp add <amount> [player] | set | get
                .then(Commands.m_82127_("xp")
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg())
                                        .executes(ctx -> xpAdd(ctx, self(ctx)))
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(ctx -> xpAdd(ctx, EntityArgument.m_91474_(ctx, "player"))))))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0))
                                        .executes(ctx -> xpSet(ctx, self(ctx)))
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(ctx -> xpSet(ctx, EntityArgument.m_91474_(ctx, "player"))))))
                        .then(Commands.m_82127_("get")
                                .executes(ctx -> xpGet(self(ctx), ctx))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> xpGet(EntityArgument.m_91474_(ctx, "player"), ctx)))))
                // /ninja chakra fill | set | get
                .then(Commands.m_82127_("chakra")
                        .then(Commands.m_82127_("fill")
                                .executes(ctx -> chakraFill(self(ctx), ctx))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> chakraFill(EntityArgument.m_91474_(ctx, "player"), ctx))))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0))
                                        .executes(ctx -> chakraSet(ctx, self(ctx)))
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(ctx -> chakraSet(ctx, EntityArgument.m_91474_(ctx, "player"))))))
                        .then(Commands.m_82127_("get")
                                .executes(ctx -> chakraGet(self(ctx), ctx))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> chakraGet(EntityArgument.m_91474_(ctx, "player"), ctx)))))
                // /ninja info
                .then(Commands.m_82127_("info")
                        .executes(ctx -> info(self(ctx), ctx))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> info(EntityArgument.m_91474_(ctx, "player"), ctx))))
                // /ninja unlock - unlock the Ninja advancement AND set the flag
                .then(Commands.m_82127_("unlock")
                        .executes(ctx -> unlock(self(ctx), ctx))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> unlock(EntityArgument.m_91474_(ctx, "player"), ctx))))
                // /ninja jumpboost - Jump Boost II and Speed III, 5 min
                .then(Commands.m_82127_("jumpboost").executes(ctx -> jumpboost(self(ctx), ctx)))
                // /ninja jutsu unlock - enable every jutsu on the held/active Jutsu item
                .then(Commands.m_82127_("jutsu")
                        .then(Commands.m_82127_("unlock").executes(ctx -> jutsuUnlock(self(ctx), ctx)))
                        // /ninja jutsu train <amount> - +amount jutsu-XP to every jutsu on the held item
                        .then(Commands.m_82127_("train")
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                        .executes(ctx -> jutsuTrain(self(ctx), ctx,
                                                IntegerArgumentType.getInteger(ctx, "amount"))))))
        );
        // /jutsuxp get | add <amount> [all] | max | affinity  — operate on the held Jutsu item
        dispatcher.register(Commands.m_82127_("jutsuxp").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("get").executes(ctx -> jutsuXpGet(self(ctx), ctx)))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                // default: only the currently selected jutsu
                                .executes(ctx -> jutsuXpAdd(self(ctx), ctx, IntegerArgumentType.getInteger(ctx, "amount"), false))
                                // "all" modifier: give every jutsu the amount
                                .then(Commands.m_82127_("all")
                                        .executes(ctx -> jutsuXpAdd(self(ctx), ctx, IntegerArgumentType.getInteger(ctx, "amount"), true)))))
                // give every jutsu 3× its required XP
                .then(Commands.m_82127_("max").executes(ctx -> jutsuXpMax(self(ctx), ctx)))
                // /jutsuxp affinity get | on | off  — toggle dual-chakra affinity on the held Jutsu item
                .then(Commands.m_82127_("affinity")
                        .then(Commands.m_82127_("get").executes(ctx -> jutsuAffinityGet(self(ctx), ctx)))
                        .then(Commands.m_82127_("on").executes(ctx -> jutsuAffinitySet(self(ctx), ctx, true)))
                        .then(Commands.m_82127_("off").executes(ctx -> jutsuAffinitySet(self(ctx), ctx, false))))
        );
    }

    // ---- Unlock / jumpboost ----

    private static int jumpboost(ServerPlayer player, CommandContext<CommandSourceStack> ctx) {
        // A null player means self could not resolve the sender, so the method reports failure
        // with 0 and applies nothing.
        if (player == null) return 0;
        // 6000 ticks = 5 min.
        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19603_, 6000, 1, false, true)); // Jump Boost II
        // Effect amplifiers count from zero, so the 1 above gives level II and the 2 here gives
        // level III; both effects last the same 6000 ticks.
        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19596_, 6000, 2, false, true)); // Speed III
        // Clear any stale jutsu flight on the player.
        net.quavivel.NinjaPassives.clearStaleAbilityFlight(player);
        feedbackKey(ctx, "command.quavivel.ninja.jumpboost");
        // Brigadier takes the returned value as the command result; 1 marks success here, as in
        // every other executor in this class.
        return 1;
    }

    /**
     * Completes the quavivel:ninjaachievement advancement, then seeds battle XP, sets the
     * persistent unlock flag, syncs and primes passives. The steps run in that order, so the later
     * calls see the new state.
     */
    private static int unlock(ServerPlayer player, CommandContext<CommandSourceStack> ctx) {
        if (player == null) return 0;
        // The advancement is looked up by its fixed id. If nothing is found, the method stops here
        // before touching any player state and returns 0.
        Advancement adv = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("quavivel", "ninjaachievement"));
        if (adv == null) {
            feedbackKey(ctx, "command.quavivel.ninja.advancement_missing");
            return 0;
        }
        // Each criterion name listed by the player's progress is awarded in turn, so the
        // advancement completes whichever subset the player already had.
        AdvancementProgress prog = player.m_8960_().m_135996_(adv);
        for (String criterion : prog.m_8219_()) {
            player.m_8960_().m_135988_(adv, criterion);
        }
        // Ensure battle XP exists so the level-1 passives activate.
        if (PlayerTracker.getBattleXp(player) <= 0.0) {
            PlayerTracker.addBattleXp(player, 1.0);
        }
        // Set the unlock flag as well.
        player.getPersistentData().m_128379_("ninja_powers_unlocked", true);
        // Sync and priming come after the flag and XP writes, so both calls act on the updated
        // values.
        PlayerTracker.syncToClient(player);
        net.quavivel.NinjaPassives.primeNinjaPassives(player);
        // The player's name is passed as the message argument, so the feedback names the target
        // even when an operator unlocks someone else.
        feedbackKey(ctx, "command.quavivel.ninja.unlocked", player.m_5446_());
        return 1;
    }

    // ---- Terrain effect toggles (jutsu, Chibaku and sword fields) ----

    private static int terrainSetAll(CommandContext<CommandSourceStack> ctx, boolean enabled) {
        // The rules object is fetched from the command source on every call; this class caches
        // nothing, so the change goes straight into whatever state QuavivelTerrainRules keeps.
        net.quavivel.data.QuavivelTerrainRules.get(ctx.getSource().m_81372_()).setAll(enabled);
        ctx.getSource().m_288197_(() -> Component.m_237110_("command.quavivel.ninja.terrain_all", state(enabled)), true);
        return 1;
    }

    private static int terrainSet(CommandContext<CommandSourceStack> ctx, net.quavivel.data.QuavivelTerrainRules.Group group, boolean enabled) {
        net.quavivel.data.QuavivelTerrainRules.get(ctx.getSource().m_81372_()).set(group, enabled);
        // group.key() supplies the group's label argument, so one translation key serves all three
        // named groups.
        ctx.getSource().m_288197_(() -> Component.m_237110_("command.quavivel.ninja.terrain_group", group.key(), state(enabled)), true);
        return 1;
    }

    /**
     * Reads all three groups in a fixed order (jutsus, Chibaku, sword), matching the argument
     * order of the status key. Unlike every other message in this class, it passes false as the
     * second argument.
     */
    private static int terrainStatus(CommandContext<CommandSourceStack> ctx) {
        net.quavivel.data.QuavivelTerrainRules r = net.quavivel.data.QuavivelTerrainRules.get(ctx.getSource().m_81372_());
        ctx.getSource().m_288197_(() -> Component.m_237110_("command.quavivel.ninja.terrain_status",
                state(r.get(net.quavivel.data.QuavivelTerrainRules.Group.JUTSUS)),
                state(r.get(net.quavivel.data.QuavivelTerrainRules.Group.CHIBAKU)),
                state(r.get(net.quavivel.data.QuavivelTerrainRules.Group.SWORD))), false);
        return 1;
    }

    /**
     * Turns a boolean into one of two translatable state keys; terrain and affinity messages share
     * it.
     */
    private static Component state(boolean on) { return Component.m_237115_(on ? "command.quavivel.state.on" : "command.quavivel.state.off"); }

    // ---- Battle XP ----
    private static ServerPlayer self(CommandContext<CommandSourceStack> ctx) {
        // Any exception while resolving the sender becomes null, and each caller turns that into a
        // 0 result instead of letting the command error out.
        try { return ctx.getSource().m_81375_(); } catch (Exception e) { return null; }
    }

    /**
     * The total in the feedback is read back after the add, so it shows PlayerTracker's result
     * rather than a value computed here. Both numbers print with one decimal.
     */
    private static int xpAdd(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        if (player == null) return 0;
        double amount = DoubleArgumentType.getDouble(ctx, "amount");
        PlayerTracker.addBattleXp(player, amount);
        feedbackKey(ctx, "command.quavivel.ninja.xp_added",
                one(amount), player.m_5446_(), one(PlayerTracker.getBattleXp(player)));
        return 1;
    }

    /**
     * Writes the value directly under "battle_experience" in persistent data instead of going
     * through PlayerTracker.addBattleXp. The feedback echoes the requested amount, so 12.34 shows
     * as "12.3".
     */
    private static int xpSet(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        if (player == null) return 0;
        double amount = DoubleArgumentType.getDouble(ctx, "amount");
        player.getPersistentData().m_128347_("battle_experience", amount);
        feedbackKey(ctx, "command.quavivel.ninja.xp_set", player.m_5446_(), one(amount));
        return 1;
    }

    /**
     * The level goes through one(), so a level of 3 prints as "3.0".
     */
    private static int xpGet(ServerPlayer player, CommandContext<CommandSourceStack> ctx) {
        if (player == null) return 0;
        feedbackKey(ctx, "command.quavivel.ninja.xp_get",
                player.m_5446_(), one(PlayerTracker.getBattleXp(player)),
                one(PlayerTracker.getNinjaLevel(player)));
        return 1;
    }

    // ---- Chakra ----
    private static int chakraFill(ServerPlayer player, CommandContext<CommandSourceStack> ctx) {
        if (player == null) return 0;
        // Passing the full maximum as a negative cost is enough to reach the maximum from any
        // starting amount, including 0. The feedback then reports getMax rather than reading the
        // amount back.
        Chakra.Pathway p = Chakra.pathway(player);
        p.consume(-p.getMax(), true); // consuming a negative amount adds chakra
        feedbackKey(ctx, "command.quavivel.ninja.chakra_filled",
                player.m_5446_(), whole(p.getMax()));
        return 1;
    }

    private static int chakraSet(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        if (player == null) return 0;
        double amount = DoubleArgumentType.getDouble(ctx, "amount");
        Chakra.Pathway p = Chakra.pathway(player);
        // consume() removes by a delta, so track the current value first
        double cur = p.getAmount();
        p.consume(cur - amount, true); // positive delta removes that much, negative adds it
        feedbackKey(ctx, "command.quavivel.ninja.chakra_set",
                player.m_5446_(), whole(amount));
        return 1;
    }

    private static int chakraGet(ServerPlayer player, CommandContext<CommandSourceStack> ctx) {
        if (player == null) return 0;
        // Amount and max are rounded to whole numbers, while the chakra level keeps one decimal.
        Chakra.Pathway p = Chakra.pathway(player);
        feedbackKey(ctx, "command.quavivel.ninja.chakra_get",
                player.m_5446_(), whole(p.getAmount()), whole(p.getMax()),
                one(Chakra.getLevel(player)));
        return 1;
    }

    // ---- Info ----
    private static int info(ServerPlayer player, CommandContext<CommandSourceStack> ctx) {
        // Sends four separate messages in a fixed order: header, XP with ninja level, chakra with
        // its level, and the value under the info_health key. All of them read current state and
        // change nothing.
        if (player == null) return 0;
        Chakra.Pathway p = Chakra.pathway(player);
        feedbackKey(ctx, "command.quavivel.ninja.info_header", player.m_5446_());
        feedbackKey(ctx, "command.quavivel.ninja.info_xp",
                one(PlayerTracker.getBattleXp(player)), one(PlayerTracker.getNinjaLevel(player)));
        feedbackKey(ctx, "command.quavivel.ninja.info_chakra",
                whole(p.getAmount()), whole(p.getMax()), one(Chakra.getLevel(player)));
        feedbackKey(ctx, "command.quavivel.ninja.info_health", one(player.m_21233_()));
        return 1;
    }

    // ---- Jutsu (operates on the player's held Jutsu item) ----

    /** Enable every jutsu on the currently-held Jutsu item. */
    private static int jutsuUnlock(ServerPlayer player, CommandContext<CommandSourceStack> ctx) {
        if (player == null) return 0;
        // The stack comes from commandJutsuStack, so while a scroll row is active it is the active
        // quick stack, not the main hand.
        ItemStack stack = commandJutsuStack(player);
        // The pattern binds base only when the stack's item is an ItemJutsu.Base. Any other item,
        // including an empty hand, gets the hold_jutsu message and a 0 result.
        if (!(stack.m_41720_() instanceof net.quavivel.item.ItemJutsu.Base base)) {
            feedbackKey(ctx, "command.quavivel.ninja.hold_jutsu");
            return 0;
        }
        base.enableAllJutsus(stack, true);
        // enableAllJutsus changed the stack in place; this call makes the change stick in
        // whichever container holds the stack.
        persistJutsuMutation(player, stack);
        feedbackKey(ctx, "command.quavivel.ninja.jutsu_unlocked", stack.m_41786_());
        return 1;
    }

    /** Add jutsu-XP to every jutsu on the currently-held Jutsu item. */
    private static int jutsuTrain(ServerPlayer player, CommandContext<CommandSourceStack> ctx, int amount) {
        if (player == null) return 0;
        ItemStack stack = commandJutsuStack(player);
        if (!(stack.m_41720_() instanceof net.quavivel.item.ItemJutsu.Base base)) {
            feedbackKey(ctx, "command.quavivel.ninja.hold_jutsu");
            return 0;
        }
        // Enabling first means every entry in getJutsuList is active when it receives the XP. The
        // amount cannot be negative because the argument is bounded at 0.
        base.enableAllJutsus(stack, true);
        for (net.quavivel.item.ItemJutsu.JutsuEnum j : base.getJutsuList()) {
            base.addJutsuXpExternal(stack, j, amount);
        }
        persistJutsuMutation(player, stack);
        feedbackKey(ctx, "command.quavivel.ninja.jutsu_trained", amount, stack.m_41786_());
        return 1;
    }

    // ---- Jutsu XP (operates on the player's held Jutsu item) ----

    private static int jutsuXpGet(ServerPlayer player, CommandContext<CommandSourceStack> ctx) {
        // Read-only, so no persist call follows.
        if (player == null) return 0;
        ItemStack stack = commandJutsuStack(player);
        if (!(stack.m_41720_() instanceof net.quavivel.item.ItemJutsu.Base base)) {
            feedbackKey(ctx, "command.quavivel.ninja.hold_jutsu");
            return 0;
        }
        feedbackKey(ctx, "command.quavivel.ninja.jutsu_xp_header", stack.m_41786_());
        for (net.quavivel.item.ItemJutsu.JutsuEnum j : base.getJutsuList()) {
            int xp = base.getJutsuXpExternal(stack, j);
            int required = base.getJutsuRequiredXpExternal(stack, j);
            // The index is shown 1-based, so index 0 prints as 1. The last value is required × 3,
            // the same target that /jutsuxp max sets.
            feedbackKey(ctx, "command.quavivel.ninja.jutsu_xp_entry",
                    j.index + 1, j.getName(), xp, required, required * 3);
        }
        return 1;
    }

    private static int jutsuXpAdd(ServerPlayer player, CommandContext<CommandSourceStack> ctx, int amount, boolean all) {
        if (player == null) return 0;
        ItemStack stack = commandJutsuStack(player);
        if (!(stack.m_41720_() instanceof net.quavivel.item.ItemJutsu.Base base)) {
            feedbackKey(ctx, "command.quavivel.ninja.hold_jutsu");
            return 0;
        }
        // Enable every jutsu before adding XP
        base.enableAllJutsus(stack, true);
        // Even in single mode every jutsu on the stack has just been enabled; only the XP grant
        // differs between the branches.
        if (all) {
            for (net.quavivel.item.ItemJutsu.JutsuEnum j : base.getJutsuList()) {
                base.addJutsuXpExternal(stack, j, amount);
            }
            feedbackKey(ctx, "command.quavivel.ninja.jutsu_xp_all", amount, stack.m_41786_());
        } else {
            // The current jutsu is read from the stack itself, so it follows the item's own
            // selection, not anything in the command.
            net.quavivel.item.ItemJutsu.JutsuEnum current = net.quavivel.item.ItemJutsu.getCurrentJutsu(stack);
            base.addJutsuXpExternal(stack, current, amount);
            feedbackKey(ctx, "command.quavivel.ninja.jutsu_xp_one", amount, current.getName());
        }
        // One persist call covers both branches; unlike the other item commands, the feedback is
        // sent before it.
        persistJutsuMutation(player, stack);
        return 1;
    }

    /** /jutsuxp max — set every jutsu on the item to 3× its required XP. */
    private static int jutsuXpMax(ServerPlayer player, CommandContext<CommandSourceStack> ctx) {
        if (player == null) return 0;
        ItemStack stack = commandJutsuStack(player);
        if (!(stack.m_41720_() instanceof net.quavivel.item.ItemJutsu.Base base)) {
            feedbackKey(ctx, "command.quavivel.ninja.hold_jutsu");
            return 0;
        }
        base.enableAllJutsus(stack, true);
        // Give every jutsu 3× its required XP
        for (net.quavivel.item.ItemJutsu.JutsuEnum j : base.getJutsuList()) {
            // Worked example: required 100 and current 40 give a cap of 300, so 260 is added. With
            // current at 350, the delta passed is -50.
            int required = base.getJutsuRequiredXpExternal(stack, j);
            int cap = required * 3;
            int current = base.getJutsuXpExternal(stack, j);
            base.addJutsuXpExternal(stack, j, cap - current);
        }
        persistJutsuMutation(player, stack);
        feedbackKey(ctx, "command.quavivel.ninja.jutsu_xp_max", stack.m_41786_());
        return 1;
    }

    // ---- Affinity (operates on the player's held Jutsu item) ----

    private static int jutsuAffinityGet(ServerPlayer player, CommandContext<CommandSourceStack> ctx) {
        // Only reads the affinity flag, so the stack needs no persisting.
        if (player == null) return 0;
        ItemStack stack = commandJutsuStack(player);
        if (!(stack.m_41720_() instanceof net.quavivel.item.ItemJutsu.Base base)) {
            feedbackKey(ctx, "command.quavivel.ninja.hold_jutsu");
            return 0;
        }
        feedbackKey(ctx, "command.quavivel.ninja.affinity", stack.m_41786_(), state(base.isAffinityExternal(stack)));
        return 1;
    }

    private static int jutsuAffinitySet(ServerPlayer player, CommandContext<CommandSourceStack> ctx, boolean on) {
        if (player == null) return 0;
        ItemStack stack = commandJutsuStack(player);
        if (!(stack.m_41720_() instanceof net.quavivel.item.ItemJutsu.Base base)) {
            feedbackKey(ctx, "command.quavivel.ninja.hold_jutsu");
            return 0;
        }
        // The flag is written onto the stack in place, then persisted like every other item
        // mutation.
        base.setIsAffinity(stack, on);
        persistJutsuMutation(player, stack);
        feedbackKey(ctx, "command.quavivel.ninja.affinity_set", stack.m_41786_(), state(on));
        return 1;
    }

    /**
     * Helper: after mutating an ItemStack's NBT in-place, commit it back to the
     * active quick stack or stored scroll; otherwise mark the player inventory dirty.
     */
    private static void persistJutsuMutation(ServerPlayer player, ItemStack stack) {
        // Short-circuit order matters here. The active quick stack is tried first, the
        // stored-scroll copy only when that fails, and the player inventory is marked dirty only
        // when neither accepts the stack.
        if (!net.quavivel.item.JutsuScrollInventory.commitActiveQuickStack(player, stack)
                && !net.quavivel.item.JutsuScrollInventory.persistIfStored(player, stack)) {
            player.m_150109_().m_6596_();
        }
    }

    /*
     * The jutsu stack for command-based mutations:
     *   - scroll row active: the active quick stack.
     *   - otherwise: the main-hand stack.
     */
    private static ItemStack commandJutsuStack(ServerPlayer player) {
        // When the row is active, the returned quick stack is the object that executors edit in
        // place; persistJutsuMutation later commits that same object back.
        if (net.quavivel.item.JutsuScrollInventory.isRowActive(player)) {
            return net.quavivel.item.JutsuScrollInventory.peekActiveQuickStack(player);
        }
        return player.m_21205_();
    }

    // ---- Helpers ----
    private static void feedbackKey(CommandContext<CommandSourceStack> ctx, String key, Object... args) {
        // The supplier builds the component only when it is called. Arguments pass through
        // unchanged, so Components, Strings and Integers can be mixed.
        ctx.getSource().m_288197_(() -> Component.m_237110_(key, args), true);
    }

    /**
     * Locale.ROOT keeps a '.' decimal separator whatever the server's locale, so one(7.36) gives
     * "7.4" and whole(99.6) gives "100".
     */
    private static String one(double v) { return String.format(java.util.Locale.ROOT, "%.1f", v); }
    private static String whole(double v) { return String.format(java.util.Locale.ROOT, "%.0f", v); }

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private CommandNinja() {}
}
