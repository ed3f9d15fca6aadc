package net.quavivel.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntitySandGathering;
import net.quavivel.entity.EntitySandLevitation;
import net.quavivel.entity.EntitySandShield;

/**
 * Magnet release: sand and iron sand worked by magnetised chakra.
 */
public class ItemJiton {
	public static final ItemJutsu.JutsuEnum SANDSHIELD = new ItemJutsu.JutsuEnum(0, "sand_shield", 'B', 200, 50d,
			new EntitySandShield.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum SANDGATHERING = new ItemJutsu.JutsuEnum(1, "sand_gathering", 'A', 250, 100d,
			new EntitySandGathering.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum SANDFLY = new ItemJutsu.JutsuEnum(2, "sand_levitation", 'B', 200, 10d,
			new EntitySandLevitation.EC.Jutsu());

	/**
	 * What the magnet release moves.
	 */
	public enum Type {
		/**
		 * getTypeFromId maps these ids back, so each one must stay unique.
		 */
		SAND(0), IRON(1), GOLD(2);

		private final int id;

		Type(int id) {
			this.id = id;
		}

		public int getID() {
			return this.id;
		}

		/**
		 * Unknown ids are sand, the usual medium.
		 */
		public static Type getTypeFromId(int id) {
			for (Type type : values()) {
				if (type.id == id)
					return type;
			}
			return SAND;
		}
	}

	/**
	 * Whether the player carries a magnet release it owns.
	 */
	public static boolean hasJiton(Player player) {
		// Stacks without an owner tag do not count here, although isOwner accepts them. Only a
		// stack claimed by this player counts.
		return player != null && JutsuPouchInventory.findFirst(player,
				stack -> stack.m_41720_() instanceof RangedItem item && item.getOwnerId(stack) != null
						&& item.isOwner(stack, player)) != null;
	}

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.JITON, SANDSHIELD, SANDGATHERING, SANDFLY);
		}
	}

	/**
	 * A grain of sand (or iron sand) flung by magnet release: it flies on its own momentum, stings
	 * what it hits and falls apart after two seconds.
	 */
	public static class SandParticle extends ItemJutsu.SizedJutsuEntity {
		private static final int LIFETIME = 40;

		public SandParticle(EntityType<? extends SandParticle> type, Level level) {
			super(type, level);
		}

		public SandParticle(EntityType<? extends SandParticle> type, LivingEntity owner, Vec3 from, Vec3 motion) {
			this(type, owner.m_9236_());
			this.owner = owner;
			this.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
			this.m_20256_(motion);
		}

		@Override
		protected void tickServer(LivingEntity owner) {
			// The grain is removed after 40 ticks, or when the level check on its block position
			// fails.
			if (this.f_19797_ > LIFETIME || !this.m_9236_().m_46859_(this.m_20183_())) {
				this.m_146870_();
				return;
			}
			Vec3 motion = this.m_20184_();
			// Motion is applied by hand each tick with no drag or gravity, so the grain keeps its
			// launch velocity for its whole life.
			this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
			// Only the first target found is hurt. The grain is removed at once, so it never hits
			// twice.
			for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(0.2D),
					e -> e != owner && ItemJutsu.canTarget(e))) {
				target.m_6469_(ItemJutsu.causeJutsuDamage(this, owner), 1.0F);
				this.m_146870_();
				return;
			}
		}
	}

	private ItemJiton() {
	}
}
