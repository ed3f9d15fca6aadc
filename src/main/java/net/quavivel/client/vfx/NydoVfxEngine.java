/*
 * Client-side singleton that turns queued effect trigger messages into live effect instances,
 * advances their particles on each tick and draws them once per frame at the after-particles
 * render stage. enqueue buffers messages, merging repeats for followed sources and evicting
 * lower-priority entries when the queue is full. tick drains that queue into effect instances,
 * sorts them by priority and distance, ages and emits particles in the shared particle store, and
 * removes finished effects. render groups visible particles into per-material buckets, admits
 * buckets up to a pass budget and draws them in pass order until a vertex budget is reached. A
 * change of client level wipes all effect, particle and bucket state, and timing and drop counters
 * feed the Diagnostics snapshot.
 */
package net.quavivel.client.vfx;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.quavivel.Quavivel;
import net.quavivel.client.cinematic.NydoCinematicDirector;
import net.quavivel.client.vfx.geometry.NydoVfxBasis;
import net.quavivel.vfx.NydoVfxTriggerMessage;

import org.joml.Vector3f;

public final class NydoVfxEngine {
    private static final NydoVfxEngine INSTANCE = new NydoVfxEngine();
    /**
     * Cap on live effect instances. At the cap, drainTriggers must evict a lower-priority or
     * farther effect before it can add a new one; otherwise the trigger is dropped.
     */
    private static final int MAX_EFFECTS = 256;
    /**
     * Capacity of the particle store. Once every slot is taken, spawn gets a negative slot and
     * returns false.
     */
    private static final int MAX_PARTICLES = 16_384;
    /**
     * Bounds the length of the pending queue, not the number drained: drainTriggers empties the
     * whole queue on each tick.
     */
    private static final int MAX_TRIGGERS_PER_FRAME = 128;
    /**
     * Packed light value written for fullbright materials in place of the light sampled at the
     * spawn position.
     */
    private static final int FULL_BRIGHT = 15728880;
    /**
     * reversed() is applied before thenComparingDouble, so only priority is descending: higher
     * priority comes first and, within a priority, the nearer effect comes first.
     */
    private static final Comparator<NydoVfxEffectInstance> ADMISSION_ORDER = Comparator
            .comparingInt((NydoVfxEffectInstance effect) -> effect.definition.priority)
            .reversed()
            .thenComparingDouble(effect -> effect.distanceSqr);
    /**
     * Pass 0 (depth-writing), then 1 (alpha-blended), then 2 (other blends). Ties are broken by
     * the texture string, so the order stays stable from frame to frame.
     */
    private static final Comparator<NydoVfxDefinition.Material> MATERIAL_ORDER = Comparator
            .comparingInt(NydoVfxEngine::materialPass)
            .thenComparing(material -> material.texture.toString());
    /**
     * Decides which buckets survive the material pass budget: the bucket with the highest owner
     * priority wins, then the one with the nearest owner.
     */
    private static final Comparator<MaterialBucket> MATERIAL_ADMISSION_ORDER = Comparator
            .comparingInt((MaterialBucket bucket) -> bucket.highestPriority)
            .reversed()
            .thenComparingDouble(bucket -> bucket.nearestDistanceSqr);
    /**
     * Admitted buckets are re-sorted into draw order, so admission rank does not affect the order
     * in which passes are drawn.
     */
    private static final Comparator<MaterialBucket> MATERIAL_BUCKET_RENDER_ORDER =
            (left, right) -> MATERIAL_ORDER.compare(left.material, right.material);

    /**
     * FIFO of trigger messages held between enqueue and the next tickFrame.
     */
    private final ArrayDeque<NydoVfxTriggerMessage> pending = new ArrayDeque<>();
    private final List<NydoVfxEffectInstance> effects = new ArrayList<>();
    /**
     * Slot-indexed parallel arrays. Each slot records its owning effect and emitter, and the
     * active array lists occupied slots from 0 to count.
     */
    final NydoVfxParticleStore particles = new NydoVfxParticleStore(MAX_PARTICLES);
    private final NydoVfxGeometryRenderer geometryRenderer = new NydoVfxGeometryRenderer(particles);
    /**
     * One bucket per material, kept across frames so their slot arrays are reused. The map is
     * emptied only on a level change or clear().
     */
    private final Map<NydoVfxDefinition.Material, MaterialBucket> renderBuckets = new HashMap<>();
    /**
     * Buckets that received at least one particle this frame; only these need a reset before the
     * next fill.
     */
    private final List<MaterialBucket> activeRenderBuckets = new ArrayList<>();
    private final List<MaterialBucket> materialPasses = new ArrayList<>();
    private final Set<ResourceLocation> warnedMissingDefinitions = new HashSet<>();
    /**
     * Scratch objects overwritten on each spawn or material pass, so no basis or vectors are
     * allocated per particle.
     */
    private final NydoVfxBasis basisScratch = new NydoVfxBasis();
    private final Vector3f cameraRightScratch = new Vector3f();
    private final Vector3f cameraUpScratch = new Vector3f();
    /**
     * Level that all stored effects and particles belong to. tickFrame compares it with the client
     * level to detect a switch.
     */
    private ClientLevel currentLevel;
    private long droppedTriggers;
    long droppedParticles;
    private int renderedParticles, renderedVertices, drawCalls, visibleMaterialPasses, skippedMaterialPasses;
    /**
     * Averages are updated through movingAverage; peaks hold the largest sample since the last
     * resetDiagnostics.
     */
    private long tickNanosAverage, renderNanosAverage, tickNanosPeak, renderNanosPeak;
    /**
     * Sampled once per renderFrame so every material pass in the frame picks the same render type
     * and vertex format.
     */
    private boolean shaderPackActiveThisFrame;

    private NydoVfxEngine() {}

    /**
     * The constructor is private, so this shared instance is the only engine.
     */
    public static NydoVfxEngine get() { return INSTANCE; }

    /**
     * A null message counts as dropped. An unknown effect id is still queued, with priority 0 for
     * eviction, and is rejected and logged when drained.
     */
    public void enqueue(NydoVfxTriggerMessage message) {
        if (message == null) { droppedTriggers++; return; }
        NydoVfxDefinition incoming = NydoVfxRegistry.get(message.effect());
        // Only follow-source effects with a non-negative source id are merged. A repeat for the
        // same source and effect is discarded silently, without counting as dropped.
        if (incoming != null && incoming.followSource && message.sourceEntityId() >= 0) {
            // Coalesce repeated triggers by source and effect rather than by exact payload.
            for (NydoVfxTriggerMessage queued : pending) {
                if (queued.sourceEntityId() == message.sourceEntityId() && queued.effect().equals(message.effect())) return;
            }
        }
        // At 128 queued messages, the incoming one may take the place of a strictly lower-priority
        // entry. With equal priorities nothing is replaced and the incoming message is dropped.
        if (pending.size() >= MAX_TRIGGERS_PER_FRAME && !replaceLowerPriorityPending(incoming == null ? 0 : incoming.priority)) {
            droppedTriggers++;
            return;
        }
        pending.addLast(message);
    }

    /**
     * Scans from the head, so the oldest entry with a strictly lower priority is removed. Unknown
     * ids count as priority 0, so an incoming priority of 0 can never evict anything. The evicted
     * entry is counted as dropped.
     */
    private boolean replaceLowerPriorityPending(int incomingPriority) {
        Iterator<NydoVfxTriggerMessage> iterator = pending.iterator();
        while (iterator.hasNext()) {
            NydoVfxTriggerMessage queued = iterator.next();
            NydoVfxDefinition definition = NydoVfxRegistry.get(queued.effect());
            int queuedPriority = definition == null ? 0 : definition.priority;
            if (queuedPriority < incomingPriority) {
                iterator.remove();
                droppedTriggers++;
                return true;
            }
        }
        return false;
    }

    public void tick() {
        long started = System.nanoTime();
        // The timing sits in finally, so a tick that throws is still measured.
        try { tickFrame(); }
        finally {
            long elapsed = System.nanoTime() - started;
            tickNanosAverage = movingAverage(tickNanosAverage, elapsed);
            tickNanosPeak = Math.max(tickNanosPeak, elapsed);
        }
    }

    private void tickFrame() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // A switch of level wipes effects, particles, buckets and warnings. Pending triggers are
        // kept only when going from no level into a level, so messages queued before the first
        // level survive.
        if (level != currentLevel) {
            // Active buckets are reset before the map is emptied, so no stale counts remain in
            // reused objects.
            effects.clear(); particles.clear(); resetRenderBuckets(); renderBuckets.clear();
            materialPasses.clear(); warnedMissingDefinitions.clear();
            if (currentLevel != null || level == null) pending.clear();
            currentLevel = level;
        }
        // Placed after the level check, so a wipe still happens while there is nothing to
        // simulate.
        if (level == null || minecraft.f_91074_ == null) return;
        // viewerPosition may return null; drainTriggers then treats every trigger as being at
        // distance 0.
        drainTriggers(level, viewerPosition());
        ParticleStatus particleStatus = minecraft.f_91066_.m_231929_().m_231551_();
        int budget = NydoVfxLimits.particleBudget(particleStatus);
        int vertexBudget = NydoVfxLimits.vertexBudget(particleStatus);
        for (NydoVfxEffectInstance effect : effects) effect.prepareTick(level);
        // Sorted after prepareTick and before emission, so emitAndAdvance visits effects in
        // admission order.
        effects.sort(ADMISSION_ORDER);
        // Existing particles are advanced before this tick's emission, so particles spawned below
        // are not stepped by this call.
        particles.tick(level);
        for (NydoVfxEffectInstance effect : effects) effect.emitAndAdvance(level, budget, vertexBudget);
        // Bounds are rebuilt after emission, so the frustum test in renderFrame covers the
        // particles that were just spawned.
        rebuildBounds();
        Iterator<NydoVfxEffectInstance> iterator = effects.iterator();
        while (iterator.hasNext()) {
            NydoVfxEffectInstance effect = iterator.next();
            // An effect is removed only when its duration has elapsed and it has no live
            // particles, so particles it already emitted can finish first.
            if (effect.ageTicks >= effect.definition.durationTicks && effect.liveParticles == 0) iterator.remove();
        }
    }

    public void render(RenderLevelStageEvent event) {
        // Every other stage is ignored and not timed.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        long started = System.nanoTime();
        try { renderFrame(event); }
        finally {
            long elapsed = System.nanoTime() - started;
            renderNanosAverage = movingAverage(renderNanosAverage, elapsed);
            renderNanosPeak = Math.max(renderNanosPeak, elapsed);
        }
    }

    /**
     * Arm angles and pivot are read from the model at most once, and only when some effect
     * captures this user's main hand; all such effects share the same values.
     */
    public void captureHandPose(LivingEntity user, HumanoidModel<?> model, float partialTick) {
        if (user == null || model == null || effects.isEmpty()) return;
        int userId = user.m_19879_();
        Vec3 armAngles = null;
        Vec3 armPivot = null;
        for (NydoVfxEffectInstance effect : effects) {
            if (!effect.capturesMainHandOf(userId)) continue;
            if (armAngles == null) {
                ModelPart arm = model.f_102811_;
                armAngles = new Vec3(arm.f_104203_, arm.f_104204_, arm.f_104205_);
                armPivot = rightArmPivot(model);
            }
            effect.applyCapturedHandPose(armAngles, armPivot, user, partialTick);
        }
    }

    private void renderFrame(RenderLevelStageEvent event) {
        // With no particles the per-frame counters are zeroed, so diagnostics do not report the
        // previous frame.
        if (particles.count == 0) {
            drawCalls = 0; renderedVertices = 0; renderedParticles = 0;
            skippedMaterialPasses = 0; visibleMaterialPasses = 0; return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // Skips drawing when the level has changed since the last tick, because the stored
        // particles belong to the old level until tickFrame wipes them.
        if (minecraft.f_91073_ == null || minecraft.f_91073_ != currentLevel) return;
        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.m_90583_();
        float partialTick = event.getPartialTick();
        ParticleStatus particleStatus = minecraft.f_91066_.m_231929_().m_231551_();
        shaderPackActiveThisFrame = NydoVfxShaderCompatibility.shaderPackActive();
        geometryRenderer.beginFrame(currentLevel, shaderPackActiveThisFrame);
        int vertexBudget = NydoVfxLimits.vertexBudget(particleStatus);
        resetRenderBuckets();
        // Anchors and visibility must be settled before bucketing, because the loop below skips
        // every particle whose owner is invisible or hidden.
        for (NydoVfxEffectInstance effect : effects) {
            effect.prepareRenderSourceAnchor(currentLevel, partialTick);
            // Tests the bounds produced by rebuildBounds on the previous tick.
            effect.visible = event.getFrustum().m_113029_(effect.bounds);
        }
        for (int active = 0; active < particles.count; active++) {
            int slot = particles.active[active];
            NydoVfxEffectInstance owner = particles.owner[slot];
            if (!owner.visible || owner.firstPersonHandHidden || owner.hiddenInFirstPerson) continue;
            NydoVfxDefinition.Material material = particles.emitter[slot].material;
            MaterialBucket bucket = renderBuckets.computeIfAbsent(material, MaterialBucket::new);
            // A count of 0 means this is the bucket's first particle this frame, so the bucket is
            // added to the active list only once.
            if (bucket.count == 0) activeRenderBuckets.add(bucket);
            bucket.add(slot, owner);
        }
        activeRenderBuckets.sort(MATERIAL_ADMISSION_ORDER);
        int materialBudget = NydoVfxLimits.materialPassBudget(particleStatus);
        visibleMaterialPasses = activeRenderBuckets.size();
        // Example: 7 visible materials with a budget of 5 gives 2 skipped passes. The 5 best by
        // admission order are kept and then re-sorted for drawing.
        skippedMaterialPasses = Math.max(0, visibleMaterialPasses - materialBudget);
        materialPasses.clear();
        for (int index = 0; index < Math.min(materialBudget, activeRenderBuckets.size()); index++) materialPasses.add(activeRenderBuckets.get(index));
        materialPasses.sort(MATERIAL_BUCKET_RENDER_ORDER);
        renderedParticles = 0; renderedVertices = 0; drawCalls = 0;
        // The model-view stack is changed for the passes and restored in finally, so a pass that
        // throws does not leave the altered matrix applied.
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_252931_(event.getPoseStack().m_85850_().m_252922_());
        RenderSystem.applyModelViewMatrix();
        try {
            for (MaterialBucket bucket : materialPasses) {
                renderMaterial(bucket, camera, cameraPosition, partialTick, vertexBudget);
                // Stops once a pass reaches the budget; renderMaterial also skips individual
                // particles that would overshoot it.
                if (renderedVertices >= vertexBudget) break;
            }
        } finally {
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
        }
        // Capture flags are cleared after drawing, so the next frame needs a fresh hand pose. The
        // early returns above skip this reset.
        for (NydoVfxEffectInstance effect : effects) effect.handPoseCapturedThisFrame = false;
    }

    /**
     * Builds a snapshot from current engine fields and registry counts.
     */
    public Diagnostics diagnostics() {
        return new Diagnostics(effects.size(), particles.count, particles.estimatedVertices,
                renderedParticles, renderedVertices, drawCalls, visibleMaterialPasses,
                skippedMaterialPasses, tickNanosAverage, renderNanosAverage,
                tickNanosPeak, renderNanosPeak, droppedTriggers, droppedParticles,
                NydoVfxRegistry.size(), NydoVfxRegistry.presetSize(),
                NydoVfxRegistry.rejectedResources());
    }

    /**
     * currentLevel and all counters are left unchanged.
     */
    public void clear() { pending.clear(); effects.clear(); particles.clear(); resetRenderBuckets(); renderBuckets.clear(); materialPasses.clear(); warnedMissingDefinitions.clear(); }
    /**
     * The per-frame render counts are not reset here; the next renderFrame overwrites them.
     */
    public void resetDiagnostics() {
        droppedTriggers = 0L; droppedParticles = 0L;
        renderNanosAverage = 0L; tickNanosAverage = 0L;
        renderNanosPeak = 0L; tickNanosPeak = 0L;
    }

    /**
     * The first sample seeds the average, and later samples get a weight of 1/8. Example: current
     * 800 and sample 1600 give (5600 + 1600) / 8 = 900. Integer division truncates, and an average
     * of exactly 0 is reseeded by the next sample.
     */
    private static long movingAverage(long current, long sample) {
        return current == 0L ? sample : (current * 7L + sample) / 8L;
    }

    /**
     * Buckets unused last frame are already reset, so only the active ones are touched.
     */
    private void resetRenderBuckets() {
        for (MaterialBucket bucket : activeRenderBuckets) bucket.reset();
        activeRenderBuckets.clear();
    }

    private static int materialPass(NydoVfxDefinition.Material material) {
        // A depth-writing material goes in pass 0 whatever its blend mode.
        if (material.depthWrite) return 0;
        return material.blend == NydoVfxDefinition.BlendMode.ALPHA ? 1 : 2;
    }

    static Vec3 viewerPosition() {
        Minecraft minecraft = Minecraft.m_91087_();
        // During an active cinematic, the camera position is used when the camera exists and its
        // boolean check passes. Otherwise the position of the entity returned by the client is
        // used, or null if there is none.
        if (NydoCinematicDirector.get().isActive()) {
            Camera camera = minecraft.f_91063_ == null ? null : minecraft.f_91063_.m_109153_();
            if (camera != null && camera.m_90593_()) return camera.m_90583_();
        }
        Entity entity = minecraft.m_91288_();
        return entity == null ? null : entity.m_20182_();
    }

    /**
     * Invalid messages and unknown ids are counted as dropped; unknown ids are logged once per id.
     * Triggers beyond range are skipped without being counted. Example: a maxDistance of 64
     * rejects a squared distance above 4096.
     */
    private void drainTriggers(ClientLevel level, Vec3 viewer) {
        while (!pending.isEmpty()) {
            NydoVfxTriggerMessage message = pending.removeFirst();
            if (!valid(message)) { droppedTriggers++; continue; }
            NydoVfxDefinition definition = NydoVfxRegistry.get(message.effect());
            if (definition == null) {
                droppedTriggers++;
                if (warnedMissingDefinitions.add(message.effect())) {
                    Quavivel.LOGGER.warn("Ignoring unknown NYDO VFX {}", message.effect());
                }
                continue;
            }
            double distanceSqr = viewer == null ? 0.0 : viewer.m_82557_(message.origin());
            if (distanceSqr > definition.maxDistance * definition.maxDistance) continue;
            // A refreshed follow-source effect absorbs the trigger, so no duplicate instance is
            // created.
            if (definition.followSource && message.sourceEntityId() >= 0
                    && refreshAttachedEffect(definition, message.sourceEntityId())) continue;
            // Only a trigger that finds no eviction candidate is counted as dropped.
            if (effects.size() >= MAX_EFFECTS && !replaceLowerPriority(definition.priority, distanceSqr)) { droppedTriggers++; continue; }
            effects.add(new NydoVfxEffectInstance(this, definition, message, level, distanceSqr));
        }
    }

    /**
     * Restarts the age of the first matching instance that is still emitting, so it runs on for
     * another full duration. Instances flagged stopEmitting are never refreshed.
     */
    private boolean refreshAttachedEffect(NydoVfxDefinition definition, int sourceId) {
        for (NydoVfxEffectInstance effect : effects) {
            if (effect.definition.id.equals(definition.id) && effect.sourceId == sourceId && !effect.stopEmitting) {
                effect.ageTicks = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Runs in three phases: every effect's bounds are reset, the particle store adds each particle
     * to its owner, then each effect finalizes.
     */
    private void rebuildBounds() {
        for (NydoVfxEffectInstance effect : effects) effect.resetBounds();
        particles.contributeBounds();
        for (NydoVfxEffectInstance effect : effects) effect.finishBounds();
    }

    /**
     * A candidate must have lower priority than the incoming trigger, or equal priority and a
     * greater distance. Among candidates the lowest priority wins, then the farthest. Example:
     * incoming (2, 100) against (1, 50), (2, 400) and (1, 900) evicts (1, 900).
     */
    private boolean replaceLowerPriority(int incomingPriority, double incomingDistanceSqr) {
        NydoVfxEffectInstance candidate = null;
        for (NydoVfxEffectInstance effect : effects) {
            if ((effect.definition.priority < incomingPriority || (effect.definition.priority == incomingPriority && effect.distanceSqr > incomingDistanceSqr))
                    && (candidate == null || effect.definition.priority < candidate.definition.priority
                    || (effect.definition.priority == candidate.definition.priority && effect.distanceSqr > candidate.distanceSqr))) candidate = effect;
        }
        if (candidate == null) return false;
        // The evicted effect's particles are freed at once, so their slots are available for the
        // new instance.
        candidate.stopEmitting = true; particles.removeOwned(candidate); effects.remove(candidate); return true;
    }

    /**
     * Requires an effect id, a finite origin and direction, and a scale from 0.01 to 64 inclusive.
     * A NaN scale fails the finiteness test. A zero direction passes.
     */
    private static boolean valid(NydoVfxTriggerMessage message) {
        Vec3 origin = message.origin(), direction = message.direction();
        return message.effect() != null && Double.isFinite(origin.f_82479_) && Double.isFinite(origin.f_82480_) && Double.isFinite(origin.f_82481_)
                && Double.isFinite(direction.f_82479_) && Double.isFinite(direction.f_82480_) && Double.isFinite(direction.f_82481_)
                && Float.isFinite(message.scale()) && message.scale() >= 0.01F && message.scale() <= 64.0F;
    }

    /**
     * Each admitted bucket becomes one buffer and at most one draw call. Alpha-blended materials
     * are sorted farthest-first first, so nearer translucent particles are drawn over farther
     * ones.
     */
    private void renderMaterial(MaterialBucket bucket, Camera camera, Vec3 cameraPosition, float partialTick, int vertexBudget) {
        NydoVfxDefinition.Material material = bucket.material;
        int renderCount = bucket.count;
        if (material.blend == NydoVfxDefinition.BlendMode.ALPHA) sortBackToFront(bucket.slots, 0, renderCount - 1, cameraPosition);
        RenderType renderType = NydoVfxRenderTypes.get(material, shaderPackActiveThisFrame);
        renderType.m_110185_();
        try {
            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            builder.m_166779_(VertexFormat.Mode.QUADS, NydoVfxRenderTypes.vertexFormat(shaderPackActiveThisFrame));
            // The camera's right and up axes are obtained by rotating the unit X and Y vectors by
            // the camera rotation, then passed to the geometry renderer.
            Vector3f cameraRight = cameraRightScratch.set(1.0F, 0.0F, 0.0F).rotate(camera.m_253121_());
            Vector3f cameraUp = cameraUpScratch.set(0.0F, 1.0F, 0.0F).rotate(camera.m_253121_());
            for (int index = 0; index < renderCount; index++) {
                int slot = bucket.slots[index];
                NydoVfxDefinition.Emitter emitter = particles.emitter[slot];
                // A particle that would overshoot is skipped, but the loop goes on, so cheaper
                // particles can still fit. Example: with a budget of 1000 and 990 used, a cost of
                // 16 is skipped and a cost of 4 is drawn.
                if (renderedVertices + emitter.estimatedVertexCost > vertexBudget) continue;
                geometryRenderer.renderParticle(builder, slot, particles.emitter[slot], cameraPosition,
                        cameraRight, cameraUp, partialTick);
                // The renderer's running totals since beginFrame are taken directly, so the counts
                // span all passes of the frame.
                renderedParticles = geometryRenderer.renderedParticles();
                renderedVertices = geometryRenderer.renderedVertices();
            }
            BufferBuilder.RenderedBuffer renderedBuffer = builder.m_231168_();
            if (renderedBuffer != null) {
                BufferUploader.m_231202_(renderedBuffer);
                // A draw call is counted only when building returned a buffer.
                drawCalls++;
            }
        } finally { renderType.m_110188_(); }
    }

    /**
     * In-place quicksort with a middle pivot, ordered by descending squared distance. Equal keys
     * may swap, so the order among equidistant particles is not fixed.
     */
    private void sortBackToFront(int[] slots, int left, int right, Vec3 cameraPosition) {
        int low = left, high = right;
        double pivot = particleDistanceSqr(slots[(left + right) >>> 1], cameraPosition);
        while (low <= high) {
            while (particleDistanceSqr(slots[low], cameraPosition) > pivot) low++;
            while (particleDistanceSqr(slots[high], cameraPosition) < pivot) high--;
            if (low <= high) {
                int swap = slots[low]; slots[low] = slots[high]; slots[high] = swap;
                low++; high--;
            }
        }
        if (left < high) sortBackToFront(slots, left, high, cameraPosition);
        if (low < right) sortBackToFront(slots, low, right, cameraPosition);
    }

    /**
     * Squared distance keeps the same ordering as true distance without a square root.
     */
    private double particleDistanceSqr(int slot, Vec3 cameraPosition) {
        double dx = particles.x[slot] - cameraPosition.f_82479_;
        double dy = particles.y[slot] - cameraPosition.f_82480_;
        double dz = particles.z[slot] - cameraPosition.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Returns false only when the store has no free slot. The local position uses x along right, y
     * along up and z along forward; it is scaled and offset, mapped to world space around the
     * owner origin, then adjusted by sag and collision before velocity and appearance are chosen.
     */
    boolean spawn(ClientLevel level, NydoVfxEffectInstance owner, NydoVfxDefinition.Emitter emitter, int emitterIndex) {
        int slot = particles.allocate();
        if (slot < 0) return false;
        RandomSource random = owner.random;
        NydoVfxBasis basis = basisScratch;
        NydoVfxRuntimeSupport.calculateBasis(owner.forwardX, owner.forwardY, owner.forwardZ, basis);
        double lx = 0.0, ly = 0.0, lz = 0.0;
        // Shapes not listed here start at the local origin.
        switch (emitter.shape) {
            default -> {}
            // Centred box: x and y span -radius to radius, and z spans -length to length along
            // forward.
            case BOX -> {
                lx = (random.m_188500_() * 2.0 - 1.0) * emitter.radius;
                ly = (random.m_188500_() * 2.0 - 1.0) * emitter.radius;
                lz = (random.m_188500_() * 2.0 - 1.0) * emitter.length;
            }
            // The first coin picks a vertical or horizontal edge pair and the second picks the
            // side. z runs from 0 to length, forward only.
            case BOX_PERIMETER -> {
                if (random.m_188499_()) {
                    lx = random.m_188499_() ? emitter.radius : -emitter.radius;
                    ly = (random.m_188500_() * 2.0 - 1.0) * emitter.radius;
                } else {
                    lx = (random.m_188500_() * 2.0 - 1.0) * emitter.radius;
                    ly = random.m_188499_() ? emitter.radius : -emitter.radius;
                }
                lz = random.m_188500_() * emitter.length;
            }
            case LINE -> lz = random.m_188500_() * emitter.length;
            case RING -> {
                double theta = random.m_188500_() * 6.2831854820251465;
                // With an innerRadius of 0, the square root spreads points evenly over the disc
                // area. Example: a draw of 0.25 lands at half the radius.
                double radius = Mth.m_14139_(Math.sqrt(random.m_188500_()), emitter.innerRadius, emitter.radius);
                lx = Math.cos(theta) * radius; ly = Math.sin(theta) * radius;
            }
            case SPHERE -> {
                // A uniform z in -1 to 1 and a uniform angle give a uniform direction. Note that
                // the z sample feeds local y, and the sine feeds local z.
                double z = random.m_188500_() * 2.0 - 1.0;
                double theta = random.m_188500_() * 6.2831854820251465;
                double radial = Math.sqrt(Math.max(0.0, 1.0 - z * z));
                // The cube root spreads points evenly through the volume when innerRadius is 0; a
                // draw of 0.125 lands at half the radius.
                double radius = Mth.m_14139_(Math.cbrt(random.m_188500_()), emitter.innerRadius, emitter.radius);
                lx = Math.cos(theta) * radial * radius; ly = z * radius;
                lz = Math.sin(theta) * radial * radius;
            }
            case CONE -> {
                double distance = random.m_188500_() * emitter.length;
                // The cone widens with distance: coneDegrees is converted to radians. Example: 45
                // degrees at distance 2 gives a radius of 2.
                double radius = Math.tan(emitter.coneDegrees * 0.017453292F) * distance;
                double theta = random.m_188500_() * 6.2831854820251465;
                double radial = Math.sqrt(random.m_188500_()) * radius;
                lx = Math.cos(theta) * radial;
                ly = Math.sin(theta) * radial;
                lz = distance;
            }
        }
        // Per-axis scale and offset apply in the local frame, before rotation and before the owner
        // scale.
        lx *= emitter.shapeScale.f_82479_; ly *= emitter.shapeScale.f_82480_; lz *= emitter.shapeScale.f_82481_;
        lx += emitter.offset.f_82479_; ly += emitter.offset.f_82480_; lz += emitter.offset.f_82481_;
        double worldOffsetX = basis.rx * lx + basis.ux * ly + owner.forwardX * lz;
        double worldOffsetY = basis.ry * lx + basis.uy * ly + owner.forwardY * lz;
        double worldOffsetZ = basis.rz * lx + basis.uz * ly + owner.forwardZ * lz;
        // The owner scale multiplies only the offset, so the origin itself stays fixed.
        double px = owner.originX + worldOffsetX * owner.scale;
        double py = owner.originY + worldOffsetY * owner.scale;
        double pz = owner.originZ + worldOffsetZ * owner.scale;
        if (emitter.sag > 0.0F && NydoVfxDefinition.sagPositionedGeometry(emitter.geometry)) {
            // Sag grows with the square of the distance along the source direction.
            double axial = (px - owner.originX) * owner.forwardX
                    + (py - owner.originY) * owner.forwardY
                    + (pz - owner.originZ) * owner.forwardZ;
            // The 0.01 floor avoids division by zero. Example: sag 0.5, axial 4 and reference 8
            // lower the particle by 0.5 × 16 / 8 = 1.
            double reference = Math.max(0.01, emitter.sagLength * owner.scale);
            py -= emitter.sag * axial * axial / reference;
        }
        // Pulls particles back along forward so they don't pass the collision distance minus
        // padding. Example: distance 10, padding 0.5 and scale 2 give a limit of 9, so an axial
        // value of 12 moves the particle back by 3.
        if (emitter.collisionMode == NydoVfxDefinition.CollisionMode.WORLD
                && NydoVfxRuntimeSupport.spriteClipGeometry(emitter.geometry) && Double.isFinite(owner.collisionDistance)) {
            double axial = (px - owner.originX) * owner.forwardX
                    + (py - owner.originY) * owner.forwardY
                    + (pz - owner.originZ) * owner.forwardZ;
            double limit = owner.collisionDistance - emitter.collisionPadding * owner.scale;
            if (axial > limit) {
                double excess = axial - limit;
                px -= owner.forwardX * excess;
                py -= owner.forwardY * excess;
                pz -= owner.forwardZ * excess;
            }
        }

        double dx, dy, dz;
        switch (emitter.directionMode) {
            case BACKWARD -> { dx = -owner.forwardX; dy = -owner.forwardY; dz = -owner.forwardZ; }
            // Points outward along the unscaled offset, taken before sag and collision. At the
            // origin it picks a random direction in the right-up plane.
            case RADIAL, SHAPE -> {
                double worldLength = Math.sqrt(worldOffsetX * worldOffsetX + worldOffsetY * worldOffsetY + worldOffsetZ * worldOffsetZ);
                if (worldLength < 0.00000001) {
                    double theta = random.m_188500_() * 6.2831854820251465;
                    dx = basis.rx * Math.cos(theta) + basis.ux * Math.sin(theta);
                    dy = basis.ry * Math.cos(theta) + basis.uy * Math.sin(theta);
                    dz = basis.rz * Math.cos(theta) + basis.uz * Math.sin(theta);
                } else { dx = worldOffsetX / worldLength; dy = worldOffsetY / worldLength; dz = worldOffsetZ / worldLength; }
            }
            case RANDOM -> {
                // Uniform random unit vector on the sphere.
                double y = random.m_188500_() * 2.0 - 1.0; double theta = random.m_188500_() * 6.2831854820251465;
                double r = Math.sqrt(Math.max(0.0, 1.0 - y * y));
                dx = Math.cos(theta) * r; dy = y; dz = Math.sin(theta) * r;
            }
            case TARGET -> {
                dx = owner.targetX - px; dy = owner.targetY - py; dz = owner.targetZ - pz;
                double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Falls back to forward when there is no target or the particle already sits on
                // it.
                if (!owner.hasTarget || length < 0.00000001) { dx = owner.forwardX; dy = owner.forwardY; dz = owner.forwardZ; }
                else { dx /= length; dy /= length; dz /= length; }
            }
            case BODY_TANGENT -> {
                // (-lz, lx) is perpendicular to the position in the right-forward plane, so
                // particles circle the up axis, with vertical jitter of ±0.17 before normalizing.
                double localX = -lz, localY = (random.m_188500_() - 0.5) * 0.34, localZ = lx;
                double localLength = Math.sqrt(localX * localX + localY * localY + localZ * localZ);
                if (localLength < 0.00000001) {
                    localX = random.m_188499_() ? 1.0 : -1.0; localY = 0.0; localZ = 0.0; localLength = 1.0;
                }
                localX /= localLength; localY /= localLength; localZ /= localLength;
                dx = basis.rx * localX + basis.ux * localY + owner.forwardX * localZ;
                dy = basis.ry * localX + basis.uy * localY + owner.forwardY * localZ;
                dz = basis.rz * localX + basis.uz * localY + owner.forwardZ * localZ;
            }
            case SURFACE_TANGENT -> {
                // (-ly, lx) circles the forward axis in the right-up plane, with forward jitter of
                // ±0.21. At the centre it falls back to plus or minus right.
                double localX = -ly, localY = lx, localZ = (random.m_188500_() - 0.5) * 0.42;
                double localLength = Math.sqrt(localX * localX + localY * localY + localZ * localZ);
                if (localLength < 0.00000001) {
                    localX = random.m_188499_() ? 1.0 : -1.0; localY = 0.0; localZ = 0.0; localLength = 1.0;
                }
                localX /= localLength; localY /= localLength; localZ /= localLength;
                dx = basis.rx * localX + basis.ux * localY + owner.forwardX * localZ;
                dy = basis.ry * localX + basis.uy * localY + owner.forwardY * localZ;
                dz = basis.rz * localX + basis.uz * localY + owner.forwardZ * localZ;
            }
            default -> { dx = owner.forwardX; dy = owner.forwardY; dz = owner.forwardZ; }
        }

        // Derived from the emitter speed range and a random draw, then multiplied by the owner
        // scale, as positions are.
        double speed = Mth.m_14179_(random.m_188501_(), emitter.speedMin, emitter.speedMax) * owner.scale;
        // Only these geometries, or emitters flagged alignToSpawnDirection, take their normal from
        // the spawn direction; all others use the owner's forward.
        boolean directionalGeometry = emitter.geometry == NydoVfxDefinition.Geometry.FLAME
                || emitter.geometry == NydoVfxDefinition.Geometry.FIRE_WISP
                || emitter.geometry == NydoVfxDefinition.Geometry.FIRE_VOLUME
                || emitter.geometry == NydoVfxDefinition.Geometry.FIRE_CLOUD
                || emitter.geometry == NydoVfxDefinition.Geometry.IMPACT_DOME
                || emitter.geometry == NydoVfxDefinition.Geometry.CUBE
                || emitter.alignToSpawnDirection
                || emitter.geometry == NydoVfxDefinition.Geometry.WATER_LANCE;
        float normalX = directionalGeometry ? (float) dx : owner.forwardX;
        float normalY = directionalGeometry ? (float) dy : owner.forwardY;
        float normalZ = directionalGeometry ? (float) dz : owner.forwardZ;
        // Size and colour multipliers span 1 - variation to 1 + variation. Example: a variation of
        // 0.2 gives 0.8 to 1.2.
        float particleSize = 1.0F + (random.m_188501_() * 2.0F - 1.0F) * emitter.sizeVariation;
        float particleColor = 1.0F + (random.m_188501_() * 2.0F - 1.0F) * emitter.colorVariation;
        // Rotation and spin are converted from degrees to radians. Light is either the fullbright
        // constant or a LevelRenderer value at the spawn block, fixed at spawn.
        particles.initialize(slot, owner, emitter, emitterIndex, px, py, pz, dx * speed, dy * speed,
                dz * speed, Mth.m_14179_(random.m_188501_(), emitter.lifetimeMin, emitter.lifetimeMax),
                Mth.m_14179_(random.m_188501_(), emitter.rotationMin, emitter.rotationMax) * 0.017453292F,
                Mth.m_14179_(random.m_188501_(), emitter.spinMin, emitter.spinMax) * 0.017453292F,
                normalX, normalY, normalZ, particleSize, particleColor, random.m_188501_() * (float) (Math.PI * 2.0),
                emitter.material.fullbright ? FULL_BRIGHT : LevelRenderer.m_109541_(level, BlockPos.m_274561_(px, py, pz)));
        // These counts must track the slot just taken, since the removal check in tickFrame reads
        // liveParticles.
        owner.liveParticles++; owner.activeByEmitter[emitterIndex]++;
        return true;
    }

    /**
     * Beyond maxDistance the factor is 0. Example: maxDistance 64, distance 48, status ALL,
     * priority 1 and visible give 1.25 - 0.75 = 0.5. Any status other than ALL or DECREASED scales
     * by 0.34.
     */
    static float lodFactor(NydoVfxEffectInstance effect, ParticleStatus status) {
        NydoVfxDefinition definition = effect.definition;
        double distance = Math.sqrt(effect.distanceSqr);
        if (distance > definition.maxDistance) return 0.0F;
        float setting = status == ParticleStatus.ALL ? 1.0F : status == ParticleStatus.DECREASED ? 0.68F : 0.34F;
        float distanceFactor = (float) Mth.m_14008_(1.25 - distance / definition.maxDistance, 0.15, 1.0);
        // Higher priorities keep a larger minimum share regardless of distance.
        float priorityFloor = definition.priority >= 3 ? 0.75F : (definition.priority == 2 ? 0.45F : 0.15F);
        // For off-screen effects below priority 3, the visibility factor multiplies the floored
        // value, so the floor can be undercut.
        float visibilityFactor = visibilityLodFactor(effect.visible, definition.priority);
        return setting * Math.max(priorityFloor, distanceFactor) * visibilityFactor;
    }

    static float visibilityLodFactor(boolean visible, int priority) {
        // Off-screen effects keep a reduced share by priority; priority 3 and above are unaffected.
        return visible || priority >= 3 ? 1.0F : (priority == 2 ? 0.55F : (priority == 1 ? 0.3F : 0.15F));
    }

    /**
     * Returns the fallback unless the stack has a tag holding key with type 10; otherwise it
     * builds the vector from that entry's x, y and z values.
     */
    static Vec3 readStackVector(ItemStack stack, String key, Vec3 fallback) {
        if (!stack.m_41782_() || !stack.m_41783_().m_128425_(key, 10)) return fallback;
        CompoundTag tag = stack.m_41783_().m_128469_(key);
        return new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"));
    }

    /**
     * Reads the arm angles of the humanoid model behind the entity's renderer, or returns a
     * constant vector for other renderers.
     */
    static Vec3 rightArmAngles(LivingEntity user) {
        EntityRenderer<? super LivingEntity> renderer = Minecraft.m_91087_().m_91290_().m_114382_(user);
        if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer && livingRenderer.m_7200_() instanceof HumanoidModel<?> humanoidModel) {
            ModelPart arm = humanoidModel.f_102811_;
            return new Vec3(arm.f_104203_, arm.f_104204_, arm.f_104205_);
        }
        return Vec3.f_82478_;
    }

    /**
     * Example: a y offset of 2 gives 1.625 - 0.125 = 1.5 above the entity position.
     */
    static Vec3 rightArmPivot(HumanoidModel<?> model) {
        // Model part offsets are in sixteenths of a block.
        return new Vec3(model.f_102811_.f_104200_ / 16.0, 1.625 - model.f_102811_.f_104201_ / 16.0,
                model.f_102811_.f_104202_ / 16.0);
    }

    static Vec3 rightArmPivot(LivingEntity user) {
        EntityRenderer<? super LivingEntity> renderer = Minecraft.m_91087_().m_91290_().m_114382_(user);
        if (renderer instanceof LivingEntityRenderer<?, ?>
                && ((LivingEntityRenderer<?, ?>) renderer).m_7200_() instanceof HumanoidModel<?> model) return rightArmPivot(model);
        // Used when the renderer has no humanoid model.
        return new Vec3(-5.0 / 16.0, 24.0 / 16.0, 0.0);
    }

    static Vec3 transformWeaponPoint(Vec3 local, Vec3 armAngles, LivingEntity user) {
        // The shorter overloads supply a partialTick of 1.0 and the renderer-derived pivot where
        // these are omitted.
        return transformWeaponPoint(local, armAngles, rightArmPivot(user), user, 1.0F);
    }

    static Vec3 transformWeaponPoint(Vec3 local, Vec3 armAngles, LivingEntity user, float partialTick) {
        return transformWeaponPoint(local, armAngles, rightArmPivot(user), user, partialTick);
    }

    static Vec3 transformWeaponPoint(Vec3 local, Vec3 armAngles, Vec3 armPivot, LivingEntity user) {
        return transformWeaponPoint(local, armAngles, armPivot, user, 1.0F);
    }

    static Vec3 transformWeaponPoint(Vec3 local, Vec3 armAngles, Vec3 armPivot,
            LivingEntity user, float partialTick) {
        // Position and body yaw are interpolated by partialTick, so points follow the entity
        // smoothly between ticks.
        double x = Mth.m_14139_(partialTick, user.f_19790_, user.m_20185_());
        double y = Mth.m_14139_(partialTick, user.f_19791_, user.m_20186_());
        double z = Mth.m_14139_(partialTick, user.f_19792_, user.m_20189_());
        float bodyYaw = Mth.m_14189_(partialTick, user.f_20884_, user.f_20883_) * 0.017453292F;
        // The pivot drops by 0.3 when user.m_6047_() is true.
        double crouch = user.m_6047_() ? 0.3 : 0.0;
        // Rotate by the negated arm angles about Z, then Y, then X, move to the arm
        // pivot, then turn by the body yaw and translate to the entity position.
        return local
                .m_82535_((float) -armAngles.f_82481_)
                .m_82524_((float) -armAngles.f_82480_)
                .m_82496_((float) -armAngles.f_82479_)
                .m_82520_(armPivot.f_82479_, armPivot.f_82480_ - crouch, armPivot.f_82481_)
                .m_82524_(-bodyYaw)
                .m_82520_(x, y, z);
    }

    private static final class Basis { float rx, ry, rz, ux, uy, uz; }
    private static final class Uv { float u0, u1, v0, v1; }
    private static final class VolumePoint { double x, y, z, tongue; }

    /**
     * Slots of one material gathered for the current frame, along with the highest owner priority
     * and the nearest owner distance used for admission.
     */
    private static final class MaterialBucket {
        final NydoVfxDefinition.Material material;
        int[] slots = new int[32];
        int count;
        int highestPriority;
        double nearestDistanceSqr;

        MaterialBucket(NydoVfxDefinition.Material material) {
            this.material = material;
            reset();
        }

        void add(int slot, NydoVfxEffectInstance owner) {
            // The slot array doubles when full and never shrinks, so later frames reuse the grown
            // capacity.
            if (count == slots.length) slots = Arrays.copyOf(slots, slots.length << 1);
            slots[count++] = slot;
            highestPriority = Math.max(highestPriority, owner.definition.priority);
            nearestDistanceSqr = Math.min(nearestDistanceSqr, owner.distanceSqr);
        }

        void reset() {
            count = 0;
            // Sentinel values, so the first add sets both fields from its owner.
            highestPriority = Integer.MIN_VALUE;
            nearestDistanceSqr = Double.POSITIVE_INFINITY;
        }
    }

    /**
     * Immutable snapshot returned by diagnostics(). Render fields describe the last drawn frame,
     * and timing fields are in nanoseconds.
     */
    public record Diagnostics(int activeEffects, int activeParticles, int estimatedActiveVertices,
            int renderedParticles, int renderedVertices, int drawCalls,
            int visibleMaterialPasses, int skippedMaterialPasses,
            long tickNanosAverage, long renderNanosAverage,
            long tickNanosPeak, long renderNanosPeak, long droppedTriggers,
            long droppedParticles, int loadedDefinitions, int loadedPresets, int rejectedResources) {}
}
