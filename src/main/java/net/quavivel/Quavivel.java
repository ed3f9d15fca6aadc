/*
 * Holds the mod id, a version label and a shared logger as constants. The class cannot be
 * instantiated.
 */
package net.quavivel;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public final class Quavivel {
	public static final String MODID = "quavivel";
	public static final String VERSION = "5.6.1-selective-port";
	public static final Logger LOGGER = LogUtils.getLogger();

	private Quavivel() {}
}
