// Stand-in for net.minecraft.world.entity.TamableAnimal (Minecraft 1.20.1): an animal a player can tame; it keeps its owner UUID.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private UUID ownerUUID;
    private boolean tame, orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    @Override public UUID m_21805_() { return ownerUUID; }
    public void m_21816_(UUID owner) { this.ownerUUID = owner; }
    public boolean m_21824_() { return tame; }
    public void m_7105_(boolean tame) { this.tame = tame; }
    /**
     * Minecraft also fires the tame-animal advancement trigger for a server player here; this stub
     * only sets tame and owner.
     */
    public void m_21828_(net.minecraft.world.entity.player.Player player) {
        m_7105_(true);
        m_21816_(player.m_20148_());
    }
    public boolean m_21827_() { return orderedToSit; }
    public void m_21839_(boolean sit) { this.orderedToSit = sit; }
    public boolean m_21830_(LivingEntity entity) { return entity == m_269323_(); }

    @Override
    public boolean m_7307_(Entity other) {
        if (m_21824_()) {
            LivingEntity owner = m_269323_();
            if (other == owner) return true;
            if (owner != null) return owner.m_7307_(other);
        }
        return super.m_7307_(other);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        tag.m_128379_("Sitting", orderedToSit);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) { this.ownerUUID = tag.m_128342_("Owner"); this.tame = true; }
        this.orderedToSit = tag.m_128471_("Sitting");
    }
}
