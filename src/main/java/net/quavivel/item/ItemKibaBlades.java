/*
 * Melee weapon that adds attack damage and speed in the main hand and is also treated as a shield
 * that can disable other shields. Using it starts a hold lasting up to 72000 ticks with the block
 * animation. After 20 held ticks, the client shows smoke and a sound plays every 10 ticks.
 * Releasing after at least 20 ticks casts the false-darkness jutsu on the server with power 2.
 * Hits sometimes strike the target with a lightning arc, and both hits and successful casts wear
 * the stack by 1.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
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
import net.minecraft.world.phys.Vec3;
import net.quavivel.Particles;
import net.quavivel.entity.EntityFalseDarkness;
import net.quavivel.entity.EntityLightningArc;
import net.quavivel.init.ModSounds;


public class ItemKibaBlades extends Item implements ItemOnBody.Interface {
    /**
     * Added to the holder's attack damage and attack speed only when held in the main hand.
     */
    private static final double MELEE_DAMAGE = 15.0;
	private static final double MELEE_SPEED = -2.4D;
	private static final float LIGHTNING_POWER = 2f;

    public ItemKibaBlades() {
        super(new Properties().m_41503_(1500));
    }

	@Override
	public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
		if (slot == EquipmentSlot.MAINHAND) {
			Multimap<Attribute, AttributeModifier> map = HashMultimap.create();
			map.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Kiba blades damage", MELEE_DAMAGE, AttributeModifier.Operation.ADDITION));
			map.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Kiba blades speed", MELEE_SPEED, AttributeModifier.Operation.ADDITION));
			return map;
		}
		return super.getAttributeModifiers(slot, stack);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		// Starts the hold; m_5929_ then runs each held tick and m_5551_ on release.
		player.m_6672_(hand);
		return InteractionResultHolder.m_19096_(player.m_21120_(hand));
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.BLOCK;
	}

	@Override
	public int m_8105_(ItemStack stack) {
		return 72000;
	}

	@Override
	public void m_5929_(Level level, LivingEntity living, ItemStack stack, int remainingUseDuration) {
		// The number of ticks held so far; a remaining duration of 71970 gives 30. The first 20
		// ticks do nothing.
		int used = m_8105_(stack) - remainingUseDuration;
		if (used < 20) {
			return;
		}

		// Smoke appears only on the client, 10 particles per tick, 0.6 blocks ahead of the user
		// and slightly below eye height.
		if (level.m_5776_()) {
			Vec3 look = living.m_20252_(1.0F).m_82490_(0.6D);
			double x = living.m_20185_() + look.f_82479_;
			double y = living.m_20188_() - 0.2D;
			double z = living.m_20189_() + look.f_82481_;
			for (int i = 0; i < 10; i++) {
				Particles.spawnParticle(level, Particles.Types.SMOKE, x, y, z, 1, 0.05D, 0.05D, 0.05D, 0.0D, 0.0D, 0.0D,
						new int[]{0x20FFFFFF, 5 + level.f_46441_.m_188503_(36), 5, 240, -1, 0});
			}
		}

		// Plays every 10 ticks from tick 20 onward, with a pitch between 0.4 and 0.9.
		if (used % 10 == 0) {
			level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(), ModSounds.ELECTRICITY.get(), SoundSource.PLAYERS, 0.8f, level.f_46441_.m_188501_() * 0.5f + 0.4f);
		}
	}

	@Override
	public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
		if (level.m_5776_()) {
			return;
		}
		int used = m_8105_(stack) - timeLeft;
		if (used < 20) {
			return;
		}

		// Durability is spent only when the jutsu reports success; a release before 20 ticks does
		// nothing.
		if (new EntityFalseDarkness.EC.Jutsu().createJutsu(stack, entity, 2.0f)) {
			stack.m_41622_(1, entity, living -> living.m_21166_(EquipmentSlot.MAINHAND));
		}
	}

	@Override
	public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
		// On the server there is a one-in-five chance (a random int below 5 equal to 0) of
		// striking the target with a lightning arc of power 2.
		if (!attacker.m_9236_().m_5776_() && attacker.m_217043_().m_188503_(5) == 0) {
			EntityLightningArc.onStruck(target, ItemJutsu.causeJutsuDamage(attacker, attacker), LIGHTNING_POWER);
		}
		// Every hit costs 1 durability, whether or not the lightning fires.
		stack.m_41622_(1, attacker, living -> living.m_21166_(EquipmentSlot.MAINHAND));
		return true;
	}

	@Override
	public boolean canDisableShield(ItemStack stack, ItemStack shield, LivingEntity entity, LivingEntity attacker) {
		return true;
	}

	@Override
	public boolean isShield(ItemStack stack, @Nullable LivingEntity entity) {
		// Only stacks of this item count as a shield.
		return stack.m_41720_() == this;
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		super.m_7373_(stack, level, tooltip, flag);
		tooltip.add(Component.m_237115_("tooltip.kibablades.general"));
		tooltip.add(Component.m_237115_("tooltip.kiba_blades.phase11b"));
	}
	
	@Override
    public ItemOnBody.BodyPart showOnBody() {
        return ItemOnBody.BodyPart.TORSO;
    }
}
