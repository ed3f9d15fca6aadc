/*
 * Defines a staff item that adds fixed attack modifiers while held in the main hand. It deletes
 * itself on each inventory tick unless its holder is a creative player or carries the six path
 * senjutsu item. Using the staff starts a long bow-style use, and releasing it plays a sound for
 * creative players; hitting a target also plays a sound. Dropping is refused, a dropped entity has
 * a lifespan of 1, and the tooltip adds one translated gray line.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModItems;

public class ItemSageStaff extends Item implements ItemOnBody.Interface {

	/**
	 * Fixed UUIDs give the modifiers the same identity on every call.
	 */
	private static final UUID DAMAGE_UUID = UUID.fromString("1cbb83b4-9023-4a2f-b79c-54203a91fcde");
	private static final UUID SPEED_UUID = UUID.fromString("aa7999c7-4e42-452a-8ee8-35996d1e7df3");

	public ItemSageStaff() {
		super(new Item.Properties().m_41487_(1).setNoRepair());
	}

	@Override
	public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
		// Only the main hand gets these modifiers; every other slot falls back to the base item's
		// map.
		if (slot == EquipmentSlot.MAINHAND) {
			Multimap<Attribute, AttributeModifier> map = HashMultimap.create();
			// A new multimap is built per call, adding 29.0 and 1.0 with ADDITION to the two
			// attributes.
			map.put(Attributes.f_22281_, new AttributeModifier(DAMAGE_UUID, "Tool modifier",
					29.0d, AttributeModifier.Operation.ADDITION));
			map.put(Attributes.f_22283_, new AttributeModifier(SPEED_UUID, "Tool modifier",
					1.0d, AttributeModifier.Operation.ADDITION));
			return map;
		}
		return super.getAttributeModifiers(slot, stack);
	}

	@Override
	public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
		super.m_6883_(stack, level, entity, slot, selected);
		// Returns early when m_5776_() is true, so removal runs only in the other case.
		if (level.m_5776_()) return;
		// The staff only survives with a player who is in creative or carries the six path senjutsu item
		if (entity instanceof Player player) {
			// Each qualifying tick removes one item from the stack, so a stack soon empties.
			if (!player.m_7500_() && !hasSixPathSenjutsu(player))
				stack.m_41774_(1);
		} else {
			// Any holder that is not a player loses the staff unconditionally.
			stack.m_41774_(1);
		}

	}

	/**
	 * Checks two inventory lists in turn and returns true at the first stack matching the senjutsu
	 * item; false when neither contains one.
	 */
	private static boolean hasSixPathSenjutsu(Player player) {
		for (ItemStack stack : player.m_150109_().f_35974_)
			if (stack.m_150930_(ModItems.SIX_PATH_SENJUTSU.get()))
				return true;
		for (ItemStack stack : player.m_150109_().f_35976_)
			if (stack.m_150930_(ModItems.SIX_PATH_SENJUTSU.get()))
				return true;
		return false;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// Begins using the item in that hand and returns the held stack unchanged, wrapped in the
		// result.
		player.m_6672_(hand);
		return InteractionResultHolder.m_19096_(stack);
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.BOW;
	}

	@Override
	public int m_8105_(ItemStack stack) {
		// 72000 is returned for every stack, so the use runs until the player releases it.
		return 72000;
	}

	@Override
	public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
		super.m_5551_(stack, level, entity, timeLeft);
		if (!level.m_5776_() && entity instanceof Player player) {
			// Only creative players hear the release sound, at volume 0.25 and pitch 1.35.
			if (player.m_7500_()) {
				level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_12520_,
						SoundSource.PLAYERS, 0.25f, 1.35f);
			}
		}
	}

	@Override
	public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
		if (!attacker.m_9236_().m_5776_())
			attacker.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12317_,
					SoundSource.PLAYERS, 0.35f, 0.85f);
		// A sound at the target's position, at volume 0.35 and pitch 0.85, plays only when
		// m_5776_() is false; the hit result is still the base item's.
		return super.m_7579_(stack, target, attacker);
	}

	@Override
	public boolean onDroppedByPlayer(ItemStack item, Player player) {
		// Returning false refuses the drop, keeping the staff with the player.
		return false;
	}

	@Override
	public int getEntityLifespan(ItemStack itemStack, Level level) {
		// A dropped staff's entity lifespan is 1 tick.
		return 1;
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		super.m_7373_(stack, level, tooltip, flag);
		// Appended after the base tooltip lines as a translation key shown in dark gray.
		tooltip.add(Component.m_237115_("tooltip.sagestaff.descr").m_130940_(ChatFormatting.DARK_GRAY));
	}

	@Override
	public ItemOnBody.BodyPart showOnBody() {
		// Reports the left arm as the body part where the staff is shown.
		return ItemOnBody.BodyPart.LEFT_ARM;
	}
}
