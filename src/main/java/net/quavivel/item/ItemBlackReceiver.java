/*
 * A 50-durability weapon that stacks a HEAVINESS effect on whatever it strikes, either in melee or
 * through the projectile it fires when use is released. onHitEntity is the shared hit effect,
 * called both from the melee hook and from the projectile's post-hurt hook; shoot builds and
 * spawns that projectile and can also aim it at a given target. While carried, the item seeds
 * default chakra-flow vectors in its tag, gives non-creative players an effect once a second
 * unless a Rinnegan or Tenseigan dojutsu is active, and calls m_21553_(true) on carrying mobs. The
 * projectile ignores the shooter's allies, slows living things near it and removes itself later.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;

public class ItemBlackReceiver extends Item {
    public ItemBlackReceiver() {
        super(new Item.Properties().m_41503_(50));
    }

    /**
     * Adds one level per hit: a fresh target gets amplifier 1, one at amplifier 4 gets 5, and when
     * the old amplifier is 6 the new value 7 passes the check, so PARALYSIS at amplifier 1 is
     * added too. Each hit restarts HEAVINESS at 300 ticks, so the stack only keeps building while
     * hits keep coming.
     */
    public static void onHitEntity(LivingEntity target) {
        int heaviness = 1;
        MobEffectInstance old;
        if ((old = target.m_21124_(ModEffects.HEAVINESS.get())) != null) {
            heaviness += old.m_19564_();
        }
        if (heaviness > 6) {
            target.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), 300, 1, false, false));
        }
        target.m_7292_(new MobEffectInstance(ModEffects.HEAVINESS.get(), 300, heaviness, false, false));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // Main hand only: +10 attack damage and -2.4 attack speed, keyed by the base item UUIDs
        // like vanilla weapons; other slots fall back to the default modifiers.
        if (slot == EquipmentSlot.MAINHAND) {
            Multimap<Attribute, AttributeModifier> builder = HashMultimap.create();
            builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Black receiver modifier", 10.0D, AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Black receiver modifier", -2.4D, AttributeModifier.Operation.ADDITION));
            return builder;
        }
        return super.getAttributeModifiers(slot, stack);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Melee hits apply the heaviness stack but cost no durability.
        onHitEntity(target);
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Starts holding the item; nothing fires until use is released.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!level.m_5776_() && entity instanceof Player player) {
            // Fires on release at velocity 2 along the player's look direction, however long use
            // was held; each shot costs 1 durability, with the break event sent for the hand in
            // use, plus a 10-tick cooldown.
            shoot(player, null, 2.0f);
            stack.m_41622_(1, player, p -> p.m_21190_(player.m_7655_()));
            player.m_36335_().m_41524_(this, 10);
        }
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // 72000 ticks is an hour at 20 ticks per second, so the release is left to the player.
        return 72000;
    }

    @Override
    public boolean onDroppedByPlayer(ItemStack item, Player player) {
        // Returning false to this Forge hook keeps the player from dropping the item.
        return false;
    }

    @Override
    public void m_6883_(ItemStack item, Level level, Entity entity, int itemSlot, boolean isSelected) {
        super.m_6883_(item, level, entity, itemSlot, isSelected);

        CompoundTag tag = item.m_41784_();
        // Defaults are written only when absent, and before the client-side return, so both sides
        // get them and values set elsewhere are kept; the start sits at y -0.875 and the end at y
        // -1.375.
        if (!tag.m_128441_("CustomChakraFlowStartVec")) {
            CompoundTag vec = new CompoundTag();
            vec.m_128347_("x", 0.0D);
            vec.m_128347_("y", -0.875D);
            vec.m_128347_("z", 0.0D);
            tag.m_128365_("CustomChakraFlowStartVec", vec);
        }
        if (!tag.m_128441_("CustomChakraFlowEndVec")) {
            CompoundTag vec = new CompoundTag();
            vec.m_128347_("x", 0.0D);
            vec.m_128347_("y", -1.375D);
            vec.m_128347_("z", 0.0D);
            tag.m_128365_("CustomChakraFlowEndVec", vec);
        }

        if (level.m_5776_()) return;

        if (entity instanceof Player player) {
            // tickCount % 20 == 7 fires once per second; the 100-tick effect is renewed long
            // before it runs out, so it stays on while the item is carried.
            if (!player.m_7500_() && player.f_19797_ % 20 == 7) {
                ItemStack dojutsu = DojutsuSlotInventory.getActiveDojutsu(player);
                boolean leveBuffSkipDoto = dojutsu.m_150930_(ModItems.RINNEGAN_HELMET.get())
                        || dojutsu.m_150930_(ModItems.TENSEIGANHELMET.get());
                if (!leveBuffSkipDoto) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 100, 1, false, false));
                }
            }
        } else if (entity instanceof Mob mob) {
            // Mobs whose persistent data has BlackReceiverTolerance set are skipped.
            if (!mob.getPersistentData().m_128471_("BlackReceiverTolerance")) {
                mob.m_21553_(true);
            }
        }
    }

    @Nullable
    public static EntityArrowCustom shoot(LivingEntity shooter, @Nullable LivingEntity target, float velocity) {
        // Client-side calls spawn nothing and return null, which callers must handle.
        if (shooter.m_9236_().m_5776_()) {
            return null;
        }

        EntityArrowCustom arrow = new EntityArrowCustom(shooter);
        // Without a target the shot follows the shooter's look direction.
        Vec3 targetVec = shooter.m_20154_();
        if (target != null) {
            // Aims from the arrow's spawn point to the target's mid-height, then lifts y by
            // horizontal distance × 0.32 / velocity: at 10 blocks and velocity 2 that is 1.6
            // blocks.
            targetVec = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(arrow.m_20182_());
            double d = Math.sqrt(targetVec.f_82479_ * targetVec.f_82479_ + targetVec.f_82481_ * targetVec.f_82481_);
            targetVec = targetVec.m_82520_(0, d * 0.32 / velocity, 0);
        }
        // Zero inaccuracy, so the shot goes straight along targetVec.
        arrow.m_6686_(targetVec.f_82479_, targetVec.f_82480_, targetVec.f_82481_, velocity, 0);

        // No gravity, base damage 10, and pickup disallowed below.
        arrow.m_20242_(true);
        arrow.m_36762_(true);
        arrow.m_36781_(10.0D);
        arrow.m_36735_(0);
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;

        // Pitch is 1 / (r × 0.5 + 1) + velocity / 4 with r in [0, 1); at velocity 2 it falls
        // between about 1.17 and 1.5.
        shooter.m_9236_().m_6263_(null, shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(),
                ModSounds.HAND_SHOOT.get(), SoundSource.NEUTRAL, 1.0f,
                1.0f / (shooter.m_217043_().m_188501_() * 0.5f + 1.0f) + velocity / 4);

        shooter.m_9236_().m_7967_(arrow);

        return arrow;
    }

    public static class EntityArrowCustom extends AbstractArrow {
        /**
         * Constructor used when the projectile is created from its entity type rather than from a
         * shooter.
         */
        public EntityArrowCustom(EntityType<? extends EntityArrowCustom> type, Level level) {
            super(type, level);
        }

        public EntityArrowCustom(LivingEntity shooter) {
            super(ModEntities.BLACK_RECEIVER_PROJECTILE.get(), shooter, shooter.m_9236_());
        }

        @Override
        protected boolean m_5603_(Entity entity) {
            Entity shooter = m_19749_();
            if (shooter instanceof LivingEntity livingShooter && livingShooter.m_7307_(entity)) {
                return false;
            }
            return super.m_5603_(entity);
        }

        @Override
        protected void m_7761_(LivingEntity entity) {
            super.m_7761_(entity);
            // Lowers the target's stuck-arrow count by one, not below 0, then applies the
            // heaviness stack.
            entity.m_21317_(Math.max(0, entity.m_21234_() - 1));
            onHitEntity(entity);
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            // Server only, every tick: living entities within 0.5 blocks of the hitbox, except the
            // shooter, its allies and dead ones, get MobEffects.f_19597_ for 200 ticks at
            // amplifier 1, and the projectile is discarded once f_36704_ passes 100.
            if (!m_9236_().m_5776_()) {
                Entity shooter = m_19749_();
                AABB detectionBox = m_20191_().m_82400_(0.5);
                List<LivingEntity> entities = m_9236_().m_6443_(LivingEntity.class, detectionBox,
                        e -> e.m_6084_() && e != shooter && !(shooter instanceof LivingEntity livingShooter && livingShooter.m_7307_(e)));

                for (LivingEntity entity : entities) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 1, false, false));
                }

                if (f_36704_ > 100) {
                    m_146870_();
                }
            }
        }

        /**
         * The item to drop when retrieving the projectile
         */
        @Override
        protected ItemStack m_7941_() {
            return new ItemStack(ModItems.BLACK_RECEIVER.get());
        }
    }
}
