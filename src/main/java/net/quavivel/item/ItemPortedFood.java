/*
 * Defines a family of edible items, each set up by a Kind constant that supplies hunger values,
 * stack size, whether it can be eaten at full hunger and how long eating takes. Using an item goes
 * through the normal eating flow, except that the two ration pills are refused first while the
 * player has instant-build ability or the pill is on cooldown. When eating finishes on the server,
 * a per-kind switch applies extra effects. Some kinds may also hand out dojutsu or jutsu items, a
 * DNA sample and advancements. Rewards go to the dojutsu slot inventory when possible, else to the
 * main inventory, else they are dropped.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.quavivel.Chakra;
import net.quavivel.ModConfig;
import net.quavivel.PlayerTracker;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModItems;
import net.quavivel.progression.dna.DnaRegistry;

public class ItemPortedFood extends Item {
    /**
     * Each constant is (nutrition, saturation, max stack, always edible, use duration in ticks),
     * and the ration pill stack sizes come from ModConfig.
     */
    public enum Kind {
        TEA(5, 2.0f, 64, true, 80) ,
        ONIGIRI(7, 1.7f, 64, false, 80),
        ICHIRAKU_RAMEN(20, 100.0f, 2, false, 140),
        SAKE(0, 0.0f, 64, true, 120),
        CURRY_OF_LIFE(20, 4.0f, 1, true, 300),
        CURRY_AND_RICE(10, 2.0f, 64, false, 100),
        MILITARY_RATIONS_PILL(10, 0.6f, ModConfig.MILITARY_RATIONS_STACKSIZE, false, 120),
        MILITARY_RATIONS_PILL_GOLD(14, 0.6f, ModConfig.MILITARY_RATIONS_STACKSIZE, true, 200),
        CHAKRA_FRUIT(20, 0.3f, 1, true, 32),
        WHITE_ZETSU_FLESH(0, 0.3f, 64, true, 32);

        private final int nutrition;
        private final float saturation;
        private final int maxStack;
        private final boolean alwaysEat;
        private final int useDuration;

        Kind(final int nutrition, final float saturation, final int maxStack, final boolean alwaysEat, final int useDuration) {
            this.nutrition = nutrition;
            this.saturation = saturation;
            this.maxStack = maxStack;
            this.alwaysEat = alwaysEat;
            this.useDuration = useDuration;
        }

        /**
         * Builds the FoodProperties from nutrition and saturation, adding the always-edible flag
         * only when alwaysEat is set. For example, TEA can be drunk at full hunger but ONIGIRI
         * cannot.
         */
        private FoodProperties food() {
            final FoodProperties.Builder builder = new FoodProperties.Builder().m_38760_(this.nutrition).m_38758_(this.saturation);
            if (this.alwaysEat) {
                builder.m_38765_();
            }
            return builder.m_38767_();
        }
    }

    private final Kind kind;

    public ItemPortedFood(final Kind kind) {
        // Stack size and food values are read from the Kind once, at construction, so changing a
        // constant changes every item built from it.
        super(new Properties().m_41487_(kind.maxStack).m_41489_(kind.food()));
        this.kind = kind;
    }

    /**
     * Before the normal start-of-eating path, ration pills fail and no eating starts when the
     * player has instant-build ability or the item is on cooldown; every other kind goes straight
     * to the parent.
     */
    public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.m_21120_(hand);
        if ((this.kind == Kind.MILITARY_RATIONS_PILL || this.kind == Kind.MILITARY_RATIONS_PILL_GOLD)
                && (player.m_150110_().f_35937_ || player.m_36335_().m_41519_(this))) {
            return InteractionResultHolder.m_19100_(stack);
        }
        return super.m_7203_(level, player, hand);
    }

    public int m_8105_(final ItemStack stack) {
        // Ticks spent eating, e.g. 80 for TEA, which is four seconds at 20 ticks per second.
        return this.kind.useDuration;
    }

    public UseAnim m_6164_(final ItemStack stack) {
        return UseAnim.EAT;
    }

    public ItemStack m_5922_(final ItemStack stack, final Level level, final LivingEntity entity) {
        // The parent applies hunger and shrinks the stack first; the extra effects and rewards run
        // only on the server side.
        final ItemStack ret = super.m_5922_(stack, level, entity);
        if (!level.m_5776_()) {
            this.applyLegacyEffect(level, entity);
        }
        return ret;
    }

    private void applyLegacyEffect(final Level level, final LivingEntity entity) {
        // Kinds not listed here (tea, onigiri, ramen, sake, curry and rice) give only their food
        // values.
        switch (this.kind) {
            case MILITARY_RATIONS_PILL -> {
                // Brown pill: passes -200 to consume, adds regeneration at amplifier 4 for 200
                // ticks and a second effect for 800 ticks, then sets a configured cooldown for
                // players without instant-build ability; that cooldown is what m_7203_ checks.
                Chakra.pathway(entity).consume(-200.0, true);
                entity.m_7292_(new MobEffectInstance(ModEffects.CHAKRA_REGENERATION.get(), 200, 4, false, true));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 800, 0));
                if (entity instanceof Player player && !player.m_150110_().f_35937_) {
                    player.m_36335_().m_41524_(ModItems.MILITARY_RATIONS_PILL.get(), ModConfig.MILITARY_RATIONS_BROWN_COOLDOWN);
                }
            }
            case MILITARY_RATIONS_PILL_GOLD -> {
                // Gold pill follows the same pattern with larger numbers (-500, 600 and 2400
                // ticks) and its own configured cooldown.
                Chakra.pathway(entity).consume(-500.0, true);
                entity.m_7292_(new MobEffectInstance(ModEffects.CHAKRA_REGENERATION.get(), 600, 4, false, true));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 2400, 0));
                if (entity instanceof Player player && !player.m_150110_().f_35937_) {
                    player.m_36335_().m_41524_(ModItems.MILITARY_RATIONS_PILL_GOLD.get(), ModConfig.MILITARY_RATIONS_GOLD_COOLDOWN);
                }
            }
            case WHITE_ZETSU_FLESH -> this.applyWhiteZetsuFlesh(level, entity);
            case CHAKRA_FRUIT -> {
                // Only players can get chakra fruit rewards; other entities get just the food.
                if (entity instanceof Player player) {
                    this.applyChakraFruit(player, level);
                }
            }
            case CURRY_OF_LIFE -> {
                entity.m_7292_(new MobEffectInstance(ModEffects.CHAKRA_REGENERATION.get(), 400, 6, false, false));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 1, false, false));
            }
            default -> {
            }
        }
    }

    private void applyWhiteZetsuFlesh(final Level level, final LivingEntity entity) {
        // With a Mangekyo-type eye active, the eater gets a brief 10-tick effect. Otherwise it
        // takes 20 damage plus up to 220 more (e.g. a roll of 0.5 gives 130) and a 300-tick effect
        // at amplifier 1.
        if (isWearingMangekyoLike(entity)) {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19601_, 10, 4, false, false));
        } else {
            entity.m_6469_(entity.m_269291_().m_269425_(), (float) ((entity.m_217043_().m_188500_() * 220) + 20));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 300, 1, false, false));
        }
        // Both reward rolls happen whichever damage branch ran.
        if (entity instanceof Player player) {
            tryAwardRinneganFromWhiteZetsuFlesh(player, level);
            tryRecoverMokutonDnaFromWhiteZetsuFlesh(player, level);
        }
    }

    private static boolean isWearingMangekyoLike(final LivingEntity entity) {
        // Players are checked through their active dojutsu slot and other entities through their
        // head armor slot; any of the three Mangekyo variants counts.
        final ItemStack head = entity instanceof Player player ? DojutsuSlotInventory.getActiveDojutsu(player) : entity.m_6844_(EquipmentSlot.HEAD);
        return head.m_41720_() instanceof ItemMangekyoSharingan.Base
                || head.m_41720_() instanceof ItemMangekyoSharinganEternal.Base
                || head.m_41720_() instanceof ItemMangekyoSharinganObito.Base;
    }

    private void tryAwardRinneganFromWhiteZetsuFlesh(final Player player, final Level level) {
        // Grants the Rinnegan only when every gate passes in order: a server player, the eternal
        // Mangekyo advancement, the eternal Mangekyo helmet active, no Rinnegan advancement yet,
        // no Rinnegan already held, and finally a 20% roll.
        if (!(player instanceof ServerPlayer) || !hasAdvancement(player, "eternalmangekyoachieved")) {
            return;
        }
        if (!DojutsuSlotInventory.getActiveDojutsu(player).m_150930_(ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get())) {
            return;
        }
        if (hasAdvancement(player, "rinneganawakened") || !findStack(player, ModItems.RINNEGAN_HELMET.get()).m_41619_()) {
            return;
        }
        if (player.m_217043_().m_188500_() >= 0.20D) {
            return;
        }
        final ItemStack rinnegan = new ItemStack(ModItems.RINNEGAN_HELMET.get());
        // The owner is set before giving, so the new eye is bound to this player.
        if (rinnegan.m_41720_() instanceof ItemDojutsu.Base dojutsu) {
            dojutsu.setOwner(rinnegan, player);
        }
        give(player, rinnegan);
        grantAdvancement(player, "rinneganawakened");
        playChallengeSound(player, level);
    }

    private void tryRecoverMokutonDnaFromWhiteZetsuFlesh(final Player player, final Level level) {
        // Requires both suiton and doton to be held and mokuton to be absent, and the player must
        // still be alive after the flesh damage.
        if (findStack(player, ModItems.SUITON.get()).m_41619_() || findStack(player, ModItems.DOTON.get()).m_41619_()) {
            return;
        }
        if (!findStack(player, ModItems.MOKUTON.get()).m_41619_() || !player.m_6084_()) {
            return;
        }
        // The chance drops to 1% when the game rule or keepNinjaXp is on, and is 10% otherwise.
        final double chance = (level.m_46469_().m_46207_(GameRules.f_46133_) || PlayerTracker.keepNinjaXp(level)) ? 0.01D : 0.10D;
        if (player.m_217043_().m_188500_() >= chance) {
            return;
        }
        // Purity falls in 0.44 to 0.78 and stability in 0.30 to 0.72; rolls of 0.5 and 0.5 give
        // 0.61 and 0.51. The clamps therefore never alter these values.
        final float purity = DnaRegistry.clamp(0.44F + (player.m_217043_().m_188501_() * 0.34F), 0.0F, 1.0F);
        final float stability = DnaRegistry.clamp(0.30F + (player.m_217043_().m_188501_() * 0.42F), 0.0F, 1.0F);
        give(player, ItemDnaSample.create("mokuton", purity, stability, "white_zetsu_cells"));
        // The false argument sends the message to chat rather than the action bar.
        player.m_5661_(Component.m_237110_("chattext.quavivel.dna.sample_created", Component.m_237115_(DnaRegistry.nameKey("mokuton"))), false);
        playChallengeSound(player, level);
    }

    /**
     * Checks in a fixed priority and stops at the first match: held Rinnegan, held Tenseigan, held
     * Byakugan, no Sharingan at all, otherwise a plain Rinnegan.
     */
    private void applyChakraFruit(final Player player, final Level level) {
        final ItemStack rinnegan = findStack(player, ModItems.RINNEGAN_HELMET.get());
        final ItemStack tenseigan = findStack(player, ModItems.TENSEIGANHELMET.get());

        if (!rinnegan.m_41619_()) {
            // Flags the held Rinnegan in place and adds kekkei mora if it is missing.
            activateRinneSharingan(rinnegan, player);
            giveKekkeiMora(player);
            grantAdvancement(player, "rinnesharinganactivated");
            playChallengeSound(player, level);
            return;
        }

        if (!tenseigan.m_41619_()) {
            activateRinneSharingan(tenseigan, player);
            // Every path that produces or upgrades a Tenseigan sets its ByakuganCount to 5.
            tenseigan.m_41784_().m_128347_("ByakuganCount", 5.0D);
            giveKekkeiMora(player);
            grantAdvancement(player, "rinnesharinganactivated");
            playChallengeSound(player, level);
            return;
        }

        final ItemStack byakugan = findStack(player, ModItems.BYAKUGAN_HELMET.get());
        if (!byakugan.m_41619_()) {
            final ItemStack reward = new ItemStack(ModItems.TENSEIGANHELMET.get());
            reward.m_41784_().m_128347_("ByakuganCount", 5.0D);
            give(player, reward);
            grantAdvancement(player, "tensei_byakugan_activated");
            playChallengeSound(player, level);
            return;
        }

        // Players with neither a worn nor a held Sharingan get a coin flip between Rinnegan and
        // Tenseigan, and the advancement granted matches what was rolled.
        if (!ItemSharingan.isWearing(player) && findStack(player, ModItems.SHARINGAN_HELMET.get()).m_41619_()) {
            final ItemStack reward = new ItemStack(player.m_217043_().m_188499_() ? ModItems.RINNEGAN_HELMET.get() : ModItems.TENSEIGANHELMET.get());
            if (reward.m_41720_() instanceof ItemDojutsu.Base dojutsu) {
                dojutsu.setOwner(reward, player);
            }
            if (reward.m_150930_(ModItems.TENSEIGANHELMET.get())) {
                reward.m_41784_().m_128347_("ByakuganCount", 5.0D);
            }
            give(player, reward);
            grantAdvancement(player, reward.m_150930_(ModItems.RINNEGAN_HELMET.get()) ? "rinneganawakened" : "tensei_byakugan_activated");
            playChallengeSound(player, level);
            return;
        }

        // Sharingan users fall through to here and get a Rinnegan.
        final ItemStack reward = new ItemStack(ModItems.RINNEGAN_HELMET.get());
        if (reward.m_41720_() instanceof ItemDojutsu.Base dojutsu) {
            dojutsu.setOwner(reward, player);
        }
        give(player, reward);
        grantAdvancement(player, "rinneganawakened");
        playChallengeSound(player, level);
    }

    private static void activateRinneSharingan(final ItemStack stack, final Player player) {
        stack.m_41784_().m_128379_("RinneSharinganActivated", true);
        // An existing owner is kept; only an unowned eye is claimed by this player.
        if (stack.m_41720_() instanceof ItemDojutsu.Base dojutsu && dojutsu.getOwnerId(stack) == null) {
            dojutsu.setOwner(stack, player);
        }
    }

    /**
     * Searches jutsu pouch references first, then dojutsu slot references, and returns the first
     * matching stack or the shared empty stack. The main inventory is not searched.
     */
    private static ItemStack findStack(final Player player, final Item item) {
        for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.allRefs(player)) {
            final ItemStack stack = ref.get();
            if (stack.m_150930_(item)) {
                return stack;
            }
        }
        for (DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player)) {
            final ItemStack stack = ref.get();
            if (stack.m_150930_(item)) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    private static void giveKekkeiMora(final Player player) {
        // Skipped when findStack already finds a kekkei mora.
        if (!findStack(player, ModItems.KEKKEI_MORA.get()).m_41619_()) {
            return;
        }
        final ItemStack stack = new ItemStack(ModItems.KEKKEI_MORA.get());
        // The new item is owned by the player and has all its jutsus enabled.
        if (stack.m_41720_() instanceof ItemJutsu.Base base) {
            base.setOwner(stack, player);
            base.enableAllJutsus(stack, true);
        }
        give(player, stack);
    }

    private static void give(final Player player, final ItemStack stack) {
        // Dojutsu items go to the dojutsu slots when insert returns a non-negative result, after
        // which the slots are marked dirty. Anything else, or a failed insert, goes to the main
        // inventory and is dropped at the player if it does not fit.
        if (stack.m_41720_() instanceof ItemDojutsu.Base && DojutsuSlotInventory.insert(player, stack, true) >= 0) {
            DojutsuSlotInventory.markDirty(player);
            return;
        }
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    private static void playChallengeSound(final Player player, final Level level) {
        // The null player argument means the sound is played at the player's position for everyone
        // nearby, including the player.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12496_, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    private static boolean hasAdvancement(final Player player, final String id) {
        // Returns false for non-server players, a missing server, an unknown id under the quavivel
        // namespace, or progress that is not finished.
        if (!(player instanceof ServerPlayer serverPlayer) || serverPlayer.f_8924_ == null) {
            return false;
        }
        final var advancement = serverPlayer.f_8924_.m_129889_().m_136041_(new ResourceLocation("quavivel", id));
        return advancement != null && serverPlayer.m_8960_().m_135996_(advancement).m_8193_();
    }

    private static void grantAdvancement(final Player player, final String id) {
        if (!(player instanceof ServerPlayer serverPlayer) || serverPlayer.f_8924_ == null) {
            return;
        }
        final var advancement = serverPlayer.f_8924_.m_129889_().m_136041_(new ResourceLocation("quavivel", id));
        // An unknown id is silently ignored.
        if (advancement == null) {
            return;
        }
        final AdvancementProgress progress = serverPlayer.m_8960_().m_135996_(advancement);
        if (progress.m_8193_()) {
            return;
        }
        // Awarding every remaining criterion completes the advancement.
        for (String criterion : progress.m_8219_()) {
            serverPlayer.m_8960_().m_135988_(advancement, criterion);
        }
    }

    @Override
    public void m_7373_(final ItemStack stack, final @Nullable Level level, final List<Component> tooltip, final TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // Ration pills add a translated hint, grey for the brown pill and gold for the gold one.
        if (this.kind == Kind.MILITARY_RATIONS_PILL) {
            tooltip.add(Component.m_237115_("tooltip.mrp.browntip").m_130940_(ChatFormatting.GRAY));
        } else if (this.kind == Kind.MILITARY_RATIONS_PILL_GOLD) {
            tooltip.add(Component.m_237115_("tooltip.mrp.goldtip").m_130940_(ChatFormatting.GOLD));
        }
    }
}
