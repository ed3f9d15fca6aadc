/*
 * Server-side handler for an empty request packet. Its enqueued work exits unless the sender's
 * wrist-slot Omnitrix has a current transformation. Otherwise it hit-tests within a range of 5.0,
 * calls the hit entity's m_6469_ with 10, and sends SetBloodEffect and then BiteAnimation to each
 * player in sender.m_284548_().m_6907_().
 */
package callaria.ben10.common.network.packets;

import callaria.ben10.common.capabilities.OmnitrixProvider;
import callaria.ben10.common.network.IMessage;
import callaria.ben10.common.network.PacketHandler;

import grillo78.clothes_mod.common.capabilities.ClothesInvWrapper;
import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import grillo78.clothes_mod.common.items.ClothesSlot;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class BiteAttack implements IMessage<BiteAttack> {
    /**
     * No fields are written here and decode reads none, so both sides agree on an empty payload.
     */
    @Override
    public void encode(BiteAttack message, FriendlyByteBuf buffer) {

    }

    @Override
    public BiteAttack decode(FriendlyByteBuf buffer) {
        return new BiteAttack();
    }

    @Override
    public void handle(BiteAttack message, Supplier<NetworkEvent.Context> supplier) {
        // enqueueWork runs the body on the server thread rather than the network thread.
        supplier.get().enqueueWork(() -> {

            // The check below returns if the clothes capability or the wrist stack's Omnitrix
            // capability is absent (both orElse(true)), or if getCurrentTransformation is null.
            ServerPlayer sender = supplier.get().getSender();

            // Only a player transformed by the Omnitrix on the wrist bites
            if (sender.getCapability(ClothesProvider.CLOTHES_INVENTORY).map(capability -> ((ClothesInvWrapper) capability).getInventory().getStackInSlot(ClothesSlot.WRIST.getID())
                    .getCapability(OmnitrixProvider.OMNITRIX).map(omnitrix -> omnitrix.getCurrentTransformation() == null).orElse(true)).orElse(true))
                return;

            // Find the closest living entity along the sender's view within attack range
            Vec3 look = sender.m_20252_(1.0F);
            double attackRange = 5.0;
            // Each look component is multiplied by attackRange, so a component of 0.6 adds 3.0 on
            // that axis.
            Vec3 reachEnd = sender.m_20299_(1.0F).m_82520_(look.f_82479_ * attackRange, look.f_82480_ * attackRange, look.f_82481_ * attackRange);
            AABB aabb = sender.m_20191_().m_82369_(look.m_82490_(attackRange)).m_82377_(1.0D, 1.0D, 1.0D);
            // Only LivingEntity instances with m_5833_ false and m_6087_ true can be chosen.
            EntityHitResult result = ProjectileUtil.m_37287_(sender, sender.m_20299_(0.0f), reachEnd, aabb, (entity) -> {
                return !entity.m_5833_() && entity.m_6087_() && entity instanceof LivingEntity;
            }, attackRange);

            // A null result skips the hit and the blood effect, but the animation below is still
            // sent.
            if (result != null) {
                result.m_82443_().m_6469_(sender.m_269291_().m_269075_(sender), 10);
                for (ServerPlayer serverPlayer : sender.m_284548_().m_6907_()) {
                    PacketHandler.INSTANCE.sendTo(new SetBloodEffect(result.m_82443_().m_19879_()), serverPlayer.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                }

            }

            // Sent whether or not anything was hit.
            for (ServerPlayer serverPlayer : sender.m_284548_().m_6907_()) {
                PacketHandler.INSTANCE.sendTo(new BiteAnimation(sender.m_19879_()), serverPlayer.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
            }
        });
        supplier.get().setPacketHandled(true);
    }
}
