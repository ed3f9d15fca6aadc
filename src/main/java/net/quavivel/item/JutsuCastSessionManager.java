/*
 * Tracks one hand-sign cast session per living entity, keyed by UUID, holding an id, the cast
 * source and a stack. register adds or replaces, isRegistered and getStack answer only for the
 * same entity object and id, and unregister drops a session. At the end of each server tick every
 * matching session is checked, and ItemJutsu ends the cast when the stored cast is no longer
 * valid, or when a JUTSU_PACK cast belongs to something other than a ServerPlayer.
 */
package net.quavivel.item;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class JutsuCastSessionManager {
	/**
	 * Starts from System.nanoTime() and grows atomically, so ids within one run never repeat.
	 */
	private static final AtomicLong NEXT_SESSION_ID = new AtomicLong(System.nanoTime());
	private static final Map<UUID, Session> ACTIVE = new ConcurrentHashMap<>();

	private JutsuCastSessionManager() {
	}

	public static long nextSessionId() {
		return NEXT_SESSION_ID.incrementAndGet();
	}

	public static void register(LivingEntity entity, long sessionId, ItemJutsu.HandSignCastSource source, ItemStack stack) {
		if (entity == null || entity.m_9236_().m_5776_() || sessionId <= 0L) {
			return;
		}
		// A second register for the same UUID replaces the earlier session.
		ACTIVE.put(entity.m_20148_(), new Session(entity, sessionId, source, stack == null ? ItemStack.f_41583_ : stack.m_41777_()));
	}

	public static void unregister(@Nullable LivingEntity entity, long sessionId) {
		if (entity == null) {
			return;
		}
		Session session = ACTIVE.get(entity.m_20148_());
		if (session == null) {
			return;
		}
		// An id of zero or below removes whatever session the entity has; a positive id removes it
		// only on a match, so an older cast cannot end a newer one.
		if (sessionId <= 0L || session.sessionId == sessionId) {
			ACTIVE.remove(entity.m_20148_());
		}
	}

	public static boolean isRegistered(@Nullable LivingEntity entity, long sessionId) {
		if (entity == null || sessionId <= 0L) {
			return false;
		}
		Session session = ACTIVE.get(entity.m_20148_());
		// Checks object identity too, so another entity object with the same UUID does not match.
		return session != null && session.entity == entity && session.sessionId == sessionId;
	}

	public static ItemStack getStack(@Nullable LivingEntity entity, long sessionId) {
		if (entity == null) {
			return ItemStack.f_41583_;
		}
		Session session = ACTIVE.get(entity.m_20148_());
		if (session == null || session.entity != entity || session.sessionId != sessionId) {
			return ItemStack.f_41583_;
		}
		return session.stack.m_41777_();
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) {
			return;
		}
		// ConcurrentHashMap values can be iterated while entries change.
		for (Session session : ACTIVE.values()) {
			if (!isRegistered(session.entity, session.sessionId)) {
				continue;
			}
			if (!ItemJutsu.isStoredHandSignCastValid(session.entity)) {
				ItemJutsu.endHandSignCast(session.entity);
				continue;
			}
			if (session.source == ItemJutsu.HandSignCastSource.JUTSU_PACK && !(session.entity instanceof ServerPlayer)) {
				ItemJutsu.endHandSignCast(session.entity);
			}
		}
	}

	private record Session(LivingEntity entity, long sessionId, ItemJutsu.HandSignCastSource source, ItemStack stack) {
	}
}
