package net.quavivel.ai;

import net.minecraft.server.level.ServerBossEvent;

/** Exposes an NPC's server-side boss bar. */
public interface NYDONpcBossBarHost {
    /**
     * Server-side boss event owned by the NPC.
     */
    ServerBossEvent nydoAIBossBar();
}
