// Stand-in for net.minecraft.world.damagesource.DamageSources (Minecraft 1.20.1): makes damage sources keyed by damage type.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> damageTypes;
    private final DamageSource generic, magic, wither, fellOutOfWorld, inFire, onFire, lightningBolt, inWall, drown, fall, cramming;

    public DamageSources(RegistryAccess access) {
        this.damageTypes = access.m_175515_(Registries.f_268580_);
        this.generic = source(DamageTypes.f_268433_);
        this.magic = source(DamageTypes.f_268515_);
        this.wither = source(DamageTypes.f_268641_);
        this.fellOutOfWorld = source(DamageTypes.f_268724_);
        this.inFire = source(DamageTypes.f_268631_);
        this.onFire = source(DamageTypes.f_268468_);
        this.lightningBolt = source(DamageTypes.f_268450_);
        this.inWall = source(DamageTypes.f_268612_);
        this.drown = source(DamageTypes.f_268722_);
        this.fall = source(DamageTypes.f_268671_);
        this.cramming = source(DamageTypes.f_268526_);
    }

    private DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(damageTypes.m_246971_(key)); }
    private DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(damageTypes.m_246971_(key), direct, causing); }

    public DamageSource m_269264_() { return generic; }
    public DamageSource m_269425_() { return magic; }
    public DamageSource m_269251_() { return wither; }
    public DamageSource m_269341_() { return fellOutOfWorld; }
    public DamageSource m_269548_() { return inFire; }
    public DamageSource m_269549_() { return onFire; }
    public DamageSource m_269109_() { return lightningBolt; }
    public DamageSource m_269063_() { return inWall; }
    public DamageSource m_268989_() { return fall; }
    public DamageSource m_269318_() { return cramming; }
    public DamageSource m_269325_() { return drown; }
    public DamageSource m_269318_(Entity direct, Entity causing) { return m_269036_(direct, causing); }
    public DamageSource m_269387_() { return magic; }

    public DamageSource m_269075_(Player player) { return source(DamageTypes.f_268464_, player, player); }
    public DamageSource m_269333_(LivingEntity mob) { return source(DamageTypes.f_268566_, mob, mob); }
    public DamageSource m_269285_(LivingEntity mob) { return source(DamageTypes.f_268737_, mob, mob); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return source(DamageTypes.f_268511_, direct, causing); }
    /**
     * Uses player_explosion only when the causing entity is a Player; the game uses it whenever
     * both entities are non-null.
     */
    public DamageSource m_269036_(Entity direct, Entity causing) { return source(causing instanceof Player ? DamageTypes.f_268448_ : DamageTypes.f_268565_, direct, causing); }
    public DamageSource m_269390_(Entity direct, Entity causing) { return source(DamageTypes.f_268679_, direct, causing); }
    public DamageSource m_269299_(Entity direct, LivingEntity causing) { return source(DamageTypes.f_268534_, direct, causing); }
    public DamageSource m_269374_(Entity attacker) { return source(DamageTypes.f_268493_, attacker, attacker); }
}
