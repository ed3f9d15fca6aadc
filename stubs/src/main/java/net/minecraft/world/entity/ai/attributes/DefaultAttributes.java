// Stand-in for net.minecraft.world.entity.ai.attributes.DefaultAttributes (Minecraft 1.20.1 + Forge 47): the attribute supplier of each living entity type (Forge-registered first, then vanilla).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeHooks;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> VANILLA = new HashMap<>();
    static {
        // Minecraft also gives zombies and husks the spawn-reinforcements-chance attribute, which
        // this map leaves out.
        VANILLA.put(EntityType.f_20501_, Monster.m_33035_().m_22268_(Attributes.f_22277_, 35.0D).m_22268_(Attributes.f_22279_, 0.23D).m_22268_(Attributes.f_22281_, 3.0D).m_22268_(Attributes.f_22284_, 2.0D).m_22265_());
        VANILLA.put(EntityType.f_20458_, VANILLA.get(EntityType.f_20501_));
        VANILLA.put(EntityType.f_20557_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0D).m_22268_(Attributes.f_22279_, 0.2D).m_22265_());
        VANILLA.put(EntityType.f_20499_, Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.3D).m_22268_(Attributes.f_22276_, 8.0D).m_22268_(Attributes.f_22281_, 2.0D).m_22265_());
        VANILLA.put(EntityType.f_20518_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 100.0D).m_22268_(Attributes.f_22279_, 0.3D).m_22268_(Attributes.f_22278_, 0.75D).m_22268_(Attributes.f_22281_, 12.0D).m_22268_(Attributes.f_22282_, 1.5D).m_22268_(Attributes.f_22277_, 32.0D).m_22265_());
        VANILLA.put(EntityType.f_20497_, Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25D).m_22268_(Attributes.f_22281_, 4.0D).m_22265_());
        VANILLA.put(EntityType.f_20496_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 300.0D).m_22268_(Attributes.f_22279_, 0.6F).m_22268_(Attributes.f_22280_, 0.6F).m_22268_(Attributes.f_22277_, 40.0D).m_22268_(Attributes.f_22284_, 4.0D).m_22265_());
        VANILLA.put(EntityType.f_217015_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 500.0D).m_22268_(Attributes.f_22279_, 0.3F).m_22268_(Attributes.f_22278_, 1.0D).m_22268_(Attributes.f_22282_, 1.5D).m_22268_(Attributes.f_22281_, 30.0D).m_22265_());
        VANILLA.put(EntityType.f_20565_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 200.0D).m_22265_());
        VANILLA.put(EntityType.f_20532_, Player.m_36340_().m_22265_());
        VANILLA.put(EntityType.f_20529_, LivingEntity.m_21183_().m_22265_());
        VANILLA.put(EntityType.f_20492_, Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.5D).m_22268_(Attributes.f_22277_, 48.0D).m_22265_());
    }

    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = ForgeHooks.getAttributesView().get(type);
        return s != null ? s : VANILLA.get(type);
    }

}
