/*
 * Switches Distant Horizons LOD rendering off while a cinematic asks for it and hands the setting
 * back afterwards. It reaches that mod only through reflection, so it loads without Distant
 * Horizons present. sync is the entry point: true applies the override once, and false or reset
 * releases it. The option object is found through DhApi$Delayed.configs, then graphics(), then
 * renderingEnabled(), and is cached. Static flags record whether the override is active and
 * whether a warning has already been logged.
 */
package net.quavivel.client.cinematic;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quavivel.Quavivel;

final class NydoDistantHorizonsCinematicCompat {
	private static final String DELAYED_API_CLASS = "com.seibel.distanthorizons.api.DhApi$Delayed";
	/**
	 * Set only after setValue(false) succeeds, and cleared only after a successful release. It
	 * makes repeated sync(true) calls no-ops and makes release skip work when nothing was applied.
	 */
	private static boolean applied;
	/**
	 * Set only when the API class is missing. Other reflective errors leave it false, so the
	 * lookup is retried on later calls.
	 */
	private static boolean unavailable;
	private static boolean failureReported;
	private static Object renderingEnabled;

	static void sync(boolean shouldSuppressLods) {
		if (!shouldSuppressLods) {
			release();
			return;
		}
		if (!applied) {
			apply();
		}
	}

	static void reset() {
		release();
	}

	private static void apply() {
		Object option = renderingOption();
		if (option == null) {
			return;
		}
		if (!setValue(option, Boolean.FALSE)) {
			reportFailure("Distant Horizons rejected the temporary cinematic LOD override", null);
			return;
		}
		applied = true;
	}

	private static void release() {
		if (!applied) {
			return;
		}
		Object option = renderingEnabled != null ? renderingEnabled : renderingOption();
		if (option == null) {
			return;
		}
		try {
			// A Boolean false result leaves applied true so a later release retries. A null or
			// non-Boolean result counts as success.
			Object result = invokeNoArgs(option, "clearValue");
			if (result instanceof Boolean success && !success) {
				reportFailure("Distant Horizons rejected releasing the cinematic override", null);
				return;
			}
			applied = false;
		} catch (ReflectiveOperationException exception) {
			// Any reflective error from clearValue, including a missing method, falls back to
			// setting the value to null.
			if (setValue(option, null)) {
				applied = false;
			} else {
				reportFailure("Failed to release the temporary Distant Horizons cinematic override", exception);
			}
		}
	}

	private static Object renderingOption() {
		if (renderingEnabled != null) {
			return renderingEnabled;
		}
		if (unavailable) {
			return null;
		}
		try {
			ClassLoader loader = NydoDistantHorizonsCinematicCompat.class.getClassLoader();
			// Passing false looks the class up without initializing it.
			Class<?> delayed = Class.forName(DELAYED_API_CLASS, false, loader);
			Field configsField = delayed.getField("configs");
			Object configs = configsField.get(null);
			// A null here or for graphics returns without caching, so the next call walks the
			// chain again.
			if (configs == null) {
				return null;
			}
			Object graphics = invokeNoArgs(configs, "graphics");
			if (graphics == null) {
				return null;
			}
			renderingEnabled = invokeNoArgs(graphics, "renderingEnabled");
			return renderingEnabled;
		} catch (ClassNotFoundException exception) {
			unavailable = true;
			return null;
		} catch (ReflectiveOperationException exception) {
			reportFailure("Could not access the Distant Horizons cinematic compatibility API", exception);
			return null;
		}
	}

	private static Object invokeNoArgs(Object target, String name) throws ReflectiveOperationException {
		// getMethod finds only public methods declared on, or inherited by, the runtime class.
		Method method = target.getClass().getMethod(name);
		return method.invoke(target);
	}

	private static boolean setValue(Object target, Boolean value) {
		try {
			Method method = target.getClass().getMethod("setValue", Object.class);
			Object result = method.invoke(target, value);
			// A void or non-Boolean return comes back as null or another object, and counts as
			// success.
			return !(result instanceof Boolean success) || success;
		} catch (NoSuchMethodException ignored) {
			// Without a setValue(Object), the first public one-parameter setValue in getMethods
			// order is tried.
			for (Method method : target.getClass().getMethods()) {
				if ("setValue".equals(method.getName()) && method.getParameterCount() == 1) {
					try {
						Object result = method.invoke(target, value);
						return !(result instanceof Boolean success) || success;
					} catch (IllegalAccessException | InvocationTargetException exception) {
						reportFailure("Could not update the Distant Horizons cinematic override", exception);
						return false;
					}
				}
			}
			reportFailure("Distant Horizons does not expose a cinematic rendering override", null);
			return false;
		} catch (IllegalAccessException | InvocationTargetException exception) {
			reportFailure("Could not update the Distant Horizons cinematic override", exception);
			return false;
		}
	}

	private static void reportFailure(String message, Exception exception) {
		// The flag is never cleared, so only one warning is logged for the whole session,
		// whichever failure happens first.
		if (failureReported) {
			return;
		}
		failureReported = true;
		if (exception == null) {
			Quavivel.LOGGER.warn(message);
		} else {
			Quavivel.LOGGER.warn(message, exception);
		}
	}

	private NydoDistantHorizonsCinematicCompat() {
	}
}
