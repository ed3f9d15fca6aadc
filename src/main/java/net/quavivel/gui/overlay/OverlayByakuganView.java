/*
 * Runs a client-only view, tied to the Byakugan helmet, that moves the camera to an entity placed
 * ahead of the player, tints the screen, draws a crosshair and makes nearby living entities glow.
 * Activation arrives through handleCustomDataClient. On each frame the BYAKUGAN_VIEW overlay
 * places the camera and refreshes the glow. On each client tick ClientHooks refreshes the glow,
 * drives the player's movement and ends the view once the key check fails. All state is static,
 * and every exit path runs clearGlowList and resetByakuganCamera so glow and render distance are
 * restored.
 */
package net.quavivel.gui.overlay;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.PlayerTracker;
import net.quavivel.client.KeyBindings;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.vfx.cameracolor.CameraColorProfile;
import net.quavivel.vfx.cameracolor.CameraColorVfx;

public class OverlayByakuganView {
    /**
     * Set only by handleCustomDataClient and localDeactivate; on its own it is not enough, since
     * isClientActive also needs the player and the helmet.
     */
    public static boolean byakuganActivated = false;
    /**
     * Default matches the upper clamp in setupByakuganCamera, and a value of 110 leaves the camera
     * offset at its minimum of 1.
     */
    private static float byakuganFov = 110.0f;

    @OnlyIn(Dist.CLIENT)
    public static void handleCustomDataClient(boolean activate, float fov) {
        // A false flag ends the view at once instead of waiting for the next frame or tick to
        // notice.
        if (activate) {
            byakuganActivated = true;
            byakuganFov = fov;
        } else {
            localDeactivate(Minecraft.m_91087_());
        }
    }

    // Render distance before the Byakugan view changed it; -1 when unchanged
    @OnlyIn(Dist.CLIENT)
    private static int previousRenderDistance = -1;

    /**
     * Created lazily by setupByakuganCamera and set back to null by resetByakuganCamera, so every
     * activation starts with a new camera.
     */
    @OnlyIn(Dist.CLIENT)
    private static ByakuganCameraEntity cameraEntity;

    @OnlyIn(Dist.CLIENT)
    private static boolean isClientActive() {
        Minecraft mc = Minecraft.m_91087_();
        // The helmet check runs every time, so removing the helmet ends the view even while the
        // flag stays true.
        return byakuganActivated
                && mc.f_91074_ != null
                && mc.f_91073_ != null
                && isClientWearingActiveByakugan(mc.f_91074_);
    }

    @OnlyIn(Dist.CLIENT)
    private static boolean isClientWearingActiveByakugan(LocalPlayer player) {
        // Accepts the helmet either as the active dojutsu or as the item in the HEAD equipment
        // slot.
        return DojutsuSlotInventory.getActiveDojutsu(player).m_150930_(ModItems.BYAKUGAN_HELMET.get())
                || player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.BYAKUGAN_HELMET.get());
    }

    // Track entities changed by the client-local Byakugan vision.
    // true = entity had glow=1 before Byakugan (leave it glowing)
    // false = entity had glow=0 before Byakugan (restore to non-glowing)
    @OnlyIn(Dist.CLIENT)
    private static final Map<Integer, Boolean> byakuganGlowPrevious = new HashMap<>();

    @OnlyIn(Dist.CLIENT)
    private static void applyLocalByakuganGlow(Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            clearGlowList();
            return;
        }

        // The scan radius follows the render distance but is at least 16, for example a value of
        // 12 gives 192 and a value of 0 gives 16.
        double range = Math.max(16.0D, mc.f_91066_.m_231984_().m_231551_().intValue() * 16.0D);
        HashSet<Integer> seenThisTick = new HashSet<>();

        for(LivingEntity entity : mc.f_91073_.m_6443_(
                LivingEntity.class,
                mc.f_91074_.m_20191_().m_82400_(range),
                candidate -> candidate != mc.f_91074_ && candidate.m_6084_() && !candidate.m_5833_()
        )) {
            int id = entity.m_19879_();
            seenThisTick.add(id);
            // putIfAbsent keeps the state seen on first contact, because on later ticks the entity
            // already glows from this code and would otherwise be recorded as glowing before.
            byakuganGlowPrevious.putIfAbsent(id, entity.m_142038_());
            entity.m_146915_(true);
        }

        // Entities that left the range, died or turned spectator since the last scan get their
        // recorded state back and are dropped from the map; ids no longer in the level are only
        // dropped.
        Iterator<Map.Entry<Integer, Boolean>> iterator = byakuganGlowPrevious.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iterator.next();
            if (!seenThisTick.contains(entry.getKey())) {
                Entity entity = mc.f_91073_.m_6815_(entry.getKey());
                if (entity != null && !entry.getValue()) {
                    entity.m_146915_(false);
                } else if (entity != null) {
                    entity.m_146915_(true);
                }
                iterator.remove();
            }
        }
    }

    @OnlyIn(Dist.CLIENT)
    private static void clearGlowList() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            Iterator<Map.Entry<Integer, Boolean>> iterator = byakuganGlowPrevious.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iterator.next();
                Entity entity = mc.f_91073_.m_6815_(entry.getKey());
                if (entity != null && !entry.getValue()) {
                    entity.m_146915_(false);
                } else if (entity != null) {
                    entity.m_146915_(true);
                }
            }
        }

        byakuganGlowPrevious.clear();
    }

    @OnlyIn(Dist.CLIENT)
    private static void setupByakuganCamera(Minecraft mc, float partialTick) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // A new camera is built when the level or the player object no longer matches the one the
        // old camera was made for.
        if (cameraEntity == null || cameraEntity.m_9236_() != mc.f_91073_ || cameraEntity.viewer != mc.f_91074_) {
            cameraEntity = new ByakuganCameraEntity(mc.f_91073_, mc.f_91074_);
        }

        // The negative marker makes the render distance be saved and changed once per activation,
        // not on every frame.
        if (previousRenderDistance < 0) {
            previousRenderDistance = mc.f_91066_.m_231984_().m_231551_().intValue();
            double xp = PlayerTracker.getNinjaLevel(mc.f_91074_) / 3;
            // For example, a ninja level of 90 gives xp 30, 30 * 11 / 16 = 20; high levels hit the
            // cap of 32 and low ones the floor of 16.
            mc.f_91066_.m_231984_().m_231514_(Mth.m_14045_((int) xp * 11 / 16, 16, 32));
        }


        double xp = PlayerTracker.getNinjaLevel(mc.f_91074_) / 3;
        float fov = Mth.m_14036_(byakuganFov, 1.0F, 110.0F);
        // The offset grows as the FOV narrows and with xp capped at 70, for example FOV 70 and xp
        // 30 give 40 * 30 / 10 + 1 = 121.
        double offset = ((110.0F - fov) * Math.min((float)xp, 70) / 10f + 1.0F);
        Vec3 pos = mc.f_91074_.m_20299_(partialTick)
                .m_82549_(mc.f_91074_.m_20252_(partialTick).m_82490_(offset));
        cameraEntity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_,
                mc.f_91074_.m_146908_(), mc.f_91074_.m_146909_());
        cameraEntity.m_5616_(mc.f_91074_.m_6080_());
        cameraEntity.m_5618_(mc.f_91074_.m_146908_());
        cameraEntity.m_20256_(Vec3.f_82478_);
        cameraEntity.f_19794_ = true;

        // The camera entity is swapped in only when it is not already set, so the swap is not
        // repeated every frame.
        if (mc.m_91288_() != cameraEntity) {
            mc.m_91118_((Entity) cameraEntity);
        }

    }

    @OnlyIn(Dist.CLIENT)
    private static void resetByakuganCamera(Minecraft mc) {
        // The player is put back only if this view's camera is still the one set, so a camera set
        // by other code is left alone.
        if (mc.m_91288_() == cameraEntity && mc.f_91074_ != null) {
            mc.m_91118_(mc.f_91074_);
        }

        // Restores the saved distance and resets the marker so the next activation saves again.
        if (previousRenderDistance >= 0) {
            mc.f_91066_.m_231984_().m_231514_(previousRenderDistance);
            previousRenderDistance = -1;
        }

        cameraEntity = null;
    }

    @OnlyIn(Dist.CLIENT)
    private static void localDeactivate(Minecraft mc) {
        byakuganActivated = false;
        byakuganFov = 110.0F;
        clearGlowList();
        resetByakuganCamera(mc);
    }

    @OnlyIn(Dist.CLIENT)
    public static final IGuiOverlay BYAKUGAN_VIEW = (gui, graphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();

        // Runs on every frame, so a lost player, level, flag or helmet is undone here even between
        // ticks.
        if (!isClientActive()) {
            clearGlowList();
            resetByakuganCamera(mc);
            return;
        }

        setupByakuganCamera(mc, partialTick);
        applyLocalByakuganGlow(mc);

        // The game time plus partialTick gives the colour effect a time value that moves smoothly
        // between ticks.
        CameraColorVfx.render(graphics, width, height, CameraColorProfile.BYAKUGAN_NEGATIVE, 1.0F, mc.f_91073_.m_46467_() + partialTick);

        // Crosshair
        int cx = width / 2, cy = height / 2;
        // Two 10-pixel bars, one horizontal and one vertical, meeting at the centre of the screen.
        graphics.m_280509_(cx - 5, cy, cx + 5, cy + 1, -1);
        graphics.m_280509_(cx, cy - 5, cx + 1, cy + 5, -1);
    };

    // Invisible camera entity placed ahead of the player; mouse turns are passed on to the viewer
    @OnlyIn(Dist.CLIENT)
    private static class ByakuganCameraEntity extends Entity {
        private final LocalPlayer viewer;

        private ByakuganCameraEntity(Level level, LocalPlayer viewer) {
            super(EntityType.f_147036_, level);
            this.viewer = viewer;
            this.f_19794_ = true;
            m_20242_(true);
        }

        /**
         * Mouse turning is passed to the viewer first, and the camera then copies the viewer's
         * rotation, so looking around turns the player as well as the view.
         */
        @Override
        public void m_19884_(double deltaX, double deltaY) {
            if (viewer != null) {
                viewer.m_19884_(deltaX, deltaY);
                this.m_146922_(viewer.m_146908_());
                this.m_146926_(viewer.m_146909_());
                this.m_5616_(viewer.m_6080_());
                this.m_5618_(viewer.m_146908_());
            } else {
                super.m_19884_(deltaX, deltaY);
            }
        }

        /**
         * The camera keeps no synced data and reads or writes nothing from a CompoundTag.
         */
        protected void m_8097_() {
        }

        protected void m_7378_(CompoundTag compound) {
        }

        protected void m_7380_(CompoundTag compound) {
        }

        /**
         * Always true, so the camera entity itself is never drawn.
         */
        @Override
        public boolean m_20145_() {
            return true;
        }
    }

    @Mod.EventBusSubscriber(modid = "voidscythe", value = {Dist.CLIENT})
    public static class ClientHooks {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase continues, so the work runs once per tick.
            if (event.phase != TickEvent.Phase.END) return;

            Minecraft mc = Minecraft.m_91087_();
            if (!isClientActive()) {
                clearGlowList();
                resetByakuganCamera(mc);
                return;
            }

            // Ends the view for this client as soon as KeyBindings.SPECIAL_JUTSU_1.m_90857_()
            // returns false.
            if (!KeyBindings.SPECIAL_JUTSU_1.m_90857_()) {
                localDeactivate(mc);
                return;
            }

            applyLocalByakuganGlow(mc);
            keepPlayerControlled(mc);
        }

        @SubscribeEvent
        public static void onMouseButton(InputEvent.MouseButton.Pre event) {
            // Only buttons 0 and 1 with action 1 are considered; any other input passes through
            // unchanged.
            if ((event.getButton() != 0 && event.getButton() != 1) || event.getAction() != 1) {
                return;
            }

            Minecraft mc = Minecraft.m_91087_();
            if (!isClientActive()
                    || !(mc.f_91077_ instanceof EntityHitResult hit)
                    || hit.m_82443_() != mc.f_91074_) {
                return;
            }

            // Cancelling stops a click aimed at the viewer from being handled.
            event.setCanceled(true);
        }
    }

    @OnlyIn(Dist.CLIENT)
    private static void keepPlayerControlled(Minecraft mc) {
        // Does nothing unless this view's camera is the one set, so normal play is unaffected.
        if (mc.f_91074_ == null || cameraEntity == null || mc.m_91288_() != cameraEntity) return;
        LocalPlayer player = mc.f_91074_;
        // Read movement input for the player while the camera entity is active
        player.f_108618_.m_214106_(player.m_6144_(), 0.3f);
        player.f_20900_ = player.f_108618_.f_108566_;
        player.f_20902_ = player.f_108618_.f_108567_;
        player.m_6862_(player.f_108618_.f_108572_);
        player.m_20260_(player.f_108618_.f_108573_);
        // Send the player's position and rotation to the server
        if (player.f_108617_ != null) {
            player.f_108617_.m_104955_(new ServerboundMovePlayerPacket.PosRot(
                    player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    player.m_146908_(), player.m_146909_(), player.m_20096_()));
        }
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private OverlayByakuganView() {
    }

}
