package net.quavivel.init;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.procedure.ProcedureUtils;

public class ModAttributes {
   public static final DeferredRegister<Attribute> REGISTRY =
      DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "quavivel");

   /**
    * Forge registers the same attribute instance held in ProcedureUtils.MAXHEALTH under
    * quavivel:max_health, so that instance must not also be registered elsewhere.
    */
   public static final RegistryObject<Attribute> MAX_HEALTH =
      REGISTRY.register("max_health", () -> ProcedureUtils.MAXHEALTH);
}
