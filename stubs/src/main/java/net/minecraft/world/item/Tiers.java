// Stand-in for net.minecraft.world.item.Tiers (Minecraft 1.20.1): vanilla tool materials (uses, damage bonus).
package net.minecraft.world.item;

public enum Tiers implements Tier {
    IRON(250, 2.0F),
    GOLD(32, 0.0F),
    NETHERITE(2031, 4.0F);

    private final int uses;
    private final float damage;

    Tiers(int uses, float damage) { this.uses = uses; this.damage = damage; }

    @Override public int m_6609_() { return uses; }
    @Override public float m_6631_() { return damage; }
}
