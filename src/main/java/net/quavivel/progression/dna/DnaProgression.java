/*
 * Runs one DNA injection attempt for a player. inject first checks the DNA id, its nature and the
 * matching nature item, then checks that the nature is not yet owned and that its state is
 * AVAILABLE. It then rolls against finalChance, which adds a capped sample bonus to the unlock
 * chance. Success grants the nature affinity, plays a sound and sends a message. Failure applies
 * effects, damage and a chakra drain, all scaled by the rejection risk.
 */
package net.quavivel.progression.dna;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.quavivel.Chakra;
import net.quavivel.item.ItemDnaInjection;
import net.quavivel.item.ItemDnaSample;
import net.quavivel.ninjacard.NinjaCardStatsProvider;
import net.quavivel.progression.nature.NatureContext;
import net.quavivel.progression.nature.NatureDefinition;
import net.quavivel.progression.nature.NatureGrant;
import net.quavivel.progression.nature.NatureItems;
import net.quavivel.progression.nature.NatureProgression;
import net.quavivel.progression.nature.NatureRegistry;
import net.quavivel.progression.nature.NatureState;
import net.quavivel.progression.nature.NatureUnlock;

public final class DnaProgression {
    private DnaProgression() {
    }

    /**
     * Returns false only when validation fails, and sends a message in that case. True means a
     * roll happened, whether or not it succeeded.
     */
    public static boolean inject(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.m_41619_()) return false;
        String dnaId = ItemDnaInjection.getDnaId(stack);
        DnaRegistry.Definition dna = DnaRegistry.byId(dnaId);
        if (dna == null) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.dna.invalid"), true);
            return false;
        }
        NatureDefinition nature = NatureRegistry.byId(dna.natureId());
        NatureItems.Entry natureItem = NatureItems.of(dna.natureId());
        if (nature == null || natureItem == null) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.dna.invalid"), true);
            return false;
        }
        // The context is built with this DNA forced in as the held sample, so stateOf and evaluate
        // judge the nature as if that sample were present.
        NatureContext ctx = context(player, dna.id());
        if (ctx.ownedNatures().contains(nature.id())) {
            player.m_5661_(Component.m_237110_("chattext.quavivel.dna.owned", Component.m_237115_(DnaRegistry.nameKey(dna.id()))), true);
            return false;
        }
        if (NatureProgression.stateOf(nature, ctx) != NatureState.AVAILABLE) {
            player.m_5661_(Component.m_237110_("chattext.quavivel.dna.not_ready", Component.m_237115_(DnaRegistry.nameKey(dna.id()))), true);
            return false;
        }

        // Identity is ensured before the affinity, stability and stored chance are read from the
        // stack.
        ItemDnaSample.ensureIdentity(stack);
        float affinity = ItemDnaInjection.getAffinity(stack);
        float stability = ItemDnaInjection.getStability(stack);
        float sampleChance = ItemDnaInjection.getSampleChance(stack);
        NatureUnlock.Chance chance = NatureUnlock.evaluate(nature, ctx);
        float finalChance = finalChance(dna, chance.probability(), affinity, stability, sampleChance);
        // Success requires the random value to be strictly below finalChance.
        boolean success = player.m_217043_().m_188501_() < finalChance;
        if (success) {
            NatureGrant.ensureAffinityFromDna(player, natureItem.item().get());
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);
            player.m_5661_(Component.m_237110_("chattext.quavivel.dna.success", Component.m_237115_(DnaRegistry.nameKey(dna.id()))), false);
        } else {
            applyFailure(player, affinity, stability);
            player.m_5661_(Component.m_237110_(
                    "chattext.quavivel.dna.failed",
                    Component.m_237115_(DnaRegistry.nameKey(dna.id())),
                    chance.percentText(),
                    ItemDnaSample.percent(sampleChance),
                    percent(finalChance)), false);
        }
        return true;
    }

    public static float finalChance(DnaRegistry.Definition dna, float baseChance, float affinity, float stability, float storedSampleChance) {
        if (dna == null) return 0.0F;
        float allowedByQuality = DnaRegistry.sampleChance(affinity, stability);
        // The stored bonus is clamped to 0..0.25 and then limited to what affinity and stability
        // allow. Example: base 0.40, stored 0.30 and allowed 0.15 give 0.40 + 0.15 = 0.55. Base
        // 0.80 with a 0.20 bonus reaches 1.00 and is clamped to 0.90.
        float samplePlus = Math.min(DnaRegistry.clamp(storedSampleChance, 0.0F, 0.25F), allowedByQuality);
        return DnaRegistry.clamp(baseChance + samplePlus, 0.0F, 0.90F);
    }

    public static NatureContext context(ServerPlayer player, @Nullable String forcedDnaId) {
        NatureContext ctx = NatureContext.from(NinjaCardStatsProvider.build(player));
        // An id that DnaRegistry.exists rejects leaves the context as built from the ninja card
        // stats; a registered id is cleaned before it is used.
        return DnaRegistry.exists(forcedDnaId) ? ctx.withDnaSample(DnaRegistry.clean(forcedDnaId)) : ctx;
    }

    private static void applyFailure(ServerPlayer player, float affinity, float stability) {
        float risk = DnaRegistry.rejectionRisk(affinity, stability);
        // A risk of 0.62 or more raises the first effect's amplifier to 1, and at 0.68 or more a
        // third effect is added. Example at risk 0.5: durations of 140 + 130 = 270 and 80 + 90 =
        // 170 ticks, and damage of 1 + 3.5 = 4.5.
        int amplifier = risk >= 0.62F ? 1 : 0;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 140 + Math.round(260.0F * risk), amplifier, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80 + Math.round(180.0F * risk), 0, false, true));
        if (risk >= 0.68F) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60 + Math.round(100.0F * risk), 0, false, true));
        }
        player.m_6469_(player.m_269291_().m_269425_(), 1.0F + risk * 7.0F);

        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        // The drain is 8% of max plus 32% of max per unit of risk, and never more than the amount
        // left. Example: amount 100, max 200 and risk 0.5 drain 200 * 0.24 = 48.
        double drain = Math.min(pathway.getAmount(), pathway.getMax() * (0.08D + 0.32D * risk));
        // A drain within 0.0001 of the remaining amount clears the pathway outright instead of
        // leaving a tiny remainder.
        if (drain >= pathway.getAmount() - 0.0001D) {
            pathway.clear();
        } else if (drain > 0.0D) {
            pathway.consume(drain, true);
        }
        player.m_5661_(Component.m_237110_("chattext.quavivel.dna.unstable", percent(risk)), true);
    }

    private static String percent(float value) {
        // Clamps the value to 0..1 and rounds it to one decimal place: 0.4567 becomes round(456.7)
        // = 457, then 45.7%.
        return (Math.round(DnaRegistry.clamp01(value) * 1000.0F) / 10.0F) + "%";
    }
}
