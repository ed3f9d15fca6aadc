/*
 * Stores and reads the genetic data of a DNA sample item in its stack's compound tag: a cleaned
 * DNA id, affinity (also written as purity), stability, a capped sample chance, a source label and
 * a random identity string. The static create and writeData helpers are the write path, filling in
 * a registry-derived chance and a fresh UUID when these are not given. Every getter reads back
 * with fallbacks, giving an empty string or zero for a null stack or missing tag. Sneak-using the
 * item on the server turns it into an injection through ItemDnaInjection, and the same getters
 * feed the display name and the tooltip lines that addDnaTooltip exposes for reuse.
 */
package net.quavivel.item;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModItems;
import net.quavivel.progression.dna.DnaRegistry;

public class ItemDnaSample extends Item {
    public static final String TAG_DNA_ID = "DnaId";
    public static final String TAG_PURITY = "Purity";
    public static final String TAG_AFFINITY = "Affinity";
    public static final String TAG_STABILITY = "Stability";
    public static final String TAG_SAMPLE_CHANCE = "SampleChance";
    public static final String TAG_SAMPLE_ID = "SampleId";
    public static final String TAG_SOURCE = "Source";

    public ItemDnaSample() {
        // The stack limit of one keeps each sample's tag, and so its identity, on a single item.
        super(new Item.Properties().m_41487_(1));
    }

    /**
     * The chance comes from the registry for the given affinity and stability, so for in-range
     * values it equals the ceiling writeData enforces anyway.
     */
    public static ItemStack create(String dnaId, float affinity, float stability, String source) {
        return create(dnaId, affinity, stability, DnaRegistry.sampleChance(affinity, stability), source);
    }

    public static ItemStack create(String dnaId, float affinity, float stability, float sampleChance, String source) {
        // Each created stack gets its own random sample id, so two samples made with identical
        // data still differ in identity.
        ItemStack stack = new ItemStack(ModItems.DNA_SAMPLE.get());

        writeData(stack,
                dnaId,
                affinity,
                stability,
                sampleChance,
                source,
                UUID.randomUUID().toString());

        return stack;
    }

    /**
     * Overwrites the data on an existing stack with a registry-derived chance and a new random
     * identity, replacing any sample id the stack already had.
     */
    public static void writeData(ItemStack stack,
                                 String dnaId,
                                 float affinity,
                                 float stability,
                                 String source) {
        writeData(stack,
                dnaId,
                affinity,
                stability,
                DnaRegistry.sampleChance(affinity, stability),
                source,
                UUID.randomUUID().toString());
    }

    public static void writeData(ItemStack stack,
                                 String dnaId,
                                 float affinity,
                                 float stability,
                                 float sampleChance,
                                 String source,
                                 String sampleId) {
        // The tag is created when the stack has none, so writing also works on a fresh stack.
        CompoundTag tag = stack.m_41784_();

        tag.m_128359_(TAG_DNA_ID, DnaRegistry.clean(dnaId));
        float clampedAffinity = DnaRegistry.clamp01(affinity);
        float clampedStability = DnaRegistry.clamp01(stability);
        // The chance is capped twice: first into 0 to 0.25, then by the registry ceiling for the
        // clamped affinity and stability. For example, a requested 0.4 becomes 0.25, and if the
        // registry allows only 0.1 for these values, 0.1 is stored.
        float safeSampleChance = Math.min(
                DnaRegistry.clamp(sampleChance, 0.0F, 0.25F),
                DnaRegistry.sampleChance(clampedAffinity, clampedStability));

        // Purity and affinity hold the same value; getAffinity reads Affinity and falls back to
        // Purity for tags that only have the latter.
        tag.m_128350_(TAG_PURITY, clampedAffinity);
        tag.m_128350_(TAG_AFFINITY, clampedAffinity);
        tag.m_128350_(TAG_STABILITY, DnaRegistry.clamp01(stability));
        tag.m_128350_(TAG_SAMPLE_CHANCE, safeSampleChance);
        // A null or blank id is replaced by a random UUID, so every written sample carries an
        // identity.
        tag.m_128359_(TAG_SAMPLE_ID, sampleId == null || sampleId.isBlank()
                ? UUID.randomUUID().toString()
                : sampleId);
        // A null source is stored as an empty string, which the tooltip then skips.
        tag.m_128359_(TAG_SOURCE, source == null ? "" : source);
    }

    public static String getDnaId(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        return tag == null ? "" : tag.m_128461_(TAG_DNA_ID);
    }

    public static float getAffinity(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();

        if (tag == null) {
            return 0.0F;
        }

        // Values are clamped again on read, so a tag holding values outside 0 to 1 still reports
        // in range; a tag missing both keys reads as 0.
        return DnaRegistry.clamp01(tag.m_128441_(TAG_AFFINITY)
                ? tag.m_128457_(TAG_AFFINITY)
                : tag.m_128457_(TAG_PURITY));
    }

    /**
     * Purity is an alias of affinity, so both names give the same number.
     */
    public static float getPurity(ItemStack stack) {
        return getAffinity(stack);
    }

    public static float getStability(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        return tag == null ? 0.0F : DnaRegistry.clamp01(tag.m_128457_(TAG_STABILITY));
    }

    public static float getSampleChance(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        // The ceiling uses the clamped stored affinity and stability; without a stored chance the
        // ceiling itself is returned, otherwise the stored value is capped the same way writeData
        // caps it, so it never exceeds what the registry rule allows now.
        float allowed = DnaRegistry.sampleChance(getAffinity(stack), getStability(stack));

        if (tag == null || !tag.m_128441_(TAG_SAMPLE_CHANCE)) {
            return allowed;
        }

        return Math.min(DnaRegistry.clamp(tag.m_128457_(TAG_SAMPLE_CHANCE), 0.0F, 0.25F), allowed);
    }

    public static String getSampleId(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        return tag == null ? "" : tag.m_128461_(TAG_SAMPLE_ID);
    }

    public static String getSource(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        return tag == null ? "" : tag.m_128461_(TAG_SOURCE);
    }

    /**
     * Assigns a random id only when none is present, leaving an existing identity untouched; null
     * or empty stacks are ignored.
     */
    public static void ensureIdentity(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return;
        }

        if (getSampleId(stack).isBlank()) {
            stack.m_41784_().m_128359_(TAG_SAMPLE_ID, UUID.randomUUID().toString());
        }
    }

    /**
     * Unlike ensureIdentity, this always replaces the id, so a sample that survives refinement
     * gets an id different from the one it had when the injection was built.
     */
    public static void refreshIdentity(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return;
        }

        stack.m_41784_().m_128359_(TAG_SAMPLE_ID, UUID.randomUUID().toString());
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        String dnaId = getDnaId(stack);

        // The name shows the DNA type when the registry knows the id; otherwise the item's default
        // name is used.
        if (DnaRegistry.exists(dnaId)) {
            return Component.m_237110_(
                    "item.quavivel.dna_sample.typed",
                    Component.m_237115_(DnaRegistry.nameKey(dnaId))
            );
        }

        return super.m_7626_(stack);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack sample = player.m_21120_(hand);

        // Without sneaking, only a hint is shown, and only the server side sends it.
        if (!player.m_6144_()) {
            if (!level.m_5776_()) {
                player.m_5661_(Component.m_237115_("chattext.quavivel.dna.sample_hint"), true);
            }

            return InteractionResultHolder.m_19092_(sample, level.m_5776_());
        }

        // The client stops here; refining and the inventory changes below happen on the server
        // only.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19092_(sample, true);
        }

        String dnaId = getDnaId(sample);

        // A sample whose id the registry does not know fails without changing the stack.
        if (!DnaRegistry.exists(dnaId)) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.dna.invalid"), true);
            return InteractionResultHolder.m_19100_(sample);
        }

        // The identity is ensured first, so the sample has one when the injection is built from
        // it.
        ensureIdentity(sample);

        ItemStack injection = ItemDnaInjection.createFromSample(sample);

        // Creative players keep the sample; others lose one from the stack.
        if (!player.m_150110_().f_35937_) {
            sample.m_41774_(1);
        }

        // With a stack limit of one, a consumed sample leaves an empty stack and this returns
        // early, so the new id lands only on a sample that was kept, as in creative mode.
        refreshIdentity(sample);

        // If the inventory cannot take the injection, it is dropped at the player instead.
        if (!player.m_150109_().m_36054_(injection)) {
            player.m_36176_(injection, false);
        }

        if (player instanceof ServerPlayer) {
            player.m_5661_(
                    Component.m_237110_(
                            "chattext.quavivel.dna.refined",
                            Component.m_237115_(DnaRegistry.nameKey(dnaId))
                    ),
                    false
            );
        }

        return InteractionResultHolder.m_19092_(sample, false);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flags) {
        // Base lines come first, then the DNA data, then the refine hint last.
        super.m_7373_(stack, level, tooltip, flags);
        addDnaTooltip(stack, tooltip);
        tooltip.add(Component.m_237115_("tooltip.quavivel.dna_sample.refine").m_130940_(ChatFormatting.GRAY));
    }

    public static void addDnaTooltip(ItemStack stack, List<Component> tooltip) {
        String dnaId = getDnaId(stack);

        if (DnaRegistry.exists(dnaId)) {
            tooltip.add(Component.m_237110_(
                    "tooltip.quavivel.dna.type",
                    Component.m_237115_(DnaRegistry.nameKey(dnaId))
            ).m_130940_(ChatFormatting.AQUA));
        }

        // Each value passes through percent, which clamps it before display.
        tooltip.add(Component.m_237110_(
                "tooltip.quavivel.dna.affinity",
                percent(getAffinity(stack))
        ).m_130940_(ChatFormatting.RED));

        tooltip.add(Component.m_237110_(
                "tooltip.quavivel.dna.sample_chance",
                percent(getSampleChance(stack))
        ).m_130940_(ChatFormatting.LIGHT_PURPLE));

        tooltip.add(Component.m_237110_(
                "tooltip.quavivel.dna.stability",
                percent(getStability(stack))
        ).m_130940_(ChatFormatting.GREEN));

        // Rejection risk is not stored; it is computed from the current affinity and stability
        // each time the tooltip is built.
        tooltip.add(Component.m_237110_(
                "tooltip.quavivel.dna.rejection_risk",
                percent(DnaRegistry.rejectionRisk(getAffinity(stack), getStability(stack)))
        ).m_130940_(ChatFormatting.DARK_RED));

        String source = getSource(stack);

        if (!source.isBlank()) {
            tooltip.add(Component.m_237110_("tooltip.quavivel.dna.source", source).m_130940_(ChatFormatting.DARK_GRAY));
        }

        String sampleId = getSampleId(stack);

        // Only the first eight characters are shown; a shorter id is shown whole.
        if (!sampleId.isBlank()) {
            tooltip.add(Component.m_237110_(
                    "tooltip.quavivel.dna.identity",
                    sampleId.substring(0, Math.min(8, sampleId.length()))
            ).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    public static String percent(float value) {
        // Clamps to 0 to 1 and rounds to a whole percent; for example 0.125 gives 12.5, which
        // rounds half up to 13%, and 1.7 clamps to 100%.
        return Math.round(DnaRegistry.clamp01(value) * 100.0F) + "%";
    }
}
