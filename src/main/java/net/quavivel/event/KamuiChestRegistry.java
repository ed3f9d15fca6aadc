/*
 * Keeps one saved record per server that ties chest positions, packed into a long, to owner UUIDs,
 * along with a separate set of owners flagged as destroyed. link keeps at most one position per
 * owner, and consumeDestroyed reads and clears a flag in one call. Every method that changes a map
 * then calls m_77762_. load and m_7176_ carry both maps through the Links and Destroyed list tags.
 */
package net.quavivel.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class KamuiChestRegistry extends SavedData {
    private static final String DATA_NAME = "quavivel_kamuichests";
    private static final String KEY_LINKS = "Links";
    private static final String KEY_DESTROYED = "Destroyed";
    private static final String KEY_POS = "Pos";
    private static final String KEY_OWNER = "Owner";

    /**
     * Keyed by the packed position, and each position holds a single owner, so linking a position
     * that is already taken replaces its previous owner.
     */
    private final Map<Long, UUID> linkedChests = new HashMap<>();
    /**
     * Used as a set: the only value ever stored is TRUE, and only the presence of a key is read.
     */
    private final Map<UUID, Boolean> destroyedOwners = new HashMap<>();

    /**
     * Removing the owner's old link first keeps one chest per owner, and linking also clears any
     * pending destroyed flag for that owner.
     */
    public void link(BlockPos pos, UUID owner) {
        unlinkOwner(owner);
        linkedChests.put(pos.m_121878_(), owner);
        destroyedOwners.remove(owner);
        this.m_77762_();
    }

    @Nullable
    public UUID unlinkPos(BlockPos pos) {
        UUID owner = linkedChests.remove(pos.m_121878_());
        if (owner != null)
            this.m_77762_();
        return owner;
    }

    public void unlinkOwner(UUID owner) {
        if (linkedChests.values().removeIf(owner::equals))
            this.m_77762_();
    }

    @Nullable
    public UUID getOwnerAt(BlockPos pos) {
        return linkedChests.get(pos.m_121878_());
    }

    public boolean hasChest(UUID owner) {
        return linkedChests.containsValue(owner);
    }

    public void markDestroyed(UUID owner) {
        destroyedOwners.put(owner, Boolean.TRUE);
        this.m_77762_();
    }

    /**
     * Returns true once for each markDestroyed call, because the flag is removed as it is read, so
     * an immediate second call returns false.
     */
    public boolean consumeDestroyed(UUID owner) {
        boolean was = destroyedOwners.remove(owner) != null;
        if (was)
            this.m_77762_();
        return was;
    }

    /**
     * Entries are taken as stored, without the one-position-per-owner rule that link enforces.
     */
    public static KamuiChestRegistry load(CompoundTag tag) {
        KamuiChestRegistry reg = new KamuiChestRegistry();
        // 10 = compound tag type
        ListTag links = tag.m_128437_(KEY_LINKS, 10);
        for (int i = 0; i < links.size(); i++) {
            CompoundTag entry = links.m_128728_(i);
            reg.linkedChests.put(entry.m_128454_(KEY_POS), entry.m_128342_(KEY_OWNER));
        }
        ListTag destroyed = tag.m_128437_(KEY_DESTROYED, 10);
        for (int i = 0; i < destroyed.size(); i++) {
            CompoundTag entry = destroyed.m_128728_(i);
            reg.destroyedOwners.put(entry.m_128342_(KEY_OWNER), Boolean.TRUE);
        }
        return reg;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag links = new ListTag();
        for (Map.Entry<Long, UUID> e : linkedChests.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_(KEY_POS, e.getKey());
            entry.m_128362_(KEY_OWNER, e.getValue());
            links.add(entry);
        }
        tag.m_128365_(KEY_LINKS, links);

        ListTag destroyed = new ListTag();
        for (UUID owner : destroyedOwners.keySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_(KEY_OWNER, owner);
            destroyed.add(entry);
        }
        tag.m_128365_(KEY_DESTROYED, destroyed);
        return tag;
    }

    /**
     * The level is used only to reach its server, so the result does not depend on which level of
     * that server is passed.
     */
    public static KamuiChestRegistry get(ServerLevel anyLevel) {
        return anyLevel.m_7654_().m_129783_().m_8895_().m_164861_(KamuiChestRegistry::load, KamuiChestRegistry::new,
                DATA_NAME);
    }
}
