/*
 * Keeps large Quavivel entities (tailed beasts, C4, the Buddha and its arms, Susanoo) from being
 * culled on the client. Each END-phase client tick, onClientTick first installs the entityculling
 * hooks and patches external culling config files. It then scans around the player with
 * isProtectedNarutoRenderEntity and flags every match through protectEntity. While any match
 * exists it forces entityculling's global skipEntityCulling on, and it writes the saved value back
 * once none remain. Static fields hold the hook state and the last count for the whole session.
 */
package net.quavivel.client;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Quavivel;
import net.quavivel.entity.EntityBuddha1000;
import net.quavivel.entity.EntityC4;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.entity.EntityTailedBeast;
import net.quavivel.entity.EntityTenTails;
import net.quavivel.init.ModEntities;

/**
 * Quavivel render firewall.
 *
 * <p>This class only protects vanilla/client entity rendering and Chloride/EntityCulling pre-filtering
 * for large Quavivel entities. It does NOT register a second RenderLevelStageEvent pass.</p>
 */
public final class LargeEntityRenderShieldClient {
	/**
	 * Horizontal half-width of the per-tick scan box around the player; the vertical half-height
	 * is the separate 768 in the scan box.
	 */
	private static final double SCAN_RANGE = 1024.0D;

	/**
	 * With 240 here, the debug line is logged on ticks 240, 480, 720 and so on, and only when at
	 * least one entity was protected on that tick.
	 */
	private static final int LOG_INTERVAL_TICKS = 240;

	/**
	 * Set once the activation message has been logged, so it appears at most once per session.
	 */
	private static boolean loggedActive;
	/**
	 * Becomes true only after ensureEntityCullingWhitelist gets through to its end; until then the
	 * hooks are retried every tick.
	 */
	private static boolean entityCullingHooked;
	/**
	 * Set before any other check in ensureExternalConfigWhitelists, so config files are touched at
	 * most once per session, even when patching fails.
	 */
	private static boolean configSafeguardTried;
	private static int tickCounter;
	private static int nearbyProtectedEntities;
	/**
	 * Holds entityculling's skipEntityCulling as read before this class first writes it; null
	 * means not yet read. It is never cleared, so every restore writes that first value back.
	 */
	private static Boolean originalEntityCullingSkipEntityCulling;

	@SubscribeEvent
	public void onClientTick(TickEvent.ClientTickEvent event) {
		// Only the END phase is handled, so the work runs once per tick rather than twice.
		if (event.phase != TickEvent.Phase.END) return;

		Minecraft minecraft = Minecraft.m_91087_();
		// Without a level or local player there is nothing to scan, so the count drops to zero and
		// the captured skip value, if any, is written back.
		if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
			nearbyProtectedEntities = 0;
			restoreEntityCullingIfNeeded(false);
			return;
		}

		// Both hook steps return quickly once done or when their mods are absent, so calling them
		// every tick is cheap.
		ensureEntityCullingWhitelist();
		ensureExternalConfigWhitelists();

		// The player's bounding box, widened by SCAN_RANGE on x and z and by 768 on y.
		AABB scan = minecraft.f_91074_.m_20191_().m_82377_(SCAN_RANGE, 768.0D, SCAN_RANGE);
		int protectedCount = 0;

		// The player is passed as the entity to leave out, and the method reference filters the
		// results down to protected entities.
		for (Entity entity : minecraft.f_91073_.m_6249_(
				minecraft.f_91074_,
				scan,
				LargeEntityRenderShieldClient::isProtectedNarutoRenderEntity
		)) {
			protectEntity(entity);
			protectedCount++;
		}

		nearbyProtectedEntities = protectedCount;
		// The global skip is on exactly while at least one protected entity was found this tick.
		setEntityCullingEntitySkip(protectedCount > 0);

		tickCounter++;
		if (tickCounter % LOG_INTERVAL_TICKS == 0 && protectedCount > 0) {
			Quavivel.LOGGER.debug("Quavivel render-culling firewall protecting {} critical entities", protectedCount);
		}

		// Logs only when one of the listed culling or rendering mods is loaded; with none loaded,
		// the check repeats every tick.
		if (!loggedActive && hasKnownExternalCullingStack()) {
			loggedActive = true;
			Quavivel.LOGGER.info(
					"Quavivel render-culling firewall active: normal entity-pass protection enabled for Bijuu/C4/Buddha/Susanoo entities; direct RenderLevelStage fallback disabled"
			);
		}
	}

	/**
	 * Mark one entity as render-visible/protected for the current vanilla entity-render pass.
	 */
	public static void protectEntity(Entity entity) {
		if (entity == null) return;

		// This is the per-entity flag that the fallback comment in setEntityCullingEntitySkip
		// calls noCulling; it is set again on every tick the entity is in range.
		entity.f_19811_ = true;

		BijuRenderCompatibilityClient.forceVisible(entity);
	}

	public static void markNormalRender(Entity entity) {
		protectEntity(entity);
	}

	public static boolean isProtectedNarutoRenderEntity(Entity entity) {
		// Entities that are null or that fail either the m_213877_ or the m_6084_ check are never
		// protected or counted.
		if (entity == null || entity.m_213877_() || !entity.m_6084_()) return false;
		// The Ten Tails split type is tested first, so it stays unprotected even if it also
		// matches one of the types below.
		if (entity instanceof EntityTenTails.EntitySplit) return false;

		return entity instanceof EntityTailedBeast.Base
				|| entity instanceof EntityC4.EC
				|| entity instanceof EntityBuddha1000.EC
				|| entity instanceof EntityBuddha1000.EntityArm
				|| entity instanceof EntitySusanooBase;
	}

	/**
	 * Only decides whether the activation message is logged; it gates none of the hooks.
	 */
	private static boolean hasKnownExternalCullingStack() {
		ModList mods = ModList.get();
		return mods.isLoaded("entityculling")
				|| mods.isLoaded("chloride")
				|| mods.isLoaded("embeddiumextras")
				|| mods.isLoaded("sodiumextras")
				|| mods.isLoaded("embeddium")
				|| mods.isLoaded("rubidium")
				|| mods.isLoaded("oculus")
				|| mods.isLoaded("immediatelyfast")
				|| mods.isLoaded("badoptimizations");
	}

	private static void ensureEntityCullingWhitelist() {
		if (entityCullingHooked || !ModList.get().isLoaded("entityculling")) return;

		try {
			// Looked up by name with initialize set to false and this class's loader, so nothing
			// links against entityculling at compile time.
			Class<?> baseClass = Class.forName(
					"dev.tr7zw.entityculling.EntityCullingModBase",
					false,
					LargeEntityRenderShieldClient.class.getClassLoader()
			);

			Object instance = baseClass.getField("instance").get(null);
			// A null singleton returns without setting entityCullingHooked, so the next tick
			// retries.
			if (instance == null) return;

			Method addDynamicEntityWhitelist = baseClass.getMethod("addDynamicEntityWhitelist", Function.class);
			// Accepts any object and reuses isProtectedNarutoRenderEntity, so the external
			// whitelist follows the same rules as the scan.
			Function<Object, Boolean> predicate = object ->
					object instanceof Entity entity && isProtectedNarutoRenderEntity(entity);
			addDynamicEntityWhitelist.invoke(instance, predicate);

			// Each helper swallows its own failures, so a missing field still lets the hook be
			// marked done.
			addEntityCullingTypeWhitelist(baseClass, instance, "entityWhistelist");
			addEntityCullingTypeWhitelist(baseClass, instance, "tickCullWhistelist");
			addEntityCullingConfigWhitelist(baseClass, instance);

			entityCullingHooked = true;
			Quavivel.LOGGER.info("Registered Quavivel critical-entity EntityCulling whitelist guard");
		} catch (Throwable ignored) {
			// EntityCulling is optional at runtime.
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void addEntityCullingTypeWhitelist(Class<?> baseClass, Object instance, String fieldName) {
		try {
			Field field = baseClass.getField(fieldName);
			Object value = field.get(instance);
			// A null or non-Set value leaves the field untouched.
			if (!(value instanceof java.util.Set)) return;

			java.util.Set set = (java.util.Set) value;
			for (EntityType<?> type : protectedEntityTypes()) {
				set.add(type);
			}
		} catch (Throwable ignored) {
			// Dynamic whitelist still covers these entities.
		}
	}

	private static void addEntityCullingConfigWhitelist(Class<?> baseClass, Object instance) {
		try {
			Object config = baseClass.getSuperclass().getField("config").get(instance);
			if (config == null) return;

			addStringSet(config, "entityWhitelist", protectedEntityIds());
			addStringSet(config, "tickCullingWhitelist", protectedEntityIds());
		} catch (Throwable ignored) {
			// Some EntityCulling versions/config wrappers do not expose the mutable set.
		}
	}

	/**
	 * Adds every value to a public Set field of the config; a missing, non-Set or unwritable field
	 * is silently skipped.
	 */
	private static void addStringSet(Object config, String fieldName, Set<String> valuesToAdd) {
		try {
			Field field = config.getClass().getField(fieldName);
			Object value = field.get(config);
			if (!(value instanceof java.util.Set)) return;

			@SuppressWarnings("unchecked")
			java.util.Set<String> set = (java.util.Set<String>) value;
			set.addAll(valuesToAdd);
		} catch (Throwable ignored) {
		}
	}

	private static void setEntityCullingEntitySkip(boolean skip) {
		if (!ModList.get().isLoaded("entityculling")) return;

		try {
			Class<?> baseClass = Class.forName(
					"dev.tr7zw.entityculling.EntityCullingModBase",
					false,
					LargeEntityRenderShieldClient.class.getClassLoader()
			);

			Object instance = baseClass.getField("instance").get(null);
			if (instance == null) return;

			Object config = baseClass.getSuperclass().getField("config").get(instance);
			if (config == null) return;

			Field skipField = config.getClass().getField("skipEntityCulling");
			// The original is captured before the first write; reading it later could return this
			// class's own true instead of the user's setting.
			if (originalEntityCullingSkipEntityCulling == null) {
				originalEntityCullingSkipEntityCulling = skipField.getBoolean(config);
			}

			if (skip) {
				skipField.setBoolean(config, true);
			} else {
				// Passes true so that nothing is written when no original was ever captured.
				restoreEntityCullingIfNeeded(true);
			}
		} catch (Throwable ignored) {
			// The per-entity noCulling flag and dynamic whitelist are still active.
		}
	}

	private static void restoreEntityCullingIfNeeded(boolean onlyIfKnown) {
		// With onlyIfKnown false this early exit is skipped, but the null check after the config
		// lookup still prevents a write without a captured value.
		if (onlyIfKnown && originalEntityCullingSkipEntityCulling == null) return;
		if (!ModList.get().isLoaded("entityculling")) return;

		try {
			Class<?> baseClass = Class.forName(
					"dev.tr7zw.entityculling.EntityCullingModBase",
					false,
					LargeEntityRenderShieldClient.class.getClassLoader()
			);

			Object instance = baseClass.getField("instance").get(null);
			if (instance == null) return;

			Object config = baseClass.getSuperclass().getField("config").get(instance);
			if (config == null || originalEntityCullingSkipEntityCulling == null) return;

			config.getClass().getField("skipEntityCulling").setBoolean(config, originalEntityCullingSkipEntityCulling);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Adds the protected entity ids to the entity whitelists in Chloride/Embeddium++/Sodium Extra config files.
	 * Runs at most once per session.
	 */
	private static void ensureExternalConfigWhitelists() {
		if (configSafeguardTried) return;
		configSafeguardTried = true;

		// Config files are only patched when one of these three mods is loaded.
		if (!ModList.get().isLoaded("chloride")
				&& !ModList.get().isLoaded("embeddiumextras")
				&& !ModList.get().isLoaded("sodiumextras")) {
			return;
		}

		try {
			Path configDir = FMLPaths.CONFIGDIR.get();
			if (!Files.isDirectory(configDir)) return;

			boolean patched = false;
			// The files are tried in this order, and each existing regular file is patched on its
			// own; using |= keeps going after one succeeds.
			for (Path candidate : List.of(
					configDir.resolve("embeddium++.toml"),
					configDir.resolve("chloride.toml"),
					configDir.resolve("chloride-client.toml"),
					configDir.resolve("sodium-extra-options.json")
			)) {
				if (Files.exists(candidate) && Files.isRegularFile(candidate)) {
					patched |= patchWhitelistFile(candidate);
				}
			}

			if (patched) {
				Quavivel.LOGGER.info(
						"Quavivel added large Quavivel entity IDs to external entity-distance culling whitelist. Restart once if Chloride was already loaded before this patch."
				);
			} else {
				// Reached when no candidate file exists or none needed a change, including when
				// every id is already present.
				Quavivel.LOGGER.warn(
						"Quavivel detected Chloride/Embeddium++ but could not patch its whitelist automatically. If large Quavivel entities stay invisible, add the large Quavivel entity IDs to the Entity Whitelist in the Chloride/Embeddium++ config."
				);
			}
		} catch (Throwable ex) {
			// Do not crash the client if an external config format changes.
		}
	}

	private static boolean patchWhitelistFile(Path path) throws IOException {
		String text = Files.readString(path, StandardCharsets.UTF_8);
		String patched = text;
		boolean changed = false;

		// Every key is tried in both TOML and JSON form; a form that does not occur leaves the
		// text as it is, and the file is written only if the final text differs.
		for (String id : protectedEntityIds()) {
			patched = patchTomlArray(patched, "Entity Whitelist", id);
			patched = patchTomlArray(patched, "entityWhitelist", id);
			patched = patchTomlArray(patched, "whitelist", id);
			patched = patchJsonArray(patched, "entityWhitelist", id);
			patched = patchJsonArray(patched, "whitelist", id);
		}

		if (!patched.equals(text)) {
			Files.writeString(path, patched, StandardCharsets.UTF_8);
			changed = true;
		}
		return changed;
	}

	private static String patchTomlArray(String text, String key, String value) {
		String quotedKey = "\"" + key + "\"";
		// Splits on any line break with limit -1 so that trailing empty lines survive; a changed
		// result is joined back with the platform line separator.
		String[] lines = text.split("\\R", -1);
		boolean changed = false;
		for (int i = 0; i < lines.length; i++) {
			String trimmed = lines[i].trim();
			// Matches only a bare or double-quoted key followed by " = [" with the closing bracket
			// on the same line, so arrays spread over several lines are left alone.
			if (!(trimmed.startsWith(key + " = [") || trimmed.startsWith(quotedKey + " = ["))) continue;
			if (!trimmed.contains("]")) continue;
			if (trimmed.contains(value)) continue;

			int close = lines[i].lastIndexOf(']');
			// Example: with id c:d, the line whitelist = ["a:b"] gets , "c:d" inserted before its
			// last ], giving whitelist = ["a:b", "c:d"]; a line ending in [] gets just "c:d".
			String insert = trimmed.endsWith("[]") ? "\"" + value + "\"" : ", \"" + value + "\"";
			lines[i] = lines[i].substring(0, close) + insert + lines[i].substring(close);
			changed = true;
		}
		return changed ? String.join(System.lineSeparator(), lines) : text;
	}

	private static String patchJsonArray(String text, String key, String value) {
		String marker = "\"" + key + "\"";
		// Only the first occurrence of the quoted key is patched, using the first [ after it and
		// the first ] after that.
		int keyIndex = text.indexOf(marker);
		if (keyIndex < 0) return text;
		int open = text.indexOf('[', keyIndex);
		int close = text.indexOf(']', open);
		if (open < 0 || close < 0) return text;
		// This is a substring check, so an id already present, even inside a longer id, leaves the
		// text unchanged.
		if (text.substring(open, close).contains(value)) return text;

		String inside = text.substring(open + 1, close).trim();
		// Example: [ ] trims to empty and becomes ["c:d"], while [ "a:b" ] becomes ["a:b", "c:d"],
		// losing the whitespace that was inside the brackets.
		String insert = inside.isEmpty() ? "\"" + value + "\"" : inside + ", \"" + value + "\"";
		return text.substring(0, open + 1) + insert + text.substring(close);
	}

	private static java.util.Set<EntityType<?>> protectedEntityTypes() {
		// The LinkedHashSet keeps this listing order and drops duplicates.
		java.util.Set<EntityType<?>> types = new LinkedHashSet<>();
		types.add(ModEntities.ONE_TAIL.get());
		types.add(ModEntities.TWO_TAILS.get());
		types.add(ModEntities.THREE_TAILS.get());
		types.add(ModEntities.FOUR_TAILS.get());
		types.add(ModEntities.FIVE_TAILS.get());
		types.add(ModEntities.SIX_TAILS.get());
		types.add(ModEntities.SEVEN_TAILS.get());
		types.add(ModEntities.EIGHT_TAILS.get());
		types.add(ModEntities.NINE_TAILS.get());
		types.add(ModEntities.TEN_TAILS.get());
		types.add(ModEntities.C4.get());
		types.add(ModEntities.BUDDHA_1000.get());
		types.add(ModEntities.BUDDHA_ARM.get());
		types.add(ModEntities.SUSANOO_SKELETON.get());
		types.add(ModEntities.SUSANOO_CLOTHED.get());
		types.add(ModEntities.SUSANOO_WINGED.get());
		return types;
	}

	private static Set<String> protectedEntityIds() {
		Set<String> ids = new LinkedHashSet<>();
		for (EntityType<?> type : protectedEntityTypes()) {
			ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
			// Types with no registry key are skipped instead of adding null.
			if (key != null) ids.add(key.toString());
		}
		return ids;
	}

	/**
	 * Count from the latest tick that had a level and player; zero otherwise.
	 */
	public static int getNearbyProtectedEntities() {
		return nearbyProtectedEntities;
	}
}
