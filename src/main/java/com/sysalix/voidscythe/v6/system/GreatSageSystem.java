/*
 * Lets a player drive legendary ability items through the /sage command tree, through ordinary
 * chat while a per-player conversation flag is set, or through handleVoice. Free-form text goes
 * through handle. handle normalizes it and routes keywords to help, list or status, and sends
 * anything else to activate. activate scores every ability name found on items in the player's
 * inventory against the request and uses the highest-scoring one at or above the threshold in
 * best. The conversation flag is kept in the player's persistent data and shared by conversation
 * and onChat. Every reply is a coloured chat line plus a sound.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.registry.V6Sounds;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Natural-language chat control of legendary ability items, with an optional
 * conversation mode that routes normal chat to the sage.
 */
public final class GreatSageSystem {
    private static final String PREFIX = "《Great Sage》 ";
    /**
     * Key of the boolean conversation flag in the player's persistent data. conversation writes it
     * and onChat reads it.
     */
    private static final String CONVERSATION = "voidscythe:GreatSageConversation";
    /**
     * Words that tokens drops before word-overlap scoring. For example, a request of "the purple"
     * keeps only "purple", so it still fully matches "hollow purple".
     */
    private static final Set<String> FILLER = Set.of("a", "an", "the", "my", "me", "please", "power", "ability", "move", "technique", "skill");

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // The use and activate subcommands cast the matched technique, while select only selects
        // it. Input that is not one of the literal subcommands, such as "/sage protect me", falls
        // to the greedy request argument and goes through handle. Each executes returns the int
        // that the handler produces.
        event.getDispatcher().register(
                Commands.m_82127_("sage")
                        .executes(ctx -> help(ctx.getSource().m_81375_()))
                        .then(Commands.m_82127_("help").executes(ctx -> help(ctx.getSource().m_81375_())))
                        .then(Commands.m_82127_("abilities").executes(ctx -> list(ctx.getSource().m_81375_())))
                        .then(Commands.m_82127_("skills").executes(ctx -> list(ctx.getSource().m_81375_())))
                        .then(Commands.m_82127_("status").executes(ctx -> status(ctx.getSource().m_81375_())))
                        .then(Commands.m_82127_("talk").executes(ctx -> conversation(ctx.getSource().m_81375_(), true)))
                        .then(Commands.m_82127_("chat").executes(ctx -> conversation(ctx.getSource().m_81375_(), true)))
                        .then(Commands.m_82127_("stop").executes(ctx -> conversation(ctx.getSource().m_81375_(), false)))
                        .then(Commands.m_82127_("use").then(Commands.m_82129_("ability", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> suggest(ctx.getSource().m_81375_(), b))
                                .executes(ctx -> activate(ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "ability"), true))))
                        .then(Commands.m_82127_("activate").then(Commands.m_82129_("ability", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> suggest(ctx.getSource().m_81375_(), b))
                                .executes(ctx -> activate(ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "ability"), true))))
                        .then(Commands.m_82127_("select").then(Commands.m_82129_("ability", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> suggest(ctx.getSource().m_81375_(), b))
                                .executes(ctx -> activate(ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "ability"), false))))
                        .then(Commands.m_82129_("request", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> suggestRequests(ctx.getSource().m_81375_(), b))
                                .executes(ctx -> handle(ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "request"))))
        );
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Chat is intercepted only for players whose conversation flag is set. Everyone else's
        // messages pass through untouched.
        if (!player.getPersistentData().m_128471_(CONVERSATION)) return;

        String request = event.getRawText() == null ? "" : event.getRawText().trim();
        // The message is cancelled before the stop check, so even the goodbye phrase never reaches
        // public chat.
        event.setCanceled(true);
        String clean = normalize(request);
        // The phrases are compared after normalize, so "Goodbye, Sage!" becomes "goodbye sage" and
        // ends the conversation.
        if (clean.equals("stop") || clean.equals("goodbye") || clean.equals("goodbye sage") || clean.equals("stop listening") || clean.equals("end conversation")) {
            conversation(player, false);
            return;
        }
        handle(player, request);
    }

    /** Handles a spoken request transcript. */
    public static int handleVoice(ServerPlayer player, String transcript) { return handle(player, transcript); }

    /**
     * The checks are substring tests run in this order, so any request containing "status",
     * "health", "energy" or "condition" reports status instead of activating anything.
     */
    private static int handle(ServerPlayer player, String request) {
        String clean = normalize(request);
        if (clean.isBlank() || clean.equals("help") || clean.contains("what can you do")) return help(player);
        if (clean.contains("list") || clean.contains("what powers") || clean.contains("my powers") || clean.equals("abilities") || clean.equals("skills") || clean.contains("known techniques")) return list(player);
        if (clean.contains("status") || clean.contains("health") || clean.contains("energy") || clean.contains("condition")) return status(player);
        // Removes one leading command verb, so "please cast hollow purple" becomes "hollow
        // purple".
        String ability = stripOrder(clean);
        // Heal and protect requests replace the stripped text with the first keyword that matches
        // a carried ability. If no keyword matches, bestByKeywords returns all the keywords
        // joined, and activate scores that string like any other request.
        if (clean.startsWith("heal") || clean.contains("heal me")) ability = bestByKeywords(player, "heal", "healing", "regeneration", "restore", "soten kesshun");
        else if (clean.startsWith("protect") || clean.contains("defend me") || clean.contains("raise a barrier")) ability = bestByKeywords(player, "barrier", "shield", "defence", "defense", "santen kesshun", "universal barrier");
        return activate(player, ability, true);
    }

    private static int help(ServerPlayer player) {
        // Returns 1 as the command result.
        acknowledge(player, "I can converse with you, inspect your condition, list your carried or learned techniques, select a move, and activate it with its normal cost and cooldown.");
        player.m_213846_(Component.m_237113_("Examples: /sage talk, /sage abilities, /sage status, /sage use Hollow Purple, /sage protect me")
                .m_130940_(ChatFormatting.GRAY));
        return 1;
    }

    private static int conversation(ServerPlayer player, boolean enabled) {
        // Writing this flag is what makes onChat start or stop capturing the player's chat.
        player.getPersistentData().m_128379_(CONVERSATION, enabled);
        if (enabled) acknowledge(player, "Conversation mode engaged. Speak normally in chat; say 'goodbye Sage' or use /sage stop when finished.");
        else acknowledge(player, "Conversation mode disengaged. I will await your next command.");
        return 1;
    }

    private static int status(ServerPlayer player) {
        // Collects the translated names of at most five active effects, joined with commas, or
        // "none" when there are none.
        String effects = player.m_21220_().stream().map(MobEffectInstance::m_19576_)
                .map(id -> Component.m_237115_(id).getString()).limit(5).reduce((a, b) -> a + ", " + b).orElse("none");
        // Locale.ROOT keeps the decimal separator a dot on every server locale. The energy figures
        // come from ChakraSystem.
        acknowledge(player, String.format(Locale.ROOT, "Vitality %.1f/%.1f. Energy %d/%d. Active effects: %s.",
                player.m_21223_(), player.m_21233_(), ChakraSystem.current(player), ChakraSystem.maximum(player), effects));
        return 1;
    }

    private static int list(ServerPlayer player) {
        List<Candidate> abilities = candidates(player);
        if (abilities.isEmpty()) { fail(player, "No compatible learned or carried technique was detected."); return 0; }
        // Several items or indices can carry the same name. The LinkedHashSet removes duplicates
        // and keeps inventory order.
        LinkedHashSet<String> unique = new LinkedHashSet<>();
        abilities.forEach(a -> unique.add(a.name));
        String joined = String.join(", ", unique.stream().limit(24).toList());
        // Shows at most 24 names and adds "and more" beyond that. The method returns the unique
        // count as the command result, or 0 when nothing was found.
        acknowledge(player, unique.size() + " available moves detected: " + joined + (unique.size() > 24 ? ", and more." : "."));
        return unique.size();
    }

    private static int activate(ServerPlayer player, String requested, boolean cast) {
        // Access is checked before the request is even parsed, so denied players get only the
        // access message.
        if (!LegendaryAccess.isAllowed(player)) { LegendaryAccess.denyWithMessage(player); return 0; }
        if (requested == null || requested.isBlank()) { fail(player, "Specify a technique to activate."); return 0; }
        Candidate candidate = best(player, requested);
        if (candidate == null) { fail(player, "That technique is not learned or carried. Use /sage abilities to see what I can access."); return 0; }

        // With cast false the technique is only selected, and the result of selectAbility decides
        // both the message and the return of 1 or 0.
        if (!cast) {
            boolean selected = candidate.ability.selectAbility(player, InteractionHand.MAIN_HAND, candidate.stack, candidate.index);
            if (selected) acknowledge(player, candidate.name + " selected."); else fail(player, candidate.name + " cannot be selected.");
            return selected ? 1 : 0;
        }

        // Selection runs first so that usePrimary acts on the matched ability index. Its result is
        // ignored here, and only the use result decides success.
        candidate.ability.selectAbility(player, InteractionHand.MAIN_HAND, candidate.stack, candidate.index);
        boolean used = withStackInHand(player, candidate, () -> candidate.ability.usePrimary(player, InteractionHand.MAIN_HAND, candidate.stack));
        if (used) success(player, candidate.name + " activated."); else fail(player, candidate.name + " could not be activated. Check its target, cooldown, resource, and unlock requirements.");
        return used ? 1 : 0;
    }

    /**
     * A boolean callback, so withStackInHand can run the action and still restore the inventory
     * afterwards.
     */
    @FunctionalInterface private interface Use { boolean run(); }

    /** Temporarily swaps the technique into the selected hotbar slot while the action runs. */
    private static boolean withStackInHand(ServerPlayer player, Candidate c, Use action) {
        Inventory inv = player.m_150109_();
        // If the technique already sits in the selected slot, the action runs with no swap.
        if (c.slot == inv.f_35977_) return action.run();
        ItemStack held = inv.m_36056_();
        // Swaps the two slots. For example, with a sword held in slot 3 and the technique in slot
        // 20, slot 3 gets the technique and slot 20 gets the sword.
        inv.m_6836_(inv.f_35977_, c.stack);
        inv.m_6836_(c.slot, held);
        try { return action.run(); }
        finally {
            ItemStack changedTechnique = inv.m_36056_();
            inv.m_6836_(inv.f_35977_, inv.m_8020_(c.slot));
            inv.m_6836_(c.slot, changedTechnique);
            inv.m_6596_();
        }
    }

    /**
     * Candidates scoring under 45 are dropped. On equal scores, Stream.max keeps the earlier
     * candidate, which means the lower slot and then the lower index. For overlap scores, a
     * two-word request sharing one word scores 50 and passes, while a three-word request sharing
     * one word scores 33 and fails.
     */
    private static Candidate best(ServerPlayer player, String requested) {
        String wanted = normalize(requested);
        return candidates(player).stream()
                .map(candidate -> candidate.withScore(score(wanted, normalize(candidate.name))))
                .filter(candidate -> candidate.score >= 45)
                .max(Comparator.comparingInt(candidate -> candidate.score))
                .orElse(null);
    }

    /**
     * Tries each keyword in the order given, and the first one with a match returns that ability's
     * exact name.
     */
    private static String bestByKeywords(ServerPlayer player, String... keywords) {
        for (String keyword : keywords) {
            Candidate candidate = best(player, keyword);
            if (candidate != null) return candidate.name;
        }
        return String.join(" ", keywords);
    }

    /**
     * Walks every inventory slot. Each non-empty LegendaryAbilityItem adds one Candidate per
     * ability index with a non-blank name, and a negative count is treated as zero.
     */
    private static List<Candidate> candidates(ServerPlayer player) {
        List<Candidate> result = new ArrayList<>();
        Inventory inv = player.m_150109_();
        for (int slot = 0; slot < inv.m_6643_(); slot++) {
            ItemStack stack = inv.m_8020_(slot);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof LegendaryAbilityItem ability)) continue;
            int count = Math.max(0, ability.getAbilityCount(stack));
            for (int index = 0; index < count; index++) {
                String name = ability.getAbilityName(stack, index);
                if (name != null && !name.isBlank()) result.add(new Candidate(slot, stack, ability, index, name, 0));
            }
        }
        return result;
    }

    private static CompletableFuture<Suggestions> suggest(ServerPlayer player, SuggestionsBuilder builder) {
        // Removes repeated names so each one is suggested once.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        candidates(player).forEach(c -> names.add(c.name));
        names.forEach(builder::suggest);
        return builder.buildFuture();
    }

    private static CompletableFuture<Suggestions> suggestRequests(ServerPlayer player, SuggestionsBuilder builder) {
        // Fixed phrases are offered first, then at most 30 "use <name>" entries, which are not
        // deduplicated.
        builder.suggest("abilities"); builder.suggest("status"); builder.suggest("talk"); builder.suggest("stop"); builder.suggest("protect me"); builder.suggest("heal me");
        candidates(player).stream().limit(30).forEach(c -> builder.suggest("use " + c.name));
        return builder.buildFuture();
    }

    /**
     * Scores fall into tiers: 1000 for an exact match, 700 minus the length gap when the name
     * contains the request, and 600 minus the gap when the request contains the name. Otherwise
     * the score is the percentage of request tokens found in the name. For example, "purple"
     * against "hollow purple" scores 700 - 7 = 693.
     */
    private static int score(String wanted, String candidate) {
        if (wanted.equals(candidate)) return 1000;
        if (candidate.contains(wanted)) return 700 - Math.abs(candidate.length() - wanted.length());
        if (wanted.contains(candidate)) return 600 - Math.abs(candidate.length() - wanted.length());
        Set<String> left = tokens(wanted), right = tokens(candidate);
        long shared = left.stream().filter(right::contains).count();
        // An empty token set, for instance a request made only of filler words, scores 0.
        return left.isEmpty() ? 0 : (int) Math.round(shared * 100.0 / left.size());
    }

    private static Set<String> tokens(String text) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        // Splitting on single spaces is enough because normalize has already collapsed each
        // separator run into one space.
        for (String token : text.split(" ")) if (!token.isBlank() && !FILLER.contains(token)) result.add(token);
        return result;
    }

    private static String stripOrder(String request) {
        // "please" is removed only when it comes before the verb, and only the first verb is
        // removed.
        return request.replaceFirst("^(please )?(use|activate|cast|perform|unleash|execute|select) ", "").trim();
    }

    private static String normalize(String text) {
        // Lowercases the text and turns every run of characters outside a-z and 0-9, including
        // non-ASCII letters, into one space. For example, "Hollow-Purple!" becomes "hollow
        // purple", and null becomes "".
        return text == null ? "" : text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
    }

    private static void acknowledge(ServerPlayer player, String message) { reply(player, message, ChatFormatting.AQUA, V6Sounds.SAGE_ACKNOWLEDGE.get()); }
    private static void success(ServerPlayer player, String message) { reply(player, message, ChatFormatting.GREEN, V6Sounds.SAGE_SUCCESS.get()); }
    private static void fail(ServerPlayer player, String message) { reply(player, message, ChatFormatting.RED, V6Sounds.SAGE_FAILURE.get()); }
    /**
     * Sends the prefixed message in the given colour and plays the matching sound at the player's
     * position at volume 0.85.
     */
    private static void reply(ServerPlayer player, String message, ChatFormatting color, SoundEvent sound) {
        player.m_213846_(Component.m_237113_(PREFIX + message).m_130940_(color));
        player.m_9236_().m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, 0.85F, 1.0F);
    }

    /**
     * slot is the inventory index and index is the ability within the item. score starts at 0, and
     * best fills it through withScore, which builds a new record because records are immutable.
     */
    private record Candidate(int slot, ItemStack stack, LegendaryAbilityItem ability, int index, String name, int score) {
        Candidate withScore(int value) { return new Candidate(slot, stack, ability, index, name, value); }
    }

    private GreatSageSystem() {}
}
