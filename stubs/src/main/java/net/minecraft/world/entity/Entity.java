// Stand-in for net.minecraft.world.entity.Entity (Minecraft 1.20.1 + Forge 47): base of every entity, holding real state.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.FluidTags;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.EntityEvent;

/**
 * Keeps an entity's position, rotation, motion, size, riding links, flags and saved data in plain
 * fields, with simplified block collision, fluid checks and NBT saving built on them. The
 * constructor calls the m_8097_ hook, and saving and loading end in the m_7380_ and m_7378_ hooks
 * that subclasses fill in.
 */
public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;   // xo, yo, zo (previous tick)
    public double f_19790_, f_19791_, f_19792_;   // xOld, yOld, zOld
    private float yRot, xRot;
    public float f_19859_, f_19860_;              // yRotO, xRotO
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    protected EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private RemovalReason removalReason;
    public int f_19797_;                          // tickCount
    public int f_19802_;                          // invulnerableTime
    public float f_19789_;                        // fallDistance
    public boolean f_19812_;                      // hurtMarked
    public boolean f_19794_;                      // noPhysics
    public boolean f_19864_;                      // hasImpulse
    public boolean f_19862_;                      // horizontalCollision
    public boolean f_19811_;                      // blocksBuilding
    private float maxUpStep;
    protected boolean onGround;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    private CompoundTag persistentData;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private int remainingFireTicks;
    private boolean noGravity, invulnerable, sprinting, shiftKeyDown, invisible, glowingTag, silent;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        // A null type falls back to 0.6 by 1.8 here; the game always reads the size from the type.
        this.dimensions = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
        this.m_6034_(0.0D, 0.0D, 0.0D);
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.gatherCapabilities();
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    // ---- identity ----
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return f_19820_; }
    public UUID getUUID() { return m_20148_(); }
    public void m_20084_(UUID uuid) { this.f_19820_ = uuid; }
    public EntityType<?> m_6095_() { return type; }
    public RandomSource m_217043_() { return f_19796_; }

    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public DamageSources m_269291_() { return level.m_269111_(); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    /**
     * This stub puts no cap on the tag count; the game refuses a new tag once the entity holds
     * 1024.
     */
    public boolean m_20049_(String tag) { return tags.add(tag); }
    /** getTags */
    public Set<String> m_19880_() { return tags; }

    // ---- names ----
    public Component m_7755_() { return customName != null ? customName : Component.m_237115_(type == null ? "entity" : type.m_20675_()); }
    /**
     * This stub returns the bare name; the game formats the display name for the entity's team and
     * adds hover text.
     */
    public Component m_5446_() { return m_7755_(); }
    public boolean m_8077_() { return customName != null; }
    public Component m_7770_() { return customName; }
    public void m_6593_(Component name) { this.customName = name; }

    // ---- position ----
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20227_(double scale) { return y + m_20206_() * scale; }
    public double m_20188_() { return y + m_20192_(); }
    public double getX() { return m_20185_(); }
    public double getY() { return m_20186_(); }
    public double getZ() { return m_20189_(); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 m_20299_(float partialTick) {
        double px = f_19854_ + (x - f_19854_) * partialTick;
        double py = f_19855_ + (y - f_19855_) * partialTick + m_20192_();
        double pz = f_19856_ + (z - f_19856_) * partialTick;
        return new Vec3(px, py, pz);
    }
    public Vec3 getEyePosition(float partialTick) { return m_20299_(partialTick); }

    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        this.bb = dimensions.m_20384_(x, y, z);
    }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { m_7678_(x, y, z, yRot, xRot); }
    public void m_20219_(Vec3 pos) { m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.f_19854_ = this.f_19790_ = x; this.f_19855_ = this.f_19791_ = y; this.f_19856_ = this.f_19792_ = z;
        m_146922_(yRot); m_146926_(xRot);
        this.f_19859_ = yRot; this.f_19860_ = xRot;
    }
    /** Forge: called when the level starts tracking this entity. */
    public void onAddedToWorld() { }

    /** Moves this entity into another level (Forge flow: travel event, teleporter's portal info and placement). */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        if (!(level instanceof ServerLevel current) || removalReason != null) return null;
        if (!ForgeHooks.onTravelToDimension(this, destination.m_46472_())) return null;
        ITeleporter tp = teleporter != null ? teleporter : new ITeleporter() { };
        PortalInfo info = tp.getPortalInfo(this, destination, d -> new PortalInfo(m_20182_(), deltaMovement, yRot, xRot));
        if (info == null) return null;
        return tp.placeEntity(this, current, destination, yRot, spawnPortal -> {
            current.removeEntity(this);
            this.level = destination;
            m_7678_(info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_, info.f_77678_, info.f_77679_);
            m_20256_(info.f_77677_);
            destination.m_7967_(this);
            return this;
        });
    }

    // ---- rotation ----
    public float m_146908_() { return yRot; }
    public float getYRot() { return m_146908_(); }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public float m_146909_() { return xRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_6080_() { return 0.0F; }
    public void m_5616_(float yHeadRot) { }
    public void setYHeadRot(float yHeadRot) { m_5616_(yHeadRot); }
    public void m_5618_(float yBodyRot) { }
    public void setYBodyRot(float yBodyRot) { m_5618_(yBodyRot); }
    /** Turns to face the target, seen from the feet or from the eyes. */
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        double fromY = anchor == EntityAnchorArgument.Anchor.EYES ? m_20188_() : y;
        double dx = target.f_82479_ - x, dy = target.f_82480_ - fromY, dz = target.f_82481_ - z;
        double h = Math.sqrt(dx * dx + dz * dz);
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, h)));
        // Neither angle is wrapped into -180..180 here, unlike the game, which wraps both.
        m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        m_5616_(m_146908_());
        this.f_19860_ = m_146909_();
        this.f_19859_ = m_146908_();
    }
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    /**
     * The partial tick is ignored here; the game interpolates pitch and yaw between the last and
     * current tick.
     */
    public Vec3 m_20252_(float partialTick) { return Vec3.m_82498_(xRot, yRot); }
    public Vec3 getViewVector(float partialTick) { return m_20252_(partialTick); }

    // ---- motion ----
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        this.f_19864_ = true;
    }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public void setNoGravity(boolean noGravity) { m_20242_(noGravity); }

    // ---- size ----
    public AABB m_20191_() { return bb; }
    public AABB getBoundingBox() { return m_20191_(); }
    public void m_20011_(AABB bb) { this.bb = bb; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public float m_20192_() { return m_6431_(pose, dimensions); }
    protected float m_6431_(Pose pose, EntityDimensions dimensions) { return dimensions.f_20378_ * 0.85F; }
    public EntityDimensions m_6972_(Pose pose) { return type == null ? dimensions : type.m_20680_(); }
    public void m_6210_() {
        EntityDimensions old = this.dimensions;
        EntityDimensions fresh = m_6972_(pose);
        // This stub gives the event eye heights of height times 0.85, whatever m_6431_ returns,
        // and drops the event's new eye height; the game passes the pose's eye height and keeps
        // the result.
        EntityEvent.Size event = new EntityEvent.Size(this, pose, old, fresh, old.f_20378_ * 0.85F, fresh.f_20378_ * 0.85F);
        MinecraftForge.EVENT_BUS.post(event);
        this.dimensions = event.getNewSize();
        this.bb = dimensions.m_20384_(x, y, z);
    }
    public Pose m_20089_() { return pose; }
    public void m_20124_(Pose pose) { this.pose = pose; }
    public float m_6143_() { return 0.0F; }
    public boolean m_6087_() { return false; }
    public boolean m_6072_() { return true; }

    // ---- distances ----
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public double distanceToSqr(Entity other) { return m_20280_(other); }
    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    // ---- life cycle ----
    public boolean m_6084_() { return removalReason == null; }
    public boolean isAlive() { return m_6084_(); }
    public boolean m_213877_() { return removalReason != null; }
    public void m_142687_(RemovalReason reason) {
        if (this.removalReason == null) this.removalReason = reason;
        if (reason.m_146965_()) invalidateCaps();
        m_20153_();
        // Here the entity leaves its vehicle for any reason; the game does so only for reasons
        // that destroy it.
        if (vehicle != null) m_8127_();
    }
    /** Below the bottom of the world: plain entities vanish (living ones are hurt instead). */
    protected void m_6088_() { m_146870_(); }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }

    /** Vanilla Entity.tick is bookkeeping only: each subclass moves itself (the mod's entities do). */
    public void m_8119_() {
        this.f_19854_ = this.f_19790_ = x; this.f_19855_ = this.f_19791_ = y; this.f_19856_ = this.f_19792_ = z;
        this.f_19859_ = yRot; this.f_19860_ = xRot;
        // Fire only counts down here; the game's base tick also burns a non-immune entity, updates
        // water and lava state and handles portals.
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (level != null && y < level.m_141937_() - 64) m_6088_();
        if (f_19802_ > 0) f_19802_--;
        f_19797_++;
        if (vehicle != null) vehicle.m_19956_(this, Entity::m_6034_);
    }

    /** Moves by the given amount, stopping each axis (Y, then X, then Z) where a block's collision box is met. */
    public void m_6478_(MoverType type, Vec3 movement) {
        double dx = movement.f_82479_, dy = movement.f_82480_, dz = movement.f_82481_;
        if (dx == 0 && dy == 0 && dz == 0) return;
        if (f_19794_ || level == null) {
            m_6034_(x + dx, y + dy, z + dz);
            return;
        }
        // This stub applies no step-up by m_274421_, no entity or world-border collision and no
        // block speed factor, unlike the game.
        AABB box = bb;
        double my = clip(level, box, 0, dy, 0);
        box = box.m_82386_(0, my, 0);
        double mx = clip(level, box, dx, 0, 0);
        box = box.m_82386_(mx, 0, 0);
        double mz = clip(level, box, 0, 0, dz);
        boolean vertical = my != dy;
        this.f_19862_ = mx != dx || mz != dz;
        this.onGround = vertical && dy < 0.0D;
        m_6034_(x + mx, y + my, z + mz);
        this.f_19787_ += (float) Math.sqrt(mx * mx + mz * mz) * 0.6F;
        m_7840_(my, onGround, null, m_20183_());
        Vec3 motion = deltaMovement;
        if (vertical || mx != dx || mz != dz) {
            m_20334_(mx != dx ? 0.0D : motion.f_82479_, vertical ? 0.0D : motion.f_82480_, mz != dz ? 0.0D : motion.f_82481_);
        }
    }

    /** How far the box can move along one axis (given as a single non-zero component) before a block collides. */
    private static double clip(Level level, AABB box, double dx, double dy, double dz) {
        double d = dx + dy + dz;
        if (d == 0.0D || level.m_45772_(box.m_82363_(dx, dy, dz))) return d;
        // Twelve halvings can stop up to 1/4096 of the move short, about 0.00024 blocks on a
        // 1-block move; the game computes the exact gap.
        double lo = 0.0D, hi = 1.0D;
        for (int i = 0; i < 12; i++) {
            double mid = (lo + hi) / 2.0D;
            if (level.m_45772_(box.m_82363_(dx * mid, dy * mid, dz * mid))) lo = mid; else hi = mid;
        }
        return d * lo;
    }

    // ---- damage ----
    /** Plain entities take no damage: they are only marked as hurt (vanilla answers false either way). */
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6673_(source)) this.f_19812_ = true;
        return false;
    }
    /**
     * This stub ignores the source; the game lets bypassing sources and creative players through,
     * and treats fire-immune and fall-immune types as invulnerable.
     */
    public boolean m_6673_(DamageSource source) {
        return m_213877_() || invulnerable;
    }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_7307_(Entity other) { return false; }
    public void m_213846_(Component message) { }

    // ---- fire ----
    public void m_20254_(int seconds) { m_7311_(Math.max(remainingFireTicks, seconds * 20)); }
    public void m_7311_(int ticks) { this.remainingFireTicks = ticks; }
    public int m_20094_() { return remainingFireTicks; }
    public void m_20095_() { this.remainingFireTicks = 0; }
    /**
     * This stub does not check fire immunity; the game reports a fire-immune entity as not
     * burning.
     */
    public boolean m_6060_() { return remainingFireTicks > 0; }

    // ---- flags ----
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_6144_() { return shiftKeyDown; }
    public boolean isShiftKeyDown() { return m_6144_(); }
    public void m_20260_(boolean shift) { this.shiftKeyDown = shift; }
    public boolean m_6047_() { return pose == Pose.CROUCHING; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean m_20177_(Player viewer) { return invisible; }
    public boolean m_5833_() { return false; }
    public boolean isSpectator() { return m_5833_(); }
    public boolean m_142038_() { return glowingTag; }
    public void m_146915_(boolean glowing) { this.glowingTag = glowing; }
    public boolean m_20072_() { return m_20069_(); }
    public void m_20225_(boolean silent) { this.silent = silent; }

    // ---- riding ----
    public boolean m_7998_(Entity vehicle, boolean force) { return m_20329_(vehicle); }
    public boolean m_20363_(Entity passenger) { return passengers.contains(passenger); }
    public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean m_20329_(Entity vehicle) {
        // Here an entity that is already riding fails to mount, m_7998_ drops its force flag, and
        // nothing stops mounting one's own rider; the game dismounts the entity first.
        if (vehicle == this || this.vehicle != null || !m_7341_(vehicle) || !vehicle.m_7310_(this)) return false;
        this.vehicle = vehicle;
        vehicle.m_20348_(this);
        return true;
    }
    public void m_8127_() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.m_20351_(this);
        }
    }
    protected void m_20348_(Entity passenger) { passengers.add(passenger); }
    /** Puts the passenger on its seat: the vehicle's riding offset plus the passenger's own. */
    protected void m_19956_(Entity passenger, MoveFunction move) {
        if (m_20363_(passenger)) move.m_20372_(passenger, x, y + m_6048_() + passenger.m_6049_(), z);
    }
    /** Forge IForgeEntity.shouldRiderSit: whether riders of this entity are drawn sitting. */
    public boolean shouldRiderSit() { return true; }
    /** A player's right-click on this entity; plain entities do not react. */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    protected void m_20351_(Entity passenger) { passengers.remove(passenger); }
    public void m_20153_() { for (Entity p : new ArrayList<>(passengers)) p.m_8127_(); }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean m_20365_(Entity other) { return m_20201_() == other.m_20201_(); }
    public Entity m_20202_() { return vehicle; }
    public Entity m_20201_() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    // ---- more state the mod reads and sets ----
    private int ticksFrozen;
    private boolean customNameVisible;
    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int ticks) { this.ticksFrozen = ticks; }
    public int m_146891_() { return 140; }
    public void m_183634_() { this.f_19789_ = 0.0F; }
    public float f_19787_;                        // walkDist
    protected boolean f_19850_;                   // wasTouchingWater
    public static double m_20150_() { return 1.0D; }
    public double m_6049_() { return 0.0D; }
    protected float m_6041_() { return 1.0F; }
    public boolean m_6069_() { return false; }
    public boolean m_20070_() { return m_20069_() || inRain(); }
    public boolean m_20071_() { return m_20070_(); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146907_() { return (int) Math.floor(z); }
    public double m_20208_(double scale) { return x + (2.0D * f_19796_.m_188500_() - 1.0D) * m_20205_() * scale; }
    public double m_20187_() { return y + m_20206_() * f_19796_.m_188500_(); }
    public double m_20262_(double scale) { return z + (2.0D * f_19796_.m_188500_() - 1.0D) * m_20205_() * scale; }
    public Vec3 m_20318_(float partialTick) {
        return new Vec3(f_19854_ + (x - f_19854_) * partialTick, f_19855_ + (y - f_19855_) * partialTick, f_19856_ + (z - f_19856_) * partialTick);
    }
    protected void m_19915_(float yRot, float xRot) {
        m_146922_(yRot % 360.0F);
        m_146926_(xRot % 360.0F);
    }
    protected AABB m_142242_() { return dimensions.m_20393_(m_20182_()); }
    /** Cobwebs and the like: motion is multiplied by the factor and fall distance is cleared. */
    public void m_7601_(BlockState state, Vec3 factor) {
        this.f_19789_ = 0.0F;
        m_20256_(deltaMovement.m_82542_(factor.f_82479_, factor.f_82480_, factor.f_82481_));
    }
    public void m_6001_(double dx, double dy, double dz) { m_20334_(dx, dy, dz); }
    /** Client side: takes id, UUID and position from the spawn packet. */
    public void m_141965_(ClientboundAddEntityPacket packet) {
        m_20234_(packet.m_131496_());
        m_20084_(packet.m_131499_());
        // The packet's rotation and velocity are not applied here, unlike the game.
        m_7678_(packet.m_131500_(), packet.m_131501_(), packet.m_131502_(), yRot, xRot);
    }
    /** What the entity looks at within the distance: the first block its view ray meets, else a miss. */
    public HitResult m_19907_(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = m_20299_(partialTick);
        Vec3 to = from.m_82549_(m_20252_(partialTick).m_82490_(distance));
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE, hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }
    /** Saves with the "id" of the entity type; false for passengers and removed entities, as in the game. */
    public boolean m_20223_(CompoundTag tag) {
        if (m_20159_() || removalReason != null && !removalReason.m_146966_() || type == null) return false;
        tag.m_128359_("id", type.key().toString());
        m_20240_(tag);
        return true;
    }
    /** The movement, cut short where it would run into a block. */
    public static Vec3 m_198894_(Entity entity, Vec3 movement, AABB box, Level level, List<?> shapes) {
        if (level == null) return movement;
        double dy = clip(level, box, 0, movement.f_82480_, 0);
        box = box.m_82386_(0, dy, 0);
        double dx = clip(level, box, movement.f_82479_, 0, 0);
        box = box.m_82386_(dx, 0, 0);
        double dz = clip(level, box, 0, 0, movement.f_82481_);
        return new Vec3(dx, dy, dz);
    }
    public float m_274421_() { return maxUpStep; }
    public void m_274367_(float step) { this.maxUpStep = step; }
    private int airSupply = 300;
    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { this.airSupply = air; }
    public boolean m_20069_() { return inFluid(f -> f.m_205070_(FluidTags.f_13131_)); }
    public boolean m_20077_() { return inFluid(f -> f.m_192917_(Fluids.f_76195_)); }
    /**
     * The game's fluid check: a block of the fluid within the box (shrunk by 0.001) whose surface (a source's 8/9, or
     * the full block under the same fluid) reaches the box's bottom.
     */
    private boolean inFluid(java.util.function.Predicate<FluidState> fluid) {
        if (level == null) return false;
        AABB box = bb.m_82406_(0.001D);
        for (BlockPos p : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_),
                (int) Math.ceil(box.f_82291_) - 1, (int) Math.ceil(box.f_82292_) - 1, (int) Math.ceil(box.f_82293_) - 1)) {
            if (!fluid.test(level.m_6425_(p))) continue;
            double surface = p.m_123342_() + (fluid.test(level.m_6425_(p.m_7494_())) ? 1.0D : 8.0D / 9.0D);
            if (surface >= box.f_82289_) return true;
        }
        return false;
    }
    /** Rain falls on the entity: it rains and the sky is open above its feet or above its head. */
    private boolean inRain() {
        BlockPos feet = m_20183_();
        return level != null && level.m_46470_() && (level.m_45527_(feet) || level.m_45527_(BlockPos.m_274561_(x, bb.f_82292_, z)));
    }
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }
    public void m_20359_(Entity other) { m_7678_(other.x, other.y, other.z, other.yRot, other.xRot); }
    public void m_6027_(double x, double y, double z) { m_6021_(x, y, z); }
    public Direction m_6350_() {
        return switch (((int) Math.floor(yRot / 90.0D + 0.5D)) & 3) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }
    /**
     * This stub plays nothing; the game plays the sound unless the entity is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) { }
    public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0.0F); }
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.m_32010_(10);
        if (capturedDrops != null) capturedDrops.add(item);
        else level.m_7967_(item);
        return item;
    }
    private java.util.Collection<ItemEntity> capturedDrops;
    /** Forge: while set, spawnAtLocation collects the item entities instead of adding them; returns the previous collection. */
    public java.util.Collection<ItemEntity> captureDrops(java.util.Collection<ItemEntity> value) {
        java.util.Collection<ItemEntity> old = capturedDrops;
        capturedDrops = value;
        return old;
    }
    public Entity m_5489_(ServerLevel destination) { return changeDimension(destination, null); }

    // ---- hooks the game calls and subclasses override ----
    public Packet<ClientGamePacketListener> m_5654_() { return null; }
    public void m_7350_(EntityDataAccessor<?> accessor) { }
    /**
     * Always true here; the game compares the distance with 64 times the box size times the view
     * scale.
     */
    public boolean m_6783_(double distanceSq) { return true; }
    public boolean m_6000_(double camX, double camY, double camZ) {
        double dx = x - camX, dy = y - camY, dz = z - camZ;
        return m_6783_(dx * dx + dy * dy + dz * dz);
    }
    public void m_7822_(byte id) { }
    public void m_6452_(ServerPlayer player) { }
    public void m_6123_(Player player) { }
    public boolean m_6094_() { return false; }
    public void m_7334_(Entity other) {
        if (m_20365_(other) || other.f_19794_ || this.f_19794_) return;
        double dx = other.x - this.x, dz = other.z - this.z;
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01D) return;
        double d = Math.sqrt(max);
        dx = dx / d * Math.min(1.0D, 1.0D / d) * 0.05D;
        dz = dz / d * Math.min(1.0D, 1.0D / d) * 0.05D;
        if (!this.m_20160_() && this.m_6094_()) m_5997_(-dx, 0.0D, -dz);
        if (!other.m_20160_() && other.m_6094_()) other.m_5997_(dx, 0.0D, dz);
    }
    public boolean m_5829_() { return false; }
    public boolean m_7337_(Entity other) { return other.m_5829_() && !m_20365_(other); }
    public boolean m_5825_() { return type != null && type.m_20672_(); }
    public AABB m_6921_() { return m_20191_().m_82400_(0.5D); }
    public double m_6048_() { return dimensions.f_20378_ * 0.75D; }
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    protected boolean m_7341_(Entity vehicle) { return !m_6144_(); }
    public LivingEntity m_6688_() { return null; }
    protected void m_7355_(BlockPos pos, BlockState state) { }
    protected void m_7840_(double dy, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            // The game goes through the block's fallOn, so blocks such as hay scale the damage;
            // here the multiplier is always 1.
            if (f_19789_ > 0.0F && !level.f_46443_) m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
            f_19789_ = 0.0F;
        } else if (dy < 0.0D) {
            f_19789_ -= (float) dy;
        }
    }
    /**
     * The game passes the fall on to each passenger; this stub does nothing.
     */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    public ItemStack m_142340_() { return null; }
    public boolean m_142391_() { return removalReason == null || removalReason.m_146966_(); }
    public boolean m_6097_() { return true; }
    protected int m_8088_() { return 0; }
    public boolean m_20310_(int level) { return m_8088_() >= level; }
    public void m_19884_(double dyRot, double dxRot) {
        m_146926_(Math.max(-90.0F, Math.min(90.0F, xRot + (float) dxRot * 0.15F)));
        m_146922_(yRot + (float) dyRot * 0.15F);
        this.f_19860_ = Math.max(-90.0F, Math.min(90.0F, f_19860_ + (float) dxRot * 0.15F));
        this.f_19859_ += (float) dyRot * 0.15F;
    }

    // ---- saving ----
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", f_19820_);
        // This stub saves and reads the name as plain text; the game stores it as JSON, so styling
        // is lost here.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = serializeCaps();
        if (!caps.m_128456_()) tag.m_128365_("ForgeCaps", caps);
        if (!tags.isEmpty()) {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (String t : tags) list.add(net.minecraft.nbt.StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = tag.m_128437_("Pos", 6);
        net.minecraft.nbt.ListTag motion = tag.m_128437_("Motion", 6);
        if (pos.size() == 3) m_7678_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
        // The game sets any motion component above 10 in size to zero on load; this stub keeps it.
        if (motion.size() == 3) m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        this.f_19789_ = tag.m_128457_("FallDistance");
        this.remainingFireTicks = tag.m_128451_("Fire");
        this.onGround = tag.m_128471_("OnGround");
        this.invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) this.f_19820_ = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) this.customName = Component.m_237113_(tag.m_128461_("CustomName"));
        this.noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128441_("ForgeData")) this.persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
        tags.clear();
        net.minecraft.nbt.ListTag list = tag.m_128437_("Tags", 8);
        for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        m_7378_(tag);
    }

    private static net.minecraft.nbt.ListTag doubles(double... values) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        CompoundTag holder = new CompoundTag();
        for (double d : values) {
            holder.m_128347_("v", d);
            list.add(holder.m_128423_("v"));
        }
        return list;
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean m_146965_() { return destroy; }
        public boolean m_146966_() { return save; }
    }

    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity passenger, double x, double y, double z);
    }
}
