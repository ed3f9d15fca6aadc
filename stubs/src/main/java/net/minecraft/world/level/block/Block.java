// Stand-in for net.minecraft.world.level.block.Block (Minecraft 1.20.1): a block type with its state definition.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    private static final java.util.List<BlockState> STATES = new java.util.ArrayList<>();
    private static final java.util.Map<BlockState, Integer> STATE_IDS = new java.util.HashMap<>();

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.m_61101_();
        this.defaultState = f_49792_.m_61090_();
    }

    /** A box in sixteenths of a block. */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Reversed corners pass through here with no check, unlike Minecraft, where Shapes.box
        // throws IllegalArgumentException when a minimum exceeds its maximum.
        return new VoxelShape(List.of(new AABB(x1 / 16.0D, y1 / 16.0D, z1 / 16.0D, x2 / 16.0D, y2 / 16.0D, z2 / 16.0D)));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { }
    protected final void m_49959_(BlockState state) { this.defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) { }
    public void m_7592_(Level level, BlockPos pos, Explosion explosion) { }
    public float m_7325_() { return properties.explosionResistance; }
    public float m_49958_() { return properties.friction; }
    /** The translation key, block.&lt;namespace&gt;.&lt;path&gt; from the registry name. */
    public String m_7705_() {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }
    public net.minecraft.network.chat.MutableComponent m_49954_() { return net.minecraft.network.chat.Component.m_237115_(m_7705_()); }

    /** The number of a block state (given out on first use, like the state id map). */
    public static int m_49956_(BlockState state) {
        if (state == null) return 0;
        synchronized (STATE_IDS) {
            Integer id = STATE_IDS.get(state);
            // Ids follow the order of first use: the first state ever passed gets 0 and the next
            // new one gets 1, so they change with call order, unlike Minecraft, where they are
            // fixed at registration.
            if (id == null) { id = STATES.size(); STATES.add(state); STATE_IDS.put(state, id); }
            return id;
        }
    }
    public static BlockState m_49803_(int id) {
        synchronized (STATE_IDS) {
            return id >= 0 && id < STATES.size() ? STATES.get(id) : Blocks.f_50016_.m_49966_();
        }
    }

    /** The item form of this block (set when a BlockItem for it is made), else air. */
    @Override public Item m_5456_() { return item != null ? item : Items.f_41852_; }

    /** Drops what the block drops as item entities at its position (server side only). */
    public static void m_49950_(BlockState state, Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return;
        for (ItemStack stack : state.m_60734_().m_49635_(state, new LootParams.Builder(server))) {
            // Drops land at the exact block center, with no random offset and no doTileDrops
            // gamerule check, unlike Minecraft's popResource.
            ItemEntity drop = new ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, stack);
            level.m_7967_(drop);
        }
    }

    public boolean isAirBlock() { return properties.isAir; }
    public FluidState fluidState(BlockState state) { return Fluids.f_76191_.m_76145_(); }

    public void setItem(Item item) { this.item = item; }

    @Override public String toString() {
        return "Block{" + (net.minecraftforge.registries.ForgeRegistries.BLOCKS.containsValue(this)
                ? net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this) : getClass().getName()) + "}";
    }
}
