/*
 * Adds a throwable shuriken item that also serves as a main-hand melee weapon, together with the
 * projectile it launches. Using the item starts a long use, and releasing it on the logical server
 * spawns an EntityFumaProjectile aimed along the player's look vector, plays a wind sound and
 * costs the stack one point unless the player's ability flag is set. Melee hits cost one point as
 * well. The projectile can never be picked up and removes itself once m_36703_ is set or it has
 * lived more than 120 ticks.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;

public class ItemFumaShuriken extends Item
{
    private static final double MELEE_DAMAGE = 9.0;
    private static final double MELEE_SPEED = -2.4;
    private static final double THROW_DAMAGE = 13.0;

    public ItemFumaShuriken()
    {
        // The single property value of 1 is what each throw or hit spends through m_41622_ below.
        super(new Item.Properties().m_41503_(1));
    }

    /**
     * A new map is built on every call, so callers never share it; slots other than the main hand
     * get only the inherited modifiers.
     */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack item)
    {
        if (slot == EquipmentSlot.MAINHAND)
        {
            Multimap<Attribute, AttributeModifier> map = HashMultimap.create();
            map.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Fuma shuriken damage", MELEE_DAMAGE, AttributeModifier.Operation.ADDITION));
            map.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Fuma shuriken speed", MELEE_SPEED, AttributeModifier.Operation.ADDITION));
            return map;
        }
        return super.getAttributeModifiers(slot, item);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand)
    {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public UseAnim m_6164_(ItemStack itemStack)
    {
        return UseAnim.BOW;
    }

    @Override
    public int m_8105_(ItemStack itemStack)
    {
        // 20 × 60 × 60 = 72000 ticks, an hour at 20 ticks per second, so the use effectively lasts
        // until the player lets go and m_5551_ fires.
        return 20 * 60 * 60;
    }

    @Override
    public void m_5551_(ItemStack itemStack, Level world, LivingEntity entity, int duration)
    {
        // When the level reports m_5776_, nothing is spawned or spent.
        if (world.m_5776_())
            return;

        if (entity instanceof Player player)
        {
            // Only players can throw; any other living user releases with no effect.
            EntityFumaProjectile projectile = new EntityFumaProjectile(player);
            // Speed 2.4 with zero inaccuracy sends the projectile straight along the look vector.
            projectile.m_6686_(player.m_20154_().f_82479_, player.m_20154_().f_82480_, player.m_20154_().f_82481_,
                    2.4f, 0.0f);
            projectile.m_36781_(THROW_DAMAGE); //normal arrow base damage = 2

            projectile.f_36705_ = AbstractArrow.Pickup.DISALLOWED;

            // The random float lies in [0, 1), so the divisor is in [1, 1.5) and the pitch in
            // (1.267, 1.6]; for example 0.5 gives 1 / 1.25 + 0.6 = 1.4.
            world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.GUNBAIWIND.get(),
                    SoundSource.NEUTRAL, 1.0f, 1.0f / (world.m_213780_().m_188501_() * 0.5f + 1.0f) + 0.6f);
            // Returning here skips the durability cost, so a throw that fails to spawn spends
            // nothing.
            if (!world.m_7967_(projectile))
                return;

            if (!player.m_150110_().f_35937_)
                itemStack.m_41622_(1, player, living -> living.m_21190_(player.m_7655_()));
        }

    }

    @Override
    public boolean m_7579_(ItemStack itemStack, LivingEntity target, LivingEntity attacker)
    {
        // Unlike throwing, melee use costs durability even when the player's ability flag is set.
        itemStack.m_41622_(1, attacker, living -> living.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }

    @Override
    public void m_7373_(ItemStack itemStack, @Nullable Level world, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(itemStack, world, tooltip, flag);
        tooltip.add(Component.m_237115_("tooltip.fuma_shuriken.general"));
    }

    /**
     * Both constructors set pickup to DISALLOWED; the (type, level) form has the shape an entity
     * type factory needs, and the shooter form takes its level from the shooter.
     */
    public static class EntityFumaProjectile extends AbstractArrow {
        public EntityFumaProjectile(EntityType<? extends EntityFumaProjectile> type, Level level) {
            super(type, level);
            this.f_36705_ = Pickup.DISALLOWED;
        }

        public EntityFumaProjectile(LivingEntity shooter) {
            super(ModEntities.FUMA_SHURIKEN_PROJECTILE.get(), shooter, shooter.m_9236_());
            this.f_36705_ = Pickup.DISALLOWED;
        }

        @Override
        protected void m_5790_(EntityHitResult result) { //onHitEntity
            super.m_5790_(result);
            Entity hitEntity = result.m_82443_();
            if (hitEntity instanceof LivingEntity living)
                living.f_19802_ = Math.min(living.f_19802_, 5); //cap invulnerable time at 5 ticks
        }

        @Override
        public void m_8119_() { //onUpdate
            super.m_8119_();

            if (m_9236_().m_5776_()) return;

            // 20 × 6 = 120 ticks, so a projectile still flying after six seconds is removed as
            // well.
            if (this.f_36703_ || this.f_19797_ > 20 * 6) {
                this.m_146870_(); //setDead
            }

        }

        @Override
        protected ItemStack m_7941_() { //getArrowStack
            // A fresh stack is built on each call.
            return new ItemStack(ModItems.FUMA_SHURIKEN.get());
        }

    }
}
