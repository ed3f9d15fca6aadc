/*
 * Runs a sealing circle: a seat entity whose riders act as one vessel at the centre table and up
 * to four sealers on the outer seats, plus the jutsu callback that places it on suitable ground.
 * Players join by clicking, and a look-ray picks their role, which is stored by UUID and counts
 * only while they stay riding. Each server tick the circle clears stale roles, dismounts invalid
 * riders and drains sealer chakra, and pushes other entities off the table. It then finds the
 * nearest sealable tailed beast and drives its fuuin from the vessel and sealer counts. A
 * countdown, reset by joins and progress, removes the circle when nothing happens.
 */
package net.quavivel.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemJutsu;

public class EntitySealing {
  private EntitySealing() {
  }

  /**
   * Ritual entity whose passenger list is the participant list. vesselUuid and sealerUuids record
   * which rider holds which role, and those roles decide seating, permission to mount and ritual
   * progress.
   */
  public static class EC extends Entity implements ItemJutsu.IJutsu {
    /**
     * Role numbers double as indexes into ROLE_OFFSETS. Sealer role r uses sealerUuids slot r - 1,
     * and -1 elsewhere in this class means no role.
     */
    private static final int ROLE_VESSEL = 0;
    private static final int ROLE_SEALER_0 = 1;
    private static final int ROLE_SEALER_1 = 2;
    private static final int ROLE_SEALER_2 = 3;
    private static final int ROLE_SEALER_3 = 4;

    /**
     * One vessel plus four sealers, checked against the passenger count before mounting.
     */
    private static final int MAX_PASSENGERS = 4 + 1;
    private static final int MAX_SEALERS = 4;
    private static final int MIN_MULTIPLAYER_SEALERS = 2;
    private static final int RITUAL_TARGET_TICKS = 36000;
    /**
     * Ticks the circle survives without a join, start or progress step. Each of those resets it to
     * this value, and while anyone is seated the tick method keeps it at or above 300.
     */
    private static final int LIFE_WITHOUT_PROGRESS = 600;
    /**
     * Consecutive blocked ticks tolerated during a fuuin this circle started before it is
     * cancelled.
     */
    private static final int PAUSED_CANCEL_TICKS = 240;
    /**
     * One cooldown counter is shared by throttled status text and progress text, so together they
     * send at most one message per 41 calls.
     */
    private static final int STATUS_INTERVAL = 40;
    private static final int BIJU_SCAN_INTERVAL = 20;
    /**
     * Length of the player's look ray used to choose between the table and a seat.
     */
    private static final double SEAT_PICK_RANGE = 6.0;
    /**
     * Half-width of each seat pick box, also used as the height of the box returned by the culling
     * override.
     */
    private static final double SEAT_RADIUS = 1.35;
    /**
     * Radius of the circle: the entity is sized 13.6 wide from it, and beasts are searched inside
     * that footprint.
     */
    public static final double SEAL_RADIUS = 6.8;
    public static final double TABLE_HALF_SIZE = 1.3;
    public static final double TABLE_COLLISION_HEIGHT = 0.9;

    /**
     * Indexed by role. The first entry is the vessel's place, and sealers sit 5 blocks west,
     * south, east and north of the centre.
     */
    private static final Vec3[] ROLE_OFFSETS = new Vec3[] {
      Vec3.f_82478_,
      new Vec3(-5.0, 0.0, 0.0),
      new Vec3(0.0, 0.0, 5.0),
      new Vec3(5.0, 0.0, 0.0),
      new Vec3(0.0, 0.0, -5.0)
    };

    /**
     * Table box in local coordinates, 2.6 wide and 0.9 tall, moved to the entity position whenever
     * it is used.
     */
    private final AABB tableBB = new AABB(-TABLE_HALF_SIZE, 0.0, -TABLE_HALF_SIZE,
      TABLE_HALF_SIZE, TABLE_COLLISION_HEIGHT, TABLE_HALF_SIZE);

    private int ticksToDeath = LIFE_WITHOUT_PROGRESS;
    private int pausedTicks;
    private int statusCooldown;
    private int bijuScanCooldown;
    /**
     * True only after this circle itself started the beast's fuuin. Cancels and progress check it
     * so that a fuuin started elsewhere is left alone.
     */
    private boolean ritualStarted;

    @Nullable
    private UUID vesselUuid;
    private final UUID[] sealerUuids = new UUID[MAX_SEALERS];

    /**
     * Cached target, not saved. After loading or losing it, tickBijuLookup finds it again by
     * scanning.
     */
    @Nullable
    private EntityTailedBeast.Base bijuEntity;

    public EC(EntityType<? extends EC> type, Level level) {
      super(type, level);
      this.f_19794_ = true;
      this.f_19850_ = false;
    }

    public EC(Level level) {
      this(ModEntities.SEALING.get(), level);
    }

    /**
     * Centres the circle on top of the clicked block, for example pos (10, 64, -3) becomes (10.5,
     * 65.0, -2.5).
     */
    public EC(Level level, BlockPos pos) {
      this(level);
      this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 0.0f, 0.0f);
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
      return ItemJutsu.JutsuEnum.Type.YOTON;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public boolean m_6087_() {
      return true;
    }

    @Override
    public boolean m_6094_() {
      return false;
    }

    /**
     * Server-side join handler. The checks run in this order: already a jinchuriki, already
     * assigned, vessel request, sealer request. Every path on the server consumes the click.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
      if (this.m_9236_().f_46443_) {
        return InteractionResult.PASS;
      }

      // Runs first so that UUIDs of riders who left or died no longer occupy the vessel role or a
      // seat.
      this.cleanupRitualRoles();

      if (EntityBijuManager.isJinchuriki(player)) {
        player.m_5661_(Component.m_237115_("chattext.sealing.ritual.already_jinchuriki"), true);
        return InteractionResult.CONSUME;
      }

      // After cleanup, an assigned role implies the player is still riding this circle, so this
      // branch normally just consumes the click.
      if (this.getAssignedRole(player) >= 0) {
        if (!player.m_20365_(this)) {
          player.m_7998_(this, true);
        }
        return InteractionResult.CONSUME;
      }

      int requestedRole = this.pickRequestedRole(player);
      if (requestedRole == ROLE_VESSEL) {
        if (this.getTargetVessel() != null) {
          player.m_5661_(Component.m_237115_("chattext.sealing.ritual.vessel_taken"), true);
          return InteractionResult.CONSUME;
        }

        // The UUID must be set before the ride call because the passenger check accepts only
        // riders that already hold a role. It is cleared again if mounting fails.
        this.vesselUuid = player.m_20148_();
        if (player.m_7998_(this, true)) {
          this.ticksToDeath = LIFE_WITHOUT_PROGRESS;
          this.broadcastStatus(Component.m_237110_("chattext.sealing.ritual.vessel_joined", player.m_7755_()), true);
        } else {
          this.vesselUuid = null;
        }
        return InteractionResult.CONSUME;
      }

      if (requestedRole >= ROLE_SEALER_0) {
        // Sealers may only join once a vessel is seated.
        if (this.getTargetVessel() == null) {
          player.m_5661_(Component.m_237115_("chattext.sealing.ritual.need_vessel"), true);
          return InteractionResult.CONSUME;
        }

        // The seat picked by the look ray is preferred, and if it is taken the nearest free seat
        // within 9 blocks is used instead.
        int slot = this.findSealerSlotForRole(requestedRole, player);
        if (slot < 0) {
          player.m_5661_(Component.m_237115_("chattext.sealing.ritual.full"), true);
          return InteractionResult.CONSUME;
        }

        this.sealerUuids[slot] = player.m_20148_();
        if (player.m_7998_(this, true)) {
          this.ticksToDeath = LIFE_WITHOUT_PROGRESS;
          this.broadcastStatus(Component.m_237110_("chattext.sealing.ritual.sealer_joined",
            player.m_7755_(), this.getSealersCount(), MIN_MULTIPLAYER_SEALERS), true);
        } else {
          this.sealerUuids[slot] = null;
        }
        return InteractionResult.CONSUME;
      }

      player.m_5661_(Component.m_237115_("chattext.sealing.ritual.click_center_or_seat"), true);
      return InteractionResult.CONSUME;
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
      // Refuses any rider without an assigned role and caps riders at five.
      return this.m_20197_().size() < MAX_PASSENGERS && this.getAssignedRole(passenger) >= 0;
    }

    @Override
    public void m_19956_(Entity passenger, Entity.MoveFunction callback) {
      // Places each rider at its role offset, 0.7 above the circle. A rider without a valid role
      // is placed by its list index, clamped to 0..4.
      int role = this.getAssignedRole(passenger);
      if (role < 0 || role >= ROLE_OFFSETS.length) {
        int index = this.m_20197_().indexOf(passenger);
        role = Math.max(0, Math.min(index, ROLE_OFFSETS.length - 1));
      }

      Vec3 offset = ROLE_OFFSETS[role];
      callback.m_20372_(passenger,
        this.m_20185_() + offset.f_82479_,
        this.m_20186_() + this.m_6048_(),
        this.m_20189_() + offset.f_82481_);
    }

    @Override
    public double m_6048_() {
      return 0.7;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
      // Sized 13.6 wide and 0.01 tall, so the entity footprint covers the whole circle.
      return EntityDimensions.m_20398_((float) (SEAL_RADIUS * 2.0), 0.01f);
    }

    @Override
    public AABB m_6921_() {
      return new AABB(this.m_20185_() - SEAL_RADIUS, this.m_20186_(), this.m_20189_() - SEAL_RADIUS,
        this.m_20185_() + SEAL_RADIUS, this.m_20186_() + SEAT_RADIUS, this.m_20189_() + SEAL_RADIUS);
    }

    public AABB getTableCollisionBox() {
      return this.tableBB.m_82383_(this.m_20182_());
    }

    // Cubic ease-out over the first 35 ticks.
    public float getFormationProgress(float partialTick) {
      // Worked example: at 17.5 ticks raw is 0.5, giving 1 - 0.5³ = 0.875, and from tick 35 on the
      // result stays at 1.
      float raw = Math.min((this.f_19797_ + partialTick) / 35.0f, 1.0f);
      return 1.0f - (1.0f - raw) * (1.0f - raw) * (1.0f - raw);
    }

    @Override
    public void m_8119_() {
      super.m_8119_();

      if (this.m_9236_().f_46443_) {
        return;
      }

      this.cleanupRitualRoles();
      this.tickAssignedPassengers();
      this.tickTableCollision();
      this.tickBijuLookup();
      this.tickMultiplayerRitual();

      if (this.hasAnyAssignedParticipant()) {
        this.ticksToDeath = Math.max(this.ticksToDeath, LIFE_WITHOUT_PROGRESS / 2);
      }

      if (--this.ticksToDeath <= 0) {
        // Riders are dropped before the entity is discarded.
        this.m_20153_();
        this.m_146870_();
      }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
      if (!this.m_9236_().f_46443_) {
        this.m_20153_();
        if (this.bijuEntity != null && this.bijuEntity.isFuuinInProgress()
          && this.ritualStarted && sameVessel(this.bijuEntity.getTargetVessel(), this.getTargetVessel())) {
          this.bijuEntity.cancelFuuin();
        }
      }
      super.m_142687_(reason);
    }

    private void tickTableCollision() {
      AABB table = this.getTableCollisionBox();
      // The table box is inflated by 0.08 horizontally and 0.05 vertically so entities just
      // touching it are found. resolveTableCollision still requires a real overlap.
      for (Entity entity : this.m_9236_().m_6249_(this, table.m_82377_(0.08, 0.05, 0.08), this::shouldCollideWithTable)) {
        this.resolveTableCollision(entity, table);
      }
    }

    private boolean shouldCollideWithTable(Entity entity) {
      // Excludes dead entities, entities with the flag this constructor sets on the circle, those
      // for which m_6084_ or m_20365_ rules them out, and any tailed beast.
      return entity.m_6084_() && !entity.f_19794_ && !entity.m_20365_(this)
        && !(entity instanceof EntityTailedBeast.Base);
    }

    private void resolveTableCollision(Entity entity, AABB table) {
      AABB box = entity.m_20191_();
      if (!box.m_82381_(table)) {
        return;
      }

      Vec3 motion = entity.m_20184_();
      // Landing rule: an entity whose bottom is no more than 0.22 below the table top and whose
      // vertical speed is at most 0.12 is snapped onto the top. Its downward speed is removed, it
      // is marked on ground and its fall distance is reset. For example, table top 65.9 and entity
      // bottom 65.75 gives a snap, because 65.75 is at least 65.68.
      if (box.f_82289_ >= table.f_82292_ - 0.22 && motion.f_82480_ <= 0.12) {
        entity.m_6021_(entity.m_20185_(), table.f_82292_, entity.m_20189_());
        entity.m_20334_(motion.f_82479_, Math.max(0.0, motion.f_82480_), motion.f_82481_);
        entity.m_6853_(true);
        entity.f_19789_ = 0.0f;
        entity.f_19812_ = true;
        return;
      }

      // Otherwise the entity is pushed out along the side with the smallest overlap. For example,
      // a box whose max X passes the table's min X by 0.1 gets pushWest 0.1 and dx = -0.115; the
      // extra 0.015 clears the overlap for the next tick.
      double pushWest = Math.abs(box.f_82291_ - table.f_82288_);
      double pushEast = Math.abs(table.f_82291_ - box.f_82288_);
      double pushNorth = Math.abs(box.f_82293_ - table.f_82290_);
      double pushSouth = Math.abs(table.f_82293_ - box.f_82290_);
      double min = Math.min(Math.min(pushWest, pushEast), Math.min(pushNorth, pushSouth));
      double dx = 0.0;
      double dz = 0.0;

      // Ties fall to west, then east, then north, then south, in that order.
      if (min == pushWest) {
        dx = table.f_82288_ - box.f_82291_ - 0.015;
      } else if (min == pushEast) {
        dx = table.f_82291_ - box.f_82288_ + 0.015;
      } else if (min == pushNorth) {
        dz = table.f_82290_ - box.f_82293_ - 0.015;
      } else {
        dz = table.f_82293_ - box.f_82290_ + 0.015;
      }

      entity.m_6034_(entity.m_20185_() + dx, entity.m_20186_(), entity.m_20189_() + dz);
      // Horizontal speed is cut to a quarter so the entity does not keep driving into the table.
      entity.m_20334_(motion.f_82479_ * 0.25, motion.f_82480_, motion.f_82481_ * 0.25);
      entity.f_19812_ = true;
    }

    private void tickBijuLookup() {
      // A live, still-sealable cached beast is kept. Otherwise the cache is cleared and a rescan
      // runs at most once every 20 ticks.
      if (this.bijuEntity != null && this.bijuEntity.m_6084_() && this.bijuEntity.canBeSealed()) {
        return;
      }

      this.bijuEntity = null;
      if (--this.bijuScanCooldown > 0) {
        return;
      }
      this.bijuScanCooldown = BIJU_SCAN_INTERVAL;

      double bestDistance = Double.MAX_VALUE;
      // Searches the circle's own box grown 5 blocks up and down and keeps the sealable beast with
      // the smallest squared distance.
      for (EntityTailedBeast.Base biju : this.m_9236_().m_6443_(EntityTailedBeast.Base.class,
        this.m_20191_().m_82377_(0.0, 5.0, 0.0), EntityTailedBeast.Base::canBeSealed)) {
        double dist = biju.m_20280_(this);
        if (dist < bestDistance) {
          bestDistance = dist;
          this.bijuEntity = biju;
        }
      }
    }

    /**
     * Per-tick ritual step. It reports a missing beast, finishes when the beast reports sealed,
     * and cancels if the vessel leaves mid-fuuin. It pauses, then cancels, while a block reason
     * holds, starts the fuuin when possible, and otherwise adds progress or reports busy.
     */
    private void tickMultiplayerRitual() {
      Entity vessel = this.getTargetVessel();
      int sealers = this.getSealersCount();

      if (this.bijuEntity == null) {
        if (vessel != null || sealers > 0) {
          this.sendStatusThrottled(Component.m_237115_("chattext.sealing.ritual.no_biju"));
        }
        return;
      }

      if (this.bijuEntity.getBijuManager().isSealed()) {
        this.ritualStarted = false;
        this.broadcastStatus(Component.m_237115_("chattext.sealing.ritual.complete"), false);
        // The circle is removed this tick only if nobody is seated, because the tick method
        // otherwise lifts the counter back to 300.
        this.ticksToDeath = 0;
        return;
      }

      if (vessel == null) {
        if (this.ritualStarted && this.bijuEntity.isFuuinInProgress()) {
          this.bijuEntity.cancelFuuin();
          this.ritualStarted = false;
          this.broadcastStatus(Component.m_237115_("chattext.sealing.ritual.cancelled_vessel"), true);
        }
        this.pausedTicks = 0;
        this.sendStatusThrottled(Component.m_237115_("chattext.sealing.ritual.need_vessel"));
        return;
      }

      Component blockReason = this.getRitualBlockReason(vessel, sealers);
      if (blockReason != null) {
        // Only a paused ritual that this circle started on this same vessel counts toward
        // cancellation. For example, with 1 sealer left, need_sealers shows and the fuuin is
        // cancelled after 240 blocked ticks in a row.
        if (this.ritualStarted && this.bijuEntity.isFuuinInProgress()
          && sameVessel(this.bijuEntity.getTargetVessel(), vessel)) {
          if (++this.pausedTicks >= PAUSED_CANCEL_TICKS) {
            this.bijuEntity.cancelFuuin();
            this.ritualStarted = false;
            this.pausedTicks = 0;
            this.broadcastStatus(Component.m_237115_("chattext.sealing.ritual.cancelled_timeout"), true);
          } else {
            this.sendStatusThrottled(blockReason);
          }
        } else {
          this.sendStatusThrottled(blockReason);
        }
        return;
      }

      // Any unblocked tick resets the pause count, so the 240 ticks must be consecutive.
      this.pausedTicks = 0;
      if (!this.bijuEntity.isFuuinInProgress()) {
        this.bijuEntity.fuuinIntoVessel(vessel, RITUAL_TARGET_TICKS);
        // fuuinIntoVessel may decline, so whether the fuuin is now in progress is checked again
        // before ritualStarted is set.
        if (this.bijuEntity.isFuuinInProgress()) {
          this.ritualStarted = true;
          this.broadcastStatus(Component.m_237110_("chattext.sealing.ritual.started", sealers), true);
          this.playSealingSound();
          this.ticksToDeath = LIFE_WITHOUT_PROGRESS;
        } else {
          this.sendStatusThrottled(Component.m_237115_("chattext.sealing.ritual.cannot_start"));
        }
        return;
      }

      if (sameVessel(this.bijuEntity.getTargetVessel(), vessel) && this.ritualStarted) {
        // Extra sealers speed progress: 2 sealers add 1 per tick, 3 add 2 and 4 add 3. Both values
        // fall back to 1 for fewer than 2 sealers.
        int progressTicks = Math.max(1, sealers - 1);
        this.bijuEntity.incFuuinProgress(progressTicks);
        this.sendSealingProgress(this.bijuEntity.getFuuinProgress(), sealers);
        this.ticksToDeath = LIFE_WITHOUT_PROGRESS;
        return;
      }

      // Reached when the beast's fuuin targets another vessel or was not started by this circle.
      this.sendStatusThrottled(Component.m_237115_("chattext.sealing.ritual.busy"));
    }

    @Nullable
    private Component getRitualBlockReason(Entity vessel, int sealers) {
      if (this.bijuEntity == null) {
        return Component.m_237115_("chattext.sealing.ritual.no_biju");
      }
      if (!this.bijuEntity.canBeSealed()) {
        return Component.m_237115_("chattext.sealing.ritual.not_sealable");
      }
      // The beast must be below 10% of its maximum health. For example, with max 500, health 49
      // passes and health 50 blocks.
      if (this.bijuEntity.m_21223_() >= this.bijuEntity.m_21233_() * 0.1f) {
        return Component.m_237115_("chattext.sealing.ritual.weaken");
      }
      if (!this.bijuEntity.isValidFuuinVessel(vessel)) {
        return Component.m_237115_("chattext.sealing.ritual.invalid_vessel");
      }
      if (sealers < MIN_MULTIPLAYER_SEALERS) {
        return Component.m_237110_("chattext.sealing.ritual.need_sealers", sealers, MIN_MULTIPLAYER_SEALERS);
      }
      return null;
    }

    private void tickAssignedPassengers() {
      // Walks the passenger list backwards because stopping a ride removes the entry. Any rider
      // that is not living, has no role, or for which m_6144_ is true is dismounted.
      for (int i = this.m_20197_().size() - 1; i >= 0; --i) {
        Entity passenger = this.m_20197_().get(i);
        int role = this.getAssignedRole(passenger);
        if (!(passenger instanceof LivingEntity living) || role < ROLE_VESSEL || passenger.m_6144_()) {
          passenger.m_8127_();
          continue;
        }

        // While sealing is in progress, each sealer pays 10 chakra whenever its own age is a
        // multiple of 20 ticks, and is dismounted when it cannot pay.
        if (role >= ROLE_SEALER_0 && this.isSealingInProgress() && passenger.f_19797_ % 20 == 0
          && !Chakra.pathway(living).consume(10.0)) {
          if (passenger instanceof Player player) {
            player.m_5661_(Component.m_237115_("chattext.sealing.ritual.no_chakra"), true);
          }
          passenger.m_8127_();
        }
      }

      // Clears the roles of riders dismounted above within the same tick.
      this.cleanupRitualRoles();
    }

    @Nullable
    public Entity getTargetVessel() {
      // The vessel counts only while it is riding this circle.
      return this.vesselUuid == null ? null : this.findPassengerByUuid(this.vesselUuid);
    }

    public boolean isSealingInProgress() {
      return this.ritualStarted && this.bijuEntity != null && this.bijuEntity.isFuuinInProgress()
        && sameVessel(this.bijuEntity.getTargetVessel(), this.getTargetVessel());
    }

    /**
     * Counts only sealers that are still riding and alive, not merely filled slots.
     */
    public int getSealersCount() {
      int count = 0;
      for (UUID uuid : this.sealerUuids) {
        Entity entity = uuid == null ? null : this.findPassengerByUuid(uuid);
        if (entity instanceof LivingEntity living && living.m_6084_()) {
          ++count;
        }
      }
      return count;
    }

    /**
     * Shares the status cooldown, so progress appears in chat at most once per 41 calls. For
     * example, progress 0.4567 is shown as "45.7".
     */
    public void sendSealingProgress(float progress, int sealers) {
      if (this.statusCooldown > 0) {
        --this.statusCooldown;
        return;
      }

      this.statusCooldown = STATUS_INTERVAL;
      Component message = Component.m_237110_("chattext.sealing.ritual.progress",
        String.format("%.1f", progress * 100.0f), sealers, MIN_MULTIPLAYER_SEALERS);
      this.broadcastStatus(message, false);
    }

    private void sendStatusThrottled(Component message) {
      if (this.statusCooldown > 0) {
        --this.statusCooldown;
        return;
      }

      this.statusCooldown = STATUS_INTERVAL;
      this.broadcastStatus(message, true);
    }

    private void broadcastStatus(Component message, boolean actionBar) {
      // Messages go to the vessel and the seated sealers. If none of them is a player, every
      // player rider gets them instead.
      boolean sent = false;
      Entity vessel = this.getTargetVessel();
      if (vessel instanceof Player player) {
        player.m_5661_(message, actionBar);
        sent = true;
      }

      for (UUID uuid : this.sealerUuids) {
        Entity entity = uuid == null ? null : this.findPassengerByUuid(uuid);
        if (entity instanceof Player sealerPlayer) {
          sealerPlayer.m_5661_(message, actionBar);
          sent = true;
        }
      }

      if (!sent) {
        for (Entity passenger : this.m_20197_()) {
          if (passenger instanceof Player passengerPlayer) {
            passengerPlayer.m_5661_(message, actionBar);
          }
        }
      }
    }

    private void playSealingSound() {
      this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.JUTSU.get(), SoundSource.NEUTRAL, 1.4f, 0.7f);
    }

    /**
     * Compares by UUID rather than by object, and returns false when either side is null.
     */
    private boolean sameVessel(@Nullable Entity a, @Nullable Entity b) {
      return a != null && b != null && a.m_20148_().equals(b.m_20148_());
    }

    private boolean hasAnyAssignedParticipant() {
      if (this.getTargetVessel() != null) {
        return true;
      }
      return this.getSealersCount() > 0;
    }

    @Nullable
    private Entity findPassengerByUuid(UUID uuid) {
      for (Entity passenger : this.m_20197_()) {
        if (uuid.equals(passenger.m_20148_())) {
          return passenger;
        }
      }
      return null;
    }

    private int getAssignedRole(Entity entity) {
      // The vessel match is checked first, so a UUID in both places reads as the vessel.
      UUID uuid = entity.m_20148_();
      if (this.vesselUuid != null && this.vesselUuid.equals(uuid)) {
        return ROLE_VESSEL;
      }

      for (int i = 0; i < this.sealerUuids.length; ++i) {
        if (this.sealerUuids[i] != null && this.sealerUuids[i].equals(uuid)) {
          return ROLE_SEALER_0 + i;
        }
      }

      return -1;
    }

    /**
     * Frees the vessel role and any sealer slot whose holder is not a living, alive rider. The
     * last pass also removes the vessel's UUID from sealer slots so one rider cannot hold two
     * roles.
     */
    private void cleanupRitualRoles() {
      if (this.vesselUuid != null) {
        Entity vessel = this.findPassengerByUuid(this.vesselUuid);
        if (!(vessel instanceof LivingEntity living) || !living.m_6084_()) {
          this.vesselUuid = null;
        }
      }

      for (int i = 0; i < this.sealerUuids.length; ++i) {
        UUID uuid = this.sealerUuids[i];
        if (uuid != null) {
          Entity sealer = this.findPassengerByUuid(uuid);
          if (!(sealer instanceof LivingEntity living) || !living.m_6084_()) {
            this.sealerUuids[i] = null;
          }
        }
      }

      if (this.vesselUuid != null) {
        for (int i = 0; i < this.sealerUuids.length; ++i) {
          if (this.vesselUuid.equals(this.sealerUuids[i])) {
            this.sealerUuids[i] = null;
          }
        }
      }
    }

    /**
     * Resolution order: a look ray that hits the table within 6 blocks picks the vessel, and a ray
     * that hits seat boxes picks the seat whose box centre is closest to the eye. Failing that, a
     * free vessel role is offered, and otherwise the nearest open seat is used or -1 is returned.
     */
    private int pickRequestedRole(Player player) {
      Vec3 eye = player.m_20299_(1.0f);
      Vec3 end = eye.m_82549_(player.m_20252_(1.0f).m_82490_(SEAT_PICK_RANGE));

      if (this.tableBB.m_82383_(this.m_20182_()).m_82371_(eye, end).isPresent()) {
        return ROLE_VESSEL;
      }

      int bestRole = -1;
      double bestDist = Double.MAX_VALUE;
      for (int role = ROLE_SEALER_0; role <= ROLE_SEALER_3; ++role) {
        AABB seat = this.getSeatPickBox(role);
        if (seat.m_82371_(eye, end).isPresent()) {
          double dist = seat.m_82399_().m_82557_(eye);
          if (dist < bestDist) {
            bestDist = dist;
            bestRole = role;
          }
        }
      }

      if (bestRole >= ROLE_SEALER_0) {
        return bestRole;
      }

      if (this.getTargetVessel() == null) {
        return ROLE_VESSEL;
      }

      return this.findNearestOpenSealerRole(player.m_20182_());
    }

    private AABB getSeatPickBox(int role) {
      Vec3 offset = ROLE_OFFSETS[Math.max(0, Math.min(role, ROLE_OFFSETS.length - 1))];
      // The box is centred 0.7 above the circle at the seat offset and spans 2.7 wide, from 0.2
      // below the circle's base to 1.9 above it.
      Vec3 center = this.m_20182_().m_82520_(offset.f_82479_, 0.7, offset.f_82481_);
      return new AABB(center.f_82479_ - SEAT_RADIUS, center.f_82480_ - TABLE_COLLISION_HEIGHT, center.f_82481_ - SEAT_RADIUS,
        center.f_82479_ + SEAT_RADIUS, center.f_82480_ + 1.2, center.f_82481_ + SEAT_RADIUS);
    }

    private int findNearestOpenSealerRole(Vec3 playerPos) {
      int bestRole = -1;
      // 81 is 9 squared, so only seats whose position lies within 9 blocks of the player qualify.
      // Occupied slots are skipped.
      double bestDist = 81.0;
      for (int role = ROLE_SEALER_0; role <= ROLE_SEALER_3; ++role) {
        int slot = role - ROLE_SEALER_0;
        if (this.sealerUuids[slot] != null) {
          continue;
        }

        Vec3 seat = this.m_20182_().m_82549_(ROLE_OFFSETS[role]);
        double dist = seat.m_82557_(playerPos);
        if (dist < bestDist) {
          bestDist = dist;
          bestRole = role;
        }
      }
      return bestRole;
    }

    private int findSealerSlotForRole(int requestedRole, Player player) {
      // Returns a slot index, not a role. It keeps the requested seat if it is free, falls back to
      // the nearest open seat, and returns -1 when none qualifies.
      int preferred = requestedRole - ROLE_SEALER_0;
      if (preferred >= 0 && preferred < this.sealerUuids.length && this.sealerUuids[preferred] == null) {
        return preferred;
      }

      int fallbackRole = this.findNearestOpenSealerRole(player.m_20182_());
      return fallbackRole >= ROLE_SEALER_0 ? fallbackRole - ROLE_SEALER_0 : -1;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
      // A missing TicksToDeath falls back to 600, while the other missing values read as 0 or
      // false. The beast cache and status cooldown are not stored, so they restart empty.
      this.ticksToDeath = tag.m_128441_("TicksToDeath") ? tag.m_128451_("TicksToDeath") : LIFE_WITHOUT_PROGRESS;
      this.pausedTicks = tag.m_128451_("PausedTicks");
      this.ritualStarted = tag.m_128471_("RitualStarted");

      if (tag.m_128403_("VesselUUID")) {
        this.vesselUuid = tag.m_128342_("VesselUUID");
      } else {
        this.vesselUuid = null;
      }

      for (int i = 0; i < this.sealerUuids.length; ++i) {
        String key = "SealerUUID" + i;
        this.sealerUuids[i] = tag.m_128403_(key) ? tag.m_128342_(key) : null;
      }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
      // Sealer slots are written under their own index keys, so seat positions survive reloading.
      tag.m_128405_("TicksToDeath", this.ticksToDeath);
      tag.m_128405_("PausedTicks", this.pausedTicks);
      tag.m_128379_("RitualStarted", this.ritualStarted);

      if (this.vesselUuid != null) {
        tag.m_128362_("VesselUUID", this.vesselUuid);
      }

      for (int i = 0; i < this.sealerUuids.length; ++i) {
        if (this.sealerUuids[i] != null) {
          tag.m_128362_("SealerUUID" + i, this.sealerUuids[i]);
        }
      }
    }

    /**
     * Jutsu callback that places a circle on a block top face the caster looks at.
     */
    public static class Jutsu implements ItemJutsu.IJutsuCallback {
      public Jutsu() {
      }

      @Override
      public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
        if (entity.m_9236_().f_46443_) {
          return false;
        }

        // Placement needs a block's top face within 10 blocks along the look ray.
        BlockHitResult hit = raytraceUpBlock(entity, 10.0);
        if (hit.m_6662_() != HitResult.Type.BLOCK || hit.m_82434_() != Direction.UP) {
          return false;
        }

        BlockPos center = hit.m_82425_();
        if (!canPlaceSealingCircle(entity.m_9236_(), center)) {
          if (entity instanceof Player player) {
            player.m_5661_(Component.m_237115_("chattext.sealing.ritual.bad_ground"), true);
          }
          return false;
        }

        entity.m_9236_().m_5594_(null, center.m_7494_(), ModSounds.JUTSU.get(), SoundSource.NEUTRAL, 1.0f, 1.0f);
        // Spawns the circle above the centre of the hit block.
        entity.m_9236_().m_7967_(new EC(entity.m_9236_(), center));
        if (entity instanceof Player player) {
          player.m_5661_(Component.m_237115_("chattext.sealing.ritual.placed"), true);
        }
        return true;
      }

      private static BlockHitResult raytraceUpBlock(LivingEntity entity, double range) {
        // Casts from the eyes along the look direction against block colliders, ignoring fluids.
        Vec3 eye = entity.m_20299_(1.0f);
        Vec3 end = eye.m_82549_(entity.m_20252_(1.0f).m_82490_(range));
        return entity.m_9236_().m_45547_(new ClipContext(eye, end,
          ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
      }

      private static boolean canPlaceSealingCircle(Level level, BlockPos center) {
        // Checks a disc of blocks whose squared distance from the centre is under 49, so corner
        // spots such as (6, 0, 6), at 72, are skipped. Each ground block must pass m_60804_, the
        // block two above must pass m_46859_, and the block just above must pass isTorchOrAir.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-6, 0, -6), center.m_7918_(6, 0, 6))) {
          if (pos.m_123331_(center) >= 49.0) {
            continue;
          }

          if (!level.m_8055_(pos).m_60804_(level, pos)
            || !level.m_46859_(pos.m_6630_(2))
            || !isTorchOrAir(level, pos.m_7494_(), center)) {
            return false;
          }
        }

        return true;
      }

      private static boolean isTorchOrAir(Level level, BlockPos pos, BlockPos center) {
        // Eight fixed offsets one block above the ground, each at squared distance 5 from the
        // centre. For centre (0, 64, 0), spot (-2, 65, 1) is one of them.
        BlockPos[] torchPos = new BlockPos[] {
          new BlockPos(-2, 1, 1), new BlockPos(-1, 1, 2), new BlockPos(1, 1, 2), new BlockPos(2, 1, 1),
          new BlockPos(2, 1, -1), new BlockPos(1, 1, -2), new BlockPos(-1, 1, -2), new BlockPos(-2, 1, -1)
        };

        BlockState state = level.m_8055_(pos);
        for (BlockPos torch : torchPos) {
          if (pos.equals(center.m_121955_(torch))) {
            // At a listed spot the block must be Blocks.f_50081_, and at any other spot it must
            // pass m_60795_.
            return state.m_60713_(Blocks.f_50081_);
          }
        }
        return state.m_60795_();
      }
    }
  }
}
