// Stand-in for net.minecraft.server.ServerAdvancementManager (Minecraft 1.20.1): the advancements loaded from data
// packs, by id.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }
    /** Adds an advancement (what loading its data pack file does). */
    public void add(Advancement advancement) { advancements.put(advancement.m_138327_(), advancement); }
}
