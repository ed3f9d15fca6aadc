// Stand-in for net.minecraft.server.PlayerAdvancements (Minecraft 1.20.1): one player's advancement progress.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) { }

    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> {
            AdvancementProgress p = new AdvancementProgress();
            p.m_8198_(a.m_138329_());
            return p;
        });
    }

    /** Takes one criterion back; true if it was granted. */
    public boolean m_135998_(Advancement advancement, String criterion) {
        return m_135996_(advancement).m_8209_(criterion);
    }

    /** Grants one criterion; true if it was not yet granted. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        // Only progress changes here; the game also gives rewards and announces completion.
        return m_135996_(advancement).m_8196_(criterion);
    }
}
