/*
 * Registers the poison bomb item: when used, the server spawns an EntityPoisonMist from the
 * player, aims it along the player's look vector, plays a throw sound and takes one bomb from the
 * stack; the tooltip adds one translated line.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.quavivel.entity.EntityPoisonMist;

/**
 * Poison bomb: thrown where the player looks, it bursts into a cloud of poison mist.
 */
public class ItemPoisonBomb extends Item {
	public ItemPoisonBomb() {
		// Stacks hold at most 16 bombs.
		super(new Properties().m_41487_(16));
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// The entity, sound and stack change happen only off the client side, so the client never
		// spawns a copy of the bomb.
		if (!level.m_5776_()) {
			EntityPoisonMist bomb = new EntityPoisonMist(player);
			bomb.shoot(player.m_20154_().f_82479_, player.m_20154_().f_82480_, player.m_20154_().f_82481_, 1.0F, 0.0F, true);
			// The pitch is 1 / (r * 0.5 + 1) + 0.25 for a random r in [0, 1), so it falls between
			// about 0.92 and 1.25; with r = 0.5 it is 1 / 1.25 + 0.25 = 1.05.
			level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12473_,
					SoundSource.NEUTRAL, 1.0F, 1.0F / (level.m_213780_().m_188501_() * 0.5F + 1.0F) + 0.25F);
			// A bomb is used up only when the level accepts the entity and the player lacks
			// instant-build ability.
			if (level.m_7967_(bomb) && !player.m_150110_().f_35937_)
				stack.m_41774_(1);
		}
		// The same stack is returned on both sides, with a success result that depends on the
		// side.
		return InteractionResultHolder.m_19092_(stack, level.m_5776_());
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		super.m_7373_(stack, level, tooltip, flag);
		tooltip.add(Component.m_237115_("tooltip.poison_bomb.general"));
	}
}
