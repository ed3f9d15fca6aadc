// Stand-in for net.minecraft.world.entity.ai.targeting.TargetingConditions (Minecraft 1.20.1): range and filter for choosing a target.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0D;
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) { this.isCombat = isCombat; }

    public static TargetingConditions m_148352_() { return new TargetingConditions(true); }

    public TargetingConditions m_26883_(double range) { this.range = range; return this; }
    public TargetingConditions m_26888_(Predicate<LivingEntity> selector) { this.selector = selector; return this; }

    public boolean m_26885_(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.m_6084_() || target.m_5833_()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (attacker == null) return true;
        if (isCombat && (attacker.m_7307_(target))) return false;
        // Minecraft also scales the range by the target's visibility (at least 2 blocks) and
        // checks line of sight.
        return range < 0.0D || attacker.m_20280_(target) <= range * range;
    }
}
