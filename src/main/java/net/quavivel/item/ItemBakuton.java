package net.quavivel.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityC1;
import net.quavivel.entity.EntityC2;
import net.quavivel.entity.EntityC3;
import net.quavivel.entity.EntityC4;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Explosion release: clay moulded with chakra into creatures that seek out the enemy and blow up.
 */
public class ItemBakuton {
	public static final ItemJutsu.JutsuEnum C1 = new ItemJutsu.JutsuEnum(0, "c1", 'C', 150, 30d, new C1Spiders());
	public static final ItemJutsu.JutsuEnum C2 = new ItemJutsu.JutsuEnum(1, "c2", 'B', 200, 100d, new ClaySummon(2));
	public static final ItemJutsu.JutsuEnum C3 = new ItemJutsu.JutsuEnum(2, "c3", 'A', 250, 300d, new ClaySummon(3));
	public static final ItemJutsu.JutsuEnum C4 = new ItemJutsu.JutsuEnum(3, "c4", 'S', 400, 500d, new ClaySummon(4));

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.BAKUTON, C1, C2, C3, C4);
		}
	}

	/** Places clay a few blocks ahead of the caster at its feet' height. */
	private static void placeAhead(net.minecraft.world.entity.Entity clay, LivingEntity caster, double distance) {
		// Only the horizontal parts of the look are used, so a steep look brings the clay closer.
		// Looking straight down puts it at the caster.
		Vec3 look = caster.m_20154_();
		clay.m_7678_(caster.m_20185_() + look.f_82479_ * distance, caster.m_20186_(), caster.m_20189_() + look.f_82481_ * distance,
				caster.m_146908_(), 0.0F);
	}

	/**
	 * C1: little clay spiders, one per point of power, that run at the creature the caster looks
	 * at (or its mob target) and burst on it.
	 */
	private static class C1Spiders implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			// A mob starts from its own target. Any living creature under the caster's look within
			// 30 blocks replaces it.
			LivingEntity target = entity instanceof Mob mob ? mob.m_5448_() : null;
			HitResult hit = ProcedureUtils.objectEntityLookingAt(entity, 30.0D, 1.0D);
			if (hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity looked)
				target = looked;
			// With no target the jutsu fails and no spider is made.
			if (target == null)
				return false;
			// The target's id is stored on the caster before the spiders spawn.
			entity.getPersistentData().m_128405_(EntityC1.EC.MARKED_TARGET_ID, target.m_19879_());
			// Power is truncated: 3.7 gives three spiders at 1, 1.5 and 2 blocks ahead. Power
			// below 1 gives none, yet still succeeds.
			for (int i = 0; i < (int) power; i++) {
				EntityC1.EC spider = new EntityC1.EC(entity);
				placeAhead(spider, entity, 1.0D + i * 0.5D);
				spider.m_6710_(target);
				entity.m_9236_().m_7967_(spider);
			}
			return true;
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 5.0F;
		}
	}

	/** C2 dragon, C3 doll or C4 Karura, set down in front of the caster. */
	private static class ClaySummon implements ItemJutsu.IJutsuCallback {
		private final int kind;

		ClaySummon(int kind) {
			this.kind = kind;
		}

		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			net.minecraft.world.entity.Entity clay = switch (this.kind) {
			case 2 -> new EntityC2.EC(entity);
			case 3 -> new EntityC3.EC(entity);
			// Kind 4, and any other value, makes an EntityC4.EC.
			default -> new EntityC4.EC(entity);
			};
			placeAhead(clay, entity, this.kind == 4 ? 6.0D : 3.0D);
			// The jutsu succeeds only if the world accepts the spawn.
			return entity.m_9236_().m_7967_(clay);
		}
	}

	private ItemBakuton() {
	}
}
