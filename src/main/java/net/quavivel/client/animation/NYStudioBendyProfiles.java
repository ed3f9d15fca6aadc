/*
 * Loads bend keyframe profiles from JSON files whose names end in ".nydo_bendy.json", keeps them
 * in a static map keyed by animation id without its namespace, and samples a per-bone bend vector
 * at a given time. Loading is lazy: the first call to hasProfile, profile or loadedCount runs
 * ensureLoaded, and reload clears the map and scans again. The export folder is read before the
 * preferred folder, so a preferred profile replaces an exported one with the same key.
 * Profile.sample wraps or limits the time and picks the first bone that matchesBone accepts;
 * BoneProfile.sample then interpolates between that bone's time-sorted keys.
 */
package net.quavivel.client.animation;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.Quavivel;

@OnlyIn(Dist.CLIENT)
public final class NYStudioBendyProfiles {
	private static final Gson GSON = new Gson();
	/**
	 * Keys are normalizeAnimation results, so "quavivel:kick" and "kick" reach the same entry; all
	 * state here is static and shared.
	 */
	private static final Map<String, Profile> PROFILES = new HashMap<>();
	/**
	 * Set before scanning, so a folder that fails to load is not retried until reload is called.
	 */
	private static boolean loaded;
	private static int loadedCount;

	private NYStudioBendyProfiles() {
	}

	/**
	 * Like profile, this triggers loading on first use; a null id is looked up as "".
	 */
	public static boolean hasProfile(String animationId) {
		ensureLoaded();
		return PROFILES.containsKey(normalizeAnimation(animationId));
	}

	/**
	 * Returns null when no loaded profile has this key.
	 */
	public static Profile profile(String animationId) {
		ensureLoaded();
		return PROFILES.get(normalizeAnimation(animationId));
	}

	public static int loadedCount() {
		ensureLoaded();
		return loadedCount;
	}

	/**
	 * Created on first load if absent, unlike the export folder.
	 */
	public static Path preferredProfileFolder() {
		return gameDir().resolve("config").resolve("quavivel").resolve("animation_studio").resolve("bendy");
	}

	public static Path studioExportFolder() {
		return gameDir().resolve("config").resolve("nydoanimstudio").resolve("exports");
	}

	/**
	 * Clearing the flag first is what makes ensureLoaded scan again instead of returning at once.
	 */
	public static void reload() {
		loaded = false;
		PROFILES.clear();
		ensureLoaded();
	}

	private static void ensureLoaded() {
		if (loaded) {
			return;
		}
		loaded = true;
		PROFILES.clear();
		loadedCount = 0;
		// The order matters: later puts overwrite earlier ones, so a profile in the preferred
		// folder wins over an export with the same animation key.
		loadFolder(studioExportFolder(), false);
		loadFolder(preferredProfileFolder(), true);
		loadedCount = PROFILES.size();
		if (loadedCount > 0) {
			Quavivel.LOGGER.info("NYDO Animation Studio Bendy profiles loaded: {}", loadedCount);
		}
	}

	/**
	 * authoritative only decides whether a missing folder is created; any error while walking is
	 * logged and ends that folder's scan, keeping profiles already added.
	 */
	private static void loadFolder(Path folder, boolean authoritative) {
		try {
			if (!Files.exists(folder)) {
				if (authoritative) {
					Files.createDirectories(folder);
				}
				return;
			}
			// The walk is recursive, and sorting the paths fixes the load order, so when two files
			// share an animation key the later path wins.
			try (Stream<Path> stream = Files.walk(folder)) {
				stream.filter(Files::isRegularFile)
						.filter(path -> path.getFileName().toString().endsWith(".nydo_bendy.json"))
						.sorted()
						.forEach(NYStudioBendyProfiles::loadProfile);
			}
		} catch (Exception ex) {
			Quavivel.LOGGER.warn("Could not load NYDO Animation Studio Bendy folder {}: {}", folder, ex.toString());
		}
	}

	private static void loadProfile(Path path) {
		// Each file has its own try, so one bad file is logged and skipped without stopping the
		// rest of the folder.
		try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			JsonElement rootElement = JsonParser.parseReader(reader);
			if (!rootElement.isJsonObject()) {
				return;
			}
			Profile profile = parse(rootElement.getAsJsonObject(), path);
			// Profiles without an animation name or without a single usable bone are dropped.
			if (profile != null && !profile.animation().isBlank() && !profile.bones().isEmpty()) {
				PROFILES.put(normalizeAnimation(profile.animation()), profile);
			}
		} catch (Exception ex) {
			Quavivel.LOGGER.warn("Invalid NYDO Animation Studio Bendy profile {}: {}", path, ex.toString());
		}
	}

	private static Profile parse(JsonObject root, Path source) {
		String animation = string(root, "animation", "");
		if (animation.isBlank()) {
			return null;
		}
		// "length" is preferred over "animation_length", defaulting to 1; the 0.05 floor keeps the
		// loop modulo away from tiny divisors, so a length of 0 becomes 0.05.
		float length = Math.max(0.05F, number(root, "length", number(root, "animation_length", 1.0F)));
		// loop defaults to true when the key is absent.
		boolean loop = !root.has("loop") || root.get("loop").getAsBoolean();
		// Insertion order is kept because Profile.sample returns the first matching bone; if two
		// names normalize to the same key, the later value replaces the earlier one in the earlier
		// position.
		Map<String, BoneProfile> bones = new LinkedHashMap<>();
		if (root.has("bones") && root.get("bones").isJsonObject()) {
			JsonObject boneRoot = root.getAsJsonObject("bones");
			for (Map.Entry<String, JsonElement> boneEntry : boneRoot.entrySet()) {
				if (!boneEntry.getValue().isJsonObject()) {
					continue;
				}
				BoneProfile bone = parseBone(boneEntry.getValue().getAsJsonObject());
				if (bone != null && !bone.bendKeys().isEmpty()) {
					bones.put(normalizeBone(boneEntry.getKey()), bone);
				}
			}
		}
		return new Profile(animation, length, loop, bones, source);
	}

	private static BoneProfile parseBone(JsonObject object) {
		if (!object.has("bend")) {
			return null;
		}
		// Only the "bend" channel is read; other channels on a bone are ignored.
		List<Key> keys = parseChannel(object.get("bend"));
		if (keys.isEmpty()) {
			return null;
		}
		// BoneProfile.sample assumes keys in ascending time.
		keys.sort(Comparator.comparingDouble(Key::time));
		return new BoneProfile(keys);
	}

	private static List<Key> parseChannel(JsonElement element) {
		List<Key> keys = new ArrayList<>();
		if (element == null || element.isJsonNull()) {
			return keys;
		}
		// A bare array is one constant key at time 0.
		if (element.isJsonArray()) {
			keys.add(parseVector(element.getAsJsonArray(), 0.0F));
			return keys;
		}
		if (!element.isJsonObject()) {
			return keys;
		}
		JsonObject object = element.getAsJsonObject();
		// Object keys are times as strings such as "0.25"; keys that do not parse as floats are
		// skipped.
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			float time;
			try {
				time = Float.parseFloat(entry.getKey());
			} catch (NumberFormatException ignored) {
				continue;
			}
			Key key = parseKey(entry.getValue(), time);
			if (key != null) {
				keys.add(key);
			}
		}
		return keys;
	}

	private static Key parseKey(JsonElement element, float time) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		if (element.isJsonArray()) {
			return parseVector(element.getAsJsonArray(), time);
		}
		if (element.isJsonObject()) {
			JsonObject object = element.getAsJsonObject();
			if (object.has("vector") && object.get("vector").isJsonArray()) {
				return parseVector(object.getAsJsonArray("vector"), time);
			}
		}
		return null;
	}

	/**
	 * Missing components default to 0, so [0.2] gives (0.2, 0, 0).
	 */
	private static Key parseVector(JsonArray array, float time) {
		float x = array.size() > 0 ? array.get(0).getAsFloat() : 0.0F;
		float y = array.size() > 1 ? array.get(1).getAsFloat() : 0.0F;
		float z = array.size() > 2 ? array.get(2).getAsFloat() : 0.0F;
		return new Key(time, x, y, z);
	}

	private static Path gameDir() {
		Minecraft mc = Minecraft.m_91087_();
		return mc.f_91069_.toPath();
	}

	private static String string(JsonObject object, String key, String fallback) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
	}

	private static float number(JsonObject object, String key, float fallback) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsFloat() : fallback;
	}

	/**
	 * Drops everything up to the first colon, so "quavivel:kick" and "kick" share a key.
	 */
	private static String normalizeAnimation(String animationId) {
		if (animationId == null) {
			return "";
		}
		String value = animationId.trim();
		int colon = value.indexOf(':');
		return colon >= 0 ? value.substring(colon + 1) : value;
	}

	/**
	 * Known aliases are lower-cased into snake_case, so "RightArm" becomes "right_arm"; any other
	 * name is only trimmed and keeps its case.
	 */
	public static String normalizeBone(String bone) {
		if (bone == null || bone.isBlank()) {
			return "";
		}
		return switch (bone.trim().toLowerCase(Locale.ROOT)) {
			case "body" -> "body";
			case "torso" -> "torso";
			case "head" -> "head";
			case "rightarm", "right_arm" -> "right_arm";
			case "leftarm", "left_arm" -> "left_arm";
			case "rightleg", "right_leg" -> "right_leg";
			case "leftleg", "left_leg" -> "left_leg";
			case "rightitem", "right_item" -> "right_item";
			case "leftitem", "left_item" -> "left_item";
			default -> bone.trim();
		};
	}

	/**
	 * Both names are normalized first; failing that, the camelCase form of each is compared with
	 * the other's raw name.
	 */
	public static boolean matchesBone(String authoredBone, String runtimeBone) {
		if (runtimeBone == null) {
			return false;
		}
		String authored = normalizeBone(authoredBone);
		String runtime = normalizeBone(runtimeBone);
		if (authored.equals(runtime)) {
			return true;
		}
		return playerAnimatorName(authored).equals(runtimeBone) || playerAnimatorName(runtime).equals(authoredBone);
	}

	/**
	 * Names without a camelCase form come back as given, with null becoming "".
	 */
	private static String playerAnimatorName(String bone) {
		return switch (normalizeBone(bone)) {
			case "right_arm" -> "rightArm";
			case "left_arm" -> "leftArm";
			case "right_leg" -> "rightLeg";
			case "left_leg" -> "leftLeg";
			case "right_item" -> "rightItem";
			case "left_item" -> "leftItem";
			default -> bone == null ? "" : bone;
		};
	}

	public record Profile(String animation, float length, boolean loop, Map<String, BoneProfile> bones, Path source) {
		public Key sample(String runtimeBone, float timeSeconds) {
			float t = timeSeconds;
			// Looping wraps time into [0, length): with length 2, time 5.5 gives 1.5, and time
			// -0.5 gives -0.5 from Java's % and then 1.5 after adding length.
			if (loop && length > 0.001F) {
				t %= length;
				if (t < 0.0F) {
					t += length;
				}
			} else {
				t = Mth.m_14036_(t, 0.0F, length);
			}
			// The first matching bone in insertion order wins; null means no bone matched.
			for (Map.Entry<String, BoneProfile> entry : bones.entrySet()) {
				if (matchesBone(entry.getKey(), runtimeBone)) {
					return entry.getValue().sample(t);
				}
			}
			return null;
		}
	}

	public record BoneProfile(List<Key> bendKeys) {
		public Key sample(float time) {
			if (bendKeys.isEmpty()) {
				return null;
			}
			// Before the first key the first vector is held, stamped with the requested time.
			if (time <= bendKeys.get(0).time) {
				return bendKeys.get(0).at(time);
			}
			Key last = bendKeys.get(bendKeys.size() - 1);
			if (time >= last.time) {
				return last.at(time);
			}
			Key previous = bendKeys.get(0);
			// Finds the first key at or after the time; with keys (0, y 0) and (1, y 0.2), time
			// 0.5 interpolates between them.
			for (int i = 1; i < bendKeys.size(); i++) {
				Key next = bendKeys.get(i);
				if (time <= next.time) {
					return Key.lerp(previous, next, time);
				}
				previous = next;
			}
			return last.at(time);
		}
	}

	public record Key(float time, float x, float y, float z) {
		public Key at(float newTime) {
			return new Key(newTime, x, y, z);
		}

		public static Key lerp(Key a, Key b, float time) {
			// The floor on span prevents division by zero when two keys share a time.
			float span = Math.max(0.0001F, b.time - a.time);
			float t = Mth.m_14036_((time - a.time) / span, 0.0F, 1.0F);
			return new Key(time,
					Mth.m_14179_(t, a.x, b.x),
					Mth.m_14179_(t, a.y, b.y),
					Mth.m_14179_(t, a.z, b.z));
		}

		/**
		 * Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o instanceof Key key) {
				return Float.compare(key.time, time) == 0 && Float.compare(key.x, x) == 0
						&& Float.compare(key.y, y) == 0 && Float.compare(key.z, z) == 0;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return Objects.hash(time, x, y, z);
		}
	}
}
