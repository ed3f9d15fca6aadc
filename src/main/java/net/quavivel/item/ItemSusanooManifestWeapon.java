package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The weapons a Susanoo manifests (and that its renderer shows it holding): the blades, the Yata
 * mirror and the chakra bow. Held by a ninja they hit with Susanoo chakra.
 */
public class ItemSusanooManifestWeapon {
	private ItemSusanooManifestWeapon() {
	}

	private static Multimap<Attribute, AttributeModifier> weapon(double damage, double speed) {
		Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
		// Both modifiers are additions to the player's base of 1 damage and 4 speed. The drill
		// gives 19 damage at 0.8 attacks a second; the kris blades give 13 at 2.0.
		modifiers.put(Attributes.f_22281_, new AttributeModifier(Item.f_41374_, "Weapon modifier", damage, AttributeModifier.Operation.ADDITION));
		modifiers.put(Attributes.f_22283_, new AttributeModifier(Item.f_41375_, "Weapon modifier", speed, AttributeModifier.Operation.ADDITION));
		return modifiers;
	}

	/**
	 * A manifested blade: Shisui's drill (piercing, slow) or the kris blades (quick).
	 */
	public static class Blade extends Item {
		private final boolean drill;

		public Blade(boolean drill) {
			// Single-item stacks that resist fire.
			super(new Item.Properties().m_41487_(1).m_41486_());
			this.drill = drill;
		}

		@Override
		public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
			// The weapon stats apply in the main hand only.
			if (slot == EquipmentSlot.MAINHAND)
				return this.drill ? weapon(18.0D, -3.2D) : weapon(12.0D, -2.0D);
			return super.getAttributeModifiers(slot, stack);
		}
	}

	/**
	 * The Yata mirror: held up, it shields its bearer (strong resistance while in hand).
	 */
	public static class Mirror extends Item {
		public Mirror() {
			super(new Item.Properties().m_41487_(1).m_41486_());
		}

		@Override
		public void m_6883_(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
			super.m_6883_(stack, level, entity, slot, selected);
			// Applies only while the mirror is in either hand. It lasts 22 ticks and is renewed
			// each tick, so it lapses about a second after the mirror is put away.
			if (!level.m_5776_() && entity instanceof LivingEntity living
					&& (living.m_21205_() == stack || living.m_21206_() == stack))
				living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 22, 3, false, false));
		}
	}

	/**
	 * The chakra bow: each use looses a chakra arrow at what its bearer looks at.
	 */
	public static class ChakraBow extends Item {
		public ChakraBow() {
			super(new Item.Properties().m_41487_(1).m_41486_());
		}

		@Override
		public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
			ItemStack stack = player.m_21120_(hand);
			// The client does nothing here. The hit is decided on the server.
			if (level.m_5776_())
				return InteractionResultHolder.m_19090_(stack);
			LivingEntity target = ItemJutsu.lookedAtTarget(player, 48.0D);
			// With no target the use passes and no cooldown starts.
			if (target == null)
				return InteractionResultHolder.m_19098_(stack);
			target.m_6469_(ItemJutsu.causeJutsuDamage(player, player), 14.0F);
			// The 20-tick cooldown starts only after an arrow has hit.
			player.m_36335_().m_41524_(this, 20);
			return InteractionResultHolder.m_19090_(stack);
		}
	}
}
