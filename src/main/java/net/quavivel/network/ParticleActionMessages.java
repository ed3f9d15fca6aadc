/*
 * Defines two client-to-server messages that act on a living entity picked by its numeric id. Each
 * message class writes its fields in toBytes and reads them back, in the same order, in its buffer
 * constructor. Each handle method queues its work with enqueueWork and returns. The queued task
 * looks the id up in the sending player's world and acts only on a LivingEntity within
 * Particles.DEFAULT_RANGE of that player.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.Particles;
import net.quavivel.init.ModEffects;
import net.quavivel.procedure.ProcedureUtils;

public final class ParticleActionMessages {

    private ParticleActionMessages() {}

    public static class BurningAshMessage {

        private final int id;
        private final float size;

        public BurningAshMessage(int entityId, float explodeSize) {
            this.id = entityId;
            this.size = explodeSize;
        }

        /**
         * Must read in the order toBytes writes, int id then float size, or every field after the
         * first mismatch is misread.
         */
        public BurningAshMessage(FriendlyByteBuf buf) {
            id = buf.readInt();
            size = buf.readFloat();
        }

        public static void toBytes(BurningAshMessage msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.id);
            buf.writeFloat(msg.size);
        }

        /**
         * The range bound is the square of Particles.DEFAULT_RANGE, so a range of 32 would allow a
         * value up to 1024.
         */
        public static void handle(BurningAshMessage msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                Player sender = ctx.get().getSender();
                // With no sending player there is no world to search, so the message is dropped.
                if (sender == null)
                    return;
                Entity entity = sender.m_9236_().m_6815_(msg.id);
                // A client is only sent the particles within this range of it
                if (entity instanceof LivingEntity && sender.m_20280_(entity) <= Particles.DEFAULT_RANGE * Particles.DEFAULT_RANGE) {
                    // A positive size, such as 2.5f, goes to the m_255391_ call at the entity's
                    // coordinates; zero or a negative size takes the else branch instead.
                    if (msg.size > 0) {
                        ForgeEventFactory.getMobGriefingEvent(entity.m_9236_(), entity);
                        entity.m_9236_().m_255391_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), msg.size, true,
                                ProcedureUtils.jutsuExplosionInteraction(entity.m_9236_(), entity));
                    } else {
                        entity.m_20254_(15);
                    }
                }
            });
            // Set right after queuing, so the packet counts as handled even when the queued task
            // later returns early.
            ctx.get().setPacketHandled(true);
        }
    }

    public static class AcidSpitMessage {

        private final int id;
        private final int ticks;
        private final int amplifier;

        public AcidSpitMessage(int entityId, int ticks, int amplifier) {
            this.id = entityId;
            this.ticks = ticks;
            this.amplifier = amplifier;
        }

        /**
         * Reads three ints, id then ticks then amplifier, matching the write order in toBytes.
         */
        public AcidSpitMessage(FriendlyByteBuf buf) {
            id = buf.readInt();
            ticks = buf.readInt();
            amplifier = buf.readInt();
        }

        public static void toBytes(AcidSpitMessage msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.id);
            buf.writeInt(msg.ticks);
            buf.writeInt(msg.amplifier);
        }

        public static void handle(AcidSpitMessage msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                Player sender = ctx.get().getSender();
                if (sender == null)
                    return;
                Entity entity = sender.m_9236_().m_6815_(msg.id);
                // A client is only sent the particles within this range of it
                if (entity instanceof LivingEntity living && sender.m_20280_(entity) <= Particles.DEFAULT_RANGE * Particles.DEFAULT_RANGE) {
                    // Ticks and amplifier are passed unchanged from the message into the CORROSION
                    // effect instance.
                    living.m_7292_(new MobEffectInstance(ModEffects.CORROSION.get(), msg.ticks, msg.amplifier));
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
