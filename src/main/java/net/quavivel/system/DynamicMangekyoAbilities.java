/*
 * Turns a dojutsu key press or release into the ability that the active dynamic mangekyo's profile
 * assigns to that key slot, then writes the eye stack back and syncs it to the client. Press state
 * for each key slot lives in the player's persistent data, so a later release can finish the
 * abilities that act on release. Most abilities go through begin(), which checks a per-ability
 * cooldown stored on the eye and charges chakra, and then strain(), which wears on the eye. Event
 * handlers keep the shared state moving: player ticks fill the per-UUID rewind history used by
 * timeRewind, level ticks count down izanami, death consumes a pending izanagi, attacks are
 * cancelled while kotoamatsukami lasts, and logout and clone drop history and key state.
 */
package net.quavivel.system;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Chakra;
import net.quavivel.cinematic.genjutsu.NydoGenjutsuCinematic;
import net.quavivel.entity.EntityBigFireball;
import net.quavivel.entity.EntityLimboClone;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemDynamicMangekyo;
import net.quavivel.item.ItemSharingan;
import net.quavivel.procedure.ProcedureAmaterasu;
import net.quavivel.procedure.ProcedureSusanoo;
import net.quavivel.procedure.ProcedureSync;
import net.quavivel.procedure.ProcedureUtils;
import net.quavivel.system.sage.SageGenjutsuDefense;

import org.joml.Vector3f;

/**
 * The handlers are static and registered on the event bus for this mod id, and REWIND is one map
 * shared by every player on the server.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public final class DynamicMangekyoAbilities {
	/**
	 * Keys are built as prefix plus slot plus an optional suffix, e.g. slot 2 gives
	 * "NYDODynamicEyeKey2" for the down flag and "NYDODynamicEyeKey2SignalUntil" for its deadline.
	 */
	private static final String KEY_DOWN_PREFIX = "NYDODynamicEyeKey";
	private static final String KEY_SIGNAL_UNTIL_SUFFIX = "SignalUntil";
	private static final String KEY_HELD_SLOT_SUFFIX = "Slot";
	private static final String KEY_HELD_ABILITY_SUFFIX = "Ability";
	/**
	 * A press at now = 100 sets the deadline to 108, so presses of a held key arriving before 108
	 * only push it forward instead of firing again.
	 */
	private static final long KEY_SIGNAL_GRACE_TICKS = 8L;
/**
 * Izanagi keys sit on the caster's persistent data; izanagi writes them and onDeath reads and
 * removes them.
 */
private static final String IZANAGI_UNTIL = "NYDOIzanagiUntil";
private static final String IZANAGI_X = "NYDOIzanagiX";
private static final String IZANAGI_Y = "NYDOIzanagiY";
private static final String IZANAGI_Z = "NYDOIzanagiZ";
private static final String IZANAGI_HEALTH = "NYDOIzanagiHealth";
private static final String IZANAGI_SLOT = "NYDOIzanagiSlot";
/**
 * Izanami keys are written on the victim's persistent data and read by the level tick handler,
 * which walks only the level's players.
 */
private static final String IZANAMI_TICKS = "NYDOIzanamiTicks";
private static final String IZANAMI_X = "NYDOIzanamiX";
private static final String IZANAMI_Y = "NYDOIzanamiY";
	private static final String IZANAMI_Z = "NYDOIzanamiZ";
	/**
	 * Deadline written to the target through ProcedureSync; onAttack compares it with the current
	 * value to cancel that entity's attacks.
	 */
	public static final String KOTO_UNTIL = "NYDOKotoUntil";
	/**
	 * Both keys travel together in one tag sent by ProcedureSync.EntityNBTTag.setAndSync, giving
	 * the genjutsu kind and when it ends.
	 */
	public static final String GENJUTSU_UNTIL = "NYDODynamicGenjutsuUntil";
	public static final String GENJUTSU_TYPE = "NYDODynamicGenjutsuType";
/**
 * Keyed by player UUID; onPlayerTick appends, timeRewind reads the oldest entry and empties the
 * deque, logout and clone remove the entry.
 */
private static final Map<UUID, ArrayDeque<Snapshot>> REWIND = new HashMap<>();

	private DynamicMangekyoAbilities() {
	}

	/**
	 * Returns false only when the player is not a ServerPlayer or no dynamic mangekyo is the
	 * active eye; every other path returns true, meaning the key was handled even if nothing ran.
	 */
	public static boolean handle(Player player, int slot, boolean isPressed) {
	if (!(player instanceof ServerPlayer serverPlayer))
		return false;
	String downKey = KEY_DOWN_PREFIX + slot;
	var data = player.getPersistentData();
	long now = player.m_9236_().m_46467_();
	// A release of a key marked down must read the stored slot and ability before clearHeldKey
	// deletes them, or handleHeldRelease would get empty values.
	if (!isPressed && data.m_128471_(downKey)) {
		int heldSlot = data.m_128451_(downKey + KEY_HELD_SLOT_SUFFIX);
		String heldAbility = data.m_128461_(downKey + KEY_HELD_ABILITY_SUFFIX);
		clearHeldKey(player, slot);
		handleHeldRelease(serverPlayer, heldSlot, heldAbility);
		return true;
	}
		boolean wasDown = data.m_128471_(downKey);
		long signalUntil = data.m_128454_(downKey + KEY_SIGNAL_UNTIL_SUFFIX);
	// A repeated press while the key is still held only extends the grace window
	if (isPressed && wasDown && signalUntil > now) {
		data.m_128356_(downKey + KEY_SIGNAL_UNTIL_SUFFIX, now + KEY_SIGNAL_GRACE_TICKS);
		return true;
	}
	// Down flag set but grace deadline passed, so the old down state is treated as stale: it is
	// cleared and this press fires as a new one.
	if (isPressed && wasDown) {
		clearHeldKey(player, slot);
		wasDown = false;
	}
	DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getActiveRef(player);
	// Only items of ItemDynamicMangekyo.Base are handled here; other eyes make handle return
	// false.
	if (ref == null || !(ref.get().m_41720_() instanceof ItemDynamicMangekyo.Base eye)) {
		return false;
	}
	ItemDynamicMangekyo.Profile profile = eye.profile();
	String ability = profile.ability(slot);
	// An empty slot in the profile swallows the key without effect.
	if (ability.isBlank()) {
		return true;
	}
	// Sneaking on slot 3 with one of these three profiles replaces the slot's ability with the
	// forbidden branch, which picks izanagi or izanami.
	if (slot == 3 && player.m_6144_() && (profile == ItemDynamicMangekyo.Profile.ITACHI
			|| profile == ItemDynamicMangekyo.Profile.INDRA
			|| profile == ItemDynamicMangekyo.Profile.MADARA_EMS)) {
		ability = "forbidden";
	}
	ItemStack stack = ref.get();
	// With vision blocked nothing is marked down; a release still clears the slot's keys so no
	// stale state remains.
	if (ItemSharingan.isVisionBlocked(stack)) {
		if (!isPressed) {
			clearHeldKey(player, slot);
		}
		player.m_5661_(Component.m_237115_("chattext.quavivel.dynamic_dojutsu.eye_blinded"), true);
		return true;
	}
	// Stores the down flag from this event; the press also opens an 8-step grace window.
	data.m_128379_(downKey, isPressed);
	if (isPressed) {
		data.m_128356_(downKey + KEY_SIGNAL_UNTIL_SUFFIX, now + KEY_SIGNAL_GRACE_TICKS);
	}
	// Held abilities remember the storage slot of the eye used at press time, so the release acts
	// on that same stack even if the active eye has changed.
	if (isPressed && isHeldAbility(ability)) {
		data.m_128405_(downKey + KEY_HELD_SLOT_SUFFIX, ref.slot());
		data.m_128359_(downKey + KEY_HELD_ABILITY_SUFFIX, ability);
	}
	// A release reaching here had no down flag set, so it only clears whatever key data remains.
	if (!isPressed) {
		clearHeldKey(player, slot);
		return true;
	}
	if (wasDown) {
		return true;
	}
	// Amaterasu starts on press with true and stops on release with false from handleHeldRelease;
	// it returns before the stack is written back below.
	if ("amaterasu".equals(ability)) {
		ProcedureAmaterasu.execute(player.m_9236_(), player, true);
		return true;
	}
	switch (ability) {
	case "kuroyume" -> genjutsu(serverPlayer, stack, "kuroyume", 15D, 750D, 400, 4.0F, 50);
	case "izanami" -> izanami(serverPlayer, stack, true);
	case "transcribe_izanami" -> transcribeIzanami(serverPlayer, stack);
	case "raijin" -> raijin(serverPlayer, stack);
	case "kuro_hokai" -> kuroHokai(serverPlayer, stack);
	case "tsukuyomi" -> genjutsu(serverPlayer, stack, "tsukuyomi", 20D, 800D, 600, 10.0F, 60);
	case "limbo" -> limbo(serverPlayer, stack, false);
	case "dual_limbo" -> limbo(serverPlayer, stack, true);
	case "time_rewind" -> timeRewind(serverPlayer, stack);
	case "kotoamatsukami" -> kotoamatsukami(serverPlayer, stack);
	case "hinokagutsuchi" -> hinokagutsuchi(serverPlayer, stack);
	case "bishamonten" -> bishamonten(serverPlayer, stack);
	case "yachihoko" -> yachihoko(serverPlayer, stack);
	case "forbidden" -> forbidden(serverPlayer, stack);
	// Susanoo does nothing on press; ProcedureSusanoo runs when the key is released.
	case "susanoo", "susanoo_indra" -> {
		}
	default -> {
		}
	}
	// Writes the stack back so the cooldown tag set by begin() and any strain damage are saved,
	// then marks the inventory dirty and syncs.
	ref.set(stack);
	ref.save();
	DojutsuSlotInventory.markDirty(serverPlayer);
	DojutsuSlotInventory.syncToClient(serverPlayer);
	return true;
}

	/**
	 * These three are the abilities whose release does work, and the only ones whose slot and name
	 * are stored on press.
	 */
	private static boolean isHeldAbility(String ability) {
		return "amaterasu".equals(ability)
				|| "susanoo".equals(ability)
				|| "susanoo_indra".equals(ability);
	}

	/**
	 * Resets the down flag to false and removes the grace deadline, held slot and held ability for
	 * that key slot.
	 */
	private static void clearHeldKey(Player player, int slot) {
		String downKey = KEY_DOWN_PREFIX + slot;
		CompoundTag data = player.getPersistentData();
		data.m_128379_(downKey, false);
		data.m_128473_(downKey + KEY_SIGNAL_UNTIL_SUFFIX);
		data.m_128473_(downKey + KEY_HELD_SLOT_SUFFIX);
		data.m_128473_(downKey + KEY_HELD_ABILITY_SUFFIX);
	}

	/**
	 * Amaterasu's stop runs before the eye checks, so it happens even if the stored slot is empty
	 * or blinded; susanoo runs only when that slot still holds an unblinded dynamic mangekyo.
	 */
	private static boolean handleHeldRelease(ServerPlayer player, int heldSlot, String heldAbility) {
		if (!isHeldAbility(heldAbility)) {
			return false;
		}
		if ("amaterasu".equals(heldAbility)) {
			ProcedureAmaterasu.execute(player.m_9236_(), player, false);
		}
		DojutsuSlotInventory.StackRef heldRef = DojutsuSlotInventory.getRef(player, heldSlot);
		if (heldRef == null || !(heldRef.get().m_41720_() instanceof ItemDynamicMangekyo.Base)
				|| ItemSharingan.isVisionBlocked(heldRef.get())) {
			return true;
		}
		if ("susanoo".equals(heldAbility) || "susanoo_indra".equals(heldAbility)) {
			ProcedureSusanoo.execute(player, heldRef.get(), heldSlot);
		}
		heldRef.save();
		DojutsuSlotInventory.markDirty(player);
		DojutsuSlotInventory.syncToClient(player);
		return true;
	}

	/**
	 * Delegates to ProcedureUtils.livingEntityLookingAt with 0.45 and no filter; callers handle a
	 * null result.
	 */
	private static LivingEntity target(ServerPlayer player, double range) {
		return ProcedureUtils.livingEntityLookingAt(player, range, 0.45, null);
	}

	/**
	 * Cooldown is checked first, chakra second, and the cooldown is written only after chakra was
	 * paid, so a failed payment starts no cooldown. Example: cost 1000 for a non-owner charges
	 * 3000; when the player's f_35937_ flag is set nothing is charged.
	 */
	private static boolean begin(ServerPlayer player, ItemStack eye, String ability, double chakra, long cooldown) {
		long now = player.m_9236_().m_46467_();
		String key = "NYDODynamicCooldown_" + ability;
		long until = eye.m_41784_().m_128454_(key);
		if (until > now) {
			// Remaining amount divided by 20 with integer division, e.g. 45 remaining shows 2.
			player.m_5661_(Component.m_237110_("chattext.cooldown.formatted", (until - now) / 20), true);
			return false;
		}
		// Non-owners pay triple chakra
		double realCost = (eye.m_41720_() instanceof ItemDojutsu.Base dojutsu && dojutsu.isOwner(eye, player)) ? chakra : chakra * 3.0D;
		if (!player.m_150110_().f_35937_ && !Chakra.pathway(player).consume(realCost)) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.not_enough_chakra"), true);
			return false;
		}
		eye.m_41784_().m_128356_(key, now + cooldown);
		return true;
	}

	/**
	 * Skipped when the player's f_35937_ flag is set or the item is not ItemSharingan.Base.
	 */
	private static void strain(ServerPlayer player, ItemStack eye, int amount) {
		if (!player.m_150110_().f_35937_ && eye.m_41720_() instanceof ItemSharingan.Base sharingan) {
			sharingan.damageByJutsuUse(eye, player, amount);
		}
	}

	/**
	 * Shared by kuroyume and tsukuyomi; the duration doubles as the cooldown passed to begin().
	 */
	private static void genjutsu(ServerPlayer player, ItemStack eye, String id, double range, double chakra, int duration, float damage, int strain) {
		LivingEntity target = target(player, range);
		if (target == null || target == player) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.dynamic_dojutsu.eye_contact"), true);
			return;
		}
		if (!begin(player, eye, id, chakra, duration)) {
			return;
		}
		// When the sage defense handles the genjutsu, chakra and cooldown are already spent, and
		// strain falls to a third with a floor of 1, e.g. 50 gives 16 and 60 gives 20.
		if (SageGenjutsuDefense.handleOcularGenjutsu(player, target, duration)) {
			player.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_12049_,
					SoundSource.PLAYERS, 0.8F, 1.25F);
			strain(player, eye, Math.max(1, strain / 3));
			return;
		}
		// Tsukuyomi uses amplifier 8 on this effect, every other id uses 4.
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, id.equals("tsukuyomi") ? 8 : 4));
		target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 3));
		NydoBlindness.apply(target, duration, 0, false, true);
		target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, duration, 0));
		target.m_6469_(player.m_269291_().m_269104_(player, player), damage);
		// The end value is computed from the target's level, not the caster's.
		CompoundTag visual = new CompoundTag();
		visual.m_128356_(GENJUTSU_UNTIL, target.m_9236_().m_46467_() + duration);
		visual.m_128359_(GENJUTSU_TYPE, id);
		ProcedureSync.EntityNBTTag.setAndSync(target, visual);
		if ("tsukuyomi".equals(id)) {
			NydoGenjutsuCinematic.show(player, target, NydoGenjutsuCinematic.TSUKUYOMI);
		}
		player.m_284548_().m_8767_(ParticleTypes.f_123789_, target.m_20185_(), target.m_20188_(), target.m_20189_(), id.equals("tsukuyomi") ? 80 : 45, 0.5D, 0.6D, 0.5D, 0.04D);
		player.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_12049_, SoundSource.PLAYERS, 1.0F, id.equals("tsukuyomi") ? 0.55F : 0.75F);
		strain(player, eye, strain);
	}

	/**
	 * Direct use from a slot passes true and skips the learned check; the forbidden path passes
	 * false and needs the learned_izanami flag. After success the caster's active eye is
	 * sacrificed.
	 */
	private static void izanami(ServerPlayer player, ItemStack eye, boolean naoriNatural) {
		LivingEntity victim = target(player, 15D);
		if (victim == null || victim == player) {
			return;
		}
		if (!naoriNatural && !player.getPersistentData().m_128471_("learned_izanami")) {
			return;
		}
		if (!begin(player, eye, "izanami", 1500, 1800)) {
			return;
		}
		CompoundTag data = victim.getPersistentData();
		// With 600 ticks and the level handler snapping back when the count is a multiple of 40,
		// the victim is returned to this spot 15 times: at 600, 560, down to 40.
		data.m_128405_(IZANAMI_TICKS, 600);
		data.m_128347_(IZANAMI_X, victim.m_20185_());
		data.m_128347_(IZANAMI_Y, victim.m_20186_());
		data.m_128347_(IZANAMI_Z, victim.m_20189_());
		victim.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 600, 1));
		sacrificeActiveEye(player);
	}

	/**
	 * Cooldown and chakra are spent before the scroll exists; if the inventory add fails the
	 * scroll is dropped instead, and no strain is applied.
	 */
	private static void transcribeIzanami(ServerPlayer player, ItemStack eye) {
		if (!begin(player, eye, "transcribe_izanami", 250, 36000)) {
			return;
		}
		ItemStack scroll = new ItemStack(ModItems.IZANAMI_SCROLL.get());
		if (!player.m_150109_().m_36054_(scroll)) {
			player.m_36176_(scroll, false);
		}
	}

	/**
	 * begin() runs only after a first target is found, so missing costs nothing. Sneaking costs
	 * 800 and hits up to 15 living entities within 12 of the first target's box for 8 each;
	 * standing costs 1000 and hits only the first target for 18.
	 */
	private static void raijin(ServerPlayer player, ItemStack eye) {
		LivingEntity first = target(player, 25D);
		if (first == null || !begin(player, eye, "raijin", player.m_6144_() ? 800 : 1000, 300)) {
			return;
		}
		List<LivingEntity> candidates = player.m_6144_() ? player.m_284548_().m_6443_(LivingEntity.class,
				first.m_20191_().m_82400_(12D), e -> e != player && e.m_6084_()) : List.of(first);
		int max = player.m_6144_() ? 15 : 1;
		int hit = 0;
		for (LivingEntity victim : candidates) {
			// Post-increment check: with max 15, counts 0 to 14 pass and the sixteenth candidate
			// breaks the loop.
			if (hit++ >= max) {
				break;
			}
			victim.m_6469_(player.m_269291_().m_269548_(), player.m_6144_() ? 8.0F : 18.0F);
			// One bolt per victim, placed at the victim and set with m_20874_(true) before being
			// added to the level.
			Entity lightning = EntityType.f_20465_.m_20615_(player.m_284548_());
			if (lightning != null) {
				lightning.m_20219_(victim.m_20182_());
				((LightningBolt) lightning).m_20874_(true);
				player.m_284548_().m_7967_(lightning);
			}
		}
		strain(player, eye, player.m_6144_() ? 40 : 20);
	}

	/**
	 * Every living entity within 10 of the player's box except the player is pushed away and takes
	 * 10 damage.
	 */
	private static void kuroHokai(ServerPlayer player, ItemStack eye) {
		if (!begin(player, eye, "kuro_hokai", 600, 240)) {
			return;
		}
		Vec3 origin = player.m_20182_();
		for (LivingEntity victim : player.m_284548_().m_6443_(LivingEntity.class,
				player.m_20191_().m_82400_(10D), e -> e != player && e.m_6084_())) {
			// Direction from caster to victim, normalized and scaled to 2.2; only its horizontal
			// parts are used, with a fixed upward 0.7.
			Vec3 push = victim.m_20182_().m_82546_(origin).m_82541_().m_82490_(2.2D);
			victim.m_5997_(push.f_82479_, 0.7D, push.f_82481_);
			victim.m_6469_(player.m_269291_().m_269104_(player, player), 10.0F);
		}
		player.m_284548_().m_8767_(ParticleTypes.f_123765_, player.m_20185_(), player.m_20186_() + 1.0D,
				player.m_20189_(), 160, 4D, 1D, 4D, 0.15D);
		player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS,
				1.2F, 0.55F);
		strain(player, eye, 50);
	}

	/**
	 * The clone check comes before begin(), so an active clone costs no chakra; strain applies
	 * only when createJutsu reports a clone was made.
	 */
	private static void limbo(ServerPlayer player, ItemStack eye, boolean dual) {
		if (!EntityLimboClone.getLimboClones(player).isEmpty()) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.dynamic_dojutsu.limbo_active"), true);
			return;
		}
		if (!begin(player, eye, dual ? "dual_limbo" : "limbo", dual ? 900 : 500, 400)) {
			return;
		}
		boolean created = new EntityLimboClone.Jutsu().createJutsu(eye, player, 1.0F);
		if (created) {
			strain(player, eye, dual ? 45 : 30);
		}
	}

	/**
	 * Needs at least 10 snapshots, i.e. 45 ticks of history at 5-tick spacing; with 40 kept, the
	 * oldest can be up to 195 ticks back. Health is clamped between 1 and m_21233_(), and the
	 * history is cleared so the next rewind needs 10 fresh snapshots.
	 */
	private static void timeRewind(ServerPlayer player, ItemStack eye) {
		ArrayDeque<Snapshot> history = REWIND.get(player.m_20148_());
		if (history == null || history.size() < 10) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.dynamic_dojutsu.rewind_not_ready"), true);
			return;
		}
		if (!begin(player, eye, "time_rewind", 2000, 1200)) {
			return;
		}
		// Oldest recorded state
		Snapshot snapshot = history.peekFirst();
		if (snapshot == null)
			return;
		player.m_6021_(snapshot.x, snapshot.y, snapshot.z);
		player.m_21153_(Math.max(1.0F, Math.min(player.m_21233_(), snapshot.health)));
		player.m_20256_(snapshot.motion);
		player.f_19789_ = 0;
		player.m_284548_().m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 100, 0.8D, 1.0D, 0.8D, 0.2D);
		strain(player, eye, 70);
		history.clear();
	}

	/**
	 * Sets a 600-tick KOTO_UNTIL on the target, which onAttack uses to cancel any attack whose
	 * source entity is that target.
	 */
	private static void kotoamatsukami(ServerPlayer player, ItemStack eye) {
		LivingEntity target = target(player, 20D);
		if (target == null || target == player) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.dynamic_dojutsu.eye_contact"), true);
			return;
		}
		if (!begin(player, eye, "kotoamatsukami", 2000, 3600)) {
			return;
		}
		ProcedureSync.EntityNBTTag.setAndSync(target, KOTO_UNTIL, target.m_9236_().m_46467_() + 600L);
		target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 600, 0));
		target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 600, 2));
		if (target instanceof ServerPlayer targetPlayer) {
			targetPlayer.m_5661_(Component.m_237115_("chattext.quavivel.dynamic_dojutsu.koto_victim"), true);
		}
		player.m_284548_().m_8767_(new DustParticleOptions(new Vector3f(0.75F, 0.0F, 0.0F), 1.5F),
				target.m_20185_(), target.m_20188_(), target.m_20189_(), 80, 0.5D, 0.5D, 0.5D, 0.02D);
		NydoGenjutsuCinematic.show(player, target, NydoGenjutsuCinematic.KOTOAMATSUKAMI);
		strain(player, eye, 70);
	}

	/**
	 * A target is optional: the fireball heads at the target's m_146892_() point from its own
	 * position, or along the player's m_20154_() when nothing is in range.
	 */
	private static void hinokagutsuchi(ServerPlayer player, ItemStack eye) {
		LivingEntity victim = target(player, 32D);
		if (!begin(player, eye, "hinokagutsuchi", 5000, 600)) {
			return;
		}
		EntityBigFireball fireball = new EntityBigFireball(ModEntities.KATON_FIREBALL.get(), player, 4.0F, true);
		fireball.setAmaterasu(true);
		fireball.setDamage(28.0F);
		Vec3 direction = victim != null ? victim.m_146892_().m_82546_(fireball.m_20182_()).m_82541_() : player.m_20154_();
		fireball.shoot(direction.f_82479_, direction.f_82480_, direction.f_82481_, 1.25F, 0.0F, true);
		player.m_284548_().m_7967_(fireball);
		player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.1F, 0.55F);
		strain(player, eye, 80);
	}

	/**
	 * Allies within 20 get one effect; all others get three and are counted, and the count goes
	 * into the chat message.
	 */
	private static void bishamonten(ServerPlayer player, ItemStack eye) {
		if (!begin(player, eye, "bishamonten", 1000, 240)) {
			return;
		}
		int affected = 0;
		for (LivingEntity victim : player.m_284548_().m_6443_(LivingEntity.class,
				player.m_20191_().m_82400_(20D), e -> e != player && e.m_6084_())) {
			if (victim.m_7307_(player)) {
				victim.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 1));
			} else {
				victim.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 400, 2));
				victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 2));
				victim.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 400, 0));
				affected++;
			}
		}
		player.m_5661_(Component.m_237110_("chattext.quavivel.dynamic_dojutsu.bishamonten", affected), true);
		strain(player, eye, 50);
	}

	/**
	 * Only non-allied ServerPlayers within 45 are drained; each loses 30% of its current chakra,
	 * e.g. 200 gives 60. The effect is applied even when nothing was drained, and the total is
	 * added to the caster and shown truncated to an int.
	 */
	private static void yachihoko(ServerPlayer player, ItemStack eye) {
		if (!begin(player, eye, "yachihoko", 2000, 2400)) {
			return;
		}
		double absorbed = 0;
		AABB area = player.m_20191_().m_82400_(45D);
		for (ServerPlayer victim : player.m_284548_().m_6443_(ServerPlayer.class, area,
				e -> e != player && e.m_6084_() && !e.m_7307_(player))) {
			double drain = Chakra.pathway(victim).getAmount() * 0.30D;
			if (drain > 0 && Chakra.pathway(victim).consume(drain)) {
				absorbed += drain;
			}
			victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 2));
		}
		if (absorbed > 0) {
			Chakra.pathway(player).add(absorbed);
		}
		player.m_5661_(Component.m_237110_("chattext.quavivel.dynamic_dojutsu.yachihoko", (int) absorbed), true);
		strain(player, eye, 60);
	}

	/**
	 * Izanagi wins when both flags are learned.
	 */
	private static void forbidden(ServerPlayer player, ItemStack eye) {
		if (player.getPersistentData().m_128471_("learned_izanagi")) {
			izanagi(player, eye);
		} else if (player.getPersistentData().m_128471_("learned_izanami")) {
			izanami(player, eye, false);
		} else {
			player.m_5661_(Component.m_237115_("chattext.quavivel.dynamic_dojutsu.forbidden_unknown"), true);
		}
	}

	/**
	 * The protection window lasts 200, the same as the cooldown. Position, health and the active
	 * eye's slot, or -1 without one, are saved for onDeath.
	 */
	private static void izanagi(ServerPlayer player, ItemStack eye) {
		if (!begin(player, eye, "izanagi", 2500, 200)) {
			return;
		}
		CompoundTag data = player.getPersistentData();
		data.m_128356_(IZANAGI_UNTIL, player.m_9236_().m_46467_() + 200L);
		data.m_128347_(IZANAGI_X, player.m_20185_());
		data.m_128347_(IZANAGI_Y, player.m_20186_());
		data.m_128347_(IZANAGI_Z, player.m_20189_());
		data.m_128350_(IZANAGI_HEALTH, player.m_21223_());
		DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getActiveRef(player);
		data.m_128405_(IZANAGI_SLOT, ref != null ? ref.slot() : -1);
		player.m_5661_(Component.m_237115_("chattext.quavivel.dynamic_dojutsu.izanagi_active"), true);
	}

	/**
	 * Syncs only when a non-empty stack came back, but the sacrifice message is sent either way.
	 */
	private static void sacrificeActiveEye(ServerPlayer player) {
		DojutsuSlotInventory.Eye active = DojutsuSlotInventory.getActiveEye(player);
		ItemStack sacrificed = DojutsuSlotInventory.sacrificeEquippedEye(player, active);
		if (!sacrificed.m_41619_()) {
			DojutsuSlotInventory.syncToClient(player);
		}
		player.m_5661_(Component.m_237115_("chattext.quavivel.dynamic_dojutsu.eye_sacrificed"), true);
	}

	/**
	 * Falls back to the active eye when the stored slot yields an empty stack, as for a slot saved
	 * as -1.
	 */
	private static void sacrificeStoredEye(ServerPlayer player, int slot) {
		ItemStack sacrificed = DojutsuSlotInventory.sacrificeStoredSlot(player, slot);
		if (sacrificed.m_41619_()) {
			sacrificeActiveEye(player);
			return;
		}
		DojutsuSlotInventory.syncToClient(player);
		player.m_5661_(Component.m_237115_("chattext.quavivel.dynamic_dojutsu.eye_sacrificed"), true);
	}

	/**
	 * Runs at END phase for server players; only the IZUNA and MADARA_EMS profiles record history,
	 * so other eyes leave their deque untouched.
	 */
	@SubscribeEvent
public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
	if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
		return;
	ItemStack active = DojutsuSlotInventory.getActiveDojutsu(player);
	// Record a rewind snapshot every 5 ticks, keeping the last 40
	if (active.m_41720_() instanceof ItemDynamicMangekyo.Base eye
			&& (eye.profile() == ItemDynamicMangekyo.Profile.IZUNA
					|| eye.profile() == ItemDynamicMangekyo.Profile.MADARA_EMS)
			&& player.f_19797_ % 5 == 0) {
		// Created lazily per UUID; new snapshots go to the tail and the head is trimmed, so the
		// head is the oldest.
		ArrayDeque<Snapshot> history = REWIND.computeIfAbsent(player.m_20148_(), id -> new ArrayDeque<>());
		history.addLast(new Snapshot(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_21223_(), player.m_20184_()));
		while (history.size() > 40) {
			history.removeFirst();
		}
	}
}

	/**
	 * Skips START phase and levels where m_5776_() is true, then counts down izanami for each
	 * player in the level.
	 */
	@SubscribeEvent
	public static void onLivingTick(TickEvent.LevelTickEvent event) {
		if (event.phase != TickEvent.Phase.END || event.level.m_5776_()) {
			return;
		}
		for (Player player : event.level.m_6907_()) {
			int ticks = player.getPersistentData().m_128451_(IZANAMI_TICKS);
			if (ticks <= 0) {
				continue;
			}
			player.getPersistentData().m_128405_(IZANAMI_TICKS, ticks - 1);
			// Uses the value before the decrement, so with 600 stored the first snap happens on
			// the very first pass.
			if ((ticks % 40) == 0) {
				player.m_6021_(player.getPersistentData().m_128459_(IZANAMI_X), player.getPersistentData().m_128459_(IZANAMI_Y), player.getPersistentData().m_128459_(IZANAMI_Z));
			}
		}
	}

	/**
	 * A pending izanagi cancels one death of a ServerPlayer, restores the saved health with a
	 * floor of 1, moves back to the saved spot and sacrifices the eye in the saved slot.
	 */
	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		CompoundTag data = player.getPersistentData();
		// A deadline equal to now still counts as active; removing it below keeps the save to one
		// use.
		if (data.m_128454_(IZANAGI_UNTIL) < player.m_9236_().m_46467_()) {
			return;
		}
		event.setCanceled(true);
		player.m_21153_(Math.max(1.0F, data.m_128457_(IZANAGI_HEALTH)));
		player.m_6021_(data.m_128459_(IZANAGI_X), data.m_128459_(IZANAGI_Y), data.m_128459_(IZANAGI_Z));
		data.m_128473_(IZANAGI_UNTIL);
		int sacrificedSlot = data.m_128451_(IZANAGI_SLOT);
		data.m_128473_(IZANAGI_SLOT);
		sacrificeStoredEye(player, sacrificedSlot);
		player.m_284548_().m_8767_(ParticleTypes.f_123767_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 120, 0.8D, 1.0D, 0.8D, 0.2D);
	}

	/**
	 * Cancels the attack when the damage source's entity is a LivingEntity whose KOTO_UNTIL is
	 * still ahead of its level's current value.
	 */
	@SubscribeEvent
	public static void onAttack(LivingAttackEvent event) {
		Entity attacker = event.getSource().m_7639_();
		if (attacker instanceof LivingEntity controlled && controlled.getPersistentData().m_128454_(KOTO_UNTIL) > controlled.m_9236_().m_46467_()) {
			event.setCanceled(true);
		}
	}

	/**
	 * Drops rewind history and clears key state for slots 1 to 3 so nothing carries over to the
	 * next login.
	 */
	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		REWIND.remove(event.getEntity().m_20148_());
		clearAllHeldKeys(event.getEntity());
	}

	/**
	 * Both the old and new player entities lose history and key state, so a respawn starts with an
	 * empty rewind and no keys marked down.
	 */
	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		REWIND.remove(event.getOriginal().m_20148_());
		REWIND.remove(event.getEntity().m_20148_());
		clearAllHeldKeys(event.getOriginal());
		clearAllHeldKeys(event.getEntity());
	}

	/**
	 * Clears only slots 1 to 3, the range covered on logout and clone.
	 */
	private static void clearAllHeldKeys(Player player) {
		for (int slot = 1; slot <= 3; slot++) {
			clearHeldKey(player, slot);
		}
	}

	/**
	 * One rewind point: position, health and motion captured together on a recording tick.
	 */
	private record Snapshot(double x, double y, double z, float health, Vec3 motion) {
	}
}
