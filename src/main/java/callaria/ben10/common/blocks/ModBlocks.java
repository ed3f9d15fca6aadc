/*
 * Holds the mod's block register, whose one entry is the goop block under the id "goop" in the
 * mod's namespace.
 */
package callaria.ben10.common.blocks;

import callaria.ben10.Ben10;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, Ben10.MOD_ID);

    public static final RegistryObject<GoopBlock> GOOP_BLOCK = BLOCKS.register("goop", GoopBlock::new);
}
