/*
 * Client handlers for a kunai item that has a ground-mark mode and a living-mark mode. register
 * subscribes one shared instance to the Forge event bus. onMouseButton turns certain presses into
 * CycleMarkMessage packets sent to the server and cancels normal handling of those presses.
 * onRenderLivingPost draws a slot label above each living entity that the held stack has marked.
 * The two look-at helpers test boxes along the view line and keep the nearest hit.
 */
package net.quavivel.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.entity.EntityFlyingThunderGodMark;
import net.quavivel.item.ItemFlyingThunderGodKunai;
import net.quavivel.network.QuavivelNetwork;
import org.lwjgl.glfw.GLFW;

public final class FlyingThunderGodKunaiClientHooks {
    private static final FlyingThunderGodKunaiClientHooks INSTANCE = new FlyingThunderGodKunaiClientHooks();
    /**
     * Pick range for ground marks; the living-target search uses a fixed 24 instead.
     */
    private static final double MARK_PICK_RANGE = 6.0D;

    /**
     * Makes register idempotent, so the instance is added to the bus at most once.
     */
    private static boolean registered;

    private FlyingThunderGodKunaiClientHooks() {
    }

    public static void register() {
        if (!registered) {
            registered = true;
            MinecraftForge.EVENT_BUS.register(INSTANCE);
        }
    }

    /**
     * LOWEST priority together with receiveCanceled means this runs after other listeners, and
     * still runs when one of them has already canceled the event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (mc.f_91080_ != null) return;
        // Only GLFW_PRESS continues; release and repeat actions are ignored.
        if (event.getAction() != GLFW.GLFW_PRESS) return;

        // The m_21205_ stack is preferred. The m_21206_ stack is used only when the first is in
        // neither mark mode.
        ItemStack stack = mc.f_91074_.m_21205_();
        if (!ItemFlyingThunderGodKunai.isMarkMode(stack) && !ItemFlyingThunderGodKunai.isLivingMarkMode(stack)) {
            stack = mc.f_91074_.m_21206_();
        }
        boolean groundMarkMode = ItemFlyingThunderGodKunai.isMarkMode(stack);
        boolean livingMarkMode = ItemFlyingThunderGodKunai.isLivingMarkMode(stack);
        if (!groundMarkMode && !livingMarkMode) return;

        // With m_6144_ true, a right press either targets a ground mark or, if the stack is only
        // in living mode, a marked living target. Ground mode is checked first.
        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT && mc.f_91074_.m_6144_()) {
            if (groundMarkMode) {
                EntityFlyingThunderGodMark mark = getLookedAtOwnedMark(mc);
                // When nothing matching is under the crosshair, the event is not canceled and the
                // press continues to normal handling.
                if (mark != null) {
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(new ItemFlyingThunderGodKunai.CycleMarkMessage(2,
                            mark.m_19879_()));
                    event.setCanceled(true);
                }
                return;
            } else if (livingMarkMode) {
                LivingEntity target = getLookedAtMarkedLivingTarget(mc, stack);
                if (target != null) {
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(new ItemFlyingThunderGodKunai.CycleMarkMessage(5,
                            target.m_19879_()));
                    event.setCanceled(true);
                }
                return;
            }
        }

        // Right presses that reach this point, with m_6144_ false, are left untouched.
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;

        // A left press with m_6144_ true is swallowed without sending anything.
        if (mc.f_91074_.m_6144_()) {
            event.setCanceled(true);
            return;
        }

        // Sends no entity id. If a stack reports both modes, code 4 wins here, while the
        // right-click branch above takes the ground-mark path.
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new ItemFlyingThunderGodKunai.CycleMarkMessage(
                livingMarkMode ? 4 : 1));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // The local entity never gets a label.
        if (event.getEntity() == mc.f_91074_) return;

        ItemStack stack = mc.f_91074_.m_21205_();
        if (!ItemFlyingThunderGodKunai.isLivingMarkMode(stack)) {
            stack = mc.f_91074_.m_21206_();
        }
        if (!ItemFlyingThunderGodKunai.isLivingMarkMode(stack)) return;

        LivingEntity entity = event.getEntity();
        // A negative slot means this stack has not marked the entity. The label shows slot + 1, so
        // slot 0 reads as 1. The selected target uses the selected key in light purple; others use
        // gray.
        int slot = ItemFlyingThunderGodKunai.getClientLivingMarkSlotByTarget(stack, entity.m_20148_());
        if (slot < 0) return;

        boolean selected = ItemFlyingThunderGodKunai.isClientSelectedLivingTarget(stack, entity.m_20148_());
        Component label = Component.m_237110_(
                        selected ? "label.quavivel.hiraishin.living_mark_selected"
                                : "label.quavivel.hiraishin.living_mark",
                        slot + 1)
                .m_130940_(selected ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY);
        renderFloatingLabel(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(), entity, label);
    }

    /**
     * The push at the start and the pop at the end must stay paired so the entity's pose is left
     * unchanged. The label is raised 0.85 above the m_20206_ value. The scale of -0.04, -0.04,
     * 0.04 makes one font unit 0.04 and flips X and Y. Shifting by half the text width centres the
     * label. The 0x66000000 background is black with partial alpha.
     */
    private static void renderFloatingLabel(PoseStack pose, MultiBufferSource buffers, int packedLight,
                                            LivingEntity entity, Component label) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        pose.m_85836_();
        pose.m_85837_(0.0D, entity.m_20206_() + 0.85D, 0.0D);
        pose.m_252781_(mc.m_91290_().m_253208_());
        pose.m_85841_(-0.04F, -0.04F, 0.04F);

        float x = -font.m_92852_(label) / 2.0F;
        font.m_272077_(label, x, 0.0F, 0xFFFFFF, false, pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.NORMAL, 0x66000000, packedLight);

        pose.m_85849_();
    }

    @Nullable
    private static LivingEntity getLookedAtMarkedLivingTarget(Minecraft mc, ItemStack stack) {
        Vec3 eye = mc.f_91074_.m_20299_(1.0F);
        Vec3 look = mc.f_91074_.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(24.0D));
        AABB searchBox = mc.f_91074_.m_20191_().m_82369_(look.m_82490_(24.0D)).m_82400_(1.25D);

        LivingEntity result = null;
        // Starts at Double.MAX_VALUE, so the first intersecting candidate always wins.
        double bestDistance = Double.MAX_VALUE;
        for (Entity candidate : mc.f_91073_.m_6249_(mc.f_91074_, searchBox,
                e -> e instanceof LivingEntity living && living.m_6084_() && !living.m_5833_())) {
            LivingEntity living = (LivingEntity) candidate;
            if (ItemFlyingThunderGodKunai.getClientLivingMarkSlotByTarget(stack, living.m_20148_()) < 0) continue;
            Optional<Vec3> hit = living.m_20191_().m_82400_(0.45D).m_82371_(eye, end);
            if (hit.isEmpty()) continue;
            double distance = eye.m_82557_(hit.get());
            if (distance < bestDistance) {
                bestDistance = distance;
                result = living;
            }
        }
        return result;
    }

    @Nullable
    private static EntityFlyingThunderGodMark getLookedAtOwnedMark(Minecraft mc) {
        Vec3 eye = mc.f_91074_.m_20299_(1.0F);
        Vec3 look = mc.f_91074_.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(MARK_PICK_RANGE));
        AABB searchBox = mc.f_91074_.m_20191_().m_82369_(look.m_82490_(MARK_PICK_RANGE)).m_82400_(1.0D);

        EntityFlyingThunderGodMark result = null;
        // Starts at MARK_PICK_RANGE squared, 36, so a mark counts only if its m_82557_ value from
        // the eye is below that.
        double bestDistance = MARK_PICK_RANGE * MARK_PICK_RANGE;
        for (Entity candidate : mc.f_91073_.m_6249_(mc.f_91074_, searchBox, e -> e instanceof EntityFlyingThunderGodMark)) {
            EntityFlyingThunderGodMark mark = (EntityFlyingThunderGodMark) candidate;
            // Marks with no owner are accepted; marks owned by a different UUID are skipped.
            if (mark.getOwnerUuid().isPresent() && !mark.getOwnerUuid().get().equals(mc.f_91074_.m_20148_())) continue;
            Optional<Vec3> hit = mark.m_20191_().m_82400_(0.35D).m_82371_(eye, end);
            if (hit.isEmpty()) continue;
            double distance = eye.m_82557_(hit.get());
            if (distance < bestDistance) {
                bestDistance = distance;
                result = mark;
            }
        }
        return result;
    }
}
