package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

/**
 * Chakra flowed into a held weapon: the flow entity rides along with its user for as long as the
 * jutsu lasts, and the user's hits with a weapon deal its damage modifier on top.
 */
public class EntityChakraFlow {
	private EntityChakraFlow() {
	}

	public abstract static class Base extends Entity {
		/**
		 * Holds the user's entity id, -1 for none. getUser turns an id that finds nothing, or
		 * finds something not living, into null.
		 */
		private static final EntityDataAccessor<Integer> USER = SynchedEntityData.m_135353_(Base.class,
				EntityDataSerializers.f_135028_);
		/** Extra damage of each weapon hit while the flow is on. */
		protected float damageModifier = 1.0F;

		protected Base(EntityType<? extends Base> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
		}

		protected Base(EntityType<? extends Base> type, LivingEntity user) {
			this(type, user.m_9236_());
			this.f_19804_.m_135381_(USER, user.m_19879_());
			this.m_6034_(user.m_20185_(), user.m_20186_(), user.m_20189_());
		}

		@Nullable
		public LivingEntity getUser() {
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(USER)) instanceof LivingEntity user ? user : null;
		}

		public float getDamageModifier() {
			return this.damageModifier;
		}

		/** A sword, axe or trident in the user's main hand carries the flow. */
		public boolean isUserHoldingWeapon() {
			LivingEntity user = this.getUser();
			if (user == null)
				return false;
			Item item = user.m_21205_().m_41720_();
			return item instanceof SwordItem || item instanceof AxeItem || item instanceof TridentItem;
		}

		/** Applied to the user each tick while the flow lasts. */
		protected void addEffects() {
		}

		/** Undoes addEffects when the flow ends. */
		protected void removeEffects() {
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			LivingEntity user = this.getUser();
			// A missing or dead user ends the flow. Only the side where m_5776_ is false removes
			// it; the other side just stops here.
			if (user == null || !user.m_6084_()) {
				if (!this.m_9236_().m_5776_())
					this.m_146870_();
				return;
			}
			// Kept on the user's position each tick, which keeps it inside the 2-block search in
			// activeFlowOf.
			this.m_6034_(user.m_20185_(), user.m_20186_(), user.m_20189_());
			if (!this.m_9236_().m_5776_())
				this.addEffects();
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// removeEffects runs before the removal itself, on the same side that adds the
			// effects.
			if (!this.m_9236_().m_5776_())
				this.removeEffects();
			super.m_142687_(reason);
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(USER, -1);
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
			this.damageModifier = tag.m_128457_("DamageModifier");
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
			// Only the modifier is written here; the user id is not.
			tag.m_128350_("DamageModifier", this.damageModifier);
		}

		@Override
		public Packet<ClientGamePacketListener> m_5654_() {
			return NetworkHooks.getEntitySpawningPacket(this);
		}

		/** The flow of an attacker holding a weapon, if it has one. */
		@Nullable
		static Base activeFlowOf(LivingEntity attacker) {
			// Returns the first live flow of this attacker. A flow whose user holds no weapon adds
			// nothing.
			for (Base flow : attacker.m_9236_().m_45976_(Base.class, attacker.m_20191_().m_82400_(2.0D))) {
				if (flow.m_6084_() && flow.getUser() == attacker && flow.isUserHoldingWeapon())
					return flow;
			}
			return null;
		}
	}

	@Mod.EventBusSubscriber(modid = "voidscythe")
	public static class DamageHook {
		@SubscribeEvent
		public static void onLivingHurt(LivingHurtEvent event) {
			// Adds only when the source's m_7640_ and m_7639_ are the same living attacker.
			// Example: a 6 hit with modifier 1 becomes 7.
			if (event.getSource().m_7640_() instanceof LivingEntity attacker && event.getSource().m_7640_() == event.getSource().m_7639_()) {
				Base flow = Base.activeFlowOf(attacker);
				if (flow != null)
					event.setAmount(event.getAmount() + flow.getDamageModifier());
			}
		}
	}
}
