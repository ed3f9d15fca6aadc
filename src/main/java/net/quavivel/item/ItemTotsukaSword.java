/*
 * Defines a fire-resistant sword that does not stack and cannot be repaired. Its melee hits
 * paralyse the target and drain its chakra, and releasing a charged use fires fireballs. Holding
 * use starts a bow-style charge. Releasing after at least 8 ticks takes chakra from the player, or
 * from a winged Susanoo the player rides, and then launches three Amaterasu fireballs in a fan.
 * Dropping the sword is refused.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.entity.EntityBigFireball;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;

public class ItemTotsukaSword extends Item {
	public ItemTotsukaSword() {
		super(new Item.Properties().m_41487_(1).m_41486_());
	}

	@Override
	public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack itemstack) {
		if (slot == EquipmentSlot.MAINHAND) {
			Multimap<Attribute, AttributeModifier> builder = HashMultimap.create();
			// In the main hand this adds 16 attack damage and -3 attack speed on top of the
			// player's base values, so a base speed of 4 becomes one swing per second.
			builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", 16, AttributeModifier.Operation.ADDITION));
			builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", -3, AttributeModifier.Operation.ADDITION));
			return builder;
		}
		return super.getAttributeModifiers(slot, itemstack);
	}

	public boolean m_7579_(ItemStack itemstack, LivingEntity entity, LivingEntity sourceentity) {
		super.m_7579_(itemstack, entity, sourceentity);
		// Every hit paralyses the target for 60 ticks and drains 2000 chakra from it. The result
		// of consume is ignored.
		entity.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), 60, 0));
		Chakra.pathway(entity).consume(2000);
		return true;
	}

	@Override
	public void m_6883_(ItemStack itemstack, Level world, Entity entity, int slot, boolean selected) {
		super.m_6883_(itemstack, world, entity, slot, selected);
		// On the server, while selected, there is a 5% chance per tick to play a sound at a random
		// pitch between 0.3 and 1.0.
		if (selected && !world.m_5776_() && Math.random() < 0.05)
			world.m_6263_(null, entity.m_20185_(), entity.m_20186_() + 0.9, entity.m_20189_(),
					SoundEvents.f_11936_, SoundSource.NEUTRAL, 0.9f, (float) (Math.random() * 0.7 + 0.3));
	}

	public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
		// This starts continuous use and consumes the interaction. The shot happens only on
		// release.
		player.m_6672_(hand);
		return InteractionResultHolder.m_19096_(player.m_21120_(hand));
	}

	public UseAnim m_6164_(ItemStack itemstack) {
		return UseAnim.BOW;
	}

	public int m_8105_(ItemStack itemstack) {
		// The long use duration lets 72000 minus timeLeft count the ticks the use was held.
		return 72000;
	}

	public void m_5551_(ItemStack itemstack, Level world, LivingEntity entityLiving, int timeLeft) {
		if (world.m_5776_() || !(entityLiving instanceof Player player))
			return;

		int charge = m_8105_(itemstack) - timeLeft;
		// Releases under 8 ticks do nothing and cost nothing.
		if (charge < 8)
			return;

		EntitySusanooBase susanoo = player.m_20202_() instanceof EntitySusanooBase current ? current : null;
		// Riding a Susanoo that is not the winged form cancels the shot before any chakra is
		// spent.
		if (susanoo != null && !(susanoo instanceof EntitySusanooWinged.EntityCustom))
			return;

		LivingEntity shooter = susanoo != null ? susanoo : player;
		// On foot the scale is 1.5, the cost 60 and each fireball's damage 22.5. Riding a winged
		// Susanoo whose scale is 2 gives a cost of 70, damage 44 and a spawn distance of 3.5.
		float phaseScale = susanoo != null ? susanoo.getSusanooProjectileScale() : 1.5f;
		double chakraCost = susanoo != null ? 35.0 * phaseScale : 60.0;

		if (susanoo != null) {
			if (!susanoo.consumeSusanooActionChakra(chakraCost))
				return;
		} else if (!player.m_150110_().f_35937_ && !Chakra.pathway(player).consume(chakraCost)) {
			return;
		}

		// The charge bonus reaches 1 at 40 ticks. At scale 1.5 a 20-tick charge gives 1.5 + 0.5 =
		// 2.0, and power never drops below 2.
		float chargeBonus = Math.min(1.0f, charge / 40.0f);
		float power = Math.max(2.0f, phaseScale + chargeBonus);
		double spawnDistance = susanoo != null ? Math.max(3.0, phaseScale + 1.5) : 2.0;
		Vec3 look = player.m_20154_();

		// Three fireballs fan out at 0 and 20 degrees either side of the view yaw. All start at
		// the same point along the look vector, centred vertically on eye height.
		for (float yawOffset : new float[] { 0.0f, -20.0f, 20.0f }) {
			Vec3 direction = Vec3.m_82498_(player.m_146909_(), player.m_146908_() + yawOffset);
			EntityBigFireball fireball = new EntityBigFireball(ModEntities.KATON_FIREBALL.get(), shooter, power, false);
			fireball.setAmaterasu(true);
			fireball.setDamage((susanoo != null ? 22.0f : 15.0f) * phaseScale);
			fireball.m_6034_(player.m_20185_() + look.f_82479_ * spawnDistance,
					player.m_20188_() - fireball.m_20206_() * 0.5 + look.f_82480_ * spawnDistance,
					player.m_20189_() + look.f_82481_ * spawnDistance);
			fireball.shoot(direction.f_82479_, direction.f_82480_, direction.f_82481_, 0.99f, 0.0f, true);
			world.m_7967_(fireball);
		}

		world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_11705_, SoundSource.NEUTRAL, 1.0f, 1.0f);
		// A 200-tick cooldown applies unless the player is in instant-build mode.
		if (!player.m_150110_().f_35937_)
			player.m_36335_().m_41524_(this, 200);
	}

	@Override
	public boolean isRepairable(ItemStack itemstack) {
		return false;
	}

	@Override
	public boolean onDroppedByPlayer(ItemStack item, Player player) {
		// Returning false refuses the drop, so the sword stays with the player.
		return false;
	}
}
