/*
 * Drives a kunai item with three modes: a thrown kunai, up to six ground marks and up to six marks
 * on living targets, each set stored in the stack's NBT. The use handler dispatches on the current
 * jutsu. Ground mode spawns marker entities at the player's feet. Living mode raycasts for a
 * target to mark or unmark, or teleports to the selected mark when nothing is aimed at. Keybind
 * requests arrive as CycleMarkMessage, run on the server's work queue and go through static
 * clientRequest methods that pick the held kunai stack. Placing and teleporting first pass
 * canUseHiraishinAction, then pay chakra, then write NBT, cooldown and XP. A selected slot read
 * outside 0..5 is reset to 0 and written back.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.entity.EntityFlyingThunderGodKunai;
import net.quavivel.entity.EntityFlyingThunderGodMark;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;
import net.quavivel.procedure.ProcedureUtils;

public class ItemFlyingThunderGodKunai extends ItemJutsu.Base implements ItemOnBody.Interface {

	/**
	 * Indexes 0, 1 and 2 are the slots the constructor zeroes in defaultCooldownMap, so each new
	 * jutsu added here needs its own index.
	 */
	public static final ItemJutsu.JutsuEnum FLYING_THUNDER = new ItemJutsu.JutsuEnum(0, "minato_flying_thunder", 'S', 50.0D, new FlyingThunder());
	public static final ItemJutsu.JutsuEnum HIRAISHIN_MARKS = new ItemJutsu.JutsuEnum(1, "minato_hiraishin_marks", 'S', 0.0D, new HiraishinMarks());
	public static final ItemJutsu.JutsuEnum LIVING_MARK = new ItemJutsu.JutsuEnum(2, "minato_living_mark", 'S', 0.0D, new LivingMark());

	/**
	 * Each root tag holds one sub-tag per slot, keyed "mark0".."mark5" or "living0".."living5".
	 * The two selected-slot tags hold a plain int in 0..MARK_COUNT-1.
	 */
	private static final String TAG_MARKS = "HiraishinKunaiMarks";
	private static final String TAG_SELECTED_MARK = "HiraishinKunaiSelectedMark";
	private static final String TAG_LIVING_MARKS = "HiraishinKunaiLivingMarks";
	private static final String TAG_SELECTED_LIVING_MARK = "HiraishinKunaiSelectedLivingMark";
	/**
	 * Bounds both slot sets, every slot loop, the clamps on the selected index and the modulo used
	 * for cycling.
	 */
	private static final int MARK_COUNT = 6;
	/**
	 * Cooldowns are tick counts added to the level time read by m_46467_; the cooldown message
	 * divides ticks by 20 to show seconds.
	 */
	private static final long FLYING_THUNDER_COOLDOWN = 20L;
	private static final long PLACE_MARK_COOLDOWN = 10L;
	private static final long TELEPORT_MARK_COOLDOWN = 20L;
	private static final double PLACE_MARK_CHAKRA = 30.0D;
	/**
	 * Teleport cost is base plus distance over the divisor. A ground mark 90 blocks away costs 75
	 * + 90/18 = 80; a living target 48 blocks away costs 100 + 48/16 = 103.
	 */
	private static final double TELEPORT_MARK_BASE_CHAKRA = 75.0D;
	private static final double TELEPORT_MARK_DISTANCE_DIVISOR = 18.0D;
	private static final double PLACE_LIVING_MARK_CHAKRA = 60.0D;
	private static final double TELEPORT_LIVING_MARK_BASE_CHAKRA = 100.0D;
	private static final double TELEPORT_LIVING_MARK_DISTANCE_DIVISOR = 16.0D;
	private static final long LIVING_MARK_COOLDOWN = 20L;
	private static final long TELEPORT_LIVING_MARK_COOLDOWN = 30L;
	private static final double LIVING_MARK_RAYCAST_RANGE = 24.0D;
	private static final float HIRAISHIN_SOUND_VOLUME = 0.42F;
	private static final float HIRAISHIN_SOUND_PITCH = 1.0F;

	/**
	 * Zeroes the default cooldowns of all three jutsu. Real cooldowns are written per action by
	 * setJutsuCooldown or setCurrentJutsuCooldown.
	 */
	public ItemFlyingThunderGodKunai() {
		super(ItemJutsu.JutsuEnum.Type.NINJUTSU, FLYING_THUNDER, HIRAISHIN_MARKS, LIVING_MARK);
		this.defaultCooldownMap[FLYING_THUNDER.index] = 0L;
		this.defaultCooldownMap[HIRAISHIN_MARKS.index] = 0L;
		this.defaultCooldownMap[LIVING_MARK.index] = 0L;
	}

	private static boolean isMinatoKunaiJutsu(ItemJutsu.JutsuEnum jutsu) {
		return jutsu == FLYING_THUNDER || jutsu == HIRAISHIN_MARKS || jutsu == LIVING_MARK;
	}

	/**
	 * For this item's three jutsu the requirement is read straight from the enum's requiredXP; any
	 * other jutsu falls through to the base computation.
	 */
	@Override
	public int getJutsuRequiredXpExternal(ItemStack stack, ItemJutsu.JutsuEnum jutsuIn) {
		return isMinatoKunaiJutsu(jutsuIn) ? jutsuIn.requiredXP : super.getJutsuRequiredXpExternal(stack, jutsuIn);
	}

	@Override
	public int getCurrentJutsuRequiredXp(ItemStack stack) {
		ItemJutsu.JutsuEnum current = ItemJutsu.getCurrentJutsu(stack);
		return isMinatoKunaiJutsu(current) ? current.requiredXP : super.getCurrentJutsuRequiredXp(stack);
	}

	/**
	 * Baseline mastery holds only for the three kunai jutsu, and only once stored XP reaches the
	 * requirement.
	 */
	@Override
	protected boolean hasBaselineMastery(ItemStack stack, ItemJutsu.JutsuEnum jutsuIn, @Nullable LivingEntity entity) {
		return isMinatoKunaiJutsu(jutsuIn) && getJutsuXpExternal(stack, jutsuIn) >= getJutsuRequiredXpExternal(stack, jutsuIn);
	}

	/**
	 * Enables all three jutsu and tops each up to its required XP, so afterwards each passes
	 * hasBaselineMastery and the XP check in canUseHiraishinAction.
	 */
	public void prepareLearnedKunai(ItemStack stack) {
		grantMinimumJutsuXp(stack, FLYING_THUNDER);
		grantMinimumJutsuXp(stack, HIRAISHIN_MARKS);
		grantMinimumJutsuXp(stack, LIVING_MARK);
	}

	/**
	 * Adds only the shortfall. With required 100 and current 40 it adds 60; with current 120
	 * nothing is added and the extra XP is kept.
	 */
	private void grantMinimumJutsuXp(ItemStack stack, ItemJutsu.JutsuEnum jutsu) {
		this.enableJutsu(stack, jutsu, true);
		int required = this.getJutsuRequiredXpExternal(stack, jutsu);
		int current = this.getJutsuXpExternal(stack, jutsu);
		if (required > current)
			this.addJutsuXpExternal(stack, jutsu, required - current);
	}

	/**
	 * In the MAINHAND slot the base modifiers are replaced by these two additive ones (+4.0 and
	 * -2.4); every other slot defers to super.
	 */
	@Override
	public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
		if (slot == EquipmentSlot.MAINHAND) {
			Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
			modifiers.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", 4.0D, AttributeModifier.Operation.ADDITION));
			modifiers.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", -2.4D, AttributeModifier.Operation.ADDITION));
			return modifiers;
		}
		return super.getAttributeModifiers(slot, stack);
	}

	/**
	 * Handler that takes level, player and hand. Both mark modes return before the shared gate
	 * because their helpers call canUseHiraishinAction themselves. On success paths the holder
	 * comes from m_19090_; on failure paths it comes from m_19100_.
	 */
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (JutsuRowSwap.blockCast(player, hand))
			return InteractionResultHolder.m_19100_(stack);
		ItemJutsu.JutsuEnum current = ItemJutsu.getCurrentJutsu(stack);
		if (current == HIRAISHIN_MARKS)
			return this.useHiraishinMarks(level, player, hand, stack);
		if (current == LIVING_MARK)
			return this.useLivingMark(level, player, hand, stack);
		// The ServerPlayer cast sits behind the !m_5776_ check, the same branch the mark helpers
		// use for their casts.
		if (!level.m_5776_() && !this.canUseHiraishinAction((ServerPlayer) player, stack, current))
			return InteractionResultHolder.m_19100_(stack);
		if (!level.m_5776_()) {
			// After executeJutsu succeeds, use XP and the player's 0.2 m_36399_ charge are
			// applied. A failed cast shows the chakra warning unless the player's f_35937_ ability
			// flag is set.
			if (this.executeJutsu(stack, player, 1.0F)) {
				this.addCurrentJutsuUseXp(stack, player);
				player.m_36399_(0.2F);
				return InteractionResultHolder.m_19090_(stack);
			}
			if (!player.m_150110_().f_35937_)
				Chakra.pathway(player).warningDisplay();
			return InteractionResultHolder.m_19100_(stack);
		}
		return InteractionResultHolder.m_19090_(stack);
	}

	/**
	 * This mode only places marks here; teleporting to a ground mark goes through left click or
	 * the network message.
	 */
	private InteractionResultHolder<ItemStack> useHiraishinMarks(Level level, Player player, InteractionHand hand, ItemStack stack) {
		if (!level.m_5776_()) {
			boolean success = this.placeSelectedGroundMark((ServerPlayer) player, stack);
			if (success) {
				player.m_36399_(0.2F);
				return InteractionResultHolder.m_19090_(stack);
			}
			return InteractionResultHolder.m_19100_(stack);
		}
		return InteractionResultHolder.m_19090_(stack);
	}

	/**
	 * With the m_6144_ flag set, the aimed-at target's mark is removed, or a "no target" message
	 * is shown. Without it, an aimed-at target gets marked, and with no target the player
	 * teleports to the selected living mark. The 0.2 m_36399_ charge is skipped for removal.
	 */
	private InteractionResultHolder<ItemStack> useLivingMark(Level level, Player player, InteractionHand hand, ItemStack stack) {
		if (!level.m_5776_()) {
			ServerPlayer serverPlayer = (ServerPlayer) player;
			Optional<LivingEntity> lookedTarget = findLookedAtLivingEntity(serverPlayer, LIVING_MARK_RAYCAST_RANGE);
			boolean removingOnly = player.m_6144_();
			boolean success;
			if (removingOnly) {
				success = lookedTarget.map(target -> this.removeLivingMark(serverPlayer, stack, target)).orElseGet(() -> {
					player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.no_living_mark_target"), true);
					return false;
				});
			} else {
				success = lookedTarget.map(target -> this.placeLivingMark(serverPlayer, stack, target)).orElseGet(() -> this.teleportToSelectedLivingMark(serverPlayer, stack));
			}
			if (success) {
				if (!removingOnly)
					player.m_36399_(0.2F);
				return InteractionResultHolder.m_19090_(stack);
			}
			return InteractionResultHolder.m_19100_(stack);
		}
		return InteractionResultHolder.m_19090_(stack);
	}

	/**
	 * In living-mark mode on the server, interacting with an entity marks it, or unmarks it when
	 * m_6144_ is set. In other modes, or on the client, it defers to super.
	 */
	@Override
	public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
		if (!player.m_9236_().m_5776_() && player instanceof ServerPlayer serverPlayer && isLivingMarkMode(stack)) {
			if (player.m_6144_())
				return this.removeLivingMark(serverPlayer, stack, target) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
			return this.placeLivingMark(serverPlayer, stack, target) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
		}
		return super.m_6880_(stack, player, target, hand);
	}

	/**
	 * In either mark mode this returns true whether or not the teleport worked, so the hit is
	 * consumed. With m_6144_ set the teleport is skipped, but the hit is still consumed.
	 */
	@Override
	public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
		if (!player.m_9236_().m_5776_() && player instanceof ServerPlayer serverPlayer) {
			if (isMarkMode(stack)) {
				if (!player.m_6144_())
					this.teleportToSelectedGroundMark(serverPlayer, stack);
				return true;
			}
			if (isLivingMarkMode(stack)) {
				if (!player.m_6144_())
					this.teleportToSelectedLivingMark(serverPlayer, stack);
				return true;
			}
		}
		return super.onLeftClickEntity(stack, player, target);
	}

	@Override
	public ItemOnBody.BodyPart showOnBody() {
		return ItemOnBody.BodyPart.RIGHT_LEG;
	}

	/**
	 * Offset, rotation, scale and display context position the worn kunai on the right leg; they
	 * apply to every stack alike.
	 */
	@Override
	public Vec3 getOnBodyOffset(ItemStack stack) {
		return new Vec3(0.115D, -0.585D, -0.055D);
	}

	@Override
	public Vec3 getOnBodyRotation(ItemStack stack) {
		return new Vec3(0.0D, 0.0D, -12.0D);
	}

	@Override
	public float getOnBodyScale(ItemStack stack) {
		return 0.48F;
	}

	@Override
	public ItemDisplayContext getOnBodyDisplayContext(ItemStack stack) {
		return ItemDisplayContext.FIXED;
	}

	/**
	 * The selected slot is shown 1-based. Living mode shows the living selection and every other
	 * mode shows the ground selection, followed by the three XP requirements.
	 */
	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		super.m_7373_(stack, level, tooltip, flag);
		tooltip.add(Component.m_237115_("tooltip.quavivel.kunai_hiraishin.phase1"));
		tooltip.add(Component.m_237115_("tooltip.quavivel.kunai_hiraishin.phase2"));
		tooltip.add(Component.m_237115_("tooltip.quavivel.kunai_hiraishin.phase3"));
		if (ItemJutsu.getCurrentJutsu(stack) == LIVING_MARK) {
			tooltip.add(Component.m_237110_("tooltip.quavivel.kunai_hiraishin.selected_living", getSelectedLivingMark(stack) + 1)
					.m_130940_(ChatFormatting.LIGHT_PURPLE));
		} else {
			tooltip.add(Component.m_237110_("tooltip.quavivel.kunai_hiraishin.selected", getSelectedMark(stack) + 1)
					.m_130940_(ChatFormatting.AQUA));
		}
		tooltip.add(Component.m_237110_("tooltip.quavivel.kunai_hiraishin.phase4",
				getJutsuRequiredXpExternal(stack, FLYING_THUNDER),
				getJutsuRequiredXpExternal(stack, HIRAISHIN_MARKS),
				getJutsuRequiredXpExternal(stack, LIVING_MARK)).m_130940_(ChatFormatting.GRAY));
	}

	/**
	 * Both mode checks also test the item type, so any other item returns false even if its NBT
	 * holds a matching jutsu.
	 */
	public static boolean isMarkMode(ItemStack stack) {
		return stack.m_41720_() instanceof ItemFlyingThunderGodKunai && ItemJutsu.getCurrentJutsu(stack) == HIRAISHIN_MARKS;
	}

	public static boolean isLivingMarkMode(ItemStack stack) {
		return stack.m_41720_() instanceof ItemFlyingThunderGodKunai && ItemJutsu.getCurrentJutsu(stack) == LIVING_MARK;
	}

	/**
	 * Compares the marker entity's UUID with the UUID stored in the selected ground slot. A slot
	 * written without an entity UUID never matches.
	 */
	public static boolean isClientSelectedGroundMark(ItemStack stack, EntityFlyingThunderGodMark entity) {
		if (!isMarkMode(stack))
			return false;
		Mark mark = readMark(stack, getSelectedMark(stack));
		return mark != null && mark.entityUuid != null && mark.entityUuid.equals(entity.m_20148_());
	}

	/**
	 * Returns the first 0-based slot holding this target, or -1 outside living mode or when the
	 * target is unmarked.
	 */
	public static int getClientLivingMarkSlotByTarget(ItemStack stack, UUID targetUuid) {
		if (!isLivingMarkMode(stack))
			return -1;
		for (int i = 0; i < MARK_COUNT; i++) {
			LivingMarkData mark = readLivingMark(stack, i);
			if (mark != null && mark.targetUuid.equals(targetUuid))
				return i;
		}
		return -1;
	}

	public static boolean isClientSelectedLivingTarget(ItemStack stack, UUID targetUuid) {
		if (!isLivingMarkMode(stack))
			return false;
		LivingMarkData mark = readLivingMark(stack, getSelectedLivingMark(stack));
		return mark != null && mark.targetUuid.equals(targetUuid);
	}

	/**
	 * Each clientRequest method tries m_21205_ first and falls back to m_21206_ only if the first
	 * stack is not in the needed mode. Nothing happens when neither stack qualifies.
	 */
	public static void clientRequestCycleSelectedMark(ServerPlayer player) {
		ItemStack stack = player.m_21205_();
		if (!isMarkMode(stack))
			stack = player.m_21206_();
		if (isMarkMode(stack))
			((ItemFlyingThunderGodKunai) stack.m_41720_()).cycleSelectedMark(player, stack);
	}

	public static void clientRequestTeleportToSelectedMark(ServerPlayer player) {
		ItemStack stack = player.m_21205_();
		if (!isMarkMode(stack))
			stack = player.m_21206_();
		if (isMarkMode(stack))
			((ItemFlyingThunderGodKunai) stack.m_41720_()).teleportToSelectedGroundMark(player, stack);
	}

	public static void clientRequestRemoveLookedMark(ServerPlayer player, int entityId) {
		ItemStack stack = player.m_21205_();
		if (!isMarkMode(stack))
			stack = player.m_21206_();
		if (isMarkMode(stack))
			((ItemFlyingThunderGodKunai) stack.m_41720_()).removeLookedGroundMark(player, stack, entityId);
	}

	public static void clientRequestCycleSelectedLivingMark(ServerPlayer player) {
		ItemStack stack = player.m_21205_();
		if (!isLivingMarkMode(stack))
			stack = player.m_21206_();
		if (isLivingMarkMode(stack))
			((ItemFlyingThunderGodKunai) stack.m_41720_()).cycleSelectedLivingMark(player, stack);
	}

	public static void clientRequestTeleportToSelectedLivingMark(ServerPlayer player) {
		ItemStack stack = player.m_21205_();
		if (!isLivingMarkMode(stack))
			stack = player.m_21206_();
		if (isLivingMarkMode(stack))
			((ItemFlyingThunderGodKunai) stack.m_41720_()).teleportToSelectedLivingMark(player, stack);
	}

	/**
	 * Unlike the other requests, only the item type is checked. Living mode cycles living marks,
	 * and any other mode, including FLYING_THUNDER, cycles ground marks.
	 */
	public static void clientRequestCycleActiveMark(ServerPlayer player) {
		ItemStack stack = player.m_21205_();
		if (!(stack.m_41720_() instanceof ItemFlyingThunderGodKunai))
			stack = player.m_21206_();
		if (stack.m_41720_() instanceof ItemFlyingThunderGodKunai item) {
			if (isLivingMarkMode(stack))
				item.cycleSelectedLivingMark(player, stack);
			else
				item.cycleSelectedMark(player, stack);
		}
	}

	/**
	 * The entity id from the client is resolved in the player's own level. An id that is missing
	 * or not a LivingEntity only produces the "no target" message.
	 */
	public static void clientRequestRemoveLookedLivingMark(ServerPlayer player, int entityId) {
		ItemStack stack = player.m_21205_();
		if (!isLivingMarkMode(stack))
			stack = player.m_21206_();
		if (isLivingMarkMode(stack)) {
			Entity entity = player.m_284548_().m_6815_(entityId);
			if (entity instanceof LivingEntity target)
				((ItemFlyingThunderGodKunai) stack.m_41720_()).removeLivingMark(player, stack, target);
			else
				player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.no_living_mark_target"), true);
		}
	}

	/**
	 * SUCCESS passes, and the f_35937_ ability flag passes any other result too. PASS is treated
	 * as cooldown: with 30 ticks left it shows 30/20 + 1 = 2, and at least 1 tick is always
	 * reported. Any other result is explained by the first failing check (owner, ninja status,
	 * XP), with the chakra warning as the last case. Every failing branch returns false.
	 */
	private boolean canUseHiraishinAction(ServerPlayer player, ItemStack stack, ItemJutsu.JutsuEnum jutsu) {
		InteractionResult gate = this.canActivateJutsu(stack, jutsu, player);
		if (gate == InteractionResult.SUCCESS)
			return true;
		if (player.m_150110_().f_35937_)
			return true;
		if (gate == InteractionResult.PASS) {
			long ticksLeft = Math.max(1L, this.getCurrentJutsuCooldown(stack) - player.m_9236_().m_46467_());
			player.m_5661_(Component.m_237110_("chattext.cooldown.formatted", ticksLeft / 20L + 1L), true);
			return false;
		}

		UUID owner = getOwnerId(stack);
		if (owner != null && !owner.equals(player.m_20148_())) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.not_owner"), true);
			return false;
		}
		if (!PlayerTracker.isNinja(player)) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.need_ninja"), true);
			return false;
		}
		int xp = this.getJutsuXpExternal(stack, jutsu);
		int required = this.getJutsuRequiredXpExternal(stack, jutsu);
		if (required > 0 && xp < required) {
			player.m_5661_(Component.m_237110_("chattext.quavivel.hiraishin.need_jutsu_xp", xp, required, jutsu.getName()), true);
			return false;
		}
		Chakra.pathway(player).warningDisplay();
		return false;
	}

	/**
	 * Order matters: gate, then ground surface, then chakra, so a missing block costs nothing. The
	 * marker is spawned before writeMark, so its UUID can be stored in the slot.
	 */
	private boolean placeSelectedGroundMark(ServerPlayer player, ItemStack stack) {
		if (!this.canUseHiraishinAction(player, stack, HIRAISHIN_MARKS))
			return false;
		Optional<Vec3> placement = markerPositionAtPlayerFeet(player);
		if (placement.isEmpty()) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.no_block"), true);
			return false;
		}
		if (!player.m_150110_().f_35937_) {
			if (!Chakra.pathway(player).consume(PLACE_MARK_CHAKRA)) {
				Chakra.pathway(player).warningDisplay();
				return false;
			}
		}
		// The first empty slot wins; with slots 0 and 1 used this picks 2. If all six are full,
		// the selected slot is overwritten, for example slot 3 when 3 is selected.
		int index = firstEmptyMarkSlot(stack);
		if (index < 0)
			index = getSelectedMark(stack);
		// Discards the entity the slot already points at before overwriting, so an overwritten
		// slot does not leave its old marker in the loaded world.
		clearLoadedMarker(player.m_284548_(), stack, index);
		EntityFlyingThunderGodMark marker = new EntityFlyingThunderGodMark(ModEntities.FLYING_THUNDER_GOD_MARK.get(),
				player.m_9236_());
		Vec3 pos = placement.get();
		marker.setOwner(player.m_20148_());
		marker.setMarkIndex(index);
		marker.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
		applyGroundMarkRotation(marker, player);
		player.m_9236_().m_7967_(marker);
		writeMark(stack, index, player.m_284548_(), marker, pos, marker.m_146908_(), marker.m_146909_());
		setSelectedMark(stack, index);
		this.setJutsuCooldown(stack, HIRAISHIN_MARKS, player.m_9236_().m_46467_() + PLACE_MARK_COOLDOWN);
		this.addCurrentJutsuUseXp(stack, player);
		playHiraishinSound(player.m_284548_(), pos);
		player.m_5661_(Component.m_237110_("chattext.quavivel.hiraishin.mark_set", index + 1, getPlacedMarkCount(stack)), true);
		return true;
	}

	/**
	 * No jutsu gate, chakra or cooldown applies. The marker must carry this player's UUID, its
	 * m_20280_ distance to the player must be at most 64, and this stack must reference it.
	 */
	private boolean removeLookedGroundMark(ServerPlayer player, ItemStack stack, int entityId) {
		Entity entity = player.m_284548_().m_6815_(entityId);
		if (entity instanceof EntityFlyingThunderGodMark marker) {
			if (marker.getOwnerUuid().isEmpty() || !marker.getOwnerUuid().get().equals(player.m_20148_())) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.not_your_mark"), true);
				return false;
			}
			if (player.m_20280_(marker) > 64.0D) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.mark_too_far"), true);
				return false;
			}
			int index = findMarkSlotByEntity(stack, marker.m_20148_());
			if (index < 0) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.mark_not_in_this_kunai"), true);
				return false;
			}
			Vec3 pos = marker.m_20182_();
			// The slot is cleared before the entity is discarded; then the selection is moved off
			// the emptied slot.
			clearMark(stack, index);
			marker.m_146870_();
			normalizeSelectedMarkAfterRemoval(stack);
			playHiraishinSound(player.m_284548_(), pos);
			player.m_5661_(Component.m_237110_("chattext.quavivel.hiraishin.mark_removed", index + 1, getPlacedMarkCount(stack)), true);
			return true;
		}
		player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.no_mark_target"), true);
		return false;
	}

	/**
	 * If the selected slot is empty, the next filled slot becomes selected before anything else is
	 * checked. Cost uses straight-line distance: a mark 36 blocks away costs 75 + 36/18 = 77.
	 */
	private boolean teleportToSelectedGroundMark(ServerPlayer player, ItemStack stack) {
		if (!this.canUseHiraishinAction(player, stack, HIRAISHIN_MARKS))
			return false;
		int index = getSelectedMark(stack);
		Mark mark = readMark(stack, index);
		if (mark == null) {
			index = getNextPlacedMarkSlot(stack, index);
			if (index >= 0) {
				setSelectedMark(stack, index);
				mark = readMark(stack, index);
			}
		}
		if (mark == null) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.no_marks_any"), true);
			return false;
		}
		if (!player.m_284548_().m_46472_().m_135782_().equals(mark.dimension)) {
			player.m_5661_(Component.m_237110_("chattext.quavivel.hiraishin.wrong_dimension", index + 1), true);
			return false;
		}
		if (!isChunkLoaded(player.m_284548_(), mark.pos)) {
			player.m_5661_(Component.m_237110_("chattext.quavivel.hiraishin.unloaded", index + 1), true);
			return false;
		}
		double chakra = TELEPORT_MARK_BASE_CHAKRA
				+ Math.sqrt(player.m_20182_().m_82557_(mark.pos)) / TELEPORT_MARK_DISTANCE_DIVISOR;
		if (!player.m_150110_().f_35937_) {
			if (!Chakra.pathway(player).consume(chakra)) {
				Chakra.pathway(player).warningDisplay();
				return false;
			}
		}
		// If findSafeTeleportPosition finds no free spot, the raw stored mark position is used.
		Vec3 destination = findSafeTeleportPosition(player, mark.pos).orElse(mark.pos);
		playHiraishinSound(player.m_284548_(), player.m_20182_());
		// The player is made untargetable for 5 via ProcedureUtils, and f_19789_ is zeroed before
		// moving. The move uses the mark's stored yaw and keeps the player's own pitch.
		ProcedureUtils.setUntargetable(player, 5);
		player.f_19789_ = 0.0F;
		player.f_8906_.m_9774_(destination.f_82479_, destination.f_82480_, destination.f_82481_,
				mark.yaw, player.m_146909_());
		playHiraishinSound(player.m_284548_(), destination);
		this.setJutsuCooldown(stack, HIRAISHIN_MARKS, player.m_9236_().m_46467_() + TELEPORT_MARK_COOLDOWN);
		this.addCurrentJutsuUseXp(stack, player);
		return true;
	}

	/**
	 * Moves to the next filled slot after the selected one, wrapping at six. With marks in 1 and 5
	 * and 5 selected, slot 0 is empty, so 1 is chosen. With a single mark the scan wraps back onto
	 * it.
	 */
	private void cycleSelectedMark(ServerPlayer player, ItemStack stack) {
		int selected = getNextPlacedMarkSlot(stack, getSelectedMark(stack));
		if (selected < 0) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.no_marks_any"), true);
			return;
		}
		setSelectedMark(stack, selected);
		player.m_5661_(Component.m_237110_("chattext.quavivel.hiraishin.selected", selected + 1, getPlacedMarkCount(stack)), true);
	}

	/**
	 * The player cannot mark themself, and the target must pass m_6084_. Slot choice matches
	 * ground marks: first empty, else overwrite the selected slot. No entity is spawned or
	 * cleared.
	 */
	private boolean placeLivingMark(ServerPlayer player, ItemStack stack, LivingEntity target) {
		if (!this.canUseHiraishinAction(player, stack, LIVING_MARK))
			return false;
		if (target == player || !target.m_6084_())
			return false;
		if (!player.m_150110_().f_35937_) {
			if (!Chakra.pathway(player).consume(PLACE_LIVING_MARK_CHAKRA)) {
				Chakra.pathway(player).warningDisplay();
				return false;
			}
		}
		int index = firstEmptyLivingMarkSlot(stack);
		if (index < 0)
			index = getSelectedLivingMark(stack);
		writeLivingMark(stack, index, player.m_284548_(), target);
		setSelectedLivingMark(stack, index);
		this.setJutsuCooldown(stack, LIVING_MARK, player.m_9236_().m_46467_() + LIVING_MARK_COOLDOWN);
		this.addCurrentJutsuUseXp(stack, player);
		playHiraishinSound(player.m_284548_(), target.m_20182_());
		player.m_5661_(Component.m_237110_("chattext.quavivel.hiraishin.living_mark_set", index + 1, target.m_5446_(), getPlacedLivingMarkCount(stack)), true);
		return true;
	}

	/**
	 * The target is looked up by UUID in the player's current level, so it must be loaded there
	 * and pass m_6084_. lastKnownPos is never used as a destination. The player keeps their own
	 * yaw and pitch.
	 */
	private boolean teleportToSelectedLivingMark(ServerPlayer player, ItemStack stack) {
		if (!this.canUseHiraishinAction(player, stack, LIVING_MARK))
			return false;
		int index = getSelectedLivingMark(stack);
		LivingMarkData mark = readLivingMark(stack, index);
		if (mark == null) {
			index = getNextPlacedLivingMarkSlot(stack, index);
			if (index >= 0) {
				setSelectedLivingMark(stack, index);
				mark = readLivingMark(stack, index);
			}
		}
		if (mark == null) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.no_living_marks_any"), true);
			return false;
		}
		if (!player.m_284548_().m_46472_().m_135782_().equals(mark.dimension)) {
			player.m_5661_(Component.m_237110_("chattext.quavivel.hiraishin.living_wrong_dimension", index + 1), true);
			return false;
		}
		Entity entity = player.m_284548_().m_8791_(mark.targetUuid);
		if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
			player.m_5661_(Component.m_237110_("chattext.quavivel.hiraishin.living_unloaded", index + 1), true);
			return false;
		}
		double chakra = TELEPORT_LIVING_MARK_BASE_CHAKRA
				+ Math.sqrt(player.m_20182_().m_82557_(target.m_20182_())) / TELEPORT_LIVING_MARK_DISTANCE_DIVISOR;
		if (!player.m_150110_().f_35937_) {
			if (!Chakra.pathway(player).consume(chakra)) {
				Chakra.pathway(player).warningDisplay();
				return false;
			}
		}
		Vec3 destination = findSafeTeleportNearEntity(player, target).orElse(target.m_20182_());
		playHiraishinSound(player.m_284548_(), player.m_20182_());
		ProcedureUtils.setUntargetable(player, 5);
		player.f_19789_ = 0.0F;
		player.f_8906_.m_9774_(destination.f_82479_, destination.f_82480_, destination.f_82481_, player.m_146908_(),
				player.m_146909_());
		playHiraishinSound(player.m_284548_(), destination);
		// Rewriting the slot after the teleport refreshes the stored position and display name
		// from the live target.
		writeLivingMark(stack, index, player.m_284548_(), target);
		this.setJutsuCooldown(stack, LIVING_MARK, player.m_9236_().m_46467_() + TELEPORT_LIVING_MARK_COOLDOWN);
		this.addCurrentJutsuUseXp(stack, player);
		return true;
	}

	/**
	 * After the cycle moves, the stored display name is shown, or "?" when the slot reads back
	 * empty or the name is blank.
	 */
	private void cycleSelectedLivingMark(ServerPlayer player, ItemStack stack) {
		int selected = getNextPlacedLivingMarkSlot(stack, getSelectedLivingMark(stack));
		if (selected < 0) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.no_living_marks_any"), true);
			return;
		}
		setSelectedLivingMark(stack, selected);
		LivingMarkData mark = readLivingMark(stack, selected);
		Component name = mark == null || mark.name.isEmpty() ? Component.m_237113_("?") : Component.m_237113_(mark.name);
		player.m_5661_(Component.m_237110_("chattext.quavivel.hiraishin.living_selected", selected + 1, name, getPlacedLivingMarkCount(stack)), true);
	}

	/**
	 * Unmarking skips the jutsu gate, chakra and cooldown. Only the first slot holding this target
	 * is cleared.
	 */
	private boolean removeLivingMark(ServerPlayer player, ItemStack stack, LivingEntity target) {
		int index = findLivingMarkSlotByTarget(stack, target.m_20148_());
		if (index < 0) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.living_mark_not_in_this_kunai"), true);
			return false;
		}
		clearLivingMark(stack, index);
		normalizeSelectedLivingMarkAfterRemoval(stack);
		playHiraishinSound(player.m_284548_(), target.m_20182_());
		player.m_5661_(Component.m_237110_("chattext.quavivel.hiraishin.living_mark_removed", index + 1, target.m_5446_(), getPlacedLivingMarkCount(stack)), true);
		return true;
	}

	/**
	 * A missing tag reads as 0. An out-of-range value is replaced by 0 and written back, so this
	 * getter can modify the stack's NBT.
	 */
	private static int getSelectedLivingMark(ItemStack stack) {
		int selected = stack.m_41782_() ? stack.m_41783_().m_128451_(TAG_SELECTED_LIVING_MARK) : 0;
		if (selected < 0 || selected >= MARK_COUNT) {
			selected = 0;
			stack.m_41784_().m_128405_(TAG_SELECTED_LIVING_MARK, selected);
		}
		return selected;
	}

	/**
	 * Values are clamped to 0..5 rather than rejected, so -1 stores 0 and 9 stores 5.
	 */
	private static void setSelectedLivingMark(ItemStack stack, int selected) {
		stack.m_41784_().m_128405_(TAG_SELECTED_LIVING_MARK, Mth.m_14045_(selected, 0, MARK_COUNT - 1));
	}

	/**
	 * Edits to the root are saved back through saveLivingMarksRoot after each change, so a root
	 * that did not exist yet ends up stored in the stack.
	 */
	private static CompoundTag getLivingMarksRoot(ItemStack stack) {
		return stack.m_41784_().m_128469_(TAG_LIVING_MARKS);
	}

	private static void saveLivingMarksRoot(ItemStack stack, CompoundTag root) {
		stack.m_41784_().m_128365_(TAG_LIVING_MARKS, root);
	}

	private static String livingSlotKey(int index) {
		return "living" + index;
	}

	/**
	 * Stores dimension id, target UUID, position and display name text. readLivingMark later
	 * requires the dimension and target UUID to be present.
	 */
	private static void writeLivingMark(ItemStack stack, int index, ServerLevel level, LivingEntity target) {
		CompoundTag root = getLivingMarksRoot(stack);
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("dimension", level.m_46472_().m_135782_().toString());
		tag.m_128362_("target", target.m_20148_());
		tag.m_128347_("x", target.m_20185_());
		tag.m_128347_("y", target.m_20186_());
		tag.m_128347_("z", target.m_20189_());
		tag.m_128359_("name", target.m_5446_().getString());
		root.m_128365_(livingSlotKey(index), tag);
		saveLivingMarksRoot(stack, root);
	}

	/**
	 * Returns null when the stack has no tag, the slot key is absent, the dimension text does not
	 * parse, or the target UUID is missing. A slot failing any of these counts as empty
	 * everywhere, including in counts and cycling.
	 */
	@Nullable
	private static LivingMarkData readLivingMark(ItemStack stack, int index) {
		if (!stack.m_41782_())
			return null;
		CompoundTag root = stack.m_41783_().m_128469_(TAG_LIVING_MARKS);
		if (!root.m_128441_(livingSlotKey(index)))
			return null;
		CompoundTag tag = root.m_128469_(livingSlotKey(index));
		ResourceLocation dimension = ResourceLocation.m_135820_(tag.m_128461_("dimension"));
		if (dimension == null || !tag.m_128403_("target"))
			return null;
		return new LivingMarkData(dimension, tag.m_128342_("target"),
				new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z")), tag.m_128461_("name"));
	}

	private static int findLivingMarkSlotByTarget(ItemStack stack, UUID targetUuid) {
		for (int i = 0; i < MARK_COUNT; i++) {
			LivingMarkData mark = readLivingMark(stack, i);
			if (mark != null && mark.targetUuid.equals(targetUuid))
				return i;
		}
		return -1;
	}

	private static void clearLivingMark(ItemStack stack, int index) {
		CompoundTag root = getLivingMarksRoot(stack);
		root.m_128473_(livingSlotKey(index));
		saveLivingMarksRoot(stack, root);
	}

	/**
	 * A selection still on a filled slot stays put. Otherwise it moves to the next filled slot, or
	 * to 0 when none remain.
	 */
	private static void normalizeSelectedLivingMarkAfterRemoval(ItemStack stack) {
		if (readLivingMark(stack, getSelectedLivingMark(stack)) != null)
			return;
		int next = getNextPlacedLivingMarkSlot(stack, getSelectedLivingMark(stack));
		setSelectedLivingMark(stack, next >= 0 ? next : 0);
	}

	private static int firstEmptyLivingMarkSlot(ItemStack stack) {
		for (int i = 0; i < MARK_COUNT; i++) {
			if (readLivingMark(stack, i) == null)
				return i;
		}
		return -1;
	}

	private static int getPlacedLivingMarkCount(ItemStack stack) {
		int count = 0;
		for (int i = 0; i < MARK_COUNT; i++) {
			if (readLivingMark(stack, i) != null)
				count++;
		}
		return count;
	}

	/**
	 * Returns -1 only when no slot is filled. Steps run from 1 to MARK_COUNT, so the current slot
	 * itself is checked last.
	 */
	private static int getNextPlacedLivingMarkSlot(ItemStack stack, int current) {
		int count = getPlacedLivingMarkCount(stack);
		if (count <= 0)
			return -1;
		for (int step = 1; step <= MARK_COUNT; step++) {
			int candidate = Math.floorMod(current + step, MARK_COUNT);
			if (readLivingMark(stack, candidate) != null)
				return candidate;
		}
		return -1;
	}

	/**
	 * A block raycast caps the reach. The block hit's squared distance, or range squared on a
	 * miss, is the bound any entity hit must beat.
	 */
	private static Optional<LivingEntity> findLookedAtLivingEntity(ServerPlayer player, double range) {
		Vec3 eye = player.m_20299_(1.0F);
		Vec3 look = player.m_20154_();
		Vec3 end = eye.m_82549_(look.m_82490_(range));
		BlockHitResult blockHit = player.m_284548_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, player));
		double maxDistance = blockHit.m_6662_() == HitResult.Type.MISS
				? range * range
				: eye.m_82557_(blockHit.m_82450_());
		LivingEntity best = null;
		double bestDistance = maxDistance;
		// The candidate search box is the player's box stretched along the full look vector and
		// grown by 1.25 on every side. Entities are kept only if they are living, not the player,
		// pass m_6084_ and fail m_5833_.
		AABB sweep = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.25D);
		for (Entity candidate : player.m_284548_().m_6249_(player, sweep,
				entity -> entity instanceof LivingEntity && entity != player && entity.m_6084_()
						&& !entity.m_5833_())) {
			// Each candidate's box is grown by 0.45 before the ray test. If the eye is already
			// inside that box, the hit counts at distance 0, so it beats every other candidate.
			AABB box = candidate.m_20191_().m_82400_(0.45D);
			Optional<Vec3> hit = box.m_82371_(eye, end);
			if (hit.isEmpty() && box.m_82390_(eye))
				hit = Optional.of(eye);
			if (hit.isPresent()) {
				double distance = eye.m_82557_(hit.get());
				if (distance < bestDistance) {
					bestDistance = distance;
					best = (LivingEntity) candidate;
				}
			}
		}
		return Optional.ofNullable(best);
	}

	/**
	 * Lands the player on the target's side facing where they came from. The direction from target
	 * to player is flattened to horizontal and normalized; when m_165925_ of it is below 1e-5, the
	 * reversed look vector is used.
	 */
	private static Optional<Vec3> findSafeTeleportNearEntity(ServerPlayer player, LivingEntity target) {
		Vec3 away = player.m_20182_().m_82546_(target.m_20182_());
		if (away.m_165925_() < 1.0E-5D)
			away = player.m_20154_().m_82490_(-1.0D);
		away = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
		// The gap is half of both widths plus 0.45, with a floor of 0.95. Two 0.6-wide entities
		// give 0.3 + 0.3 + 0.45 = 1.05.
		double distance = Math.max(0.95D,
				target.m_20205_() * 0.5D + player.m_20205_() * 0.5D + 0.45D);
		Vec3 preferred = new Vec3(target.m_20185_() + away.f_82479_ * distance,
				target.m_20186_(),
				target.m_20189_() + away.f_82481_ * distance);
		return findSafeTeleportPosition(player, preferred);
	}

	/**
	 * Same rule as the living version: keep a filled selection, else move to the next filled slot,
	 * else reset to 0.
	 */
	private static void normalizeSelectedMarkAfterRemoval(ItemStack stack) {
		if (readMark(stack, getSelectedMark(stack)) != null)
			return;
		int next = getNextPlacedMarkSlot(stack, getSelectedMark(stack));
		setSelectedMark(stack, next >= 0 ? next : 0);
	}

	private static int getSelectedMark(ItemStack stack) {
		// A missing tag reads as 0. An out-of-range value is reset to 0 and written back to the
		// stack.
		int selected = stack.m_41782_() ? stack.m_41783_().m_128451_(TAG_SELECTED_MARK) : 0;
		if (selected < 0 || selected >= MARK_COUNT) {
			selected = 0;
			stack.m_41784_().m_128405_(TAG_SELECTED_MARK, selected);
		}
		return selected;
	}

	private static void setSelectedMark(ItemStack stack, int selected) {
		stack.m_41784_().m_128405_(TAG_SELECTED_MARK, Mth.m_14045_(selected, 0, MARK_COUNT - 1));
	}

	/**
	 * Returns -1 only when all six slots read back as filled marks.
	 */
	private static int firstEmptyMarkSlot(ItemStack stack) {
		for (int i = 0; i < MARK_COUNT; i++) {
			if (readMark(stack, i) == null)
				return i;
		}
		return -1;
	}

	/**
	 * Only slots written with an entity UUID can match; a slot without one is never found by
	 * entity.
	 */
	private static int findMarkSlotByEntity(ItemStack stack, UUID entityUuid) {
		for (int i = 0; i < MARK_COUNT; i++) {
			Mark mark = readMark(stack, i);
			if (mark != null && entityUuid.equals(mark.entityUuid))
				return i;
		}
		return -1;
	}

	private static void clearMark(ItemStack stack, int index) {
		CompoundTag root = getMarksRoot(stack);
		root.m_128473_(slotKey(index));
		saveMarksRoot(stack, root);
	}

	private static int getPlacedMarkCount(ItemStack stack) {
		int count = 0;
		for (int i = 0; i < MARK_COUNT; i++) {
			if (readMark(stack, i) != null)
				count++;
		}
		return count;
	}

	/**
	 * Wraps with floorMod, so from 5 the scan goes to 0, 1 and onward, checking 5 last.
	 */
	private static int getNextPlacedMarkSlot(ItemStack stack, int current) {
		int count = getPlacedMarkCount(stack);
		if (count <= 0)
			return -1;
		for (int step = 1; step <= MARK_COUNT; step++) {
			int candidate = Math.floorMod(current + step, MARK_COUNT);
			if (readMark(stack, candidate) != null)
				return candidate;
		}
		return -1;
	}

	private static CompoundTag getMarksRoot(ItemStack stack) {
		return stack.m_41784_().m_128469_(TAG_MARKS);
	}

	private static void saveMarksRoot(ItemStack stack, CompoundTag root) {
		stack.m_41784_().m_128365_(TAG_MARKS, root);
	}

	private static String slotKey(int index) {
		return "mark" + index;
	}

	/**
	 * Stores dimension id, position, yaw, pitch and the marker entity's UUID under the slot key,
	 * then writes the root back to the stack.
	 */
	private static void writeMark(ItemStack stack, int index, ServerLevel level,
			EntityFlyingThunderGodMark entity, Vec3 pos, float yaw, float pitch) {
		CompoundTag root = getMarksRoot(stack);
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("dimension", level.m_46472_().m_135782_().toString());
		tag.m_128347_("x", pos.f_82479_);
		tag.m_128347_("y", pos.f_82480_);
		tag.m_128347_("z", pos.f_82481_);
		tag.m_128350_("yaw", yaw);
		tag.m_128350_("pitch", pitch);
		tag.m_128362_("entity", entity.m_20148_());
		root.m_128365_(slotKey(index), tag);
		saveMarksRoot(stack, root);
	}

	/**
	 * A slot is null only when absent or when its dimension does not parse. A missing entity UUID
	 * still yields a Mark with a null entityUuid.
	 */
	@Nullable
	private static Mark readMark(ItemStack stack, int index) {
		if (!stack.m_41782_())
			return null;
		CompoundTag root = stack.m_41783_().m_128469_(TAG_MARKS);
		if (!root.m_128441_(slotKey(index)))
			return null;
		CompoundTag tag = root.m_128469_(slotKey(index));
		ResourceLocation dimension = ResourceLocation.m_135820_(tag.m_128461_("dimension"));
		if (dimension == null)
			return null;
		UUID entityUuid = tag.m_128403_("entity") ? tag.m_128342_("entity") : null;
		return new Mark(dimension,
				new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z")),
				tag.m_128457_("yaw"), tag.m_128457_("pitch"), entityUuid);
	}

	/**
	 * Acts only when the slot names an entity UUID in the current dimension and that entity is
	 * loaded there as a mark entity. Otherwise the old marker entity is left as it is.
	 */
	private void clearLoadedMarker(ServerLevel level, ItemStack stack, int index) {
		Mark mark = readMark(stack, index);
		if (mark == null || mark.entityUuid == null)
			return;
		if (!level.m_46472_().m_135782_().equals(mark.dimension))
			return;
		Entity entity = level.m_8791_(mark.entityUuid);
		if (entity instanceof EntityFlyingThunderGodMark)
			entity.m_146870_();
	}

	/**
	 * Samples the block 0.05 below the feet. Air, or a block with an empty collision shape,
	 * returns empty. Standing on a slab at y 64 with shape top 0.5 gives y 64.5 + 0.001 = 64.501.
	 */
	private static Optional<Vec3> markerPositionAtPlayerFeet(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		BlockPos support = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.05D, player.m_20189_());
		BlockState state = level.m_8055_(support);
		VoxelShape shape = state.m_60812_(level, support);
		if (state.m_60795_() || shape.m_83281_())
			return Optional.empty();
		double topY = support.m_123342_() + shape.m_83215_().f_82292_;
		return Optional.of(new Vec3(player.m_20185_(), topY + 0.001D, player.m_20189_()));
	}

	/**
	 * The marker takes the player's yaw with zero pitch. The fields f_19859_ and f_19860_ receive
	 * the same yaw and zero.
	 */
	private static void applyGroundMarkRotation(EntityFlyingThunderGodMark marker, Player player) {
		float yaw = player.m_146908_();
		marker.m_146922_(yaw);
		marker.m_146926_(0.0F);
		marker.f_19859_ = yaw;
		marker.f_19860_ = 0.0F;
	}

	/**
	 * Loading is tested at the block containing the stored mark position.
	 */
	private static boolean isChunkLoaded(ServerLevel level, Vec3 pos) {
		return level.m_46805_(BlockPos.m_274446_(pos));
	}

	/**
	 * For each y offset in the listed order, the exact point is tried first, then eight points at
	 * each radius from 0.45 to 1.8. The first point that passes wins, so at most 7 × (1 + 4 × 8) =
	 * 231 points are tested.
	 */
	private static Optional<Vec3> findSafeTeleportPosition(ServerPlayer player, Vec3 preferred) {
		double[] yOffsets = { 0.0D, 0.5D, 1.0D, -0.5D, -1.0D, 1.5D, 2.0D };
		double[] radii = { 0.0D, 0.45D, 0.9D, 1.35D, 1.8D };
		for (double yOffset : yOffsets) {
			for (double radius : radii) {
				if (radius == 0.0D) {
					Vec3 pos = new Vec3(preferred.f_82479_, preferred.f_82480_ + yOffset, preferred.f_82481_);
					if (isTeleportPositionSafe(player, pos))
						return Optional.of(pos);
					continue;
				}
				for (int i = 0; i < 8; i++) {
					double angle = Math.PI * 2.0D * i / 8.0D;
					Vec3 pos = new Vec3(preferred.f_82479_ + Mth.m_14089_((float) angle) * radius,
							preferred.f_82480_ + yOffset,
							preferred.f_82481_ + Mth.m_14031_((float) angle) * radius);
					if (isTeleportPositionSafe(player, pos))
						return Optional.of(pos);
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Rejects points below the level's minimum height, points whose box top would pass its upper
	 * limit, and points outside the world border. It then asks m_45756_ about a box of the
	 * player's height and at least 0.6 wide.
	 */
	private static boolean isTeleportPositionSafe(ServerPlayer player, Vec3 pos) {
		ServerLevel level = player.m_284548_();
		if (pos.f_82480_ < level.m_141937_() || pos.f_82480_ > level.m_151558_() - player.m_20206_())
			return false;
		BlockPos blockPos = BlockPos.m_274446_(pos);
		if (!level.m_6857_().m_61937_(blockPos))
			return false;
		double halfWidth = Math.max(0.3D, player.m_20205_() * 0.5D);
		AABB box = new AABB(pos.f_82479_ - halfWidth, pos.f_82480_, pos.f_82481_ - halfWidth,
				pos.f_82479_ + halfWidth, pos.f_82480_ + player.m_20206_(), pos.f_82481_ + halfWidth);
		return level.m_45756_(player, box);
	}

	/**
	 * Plays the same sound, volume and pitch at whatever point is given; teleports call it once at
	 * the origin and once at the destination.
	 */
	public static void playHiraishinSound(ServerLevel level, Vec3 pos) {
		level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, ModSounds.FLYING_THUNDER_GOD.get(),
				SoundSource.PLAYERS, HIRAISHIN_SOUND_VOLUME, HIRAISHIN_SOUND_PITCH);
	}

	/**
	 * entityUuid is null when the slot tag has no "entity" UUID.
	 */
	private record Mark(ResourceLocation dimension, Vec3 pos, float yaw, float pitch, @Nullable UUID entityUuid) {
	}

	/**
	 * lastKnownPos and name are refreshed whenever the mark is written. Only name is read back, to
	 * show it when cycling.
	 */
	private record LivingMarkData(ResourceLocation dimension, UUID targetUuid, Vec3 lastKnownPos, String name) {
	}

	/**
	 * Server only, and a player needs ninja status unless the f_35937_ ability flag is set. The
	 * kunai spawns 0.1 below eye height and is launched along the entity's pitch and yaw with the
	 * values 5.0 and 0.05. The stack's current jutsu then gets a cooldown of 20 ticks.
	 */
	private static class FlyingThunder implements ItemJutsu.IJutsuCallback {

		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			if (entity instanceof Player player && !player.m_150110_().f_35937_ && !PlayerTracker.isNinja(player))
				return false;
			EntityFlyingThunderGodKunai kunai = new EntityFlyingThunderGodKunai(entity, entity.m_9236_());
			kunai.m_6034_(entity.m_20185_(), entity.m_20188_() - 0.1D, entity.m_20189_());
			kunai.m_37251_(entity, entity.m_146909_(), entity.m_146908_(), 0.0F, 5.0F, 0.05F);
			entity.m_9236_().m_7967_(kunai);
			entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(),
					entity.m_20189_(), SoundEvents.f_11687_, SoundSource.PLAYERS, 0.45F, 1.0F);
			if (stack.m_41720_() instanceof ItemFlyingThunderGodKunai item)
				item.setCurrentJutsuCooldown(stack, entity.m_9236_().m_46467_() + FLYING_THUNDER_COOLDOWN);
			return true;
		}

		@Override
		public float getBasePower() {
			return 1.0F;
		}

		@Override
		public float getPowerupDelay() {
			return 0.0F;
		}
	}

	/**
	 * Always fails. The use handler routes mark modes to its own helpers before executeJutsu is
	 * reached, so this callback does no work.
	 */
	private static class HiraishinMarks implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			return false;
		}

		@Override
		public float getBasePower() {
			return 1.0F;
		}

		@Override
		public float getPowerupDelay() {
			return 0.0F;
		}
	}

	/**
	 * Always fails for the same reason: living-mark actions run in useLivingMark and the entity
	 * handlers, never through executeJutsu.
	 */
	private static class LivingMark implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			return false;
		}

		@Override
		public float getBasePower() {
			return 1.0F;
		}

		@Override
		public float getPowerupDelay() {
			return 0.0F;
		}
	}

	/**
	 * Carries an action number and an entity id. The id defaults to -1 for actions that do not use
	 * one.
	 */
	public static class CycleMarkMessage {
		private final int action;
		private final int entityId;

		public CycleMarkMessage() {
			this(0, -1);
		}

		public CycleMarkMessage(int action) {
			this(action, -1);
		}

		public CycleMarkMessage(int action, int entityId) {
			this.action = action;
			this.entityId = entityId;
		}

		/**
		 * Reads two varints in the same order toBytes writes them; changing either order breaks
		 * decoding.
		 */
		public CycleMarkMessage(FriendlyByteBuf buf) {
			this.action = buf.m_130242_();
			this.entityId = buf.m_130242_();
		}

		public static void toBytes(CycleMarkMessage msg, FriendlyByteBuf buf) {
			buf.m_130130_(msg.action);
			buf.m_130130_(msg.entityId);
		}

		/**
		 * Work runs on the server's queue, so the player and world are used on the main thread.
		 * Actions 1, 2, 4, 5 and 6 are routed, while any other number, including the default 0,
		 * does nothing. The packet is marked handled either way.
		 */
		public static void handle(CycleMarkMessage msg, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context context = ctx.get();
			context.enqueueWork(() -> {
				ServerPlayer player = context.getSender();
				if (player != null) {
					if (msg.action == 6)
						ItemFlyingThunderGodKunai.clientRequestCycleActiveMark(player);
					else if (msg.action == 5)
						ItemFlyingThunderGodKunai.clientRequestRemoveLookedLivingMark(player, msg.entityId);
					else if (msg.action == 4)
						ItemFlyingThunderGodKunai.clientRequestTeleportToSelectedLivingMark(player);
					else if (msg.action == 2)
						ItemFlyingThunderGodKunai.clientRequestRemoveLookedMark(player, msg.entityId);
					else if (msg.action == 1)
						ItemFlyingThunderGodKunai.clientRequestTeleportToSelectedMark(player);
				}
			});
			context.setPacketHandled(true);
		}
	}
}
