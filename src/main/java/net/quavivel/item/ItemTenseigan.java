/*
 * Implements the Tenseigan head item that evolves from a Byakugan, plus static checks used to find
 * and validate it. getActiveTenseigan searches the dojutsu slots when that inventory is enabled,
 * then falls back to the head equipment slot. The ownership, chakra-mode and full-armor checks all
 * build on that lookup. createFromByakugan and tickTenseigan both set ByakuganCount when it is
 * missing, and chakra mode unlocks at 5 or more. On the server a tick may grant a chakra-mode
 * item, and the client model reads the same check to show or hide the chakra-mode face parts.
 */
package net.quavivel.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.items.ItemHandlerHelper;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModItems;

public final class ItemTenseigan {
    /**
     * Stored as a double in the stack tag; canUseChakraMode requires at least 5.0. EVOLVED_TIME is
     * removed from every stack built by createFromByakugan.
     */
    public static final String BYAKUGAN_COUNT = "ByakuganCount";
    public static final String EVOLVED_TIME = "TenseiganEvolvedTime";

    private static final ArmorMaterial MATERIAL = new TenseiganMaterial();
    /**
     * Fixed UUIDs give the two head-slot attribute modifiers the same identity each time
     * getAttributeModifiers builds them.
     */
    private static final UUID STRENGTH_MODIFIER = UUID.fromString("76de6cd0-11e3-4a2a-9187-4ab1346b63b5");
    private static final UUID ATTACK_SPEED_MODIFIER = UUID.fromString("63d3e933-1358-444e-a943-9c13184bcb9b");

    private ItemTenseigan() {}

    public static boolean isTenseiganStack(ItemStack stack) {
        return stack != null && stack.m_150930_(ModItems.TENSEIGANHELMET.get());
    }

    public static boolean isOwnedTenseiganStack(ItemStack stack, LivingEntity entity) {
        // Requires both the Tenseigan item and a dojutsu item whose isOwner accepts the entity.
        return isTenseiganStack(stack) && stack.m_41720_() instanceof ItemDojutsu.Base dojutsu && dojutsu.isOwner(stack, entity);
    }

    /**
     * Search order is the active dojutsu slot, then left, then right, then the head slot; the
     * first Tenseigan found wins. The slots are only read when DojutsuSlotInventory reports the
     * player enabled. A null player or no match gives the ItemStack.f_41583_ constant.
     */
    public static ItemStack getActiveTenseigan(Player player) {
        if (player == null) {
            return ItemStack.f_41583_;
        }

        if (DojutsuSlotInventory.isEnabled(player)) {
            ItemStack activeSlot = DojutsuSlotInventory.getActiveDojutsu(player);
            if (isTenseiganStack(activeSlot)) {
                return activeSlot;
            }

            ItemStack left = DojutsuSlotInventory.getLeftDojutsu(player);
            if (isTenseiganStack(left)) {
                return left;
            }

            ItemStack right = DojutsuSlotInventory.getRightDojutsu(player);
            if (isTenseiganStack(right)) {
                return right;
            }
        }

        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        return isTenseiganStack(head) ? head : ItemStack.f_41583_;
    }

    public static boolean hasUsableTenseigan(Player player) {
        ItemStack stack = getActiveTenseigan(player);
        // Usable means owned, or any Tenseigan stack at all when the player's m_7500_() is true.
        return isOwnedTenseiganStack(stack, player) || (player != null && player.m_7500_() && isTenseiganStack(stack));
    }

    public static boolean canUseChakraMode(ItemStack stack, Player player) {
        // Example: an owned stack with ByakuganCount 5.0 qualifies, and one with 4.0 does not. A
        // stack without a tag fails before the count is read. The m_7500_() flag replaces the
        // ownership requirement but not the count.
        return isTenseiganStack(stack)
                && player != null
                && stack.m_41782_()
                && stack.m_41783_().m_128459_(BYAKUGAN_COUNT) >= 5.0D
                && ((stack.m_41720_() instanceof ItemDojutsu.Base dojutsu && dojutsu.isOwner(stack, player)) || player.m_7500_());
    }

    public static boolean canUseChakraMode(Player player) {
        return canUseChakraMode(getActiveTenseigan(player), player);
    }

    public static boolean isWearingFullArmor(LivingEntity entity) {
        // Chest and legs must be the Tenseigan pieces. For players the head check uses
        // hasUsableTenseigan, so a Tenseigan in a dojutsu slot also counts; other entities need
        // the helmet in their head slot.
        return entity != null
                && entity.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.TENSEIGANBODY.get())
                && entity.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.TENSEIGANLEGS.get())
                && (entity instanceof Player player ? hasUsableTenseigan(player) : entity.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.TENSEIGANHELMET.get()));
    }

    /**
     * The new helmet starts with a copy of the Byakugan's tag, so its data carries over. The owner
     * is copied from the old stack when it is a dojutsu, and otherwise set from the given owner if
     * that is non-null.
     */
    static ItemStack createFromByakugan(ItemStack byakugan, LivingEntity owner) {
        ItemStack result = new ItemStack(ModItems.TENSEIGANHELMET.get());
        if (byakugan.m_41782_()) {
            result.m_41751_(byakugan.m_41783_().m_6426_());
        }

        if (result.m_41720_() instanceof ItemDojutsu.Base dojutsu) {
            if (byakugan.m_41720_() instanceof ItemDojutsu.Base old) {
                old.copyOwner(result, byakugan);
            } else if (owner != null) {
                dojutsu.setOwner(result, owner);
            }
        }

        // Both spellings of the evolved-time key are removed. ByakuganCount is only written when
        // the copied tag lacks it: taken from the Byakugan's tag, or 1.0 when the Byakugan has no
        // tag.
        result.m_41784_().m_128473_(EVOLVED_TIME);
        result.m_41784_().m_128473_("tenseiganEvolvedTime");
        if (!result.m_41784_().m_128441_(BYAKUGAN_COUNT)) {
            result.m_41784_().m_128347_(BYAKUGAN_COUNT, byakugan.m_41782_() ? byakugan.m_41783_().m_128459_(BYAKUGAN_COUNT) : 1.0D);
        }
        return result;
    }

    public static class Base extends ItemRinnegan.Base {
        public Base() {
            super(MATERIAL);
        }

        /**
         * Both overridden checks return false and setDamage ignores every write, so this helmet's
         * damage value is never changed.
         */
        @Override
        public boolean m_41465_() {
            return false;
        }

        @Override
        public boolean m_142522_(ItemStack stack) {
            return false;
        }

        @Override
        public void setDamage(ItemStack stack, int damage) {
        }

        @Override
        public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
            return "quavivel:textures/tenseiganhelmet.png";
        }

        @Override
        public void onArmorTick(ItemStack stack, Level level, Player player) {
            // Wearing it in the head slot runs the active path with effects; the dojutsu passive
            // tick runs the same logic without them.
            super.onArmorTick(stack, level, player);
            tickTenseigan(stack, level, player, true);
        }

        @Override
        public void onDojutsuPassiveTick(ItemStack stack, Level level, Player player) {
            super.onDojutsuPassiveTick(stack, level, player);
            tickTenseigan(stack, level, player, false);
        }

        /**
         * Runs only when the level's m_5776_() is false. A missing ByakuganCount is set to 5.0
         * when the player's m_7500_() is true and 1.0 otherwise, so those players meet the
         * chakra-mode threshold at once.
         */
        private void tickTenseigan(ItemStack stack, Level level, Player player, boolean active) {
            if (level.m_5776_()) {
                return;
            }
            if (!stack.m_41784_().m_128441_(BYAKUGAN_COUNT)) {
                stack.m_41784_().m_128347_(BYAKUGAN_COUNT, player.m_7500_() ? 5.0D : 1.0D);
            }
            if (active) {
                // These effects last 22 to 230 ticks and are re-applied on every active tick, so
                // they wear off shortly after the helmet stops ticking.
                player.m_7292_(new MobEffectInstance(ModEffects.FEATHER_FALLING.get(), 60, 5, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 22, 2, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 22, 4, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 230, 0, false, false));
            }
            // Gives a chakra-mode item, owned by the player with all jutsu enabled, only when
            // hasItem finds none. If the item is moved out of the places hasItem checks, the next
            // qualifying tick gives another one.
            if (ItemTenseigan.canUseChakraMode(stack, player) && !hasItem(player, ModItems.TENSEIGAN_CHAKRA_MODE.get())) {
                ItemStack mode = new ItemStack(ModItems.TENSEIGAN_CHAKRA_MODE.get());
                if (mode.m_41720_() instanceof ItemJutsu.Base jutsu) {
                    jutsu.setOwner(mode, player);
                    jutsu.enableAllJutsus(mode, true);
                }
                ItemHandlerHelper.giveItemToPlayer(player, mode);
                player.m_5661_(Component.m_237115_("chattext.quavivel.tenseigan.chakra_mode_unlocked"), true);
            }
        }

        /**
         * Searches the two inventory lists read here, then the two held stacks from m_21205_() and
         * m_21206_().
         */
        private static boolean hasItem(Player player, Item item) {
            for (ItemStack s : player.m_150109_().f_35974_) {
                if (s.m_150930_(item)) {
                    return true;
                }
            }
            for (ItemStack s : player.m_150109_().f_35976_) {
                if (s.m_150930_(item)) {
                    return true;
                }
            }
            return player.m_21205_().m_150930_(item) || player.m_21206_().m_150930_(item);
        }

        @Override
        public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
            Multimap<Attribute, AttributeModifier> base = super.getAttributeModifiers(slot, stack);
            // Only the head slot gains extra modifiers, both ADDITION: 6.0 on f_22281_ and 1.5 on
            // f_22283_, added after the base set.
            if (slot != EquipmentSlot.HEAD) {
                return base;
            }

            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            builder.putAll(base);
            builder.put(Attributes.f_22281_, new AttributeModifier(STRENGTH_MODIFIER, "tenseigan.strength", 6.0D, AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_, new AttributeModifier(ATTACK_SPEED_MODIFIER, "tenseigan.attackspeed", 1.5D, AttributeModifier.Operation.ADDITION));
            return builder.build();
        }

        @Override
        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            // The helmet model is built on first use and then reused by every later call.
            consumer.accept(new IClientItemExtensions() {
                private ItemDojutsu.ClientModel.ModelHelmetSnug<LivingEntity> model;

                @Override
                public HumanoidModel<?> getHumanoidArmorModel(LivingEntity living, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> defaultModel) {
                    if (model == null) {
                        ModelPart root = ItemDojutsu.ClientModel.ModelHelmetSnug.createBodyLayer().m_171564_();
                        model = new ItemDojutsu.ClientModel.ModelHelmetSnug<>(root);
                    }

                    HumanoidModel<LivingEntity> source = (HumanoidModel<LivingEntity>) defaultModel;
                    source.m_102872_(model);
                    model.applyEyeCalibration(stack);
                    // Chakra mode counts as selected when the mode item is held via m_21205_() or
                    // chosen through JutsuRowSwap. For players it is active only when
                    // m_36335_().m_41519_ reports false for that item and canUseChakraMode passes;
                    // other entities only need it held.
                    boolean chakraModeSelected = living.m_21205_().m_150930_(ModItems.TENSEIGAN_CHAKRA_MODE.get())
                            || (living instanceof Player player && JutsuRowSwap.isSelectedJutsuItem(player, ModItems.TENSEIGAN_CHAKRA_MODE.get()));
                    boolean chakraModeActive = chakraModeSelected
                            && (!(living instanceof Player player) || (!player.m_36335_().m_41519_(ModItems.TENSEIGAN_CHAKRA_MODE.get()) && ItemTenseigan.canUseChakraMode(stack, player)));
                    // When active, the head layers, face and horn parts are shown; otherwise all
                    // are hidden. The forehead part is hidden in both cases.
                    model.headHide = !chakraModeActive;
                    model.headwearHide = !chakraModeActive;
                    model.highlightHide = !chakraModeActive;
                    model.foreheadHide = true;
                    model.prepareForSlot(slot);
                    model.baseFace.f_104207_ = chakraModeActive;
                    model.onface.f_104207_ = chakraModeActive;
                    model.hornRight.f_104207_ = chakraModeActive;
                    model.hornLeft.f_104207_ = chakraModeActive;
                    model.hornMiddle.f_104207_ = chakraModeActive;
                    return model;
                }
            });
        }

        @Override
        public Component m_7626_(ItemStack stack) {
            return super.m_7626_(stack).m_6881_().m_130940_(ChatFormatting.AQUA);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level world, List<Component> tooltip, TooltipFlag flag) {
            super.m_7373_(stack, world, tooltip, flag);
            // A stack without a tag shows 0, and the count is truncated to an int for display.
            double count = stack.m_41782_() ? stack.m_41783_().m_128459_(BYAKUGAN_COUNT) : 0.0D;
            tooltip.add(Component.m_237110_("tooltip.quavivel.tenseigan.byakugan_count", (int) count).m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237115_("tooltip.quavivel.tenseigan.mode_hint").m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Every numeric method other than the per-type switch returns 0. The switch gives 2, 75, 100
     * and 15 for boots, leggings, chestplate and helmet.
     */
    private static class TenseiganMaterial implements ArmorMaterial {
        @Override
        public int m_266425_(ArmorItem.Type type) {
            return 0;
        }

        @Override
        public int m_7366_(ArmorItem.Type type) {
            return switch (type) {
                case BOOTS -> 2;
                case LEGGINGS -> 75;
                case CHESTPLATE -> 100;
                case HELMET -> 15;
            };
        }

        @Override
        public int m_6646_() {
            return 0;
        }

        @Override
        public SoundEvent m_7344_() {
            return SoundEvents.f_11678_;
        }

        @Override
        public Ingredient m_6230_() {
            return Ingredient.m_43929_(Items.f_41852_);
        }

        @Override
        public String m_6082_() {
            return "quavivel:tenseigan";
        }

        @Override
        public float m_6651_() {
            return 0.0F;
        }

        @Override
        public float m_6649_() {
            return 0.0F;
        }
    }
}
