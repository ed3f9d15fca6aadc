/*
 * Turns a held blade into a charged special attack while its holder rides their own winged
 * Susanoo, and otherwise behaves as a plain main-hand weapon. Holding use builds power from
 * elapsed use ticks. On the server that power is echoed to the player with a periodic charging
 * sound, and on release it is checked against a minimum, the stack's stored cooldown and the
 * Susanoo's chakra before an EntitySusanooPerfectSlice is spawned. The cooldown is an absolute
 * game time kept in the stack's tag. getControlledWingedSusanoo gates the cooldown check on use,
 * the charging feedback and the release. Players with the f_35937_ ability flag skip cooldown and
 * chakra checks on release.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.quavivel.entity.EntitySusanooPerfectSlice;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.init.ModSounds;

public class ItemChokuto extends Item implements ItemOnBody.Interface {
    public ItemChokuto() {
        super(new Item.Properties().m_41503_(2000));
    }

    /**
     * Fixed UUIDs give both modifiers the same identity on every call, rather than a fresh one per
     * map.
     */
    private static final UUID DAMAGE_UUID = UUID.fromString("bb1b9f97-5b62-4e41-9f31-e60ea1f1eafa");
    private static final UUID SPEED_UUID = UUID.fromString("85a5aece-2740-4d0a-9c39-9cf6eef9e205");
    private static final String PERFECT_SLICE_CD_KEY = "SusanooPerfectSliceCooldown";
    /**
     * 600 ticks; the chat message divides remaining ticks by 20 to show seconds.
     */
    private static final int PERFECT_SLICE_COOLDOWN_TICKS = 20 * 30;
    private static final float PERFECT_SLICE_MIN_POWER = 0.5f;
    private static final float PERFECT_SLICE_MAX_POWER = 4.0f;
    /**
     * Ticks of holding per unit of power: 20 ticks give 1.0, and 80 ticks reach the 4.0 cap.
     */
    private static final float PERFECT_SLICE_POWERUP_DELAY = 20f;
    private static final double PERFECT_SLICE_CHAKRA_COST = 900.0;

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // Only the main hand gets +7 and -3 additive modifiers; every other slot falls back to the
        // superclass.
        if (slot == EquipmentSlot.MAINHAND) {
            Multimap<Attribute, AttributeModifier> map = HashMultimap.create();
            map.put(Attributes.f_22281_, new AttributeModifier(DAMAGE_UUID, "Weapon modifier", 7d, AttributeModifier.Operation.ADDITION));
            map.put(Attributes.f_22283_, new AttributeModifier(SPEED_UUID, "Weapon modifier", -3d, AttributeModifier.Operation.ADDITION));
            return map;
        }
        return super.getAttributeModifiers(slot, stack);
    }

    @Override
    public void m_6883_(ItemStack stack, Level world, Entity entity, int itemSlot, boolean isSelected) {
        super.m_6883_(stack, world, entity, itemSlot, isSelected);
        setCustomChakraFlowVecs(stack);
    }

    private void setCustomChakraFlowVecs(ItemStack stack) {
        CompoundTag byttestack = stack.m_41784_();

        // The default vector is written only when the key lacks a type-10 entry, so a vector
        // already stored there is never overwritten on later ticks.
        if (!byttestack.m_128425_("CustomChakraFlowEndVec", 10)) {
            CompoundTag vec = new CompoundTag();
            vec.m_128347_("x", 0.0);
            vec.m_128347_("y", -0.95);
            vec.m_128347_("z", 1.25);
            byttestack.m_128365_("CustomChakraFlowEndVec", vec);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player entity, InteractionHand hand) {
        ItemStack itemstack = entity.m_21120_(hand);

        EntitySusanooWinged.EntityCustom susanoo = getControlledWingedSusanoo(entity, itemstack, hand);
        // The cooldown refusal applies only while controlling the Susanoo without the f_35937_
        // flag; in every other case use starts below.
        if (susanoo != null && !entity.m_150110_().f_35937_) {
            long cooldownUntil = getPerfectSliceCooldown(itemstack);
            if (cooldownUntil > world.m_46467_()) {
                if (!world.m_5776_()) {
                    // Remaining ticks are shown as whole seconds by integer division, e.g. 130
                    // ticks left shows 6.
                    entity.m_5661_(Component.m_237110_("chattext.cooldown.formatted", (cooldownUntil - world.m_46467_()) / 20L), true);
                }
                return InteractionResultHolder.m_19100_(itemstack);
            }
        }

        // Starting use is what lets timeLeft count down from 72000 in the charging and release
        // callbacks.
        entity.m_6672_(hand);
        return InteractionResultHolder.m_19096_(itemstack);
    }

    @Override
    public UseAnim m_6164_(ItemStack itemstack) {
        return UseAnim.BLOCK;
    }

    @Override
    public int m_8105_(ItemStack itemstack) {
        // getPerfectSlicePower subtracts timeLeft from this same 72000, so both values must change
        // together.
        return 72000;
    }

    @Override
    public void m_5929_(Level world, LivingEntity entity, ItemStack itemstack, int timeLeft) {
        super.m_5929_(world, entity, itemstack, timeLeft);

        if (!(entity instanceof Player player)) {
            return;
        }
        if (getControlledWingedSusanoo(player, itemstack, player.m_7655_()) == null) {
            return;
        }

        // Power is computed on both sides, but only the server sends the action-bar value.
        float power = getPerfectSlicePower(itemstack, timeLeft);
        if (!world.m_5776_() && power > 0.0f) {
            player.m_5661_(Component.m_237113_(String.format(Locale.ROOT, "%.1f", power)), true);
            // The sound plays only on ticks where f_19797_ is a multiple of 10, about twice a
            // second.
            if (player.f_19797_ % 10 == 0) {
                world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ModSounds.CHARGING_CHAKRA.get(), SoundSource.PLAYERS, 0.22f, 0.75f + player.m_217043_().m_188501_() * 0.25f);
            }
        }
    }

    @Override
    public void m_5551_(ItemStack itemstack, Level world, LivingEntity entity, int timeLeft) {
        super.m_5551_(itemstack, world, entity, timeLeft);
        if (world.m_5776_() || !(entity instanceof Player player)) {
            return;
        }

        EntitySusanooWinged.EntityCustom susanoo = getControlledWingedSusanoo(player, itemstack, player.m_7655_());
        if (susanoo == null) {
            return;
        }

        float power = getPerfectSlicePower(itemstack, timeLeft);
        // Releases under 10 ticks (power below 0.5) do nothing and set no cooldown.
        if (power < PERFECT_SLICE_MIN_POWER) {
            return;
        }

        long gameTime = world.m_46467_();
        // Cooldown is checked before chakra, so no chakra is taken while on cooldown; chakra is
        // consumed before the entity exists.
        if (!player.m_150110_().f_35937_ && getPerfectSliceCooldown(itemstack) > gameTime) {
            return;
        }
        if (!player.m_150110_().f_35937_ && !susanoo.consumeSusanooActionChakra(PERFECT_SLICE_CHAKRA_COST)) {
            player.m_5661_(Component.m_237113_("Not enough chakra"), true);
            return;
        }

        EntitySusanooPerfectSlice slice = new EntitySusanooPerfectSlice(susanoo, player, power);
        world.m_7967_(slice);
        // The cooldown is stored as an absolute game time: released at 1000, it blocks until 1600.
        setPerfectSliceCooldown(itemstack, gameTime + PERFECT_SLICE_COOLDOWN_TICKS);
        // The blade count and damage in this message are constants and do not vary with power.
        player.m_5661_(Component.m_237113_("Susanoo: Perfect Slice! " + "(" + 40 + " blades, " + 550 + ".0" + " dmg each)"), true);
    }

    private static float getPerfectSlicePower(ItemStack stack, int timeLeft) {
        // Example: timeLeft 71950 gives 50 used ticks and power 2.5; the max with 0 keeps a
        // timeLeft above 72000 from going negative.
        int usedTicks = Math.max(0, 72000 - timeLeft);
        return Mth.m_14036_(usedTicks / PERFECT_SLICE_POWERUP_DELAY, 0.0f, PERFECT_SLICE_MAX_POWER);
    }

    private static long getPerfectSliceCooldown(ItemStack stack) {
        // A stack with no tag reads as 0, which is never greater than game time, so it means no
        // cooldown.
        return stack.m_41782_() ? stack.m_41783_().m_128454_(PERFECT_SLICE_CD_KEY) : 0L;
    }

    private static void setPerfectSliceCooldown(ItemStack stack, long value) {
        stack.m_41784_().m_128356_(PERFECT_SLICE_CD_KEY, value);
    }

    private static EntitySusanooWinged.EntityCustom getControlledWingedSusanoo(Player player, ItemStack stack, InteractionHand hand) {
        // Requires the main hand, a non-empty stack and that the main-hand item is the same item
        // as the stack.
        if (hand != InteractionHand.MAIN_HAND || stack.m_41619_() || !player.m_21205_().m_150930_(stack.m_41720_())) {
            return null;
        }
        if (!(player.m_20202_() instanceof EntitySusanooWinged.EntityCustom susanoo)) {
            return null;
        }
        // The player must be both the Susanoo's owner and the value returned by m_6688_; riding
        // someone else's Susanoo gives null.
        if (susanoo.getOwnerPlayer() != player || susanoo.m_6688_() != player) {
            return null;
        }
        return susanoo;
    }

    @Override
    public boolean m_7579_(ItemStack itemstack, LivingEntity entity, LivingEntity sourceentity) {
        if (!sourceentity.m_9236_().m_5776_()) {
            // The sound plays once on the server at the struck entity's position; the superclass
            // still decides the return value.
            sourceentity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_12317_,
                    SoundSource.PLAYERS, 0.35F, 1.15F);
        }
        return super.m_7579_(itemstack, entity, sourceentity);
    }

    @Override
    public boolean m_6832_(ItemStack itemstack, ItemStack repairItem) {
        // Items.f_42416_ repairs it in addition to whatever the superclass accepts.
        return repairItem.m_150930_(Items.f_42416_) || super.m_6832_(itemstack, repairItem);
    }

    @Override
    public ItemOnBody.BodyPart showOnBody() {
        return ItemOnBody.BodyPart.TORSO;
    }
}
