// Stand-in for net.minecraft.advancements.Advancement (Minecraft 1.20.1): an advancement's id and the criteria that
// complete it (each inner array is a group of which one criterion must be met).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final String[][] requirements;

    public Advancement(ResourceLocation id, String[][] requirements) {
        this.id = id;
        this.requirements = requirements;
    }

    /** getId */
    public ResourceLocation m_138327_() { return id; }

    /** getRequirements */
    public String[][] m_138329_() { return requirements; }

    /**
     * Only the id, unlike vanilla's fuller text.
     */
    @Override public String toString() { return "SimpleAdvancement{id=" + id + '}'; }
}
