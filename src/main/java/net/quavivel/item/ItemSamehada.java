/*
 * Defines a single weapon item that is also reported as a shield, plus an attack-event hook that
 * drains a fixed chakra amount from one side of a fight. In the main hand it adds a +17 and a -3.4
 * attribute modifier, and m_6164_ reports the BLOCK animation. AttackHook.onAttack picks the
 * roles: the wielder is the attacker when it strikes, and the blocking holder takes that role when
 * struck. Both cases go through applyEffects, which proceeds only if the target's Chakra pathway
 * accepts the drain, then refreshes three effects and offers the amount to the attacker's pathway.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Chakra;
import net.quavivel.init.ModItems;

public class ItemSamehada extends Item implements ItemOnBody.Interface {
    /**
     * Chakra amount per application, scaled by the multiplier in applyEffects: 50 at 1.0, 25 at
     * 0.5.
     */
    private static final double CHAKRA_TRANSFER = 50;
    /**
     * Fixed UUIDs so each main-hand modifier keeps the same identity across calls.
     */
    private static final UUID DAMAGE_UUID = UUID.fromString("cb3b28d1-a8c1-451b-a514-e9c0ec4da607");
    private static final UUID SPEED_UUID = UUID.fromString("53d0c3f6-aef7-4424-a0d7-e0c8e9be5cb7");

    public ItemSamehada() {
        super(new Properties()
                .m_41487_(1)
        );
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);

        tooltip.add(Component.m_237115_("tooltip.samehada.general"));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // Only the main hand gets the custom pair, and a new HashMultimap is built on each call;
        // every other slot falls back to super.
        if (slot == EquipmentSlot.MAINHAND) {
            Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
            modifiers.put(Attributes.f_22281_, new AttributeModifier(DAMAGE_UUID, "Tool modifier", 17, AttributeModifier.Operation.ADDITION));
            modifiers.put(Attributes.f_22283_, new AttributeModifier(SPEED_UUID, "Tool modifier", -3.4, AttributeModifier.Operation.ADDITION));
            return modifiers;
        } else {
            return super.getAttributeModifiers(slot, stack);
        }
    }

    @Override
    public boolean m_8096_(BlockState pState) {
        return true;
    }

    @Override
    public float m_8102_(ItemStack pStack, BlockState pState) {
        return 1;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return true;
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        return true;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);

        // Skipped when m_5776_ is true; otherwise any LivingEntity passed in gets f_19608_ at
        // amplifier 2 with a duration of only 2, so the effect lapses soon unless this method
        // keeps renewing it.
        if (!level.m_5776_()) {
            if (entity instanceof LivingEntity) {
                ((LivingEntity) entity).m_7292_(new MobEffectInstance(MobEffects.f_19608_, 2, 2, false, false));
            }
        }
    }

    @Override
    public boolean canDisableShield(ItemStack stack, ItemStack shield, LivingEntity entity, LivingEntity attacker) {
        // True for every shield and entity pair, with no check on either stack.
        return true;
    }

    @Override
    public boolean isShield(ItemStack stack, @Nullable LivingEntity entity) {
        // True only when the stack is the registered SAMEHADA item.
        return stack.m_150930_(ModItems.SAMEHADA.get());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public UseAnim m_6164_(ItemStack pStack) {
        return UseAnim.BLOCK;
    }

    @Override
    public int m_8105_(ItemStack pStack) {
        return 72000;
    }

    public static void applyEffects(LivingEntity target, LivingEntity attacker) {
        applyEffects(target, attacker, 1.0f);
    }

    public static void applyEffects(LivingEntity target, LivingEntity attacker, float multiplier) {
        // The target pays first: when consume returns false, the method returns before any effect
        // is refreshed and before the attacker is touched. At multiplier 1 the target is charged
        // 50 and the attacker's pathway gets consume(-50, true); only if that returns true does
        // the attacker get m_5634_(4.0).
        if (!Chakra.pathway(target).consume(CHAKRA_TRANSFER * multiplier)) {
            return;
        }

        refreshEffect(target, MobEffects.f_19612_, 100, 3);
        refreshEffect(target, MobEffects.f_19613_, 100, 1);
        refreshEffect(target, MobEffects.f_19597_, 100, 1);

        if (Chakra.pathway(attacker).consume(-CHAKRA_TRANSFER * multiplier, true)) {
            attacker.m_5634_(4.0f * multiplier);
        }
    }

    private static void refreshEffect(LivingEntity entity, MobEffect effect, int duration, int amplifier) {
        MobEffectInstance current = entity.m_21124_(effect);
        // Re-adds the effect only when it is absent, below the requested amplifier, or has
        // m_19557_ under 50; otherwise the existing instance is kept. For example, an amplifier-3
        // instance at 80 is left alone, while one at 40 is replaced with a fresh 100.
        if (current == null || current.m_19564_() < amplifier || current.m_19557_() < 50) {
            entity.m_7292_(new MobEffectInstance(effect, duration, amplifier));
        }
    }

    /**
     * Registered on the Forge event bus under modid voidscythe, so onAttack runs for each
     * LivingAttackEvent.
     */
    @Mod.EventBusSubscriber(modid = "voidscythe")
    public static class AttackHook {
        @SubscribeEvent
        public static void onAttack(LivingAttackEvent event) {
            LivingEntity entity = event.getEntity();
            // Does nothing when the victim's level reports m_5776_ true.
            if (entity.m_9236_().m_5776_()) {
                return;
            }

            if (event.getSource().m_7639_() instanceof LivingEntity attacker) {
                // f_19604_ is added whenever the attacker's m_21205_ stack is Samehada, even if
                // applyEffects returned early because the victim's pathway refused the drain.
                if (attacker.m_21205_().m_150930_(ModItems.SAMEHADA.get())) {
                    applyEffects(entity, attacker);
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 1));
                }

                // Roles reversed: a victim whose m_6117_ is true while its m_21211_ stack is
                // Samehada drains whoever hit it. This can run in the same event as the branch
                // above when both sides hold Samehada.
                if (entity.m_6117_() && entity.m_21211_().m_150930_(ModItems.SAMEHADA.get())) {
                    applyEffects(attacker, entity);
                }
            }
        }
    }
}
