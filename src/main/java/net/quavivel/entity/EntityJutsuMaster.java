/*
 * Defines a service NPC on the ninja AI base that refuses all damage and, when a server-side
 * player interacts with it, starts a hand-seal training session. The interaction asks
 * HandSealRegistry for the player's next katon entry and passes it to
 * HandSealTrainingManager.startSession. When no entry is offered, it sends one of two chat
 * messages instead.
 */
package net.quavivel.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.quavivel.ai.NYDOAIBrainNinjaEntity;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.init.ModEntities;
import net.quavivel.system.HandSealRegistry;
import net.quavivel.system.HandSealTrainingManager;

/**
 * A vendor NPC that cannot be hurt and starts a hand-seal training session
 * for the player on right-click.
 */
public class EntityJutsuMaster {
	
	/** Melee variant entity's ID. */
	public static final int ENTITYID = 700;
	
	/** Ranged variant entity's ID. */
	public static final int ENTITYID_RANGED = 701;
	
	private EntityJutsuMaster() {
	}
	
	public static class EntityCustom extends NYDOAIBrainNinjaEntity {
		public EntityCustom(EntityType<? extends EntityCustom> type, Level world) {
			// Passes 20 with the JUTSU_MASTER preset and the NINJA_SERVICE profile; Kakashi passes
			// 80 in the same slot.
			super(type, world, 20, NYDOAINinjaPresets.JUTSU_MASTER, NYDOAIProfiles.NINJA_SERVICE);
		}

		public EntityCustom(Level world) {
			// Resolves the entity type from ModEntities.JUTSU_MASTER each time it is called, then
			// delegates to the two-argument constructor.
			this(ModEntities.JUTSU_MASTER.get(), world);
		}

		@Override
		public MobType m_6336_() {
		return MobType.f_21640_;
	}
		
		public boolean m_6785_(double distance) {
		return false;
	}
		
		@Override
		public boolean m_6469_(DamageSource damagesource, float amount) {
			// Refuses damage whatever the source or amount.
			return false;
		}

		@Override
		public boolean m_6094_() {
			return false;
		}
		
		@Override
		protected InteractionResult m_6071_(Player sourceentity, InteractionHand hand) {
			// Only a ServerPlayer continues, and only when m_5776_ is false; in every other case
			// the result follows m_5776_ alone and nothing else happens.
			if (m_9236_().m_5776_() || !(sourceentity instanceof ServerPlayer serverPlayer))
				return InteractionResult.m_19078_(m_9236_().m_5776_());
			// one training session at a time — re-right-clicking while
			// already mid-session does nothing.
			if (net.quavivel.system.HandSealTrainingManager.hasSession(serverPlayer))
				return InteractionResult.m_19078_(false);
			// The element is fixed, so this NPC only ever offers katon entries.
			String element = "katon";
			// A null result means nothing can be offered now; the branch below chooses which
			// message explains why.
			HandSealRegistry.Entry next = net.quavivel.system.HandSealRegistry.pickNextForPlayer(serverPlayer, element);
			if (next == null) {
				// Peek at the next entry in the progression: if it is only
				// the Ninja XP requirement that blocks it, say so explicitly
				// instead of a generic "no more".
				HandSealRegistry.Entry gatedNext = net.quavivel.system.HandSealRegistry.peekNextProgressionForPlayer(serverPlayer, element);
				// The XP message is used only when a next entry exists and it fails the XP check;
				// a null peek, or an entry that passes the check, falls through to the generic
				// no_more text.
				if (gatedNext != null && !net.quavivel.system.HandSealRegistry.canLearnByNinjaXp(serverPlayer, gatedNext)) {
					// Fills four placeholders in order: display name, rank as text, required XP
					// and current XP. Both XP values are cast to int, which drops any fraction, so
					// 149.9 shows as 149.
					serverPlayer.m_5661_(net.minecraft.network.chat.Component.m_237110_("chattext.hsts.need_ninja_xp", new Object[] {gatedNext.displayName, String.valueOf(gatedNext.rank), Integer.valueOf((int) net.quavivel.system.HandSealRegistry.requiredNinjaXpForRank(gatedNext.rank)), Integer.valueOf((int) net.quavivel.system.HandSealRegistry.getNinjaXp(serverPlayer))}), false);
				} else {
					serverPlayer.m_5661_(net.minecraft.network.chat.Component.m_237115_("chattext.hsts.no_more"), false);
				}
				return InteractionResult.m_19078_(m_9236_().m_5776_());
			}
			// Reached only when the player has no session, because the check above returns first,
			// so startSession never receives a player who is already training.
			HandSealTrainingManager.startSession(serverPlayer, next);
			return InteractionResult.m_19078_(m_9236_().m_5776_());
		}

		@Override
		protected SoundEvent m_7515_() {
		return SoundEvents.f_12503_;
	}
		
		@Override
		protected SoundEvent m_7975_(DamageSource ds) {
		return SoundEvents.f_12506_;
	}
		
		@Override
		protected float m_6121_() {
		return 1.0F;
	}
		
		/**
		 * Starts from the shared ninja base attributes and overrides three of them: f_22278_ to
		 * 1.0, f_22279_ to 0.25 and f_22281_ to 3.0.
		 */
		public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = EntityNinjaMob.Base.createAttributes();
		builder = builder.m_22268_(Attributes.f_22278_, 1.0);
		builder = builder.m_22268_(Attributes.f_22279_, 0.25);
		builder = builder.m_22268_(Attributes.f_22281_, 3.0);
		return builder;
	}
	}

}
