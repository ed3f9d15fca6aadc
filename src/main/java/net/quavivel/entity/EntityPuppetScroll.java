package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;
import net.quavivel.procedure.ProcedureUtils;

/**
 * A puppet scroll laid open on the ground: after a moment it releases the puppet sealed in it (the
 * Third Kazekage or the hundred puppets, after its type) in a puff of smoke and is gone. Like the
 * Hiruko scroll, it exists only when a scroll item opens it.
 */
public class EntityPuppetScroll extends Entity {
	/**
	 * The puppet comes out on the first update where f_19797_ is above 30.
	 */
	private static final int OPEN_SCROLL_TIME = 30;
	/**
	 * The summoner is not saved. A scroll loaded from a save has none and removes itself on its
	 * first server update.
	 */
	private LivingEntity summoner;
	private float puppetHealth = -1.0F;

	public EntityPuppetScroll(EntityType<? extends EntityPuppetScroll> type, Level level) {
		super(type, level);
	}

	/** puppetHealth below 0 leaves the puppet its full health. */
	public EntityPuppetScroll(EntityType<? extends EntityPuppetScroll> type, LivingEntity summoner, float puppetHealth) {
		this(type, summoner.m_9236_());
		this.summoner = summoner;
		this.puppetHealth = puppetHealth;
	}

	private EntityPuppet.Base createPuppet() {
		// Only the PUPPET_HUNDRED_SCROLL type gives a hundred puppet; every other type gives the
		// Third Kazekage.
		if (this.m_6095_() == ModEntities.PUPPET_HUNDRED_SCROLL.get())
			return new EntityPuppetHundred.EntityCustom(this.summoner);
		return new EntityPuppet3rdKazekage.EntityCustom(this.summoner);
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		Level level = this.m_9236_();
		if (level.m_5776_())
			return;
		if (this.summoner == null) {
			this.m_146870_();
			return;
		}
		if (this.f_19797_ > OPEN_SCROLL_TIME) {
			EntityPuppet.Base puppet = this.createPuppet();
			// Players who cannot use jutsu get a puppet with no owner.
			if (this.summoner instanceof Player player && !EntityPuppet.Base.canPlayerUseJutsu(player))
				puppet.setOwner(null);
			// The puppet is placed at the scroll, facing the way the summoner faces.
			puppet.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.summoner.m_146908_(), 0.0F);
			level.m_7967_(puppet);
			// Health is set after the puppet is added to the level. Any value of 0 or less leaves
			// it at full health.
			if (this.puppetHealth > 0.0F)
				puppet.m_21153_(this.puppetHealth);
			ProcedureUtils.poofWithSmoke(puppet);
			// The scroll goes away in the same update, so each scroll yields exactly one puppet.
			this.m_146870_();
		}
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}
}
