/*
 * Keeps tailed beasts visible around the client player, with extra handling when EntityCulling is
 * loaded. At each client tick end, onClientTick tries to add the beasts to EntityCulling's
 * whitelists, using a retry cooldown. It then scans a large box around the player and passes each
 * beast to forceVisible, which also clears EntityCulling's per-entity culled state. It turns
 * EntityCulling's skipEntityCulling on while a beast is in range and writes back the saved user
 * value otherwise. Static fields hold reflection handles, hook status and that saved value, and
 * reflection errors are swallowed.
 */
package net.quavivel.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.quavivel.Quavivel;
import net.quavivel.entity.EntityTailedBeast;
import net.quavivel.init.ModEntities;

/**
 * Keeps tailed beasts rendered at long range, hooking into EntityCulling via reflection when it is installed.
 */
public final class BijuRenderCompatibilityClient {
	/**
	 * The scan box grows the player's bounding box by this amount horizontally and by half of it,
	 * 512, vertically.
	 */
	private static final double VISIBILITY_SCAN_RANGE = 1024.0D;

	/**
	 * Set once a hook pass finishes without throwing; after that ensureEntityCullingWhitelist does
	 * nothing.
	 */
	private static boolean entityCullingHooked;
	/**
	 * Counts down by one per call while positive. It is set to 20 at the start of each attempt and
	 * to 100 after an attempt that throws.
	 */
	private static int entityCullingRetryCooldown;
	private static boolean cullableLookupDone;
	private static Class<?> cullableClass;
	private static Method setCulledMethod;
	private static Method setTimeoutMethod;
	private static Method setOutOfCameraMethod;
	/**
	 * Null until the option is first read; it is a Boolean so that null can mean no value recorded
	 * yet.
	 */
	private static Boolean originalEntityCullingSkipEntityCulling;

	@SubscribeEvent
	public void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}

		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
			// Outside a world the saved option, if one was recorded, is written back so
			// EntityCulling is left as the user had it.
			restoreEntityCullingIfNeeded(false);
			return;
		}

		ensureEntityCullingWhitelist();

		AABB scan = minecraft.f_91074_.m_20191_().m_82377_(VISIBILITY_SCAN_RANGE, VISIBILITY_SCAN_RANGE * 0.5D, VISIBILITY_SCAN_RANGE);
		boolean hasNearbyBijuu = false;
		// Every beast in the box is forced visible each tick, and the flag records whether at
		// least one was found.
		for (Entity entity : minecraft.f_91073_.m_6249_(minecraft.f_91074_, scan, candidate -> candidate instanceof EntityTailedBeast.Base)) {
			hasNearbyBijuu = true;
			forceVisible(entity);
		}
		// Runs on every tick in a world, so the option follows the scan: true while a beast is in
		// range, the saved value once none is.
		setEntityCullingEntitySkip(hasNearbyBijuu);
	}

	public static void forceVisible(Entity entity) {
		if (entity == null) {
			return;
		}
		entity.f_19811_ = true;
		clearEntityCullingState(entity);
	}

	private static void ensureEntityCullingWhitelist() {
		if (entityCullingHooked || !ModList.get().isLoaded("entityculling")) {
			return;
		}
		// Worked example: after a throw the cooldown is 100, so the next 100 calls only count down
		// and the 101st tries again.
		if (entityCullingRetryCooldown > 0) {
			entityCullingRetryCooldown--;
			return;
		}
		entityCullingRetryCooldown = 20;
		try {
			Class<?> baseClass = Class.forName("dev.tr7zw.entityculling.EntityCullingModBase", false, BijuRenderCompatibilityClient.class.getClassLoader());
			Field instanceField = baseClass.getField("instance");
			Object instance = instanceField.get(null);
			// With no instance yet, the pass ends with the cooldown at 20, so it is retried 21
			// calls later.
			if (instance == null) {
				return;
			}

			// The predicate is passed as a plain Function over any object and returns true only
			// for beasts, whatever their entity type.
			Method addDynamicEntityWhitelist = baseClass.getMethod("addDynamicEntityWhitelist", Function.class);
			Function<Object, Boolean> bijuuPredicate = object -> object instanceof EntityTailedBeast.Base;
			addDynamicEntityWhitelist.invoke(instance, bijuuPredicate);

			// Field names are spelled as in EntityCulling
			addStaticWhitelist(baseClass, instance, "entityWhistelist");
			addStaticWhitelist(baseClass, instance, "tickCullWhistelist");

			// addStaticWhitelist swallows its own errors, so a missing or non-set field still lets
			// the hook count as done.
			entityCullingHooked = true;
			Quavivel.LOGGER.info("Registered Quavivel Bijuu EntityCulling whitelist guard");
		} catch (Throwable throwable) {
			entityCullingRetryCooldown = 100;
		}
	}

	private static void setEntityCullingEntitySkip(boolean skip) {
		if (!ModList.get().isLoaded("entityculling")) {
			return;
		}
		try {
			Class<?> baseClass = Class.forName("dev.tr7zw.entityculling.EntityCullingModBase", false, BijuRenderCompatibilityClient.class.getClassLoader());
			Field instanceField = baseClass.getField("instance");
			Object instance = instanceField.get(null);
			if (instance == null) {
				return;
			}
			// config is read from a public field declared on the superclass of the base class.
			Field configField = baseClass.getSuperclass().getField("config");
			Object config = configField.get(instance);
			if (config == null) {
				return;
			}
			Field skipField = config.getClass().getField("skipEntityCulling");
			// Remember the user's setting once so it can be restored later
			if (originalEntityCullingSkipEntityCulling == null) {
				originalEntityCullingSkipEntityCulling = skipField.getBoolean(config);
			}
			// With skip false, the saved value is written back rather than false, so a user who
			// already had the option on keeps it on.
			if (skip) {
				skipField.setBoolean(config, true);
			} else {
				restoreEntityCullingIfNeeded(true);
			}
		} catch (Throwable ignored) {
		}
	}

	private static void restoreEntityCullingIfNeeded(boolean onlyIfKnown) {
		// With onlyIfKnown false the reflection lookups still run, but nothing is written until a
		// value has been saved.
		if (onlyIfKnown && originalEntityCullingSkipEntityCulling == null) {
			return;
		}
		if (!ModList.get().isLoaded("entityculling")) {
			return;
		}
		try {
			Class<?> baseClass = Class.forName("dev.tr7zw.entityculling.EntityCullingModBase", false, BijuRenderCompatibilityClient.class.getClassLoader());
			Object instance = baseClass.getField("instance").get(null);
			if (instance == null) {
				return;
			}
			Object config = baseClass.getSuperclass().getField("config").get(instance);
			if (config == null) {
				return;
			}
			if (originalEntityCullingSkipEntityCulling != null) {
				config.getClass().getField("skipEntityCulling").setBoolean(config, originalEntityCullingSkipEntityCulling);
			}
		} catch (Throwable ignored) {
		}
	}

	@SuppressWarnings("unchecked")
	private static void addStaticWhitelist(Class<?> baseClass, Object instance, String fieldName) {
		try {
			Field field = baseClass.getField(fieldName);
			Object value = field.get(instance);
			// Only a field holding a Set is changed. The cast assumes its elements are entity
			// types, and adding a type already present leaves the set unchanged.
			if (value instanceof Set<?> set) {
				Set<EntityType<?>> typedSet = (Set<EntityType<?>>) set;
				addBijuuType(typedSet, ModEntities.ONE_TAIL.get());
				addBijuuType(typedSet, ModEntities.TWO_TAILS.get());
				addBijuuType(typedSet, ModEntities.THREE_TAILS.get());
				addBijuuType(typedSet, ModEntities.FOUR_TAILS.get());
				addBijuuType(typedSet, ModEntities.FIVE_TAILS.get());
				addBijuuType(typedSet, ModEntities.SIX_TAILS.get());
				addBijuuType(typedSet, ModEntities.SEVEN_TAILS.get());
				addBijuuType(typedSet, ModEntities.EIGHT_TAILS.get());
				addBijuuType(typedSet, ModEntities.NINE_TAILS.get());
				addBijuuType(typedSet, ModEntities.TEN_TAILS.get());
				addBijuuType(typedSet, ModEntities.TEN_TAILS_SPLIT.get());
			}
		} catch (Throwable ignored) {
		}
	}

	private static void addBijuuType(Set<EntityType<?>> set, EntityType<?> type) {
		// Null types are skipped, so the set never receives null.
		if (type != null) {
			set.add(type);
		}
	}

	private static void clearEntityCullingState(Entity entity) {
		if (!lookupCullableInterface()) {
			return;
		}
		try {
			// Only entities implementing Cullable are touched. Culled is cleared, out-of-camera is
			// cleared when that method was found, and then setTimeout is called with no arguments.
			if (cullableClass.isInstance(entity)) {
				setCulledMethod.invoke(entity, Boolean.FALSE);
				if (setOutOfCameraMethod != null) {
					setOutOfCameraMethod.invoke(entity, Boolean.FALSE);
				}
				setTimeoutMethod.invoke(entity);
			}
		} catch (Throwable ignored) {
		}
	}

	private static boolean lookupCullableInterface() {
		// Later calls reuse the first result: the class and both required methods must be present,
		// while the optional method may be null.
		if (cullableLookupDone) {
			return cullableClass != null && setCulledMethod != null && setTimeoutMethod != null;
		}
		cullableLookupDone = true;
		// The done flag is set first, so a lookup made while the mod is absent, or one that fails,
		// is never repeated.
		if (!ModList.get().isLoaded("entityculling")) {
			return false;
		}
		try {
			cullableClass = Class.forName("dev.tr7zw.entityculling.versionless.access.Cullable", false, BijuRenderCompatibilityClient.class.getClassLoader());
			setCulledMethod = cullableClass.getMethod("setCulled", boolean.class);
			setTimeoutMethod = cullableClass.getMethod("setTimeout");
			// Optional: not every EntityCulling version has this method
			try {
				setOutOfCameraMethod = cullableClass.getMethod("setOutOfCamera", boolean.class);
			} catch (Throwable ignored) {
				setOutOfCameraMethod = null;
			}
			return true;
		} catch (Throwable ignored) {
			cullableClass = null;
			setCulledMethod = null;
			setTimeoutMethod = null;
			setOutOfCameraMethod = null;
			return false;
		}
	}
}
