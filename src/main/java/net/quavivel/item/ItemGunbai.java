/*
 * A single-stack war fan that throws an EntityGunbai on use, then recalls that same entity on the
 * next use while it is still alive. The stack tag links the two: a thrown flag plus the entity's
 * network id, which getGunbaiEntity resolves back to a live fan; resetThrown clears both.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.quavivel.entity.EntityGunbai;
import net.quavivel.init.ModEntities;

/**
 * The war fan: thrown on use and called back to its owner; while it flies the stack is marked
 * thrown and remembers the flying entity.
 */
public class ItemGunbai extends Item {
	private static final String THROWN_KEY = "Thrown";
	private static final String ENTITY_ID_KEY = "GunbaiEntityId";

	public ItemGunbai() {
		// Stack size 1, since the tag tracks one flying fan per stack.
		super(new Item.Properties().m_41487_(1));
	}

	public boolean isThrown(ItemStack stack) {
		return stack.m_41782_() && stack.m_41783_().m_128471_(THROWN_KEY);
	}

	public void resetThrown(ItemStack stack) {
		if (stack.m_41782_()) {
			stack.m_41783_().m_128473_(THROWN_KEY);
			stack.m_41783_().m_128473_(ENTITY_ID_KEY);
		}
	}

	@Nullable
	public EntityGunbai getGunbaiEntity(Level level, ItemStack stack) {
		if (!this.isThrown(stack))
			return null;
		// The stored id only means something in the level that spawned it; a stale id, a different
		// entity or a dead fan all yield null.
		Entity entity = level.m_6815_(stack.m_41783_().m_128451_(ENTITY_ID_KEY));
		return entity instanceof EntityGunbai gunbai && gunbai.m_6084_() ? gunbai : null;
	}

	/**
	 * Throws the fan; used again while it flies, it calls the fan back.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// The client only returns; throwing and recalling happen on the server.
		if (level.m_5776_())
			return InteractionResultHolder.m_19090_(stack);
		EntityGunbai flying = this.getGunbaiEntity(level, stack);
		if (flying != null) {
			flying.retrieve(player);
			return InteractionResultHolder.m_19090_(stack);
		}
		EntityGunbai gunbai = new EntityGunbai(ModEntities.GUNBAI_PROJECTILE.get(), player, level);
		gunbai.setItemStack(stack);
		gunbai.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.5F, 0.0F);
		level.m_7967_(gunbai);
		// Marked after spawning so the stored id belongs to the fan actually in the world; while
		// it lives, the next use recalls instead of throwing again.
		stack.m_41784_().m_128379_(THROWN_KEY, true);
		stack.m_41784_().m_128405_(ENTITY_ID_KEY, gunbai.m_19879_());
		return InteractionResultHolder.m_19090_(stack);
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		super.m_7373_(stack, level, tooltip, flag);
		tooltip.add(Component.m_237115_("tooltip.gunbai.throw"));
	}
}
