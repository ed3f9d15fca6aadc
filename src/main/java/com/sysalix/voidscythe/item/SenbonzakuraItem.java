/*
 * Each instance is a sword for one fixed form (sealed, shikai, bankai or senkei), and each form
 * has its own ordered list of named moves. The selected move is an index kept in the stack's tag.
 * On the server, using the item either runs the selected move and starts its cooldown, or cycles
 * to the next move. A transform replaces the held stack with the item for another form, copying
 * its tag and resetting the move index. Long-lived effects are queued in static lists that the
 * server tick handler advances every tick and prunes when finished or when the owner can't be
 * found. In non-sealed forms, swings fire a rotating cycle of four petal slash patterns, and
 * GeckoLib controllers choose between an idle loop and the one-shot animation named in
 * animationprocedure.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.client.renderer.SenbonzakuraItemRenderer;
import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.registry.ModItems;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Registration on the Forge event bus is what makes the static onServerTick run; without it,
 * queued streams, barrages and guards would never advance or be removed.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SenbonzakuraItem extends SwordItem implements LegendaryAbilityItem, GeoItem {
	/**
	 * Index into the current form's move array, read through currentMode so that an index from
	 * another form's longer list wraps instead of overflowing.
	 */
	private static final String MODE_TAG = "SenbonzakuraMode";
	/**
	 * Counter that usePassivePetalSlash cycles through 1 to 4 to choose the slash pattern.
	 */
	private static final String SWING_TAG = "SenbonzakuraSwing";
	/**
	 * Game time up to which, inclusive, the passive slash is suppressed after a move is used.
	 */
	private static final String ABILITY_SWING_BLOCK_TAG = "SenbonzakuraAbilitySwingBlockUntil";
	/**
	 * Dust colours are RGB components in 0 to 1 followed by a particle scale.
	 */
	private static final DustParticleOptions PETAL = new DustParticleOptions(new Vector3f(1.0F, 0.42F, 0.78F), 1.08F);
	private static final DustParticleOptions PALE_PETAL = new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.94F), 0.95F);
	private static final DustParticleOptions WHITE_PETAL = new DustParticleOptions(new Vector3f(1.0F, 0.95F, 1.0F), 0.9F);
	/**
	 * Shared by every instance and every player; entries are added by the move methods and removed
	 * only by tickList, once their own tick reports done.
	 */
	private static final List<GokeiStream> GOKEI_STREAMS = new ArrayList<>();
	private static final List<SenkeiBarrage> SENKEI_BARRAGES = new ArrayList<>();
	private static final List<PetalGuard> PETAL_GUARDS = new ArrayList<>();
	/**
	 * Array order is the index stored under MODE_TAG, and each name is both the usePrimary switch
	 * key and the cooldown key, so a rename must match in both places. Cooldowns are in ticks: 80
	 * is four seconds at twenty ticks per second.
	 */
	private static final Move[] SEALED_MOVES = {
		new Move("Shikai: Senbonzakura", 80)
	};
	private static final Move[] SHIKAI_MOVES = {
		new Move("Block", 300),
		new Move("Petal Surge", 120),
		new Move("Scatter", 100),
		new Move("Bankai: Senbonzakura Kageyoshi", 80)
	};
	private static final Move[] BANKAI_MOVES = {
		new Move("Gokei", 400),
		new Move("Senkei", 80),
		new Move("Revert to Shikai", 80)
	};
	private static final Move[] SENKEI_MOVES = {
		new Move("IkkaSenjinka", 300),
		new Move("Revert to Bankai", 80)
	};

	/**
	 * GeckoLib per-item animation state, returned by getAnimatableInstanceCache.
	 */
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Fixed at construction; every move list, name, colour, model and damage choice branches on
	 * it.
	 */
	private final Form form;

	/**
	 * Name of the one-shot animation to play, or "empty" for none. It lives on the item object,
	 * not the stack, so every stack of this form shares it.
	 */
	public String animationprocedure = "empty";
	/**
	 * Static and shared by all forms; both animation predicates stop while it is null, so nothing
	 * animates until getTransformType has been called once.
	 */
	public static ItemDisplayContext transformType;
	/**
	 * Last value procedurePredicate saw, used to detect that a new animation was requested.
	 */
	private String prevAnim = "empty";

	/**
	 * Attack damage modifier is 3 for sealed and shikai and 5 for bankai and senkei, with a -2.4
	 * attack speed modifier. Stacks are limited to one, and rarity is rare only when sealed.
	 */
	public SenbonzakuraItem(Form form) {
		super(Tiers.NETHERITE,
			form == Form.SEALED ? 3 : form == Form.SHIKAI ? 3 : 5,
			-2.4F,
			new Item.Properties()
				.m_41487_(1)
				.m_41486_()
				.m_41497_(form == Form.SEALED ? Rarity.RARE : Rarity.EPIC));
		this.form = form;
	}

	public Form form() {
		return form;
	}

	/**
	 * The sealed form has its own model, and every other form reuses the shikai model; the texture
	 * and animation paths below follow the same rule.
	 */
	public String modelPath() {
		return form == Form.SEALED
			? "geo/senbonzakura2.geo.json"
			: "geo/senbonzakura_shikai.geo.json";
	}

	public String texturePath() {
		return form == Form.SEALED
			? "textures/item/senbonzakura2_texture.png"
			: "textures/item/senbonzakura_shikai_texture.png";
	}

	public String animationPath() {
		return form == Form.SEALED
			? "animations/senbonzakura2.animation.json"
			: "animations/senbonzakura_shikai.animation.json";
	}

	/**
	 * The custom renderer is created once per extension object and returned on every request.
	 */
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		super.initializeClient(consumer);
		consumer.accept(new IClientItemExtensions() {
			private final BlockEntityWithoutLevelRenderer renderer = new SenbonzakuraItemRenderer();

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				return renderer;
			}
		});
	}

	public void getTransformType(ItemDisplayContext type) {
		transformType = type;
	}

	/**
	 * Only the server acts: the client returns at once, and a non-server player or a denied player
	 * gets the stack back unchanged. Sneaking cycles the move instead of using it.
	 */
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (level.f_46443_) {
			return InteractionResultHolder.m_19090_(stack);
		}
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return InteractionResultHolder.m_19098_(stack);
		}
		if (!LegendaryAccess.isAllowed(serverPlayer)) {
			LegendaryAccess.denyWithMessage(serverPlayer);
			return InteractionResultHolder.m_19100_(stack);
		}
		if (serverPlayer.m_6144_()) {
			cycleMove(serverPlayer, stack);
			return InteractionResultHolder.m_19090_(stack);
		}
		// The hand is read again because a transform may have replaced the stack that was passed
		// in.
		return usePrimary(serverPlayer, hand, stack)
			? InteractionResultHolder.m_19096_(serverPlayer.m_21120_(hand))
			: InteractionResultHolder.m_19100_(stack);
	}

	/**
	 * Checks access, finds the move at the stored index, refuses while that move's cooldown runs,
	 * and then dispatches on the move name. Only a move that reports success starts a cooldown and
	 * shows its name above the hotbar.
	 */
	@Override
	public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
		if (!LegendaryAccess.isAllowed(player)) {
			return LegendaryAccess.denyWithMessage(player);
		}
		Move move = moves()[currentMode(stack)];
		if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) {
			return false;
		}
		// Done before the move runs, so a swing landing in the next few ticks doesn't also fire a
		// passive slash on top of the ability.
		blockAbilitySwingSlash(player, stack);
		boolean used = switch (move.name) {
			case "Shikai: Senbonzakura" -> transform(player, hand, stack, Form.SHIKAI);
			case "Bankai: Senbonzakura Kageyoshi" -> transform(player, hand, stack, Form.BANKAI);
			case "Revert to Shikai" -> transform(player, hand, stack, Form.SHIKAI);
			case "Revert to Bankai" -> transform(player, hand, stack, Form.BANKAI);
			// Scatter drops back to the sealed form rather than casting an attack.
			case "Scatter" -> transform(player, hand, stack, Form.SEALED);
			case "Senkei" -> transform(player, hand, stack, Form.SENKEI);
			case "Block" -> block(player);
			case "Petal Surge" -> petalSurge(player);
			case "Gokei" -> gokei(player);
			case "IkkaSenjinka" -> ikkaSenjinka(player);
			default -> false;
		};
		if (used) {
			// The cooldown is keyed on the item of the stack passed in, which for a transform is
			// the item of the form being left. The message colour is also this form's colour, not
			// the target's.
			AbilityCooldowns.start(player, stack.m_41720_(), move.name, move.cooldownTicks);
			player.m_5661_(Component.m_237113_(move.name).m_130944_(formColor(), ChatFormatting.BOLD), true);
		}
		return used;
	}

	/**
	 * Once access passes, this always succeeds, because cycling can't fail.
	 */
	@Override
	public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
		if (!LegendaryAccess.isAllowed(player)) {
			return LegendaryAccess.denyWithMessage(player);
		}
		cycleMove(player, stack);
		return true;
	}

	/**
	 * A transform ladder that skips the move list and its cooldowns. Sealed always goes up to
	 * shikai and senkei always goes back to bankai. For shikai and bankai, sneaking steps down one
	 * form and otherwise steps up.
	 */
	@Override
	public boolean useSwap(ServerPlayer player, InteractionHand hand, ItemStack stack) {
		if (!LegendaryAccess.isAllowed(player)) {
			return LegendaryAccess.denyWithMessage(player);
		}
		return switch (form) {
			case SEALED -> transform(player, hand, stack, Form.SHIKAI);
			case SHIKAI -> transform(player, hand, stack, player.m_6144_() ? Form.SEALED : Form.BANKAI);
			case BANKAI -> transform(player, hand, stack, player.m_6144_() ? Form.SHIKAI : Form.SENKEI);
			case SENKEI -> transform(player, hand, stack, Form.BANKAI);
		};
	}

	@Override
	public int getAbilityCount(ItemStack stack) {
		return moves().length;
	}

	/**
	 * An out-of-range index returns an empty name rather than throwing.
	 */
	@Override
	public String getAbilityName(ItemStack stack, int index) {
		return index >= 0 && index < moves().length ? moves()[index].name : "";
	}

	@Override
	public int getSelectedAbilityIndex(ItemStack stack) {
		return currentMode(stack);
	}

	/**
	 * After the bounds check the raw index is stored, so it needs no wrapping when currentMode
	 * reads it back.
	 */
	@Override
	public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
		if (!LegendaryAccess.isAllowed(player)) {
			return LegendaryAccess.denyWithMessage(player);
		}
		if (index < 0 || index >= moves().length) {
			return false;
		}
		stack.m_41784_().m_128405_(MODE_TAG, index);
		player.m_5661_(Component.m_237113_(displayName() + ": " + moves()[index].name).m_130940_(formColor()), true);
		return true;
	}

	/**
	 * The parent's result is kept unchanged. The slash runs on every server-side swing in a
	 * non-sealed form, whether or not the swing hits anything, unless a move was just used.
	 */
	@Override
	public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
		boolean handled = super.onEntitySwing(stack, entity);
		if (entity instanceof ServerPlayer player && form != Form.SEALED && LegendaryAccess.isAllowed(player)
			&& !isAbilitySwingSlashBlocked(player, stack)) {
			passivePetalSlash(player, stack);
		}
		return handled;
	}

	/**
	 * The translation key comes from registryName, so bankai reads
	 * item.voidscythe.senbonzakura_bankai.tooltip.
	 */
	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.m_237115_("item.voidscythe." + registryName() + ".tooltip").m_130940_(formColor()));
		tooltip.add(Component.m_237113_("Move: " + getAbilityName(stack, currentMode(stack))).m_130940_(ChatFormatting.LIGHT_PURPLE));
		tooltip.add(Component.m_237113_("Primary: use selected source move. Secondary or sneak use: switch. R: transform.")
			.m_130940_(ChatFormatting.DARK_GRAY));
	}

	/**
	 * Returns true for every form except sealed.
	 */
	public boolean m_5812_(ItemStack stack) {
		return form != Form.SEALED;
	}

	/**
	 * Never damageable, so use and hits never wear the item down.
	 */
	public boolean isDamageable(ItemStack stack) {
		return false;
	}

	/**
	 * Both controllers use a zero-tick transition. The procedure controller plays one-shot
	 * animations, and the idle controller loops only while no procedure is pending.
	 */
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
		data.add(new AnimationController<>(this, "procedureController", 0, this::procedurePredicate));
		data.add(new AnimationController<>(this, "idleController", 0, this::idlePredicate));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	/**
	 * Loops "idle" for the sealed model and "1" for the shared model whenever animationprocedure
	 * is "empty", and otherwise yields to the procedure controller.
	 */
	private PlayState idlePredicate(AnimationState<SenbonzakuraItem> event) {
		if (SenbonzakuraItem.transformType == null) {
			return PlayState.STOP;
		}
		if ("empty".equals(animationprocedure)) {
			event.getController().setAnimation(RawAnimation.begin().thenLoop(form == Form.SEALED ? "idle" : "1"));
			return PlayState.CONTINUE;
		}
		return PlayState.STOP;
	}

	/**
	 * Enters the branch when a named animation is pending and either it differs from prevAnim or
	 * the controller has stopped. A new name forces a reset so it restarts from the first frame.
	 * If the controller is stopped after the animation is set, the name is cleared to "empty" so
	 * the idle loop takes over on the next pass. While the same name is still playing, the branch
	 * is skipped and CONTINUE keeps it running.
	 */
	private PlayState procedurePredicate(AnimationState<SenbonzakuraItem> event) {
		if (SenbonzakuraItem.transformType != null && !"empty".equals(animationprocedure) && (!animationprocedure.equals(prevAnim)
			|| event.getController().getAnimationState() == AnimationController.State.STOPPED)) {
			if (!animationprocedure.equals(prevAnim)) {
				event.getController().forceAnimationReset();
			}
			event.getController().setAnimation(RawAnimation.begin().thenPlay(animationprocedure));
			if (event.getController().getAnimationState() == AnimationController.State.STOPPED) {
				animationprocedure = "empty";
				event.getController().forceAnimationReset();
			}
		} else if ("empty".equals(animationprocedure)) {
			prevAnim = "empty";
			return PlayState.STOP;
		}
		prevAnim = animationprocedure;
		return PlayState.CONTINUE;
	}

	/**
	 * Applies two effects for 100 ticks, each with an amplifier one higher in bankai, and queues a
	 * guard whose ring is wider when the form is bankai or senkei. The guard only draws particles
	 * around the owner.
	 */
	private boolean block(ServerPlayer player) {
		player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, form == Form.BANKAI ? 2 : 1, false, true, true));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, form == Form.BANKAI ? 1 : 0, false, true, true));
		PETAL_GUARDS.add(new PetalGuard(player.m_9236_().m_46472_(), player.m_20148_(), 100, form == Form.BANKAI || form == Form.SENKEI));
		player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 1.2F);
		return true;
	}

	/**
	 * The direction is captured here, so the stream keeps its course if the caster turns. It
	 * starts one block ahead of the eyes and, over 25 ticks, advances one block per tick, for 25
	 * blocks in all.
	 */
	private boolean gokei(ServerPlayer player) {
		Vec3 forward = player.m_20154_().m_82541_();
		Vec3 start = player.m_146892_().m_82549_(forward.m_82490_(1.0D));
		GOKEI_STREAMS.add(new GokeiStream(player.m_9236_().m_46472_(), player.m_20148_(), start, forward, 25));
		player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 1.0F);
		return true;
	}

	/**
	 * Fires three parallel lanes 0.28 apart to the left, centre and right, each nine steps of
	 * 0.75, or 6.75 blocks. The steps wobble vertically by up to 0.18 along a sine. Each lane
	 * deals its own line damage, so a target in more than one lane is hurt once per lane.
	 */
	private boolean petalSurge(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		Vec3 forward = player.m_20154_().m_82541_();
		Vec3 right = stableRight(forward);
		// right crossed with forward gives a vector perpendicular to both, used as the local up
		// for the flutter.
		Vec3 up = right.m_82537_(forward).m_82541_();
		Vec3 start = player.m_146892_().m_82549_(forward.m_82490_(0.8D)).m_82492_(0.0D, 0.15D, 0.0D);
		// After the loop, end holds the last point of the right-hand lane, where the closing
		// particle appears.
		Vec3 end = start;
		for (int lane = -1; lane <= 1; lane++) {
			Vec3 laneStart = start.m_82549_(right.m_82490_(lane * 0.28D));
			Vec3 previous = laneStart;
			for (int step = 1; step <= 9; step++) {
				double flutter = Math.sin((step * 0.9D) + lane) * 0.18D;
				Vec3 point = laneStart.m_82549_(forward.m_82490_(step * 0.75D)).m_82549_(up.m_82490_(flutter));
				level.m_8767_(step % 2 == 0 ? PETAL : PALE_PETAL, point.f_82479_, point.f_82480_, point.f_82481_, 5, 0.05D, 0.05D, 0.05D, 0.01D);
				if (step % 3 == 0) {
					level.m_8767_(ParticleTypes.f_276452_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.04D, 0.04D, 0.04D, 0.0D);
				}
				previous = point;
			}
			end = previous;
			damageLine(level, player, laneStart, previous, 0.75D, 6.0F);
		}
		level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9F, 1.35F);
		level.m_8767_(ParticleTypes.f_123766_, end.f_82479_, end.f_82480_, end.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		return true;
	}

	/**
	 * Queues 35 shots, which SenkeiBarrage fires one every five ticks, for 175 ticks in all.
	 */
	private boolean ikkaSenjinka(ServerPlayer player) {
		SENKEI_BARRAGES.add(new SenkeiBarrage(player.m_9236_().m_46472_(), player.m_20148_(), 35));
		player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 3.0F);
		return true;
	}

	/**
	 * For example, use at game time 1000 stores 1004, and since the check uses greater-or-equal,
	 * slashes stay blocked through tick 1004.
	 */
	private static void blockAbilitySwingSlash(ServerPlayer player, ItemStack stack) {
		stack.m_41784_().m_128356_(ABILITY_SWING_BLOCK_TAG, player.m_9236_().m_46467_() + 4L);
	}

	private static boolean isAbilitySwingSlashBlocked(ServerPlayer player, ItemStack stack) {
		// The tag is checked first so an untagged stack counts as unblocked without getting a tag
		// created.
		return stack.m_41782_() && stack.m_41784_().m_128454_(ABILITY_SWING_BLOCK_TAG) >= player.m_9236_().m_46467_();
	}

	/**
	 * Every tag entry is carried over, including the swing counter and the block time. The move
	 * index is reset to 0 because the old index points into a different form's list.
	 */
	private boolean transform(ServerPlayer player, InteractionHand hand, ItemStack current, Form target) {
		ItemStack replacement = new ItemStack(itemFor(target));
		if (current.m_41782_()) {
			replacement.m_41751_(current.m_41784_().m_6426_());
		}
		replacement.m_41784_().m_128405_(MODE_TAG, 0);
		player.m_21008_(hand, replacement);
		ServerLevel level = player.m_284548_();
		Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
		// Bankai and senkei get 120 particles and other forms get 70; only a return to the sealed
		// form uses white petals.
		petalBurst(level, center, target == Form.BANKAI || target == Form.SENKEI ? 120 : 70, target != Form.SEALED);
		level.m_5594_(null, player.m_20183_(), target == Form.SEALED ? SoundEvents.f_11738_ : SoundEvents.f_11705_,
			SoundSource.PLAYERS, 1.1F, target == Form.SENKEI ? 1.8F : 1.0F);
		player.m_5661_(Component.m_237113_(nameFor(target)).m_130944_(colorFor(target), ChatFormatting.BOLD), true);
		return true;
	}

	/**
	 * The counter runs 1, 2, 3, 4 and back to 1: a missing tag reads 0, which gives 1, and
	 * floorMod(4, 4) + 1 is 1 again. Bankai and senkei raise the damage from 8 to 14, the hit
	 * radius from 1.5 to 3 and the forward reach.
	 */
	private void passivePetalSlash(ServerPlayer player, ItemStack stack) {
		ServerLevel level = player.m_284548_();
		int swing = Math.floorMod(stack.m_41784_().m_128451_(SWING_TAG), 4) + 1;
		stack.m_41784_().m_128405_(SWING_TAG, swing);
		boolean bankaiPower = form == Form.BANKAI || form == Form.SENKEI;
		float damage = bankaiPower ? 14.0F : 8.0F;
		double damageRadius = bankaiPower ? 3.0D : 1.5D;
		double particleSpread = bankaiPower ? 0.5D : 0.1D;
		double range = bankaiPower ? 1.4D : 0.25D;
		Vec3 origin = player.m_20182_();
		Vec3 forward = player.m_20154_().m_82541_();
		Vec3 right = stableRight(forward);
		level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, 1.0F);
		// Patterns 1 and 2 place 36 points 5 degrees apart, starting at the player's yaw, on a
		// radius-3 circle at height 1. That covers 175 degrees. Pattern 2 also tilts the arc by a
		// random factor in -2 to 2 through sin(angle).
		if (swing == 1 || swing == 2) {
			double wave = level.f_46441_.m_188500_() * 4.0D - 2.0D;
			for (int i = 0; i < 36; i++) {
				double angle = Math.toRadians(player.m_146908_() + i * 5.0D);
				Vec3 point = origin.m_82520_(
					Math.cos(angle) * 3.0D,
					1.0D + (swing == 2 ? Math.sin(angle) * wave : 0.0D),
					Math.sin(angle) * 3.0D);
				sendPetalCluster(level, point, bankaiPower ? 18 : 10, particleSpread);
				damageAround(level, player, point, damageRadius, damage);
			}
		} else if (swing == 3) {
			// Pattern 3 is a straight thrust of four points from the eyes, 1.25 apart. In bankai
			// they sit at 1.4, 2.65, 3.9 and 5.15 blocks, and otherwise at 0.25 up to 4.0.
			for (int i = 0; i < 4; i++) {
				Vec3 point = player.m_146892_().m_82549_(forward.m_82490_(range + i * 1.25D));
				sendPetalCluster(level, point, bankaiPower ? 22 : 12, particleSpread);
				damageAround(level, player, point, damageRadius, damage);
			}
		} else {
			// Pattern 4 sweeps a vertical radius-3 arc centred 1.5 above the feet in the plane of
			// the yaw. It starts at pitch plus 90 degrees and adds 5 degrees before each of the 36
			// points.
			double yaw = Math.toRadians(player.m_146908_() + 180.0F);
			double angle = player.m_146909_() + 90.0D;
			for (int i = 0; i < 36; i++) {
				angle += 5.0D;
				Vec3 point = origin.m_82520_(
					-3.0D * Math.cos(Math.toRadians(angle)) * Math.sin(yaw),
					1.5D - (3.0D * Math.sin(Math.toRadians(angle))),
					3.0D * Math.cos(Math.toRadians(angle)) * Math.cos(yaw));
				sendPetalCluster(level, point, bankaiPower ? 18 : 10, particleSpread);
				damageAround(level, player, point, damageRadius, damage);
			}
		}
		// One closing particle 1.5 blocks ahead at chest height, nudged sideways along right.
		level.m_8767_(ParticleTypes.f_123766_, player.m_20185_() + (forward.f_82479_ * 1.5D), player.m_20186_() + 1.2D,
			player.m_20189_() + (forward.f_82481_ * 1.5D), 1, right.f_82479_ * 0.1D, 0.0D, right.f_82481_ * 0.1D, 0.0D);
	}

	private Move[] moves() {
		return switch (form) {
			case SEALED -> SEALED_MOVES;
			case SHIKAI -> SHIKAI_MOVES;
			case BANKAI -> BANKAI_MOVES;
			case SENKEI -> SENKEI_MOVES;
		};
	}

	/**
	 * A missing tag reads 0. floorMod keeps any stored value in range, so 3 in the two-move senkei
	 * list becomes 1.
	 */
	private int currentMode(ItemStack stack) {
		return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), moves().length);
	}

	/**
	 * Wraps back to the first move after the last one.
	 */
	private void cycleMove(ServerPlayer player, ItemStack stack) {
		int next = (currentMode(stack) + 1) % moves().length;
		stack.m_41784_().m_128405_(MODE_TAG, next);
		player.m_5661_(Component.m_237113_(displayName() + ": " + moves()[next].name).m_130940_(formColor()), true);
	}

	private ChatFormatting formColor() {
		return colorFor(form);
	}

	private String displayName() {
		return nameFor(form);
	}

	private String registryName() {
		return switch (form) {
			case SEALED -> "senbonzakura";
			case SHIKAI -> "senbonzakura_shikai";
			case BANKAI -> "senbonzakura_bankai";
			case SENKEI -> "senkei_blade";
		};
	}

	/**
	 * Bankai and senkei share the same colour.
	 */
	private static ChatFormatting colorFor(Form form) {
		return form == Form.SEALED ? ChatFormatting.DARK_RED
			: form == Form.SHIKAI ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_PURPLE;
	}

	private static String nameFor(Form form) {
		return switch (form) {
			case SEALED -> "Senbonzakura [Sealed]";
			case SHIKAI -> "Senbonzakura";
			case BANKAI -> "Senbonzakura Kageyoshi";
			case SENKEI -> "Senkei Blade";
		};
	}

	private static Item itemFor(Form form) {
		return switch (form) {
			case SEALED -> ModItems.SENBONZAKURA.get();
			case SHIKAI -> ModItems.SENBONZAKURA_SHIKAI.get();
			case BANKAI -> ModItems.SENBONZAKURA_BANKAI.get();
			case SENKEI -> ModItems.SENKEI_BLADE.get();
		};
	}

	/**
	 * Excludes the owner and dead entities, and includes players only when the server allows PvP.
	 */
	private static boolean canHit(ServerPlayer player, LivingEntity target) {
		return target != player && target.m_6084_() && (!(target instanceof Player) || player.f_8924_.m_129799_());
	}

	/**
	 * The search area is a cube of half-width radius around the centre, not a sphere, so corners
	 * reach farther than radius. Each target gets the hit through LegendaryTrueDamageEvents with a
	 * player-attack source, and then its flag is set.
	 */
	private static void damageAround(ServerLevel level, ServerPlayer owner, Vec3 center, double radius, float amount) {
		DamageSource source = level.m_269111_().m_269075_(owner);
		for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), candidate -> canHit(owner, candidate))) {
			LegendaryTrueDamageEvents.hurt(owner, target, source, amount);
			target.f_19864_ = true;
		}
	}

	/**
	 * A box around the segment gathers candidates. A target counts only if its eye position
	 * projects onto the segment between 0 and its length, and lies within radius plus the target's
	 * width of the line. For example, on a 6.75-long lane with radius 0.75, a target 1 block to
	 * the side and 0.6 wide is hit.
	 */
	private static void damageLine(ServerLevel level, ServerPlayer owner, Vec3 start, Vec3 end, double radius, float amount) {
		Vec3 direction = end.m_82546_(start).m_82541_();
		double length = end.m_82554_(start);
		for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(start, end).m_82400_(radius), candidate -> canHit(owner, candidate))) {
			Vec3 offset = target.m_146892_().m_82546_(start);
			double along = offset.m_82526_(direction);
			if (along < 0.0D || along > length) {
				continue;
			}
			if (offset.m_82546_(direction.m_82490_(along)).m_82553_() <= radius + target.m_20205_()) {
				LegendaryTrueDamageEvents.hurt(owner, target, level.m_269111_().m_269075_(owner), amount);
				target.f_19864_ = true;
			}
		}
	}

	/**
	 * The pale layer uses a third as many particles, at least 2, so 10 gives 3. Only the bankai
	 * counts of 18 and 22 exceed 12 and add the extra particle.
	 */
	private static void sendPetalCluster(ServerLevel level, Vec3 point, int count, double spread) {
		level.m_8767_(PETAL, point.f_82479_, point.f_82480_, point.f_82481_, count, spread, spread, spread, 0.01D);
		level.m_8767_(PALE_PETAL, point.f_82479_, point.f_82480_, point.f_82481_, Math.max(2, count / 3), spread * 0.75D, spread * 0.75D, spread * 0.75D, 0.0D);
		if (count > 12) {
			level.m_8767_(ParticleTypes.f_276452_, point.f_82479_, point.f_82480_, point.f_82481_, 2, spread, spread, spread, 0.01D);
		}
	}

	/**
	 * The secondary count is a quarter, at least 12, so 120 gives 30 and 70 gives 17.
	 */
	private static void petalBurst(ServerLevel level, Vec3 center, int count, boolean pink) {
		level.m_8767_(pink ? PETAL : WHITE_PETAL, center.f_82479_, center.f_82480_, center.f_82481_, count, 1.5D, 0.9D, 1.5D, 0.12D);
		level.m_8767_(ParticleTypes.f_276452_, center.f_82479_, center.f_82480_, center.f_82481_, Math.max(12, count / 4), 1.2D, 0.7D, 1.2D, 0.08D);
	}

	/**
	 * forward crossed with world up is nearly zero when looking straight up or down, so the +x
	 * axis is used then instead of normalising a near-zero vector.
	 */
	private static Vec3 stableRight(Vec3 forward) {
		Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
		return right.m_82556_() < 1.0e-3D ? new Vec3(1.0D, 0.0D, 0.0D) : right.m_82541_();
	}

	/**
	 * Runs once per server tick at the end phase, advancing streams, then barrages, then guards.
	 */
	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
			return;
		}
		MinecraftServer server = event.getServer();
		tickList(GOKEI_STREAMS, stream -> stream.tick(server));
		tickList(SENKEI_BARRAGES, barrage -> barrage.tick(server));
		tickList(PETAL_GUARDS, guard -> guard.tick(server));
	}

	/**
	 * Removing through the iterator lets finished entries be dropped during the pass without a
	 * concurrent modification failure.
	 */
	private static <T> void tickList(List<T> list, TickAction<T> action) {
		Iterator<T> iterator = list.iterator();
		while (iterator.hasNext()) {
			if (action.tick(iterator.next())) {
				iterator.remove();
			}
		}
	}

	public enum Form {
		SEALED,
		SHIKAI,
		BANKAI,
		SENKEI
	}

	/**
	 * A move's display and dispatch name, paired with its cooldown in ticks.
	 */
	private record Move(String name, int cooldownTicks) {
	}

	private interface TickAction<T> {
		boolean tick(T value);
	}

	/**
	 * Each tick it draws a sphere of 18 by 8 petals with radius 1 centred one block above the
	 * current point, and deals 20 damage within 2 of that centre. A target that stays in the path
	 * is hit again on later ticks. It ends after its duration, or early if the level or the owner
	 * in that level can't be found.
	 */
	private static final class GokeiStream {
		private final ResourceKey<Level> dimension;
		private final UUID ownerId;
		private final Vec3 start;
		private final Vec3 forward;
		private final int duration;
		private int age;

		private GokeiStream(ResourceKey<Level> dimension, UUID ownerId, Vec3 start, Vec3 forward, int duration) {
			this.dimension = dimension;
			this.ownerId = ownerId;
			this.start = start;
			this.forward = forward;
			this.duration = duration;
		}

		private boolean tick(MinecraftServer server) {
			ServerLevel level = server.m_129880_(dimension);
			if (level == null || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
				return true;
			}
			Vec3 center = start.m_82549_(forward.m_82490_(age));
			for (int ring = 0; ring < 18; ring++) {
				// The ring angle advances 14 degrees per tick, so the petal sphere spins as it
				// travels.
				double ringAngle = Math.toRadians(ring * 20.0D + age * 14.0D);
				for (int spoke = 0; spoke < 8; spoke++) {
					double spokeAngle = Math.toRadians(spoke * 45.0D);
					Vec3 point = center.m_82520_(
						Math.cos(ringAngle) * Math.sin(spokeAngle),
						1.0D - Math.sin(ringAngle),
						Math.cos(ringAngle) * Math.cos(spokeAngle));
					level.m_8767_(ring % 2 == 0 ? PETAL : PALE_PETAL, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
				}
			}
			damageAround(level, owner, center.m_82520_(0.0D, 1.0D, 0.0D), 2.0D, 20.0F);
			age++;
			return age >= duration;
		}
	}

	/**
	 * Fires a shot on every fifth tick: ages 0, 5 and so on up to 170, which is 35 shots before
	 * age 175 ends it. Unlike Gokei, each shot uses the owner's current position and facing.
	 */
	private static final class SenkeiBarrage {
		private final ResourceKey<Level> dimension;
		private final UUID ownerId;
		private final int shots;
		private int age;

		private SenkeiBarrage(ResourceKey<Level> dimension, UUID ownerId, int shots) {
			this.dimension = dimension;
			this.ownerId = ownerId;
			this.shots = shots;
		}

		private boolean tick(MinecraftServer server) {
			ServerLevel level = server.m_129880_(dimension);
			if (level == null || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
				return true;
			}
			if (age % 5 == 0) {
				Vec3 forward = owner.m_20154_().m_82541_();
				Vec3 right = stableRight(forward);
				// The shot starts up to 3 blocks to either side, 1 or 2 blocks up and one block
				// ahead, then runs 14 steps of 1.1, or 15.4 blocks, dealing 8 within 1.2 of the
				// line.
				double side = level.f_46441_.m_188503_(7) - 3;
				double up = 1 + level.f_46441_.m_188503_(2);
				Vec3 start = owner.m_20182_().m_82549_(right.m_82490_(side)).m_82549_(forward).m_82520_(0.0D, up, 0.0D);
				Vec3 previous = start;
				for (int step = 1; step <= 14; step++) {
					Vec3 point = start.m_82549_(forward.m_82490_(step * 1.1D));
					level.m_8767_(step % 2 == 0 ? WHITE_PETAL : PETAL, point.f_82479_, point.f_82480_, point.f_82481_, 4, 0.04D, 0.04D, 0.04D, 0.0D);
					previous = point;
				}
				damageLine(level, owner, start, previous, 1.2D, 8.0F);
				level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 0.55F, 3.0F);
			}
			age++;
			return age >= shots * 5;
		}
	}

	/**
	 * Draws a petal ring that follows the owner each tick and deals no damage. The bankai variant
	 * uses 64 points at radius 3.4 and a bob of 1.4, against 42 points at 2.5 with a bob of 0.9.
	 */
	private static final class PetalGuard {
		private final ResourceKey<Level> dimension;
		private final UUID ownerId;
		private final int duration;
		private final boolean bankai;
		private int age;

		private PetalGuard(ResourceKey<Level> dimension, UUID ownerId, int duration, boolean bankai) {
			this.dimension = dimension;
			this.ownerId = ownerId;
			this.duration = duration;
			this.bankai = bankai;
		}

		private boolean tick(MinecraftServer server) {
			ServerLevel level = server.m_129880_(dimension);
			if (level == null || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
				return true;
			}
			Vec3 center = owner.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
			int points = bankai ? 64 : 42;
			double radius = bankai ? 3.4D : 2.5D;
			for (int i = 0; i < points; i++) {
				// The ring turns 0.14 radians per tick, and each point bobs on its own phase of a
				// sine.
				double angle = (Math.PI * 2.0D * i / points) + age * 0.14D;
				double y = Math.sin((age * 0.12D) + i * 0.4D) * (bankai ? 1.4D : 0.9D);
				Vec3 point = center.m_82520_(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
				level.m_8767_(i % 2 == 0 ? PETAL : PALE_PETAL, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
			}
			age++;
			return age >= duration;
		}
	}
}
