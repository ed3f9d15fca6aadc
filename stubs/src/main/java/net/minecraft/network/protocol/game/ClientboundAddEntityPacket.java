// Stand-in for net.minecraft.network.protocol.game.ClientboundAddEntityPacket (Minecraft 1.20.1): the spawn record of
// an entity as sent to clients.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x;
    private final double y;
    private final double z;
    private final Vec3 movement;
    private final float xRot;
    private final float yRot;
    private final float yHeadRot;
    private final int data;

    public ClientboundAddEntityPacket(Entity entity) {
        this(entity, 0);
    }

    public ClientboundAddEntityPacket(Entity entity, int data) {
        this(entity.m_19879_(), entity.m_20148_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                entity.m_146909_(), entity.m_146908_(), entity.m_6095_(), data, entity.m_20184_(), entity.m_6080_());
    }

    public ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z, float xRot, float yRot,
                                      EntityType<?> type, int data, Vec3 movement, double yHeadRot) {
        this.id = id;
        this.uuid = uuid;
        this.type = type;
        this.x = x;
        this.y = y;
        this.z = z;
        // Movement and angles are kept exact; the game clamps movement to ±3.9 per axis in 1/8000
        // steps and packs each angle into a byte.
        this.movement = movement;
        this.xRot = xRot;
        this.yRot = yRot;
        this.yHeadRot = (float) yHeadRot;
        this.data = data;
    }

    /** getId */
    public int m_131496_() { return id; }
    /** getUUID */
    public UUID m_131499_() { return uuid; }
    /** getX */
    public double m_131500_() { return x; }
    /** getY */
    public double m_131501_() { return y; }
    /** getZ */
    public double m_131502_() { return z; }
    /** getData */
    public int m_131509_() { return data; }
    /** getXa */
    public double m_131503_() { return movement.f_82479_; }
    /** getYa */
    public double m_131504_() { return movement.f_82480_; }
    /** getZa */
    public double m_131505_() { return movement.f_82481_; }
}
