package net.quavivel.entity;

/**
 * Gamabunta - a large toad summoned as a mount for its summoner.
 */
public class EntityGamabunta extends EntityToad.EntityCustom {
	/** Fixed render scale. */
	private static final float FIXED_SCALE = 16.0F;

	public EntityGamabunta(net.minecraft.world.entity.EntityType<? extends EntityGamabunta> type, net.minecraft.world.level.Level world) {
		super(type, world);
		this.postScaleFixup();
	}

	/**
	 * Spawns at the summoner's position in the summoner's level and records the summoner for
	 * mounting.
	 */
	public EntityGamabunta(net.minecraft.world.entity.LivingEntity summoner) {
		super(net.quavivel.init.ModEntities.GAMABUNTA.get(), summoner.m_9236_());
		this.setSummoner(summoner);
		this.m_6034_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_());
		this.postScaleFixup();
	}

	/** Pin Gamabunta's scale to 16x the model size. */
	@Override
	public float m_6134_() {
		return FIXED_SCALE;
	}

	// On the first tick, mount the summoner on this entity unless
	// the summoner is already riding something.
	@Override
	public void m_8119_() {
		// The age check below only passes when getAge() is exactly 1, so the mount is attempted
		// once and skipped if the summoner already rides something.
		super.m_8119_();
		net.minecraft.world.entity.LivingEntity summoner = this.getSummoner();
		if (summoner != null
				&& !summoner.m_20159_()
				&& this.getAge() == 1) {
			summoner.m_20329_(this);
		}
	}
}
