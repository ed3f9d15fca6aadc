// Stand-in for net.minecraftforge.common.ForgeHooks (Forge 47): hooks the game calls into Forge.
package net.minecraftforge.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.eventbus.api.Event;

public class ForgeHooks {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE_ATTRIBUTES = new HashMap<>();

    /** The attribute sets mods gave their entity types (DefaultAttributes consults this after the vanilla ones). */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributesView() {
        return Collections.unmodifiableMap(FORGE_ATTRIBUTES);
    }

    /** Posts EntityAttributeCreationEvent to the mod buses (the loader's poster), collecting the sets. */
    public static void modifyAttributes(Consumer<Event> postToModBuses) {
        postToModBuses.accept(new EntityAttributeCreationEvent(FORGE_ATTRIBUTES));
    }

    /** False when a listener cancels the entity's trip to the dimension. */
    public static boolean onTravelToDimension(Entity entity, ResourceKey<Level> dimension) {
        return !MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(entity, dimension));
    }

    /** Whether the entity may destroy the block: the position must be loaded and mob griefing allowed. */
    public static boolean canEntityDestroy(Level level, BlockPos pos, LivingEntity entity) {
        // Skips the block's own canEntityDestroy check, which Forge's version also requires.
        return level.m_46749_(pos) && ForgeEventFactory.getMobGriefingEvent(level, entity);
    }
}
