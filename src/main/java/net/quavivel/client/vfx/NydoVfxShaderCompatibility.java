/*
 * Decides whether an Iris-compatible shader pack is in use without a compile-time dependency. When
 * an oculus, iris or oculus_unlocked mod is loaded, it finds IrisApi by reflection and wraps its
 * isShaderPackInUse call in a supplier. The answer is probed once at class load and cached;
 * shaderPackActive reads the cache, while refresh re-probes and logs changes. Static fields
 * initialize in declaration order, so SHADER_LOADER_PRESENT must stay above the fields whose
 * initializers read it. Failures along the way answer true, which selects the vanilla-shader
 * fallback.
 */
package net.quavivel.client.vfx;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import net.minecraftforge.fml.ModList;
import net.quavivel.Quavivel;

/** Detects Oculus/Iris capability without adding a compile-time dependency. */
public final class NydoVfxShaderCompatibility {
    private static final boolean SHADER_LOADER_PRESENT = shaderLoaderPresent();
    private static final BooleanSupplier SHADER_PACK_PROBE = discoverProbe();
    /**
     * Null until the first refresh, so that call probes at once and always logs.
     */
    private static Boolean lastLoggedState;
    private static boolean cachedShaderPackActive = probeShaderPack();
    private static int refreshDelay;

    public static boolean shaderPackActive() {
        return cachedShaderPackActive;
    }

    static void refresh() {
        // After the first call, the counter limits probing to once per 20 calls: calls 2 to 20
        // return early, and call 21 reaches 20, probes and resets the counter.
        if (lastLoggedState != null && ++refreshDelay < 20) {
            return;
        }
        refreshDelay = 0;
        boolean active = probeShaderPack();
        cachedShaderPackActive = active;
        if (lastLoggedState == null || lastLoggedState != active) {
            lastLoggedState = active;
            Quavivel.LOGGER.info(
                    "NYDO VFX shaderpack compatibility path: {}",
                    active
                            ? "vanilla shader fallback (Iris/Oculus pack active)"
                            : "NYDO custom shaders (no shaderpack active)");
        }
    }

    private static boolean probeShaderPack() {
        if (!SHADER_LOADER_PRESENT) {
            return false;
        }
        try {
            return SHADER_PACK_PROBE.getAsBoolean();
        } catch (RuntimeException exception) {
            // Do not silently enable a custom shader against unknown shader-loader behavior.
            return true;
        }
    }

    private static boolean shaderLoaderPresent() {
        ModList mods = ModList.get();
        return mods.isLoaded("oculus") || mods.isLoaded("iris") || mods.isLoaded("oculus_unlocked");
    }

    private static BooleanSupplier discoverProbe() {
        if (!SHADER_LOADER_PRESENT) {
            return () -> false;
        }
        // Try the current Iris API package first, then the legacy one.
        String[] apiNames = {
                "net.irisshaders.iris.api.v0.IrisApi",
                "net.coderbot.iris.api.v0.IrisApi"
        };
        for (String apiName : apiNames) {
            try {
                // Loads the class without initializing it; getInstance is invoked once here, and
                // the returned supplier captures its result.
                Class<?> apiClass = Class.forName(apiName, false, NydoVfxShaderCompatibility.class.getClassLoader());
                Method getInstance = apiClass.getMethod("getInstance");
                Object api = getInstance.invoke(null);
                Method isShaderPackInUse = apiClass.getMethod("isShaderPackInUse");
                return () -> invokeProbe(api, isShaderPackInUse);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Try the next known public API location before using the conservative fallback.
            }
        }
        Quavivel.LOGGER.warn(
                "Iris/Oculus detected without a compatible IrisApi; NYDO VFX will use its conservative vanilla-shader fallback.");
        return () -> true;
    }

    private static boolean invokeProbe(Object api, Method method) {
        try {
            // A null or non-Boolean result counts as no pack in use.
            return Boolean.TRUE.equals(method.invoke(api));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // If the API call fails, prefer the vanilla-shader fallback over a potentially broken effect.
            return true;
        }
    }

    private NydoVfxShaderCompatibility() {
    }
}
