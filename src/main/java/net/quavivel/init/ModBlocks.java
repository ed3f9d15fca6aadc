/*
 * Exposes blocks under quavivel names by copying RegistryObjects from V6NydoRegistries. The block
 * is registered once, there, and reached through either class.
 */
package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks
{
    /**
     * Raw, like KAMUI_BLOCK on the next line: get() returns an unchecked object that must be cast
     * to Block or a subclass before use.
     */
    public static final RegistryObject AMATERASU_BLOCK = V6NydoRegistries.AMATERASU_BLOCK;
    public static final RegistryObject KAMUI_BLOCK = V6NydoRegistries.KAMUI_BLOCK;

    /** Typed: ModFluids hands BLOOD to the fluid properties, and the callers use the others as Block. */
    public static final RegistryObject<LiquidBlock> BLOOD = V6NydoRegistries.BLOOD;
    /**
     * Java generics don't widen, so each V6NydoRegistries field assigned to a
     * RegistryObject<Block> here must be declared with Block itself or be raw. Narrowing one of
     * them there stops these lines compiling.
     */
    public static final RegistryObject<Block> LIGHT_SOURCE = V6NydoRegistries.LIGHT_SOURCE;
    public static final RegistryObject<Block> MUD = V6NydoRegistries.MUD;
    /**
     * The cage blocks share their names with the cage items in ModItems; the block and item fields
     * are separate registry objects.
     */
    public static final RegistryObject<Block> NINE_TAILS_CAGE = V6NydoRegistries.NINE_TAILS_CAGE;
    public static final RegistryObject<Block> NINE_TAILS_CAGE_2 = V6NydoRegistries.NINE_TAILS_CAGE_2;
    public static final RegistryObject<Block> NINE_TAILS_CAGE_3 = V6NydoRegistries.NINE_TAILS_CAGE_3;
    public static final RegistryObject<Block> NINE_TAILS_CAGE_4 = V6NydoRegistries.NINE_TAILS_CAGE_4;
    public static final RegistryObject<Block> NINE_TAILS_CAGE_5 = V6NydoRegistries.NINE_TAILS_CAGE_5;
    public static final RegistryObject<Block> NINE_TAILS_CAGE_6 = V6NydoRegistries.NINE_TAILS_CAGE_6;
    public static final RegistryObject<Block> NINE_TAILS_CAGE_SLAB = V6NydoRegistries.NINE_TAILS_CAGE_SLAB;
    public static final RegistryObject<Block> PORTAL_BLOCK = V6NydoRegistries.PORTAL_BLOCK;
    public static final RegistryObject<Block> STEEL_SHIELD_BLOCK = V6NydoRegistries.STEEL_SHIELD_BLOCK;
    public static final RegistryObject<Block> WATER_STILL = V6NydoRegistries.WATER_STILL;

    /**
     * Private: the class only holds static references.
     */
    private ModBlocks()
    {
    }
}
