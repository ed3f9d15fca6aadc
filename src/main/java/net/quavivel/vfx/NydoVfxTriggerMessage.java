/*
 * Network message carrying one effect trigger. toBytes writes the fields and the buffer
 * constructor reads them back in the same order. handle passes the decoded message to
 * NydoVfxEngine on the client.
 */
package net.quavivel.vfx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.vfx.NydoVfxEngine;

public final class NydoVfxTriggerMessage
{
    private final ResourceLocation effect;
    private final Vec3 origin;
    private final Vec3 direction;
    private final int sourceEntityId;
    private final int targetEntityId;
    private final long seed;
    private final float scale;
    private final int colorOverride;

    public NydoVfxTriggerMessage(ResourceLocation effect, Vec3 origin, Vec3 direction, int sourceEntityId,
                                 int targetEntityId, long seed, float scale, int colorOverride)
    {
        this.effect = effect;
        this.origin = origin;
        this.direction = direction;
        this.sourceEntityId = sourceEntityId;
        this.targetEntityId = targetEntityId;
        this.seed = seed;
        this.scale = scale;
        this.colorOverride = colorOverride;
    }

    public NydoVfxTriggerMessage(FriendlyByteBuf buffer)
    {
        // Reads must mirror toBytes field for field; reordering either side misaligns every value
        // after it.
        this(buffer.m_130281_(),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                new Vec3(buffer.readFloat(), buffer.readFloat(), buffer.readFloat()),
                buffer.m_130242_(), buffer.m_130242_(), buffer.readLong(), buffer.readFloat(),
                buffer.readInt());
    }

    public static void toBytes(NydoVfxTriggerMessage message, FriendlyByteBuf buffer)
    {
        buffer.m_130085_(message.effect);
        buffer.writeDouble(message.origin.f_82479_);
        buffer.writeDouble(message.origin.f_82480_);
        buffer.writeDouble(message.origin.f_82481_);
        // Direction is narrowed to float on the wire while origin keeps double precision, so a
        // received direction can differ slightly in its low bits.
        buffer.writeFloat((float) message.direction.f_82479_);
        buffer.writeFloat((float) message.direction.f_82480_);
        buffer.writeFloat((float) message.direction.f_82481_);
        // Entity ids are written with m_130130_ and read back with m_130242_; NO_ENTITY (-1) is an
        // ordinary value here.
        buffer.m_130130_(message.sourceEntityId);
        buffer.m_130130_(message.targetEntityId);
        buffer.writeLong(message.seed);
        buffer.writeFloat(message.scale);
        buffer.writeInt(message.colorOverride);
    }

    public static void handle(NydoVfxTriggerMessage message, Supplier<NetworkEvent.Context> contextSupplier)
    {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork defers the engine call to the context's work queue instead of the network
        // thread; on a dedicated server DistExecutor runs nothing.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NydoVfxEngine.get().enqueue(message)));
        // Marked handled at once, before the queued work runs.
        context.setPacketHandled(true);
    }

    public ResourceLocation effect() { return effect; }
    public Vec3 origin() { return origin; }
    public Vec3 direction() { return direction; }
    public int sourceEntityId() { return sourceEntityId; }
    public int targetEntityId() { return targetEntityId; }
    public long seed() { return seed; }
    public float scale() { return scale; }
    public int colorOverride() { return colorOverride; }
}
