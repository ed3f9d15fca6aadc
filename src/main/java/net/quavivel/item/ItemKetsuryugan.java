/*
 * Implements the Ketsuryugan eye as a head-slot dojutsu with three key-bound techniques and a
 * bleeding timer stored in the item stack's tag. The static cast methods take a stack reference
 * from the dojutsu slot. They check ninja XP and chakra through canPay, spend chakra through
 * consume, and write the changed stack back with set and save. Chakra cost is the base cost times
 * 1 for the stack's owner and times 3 for anyone else. Holding the blood dragon key raises a tick
 * counter kept in the tag, and dragons are spawned as the resulting power rises. Casts add
 * bleeding seconds, and the item's tick hooks count them down once a second.
 */
package net.quavivel.item;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.quavivel.BloodRelease;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.entity.EntityBloodDragon;
import net.quavivel.entity.EntityBloodExplode;
import net.quavivel.entity.EntityBloodGenjutsu;
import net.quavivel.init.ModItems;

public class ItemKetsuryugan {
	/**
	 * Tag key for the remaining bleeding time in seconds. eyesBleed writes it, tickBleeding counts
	 * it down, and the key is removed when the time runs out.
	 */
	public static final String EYE_BLEEDING = "KetsuryuganEyeBleedingSeconds";
	/**
	 * Tag keys for the dragon charge: the number of held ticks, and whether the key was held on
	 * the previous call, which tells a fresh press from a continued hold.
	 */
	private static final String DRAGON_KEY_TICKS = "KetsuryuganJutsu3keyPressedTicks";
	private static final String DRAGON_KEY_WAS_PRESSED = "KetsuryuganJutsu3keyWasPressed";

	public static final int REQUIRED_NINJA_XP = 4000;

	private static final double GENJUTSU_CHAKRA = 100;
	private static final double EXPLODING_HUMAN_CHAKRA = 100;
	private static final double BLOOD_DRAGON_CHAKRA = 50;

	public static final ItemJutsu.JutsuEnum GENJUTSU = new ItemJutsu.JutsuEnum(0, "blood_genjutsu", 'S', GENJUTSU_CHAKRA, new EntityBloodGenjutsu.Jutsu());
	public static final ItemJutsu.JutsuEnum EXPLODINGHUMAN = new ItemJutsu.JutsuEnum(1, "blood_explode", 'S', EXPLODING_HUMAN_CHAKRA, new EntityBloodExplode.EC.Jutsu());


	/**
	 * 800 ticks of holding, which getBloodDragonPower maps to its maximum power of 8.0.
	 */
	private static final int DRAGON_MAX_CHARGE_TICKS = 20 * 40;
	private static final double DRAGON_BASE_RANGE = 18.0D;
	private static final double DRAGON_RANGE_PER_POWER = 5.0D;

	private static final ArmorMaterial MATERIAL = new KetsuryuganMaterial();

	public static boolean isKetsuryugan(ItemStack stack) {
		// A null stack is never treated as a Ketsuryugan.
		return stack != null && stack.m_150930_(ModItems.KETSURYUGAN_HELMET.get());
	}

	public static boolean isWearing(Player player) {
		if (player == null) {
			return false;
		}
		// The active dojutsu slot is checked first, and the head armor slot is used as a fallback.
		ItemStack active = DojutsuSlotInventory.getActiveDojutsu(player);
		if (isKetsuryugan(active)) {
			return true;
		}
		return player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.KETSURYUGAN_HELMET.get());
	}

	public static void eyesBleed(ItemStack stack, int seconds) {
		if (!isKetsuryugan(stack) || seconds <= 0) {
			return;
		}
		// Keeps the longer of the remaining and requested times, so a short bleed never cuts a
		// longer one; with 5 seconds left, a request of 2 stays at 5.
		stack.m_41784_().m_128405_(EYE_BLEEDING, Math.max(eyesBleedingSecondsLeft(stack), seconds));
	}

	private static int eyesBleedingSecondsLeft(ItemStack stack) {
		// A stack without a tag, or one that is not a Ketsuryugan, reads as 0 seconds.
		return isKetsuryugan(stack) && stack.m_41782_() ? stack.m_41783_().m_128451_(EYE_BLEEDING) : 0;
	}

	public static boolean isEyesBleeding(ItemStack stack) {
		return eyesBleedingSecondsLeft(stack) > 0;
	}

	/**
	 * Gives 1.0 for the owner and 3.0 otherwise; for example, a 100-chakra technique costs 300 for
	 * a non-owner. canPay and consume multiply the base cost by this value.
	 */
	public static double getChakraUsageMultiplier(LivingEntity entity, ItemStack stack) {
		// Si no es Ketsuryugan, no permitir (devolver un valor muy alto para que canPay falle)
		if (!isKetsuryugan(stack)) {
			return Double.MAX_VALUE;
		}
		
		// Verificar si es el propietario
		return (stack.m_41720_() instanceof ItemDojutsu.Base dojutsu && dojutsu.isOwner(stack, entity)) ? 1.0D : 3.0D;
	}

	/**
	 * Runs only on the server, and only when the entity's tick count mod 20 is 1, so each stored
	 * second lasts about one second of game time. When the last second is used up, the key is
	 * removed instead of being stored as 0.
	 */
	private static void tickBleeding(ItemStack stack, Level level, LivingEntity entity) {
		if (level.m_5776_() || entity.f_19797_ % 20 != 1 || !isEyesBleeding(stack)) {
			return;
		}
		int left = eyesBleedingSecondsLeft(stack) - 1;
		if (left > 0) {
			stack.m_41784_().m_128405_(EYE_BLEEDING, left);
		} else if (stack.m_41782_()) {
			stack.m_41783_().m_128473_(EYE_BLEEDING);
		}
	}

	/**
	 * Called with pressed true while the key is down and false on release, and the technique fires
	 * only on release. Returns false only when the player, the reference or the Ketsuryugan is
	 * missing. Otherwise it returns true, even when the cast fails for lack of XP, chakra or a
	 * target.
	 */
	public static boolean castGenjutsu(Player player, DojutsuSlotInventory.StackRef ref, boolean pressed) {
		if (player == null || ref == null || !isKetsuryugan(ref.get())) {
			return false;
		}
		// Jutsu 1 es instantáneo.
		if (pressed) {
			return true;
		}
		ItemStack stack = ref.get();
		if (!canPay(player, stack, GENJUTSU_CHAKRA)) {
			return true;
		}
		// Chakra is checked before the cast but spent only after the jutsu reports success, so a
		// cast with no target costs nothing.
		if (!GENJUTSU.jutsu.createJutsu(stack, player, 1.0F)) {
			player.m_5661_(Component.m_237115_("chattext.ketsuryugan.no_target"), true);
			return true;
		}
		consume(player, stack, GENJUTSU_CHAKRA);
		// The updated stack is written back through the reference and saved so the slot holds the
		// new chakra-related state.
		ref.set(stack);
		ref.save();
		return true;
	}

	/**
	 * Follows the same press-and-release flow as castGenjutsu, using the exploding-human jutsu and
	 * its cost.
	 */
	public static boolean castExplodingHuman(Player player, DojutsuSlotInventory.StackRef ref, boolean pressed) {
		if (player == null || ref == null || !isKetsuryugan(ref.get())) {
			return false;
		}
		// Jutsu 2 es instantáneo.
		if (pressed) {
			return true;
		}
		ItemStack stack = ref.get();
		if (!canPay(player, stack, EXPLODING_HUMAN_CHAKRA)) {
			return true;
		}
		if (!EXPLODINGHUMAN.jutsu.createJutsu(stack, player, 1.0F)) {
			player.m_5661_(Component.m_237115_("chattext.ketsuryugan.no_target"), true);
			return true;
		}
		consume(player, stack, EXPLODING_HUMAN_CHAKRA);
		ref.set(stack);
		ref.save();
		return true;
	}

	/**
	 * Calls with pressed true charge the jutsu and spawn dragons. The first release after a hold
	 * only resets the charge state and casts nothing.
	 */
	public static boolean castBloodDragon(Player player, DojutsuSlotInventory.StackRef ref, boolean pressed) {
		if (player == null || ref == null || !isKetsuryugan(ref.get())) {
			return false;
		}
		ItemStack stack = ref.get();
		boolean wasPressed = stack.m_41782_() && stack.m_41783_().m_128471_(DRAGON_KEY_WAS_PRESSED);
		// A press after a release starts from 0 ticks, and a continued hold resumes the stored
		// count; after 250 held calls the count is 250 and the power is 2.5.
		int ticks = (pressed && !wasPressed)
				? 0
				: (stack.m_41782_() ? stack.m_41783_().m_128451_(DRAGON_KEY_TICKS) : 0);

		// Estilo cañón: mientras está pulsado, sube carga y da feedback visual.
		if (pressed) {
			// Capped at 800 ticks, so the power stops at 8.0.
			ticks = Math.min(DRAGON_MAX_CHARGE_TICKS, ticks + 1);
			float power = getBloodDragonPower(ticks);
			onBloodDragonUsingTick(player, stack, power);
			// Mientras está pulsado, se van creando dragones hasta el máximo permitido por el power.
			createBloodDragonDuringCharge(player, stack, power);

			stack.m_41784_().m_128379_(DRAGON_KEY_WAS_PRESSED, true);
			stack.m_41784_().m_128405_(DRAGON_KEY_TICKS, ticks);
			// Persistir el estado del botón aunque no se cree ningún dragón
			// (p.ej. por falta de XP/chakra) y seguir cargando igualmente.
			ref.set(stack);
			ref.save();
			return true;
		}

		// Al soltar no se lanza otro jutsu; solo se reinicia el estado de carga.
		if (!wasPressed) {
			return true;
		}
		// Reached only on the first release after a hold; later release calls find wasPressed
		// false and return above.
		stack.m_41784_().m_128379_(DRAGON_KEY_WAS_PRESSED, false);
		stack.m_41784_().m_128405_(DRAGON_KEY_TICKS, 0);
		ref.set(stack);
		ref.save();
		return true;
	}

	/**
	 * XP is checked before chakra, so a player below 4000 battle XP sees only the XP message. A
	 * chakra shortfall triggers the pathway's warning display. Neither check spends any chakra.
	 */
	private static boolean canPay(Player player,ItemStack stack, double baseCost) {
		if (PlayerTracker.getBattleXp(player) < REQUIRED_NINJA_XP) {
			// Mostrar mensaje de XP insuficiente
			player.m_5661_(
				Component.m_237110_("chattext.ketsuryugan.not_enough_xp", 
					new Object[]{REQUIRED_NINJA_XP}), 
				true
			);
			return false;
		}
		
		// Aplicar multiplicador según si es el propietario o no
		double cost = baseCost * getChakraUsageMultiplier(player, stack);
		
		// Verificar si tiene suficiente chakra
		if (Chakra.pathway(player).getAmount() < cost) {
			Chakra.pathway(player).warningDisplay();
			return false;
		}
		
		return true;
	}

	private static void consume(Player player,ItemStack stack, double baseCost) {
		// Recomputes the multiplier, so the amount spent matches what canPay checked for the same
		// base cost.
		Chakra.pathway(player).consume(baseCost * getChakraUsageMultiplier(player, stack));
	}

	private static float getBloodDragonPower(int ticks) {
		// 0 -> 0.0 ; 800 ticks -> 8.0
		return Mth.m_14036_(ticks / 100.0F, 0.0F, 8.0F);
	}

	/**
	 * Runs on every charging call and keeps the eyes bleeding for at least 2 seconds. Every 10
	 * ticks of the player's age it shows the power in the action bar. Every 4 ticks it spawns
	 * particles 1.2 blocks ahead of the eyes, scaled 1.0 plus power times 0.08, which is 1.64 at
	 * power 8.
	 */
	private static void onBloodDragonUsingTick(Player player, ItemStack stack, float power) {
		eyesBleed(stack, 2);
		if (player.f_19797_ % 10 == 0) {
			player.m_5661_(Component.m_237113_(String.format(Locale.ROOT, "%.1f", power)), true);
		}
		// Efecto de carga delante de los ojos.
		if (player.f_19797_ % 4 != 0) {
			return;
		}
		Vec3 eye = player.m_20299_(1.0F);
		Vec3 look = player.m_20252_(1.0F);
		Vec3 pos = eye.m_82549_(look.m_82490_(1.2D));
		BloodRelease.spawnBloodChargeParticles(player.m_9236_(), pos, 0.25D, 1.0F + power * 0.08F, 8);
	}

	private static void createBloodDragonDuringCharge(Player player, ItemStack stack, float power) {
		if (power <= 0.0F) {
			return;
		}

		// The target dragon count is the power as a whole number, clamped to 0 to 8. At power 2.5
		// with one dragon active, one is missing, and the check is for 50 chakra, or 150 for a
		// non-owner.
		int wanted = Mth.m_14045_(Mth.m_14143_(power), 0, 8);
		int active = EntityBloodDragon.EC.getActiveDragons(player).size();
		if (wanted <= active) {
			return;
		}

		// Comprobar el coste solo de los dragones que faltan para llegar al objetivo actual.
		int missing = wanted - active;
		double cost = BLOOD_DRAGON_CHAKRA * missing;
		// Payment is checked for all missing dragons, but chakra is consumed only for those
		// actually spawned, which can be fewer.
		if (!canPay(player, stack, cost)) {
			return;
		}

		int spawned = EntityBloodDragon.EC.spawnForCaster(player, power);
		if (spawned <= 0) {
			// This runs on every charge tick, so the no-space message is limited to once per 20
			// ticks of the player's age.
			if (player.f_19797_ % 20 == 0) {
				player.m_5661_(Component.m_237115_("chattext.blooddragon.no_space"), true);
			}
			return;
		}

		consume(player, stack, BLOOD_DRAGON_CHAKRA * spawned);
		// Bleeding lasts at least 2 seconds and grows with the number of dragons spawned at once.
		eyesBleed(stack, Math.max(2, Mth.m_14167_(spawned * 0.5F)));
		if (player.m_9236_() instanceof ServerLevel server) {
			Vec3 pos = player.m_20299_(1.0F).m_82549_(player.m_20252_(1.0F).m_82490_(1.2D));
			BloodRelease.spawnBloodChargeParticles(server, pos, 0.45D, 1.5F, 18 + spawned * 4);
		}
	}

	/**
	 * Armor item for the eye that never takes damage and uses a fixed texture. Its bleeding
	 * countdown is driven from both the armor tick and the dojutsu passive tick.
	 */
	public static class Base extends ItemDojutsu.Base {
		public Base() {
			super(MATERIAL);
		}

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
			// Sin durabilidad.
		}

		@Override
		public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
			return "quavivel:textures/ketsuryuganhelmet.png";
		}

		@Override
		public void onArmorTick(ItemStack stack, Level level, Player player) {
			super.onArmorTick(stack, level, player);
			// The bleeding counts down whether the eye is worn in the head slot or active in the
			// dojutsu slot.
			tickBleeding(stack, level, player);
		}

		@Override
		public void onDojutsuPassiveTick(ItemStack stack, Level level, Player player) {
			super.onDojutsuPassiveTick(stack, level, player);
			tickBleeding(stack, level, player);
		}

		@Override
		public void initializeClient(Consumer<IClientItemExtensions> consumer) {
			consumer.accept(new IClientItemExtensions() {
				// The model is built on the first render and reused on every later call of this
				// extension instance.
				private ItemDojutsu.ClientModel.ModelHelmetSnug<LivingEntity> model;
				@Override
				public HumanoidModel<?> getHumanoidArmorModel(LivingEntity living, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> _default) {
					if (this.model == null) {
						ModelPart root = ItemDojutsu.ClientModel.ModelHelmetSnug.createBodyLayer().m_171564_();
						this.model = new ItemDojutsu.ClientModel.ModelHelmetSnug<>(root);
					}
					// On each render, the default model is applied to the snug model before the
					// eye and slot adjustments.
					HumanoidModel<LivingEntity> source = (HumanoidModel<LivingEntity>) _default;
					source.m_102872_(this.model);
					this.model.applyEyeCalibration(stack);
					this.model.headwearHide = true;
					this.model.foreheadHide = true;
					this.model.onface.f_104207_ = ItemKetsuryugan.isEyesBleeding(stack);
					this.model.prepareForSlot(slot);
					// The face layer's visibility is set again after prepareForSlot, so it follows
					// the bleeding state whatever prepareForSlot did to it.
					this.model.onface.f_104207_ = ItemKetsuryugan.isEyesBleeding(stack);
					return this.model;
				}
			});
		}

		@Override
		public Component m_7626_(ItemStack stack) {
			return super.m_7626_(stack).m_6881_().m_130940_(ChatFormatting.DARK_RED);
		}

		@Override
		public void m_7373_(ItemStack stack, @Nullable Level worldIn, List<Component> tooltip, TooltipFlag flagIn) {
			super.m_7373_(stack, worldIn, tooltip, flagIn);
			tooltip.add(Component.m_237115_("tooltip.ketsuryugan.descr").m_130940_(ChatFormatting.DARK_GRAY));
			// Each of the three key lines names its technique and the 4000 ninja XP it requires.
			tooltip.add(Component.m_237115_("key.mcreator.specialjutsu1").m_130940_(ChatFormatting.ITALIC)
					.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
					.m_7220_(Component.m_237115_("entity.blood_genjutsu.name").m_130940_(ChatFormatting.GRAY))
					.m_7220_(Component.m_237113_(" (NXP:" + REQUIRED_NINJA_XP + ")").m_130940_(ChatFormatting.DARK_GRAY)));
			tooltip.add(Component.m_237115_("key.mcreator.specialjutsu2").m_130940_(ChatFormatting.ITALIC)
					.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
					.m_7220_(Component.m_237115_("entity.blood_explode.name").m_130940_(ChatFormatting.GRAY))
					.m_7220_(Component.m_237113_(" (NXP:" + REQUIRED_NINJA_XP + ")").m_130940_(ChatFormatting.DARK_GRAY)));
			tooltip.add(Component.m_237115_("key.mcreator.specialjutsu3").m_130940_(ChatFormatting.ITALIC)
					.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
					.m_7220_(Component.m_237115_("entity.blood_dragon.name").m_130940_(ChatFormatting.GRAY))
					.m_7220_(Component.m_237113_(" (NXP:" + REQUIRED_NINJA_XP + ")").m_130940_(ChatFormatting.DARK_GRAY)));
			// Shows the remaining bleeding seconds only while the bleeding lasts.
			if (ItemKetsuryugan.isEyesBleeding(stack)) {
				tooltip.add(Component.m_237110_("tooltip.ketsuryugan.bleeding", new Object[]{ItemKetsuryugan.eyesBleedingSecondsLeft(stack)})
						.m_130940_(ChatFormatting.RED));
			}
		}
	}

	private static class KetsuryuganMaterial implements ArmorMaterial {
		@Override
		public int m_266425_(ArmorItem.Type type) {
			return 0;
		}

		@Override
		public int m_7366_(ArmorItem.Type slotIn) {
			// Only the defense-style values vary by slot, with 2 for the helmet; every other
			// override returns a constant.
			return switch (slotIn) {
				case BOOTS -> 15;
				case LEGGINGS -> 6;
				case CHESTPLATE -> 5;
				case HELMET -> 2;
			};
		}

		@Override
		public int m_6646_() {
			return 0;
		}

		@Override
		public SoundEvent m_7344_() {
			return SoundEvents.f_271165_;
		}

		@Override
		public Ingredient m_6230_() {
			return Ingredient.m_43929_(new ItemLike[]{Items.f_41852_});
		}
		@Override
		public String m_6082_() {
			return "quavivel:ketsuryugan";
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

	/**
	 * The class is only a holder for static helpers and nested types.
	 */
	private ItemKetsuryugan() {
	}
}
