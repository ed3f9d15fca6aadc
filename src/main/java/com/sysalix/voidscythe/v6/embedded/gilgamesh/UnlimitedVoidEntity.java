/*
 * Creates a temporary domain at its owner's position. On the first server update it records the
 * blocks in a sphere of radius OUTER, hollows and floors the interior, closes it with a shell, and
 * moves nearby living entities onto the floor. Each later update applies effects to others within
 * RADIUS, plus periodic damage, until the counter passes 1404 or the owner goes offline, dies or
 * switches domain type. The recorded blocks are written back once, either then or on removal. They
 * are also saved with the entity, so a reloaded domain can still restore them.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.quavivel.item.ItemJutsu;

final class UnlimitedVoidEntity extends Entity {
    /**
     * RADIUS is the effect reach, and the air interior ends at RADIUS - 1 = 19; OUTER = 21 bounds
     * the scanned sphere, so the shell is the band between 19 and 21 blocks from the center.
     */
    private static final int RADIUS = 20;
    private static final int OUTER = 21;
    private UUID ownerId;
    /**
     * built and restored together make each block change happen once: restore does nothing before
     * build has run, and nothing a second time.
     */
    private boolean built;
    private boolean restored;
    /**
     * Insertion-ordered map from each position to the state it had before build; restore writes
     * the entries back in the same scan order and then empties the map.
     */
    private final Map<BlockPos, BlockState> backup = new LinkedHashMap<>();

    UnlimitedVoidEntity(EntityType<? extends UnlimitedVoidEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    /**
     * Keeps the owner's UUID rather than the player object, so the owner is looked up again on
     * every update and can still be found after a reload.
     */
    UnlimitedVoidEntity(Level level, ServerPlayer owner) {
        this(GilgameshExpansionEntities.UNLIMITED_VOID.get(), level);
        this.ownerId = owner.m_20148_();
        m_146884_(owner.m_20182_());
    }

    boolean ownedBy(ServerPlayer player) {
        // A domain with no recorded owner belongs to nobody, so this returns false instead of
        // failing on the null.
        return ownerId != null && ownerId.equals(player.m_20148_());
    }

    @Override
    protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All block and effect work is server-only, and an entity without an owner never builds
        // anything.
        if (m_9236_().f_46443_ || !(m_9236_() instanceof ServerLevel server) || ownerId == null) {
            return;
        }
        // Building happens on the first update rather than in the constructor; the saved Built
        // flag stops it from running again after a reload.
        if (!built) {
            build(server);
        }
        ServerPlayer owner = server.m_7654_().m_6846_().m_11259_(this.ownerId);
        // An offline owner yields 0, which is neither accepted type, although the null test below
        // already ends the domain in that case.
        int domainType = owner == null ? 0 : owner.getPersistentData().m_128451_("gilgamesh_expansion:domain_type");
        // The domain only persists for its owner while the matching domain type is active
        if (this.f_19797_ > 1404 || owner == null || !owner.m_6084_() || (domainType != 1 && domainType != 3)) {
            // restore runs before m_146870_, so the blocks go back while this entity is still in
            // the level; if m_142687_ runs afterwards, the restored flag turns its restore call
            // into a no-op.
            restore(server);
            m_146870_();
            return;
        }
        // Every effect lasts 40 counts and is reapplied on each update, so the effects stay on
        // only while the domain exists and lapse shortly after it ends.
        owner.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 40, 0, false, false, false));
        // The owner and dead entities are excluded; the query box is a cube, so the distance test
        // below trims its corners.
        for (LivingEntity target : server.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(RADIUS), e -> e != owner && e.m_6084_())) {
            // 400.0 equals RADIUS * RADIUS (20 * 20), the same cutoff build uses when moving
            // entities.
            if (target.m_20280_(this) > 400.0D) {
                continue;
            }
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 40, 0, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 40, 2, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 2, false, true));
            // Damage is applied only when the counter is a multiple of 40, such as 40, 80 and so
            // on up to 1400, before the 1404 cutoff.
            if (this.f_19797_ % 40 == 0) {
                target.f_19802_ = 0;
                target.m_6469_(ItemJutsu.causeJutsuDamage(owner, owner), 2.0F);
            }
        }
    }

    private void build(ServerLevel server) {
        // groundY is the top floor layer, one below the center block; entities are later placed at
        // groundY + 1, the center's own height.
        BlockPos center = m_20183_();
        int groundY = center.m_123342_() - 1;

        // Back up every block in the sphere, hollow out the inside above the floor and close it with a shell
        for (BlockPos scan : BlockPos.m_121940_(center.m_7918_(-OUTER, -OUTER, -OUTER), center.m_7918_(OUTER, OUTER, OUTER))) {
            BlockPos pos = scan.m_7949_();
            double dx = pos.m_123341_() - center.m_123341_();
            double dy = pos.m_123342_() - center.m_123342_();
            double dz = pos.m_123343_() - center.m_123343_();
            // Positions farther than OUTER (squared, 441) lie outside the sphere; a position where
            // m_7702_ returns non-null is left untouched and not backed up, so restore never
            // writes there.
            if (dx * dx + dy * dy + dz * dz > OUTER * OUTER || server.m_7702_(pos) != null) {
                continue;
            }
            BlockState old = server.m_8055_(pos);
            // Every position that passes is recorded, even when its state stays the same, so
            // restore rewrites the whole sphere.
            this.backup.put(pos, old);
            BlockState replacement = old;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // Worked cases from the center: dy = -1 lies at groundY, so dist 1 gets the f_50375_
            // floor; dy = 5 gets f_50016_; dx = 20 has dist 20, past 19, so it becomes shell.
            if (dist <= RADIUS - 1) {
                BlockState floor = horizontal <= RADIUS && pos.m_123342_() <= groundY ? Blocks.f_50375_.m_49966_() : Blocks.f_50016_.m_49966_();
                replacement = floor;
            } else if (dist <= OUTER) {
                replacement = Blocks.f_50375_.m_49966_();
            }
            // Unchanged positions skip the write, and their backup entry later restores the same
            // state.
            if (replacement != old) {
                server.m_7731_(pos, replacement, 2);
            }
        }
        // Set only after the whole sphere is scanned, so restore always works from a finished
        // backup.
        this.built = true;
        for (LivingEntity living : server.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(RADIUS), e -> e.m_20280_(this) <= 400.0D)) {
            // Only the height changes, and x and z are kept, so each entity ends up standing on
            // the floor directly below or above where it was.
            living.m_6021_(living.m_20185_(), groundY + 1, living.m_20189_());
            living.f_19789_ = 0.0F;
        }
    }

    private void restore(ServerLevel server) {
        // Nothing is written back if build never ran, and repeated calls from the update and from
        // m_142687_ do nothing after the first.
        if (this.restored || !this.built) {
            return;
        }
        for (Map.Entry<BlockPos, BlockState> entry : this.backup.entrySet()) {
            server.m_7731_(entry.getKey(), entry.getValue(), 2);
        }
        this.restored = true;
        // Clearing the map also means any later save stores an empty Backup list.
        this.backup.clear();
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // Removal still restores the blocks when the domain ends some way other than the update's
        // end check, provided this runs in a ServerLevel.
        if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel server) {
            restore(server);
        }
        super.m_142687_(reason);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A missing Owner leaves ownerId null, which makes the update return early, so such a
        // domain never builds and restores only through removal.
        if (tag.m_128403_("Owner")) {
            this.ownerId = tag.m_128342_("Owner");
        }
        this.built = tag.m_128471_("Built");
        this.restored = tag.m_128471_("Restored");
        // 10 is the NBT compound type id, so only compound entries are read; each yields a
        // position and its saved state, rebuilt through the current level's block registry.
        ListTag list = tag.m_128437_("Backup", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entryTag = list.m_128728_(i);
            BlockPos pos = new BlockPos(entryTag.m_128451_("X"), entryTag.m_128451_("Y"), entryTag.m_128451_("Z"));
            BlockState state = NbtUtils.m_247651_(m_9236_().m_246945_(Registries.f_256747_), entryTag.m_128469_("State"));
            this.backup.put(pos, state);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Writes the same keys that m_7378_ reads (Owner, Built, Restored and Backup), and each
        // backup entry holds X, Y, Z and State.
        if (this.ownerId != null) {
            tag.m_128362_("Owner", this.ownerId);
        }
        tag.m_128379_("Built", this.built);
        tag.m_128379_("Restored", this.restored);
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, BlockState> entry : this.backup.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128405_("X", entry.getKey().m_123341_());
            entryTag.m_128405_("Y", entry.getKey().m_123342_());
            entryTag.m_128405_("Z", entry.getKey().m_123343_());
            entryTag.m_128365_("State", NbtUtils.m_129202_(entry.getValue()));
            list.add(entryTag);
        }
        tag.m_128365_("Backup", list);
    }
}
