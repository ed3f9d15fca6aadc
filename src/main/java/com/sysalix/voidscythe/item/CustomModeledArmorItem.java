/*
 * Armor item that picks a texture string per equipment slot and, on the client only, hands
 * rendering setup to a client class loaded by reflection, passing the model key. getArmorTexture
 * maps slots to the constructor's strings, and initializeClient is the hook that registers the
 * client-side extensions.
 */
package com.sysalix.voidscythe.item;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

public class CustomModeledArmorItem extends ArmorItem {
    private final String modelKey;
    private final String headTexture;
    private final String chestTexture;
    private final String legsTexture;
    private final String feetTexture;

    public CustomModeledArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties,
                                  String modelKey, String headTexture, String chestTexture,
                                  String legsTexture, String feetTexture) {
        super(material, type, properties);
        this.modelKey = modelKey;
        this.headTexture = headTexture;
        this.chestTexture = chestTexture;
        this.legsTexture = legsTexture;
        this.feetTexture = feetTexture;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // DistExecutor runs the setup only on the client distribution; on a dedicated server
        // nothing happens.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> initializeClientOnly(consumer));
    }

    private void initializeClientOnly(Consumer<IClientItemExtensions> consumer) {
        try {
            // Loading the class by name keeps this common class free of a compile-time reference
            // to the client-only class. The static initialize(Consumer, String) is invoked with a
            // null target, and any lookup or invocation failure becomes an IllegalStateException.
            Class<?> type = Class.forName("com.sysalix.voidscythe.client.CustomModeledArmorClientExtensions");
            type.getMethod("initialize", Consumer.class, String.class).invoke(null, consumer, modelKey);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to initialize custom armor renderer", exception);
        }
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // CHEST and every slot other than HEAD, LEGS and FEET fall through to the chest texture.
        return switch (slot) {
            case HEAD -> headTexture;
            case LEGS -> legsTexture;
            case FEET -> feetTexture;
            default -> chestTexture;
        };
    }
}
