/*
 * Runs a capture-and-imprison ability: startCapture aims at a living entity and queues a timed
 * Capture in the static CAPTURES list, and onServerTick advances every queued capture each tick,
 * slowing and pulling the target. It ends with either failCapture or completeCapture, which builds
 * a cell in the prison dimension, teleports the target there and stores a PrisonerRecord in
 * PrisonRealmData. releaseOwned and forceRelease move a prisoner back near its recorded spot and
 * drop its record. Pending captures live only in memory, while prisoner records and the next cell
 * index are kept in saved world data. The event handlers block block changes in the prison
 * dimension and keep sealed players inside it.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.registry.ModItems;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PrisonRealmSystem {
    /**
     * Key of the dimension that holds all cells; compared by reference against level keys
     * throughout.
     */
    public static final ResourceKey<Level> PRISON_REALM_LEVEL = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation("voidscythe", "prison_realm"));

    /**
     * Pending captures; not saved, so any capture still running when the server stops is lost. It
     * is changed only from server-thread calls.
     */
    private static final List<Capture> CAPTURES = new ArrayList<>();
    /**
     * Boolean flag written onto every Prison Realm stack the owner carries while one of their
     * captures is running.
     */
    private static final String ACTIVE_TAG = "VoidScythePrisonRealmActive";
    /**
     * Cooldowns are in ticks: 700 after a failed seal, 4800 after a successful one and 600 after a
     * release.
     */
    private static final int FAILURE_COOLDOWN = 700;
    private static final int SUCCESS_COOLDOWN = 4800;
    private static final int RELEASE_COOLDOWN = 600;

    private PrisonRealmSystem() {
    }

    /**
     * Returns false without starting anything when the seal cooldown is running, no target is
     * found, the target is already sealed, or the owner or target is already in a pending capture.
     */
    public static boolean startCapture(ServerPlayer owner, ItemStack stack) {
        if (AbilityCooldowns.isOnCooldown(owner, stack, "Prison Realm: Seal Target")) {
            return false;
        }

        // The target is looked for up to 18 blocks along the owner's view, cut short by the first
        // block hit.
        LivingEntity target = findTarget(owner, 18.0D);
        // isValidSealedTarget is true for targets that already hold a record, so those are
        // refused, and as a side effect it clears stale mob records.
        if (target == null || target == owner || isValidSealedTarget(owner.f_8924_, target)) {
            owner.m_5661_(Component.m_237113_("No valid target in front of the Prison Realm")
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }

        // Only one capture may run per owner at a time.
        if (CAPTURES.stream().anyMatch(capture -> capture.ownerId.equals(owner.m_20148_()))) {
            owner.m_5661_(Component.m_237113_("The Prison Realm is already sealing a target")
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }

        // Also checked by UUID, so two owners cannot seal the same target at once.
        if (CAPTURES.stream().anyMatch(capture -> capture.targetId.equals(target.m_20148_()))) {
            owner.m_5661_(Component.m_237113_("That target is already being sealed")
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }

        // Seal time in ticks: 140 for players, 200 for the two named bosses and 80 for anything
        // else.
        int requiredTicks = target instanceof ServerPlayer ? 140
                : target instanceof WitherBoss || target instanceof Warden ? 200 : 80;
        // The particle anchor sits above the target's feet by 45% of its height, and at least 0.55
        // blocks; a 1.8-tall target gives 0.81.
        Vec3 anchor = target.m_20182_().m_82520_(0.0D, Math.max(0.55D, target.m_20206_() * 0.45D), 0.0D);
        // The starting position is stored so the target can be pulled back to it and range-checked
        // every tick.
        CAPTURES.add(new Capture(owner.m_284548_().m_46472_(), owner.m_20148_(), target.m_20148_(),
                target.m_19879_(), anchor, target.m_20182_(), requiredTicks));
        setActive(owner, true);

        owner.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_11859_, SoundSource.PLAYERS, 1.25F, 0.55F);
        owner.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8F, 0.65F);
        owner.m_5661_(Component.m_237113_("Prison Realm opens")
                .m_130940_(ChatFormatting.DARK_PURPLE), true);
        return true;
    }

    /**
     * Releases one prisoner owned by this player; the release cooldown starts only when the move
     * succeeds.
     */
    public static boolean releaseOwned(ServerPlayer owner, ItemStack stack) {
        if (AbilityCooldowns.isOnCooldown(owner, stack, "Prison Realm: Release Prisoner")) {
            return false;
        }

        PrisonRealmData data = data(owner.f_8924_);
        // Picks the first matching record in insertion order, which is the oldest prisoner of this
        // owner.
        java.util.Optional<PrisonerRecord> record = data.firstOwned(owner.m_20148_());
        if (record.isEmpty()) {
            owner.m_5661_(Component.m_237113_("You have no sealed prisoner")
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }

        // release fails when the prisoner is neither an online player nor an entity loaded in the
        // prison level.
        if (release(owner.f_8924_, record.get())) {
            AbilityCooldowns.start(owner, stack, "Prison Realm: Release Prisoner", RELEASE_COOLDOWN);
            owner.m_5661_(Component.m_237113_("Prisoner released")
                    .m_130940_(ChatFormatting.DARK_PURPLE), true);
            return true;
        }

        owner.m_5661_(Component.m_237113_("The prisoner is not loaded right now")
                .m_130940_(ChatFormatting.GRAY), true);
        return false;
    }

    /**
     * Releases the given player if they have a record; no cooldown or owner check is involved.
     */
    public static boolean forceRelease(ServerPlayer prisoner) {
        PrisonerRecord record = data(prisoner.f_8924_).byPrisoner(prisoner.m_20148_());
        return record != null && release(prisoner.f_8924_, record);
    }

    public static boolean isSealed(net.minecraft.server.MinecraftServer server, UUID prisonerId) {
        return data(server).byPrisoner(prisonerId) != null;
    }

    /**
     * True only when the target has a record and is either already in the prison level or is a
     * player.
     */
    private static boolean isValidSealedTarget(net.minecraft.server.MinecraftServer server, LivingEntity target) {
        PrisonerRecord record = data(server).byPrisoner(target.m_20148_());
        if (record == null) {
            return false;
        }
        if (target.m_9236_().m_46472_() == PRISON_REALM_LEVEL) {
            return true;
        }
        if (target instanceof ServerPlayer) {
            return true;
        }

        // Mobs are only kept in the Prison Realm; one found in any other dimension is dropped from the register.
        data(server).remove(target.m_20148_());
        data(server).m_77762_();
        return false;
    }

    /**
     * Cancels every pending capture in this level whose anchor lies within radius of center, and
     * gives each owner the failure cooldown.
     */
    public static void interruptCapturesNear(ServerLevel level, Vec3 center, double radius) {
        // Iterates over a copy so captures can be removed from CAPTURES inside the loop.
        for (Capture capture : new ArrayList<>(CAPTURES)) {
            // Compares squared distances, so a radius of 3 matches anchors up to 9 squared units
            // away.
            if (capture.dimension == level.m_46472_() && capture.anchor.m_82557_(center) <= radius * radius) {
                CAPTURES.remove(capture);
                failCapture(level.m_7654_(), capture, "Jacob's Ladder destabilized the Prison Realm");
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, after the tick's work, and skips the loop when nothing is
        // pending.
        if (event.phase != TickEvent.Phase.END || CAPTURES.isEmpty()) {
            return;
        }

        Iterator<Capture> iterator = CAPTURES.iterator();
        while (iterator.hasNext()) {
            Capture capture = iterator.next();
            ServerLevel level = event.getServer().m_129880_(capture.dimension);
            // A capture is dropped when its dimension is no longer loaded or when tickCapture
            // reports it finished; in the first case no failure message or cooldown is applied.
            if (level == null || tickCapture(event.getServer(), level, capture)) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Sends a sealed player who logs in outside the prison back to their recorded cell.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PrisonerRecord record = data(player.f_8924_).byPrisoner(player.m_20148_());
        if (record == null || player.m_9236_().m_46472_() == PRISON_REALM_LEVEL) {
            return;
        }
        ServerLevel prison = player.f_8924_.m_129880_(PRISON_REALM_LEVEL);
        if (prison != null) {
            teleportToCell(player.f_8924_, player, record);
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // No blocks can be broken or placed in the prison dimension, so the generated cells stay
        // intact.
        if (event.getLevel() instanceof ServerLevel level && level.m_46472_() == PRISON_REALM_LEVEL) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof ServerLevel level && level.m_46472_() == PRISON_REALM_LEVEL) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        // Only applies on the server side.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        PrisonerRecord record = data(level.m_7654_()).byPrisoner(event.getEntity().m_20148_());
        // Damage inside the prison is not touched; the rules below cover sealed entities found
        // outside it.
        if (record == null || level.m_46472_() == PRISON_REALM_LEVEL) {
            return;
        }

        // Sealed players who are outside the prison take no damage; a sealed mob found outside
        // instead loses its record and takes damage normally.
        if (event.getEntity() instanceof ServerPlayer) {
            event.setCanceled(true);
        } else {
            data(level.m_7654_()).remove(event.getEntity().m_20148_());
            data(level.m_7654_()).m_77762_();
        }
    }

    /**
     * Returns true when the capture is finished, either completed or failed, so the caller removes
     * it from CAPTURES.
     */
    private static boolean tickCapture(net.minecraft.server.MinecraftServer server, ServerLevel level, Capture capture) {
        // The owner must be online and the target must be a live entity in the capture's level; if
        // either is missing the capture fails.
        ServerPlayer owner = server.m_6846_().m_11259_(capture.ownerId);
        Entity entity = level.m_6815_(capture.targetEntityId);
        if (owner == null || !(entity instanceof LivingEntity target) || !target.m_6084_()) {
            failCapture(server, capture, "Prison Realm lost its target");
            return true;
        }

        // Fails if the owner changed dimension or the target moved more than 4 blocks from its
        // start, since the squared distance is compared with 16.
        if (owner.m_9236_().m_46472_() != capture.dimension
                || target.m_20182_().m_82557_(capture.originalTargetPosition) > 16.0D) {
            failCapture(server, capture, "The target escaped the Prison Realm radius");
            return true;
        }

        capture.age++;
        // Both effects last 12 ticks and are renewed every tick, so they stay in force only while
        // the capture runs.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 7, false, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 12, 200, false, false, false));
        // Keeps a quarter of the current velocity and adds 4.5% of the offset back toward the
        // start; a target 2 blocks away gains a pull of 0.09 per tick.
        target.m_20256_(target.m_20184_().m_82490_(0.25D)
                .m_82549_(capture.originalTargetPosition.m_82546_(target.m_20182_()).m_82490_(0.045D)));
        // Flags the entity's motion as changed so the new velocity is sent to clients.
        target.f_19864_ = true;
        renderCapture(level, capture);

        // Uses the owner's own tick counter, so the countdown message appears about once a second.
        if (owner.f_19797_ % 20 == 0) {
            // Remaining ticks are rounded up to whole seconds; with 80 required and age 21 this
            // gives (80 - 21 + 19) / 20 = 3.
            int remaining = Math.max(0, (capture.requiredTicks - capture.age + 19) / 20);
            owner.m_5661_(Component.m_237113_("Prison Realm sealing: " + remaining + "s")
                    .m_130940_(ChatFormatting.DARK_PURPLE), true);
            if (target instanceof ServerPlayer targetPlayer) {
                targetPlayer.m_5661_(Component.m_237113_("Prison Realm sealing: " + remaining + "s")
                        .m_130940_(ChatFormatting.DARK_PURPLE), true);
            }
        }

        // age is raised before this check, so an 80-tick seal completes on the 80th tick it is
        // processed.
        if (capture.age >= capture.requiredTicks) {
            completeCapture(server, owner, target, capture);
            return true;
        }
        return false;
    }

    /**
     * Draws a ring of ten particles that widens from 1.1 to 2.2 blocks as progress goes from 0 to
     * 1 and turns 0.1 radians per tick, plus a small burst at the anchor.
     */
    private static void renderCapture(ServerLevel level, Capture capture) {
        double progress = Math.min(1.0D, capture.age / (double) capture.requiredTicks);
        double radius = 1.1D + progress * 1.1D;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * 2.0D * (i / 10.0D) + capture.age * 0.1D;
            level.m_8767_(ParticleTypes.f_123760_, capture.anchor.f_82479_ + Math.cos(angle) * radius,
                    capture.anchor.f_82480_, capture.anchor.f_82481_ + Math.sin(angle) * radius,
                    1, 0.0D, 0.02D, 0.0D, 0.0D);
        }
        level.m_8767_(ParticleTypes.f_123789_, capture.anchor.f_82479_, capture.anchor.f_82480_ + 0.15D,
                capture.anchor.f_82481_, 4, 0.25D, 0.25D, 0.25D, 0.02D);
    }

    /**
     * The caller removes the capture whichever way this method ends.
     */
    private static void completeCapture(net.minecraft.server.MinecraftServer server, ServerPlayer owner,
                                        LivingEntity target, Capture capture) {
        PrisonRealmData data = data(server);
        ServerLevel prison = server.m_129880_(PRISON_REALM_LEVEL);
        if (prison == null) {
            failCapture(server, capture, "The Prison Realm dimension is missing");
            return;
        }

        // The cell index is taken now but nextCell is raised only after the teleport succeeds, so
        // a failed pull does not use up a cell.
        int cell = data.nextCell;
        // The record stores the target's current position at completion, after the pull, not its
        // position when the capture started.
        PrisonerRecord record = PrisonerRecord.capture(target, owner.m_20148_(), capture.dimension, cell);
        if (!teleportToCell(server, target, record)) {
            failCapture(server, capture, "The Prison Realm failed to pull the target in");
            return;
        }

        data.nextCell++;
        data.put(record);
        data.m_77762_();
        // Clears the active flag on the owner's stacks; failCapture does the same for failed
        // captures.
        setActive(owner, false);
        AbilityCooldowns.start(owner, ModItems.PRISON_REALM.get(), "Prison Realm: Seal Target", SUCCESS_COOLDOWN);
        owner.m_5661_(Component.m_237113_("Target sealed in the Prison Realm")
                .m_130940_(ChatFormatting.DARK_PURPLE), true);
    }

    /**
     * When the owner is offline nothing is changed: no cooldown is set and their active flag stays
     * as it was.
     */
    private static void failCapture(net.minecraft.server.MinecraftServer server, Capture capture, String reason) {
        ServerPlayer owner = server.m_6846_().m_11259_(capture.ownerId);
        if (owner != null) {
            setActive(owner, false);
            AbilityCooldowns.start(owner, ModItems.PRISON_REALM.get(), "Prison Realm: Seal Target", FAILURE_COOLDOWN);
            owner.m_5661_(Component.m_237113_(reason).m_130940_(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Rebuilds the cell each time before moving the entity, so a cell is restored even if it was
     * never generated.
     */
    private static boolean teleportToCell(net.minecraft.server.MinecraftServer server, Entity entity, PrisonerRecord record) {
        ServerLevel prison = server.m_129880_(PRISON_REALM_LEVEL);
        if (prison == null) {
            return false;
        }
        BlockPos center = cellCenter(record.cellIndex);
        buildCell(prison, center);
        boolean moved = moveEntityTo(entity, prison, center.m_123341_() + 0.5D, center.m_123342_() + 1.0D,
                center.m_123343_() + 0.5D, 0.0F, 0.0F);
        // Players who arrive in the cell are put into survival mode.
        if (moved && entity instanceof ServerPlayer player) {
            player.m_143403_(GameType.SURVIVAL);
        }
        return moved;
    }

    /**
     * The record is removed only after the move succeeds, so a failed release keeps the prisoner
     * sealed.
     */
    private static boolean release(net.minecraft.server.MinecraftServer server, PrisonerRecord record) {
        ServerLevel destination = server.m_129880_(record.originalDimension);
        ServerLevel prison = server.m_129880_(PRISON_REALM_LEVEL);
        if (destination == null || prison == null) {
            return false;
        }

        // Online players are looked up first, then entities loaded in the prison level by UUID.
        Entity entity = server.m_6846_().m_11259_(record.prisonerId);
        if (entity == null) {
            entity = prison.m_8791_(record.prisonerId);
        }
        if (entity == null) {
            return false;
        }

        // Lands on the nearest open spot found by safeReturn and restores the stored facing.
        Vec3 safe = safeReturn(destination, new Vec3(record.x, record.y, record.z));
        if (!moveEntityTo(entity, destination, safe.f_82479_, safe.f_82480_, safe.f_82481_, record.yaw, record.pitch)) {
            return false;
        }
        data(server).remove(record.prisonerId);
        data(server).m_77762_();
        destination.m_6263_(null, safe.f_82479_, safe.f_82480_, safe.f_82481_, SoundEvents.f_11852_,
                SoundSource.PLAYERS, 1.0F, 0.72F);
        return true;
    }

    /**
     * Success is judged by whether the entity ends up in the destination's dimension after the
     * move.
     */
    private static boolean moveEntityTo(Entity entity, ServerLevel destination, double x, double y, double z, float yaw, float pitch) {
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(destination, x, y, z, yaw, pitch);
            return player.m_9236_().m_46472_() == destination.m_46472_();
        }

        // Prefer moving the loaded entity, falling back to a clone only when the level transfer fails.
        Entity moved = entity.m_9236_() == destination ? entity : entity.m_5489_(destination);
        // The clone fallback is used only when the change of level returned nothing.
        if (moved == null && entity.m_9236_() != destination) {
            moved = cloneEntityToLevel(entity, destination);
        }
        if (moved == null) {
            return false;
        }
        moved.m_6021_(x, y, z);
        moved.m_146922_(yaw);
        moved.m_146926_(pitch);
        return moved.m_9236_().m_46472_() == destination.m_46472_();
    }

    /**
     * Saves the entity to a tag, discards the original, then creates and adds a copy built from
     * that tag in the destination; returns null if saving or creation fails.
     */
    private static Entity cloneEntityToLevel(Entity entity, ServerLevel destination) {
        CompoundTag tag = new CompoundTag();
        if (!entity.m_20223_(tag)) {
            return null;
        }
        entity.m_146870_();
        java.util.Optional<Entity> clone = EntityType.m_20642_(tag, destination);
        if (clone.isEmpty()) {
            return null;
        }
        Entity moved = clone.get();
        destination.m_7967_(moved);
        return moved;
    }

    /**
     * Scans layers from the desired block up to 5 above, each a 5 by 5 square around it, and takes
     * the first spot whose lower block passes the floor check and whose spot and the one above are
     * clear; otherwise returns the desired position unchanged.
     */
    private static Vec3 safeReturn(ServerLevel level, Vec3 desired) {
        BlockPos start = BlockPos.m_274446_(desired);
        for (int y = 0; y <= 5; y++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos pos = start.m_7918_(dx, y, dz);
                    if (level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())
                            && level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()) {
                        return Vec3.m_82539_(pos);
                    }
                }
            }
        }
        return desired;
    }

    /**
     * Lays a 9 by 9 floor centered on center, raises walls 4 high on its outer ring, and places
     * one block 5 above the center.
     */
    private static void buildCell(ServerLevel level, BlockPos center) {
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                BlockPos floor = center.m_7918_(dx, 0, dz);
                level.m_7731_(floor, Blocks.f_50723_.m_49966_(), 3);
                if (Math.abs(dx) == 4 || Math.abs(dz) == 4) {
                    for (int y = 1; y <= 4; y++) {
                        level.m_7731_(floor.m_6630_(y), Blocks.f_50730_.m_49966_(), 3);
                    }
                }
            }
        }
        level.m_7731_(center.m_6630_(5), Blocks.f_50723_.m_49966_(), 3);
    }

    // Cells sit on a grid 64 cells wide, 48 blocks apart.
    private static BlockPos cellCenter(int cellIndex) {
        int x = (cellIndex % 64) * 48;
        int z = (cellIndex / 64) * 48;
        return new BlockPos(x, 64, z);
    }

    /**
     * Returns the living entity, other than the player, that the view line hits first before any
     * block, or null.
     */
    private static LivingEntity findTarget(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20252_(1.0F).m_82490_(range));
        net.minecraft.world.phys.HitResult blockHit = player.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(
                eye, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        double maxDistance = blockHit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS ? range
                : blockHit.m_82450_().m_82554_(eye);
        // The search box covers the player's box swept along the view to the clipped distance,
        // grown by 1.4 blocks on every side.
        AABB area = player.m_20191_().m_82369_(player.m_20252_(1.0F).m_82490_(maxDistance)).m_82400_(1.4D);
        EntityHitResult result = ProjectileUtil.m_37304_(player.m_9236_(), player, eye,
                eye.m_82549_(player.m_20252_(1.0F).m_82490_(maxDistance)), area,
                entity -> entity instanceof LivingEntity living && living.m_6084_() && entity != player);
        return result != null && result.m_82443_() instanceof LivingEntity living ? living : null;
    }

    /**
     * Flags each stack in the inventory list, then one more stack taken from the owner; stacks of
     * other items are skipped.
     */
    private static void setActive(ServerPlayer owner, boolean active) {
        for (ItemStack stack : owner.m_150109_().f_35974_) {
            setActive(stack, active);
        }
        setActive(owner.m_21206_(), active);
    }

    private static void setActive(ItemStack stack, boolean active) {
        if (stack.m_41720_() == ModItems.PRISON_REALM.get()) {
            stack.m_41784_().m_128379_(ACTIVE_TAG, active);
        }
    }

    /**
     * All prison data comes from one level's data storage under this name, created empty on first
     * use.
     */
    private static PrisonRealmData data(net.minecraft.server.MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(PrisonRealmData::load, PrisonRealmData::new,
                "voidscythe_prison_realm");
    }

    /**
     * One pending seal: the UUIDs are used for duplicate checks and the owner lookup, while
     * targetEntityId finds the target in the level each tick.
     */
    private static final class Capture {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final UUID targetId;
        private final int targetEntityId;
        private final Vec3 anchor;
        private final Vec3 originalTargetPosition;
        private final int requiredTicks;
        /**
         * Ticks processed so far; compared with requiredTicks to decide completion.
         */
        private int age;

        private Capture(ResourceKey<Level> dimension, UUID ownerId, UUID targetId, int targetEntityId,
                        Vec3 anchor, Vec3 originalTargetPosition, int requiredTicks) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.targetId = targetId;
            this.targetEntityId = targetEntityId;
            this.anchor = anchor;
            this.originalTargetPosition = originalTargetPosition;
            this.requiredTicks = requiredTicks;
        }
    }

    /**
     * A sealed entity's return point: original dimension, position, facing and the cell it was
     * placed in.
     */
    private static final class PrisonerRecord {
        private final UUID prisonerId;
        private final UUID ownerId;
        private final ResourceKey<Level> originalDimension;
        private final double x;
        private final double y;
        private final double z;
        private final float yaw;
        private final float pitch;
        private final int cellIndex;

        private PrisonerRecord(UUID prisonerId, UUID ownerId, ResourceKey<Level> originalDimension,
                               double x, double y, double z, float yaw, float pitch, int cellIndex) {
            this.prisonerId = prisonerId;
            this.ownerId = ownerId;
            this.originalDimension = originalDimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
            this.cellIndex = cellIndex;
        }

        private static PrisonerRecord capture(Entity entity, UUID ownerId, ResourceKey<Level> dimension, int cellIndex) {
            return new PrisonerRecord(entity.m_20148_(), ownerId, dimension, entity.m_20185_(),
                    entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_(), cellIndex);
        }

        /**
         * Keys written here must match those read in load.
         */
        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Prisoner", prisonerId);
            tag.m_128362_("Owner", ownerId);
            tag.m_128359_("Dimension", originalDimension.m_135782_().toString());
            tag.m_128347_("X", x);
            tag.m_128347_("Y", y);
            tag.m_128347_("Z", z);
            tag.m_128350_("Yaw", yaw);
            tag.m_128350_("Pitch", pitch);
            tag.m_128405_("Cell", cellIndex);
            return tag;
        }

        private static PrisonerRecord load(CompoundTag tag) {
            ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(tag.m_128461_("Dimension")));
            return new PrisonerRecord(tag.m_128342_("Prisoner"), tag.m_128342_("Owner"), dimension,
                    tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("Yaw"),
                    tag.m_128457_("Pitch"), tag.m_128451_("Cell"));
        }
    }

    /**
     * Saved map of prisoner UUID to record plus the next free cell index; callers mark it dirty
     * after each change so it is written out.
     */
    private static final class PrisonRealmData extends SavedData {
        /**
         * Insertion order is kept, so firstOwned returns an owner's earliest recorded prisoner.
         */
        private final Map<UUID, PrisonerRecord> prisoners = new LinkedHashMap<>();
        /**
         * Only ever increases in the shown code, so cells of released prisoners are not reused.
         */
        private int nextCell;

        private static PrisonRealmData load(CompoundTag tag) {
            PrisonRealmData data = new PrisonRealmData();
            data.nextCell = tag.m_128451_("NextCell");
            // Type 10 makes the list read only compound entries.
            ListTag list = tag.m_128437_("Prisoners", 10);
            for (Tag value : list) {
                PrisonerRecord record = PrisonerRecord.load((CompoundTag) value);
                data.prisoners.put(record.prisonerId, record);
            }
            return data;
        }

        /**
         * Replaces any existing record for the same prisoner while keeping its original position
         * in the order.
         */
        private void put(PrisonerRecord record) {
            prisoners.put(record.prisonerId, record);
        }

        private void remove(UUID prisonerId) {
            prisoners.remove(prisonerId);
        }

        private PrisonerRecord byPrisoner(UUID prisonerId) {
            return prisoners.get(prisonerId);
        }

        private java.util.Optional<PrisonerRecord> firstOwned(UUID ownerId) {
            return prisoners.values().stream().filter(record -> record.ownerId.equals(ownerId)).findFirst();
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128405_("NextCell", nextCell);
            ListTag list = new ListTag();
            for (PrisonerRecord record : prisoners.values()) {
                list.add(record.save());
            }
            tag.m_128365_("Prisoners", list);
            return tag;
        }
    }
}
