/*
 * Keeps per-player power state in the player's Forge persistent data and applies it through event
 * handlers. The controlled set is a comma-joined UUID string under CONTROL, capped at six, and
 * each member has its own offset stored as three values under a key built from its UUID. Each
 * tick, the tick handler re-reads that string and places every live controlled entity at the
 * user's coordinates plus the stored offset. CONTRACT and FUTURE are countdowns lowered once per
 * player tick. The hurt and death handlers cancel events for any entity in an online player's
 * controlled set, or for a player whose countdown is positive. crush relies on chat having already
 * stored the player's latest raw message under NAME.
 */
package com.sysalix.voidscythe.v6.system;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class PowerEventHandler {
	private static final String CONTROL = "V6MakimaControl";
	private static final String OFFSET = "V6MakimaOffset";
	private static final String NAME = "V6MakimaSpokenName";
	private static final String CONTRACT = "V6MakimaContract";
	private static final String FUTURE = "V6AlmightyFuture";

	public static void toggleControl(ServerPlayer user, LivingEntity target) {
		// Looking steeply upward releases every controlled entity.
		if (user.m_146909_() < -60.0F) {
			releaseAll(user);
			user.m_5661_(Component.m_237113_("All controlled subjects released."), true);
			return;
		}
		if (target == null)
			return;
		// The list is parsed fresh from the stored string, so the add below only counts once
		// saveControlledIds writes it back.
		List<UUID> ids = controlledIds(user);
		if (ids.contains(target.m_20148_())) {
			user.m_5661_(Component.m_237113_(target.m_7755_().getString() + " is already controlled."),
					true);
			return;
		}
		// The duplicate check comes first, so re-targeting a held entity reports "already
		// controlled" even at the cap. With five ids stored, the add goes through and the message
		// reads "(6/6)".
		if (ids.size() >= 6) {
			user.m_5661_(Component.m_237113_("Control limit reached: 6/6."), true);
			return;
		}
		ids.add(target.m_20148_());
		saveControlledIds(user, ids);
		// The offset is captured only once, here, so the tick handler holds the target at this
		// same relative placement until release.
		Vec3 offset = target.m_20182_().m_82546_(user.m_20182_());
		String offsetKey = offsetKey(target.m_20148_());
		user.getPersistentData().m_128347_(offsetKey + "X", offset.f_82479_);
		user.getPersistentData().m_128347_(offsetKey + "Y", offset.f_82480_);
		user.getPersistentData().m_128347_(offsetKey + "Z", offset.f_82481_);
		user.m_5661_(
				Component.m_237113_(target.m_7755_().getString() + " is under your control (" + ids.size() + "/6)."),
				true);
	}

	public static void crush(ServerPlayer user) {
		// The sacrifice is the first live entry in stored order, not the most recently controlled
		// one.
		LivingEntity sacrifice = controlled(user);
		String spoken = user.getPersistentData().m_128461_(NAME).trim();
		LivingEntity victim = findNamed(user, spoken);
		if (sacrifice == null || victim == null) {
			user.m_5661_(
					Component.m_237113_("Control someone and say the target's exact name in chat first."), true);
			return;
		}
		// Emptying the controlled set before the m_6074_ calls means isControlled no longer
		// matches these entities, so the death handler will not cancel a resulting death.
		releaseAll(user);
		// Clearing NAME stops one chat message from being used for a second crush.
		user.getPersistentData().m_128473_(NAME);
		sacrifice.m_6074_();
		// The spoken name can resolve to the sacrifice itself, and this check skips a second call
		// in that case.
		if (victim != sacrifice)
			victim.m_6074_();
	}

	public static void activateContract(ServerPlayer user) {
		user.getPersistentData().m_128405_(CONTRACT, 6000);
		user.m_5661_(Component.m_237113_("Contract active for five minutes."), true);
	}

	public static void alterFuture(ServerPlayer user, int ticks) {
		// The value is stored unchecked, and a zero or negative one leaves FUTURE inactive because
		// hurt tests for greater than zero.
		user.getPersistentData().m_128405_(FUTURE, ticks);
	}

	@SubscribeEvent
	public static void chat(ServerChatEvent event) {
		// Every chat message overwrites NAME, so only the latest one counts; crush trims it before
		// lookup.
		event.getPlayer().getPersistentData().m_128359_(NAME, event.getRawText());
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer user))
			return;
		tickDown(user, CONTRACT);
		tickDown(user, FUTURE);
		// Ids whose entity is gone or dead are skipped here but stay stored, so they still count
		// toward the six-entry cap.
		for (UUID id : controlledIds(user)) {
			Entity entity = user.m_284548_().m_8791_(id);
			if (entity instanceof LivingEntity target && target.m_6084_()) {
				String offsetKey = offsetKey(id);
				target.m_6021_(user.m_20185_() + user.getPersistentData().m_128459_(offsetKey + "X"),
						user.m_20186_() + user.getPersistentData().m_128459_(offsetKey + "Y"),
						user.m_20189_() + user.getPersistentData().m_128459_(offsetKey + "Z"));
				target.m_146922_(user.m_146908_());
				target.m_146926_(user.m_146909_());
				target.m_20256_(user.m_20184_());
			}
		}
	}

	@SubscribeEvent
	public static void hurt(LivingHurtEvent event) {
		if (isControlled(event.getEntity())) {
			event.setCanceled(true);
			return;
		}
		// While FUTURE is positive, all damage to the player is cancelled, and a living source
		// entity is pushed away.
		if (event.getEntity() instanceof ServerPlayer user && user.getPersistentData().m_128451_(FUTURE) > 0) {
			event.setCanceled(true);
			if (event.getSource().m_7639_() instanceof LivingEntity attacker) {
				Vec3 away = attacker.m_20182_().m_82546_(user.m_20182_()).m_82541_().m_82490_(3.0);
				attacker.m_20334_(away.f_82479_, 1.0, away.f_82481_);
			}
		}
	}

	@SubscribeEvent
	public static void death(LivingDeathEvent event) {
		if (isControlled(event.getEntity())) {
			event.setCanceled(true);
			event.getEntity().m_21153_(event.getEntity().m_21233_());
			return;
		}
		// The contract is used up by the first death it prevents, because it is then set to zero.
		if (event.getEntity() instanceof ServerPlayer user && user.getPersistentData().m_128451_(CONTRACT) > 0) {
			event.setCanceled(true);
			// Math.max keeps the value passed at no less than 1.0.
			user.m_21153_(Math.max(1.0F, user.m_21233_()));
			user.m_21219_();
			user.getPersistentData().m_128405_(CONTRACT, 0);
		}
	}

	private static LivingEntity controlled(ServerPlayer user) {
		for (UUID id : controlledIds(user)) {
			Entity entity = user.m_284548_().m_8791_(id);
			if (entity instanceof LivingEntity living && living.m_6084_())
				return living;
		}
		return null;
	}

	/**
	 * Each call parses the stored list of every online player, so the cost of each hurt or death
	 * event grows with the player count.
	 */
	private static boolean isControlled(LivingEntity entity) {
		if (!(entity.m_9236_() instanceof ServerLevel level))
			return false;
		for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
			if (controlledIds(player).contains(entity.m_20148_()))
				return true;
		}
		return false;
	}

	private static LivingEntity findNamed(ServerPlayer user, String name) {
		// A blank name gives null, so crush with no prior chat falls through to the hint message.
		if (name.isBlank())
			return null;
		ServerPlayer player = user.f_8924_.m_6846_().m_11255_(name);
		if (player != null)
			return player;
		// Players are matched first, then every entity in each level by display name, ignoring
		// case; the first match wins.
		for (ServerLevel level : user.f_8924_.m_129785_()) {
			for (Entity entity : level.m_8583_()) {
				if (entity instanceof LivingEntity living
						&& living.m_7755_().getString().equalsIgnoreCase(name))
					return living;
			}
		}
		return null;
	}

	private static void tickDown(ServerPlayer user, String key) {
		int value = user.getPersistentData().m_128451_(key);
		// The value stops at zero and never goes negative.
		if (value > 0)
			user.getPersistentData().m_128405_(key, value - 1);
	}

	private static List<UUID> controlledIds(ServerPlayer user) {
		List<UUID> ids = new ArrayList<>();
		String saved = user.getPersistentData().m_128461_(CONTROL);
		if (!saved.isBlank()) {
			for (String value : saved.split(",")) {
				try {
					ids.add(UUID.fromString(value));
				} catch (IllegalArgumentException ignored) {
				}
			}
		}
		return ids;
	}

	private static void saveControlledIds(ServerPlayer user, List<UUID> ids) {
		user.getPersistentData().m_128359_(CONTROL, ids.stream().map(UUID::toString).collect(Collectors.joining(",")));
	}

	private static String offsetKey(UUID id) {
		// For example, an id with its four dashes removed gives OFFSET plus 32 hex digits, and
		// callers append X, Y or Z.
		return OFFSET + id.toString().replace("-", "");
	}

	private static void releaseAll(ServerPlayer user) {
		// The ids must be read before CONTROL is removed, or their offset keys would be left
		// behind with nothing pointing to them.
		for (UUID id : controlledIds(user)) {
			String key = offsetKey(id);
			user.getPersistentData().m_128473_(key + "X");
			user.getPersistentData().m_128473_(key + "Y");
			user.getPersistentData().m_128473_(key + "Z");
		}
		user.getPersistentData().m_128473_(CONTROL);
	}

	private PowerEventHandler() {
	}
}
