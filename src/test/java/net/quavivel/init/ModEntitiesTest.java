package net.quavivel.init;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/**
 * The rule the entity registers rest on (ModEntities.attributes, V6EntitySetup.attributes, the symbiote's): every living
 * type the program registers gets its attribute set from the attribute event; in the game a living type without one
 * crashes when it is created.
 */
class ModEntitiesTest {
    @Test
    void everyRegisteredLivingTypeHasAttributes() {
        ServerLevel level = ServerLauncher.start().level();
        List<String> missing = new ArrayList<>();
        int living = 0;
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
            // Vanilla types are skipped; only the program's own registrations are checked.
            if (key.m_135827_().equals("minecraft")) continue;
            // Each type is created to learn whether it is living; non-living types need no
            // attribute set.
            Entity entity = type.m_20615_(level);
            if (!(entity instanceof LivingEntity)) continue;
            living++;
            @SuppressWarnings("unchecked")
            EntityType<? extends LivingEntity> livingType = (EntityType<? extends LivingEntity>) type;
            // A null set means the type got nothing from the attribute event.
            if (DefaultAttributes.m_22297_(livingType) == null) missing.add(key.toString());
        }
        // Over 100 living types guards against a loop that checked almost nothing and so passed.
        assertTrue(living > 100, "living types found: " + living);
        assertTrue(missing.isEmpty(), "living types without attributes: " + missing);
    }
}
