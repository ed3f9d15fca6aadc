/*
 * Provides armor items whose defense, durability, sound and toughness come from the Profile enum,
 * and whose texture path is fixed per item. The texture and profile are mapped once to a
 * ModelPortedArmor.Kind, which the client extension uses to build a normal and a slim model lazily
 * and reuse them. On each server-side armor tick, the profile and slot decide whether a Rinnegan
 * or Tenseigan helper runs. The ASURA chestplate also adds a flat attribute bonus when its
 * modifiers are requested.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.quavivel.client.model.ModelPortedArmor;

public class ItemPortedArmor extends ArmorItem {
	/**
	 * A fixed UUID gives the Asura modifier the same identity on every call to m_7167_.
	 */
	private static final UUID ASURA_HEALTH_MODIFIER = UUID.fromString("92f6ba90-c2b1-460d-a88e-5dd725be3c17");
	private final String armorTexture;
	private final Profile profile;
	private final ModelPortedArmor.Kind renderKind;

	public ItemPortedArmor(ArmorItem.Type slot, Profile profile, String armorTexture) {
		// Durability is the slot base times the profile multiplier, e.g. a NINJA chestplate gives
		// 16 * 200 = 3200.
		super(profile, slot, new Item.Properties().m_41503_(profile.m_266425_(slot)));
		this.profile = profile;
		this.armorTexture = armorTexture;
		// Both inputs are final, so the render kind is worked out once here and never recomputed.
		this.renderKind = resolveRenderKind(profile, armorTexture);
	}

	@Override
	public void onArmorTick(ItemStack itemstack, Level world, Player entity) {
		super.onArmorTick(itemstack, world, entity);
		// Because profile and slot are fixed per item, these three branches are mutually
		// exclusive, and at most one helper runs per tick. Each needs world.m_5776_() to be false.
		// The Tenseigan helmet branch also needs ItemRinnegan to report the stack as activated.
		if (!world.m_5776_() && profile == Profile.TENSEIGAN && m_266204_() == ArmorItem.Type.HELMET
				&& ItemRinnegan.isRinnesharinganActivated(itemstack)) {
			ItemRinnegan.Base.applyRinnesharinganLoadoutTick(itemstack, entity);
		}
		if (!world.m_5776_() && profile == Profile.ASURA && m_266204_() == ArmorItem.Type.CHESTPLATE) {
			ItemRinnegan.Base.handleAsuraPathArmorTick(itemstack, world, entity);
		}
		if (!world.m_5776_() && profile == Profile.TENSEIGAN
				&& (m_266204_() == ArmorItem.Type.CHESTPLATE || m_266204_() == ArmorItem.Type.LEGGINGS)) {
			ItemTenseiganChakraMode.RangedItem.tickModeArmor(itemstack, world, entity);
		}
	}

	@Override
	public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot equipmentSlot) {
		// Copying the superclass map into a new HashMultimap lets the bonus be added without
		// touching the map the superclass returned.
		Multimap<Attribute, AttributeModifier> multimap = HashMultimap.create(super.m_7167_(equipmentSlot));
		// Only the ASURA item in the CHEST slot gets the extra modifier: a flat 40.0 added to
		// f_22276_. Every other profile and slot returns the superclass modifiers unchanged.
		if (profile == Profile.ASURA && equipmentSlot == EquipmentSlot.CHEST) {
			multimap.put(Attributes.f_22276_, new AttributeModifier(ASURA_HEALTH_MODIFIER, "Asura bonus", 40.0,
					AttributeModifier.Operation.ADDITION));
		}
		return multimap;
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(new IClientItemExtensions() {
			// Each cache is built on first request and then shared by every entity drawn with this
			// item, so per-entity state must be set on each call, as below.
			private ModelPortedArmor<LivingEntity> normalModel;
			private ModelPortedArmor<LivingEntity> slimModel;

			@Override
			public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack,
					EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
				boolean slim = isSlimPlayer(livingEntity);
				ModelPortedArmor<LivingEntity> model = slim ? getSlim() : getNormal();
				((HumanoidModel<LivingEntity>) original).m_102872_(model);
				model.prepareForSlot(equipmentSlot);
				return model;
			}

			private ModelPortedArmor<LivingEntity> getNormal() {
				if (normalModel == null) {
					// Both variants use the same renderKind and differ only in the slim flag
					// passed to createBodyLayer.
					normalModel = new ModelPortedArmor<>(
							ModelPortedArmor.createBodyLayer(false, renderKind).m_171564_(), renderKind);
				}
				return normalModel;
			}

			private ModelPortedArmor<LivingEntity> getSlim() {
				if (slimModel == null) {
					slimModel = new ModelPortedArmor<>(
							ModelPortedArmor.createBodyLayer(true, renderKind).m_171564_(), renderKind);
				}
				return slimModel;
			}
		});
	}

	private static ModelPortedArmor.Kind resolveRenderKind(Profile profile, String armorTexture) {
		// A null path becomes an empty string, so every substring test fails and the profile
		// switch decides. Lowercasing with Locale.ROOT makes the tests case-insensitive whatever
		// the default locale.
		String texture = armorTexture == null ? "" : armorTexture.toLowerCase(Locale.ROOT);
		// The first match wins, so order matters, e.g. a path containing both "robe_hood" and
		// "mask_" resolves to ANBU_MASK.
		if (texture.contains("mask_")) {
			return ModelPortedArmor.Kind.ANBU_MASK;
		}
		if (texture.contains("byakurinnesharingan_helmet")) {
			return ModelPortedArmor.Kind.SNUG_HELMET;
		}
		if (texture.contains("robe_hokage") || texture.contains("robe_kazekage") || texture.contains("robe_mizukage")
				|| texture.contains("robe_raikage") || texture.contains("robe_tsuchikage")) {
			return ModelPortedArmor.Kind.KAGE_ROBE;
		}
		if (texture.contains("robe_hood")) {
			return ModelPortedArmor.Kind.HOODED_ROBE;
		}
		// The chakra-mode kind is tied to the TENSEIGAN profile; the same substring under any
		// other profile falls through to the switch.
		if (profile == Profile.TENSEIGAN && texture.contains("tenseigan_chakramode")) {
			return ModelPortedArmor.Kind.TENSEIGAN_CHAKRA_MODE;
		}
		// The switch names all eight Profile constants, so it is exhaustive and needs no default.
		return switch (profile) {
			case ROBE -> ModelPortedArmor.Kind.ROBE;
			case SAMURAI, SAMURAI_LIGHT -> ModelPortedArmor.Kind.SAMURAI;
			case NINJA -> ModelPortedArmor.Kind.NINJA;
			case MASK -> ModelPortedArmor.Kind.SNUG_HELMET;
			case RINNEGAN, TENSEIGAN -> ModelPortedArmor.Kind.PLAIN;
			case ASURA -> ModelPortedArmor.Kind.ASURA;
		};
	}

	private static boolean isSlimPlayer(LivingEntity livingEntity) {
		try {
			// getMethod finds only public methods. Any entity class without a public getModelName
			// throws and is treated as not slim, and a result other than "slim", including null,
			// also gives false.
			Object modelName = livingEntity.getClass().getMethod("getModelName").invoke(livingEntity);
			return "slim".equals(modelName);
		} catch (ReflectiveOperationException ignored) {
			return false;
		}
	}

	@Override
	public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
		// The same path is returned for every stack, entity, slot and layer type.
		return armorTexture;
	}

	public enum Profile implements ArmorMaterial {
		NINJA("quavivel:ninja_armor", 200, new int[] { 2, 6, 5, 2 }, 0, SoundEvents.f_11677_, 1.0F),
		ROBE("quavivel:ninja_robe", 100, new int[] { 1, 3, 2, 1 }, 9, SoundEvents.f_11678_, 0.0F),
		MASK("quavivel:ninja_mask", 25, new int[] { 2, 0, 0, 0 }, 0, SoundEvents.f_11678_, 0.0F),
		SAMURAI("quavivel:samurai_armor", 30, new int[] { 3, 8, 5, 2 }, 9, SoundEvents.f_11677_, 1.0F),
		SAMURAI_LIGHT("quavivel:samurai_armor", 30, new int[] { 2, 7, 5, 2 }, 9, SoundEvents.f_11677_, 1.0F),
		RINNEGAN("quavivel:rinnegan", 25, new int[] { 15, 6, 5, 2 }, 0, SoundEvents.f_11678_, 0.0F),
		TENSEIGAN("quavivel:tenseigan", 5, new int[] { 15, 100, 75, 2 }, 0, SoundEvents.f_11678_, 0.0F),
		ASURA("quavivel:asura_path", 1024, new int[] { 2, 1024, 5, 2 }, 0, SoundEvents.f_11677_, 0.0F);

		private final String name;
		private final int durabilityMultiplier;
		/**
		 * Indexed helmet, chestplate, leggings, boots, e.g. SAMURAI gives 3, 8, 5, 2.
		 */
		private final int[] defense;
		private final int enchantment;
		private final SoundEvent equipSound;
		private final float toughness;

		Profile(String name, int durabilityMultiplier, int[] defense, int enchantment, SoundEvent equipSound, float toughness) {
			this.name = name;
			this.durabilityMultiplier = durabilityMultiplier;
			// The array is stored as passed, with no defensive copy.
			this.defense = defense;
			this.enchantment = enchantment;
			this.equipSound = equipSound;
			this.toughness = toughness;
		}

		@Override
		public int m_266425_(ArmorItem.Type type) {
			return switch (type) {
			// The per-slot bases are multiplied by durabilityMultiplier, e.g. ASURA leggings give
			// 15 * 1024 = 15360.
			case HELMET -> 11;
			case CHESTPLATE -> 16;
			case LEGGINGS -> 15;
			case BOOTS -> 13;
			} * this.durabilityMultiplier;
		}

		@Override
		public int m_7366_(ArmorItem.Type type) {
			return switch (type) {
			// Reads the slot's index in the defense array, e.g. a TENSEIGAN chestplate returns
			// defense[1] = 100.
			case HELMET -> this.defense[0];
			case CHESTPLATE -> this.defense[1];
			case LEGGINGS -> this.defense[2];
			case BOOTS -> this.defense[3];
			};
		}

		@Override
		public int m_6646_() {
			return this.enchantment;
		}

		@Override
		public SoundEvent m_7344_() {
			return this.equipSound;
		}

		@Override
		public Ingredient m_6230_() {
			return Ingredient.f_43901_;
		}

		@Override
		public String m_6082_() {
			return this.name;
		}

		@Override
		public float m_6651_() {
			return this.toughness;
		}

		@Override
		public float m_6649_() {
			// Returns 0.0F for every profile, with no per-profile field behind it.
			return 0.0F;
		}
	}
}
