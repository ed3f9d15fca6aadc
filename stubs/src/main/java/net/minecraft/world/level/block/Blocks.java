// Stand-in for net.minecraft.world.level.block.Blocks (Minecraft 1.20.1): the vanilla blocks the mod names, each
// with the game's hardness, explosion resistance and friction. Air has no shape; water and lava are liquids; plants
// are bushes without collision; fire has no collision and gives light 15; the rest are plain blocks.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

/**
 * Blocks here set only hardness, explosion resistance, friction and a few flags. The game's own
 * entries also set map colour and sound type, and many also require the correct tool, which
 * changes the break speed worked out in BlockBehaviour.
 */
public final class Blocks {
    public static final Block f_152498_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.3F, 0.3F));
    public static final Block f_152559_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(3.5F, 6.0F));
    public static final Block f_220855_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.2F, 0.2F));
    public static final Block f_49990_ = new LiquidBlock(Fluids.f_76193_, BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(100.0F, 100.0F).m_222994_().m_278788_().m_280170_());
    public static final Block f_49992_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.5F, 0.5F));
    public static final Block f_49993_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.5F, 0.5F));
    public static final Block f_49994_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.6F, 0.6F));
    public static final Block f_50016_ = new AirBlock();
    public static final Block f_49991_ = new LiquidBlock(Fluids.f_76195_, BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(100.0F, 100.0F).m_60953_(s -> 15).m_222994_().m_278788_().m_280170_());
    public static final Block f_49999_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 2.0F));
    public static final Block f_50083_ = new FireBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.0F, 0.0F).m_60953_(s -> 15).m_280170_().m_222994_());
    public static final Block f_50034_ = new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.0F, 0.0F).m_280170_());
    public static final Block f_50035_ = new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.0F, 0.0F).m_280170_());
    public static final Block f_50036_ = new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.0F, 0.0F).m_280170_());
    public static final Block f_50037_ = new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.0F, 0.0F).m_280170_());
    public static final Block f_50038_ = new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.0F, 0.0F).m_280170_());
    public static final Block f_50062_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.8F, 0.8F));
    public static final Block f_50069_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F));
    public static final Block f_50072_ = new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.0F, 0.0F).m_280170_());
    public static final Block f_50073_ = new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.0F, 0.0F).m_280170_());
    public static final Block f_50080_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(50.0F, 1200.0F));
    public static final Block f_50081_ = new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.0F, 0.0F));
    public static final Block f_50125_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.1F, 0.1F));
    public static final Block f_50128_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.4F, 0.4F));
    public static final Block f_50130_ = new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.0F, 0.0F));
    public static final Block f_50132_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 3.0F));
    public static final Block f_50141_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.3F, 0.3F));
    public static final Block f_50148_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.3F, 0.3F));
    public static final Block f_50180_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.2F, 0.2F));
    public static final Block f_50181_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.2F, 0.2F));
    public static final Block f_50182_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.2F, 0.2F));
    public static final Block f_50183_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(5.0F, 6.0F));
    public static final Block f_50184_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(5.0F, 6.0F));
    public static final Block f_50191_ = new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.2F, 0.2F));
    public static final Block f_50204_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.3F, 0.3F));
    public static final Block f_50257_ = new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(-1.0F, 3600000.0F).m_222994_());
    public static final Block f_50258_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_());
    public static final Block f_50272_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_());
    public static final Block f_50354_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.5F, 0.5F).m_60911_(0.98F));
    public static final Block f_50359_ = new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.0F, 0.0F).m_280170_());
    public static final Block f_50360_ = new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.0F, 0.0F).m_280170_());
    public static final Block f_50375_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.8F).m_222994_());
    public static final Block f_50386_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.3F, 0.3F));
    public static final Block f_50394_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.8F, 0.8F));
    public static final Block f_50398_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 3.0F));
    public static final Block f_50440_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.6F, 0.6F));
    public static final Block f_50446_ = new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(-1.0F, 3600000.0F).m_222994_());
    public static final Block f_50447_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_());
    public static final Block f_50448_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_());
    public static final Block f_50452_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.0F, 1.0F));
    public static final Block f_50453_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 2.0F));
    public static final Block f_50470_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 6.0F));
    public static final Block f_50472_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 6.0F));
    public static final Block f_50489_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.0F, 0.0F));
    public static final Block f_50493_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.5F, 0.5F));
    public static final Block f_50505_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.8F, 1.8F));
    public static final Block f_50570_ = new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(1.0F, 1.0F));
    public static final Block f_50571_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.0F, 1.0F));
    public static final Block f_50575_ = new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.0F, 0.0F));
    public static final Block f_50576_ = new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(0.0F, 0.0F));
    public static final Block f_50677_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_());
    public static final Block f_50678_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_());
    public static final Block f_50723_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(50.0F, 1200.0F));
    public static final Block f_50730_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F));
    public static final Block f_50735_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F));
    public static final Block f_50752_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_());

    static {
        // registered like the game's own entries: air under its vanilla id, the others under their field names
        for (java.lang.reflect.Field f : Blocks.class.getFields()) {
            try {
                Block v = (Block) f.get(null);
                // Every id but air is built from the field name. The game instead registers each
                // block under its readable name, such as minecraft:stone.
                String path = v == f_50016_ ? "air" : f.getName();
                net.minecraftforge.registries.ForgeRegistries.BLOCKS.register(new net.minecraft.resources.ResourceLocation("minecraft", path), v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Blocks() { }
}
