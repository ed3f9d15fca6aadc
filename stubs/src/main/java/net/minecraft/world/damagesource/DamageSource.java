// Stand-in for net.minecraft.world.damagesource.DamageSource (Minecraft 1.20.1): a damage type plus the entities and place it came from.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }
    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) { this(type, directEntity, causingEntity, null); }
    public DamageSource(Holder<DamageType> type, Vec3 position) { this(type, null, null, position); }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    public Entity m_7640_() { return directEntity; }
    public Entity m_7639_() { return causingEntity; }
    public String m_19385_() { return type.m_203334_().msgId(); }
    public Holder<DamageType> m_269415_() { return type; }
    public boolean m_276093_(net.minecraft.resources.ResourceKey<DamageType> key) { return type.m_203565_(key); }
    /** Damage-type tags come from data packs; none are loaded on this host, so no tag holds any type. */
    public boolean m_269533_(TagKey<DamageType> tag) { return false; }
    public boolean m_19390_() { return causingEntity instanceof Player p && p.m_150110_().f_35937_; }
    public Vec3 m_7270_() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.m_20182_() : null;
    }

    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
