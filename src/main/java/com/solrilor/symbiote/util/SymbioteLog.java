/*
 * Static logging wrapper: callers pass SLF4J-style {} placeholders followed by their arguments.
 */
package com.solrilor.symbiote.util;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/** The symbiote part's logger. */
public final class SymbioteLog {
    private static final Logger LOGGER = LogUtils.getLogger();

    private SymbioteLog() {}

    public static void debug(String format, Object... args) {
        // Messages are written at info level.
        LOGGER.info(format, args);
    }
}
