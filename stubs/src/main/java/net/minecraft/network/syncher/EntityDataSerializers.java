// Stand-in for net.minecraft.network.syncher.EntityDataSerializers (Minecraft 1.20.1): the value kinds the mod syncs.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class EntityDataSerializers {
    /** BYTE */
    public static final EntityDataSerializer<Byte> f_135027_ = new EntityDataSerializer<>("byte", v -> v);
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>("int", v -> v);
    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>("float", v -> v);
    /** STRING */
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>("string", v -> v);
    /** ITEM_STACK */
    public static final EntityDataSerializer<ItemStack> f_135033_ = new EntityDataSerializer<>("item_stack", v -> v);
    /** COMPOUND_TAG */
    public static final EntityDataSerializer<CompoundTag> f_135042_ = new EntityDataSerializer<>("compound_tag", CompoundTag::m_6426_);
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>("boolean", v -> v);
    /** OPTIONAL_UUID */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>("optional_uuid", v -> v);

    public static final EntityDataSerializer<Integer> INT = f_135028_;
    public static final EntityDataSerializer<Boolean> BOOLEAN = f_135035_;
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = f_135041_;

    private EntityDataSerializers() {
    }
}
