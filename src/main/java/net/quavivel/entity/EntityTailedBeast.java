package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class EntityTailedBeast {
	public abstract static class Base extends PathfinderMob {
		protected Base(EntityType<? extends Base> type, Level level) {
			super(type, level);
		}

		protected Base(EntityType<? extends Base> type, Player owner) {
			this(type, owner.m_9236_());
		}
	}

	public abstract static class SaveBase extends SavedData {
	}

	public static class EntityTailBeastBall extends EntityScalableProjectile.Base {
		public EntityTailBeastBall(EntityType<? extends EntityTailBeastBall> type, Level level) {
			super(type, level);
		}
	}
}
