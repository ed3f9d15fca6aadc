/*
 * Defines a short-lived entity that draws a lightning arc from its position to an end point,
 * damages and paralyses what the line touches, and places light blocks along it. The end point,
 * colour, thickness, depth, static flag and remaining life are kept in synced entity data, so
 * values the constructors set on the server reach clients. The untouched target stays in ogEndVec,
 * while the synced end is moved at random around it each tick by inaccuracy. Each server tick
 * moves the arc by its velocity, places lights, tests entities near the line with intersectsArc
 * and hits them through onStruck, then counts life down and discards the arc at zero.
 * spawnAsParticle spawns directly on the server or sends a SpawnLightningMessage from a client,
 * and spawnAsParticleCosmetic adds a client-only arc.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.Particles;
import net.quavivel.init.ModBlocks;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.network.QuavivelNetwork;

public class EntityLightningArc extends Entity {
    /**
     * Per-arc segment lists; the constructor always adds one entry, and resetBranches keeps that
     * first entry, so index 0 is always present.
     */
    public final List<SegmentInfo> branches = new ArrayList<>();
    /**
     * Target end point before any random offset; damage, light placement and saving use this, not
     * the jittered synced end.
     */
    public Vec3 ogEndVec;
    /**
     * Spread of the per-tick random offset added to ogEndVec; zero leaves the synced end fixed.
     */
    public float inaccuracy;
    /**
     * Shared random source used only by the random-range constructor, which runs before this
     * entity's own random source exists.
     */
    private static final Random RNG = new Random();
    /**
     * Synced accessors; each value is registered with a default in the data-definition method and
     * read and written only through the getters and setters below.
     */
    private static final EntityDataAccessor<Float> END_X = SynchedEntityData.m_135353_(EntityLightningArc.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> END_Y = SynchedEntityData.m_135353_(EntityLightningArc.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> END_Z = SynchedEntityData.m_135353_(EntityLightningArc.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(EntityLightningArc.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> THICKNESS = SynchedEntityData.m_135353_(EntityLightningArc.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> MAX_RECURSIVE_DEPTH = SynchedEntityData.m_135353_(EntityLightningArc.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IS_STATIC = SynchedEntityData.m_135353_(EntityLightningArc.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(EntityLightningArc.class, EntityDataSerializers.f_135028_);
    
    // Storage for damage properties
    @Nullable
    private DamageSource damageSource;
    @Nullable
    private LivingEntity excludeEntity;
    private float damageAmount;
    private boolean resetHurtTime;
    /**
     * Defaults to 100 ticks; the setDamage overloads overwrite it.
     */
    private int paralysisTicks = 100;
    
    // Class to store segment information
    public static class SegmentInfo {
        /**
         * Fixed room for 65 segments, each a start and end pair; setData with an index above 64
         * throws ArrayIndexOutOfBoundsException.
         */
        final Vec3[][] segment = new Vec3[65][2];
        /**
         * Count of filled slots in segment, set by the caller; nothing here checks it against the
         * array size.
         */
        int totalSegments;
        
        public void setData(int i, Vec3 start, Vec3 end) {
            this.segment[i][0] = start;
            this.segment[i][1] = end;
        }
        
        public Vec3 getFrom(int i) {
            return segment[i][0];
        }
        
        public Vec3 getTo(int i) {
            return segment[i][1];
        }
        
        public void setTotal(int total) {
            this.totalSegments = total;
        }
        
        public int getTotal() {
            return totalSegments;
        }
    }
    
    // Network packet for spawning lightning arcs from client to server
    public static class SpawnLightningMessage {
        private final double x, y, z, length, xSpeed, ySpeed, zSpeed;
        private final int[] params;
        
        /**
         * params carries optional ints: index 0 is the colour and index 1 the life, as
         * spawnAsParticle reads them.
         */
        public SpawnLightningMessage(double x, double y, double z, double length, double xSpeed, double ySpeed, double zSpeed, int... params) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.length = length;
            this.xSpeed = xSpeed;
            this.ySpeed = ySpeed;
            this.zSpeed = zSpeed;
            this.params = params;
        }
        
        public SpawnLightningMessage(FriendlyByteBuf buffer) {
            this.x = buffer.readDouble();
            this.y = buffer.readDouble();
            this.z = buffer.readDouble();
            this.length = buffer.readDouble();
            this.xSpeed = buffer.readDouble();
            this.ySpeed = buffer.readDouble();
            this.zSpeed = buffer.readDouble();
            
            // Each int takes 4 bytes, so a count larger than the remaining bytes divided by 4
            // cannot be backed by data and is refused before the array is allocated; a negative
            // count is refused too.
            int paramsLen = buffer.readInt();
            if (paramsLen < 0 || paramsLen > buffer.readableBytes() / 4) {
                throw new IllegalArgumentException("Invalid params length: " + paramsLen);
            }
            this.params = new int[paramsLen];
            for (int i = 0; i < paramsLen; i++) {
                this.params[i] = buffer.readInt();
            }
        }
        
        /**
         * Writes the same order the buffer constructor reads: seven doubles, the params count,
         * then each param.
         */
        public static void toBytes(SpawnLightningMessage msg, FriendlyByteBuf buffer) {
            buffer.writeDouble(msg.x);
            buffer.writeDouble(msg.y);
            buffer.writeDouble(msg.z);
            buffer.writeDouble(msg.length);
            buffer.writeDouble(msg.xSpeed);
            buffer.writeDouble(msg.ySpeed);
            buffer.writeDouble(msg.zSpeed);
            
            buffer.writeInt(msg.params.length);
            for (int param : msg.params) {
                buffer.writeInt(param);
            }
        }
        
        public static void handle(SpawnLightningMessage msg, Supplier<NetworkEvent.Context> ctx) {
            // The work runs through enqueueWork, not directly on the network thread, so the spawn
            // happens where the level may be changed.
            ctx.get().enqueueWork(() -> {
                Entity player = ctx.get().getSender();
                // A client asks only for arcs within the range its particles are sent in, with
                // the default life
                double range = Particles.DEFAULT_RANGE;
                // All four conditions must hold: the sender is within range of the point (compared
                // squared, to skip a square root), the random end spread and the speed are both at
                // most range, and no positive life is asked for. Example: if range is 64, a
                // request 70 blocks away or with params {color, 40} is dropped.
                if (player != null && player.m_20275_(msg.x, msg.y, msg.z) <= range * range && Math.abs(msg.length) <= range
                        && new Vec3(msg.xSpeed, msg.ySpeed, msg.zSpeed).m_82553_() <= range && (msg.params.length < 2 || msg.params[1] <= 0)) {
                    Level level = player.m_9236_();
                    spawnAsParticle(
                        level, 
                        msg.x, 
                        msg.y, 
                        msg.z, 
                        msg.length, 
                        msg.xSpeed, 
                        msg.ySpeed, 
                        msg.zSpeed, 
                        msg.params
                    );
                }
            });
            // Marked handled whether or not the request passed the checks.
            ctx.get().setPacketHandled(true);
        }
    }
    
    public EntityLightningArc(EntityType<? extends EntityLightningArc> type, Level worldIn) {
        super(type, worldIn);
        // Gives every arc the one SegmentInfo that branches must always hold.
        this.branches.add(new SegmentInfo());
        this.m_20242_(true);
        this.f_19794_ = true;
    }
    
    public EntityLightningArc(Level worldIn) {
        this(ModEntities.LIGHTNING_ARC.get(), worldIn);
    }
    
    public EntityLightningArc(Level worldIn, Vec3 startVec, double randomRange, double vx, double vy, double vz) {
        // Default colour, no fixed life (so the random default from the data definition stays),
        // default thickness, and 0.1 as the end inaccuracy.
        this(worldIn, startVec, randomRange, vx, vy, vz, -1073741569, 0, 0.0F, 0.1F);
    }
    
    public EntityLightningArc(Level worldIn, Vec3 startVec, double randomRange, double vx, double vy, double vz, float startRandom) {
        this(worldIn, startVec, randomRange, vx, vy, vz, -1073741569, 0, 0.0F, startRandom);
    }
    
    public EntityLightningArc(Level worldIn, Vec3 startVec, double randomRange, double vx, double vy, double vz, int color) {
        this(worldIn, startVec, randomRange, vx, vy, vz, color, 0, 0.0F, 0.1F);
    }
    
    public EntityLightningArc(Level worldIn, Vec3 startVec, double randomRange, double vx, double vy, double vz, int color, int life, float radius, float startRandom) {
        // The end is the start plus an independent offset per axis in [-randomRange, randomRange);
        // with randomRange 0.3 each axis moves by under 0.3. Note the argument order: startRandom
        // goes in as endInaccuracy and radius as radius, with max depth 4.
        this(worldIn, startVec, startVec.m_82520_(
                (RNG.nextDouble() - 0.5D) * randomRange * 2.0D, 
                (RNG.nextDouble() - 0.5D) * randomRange * 2.0D, 
                (RNG.nextDouble() - 0.5D) * randomRange * 2.0D), 
                color, life, startRandom, radius);
        // Stores vx, vy, vz as the motion the tick adds to the position each tick.
        this.m_20334_(vx, vy, vz);
    }
    
    public EntityLightningArc(Level worldIn, Vec3 startVec, Vec3 endVec) {
        // Colour -1, random default life, and an end inaccuracy of 0.5.
        this(worldIn, startVec, endVec, -1, 0, 0.5F);
    }
    
    public EntityLightningArc(Level worldIn, Vec3 startVec, Vec3 endVec, int color, int life, float endInaccuracy) {
        this(worldIn, startVec, endVec, color, life, endInaccuracy, 0.0F, 4);
    }
    
    public EntityLightningArc(Level worldIn, Vec3 startVec, Vec3 endVec, int color, int life, float endInaccuracy, float radius) {
        this(worldIn, startVec, endVec, color, life, endInaccuracy, radius, 4);
    }
    
    public EntityLightningArc(Level worldIn, Vec3 startVec, Vec3 endVec, int color, int life, float endInaccuracy, float radius, int maxDepth) {
        this(worldIn);
        // The arc's position is the start of the line; the end is held separately in synced data.
        this.m_6027_(startVec.f_82479_, startVec.f_82480_, startVec.f_82481_);
        ogEndVec = endVec;
        // ogEndVec keeps the exact target, and only the synced end gets a random offset scaled by
        // endInaccuracy, so an inaccuracy of 0 leaves both equal.
        endVec = endVec.m_82520_(
                this.f_19796_.m_188583_() * endInaccuracy, 
                this.f_19796_.m_188583_() * endInaccuracy, 
                this.f_19796_.m_188583_() * endInaccuracy);
        this.setEndVec(endVec);
        this.setColor(color);
        // A life of 0 or below keeps the random default set when data was defined.
        if (life > 0) {
            this.setLifeSpan(life);
        }
        this.inaccuracy = endInaccuracy;
        // A radius of 0 keeps the default thickness of 0.0.
        if (radius != 0.0F) {
            this.setThickness(radius);
        }
        this.setMaxRecursiveDepth(maxDepth);
    }
    
    protected void m_8097_() {
        this.f_19804_.m_135372_(END_X, 0.0F);
        this.f_19804_.m_135372_(END_Y, 0.0F);
        this.f_19804_.m_135372_(END_Z, 0.0F);
        this.f_19804_.m_135372_(COLOR, -1);
        this.f_19804_.m_135372_(THICKNESS, 0.0F);
        this.f_19804_.m_135372_(MAX_RECURSIVE_DEPTH, 4);
        this.f_19804_.m_135372_(IS_STATIC, false);
        // Default life is the entity's random draw plus 1, so a fresh arc lives at least one tick
        // even when no life is set.
        this.f_19804_.m_135372_(LIFE, this.f_19796_.m_188503_(3) + 1);
    }
    
    public Vec3 getEndVec() {
        // Stored as floats, so the end point loses precision beyond float range compared with the
        // double Vec3 passed in.
        return new Vec3(
            this.f_19804_.m_135370_(END_X),
            this.f_19804_.m_135370_(END_Y),
            this.f_19804_.m_135370_(END_Z)
        );
    }
    
    private void setEndVec(Vec3 endVec) {
        this.f_19804_.m_135381_(END_X, (float)endVec.f_82479_);
        this.f_19804_.m_135381_(END_Y, (float)endVec.f_82480_);
        this.f_19804_.m_135381_(END_Z, (float)endVec.f_82481_);
    }
    
    public int getColor() {
        return this.f_19804_.m_135370_(COLOR);
    }
    
    protected void setColor(int color) {
        this.f_19804_.m_135381_(COLOR, color);
    }
    
    public float getThickness() {
        return this.f_19804_.m_135370_(THICKNESS);
    }
    
    private void setThickness(float radius) {
        this.f_19804_.m_135381_(THICKNESS, radius);
    }
    
    public int getMaxRecursiveDepth() {
        return this.f_19804_.m_135370_(MAX_RECURSIVE_DEPTH);
    }
    
    private void setMaxRecursiveDepth(int i) {
        this.f_19804_.m_135381_(MAX_RECURSIVE_DEPTH, i);
    }
    
    public boolean isStatic() {
        return this.f_19804_.m_135370_(IS_STATIC);
    }
    
    /**
     * Returns this so it can be chained after a constructor; it also replaces any life given there
     * with 20 ticks.
     */
    public EntityLightningArc setStatic() {
        this.f_19804_.m_135381_(IS_STATIC, true);
        this.setLifeSpan(20);
        return this;
    }
    
    public int getLifeSpan() {
        return this.f_19804_.m_135370_(LIFE);
    }
    
    private void setLifeSpan(int life) {
        this.f_19804_.m_135381_(LIFE, life);
    }
    
    public void setDamage(DamageSource source, float amount, @Nullable LivingEntity excludeEntity) {
        setDamage(source, amount, false, excludeEntity, 100); // 默认麻痹时长(100 ticks)
    }
    
    public void setDamage(DamageSource source, float amount, @Nullable LivingEntity excludeEntity, int paralysisTicks) {
        setDamage(source, amount, false, excludeEntity, paralysisTicks);
    }
    
    public void setDamage(DamageSource source, float amount, boolean resetHurtTime, @Nullable LivingEntity excludeEntity) {
        setDamage(source, amount, resetHurtTime, excludeEntity, 100); // 默认麻痹时长(100 ticks)
    }
    
    /**
     * All overloads end here; a damageAmount of 0 or no source turns the damage step in tick off.
     */
    public void setDamage(DamageSource source, float amount, boolean resetHurtTime, @Nullable LivingEntity excludeEntity, int paralysisTicks) {
        this.damageSource = source;
        this.excludeEntity = excludeEntity;
        this.damageAmount = amount;
        this.resetHurtTime = resetHurtTime;
        this.paralysisTicks = paralysisTicks;
    }
    
    @Override
    public void m_8119_() {
        super.m_8119_();
        
        // Store original end vector if not set
        if (ogEndVec == null) {
            ogEndVec = this.getEndVec();
        }
        
        // Apply inaccuracy effect
        if (this.inaccuracy > 0.0F) {
            // The x offset spans [-inaccuracy, inaccuracy) while y and z span [0, 2*inaccuracy);
            // with inaccuracy 0.5, x moves by -0.5 to 0.5 and y and z by 0 to 1. The offset is
            // always taken from ogEndVec, so it never drifts over ticks.
            this.setEndVec(ogEndVec.m_82520_(
                    (this.f_19796_.m_188501_() - 0.5F) * this.inaccuracy * 2.0F, 
                    this.f_19796_.m_188501_() * this.inaccuracy * 2.0F, 
                    this.f_19796_.m_188501_() * this.inaccuracy * 2.0F));
        }
        
        // Update position based on velocity
        Vec3 vel = this.m_20184_();
        // A zero-length motion skips the position update.
        if (vel.m_82556_() > 0.0) {
            this.m_6027_(
                this.m_20185_() + vel.f_82479_, 
                this.m_20186_() + vel.f_82480_, 
                this.m_20189_() + vel.f_82481_
            );
        }
        
        // Set light sources along the path
        if (!this.m_9236_().m_5776_()) {
            this.setLightSource(this.m_20182_());
            this.setLightSource(this.m_20182_().m_82549_(
                    this.ogEndVec.m_82546_(this.m_20182_()).m_82490_(0.5D)));
            this.setLightSource(this.ogEndVec);
        }
        
        // Apply damage to entities
        if (!this.m_9236_().m_5776_() && this.damageAmount > 0.0F && this.damageSource != null) {
            Vec3 startVec = this.m_20182_();
            Vec3 endVec = this.ogEndVec;

            // The arc's own box is stretched toward the fixed end and grown by 2.75 on every side,
            // so the box covers the whole line with margin; intersectsArc then does the exact
            // test.
            AABB searchBox = this.m_20191_()
                    .m_82363_(
                        endVec.f_82479_ - this.m_20185_(),
                        endVec.f_82480_ - this.m_20186_(),
                        endVec.f_82481_ - this.m_20189_()
                    )
                    .m_82400_(2.75D);
            // Passing this leaves the arc itself out of the list.
            List<Entity> entities = this.m_9236_().m_45933_(this, searchBox);

            for (Entity entity : entities) {
                // The entity given to setDamage, if any, is skipped by reference on every tick.
                if (entity == excludeEntity) {
                    continue;
                }

                if (this.intersectsArc(entity, startVec, endVec)) {
                    // When resetHurtTime is set, the entity field is set to 10 before the hit.
                    if (this.resetHurtTime) {
                        entity.f_19802_ = 10;
                    }

                    // Passes true for effectInWater, so every tick-driven hit can also reach
                    // neighbours through the spreading overload.
                    onStruck(entity, this.damageSource, this.damageAmount, this.paralysisTicks, true);
                }
            }
        }
        
        // Handle lifespan
        if (!this.m_9236_().m_5776_()) {
            // Life is counted only on the server; the client sees the new value through synced
            // data. A life of 1 is discarded on its first tick.
            int life = this.getLifeSpan() - 1;
            if (life <= 0) {
                this.m_146870_(); // discard
            } else {
                this.setLifeSpan(life);
            }
        }
    }

    private boolean intersectsArc(Entity entity, Vec3 startVec, Vec3 endVec) {
        // The fast path tests whether the line crosses the entity's box grown by 0.2; only a miss
        // leads to the distance tests below.
        AABB entityBox = entity.m_20191_().m_82400_(0.2D);
        if (entityBox.m_82371_(startVec, endVec).isPresent()) {
            return true;
        }

        // The hit radius is the largest of 0.35, 0.6 times the entity width and 2.5 times the arc
        // thickness. Example: width 0.6 and thickness 0 give max(0.35, 0.36, 0) = 0.36.
        double hitRadius = Math.max(0.35D, Math.max(entity.m_20205_() * 0.6D, this.getThickness() * 2.5D));
        double hitRadiusSqr = hitRadius * hitRadius;
        Vec3 center = entityBox.m_82399_();
        // Samples the centre of the box, the middle of the entity's height above its position, the
        // eye point for living entities, and the middle of each of the six box faces; the first
        // within the radius ends the check.
        Vec3 body = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
        Vec3 eye = entity instanceof LivingEntity livingEntity ? livingEntity.m_20299_(1.0F) : body;

        return distanceToSegmentSqr(center, startVec, endVec) <= hitRadiusSqr
                || distanceToSegmentSqr(body, startVec, endVec) <= hitRadiusSqr
                || distanceToSegmentSqr(eye, startVec, endVec) <= hitRadiusSqr
                || distanceToSegmentSqr(new Vec3(entityBox.f_82288_, center.f_82480_, center.f_82481_), startVec, endVec) <= hitRadiusSqr
                || distanceToSegmentSqr(new Vec3(entityBox.f_82291_, center.f_82480_, center.f_82481_), startVec, endVec) <= hitRadiusSqr
                || distanceToSegmentSqr(new Vec3(center.f_82479_, entityBox.f_82289_, center.f_82481_), startVec, endVec) <= hitRadiusSqr
                || distanceToSegmentSqr(new Vec3(center.f_82479_, entityBox.f_82292_, center.f_82481_), startVec, endVec) <= hitRadiusSqr
                || distanceToSegmentSqr(new Vec3(center.f_82479_, center.f_82480_, entityBox.f_82290_), startVec, endVec) <= hitRadiusSqr
                || distanceToSegmentSqr(new Vec3(center.f_82479_, center.f_82480_, entityBox.f_82293_), startVec, endVec) <= hitRadiusSqr
                || segmentPassesNearAabb(startVec, endVec, entityBox, hitRadius);
    }

    private static boolean segmentPassesNearAabb(Vec3 startVec, Vec3 endVec, AABB aabb, double hitRadius) {
        // Samples the line about every half block, with at least 8 steps; a 10-block line gives 20
        // steps and 21 points including both ends.
        int steps = Math.max(8, (int) Math.ceil(startVec.m_82554_(endVec) * 2.0D));
        double hitRadiusSqr = hitRadius * hitRadius;

        for (int i = 0; i <= steps; i++) {
            double t = (double) i / (double) steps;
            Vec3 point = startVec.m_165921_(endVec, t);

            // Clamping each coordinate into the box gives the box point nearest to the sample, and
            // 0 distance when the sample lies inside.
            double closestX = clamp(point.f_82479_, aabb.f_82288_, aabb.f_82291_);
            double closestY = clamp(point.f_82480_, aabb.f_82289_, aabb.f_82292_);
            double closestZ = clamp(point.f_82481_, aabb.f_82290_, aabb.f_82293_);

            if (point.m_82531_(closestX, closestY, closestZ) <= hitRadiusSqr) {
                return true;
            }
        }

        return false;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Returns the squared distance from point to the nearest point of the segment, found by
     * projecting onto the segment and clamping t to [0, 1]. Example: start (0,0,0), end (10,0,0)
     * and point (12,3,0) give t 1.2, clamped to 1, nearest (10,0,0), result 13.
     */
    private static double distanceToSegmentSqr(Vec3 point, Vec3 segmentStart, Vec3 segmentEnd) {
        Vec3 segment = segmentEnd.m_82546_(segmentStart);
        double lengthSqr = segment.m_82556_();

        // A segment shorter than about 3e-4 is treated as a single point, which keeps the division
        // below from using a near-zero length.
        if (lengthSqr <= 1.0E-7D) {
            return point.m_82557_(segmentStart);
        }

        double t = point.m_82546_(segmentStart).m_82526_(segment) / lengthSqr;
        t = Math.max(0.0D, Math.min(1.0D, t));
        Vec3 nearest = segmentStart.m_82549_(segment.m_82490_(t));
        return point.m_82557_(nearest);
    }
    
    private void setLightSource(Vec3 pos) {
        if (this.m_9236_().m_5776_()) {
            return;
        }
        
        BlockPos blockPos = BlockPos.m_274446_(pos);
        // Only a spot that is empty or already holds the light-source block is changed, so no
        // other block is replaced.
        if (this.m_9236_().m_8055_(blockPos).m_60795_() || 
                this.m_9236_().m_8055_(blockPos).m_60713_(ModBlocks.LIGHT_SOURCE.get())) {
            this.m_9236_().m_7731_(blockPos, ModBlocks.LIGHT_SOURCE.get().m_49966_(), 3);
            
            BlockEntity tile = this.m_9236_().m_7702_(blockPos);
            if (tile != null) {
                // Writes the age back to 1.0 on each call, so a light block the arc keeps touching
                // each tick keeps a fresh age; marking it changed keeps the data saved with the
                // block.
                tile.getPersistentData().m_128347_("lightsourceAge", 1.0D);
                tile.m_6596_();
            }
        }
    }
    
    @Override
    public boolean m_6783_(double distance) {
        // Compares the squared distance against the square of 96 times the view scale; at scale 1
        // the arc renders out to 96 blocks.
        double size = 64.0D * 1.5D * this.m_20150_();
        return distance < size * size;
    }
    
    @Override
    protected void m_7378_(CompoundTag compound) {
        // The saved end is treated as the untouched target and copied into the synced end, so a
        // loaded arc starts with no offset until its first tick.
        this.ogEndVec = new Vec3(
            compound.m_128459_("EndX"), 
            compound.m_128459_("EndY"), 
            compound.m_128459_("EndZ")
        );
        this.setEndVec(this.ogEndVec);
        this.setColor(compound.m_128451_("Color"));
        this.setThickness(compound.m_128457_("Thickness"));
        // The Sections key holds the max recursive depth.
        this.setMaxRecursiveDepth(compound.m_128451_("Sections"));
        this.setLifeSpan(compound.m_128451_("Life"));
        this.inaccuracy = compound.m_128457_("Inaccuracy");
    }
    
    @Override
    protected void m_7380_(CompoundTag compound) {
        // Saves the fixed target rather than the jittered synced end when it is known.
        Vec3 vec = this.ogEndVec != null ? this.ogEndVec : this.getEndVec();
        compound.m_128347_("EndX", vec.f_82479_);
        compound.m_128347_("EndY", vec.f_82480_);
        compound.m_128347_("EndZ", vec.f_82481_);
        compound.m_128405_("Color", this.getColor());
        compound.m_128350_("Thickness", this.getThickness());
        compound.m_128405_("Sections", this.getMaxRecursiveDepth());
        compound.m_128405_("Life", this.getLifeSpan());
        compound.m_128350_("Inaccuracy", this.inaccuracy);
    }
    
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawn packet so clients create this entity type on their side.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
    
    public void resetBranches() {
        // Drops every entry after the first and empties the first, so branches always ends with
        // one entry whose total is 0.
        while (this.branches.size() > 1) {
            this.branches.remove(this.branches.size() - 1);
        }
        this.branches.get(0).setTotal(0);
    }
    
    /**
     * Base method for applying lightning damage
     */
    public static boolean onStruck(Entity entity, DamageSource source, float amount) {
        return onStruck(entity, source, amount, 100, true); // 默认麻痹时长(100 ticks)
    }
    
    /**
     * Damage is applied first and its result returned. Paralysis goes only to living entities when
     * paralysisDurationTicks is above 0.
     */
    public static boolean onStruck(Entity entity, DamageSource source, float amount, int paralysisDurationTicks) {
        boolean result = entity.m_6469_(source, amount);
        boolean onFire = entity.m_6060_();
        if (!onFire) {
            entity.m_20095_();
        }
        
        // 添加麻痹效果
        if (entity instanceof LivingEntity livingEntity && paralysisDurationTicks > 0) {
            // 根据实体大小调整麻痹时间
            int adjustedDuration = Math.max(1, (int)(paralysisDurationTicks * 2.0F / Math.max(entity.m_20206_(), 0.1F)));
            
            // 创建麻痹效果
            int amplifier = 2 + (int)(amount * 0.1F); // 根据伤害值调整麻痹等级
            MobEffectInstance paralysisEffect = new MobEffectInstance(ModEffects.PARALYSIS.get(), adjustedDuration, amplifier, false, false);
            livingEntity.m_7292_(paralysisEffect);
        }
        
        return result;
    }
    
    /**
     * Enhanced method that can spread in water
     */
    public static boolean onStruck(Entity entity, DamageSource source, float amount, int paralysisDurationTicks, boolean effectInWater) {
        // When effectInWater is set and the struck entity passes the check, every living entity
        // within 10 blocks that passes the same check takes the hit at reduced strength, then the
        // entity itself is hit once more at full amount.
        if (effectInWater && entity.m_20069_()) {
            List<LivingEntity> nearbyEntities = entity.m_9236_().m_45976_(LivingEntity.class, entity.m_20191_().m_82400_(10.0D));
            for (LivingEntity nearbyEntity : nearbyEntities) {
                float dist = nearbyEntity.m_20270_(entity);
                if (nearbyEntity.m_20069_() && dist <= 10.0F) {
                    // Damage falls off by 10 percent per block; at 4 blocks a 10-damage hit
                    // becomes 10 * 0.6 = 6, and at 10 blocks it reaches 0.
                    onStruck(nearbyEntity, source, amount * (1.0F - dist * 0.1F), paralysisDurationTicks);
                }
            }
        }
        return onStruck(entity, source, amount, paralysisDurationTicks);
    }
    
    public static void spawnAsParticle(Level worldIn, double x, double y, double z, int... args) {
        // Uses a random end spread of 0.3 and an upward speed of 0.15 per tick.
        spawnAsParticle(worldIn, x, y, z, 0.3D, 0.0D, 0.15D, 0.0D, args);
    }
    
    public static void spawnAsParticle(Level worldIn, double x, double y, double z, double length, double vx, double vy, double vz, int... args) {
        // A null level does nothing at all, on either side.
        if (worldIn == null) return;

        if (!worldIn.m_5776_()) {
            // args[0] is the colour and args[1] the life, with defaults when missing; thickness
            // stays at its default and the end inaccuracy is 0.1.
            EntityLightningArc arc = new EntityLightningArc(
                worldIn, 
                new Vec3(x, y, z), 
                length, 
                vx, 
                vy, 
                vz, 
                args.length > 0 ? args[0] : -1073741569, 
                args.length > 1 ? args[1] : 0, 
                0.0F, 
                0.1F
            );
            worldIn.m_7967_(arc);
        } else {
            // Network communication for client->server
            // Use the existing mod network system
            QuavivelNetwork.PACKET_HANDLER.sendToServer(
                new SpawnLightningMessage(x, y, z, length, vx, vy, vz, args)
            );
        }
    }

    public static void spawnAsParticleCosmetic(Level worldIn, double x, double y, double z, double length, double vx, double vy, double vz, int... args) {
        // Runs only on a client level; a server level or null returns at once.
        if (worldIn == null || !worldIn.m_5776_()) {
            return;
        }

        EntityLightningArc arc = new EntityLightningArc(
            worldIn,
            new Vec3(x, y, z),
            length,
            vx,
            vy,
            vz,
            args.length > 0 ? args[0] : -1073741569,
            args.length > 1 ? args[1] : 0,
            0.0F,
            0.1F
        );
        // The client level takes no fresh entities: the arc goes in as a client-only entity, under a
        // negative id that no entity sent by the server holds.
        arc.m_20234_(-arc.m_19879_());
        ((ClientLevel) worldIn).m_104627_(arc.m_19879_(), arc);
    }
}
