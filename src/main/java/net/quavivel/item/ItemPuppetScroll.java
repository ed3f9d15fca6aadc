package net.quavivel.item;

import java.util.function.BiFunction;
import java.util.function.Predicate;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.quavivel.entity.EntityPuppet;
import net.quavivel.entity.EntityPuppet3rdKazekage;
import net.quavivel.entity.EntityPuppetKarasu;
import net.quavivel.entity.EntityPuppetScroll;
import net.quavivel.init.ModEntities;
import net.quavivel.procedure.ProcedureUtils;

/**
 * A scroll with a puppet sealed in it, used like the Hiruko scroll: used on the top of a block it
 * releases the puppet there (through what {@code release} spawns); used on its own puppet it seals
 * it back. The stack's damage carries the puppet's missing health in between.
 */
public class ItemPuppetScroll extends Item {
	/** Spawns the release for a summoner at the block top: (summoner, health) to the entity to add. */
	private final BiFunction<LivingEntity, Float, Entity> release;
	/**
	 * Which puppets this scroll may seal back.
	 */
	private final Predicate<Entity> ownPuppet;

	public ItemPuppetScroll(BiFunction<LivingEntity, Float, Entity> release, Predicate<Entity> ownPuppet) {
		// Max damage 240. The damage holds the puppet's missing health, so a puppet can be sealed
		// with at most 240 health missing.
		super(new Item.Properties().m_41503_(240));
		this.release = release;
		this.ownPuppet = ownPuppet;
	}

	/** The Third Kazekage: the scroll opens on the ground and the puppet comes out of it. */
	public static ItemPuppetScroll thirdKazekage() {
		return new ItemPuppetScroll(
				(summoner, health) -> new EntityPuppetScroll(ModEntities.SCROLL_3RD_KAZEKAGE_PROJECTILE.get(), summoner, health),
				puppet -> puppet instanceof EntityPuppet3rdKazekage.EntityCustom);
	}

	/** Karasu comes out at once while the scroll hangs unrolled before its puppeteer. */
	public static ItemPuppetScroll karasu() {
		return new ItemPuppetScroll((summoner, health) -> {
			EntityPuppetKarasu puppet = new EntityPuppetKarasu(summoner);
			puppet.m_21153_(health);
			summoner.m_9236_().m_7967_(new ItemScrollKarasu.EntityScroll(ModEntities.SCROLL_KARASU_ENTITY.get(), summoner));
			return puppet;
		}, puppet -> puppet instanceof EntityPuppetKarasu);
	}

	@Override
	public InteractionResult m_6225_(UseOnContext context) {
		Level world = context.m_43725_();
		// Only the top face of a block that isn't air releases the puppet.
		if (context.m_43719_() != Direction.UP || world.m_8055_(context.m_8083_()).m_60795_())
			return InteractionResult.PASS;
		ItemStack stack = context.m_43722_();
		CompoundTag nbt = stack.m_41784_();
		// A missing "sealed" tag counts as sealed, so a fresh scroll can release. Once set to
		// false, the scroll does nothing here until the puppet is sealed back.
		if (nbt.m_128441_("sealed") && !nbt.m_128471_("sealed"))
			return InteractionResult.PASS;
		if (!world.m_5776_()) {
			LivingEntity entity = context.m_43723_();
			if (entity == null)
				return InteractionResult.PASS;
			world.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_11713_,
					SoundSource.NEUTRAL, 1f, 1f / (entity.m_217043_().m_188501_() * 0.5f + 1f) + 0.5f);
			// The released health is max damage minus damage: with 40 damage, 240 − 40 = 200.
			Entity released = this.release.apply(entity, (float) (stack.m_41776_() - stack.m_41773_()));
			// Placed at the block's centre, 1.1 above its y, facing the caster's yaw with pitch 0.
			released.m_7678_(context.m_8083_().m_123341_() + 0.5, context.m_8083_().m_123342_() + 1.1,
					context.m_8083_().m_123343_() + 0.5, entity.m_146908_(), 0f);
			world.m_7967_(released);
			nbt.m_128379_("sealed", false);
		}
		return InteractionResult.m_19078_(world.m_5776_());
	}

	@Override
	public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity entity, InteractionHand hand) {
		if (!(entity instanceof EntityPuppet.Base puppet) || !this.ownPuppet.test(puppet))
			return InteractionResult.PASS;
		// Not on the client, not while something rides the puppet, and not when it belongs to
		// another player. An ownerless puppet may be sealed.
		if (player.m_9236_().m_5776_() || puppet.m_20160_() || (puppet.getOwner() != null && puppet.getOwner() != player))
			return InteractionResult.PASS;
		CompoundTag nbt = stack.m_41784_();
		// One puppet per scroll: a sealed scroll can't take another.
		if (nbt.m_128471_("sealed"))
			return InteractionResult.PASS;
		ProcedureUtils.poofWithSmoke(puppet);
		// Missing health truncated to whole points: max 200 and health 150.5 store 49.
		stack.m_41721_((int) (puppet.m_21233_() - puppet.m_21223_()));
		puppet.m_146870_();
		nbt.m_128379_("sealed", true);
		return InteractionResult.CONSUME;
	}
}
