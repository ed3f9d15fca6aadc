// Stand-in for net.minecraft.tags.BlockTags (Minecraft 1.20.1): the vanilla Block tags the mod tests; each is named after its SRG field.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BlockTags {
    private static final ResourceKey<?> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("block"));

    public static final TagKey<Block> f_13029_ = create("f_13029_");
    public static final TagKey<Block> f_13035_ = create("f_13035_");
    public static final TagKey<Block> f_13041_ = create("f_13041_");
    public static final TagKey<Block> f_13055_ = create("f_13055_");
    public static final TagKey<Block> f_13061_ = create("f_13061_");
    public static final TagKey<Block> f_13073_ = create("f_13073_");
    public static final TagKey<Block> f_13082_ = create("f_13082_");
    public static final TagKey<Block> f_13090_ = create("f_13090_");
    public static final TagKey<Block> f_13095_ = create("f_13095_");
    public static final TagKey<Block> f_13098_ = create("f_13098_");
    public static final TagKey<Block> f_13102_ = create("f_13102_");
    public static final TagKey<Block> f_13104_ = create("f_13104_");
    public static final TagKey<Block> f_13106_ = create("f_13106_");
    public static final TagKey<Block> f_144266_ = create("f_144266_");
    public static final TagKey<Block> f_144267_ = create("f_144267_");
    public static final TagKey<Block> f_144274_ = create("f_144274_");
    public static final TagKey<Block> f_144282_ = create("f_144282_");
    public static final TagKey<Block> f_144284_ = create("f_144284_");
    public static final TagKey<Block> f_144285_ = create("f_144285_");
    public static final TagKey<Block> f_198156_ = create("f_198156_");
    public static final TagKey<Block> f_278411_ = create("f_278411_");

    private BlockTags() {
    }

    /**
     * Each key's path is the field's own name, such as minecraft:f_13029_, whereas the game's keys
     * carry readable tag paths, so ids compare and print differently.
     */
    private static TagKey<Block> create(String name) {
        return TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", name));
    }
}
