/*
 * Registers the /taijutsu operator command tree when Forge registers commands, and maps each
 * subcommand onto NYCombatProgression reads and writes for a player's combat XP, skill points,
 * skills and selected style. Every leaf has two forms: without a trailing player argument it acts
 * on the command source, which must then be a player, and with one it acts on the chosen player.
 * Handlers change state first and then read values back for a translatable feedback message, so
 * the message shows what was stored rather than only what was typed. Style handlers look styles up
 * in TaijutsuStyleTree, and styles marked future are left out of suggestions and rejected as
 * unknown.
 */
package net.quavivel.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.progression.TaijutsuStyleDefinition;
import net.quavivel.combat.progression.TaijutsuStyleTree;
import net.quavivel.system.clan.ClanData;
import net.quavivel.system.clan.ClanRegistry;
import net.quavivel.system.clan.ClanTransitionService;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class CommandTaijutsu {
    /**
     * Forge calls this on each command registration event through the static subscriber annotation
     * on the class, and it hands the dispatcher to register.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The level 2 permission check on the root node covers every subcommand below it. The
        // plain get, info and xp get branches all run info. Top-level add takes a style and runs
        // grantStyle, which does more than style set: it also unlocks the style's skills and can
        // change the player's clan. XP amounts are doubles of at least 0, points add accepts any
        // integer including negatives, and set_bonus needs 0 or more.
        dispatcher.register(
            Commands.m_82127_("taijutsu").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("get")
                    .executes(ctx -> info(ctx, self(ctx)))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(ctx -> info(ctx, EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82127_("add")
                    .then(Commands.m_82129_("style", StringArgumentType.word()).suggests(CommandTaijutsu::suggestStyles)
                        .executes(ctx -> grantStyle(ctx, self(ctx), StringArgumentType.getString(ctx, "style")))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                            .executes(ctx -> grantStyle(
                                ctx,
                                EntityArgument.m_91474_(ctx, "player"),
                                StringArgumentType.getString(ctx, "style")
                            )))))
                .then(Commands.m_82127_("info")
                    .executes(ctx -> info(ctx, self(ctx)))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(ctx -> info(ctx, EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82127_("xp")
                    .then(Commands.m_82127_("get")
                        .executes(ctx -> info(ctx, self(ctx)))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(ctx -> info(ctx, EntityArgument.m_91474_(ctx, "player")))))
                    .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0D))
                            .executes(ctx -> addXp(ctx, self(ctx), DoubleArgumentType.getDouble(ctx, "amount")))
                            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> addXp(ctx, EntityArgument.m_91474_(ctx, "player"), DoubleArgumentType.getDouble(ctx, "amount"))))))
                    .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0D))
                            .executes(ctx -> setXp(ctx, self(ctx), DoubleArgumentType.getDouble(ctx, "amount")))
                            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> setXp(ctx, EntityArgument.m_91474_(ctx, "player"), DoubleArgumentType.getDouble(ctx, "amount")))))))
                .then(Commands.m_82127_("points")
                    .then(Commands.m_82127_("get")
                        .executes(ctx -> pointsInfo(ctx, self(ctx)))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(ctx -> pointsInfo(ctx, EntityArgument.m_91474_(ctx, "player")))))
                    .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                            .executes(ctx -> addPoints(ctx, self(ctx), IntegerArgumentType.getInteger(ctx, "amount")))
                            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> addPoints(ctx, EntityArgument.m_91474_(ctx, "player"), IntegerArgumentType.getInteger(ctx, "amount"))))))
                    .then(Commands.m_82127_("set_bonus")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                            .executes(ctx -> setBonusPoints(ctx, self(ctx), IntegerArgumentType.getInteger(ctx, "amount")))
                            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> setBonusPoints(ctx, EntityArgument.m_91474_(ctx, "player"), IntegerArgumentType.getInteger(ctx, "amount")))))))
                .then(Commands.m_82127_("skill")
                    .then(Commands.m_82127_("unlock")
                        .then(Commands.m_82129_("skill", StringArgumentType.word())
                            .suggests(CommandTaijutsu::suggestSkills)
                            .executes(ctx -> unlockSkill(ctx, self(ctx), StringArgumentType.getString(ctx, "skill")))
                            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> unlockSkill(ctx, EntityArgument.m_91474_(ctx, "player"), StringArgumentType.getString(ctx, "skill")))))))
                .then(Commands.m_82127_("style")
                    .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("style", StringArgumentType.word())
                            .suggests(CommandTaijutsu::suggestStyles)
                            .executes(ctx -> setStyle(ctx, self(ctx), StringArgumentType.getString(ctx, "style")))
                            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> setStyle(ctx, EntityArgument.m_91474_(ctx, "player"), StringArgumentType.getString(ctx, "style"))))))));
    }

    /**
     * Sends XP and level rounded to one decimal through one, plus the selected style and the
     * available and bonus skill points. It always returns 1, so Brigadier counts one success.
     */
    private static int info(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        feedback(ctx, "command.quavivel.taijutsu.info",
            player.m_5446_(),
            one(NYCombatProgression.getCombatXp(player)),
            one(NYCombatProgression.getCombatLevel(player)),
            NYCombatProgression.selectedStyle(player),
            NYCombatProgression.availableSkillPoints(player),
            NYCombatProgression.getBonusSkillPoints(player));
        return 1;
    }

    /**
     * Puts the available total beside the earned, spent and bonus counts, all read from
     * NYCombatProgression at the moment of the call.
     */
    private static int pointsInfo(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        feedback(ctx, "command.quavivel.taijutsu.points",
            player.m_5446_(),
            NYCombatProgression.availableSkillPoints(player),
            NYCombatProgression.earnedSkillPoints(player),
            NYCombatProgression.spentSkillPoints(player),
            NYCombatProgression.getBonusSkillPoints(player));
        return 1;
    }

    /**
     * The argument type keeps amount at 0 or above, so this path only adds. The total and level
     * are read back after addCombatXp, so the message reflects whatever that call stored.
     */
    private static int addXp(CommandContext<CommandSourceStack> ctx, ServerPlayer player, double amount) {
        NYCombatProgression.addCombatXp(player, amount);
        feedback(ctx, "command.quavivel.taijutsu.xp_added",
            one(amount),
            player.m_5446_(),
            one(NYCombatProgression.getCombatXp(player)),
            one(NYCombatProgression.getCombatLevel(player)));
        return 1;
    }

    /**
     * XP is read back after setCombatXp, so the echoed value and level are the stored ones and not
     * just the typed amount.
     */
    private static int setXp(CommandContext<CommandSourceStack> ctx, ServerPlayer player, double amount) {
        NYCombatProgression.setCombatXp(player, amount);
        feedback(ctx, "command.quavivel.taijutsu.xp_set",
            player.m_5446_(),
            one(NYCombatProgression.getCombatXp(player)),
            one(NYCombatProgression.getCombatLevel(player)));
        return 1;
    }

    /**
     * The amount argument has no lower bound, so a negative value such as -3 is passed straight to
     * addBonusSkillPoints. The message echoes the typed amount but reads the available and bonus
     * totals back afterwards.
     */
    private static int addPoints(CommandContext<CommandSourceStack> ctx, ServerPlayer player, int amount) {
        NYCombatProgression.addBonusSkillPoints(player, amount);
        feedback(ctx, "command.quavivel.taijutsu.points_added",
            amount,
            player.m_5446_(),
            NYCombatProgression.availableSkillPoints(player),
            NYCombatProgression.getBonusSkillPoints(player));
        return 1;
    }

    /**
     * Replaces the bonus count, which is 0 or more by argument type, then reports the stored bonus
     * value and the resulting available points.
     */
    private static int setBonusPoints(CommandContext<CommandSourceStack> ctx, ServerPlayer player, int amount) {
        NYCombatProgression.setBonusSkillPoints(player, amount);
        feedback(ctx, "command.quavivel.taijutsu.points_set",
            player.m_5446_(),
            NYCombatProgression.getBonusSkillPoints(player),
            NYCombatProgression.availableSkillPoints(player));
        return 1;
    }

    /**
     * A false result from debugUnlockSkill is reported as an unknown skill id, and returning 0
     * tells Brigadier the command did not succeed.
     */
    private static int unlockSkill(CommandContext<CommandSourceStack> ctx, ServerPlayer player, String skillId) {
        if (!NYCombatProgression.debugUnlockSkill(player, skillId)) {
            feedback(ctx, "command.quavivel.taijutsu.skill_unknown", skillId);
            return 0;
        }
        feedback(ctx, "command.quavivel.taijutsu.skill_unlocked", skillId, player.m_5446_());
        return 1;
    }

    private static int setStyle(CommandContext<CommandSourceStack> ctx, ServerPlayer player, String styleId) {
        // exists is checked first so get is only called for ids the tree knows. An unknown id
        // leaves style as null.
        TaijutsuStyleDefinition style = TaijutsuStyleTree.exists(styleId) ? TaijutsuStyleTree.get(styleId) : null;
        // Future styles get the same unknown-style reply as ids that do not exist, in line with
        // their absence from suggestStyles.
        if (style == null || style.future()) {
            feedback(ctx, "command.quavivel.taijutsu.style_unknown", styleId);
            return 0;
        }
        // A style that is neither unlocked by default nor usable yet has its unlock skill granted
        // here, so that unlock is in place by the time selectStyle runs. Default styles and
        // already usable ones skip this step.
        if (!style.unlockedByDefault() && !NYCombatProgression.canUseStyle(player, style.id())) {
            NYCombatProgression.debugUnlockSkill(player, style.unlockSkill());
        }
        // If selectStyle returns false, the reply is style_failed and the result is 0, and any
        // unlock granted just above stays in place.
        if (!NYCombatProgression.selectStyle(player, style.id())) {
            feedback(ctx, "command.quavivel.taijutsu.style_failed", styleId);
            return 0;
        }
        feedback(ctx, "command.quavivel.taijutsu.style_selected", styleId, player.m_5446_());
        return 1;
    }

    /**
     * Gives a player a style outright by changing clan when required, unlocking the style's unlock
     * skill, unlocking every skill tied to the style and then selecting it. The steps run in that
     * order, and none of them is undone if selection fails.
     */
    private static int grantStyle(CommandContext<CommandSourceStack> ctx, ServerPlayer player, String styleId) {
        TaijutsuStyleDefinition style = TaijutsuStyleTree.exists(styleId) ? TaijutsuStyleTree.get(styleId) : null;
        if (style == null || style.future()) {
            feedback(ctx, "command.quavivel.taijutsu.style_unknown", styleId);
            return 0;
        }
        // The uchiha style is tied to the uchiha clan. A player outside that clan is moved into it
        // through ClanTransitionService before any skill is unlocked, and a player already in it
        // is left alone.
        if ("uchiha".equals(style.id()) && !"uchiha".equals(ClanData.getClanId(player))) {
            ClanTransitionService.change(player, ClanRegistry.get().byId("uchiha"));
        }
        // A blank unlock skill id is skipped rather than passed to debugUnlockSkill.
        if (!style.unlockSkill().isBlank()) {
            NYCombatProgression.debugUnlockSkill(player, style.unlockSkill());
        }
        // Scans every TaijutsuSkill and unlocks each one whose styleId equals this style's id, so
        // the player gets the style's whole skill set and not only its entry skill.
        for (TaijutsuSkill skill : TaijutsuSkill.values()) {
            if (style.id().equals(skill.styleId())) {
                NYCombatProgression.debugUnlockSkill(player, skill.id());
            }
        }
        // The reply on failure uses the canonical style id from the definition rather than the raw
        // text typed, the same as on success.
        if (!NYCombatProgression.selectStyle(player, style.id())) {
            feedback(ctx, "command.quavivel.taijutsu.style_grant_failed", style.id());
            return 0;
        }
        feedback(ctx, "command.quavivel.taijutsu.style_granted", style.id(), player.m_5446_());
        return 1;
    }

    private static CompletableFuture<Suggestions> suggestSkills(
        CommandContext<CommandSourceStack> ctx,
        SuggestionsBuilder builder
    ) {
        // Offers every skill id in the order TaijutsuSkill.ordered returns as completions for the
        // skill argument. Skills are not filtered by style or by what the player already has.
        return SharedSuggestionProvider.m_82981_(TaijutsuSkill.ordered().stream().map(TaijutsuSkill::id), builder);
    }

    private static CompletableFuture<Suggestions> suggestStyles(
        CommandContext<CommandSourceStack> ctx,
        SuggestionsBuilder builder
    ) {
        // Only non-future styles are offered, which keeps the suggestions in step with the future
        // check in setStyle and grantStyle.
        return SharedSuggestionProvider.m_82981_(
            TaijutsuStyleTree.all().stream().filter(style -> !style.future()).map(TaijutsuStyleDefinition::id),
            builder
        );
    }

    /**
     * Resolves the source as a player. From a non-player source such as the server console this
     * throws CommandSyntaxException, which Brigadier reports as a command error, so forms without
     * a player argument need a player caller.
     */
    private static ServerPlayer self(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return ctx.getSource().m_81375_();
    }

    /**
     * The translatable component is built lazily inside the supplier. The broadcast flag is true,
     * so even read-only replies like info also go to other operators and the log.
     */
    private static void feedback(CommandContext<CommandSourceStack> ctx, String key, Object... args) {
        ctx.getSource().m_288197_(() -> Component.m_237110_(key, args), true);
    }

    /**
     * Locale.ROOT makes the decimal separator a dot whatever the server locale. For example, 12.34
     * gives "12.3" and 7 gives "7.0".
     */
    private static String one(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Holds static command code only and is never instantiated.
     */
    private CommandTaijutsu() {
    }
}
