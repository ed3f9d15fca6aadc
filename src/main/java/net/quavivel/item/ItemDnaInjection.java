/*
 * Gives a single-item DNA injection that stores its data in the same tag layout as ItemDnaSample,
 * delegating every read and write to that class. The static factories build filled stacks either
 * from explicit values or by copying a sample, including its sample id. Using it on the server
 * hands the stack to DnaProgression.inject and removes one item when that reports consumption,
 * unless the player has the f_35937_ ability flag. The display name and tooltip both come from the
 * stored DNA id.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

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
import net.quavivel.progression.dna.DnaProgression;
import net.quavivel.progression.dna.DnaRegistry;

public class ItemDnaInjection extends Item {
    public ItemDnaInjection() {
        // Stack size is limited to one.
        super(new Properties().m_41487_(1));
    }

    /**
     * This overload uses the shorter writeData, passing no sample chance or sample id.
     */
    public static ItemStack create(String dnaId, float affinity, float stability, String source) {
        ItemStack stack = new ItemStack(ModItems.DNA_INJECTION.get());
        ItemDnaSample.writeData(stack, dnaId, affinity, stability, source);
        return stack;
    }

    public static ItemStack create(String dnaId, float affinity, float stability, float sampleChance, String source) {
        ItemStack stack = new ItemStack(ModItems.DNA_INJECTION.get());
        ItemDnaSample.writeData(stack, dnaId, affinity, stability, sampleChance, source, null);
        return stack;
    }

    public static ItemStack createFromSample(ItemStack sample) {
        // ensureIdentity runs on the sample before any field is read, so every copied value,
        // sample id included, is read after it.
        ItemDnaSample.ensureIdentity(sample);
        ItemStack stack = new ItemStack(ModItems.DNA_INJECTION.get());
        ItemDnaSample.writeData(
                stack,
                ItemDnaSample.getDnaId(sample),
                ItemDnaSample.getAffinity(sample),
                ItemDnaSample.getStability(sample),
                ItemDnaSample.getSampleChance(sample),
                ItemDnaSample.getSource(sample),
                ItemDnaSample.getSampleId(sample)
        );
        return stack;
    }

    public static String getDnaId(ItemStack stack) {
        return ItemDnaSample.getDnaId(stack);
    }

    /**
     * Purity is the stored affinity under another name.
     */
    public static float getPurity(ItemStack stack) {
        return getAffinity(stack);
    }

    public static float getAffinity(ItemStack stack) {
        return ItemDnaSample.getAffinity(stack);
    }

    public static float getStability(ItemStack stack) {
        return ItemDnaSample.getStability(stack);
    }

    public static float getSampleChance(ItemStack stack) {
        return ItemDnaSample.getSampleChance(stack);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        String id = getDnaId(stack);
        // Ids unknown to DnaRegistry fall back to the default item name.
        if (DnaRegistry.exists(id)) {
            return Component.m_237110_("item.quavivel.dna_injection.typed", Component.m_237115_(DnaRegistry.nameKey(id)));
        }
        return super.m_7626_(stack);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns at once without injecting; only the server decides whether the
        // injection happens.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            boolean consumed = DnaProgression.inject(serverPlayer, stack);
            // Only a consumed injection shrinks the stack, and never for players with the f_35937_
            // flag.
            if (consumed && !player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            // A failed injection returns fail with the stack untouched.
            return consumed ? InteractionResultHolder.m_19092_(stack, false) : InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        ItemDnaSample.addDnaTooltip(stack, tooltip);
        // The formula line always comes after the DNA lines.
        tooltip.add(Component.m_237115_("tooltip.quavivel.dna_injection.formula"));
    }
}
