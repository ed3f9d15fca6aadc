/*
 * Lets one scroll release a stored puppet and later seal it back. Using the stack on the top face
 * of a solid block spawns an EntityScroll that carries a health value read from the stack, and
 * after a short delay that entity replaces itself with an EntityPuppetHiruko.EntityCustom. Using
 * the item on such a puppet removes it and writes its missing health back into the stack. A
 * "sealed" boolean in the stack tag switches between the two actions: opening sets it false and
 * sealing sets it true.
 */
package net.quavivel.item;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.quavivel.entity.EntityPuppet;
import net.quavivel.entity.EntityPuppetHiruko;
import net.quavivel.init.ModEntities;
import net.quavivel.procedure.ProcedureUtils;

public class ItemScrollHiruko extends Item implements ItemOnBody.Interface {
	public ItemScrollHiruko() {
		super(new Item.Properties().m_41503_(240));
	}
	
	@Override
	public InteractionResult m_6225_(UseOnContext context) {
		// cancel if wrong direction or air block targeted.
		Level world = context.m_43725_();
		if (context.m_43719_() != Direction.UP || world.m_8055_(context.m_8083_()).m_60795_())
			return InteractionResult.PASS;
		
		// cancel if scroll has already been used by this stack.
		ItemStack stack = context.m_43722_();
		CompoundTag nbt = stack.m_41784_();
		// Only an entry that exists and reads false is refused. A new stack with no entry can
		// therefore be opened, and an opened stack stays blocked until m_6880_ sets the entry to
		// true.
		if (nbt.m_128441_("sealed") && !nbt.m_128471_("sealed"))
			return InteractionResult.PASS;
		
		if (!world.m_5776_()) {
			// cancel if not executed by living entity.
			LivingEntity entity = context.m_43723_();
			if (entity == null)
				return InteractionResult.PASS;
			
			// play summoning sound effect.
			world.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
					SoundEvents.f_11713_, SoundSource.NEUTRAL, 1f,
					1f / (entity.m_217043_().m_188501_() * 0.5f + 1f) + 0.5f);
			
			// The health passed on is m_41776_ minus m_41773_, the latter holding the missing
			// health that m_6880_ stored through m_41721_. For example, 240 minus a stored 40
			// brings the puppet back with 200.
			EntityScroll scroll = new EntityScroll(entity, (float)(stack.m_41776_() - stack.m_41773_()));
			scroll.m_7678_(context.m_8083_().m_123341_() + 0.5, context.m_8083_().m_123342_() + 1.1, context.m_8083_().m_123343_() + 0.5,
					entity.m_146908_(), 0f);
			
			// spawn the scroll and mark the stack as opened.
			world.m_7967_(scroll);
			// This is set only after the spawn, so a failed use never locks the stack.
			nbt.m_128379_("sealed", false);
		}
		
		return InteractionResult.m_19078_(world.m_5776_());
	}
	
	@Override
	public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity entity, InteractionHand hand) {
		// cancel if clicked entity is not living puppet custom entity.
		if (!(entity instanceof EntityPuppetHiruko.EntityCustom living))
			return InteractionResult.PASS;
		
		Level world = player.m_9236_();
		// Sealing runs only where m_5776_ is false, and it skips a puppet whose m_20160_ is true.
		if (world.m_5776_() || living.m_20160_())
			return InteractionResult.PASS;
			
		// cancel if scroll already holds a sealed puppet.
		CompoundTag nbt = stack.m_41784_();
		if (nbt.m_128471_("sealed"))
			return InteractionResult.PASS;
		
		ProcedureUtils.poofWithSmoke(living);
		// store puppet damage value.
		stack.m_41721_((int)(living.m_21233_() - living.m_21223_()));
		living.m_146870_();
		nbt.m_128379_("sealed", true);
		
		return InteractionResult.CONSUME;
	}
	
	public static class EntityScroll extends Entity {
		private static final int OPEN_SCROLL_TIME = 30;
		
		private LivingEntity summoner;
		private float puppetHealth;
		
		public EntityScroll(EntityType<? extends EntityScroll> type, Level world) {
			super(type, world);
		}
		
		/**
		 * The summoner and health live only in fields, and m_7378_ and m_7380_ write nothing. An
		 * instance rebuilt through the type constructor therefore has a null summoner.
		 */
		public EntityScroll(LivingEntity summoner, float health) {
			this(ModEntities.SCROLL_HIRUKO_PROJECTILE.get(), summoner.m_9236_());
			this.summoner = summoner;
			puppetHealth = health;
		}
		
		@Override
		protected void m_8097_() {}
		
		@Override
		public void m_8119_() {
			super.m_8119_();
			
			Level world = m_9236_();
			if (world.m_5776_())
				return;
			
			if (summoner == null) {	// this entity only exist by created from ItemScrollHiruko.
				m_146870_();
				return;
			}
			
			// f_19797_ must exceed 30, so the puppet appears on the first tick where it is 31.
			if (f_19797_ > OPEN_SCROLL_TIME) {
				EntityPuppetHiruko.EntityCustom hiruko;
				
				// A player for whom canPlayerUseJutsu is false gets an unlinked puppet at the
				// scroll, facing the summoner's yaw. Any other summoner goes to the puppet's own
				// constructor.
				if (summoner instanceof Player player && !EntityPuppet.Base.canPlayerUseJutsu(player)) {
					hiruko = new EntityPuppetHiruko.EntityCustom(ModEntities.PUPPET_HIRUKO.get(), world);
					hiruko.m_7678_(m_20185_(), m_20186_(), m_20189_(), summoner.m_146908_(), 0f);
				}
				else {
					hiruko = new EntityPuppetHiruko.EntityCustom(summoner, m_20185_(), m_20186_(), m_20189_());
				}
				
				world.m_7967_(hiruko);
				// Health is applied after m_7967_ adds the puppet. The scroll then removes itself,
				// so this branch runs once.
				hiruko.m_21153_(puppetHealth);
				ProcedureUtils.poofWithSmoke(hiruko);
				
				m_146870_();
			}
		}
		
		@Override
		protected void m_7378_(CompoundTag compound) {}
		
		@Override
		protected void m_7380_(CompoundTag compound) {}
	}
}
