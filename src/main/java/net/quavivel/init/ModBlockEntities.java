/*
 * Gives three block entity types short static names by copying RegistryObjects from
 * V6NydoRegistries; nothing is registered here, and get() on either field returns the same type.
 */
package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.block.BlockAmaterasuBlock;
import net.quavivel.block.BlockLightSource;
import net.quavivel.block.BlockPortalBlock;

public final class ModBlockEntities
{
    /**
     * Left raw, so get() yields an unchecked BlockEntityType and code that needs the concrete type
     * has to cast.
     */
    public static final RegistryObject AMATERASU_BLOCK = V6NydoRegistries.AMATERASU_BLOCK_ENTITY;

    /** Typed: the block entity constructors pass PORTAL_BLOCK's value on without a cast. */
    public static final RegistryObject<BlockEntityType<BlockLightSource.LightSourceBlockEntity>> LIGHT_SOURCE = V6NydoRegistries.LIGHT_SOURCE_BLOCK_ENTITY;
    public static final RegistryObject<BlockEntityType<BlockPortalBlock.TileEntityCustom>> PORTAL_BLOCK = V6NydoRegistries.PORTAL_BLOCK_ENTITY;

    /**
     * Private: the class only holds static references and is not meant to be instantiated.
     */
    private ModBlockEntities()
    {
    }
}
