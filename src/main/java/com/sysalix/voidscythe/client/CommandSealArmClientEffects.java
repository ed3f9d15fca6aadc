/*
 * Draws a command seal on the player's main arm, with faint idle magic circles for seal holders
 * and brighter tinted circles while a timed effect is active for that entity. Effects live in a
 * static map keyed by entity id: add starts or restarts one, the end-of-tick handler ages them and
 * drops expired ones, and the renderers look them up by id. In first person the hand-render event
 * is cancelled and the arm is redrawn with the seal on it; in third person the arm layer calls
 * renderSealOnModelArm. Both paths meet in renderSealOnArmPart, which stacks the idle circles, the
 * seal and any active circles as flat plates through drawPlate.
 */
package com.sysalix.voidscythe.client;

import com.sysalix.voidscythe.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommandSealArmClientEffects {
    private static final ResourceLocation COMMAND_SEAL =
            new ResourceLocation("voidscythe", "textures/item/command_seals.png");
    private static final ResourceLocation BASE =
            new ResourceLocation("voidscythe", "textures/effect/mahoujin.png");
    private static final ResourceLocation CASTING =
            new ResourceLocation("voidscythe", "textures/effect/mahoujin_casting.png");
    private static final ResourceLocation RUNES =
            new ResourceLocation("voidscythe", "textures/effect/runes.png");
    /**
     * One effect per entity id; an add for an id already present replaces the entry, so its age
     * starts again at zero.
     */
    private static final Map<Integer, Effect> EFFECTS = new HashMap<>();

    /**
     * Texture coordinates of the seal's region inside command_seals.png, as fractions of the whole
     * image; renderCommandSeal maps its plate to this sub-rectangle only.
     */
    private static final float SEAL_U0 = 0.03125F;
    private static final float SEAL_V0 = 0.03125F;
    private static final float SEAL_U1 = 0.46875F;
    private static final float SEAL_V1 = 0.484375F;
    private static final float SEAL_ASPECT = 0.9655172F;

    /**
     * Plate sizes in units after the arm part's transform; first person uses the slim third-person
     * size whatever the skin, and the effect circles are wider than the seal so they frame it.
     */
    private static final float THIRD_PERSON_WIDTH = 0.18F;
    private static final float THIRD_PERSON_HEIGHT = 0.18642858F;
    private static final float THIRD_PERSON_SLIM_WIDTH = 0.16F;
    private static final float THIRD_PERSON_SLIM_HEIGHT = 0.16571428F;
    private static final float THIRD_PERSON_EFFECT_SIZE = 0.31F;
    private static final float FIRST_PERSON_WIDTH = 0.16F;
    private static final float FIRST_PERSON_HEIGHT = 0.16571428F;
    private static final float FIRST_PERSON_EFFECT_SIZE = 0.29F;
    /**
     * Offsets from the arm part's origin down to the forearm and out to its surface, applied in
     * renderSealOnArmPart before any plate is drawn.
     */
    private static final double THIRD_PERSON_FOREARM_Y = 0.47;
    private static final double FIRST_PERSON_FOREARM_Y = 0.4;
    private static final double THIRD_PERSON_SURFACE_Z_OFFSET = -0.13;
    private static final double FIRST_PERSON_SURFACE_Z_OFFSET = -0.13;
    /**
     * Small negative Z shift for the seal plate so it does not share a plane with the idle base
     * circle drawn at zero.
     */
    private static final double QUAD_LIFT = -0.004;
    private static final int IDLE_CIRCLE_COLOR = 0xB755FF;

    private CommandSealArmClientEffects() {
    }

    /**
     * Duration is in client ticks and is raised to at least 1 by Effect, so the circles show for
     * that many ticks before the tick handler removes the entry.
     */
    public static void add(int entityId, int color, int duration) {
        EFFECTS.put(entityId, new Effect(color, duration));
    }

    /**
     * Returns null when the entity has no active effect; the render paths treat null as idle-only
     * drawing.
     */
    public static Effect effect(int entityId) {
        return EFFECTS.get(entityId);
    }

    /**
     * True if either of the two held stacks or any inventory slot holds the command seal item; it
     * walks every slot up to the container size and is called from both render paths, so it runs
     * per frame.
     */
    public static boolean hasCommandSeal(Player player) {
        if (player.m_21205_().m_150930_(ModItems.COMMAND_SEALS.get())
                || player.m_21206_().m_150930_(ModItems.COMMAND_SEALS.get())) {
            return true;
        }
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(ModItems.COMMAND_SEALS.get())) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both START and END phases; keeping only END makes each effect
        // age once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // An explicit iterator lets expired entries be removed during the walk without a
        // ConcurrentModificationException. Example: duration 3 reaches age 4 on the fourth tick,
        // tick returns true and the entry is dropped.
        var iterator = EFFECTS.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().tick()) {
                iterator.remove();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @SubscribeEvent
    public static void renderFirstPerson(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        AbstractClientPlayer player = minecraft.f_91074_;
        // With no local player, or when the player's m_20145_ flag is set, vanilla hand rendering
        // is left alone.
        if (player == null || player.m_20145_()) {
            return;
        }
        // The redraw needs the PlayerRenderer's model and per-side arm methods, so any other
        // renderer type leaves the vanilla hand untouched.
        if (!(minecraft.m_91290_().m_114382_(player) instanceof PlayerRenderer renderer)) {
            return;
        }
        Effect effect = effect(player.m_19879_());
        // Main hand maps to the player's main arm, off hand to the opposite one.
        HumanoidArm arm = event.getHand() == InteractionHand.MAIN_HAND ? player.m_5737_() : player.m_5737_().m_20828_();
        boolean commandSealHand = event.getItemStack().m_150930_(ModItems.COMMAND_SEALS.get());
        boolean emptyMainSealHand = event.getHand() == InteractionHand.MAIN_HAND
                && event.getItemStack().m_41619_()
                && hasCommandSeal(player);
        // Since the off hand always maps to the other arm, only main-hand events get past here,
        // and only when that hand holds the seal, or is empty while the seal is somewhere on the
        // player. Example: left-handed player, empty main hand, seal in a hotbar slot: arm is
        // LEFT, emptyMainSealHand is true, so the left arm is redrawn.
        if (arm != player.m_5737_() || (!commandSealHand && !emptyMainSealHand)) {
            return;
        }

        // Cancelling suppresses the vanilla render for this hand; only the bare arm and seal are
        // drawn instead, so a held seal item is not shown in first person.
        event.setCanceled(true);
        renderArmFirstPerson(renderer, player, event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(), event.getEquipProgress(), event.getSwingProgress(), arm, effect);
    }

    /**
     * Third-person entry: picks the model's right or left arm part plus sizes and forearm height
     * for the view; slim only changes the seal size here, while the effect size depends on the
     * view alone.
     */
    static void renderSealOnModelArm(PlayerModel<?> model, PoseStack poseStack, MultiBufferSource buffers, int packedLight, HumanoidArm arm, Effect effect, boolean slim, boolean firstPerson) {
        ModelPart armPart = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
        float sealWidth = firstPerson ? FIRST_PERSON_WIDTH : slim ? THIRD_PERSON_SLIM_WIDTH : THIRD_PERSON_WIDTH;
        float sealHeight = firstPerson ? FIRST_PERSON_HEIGHT : slim ? THIRD_PERSON_SLIM_HEIGHT : THIRD_PERSON_HEIGHT;
        float effectSize = firstPerson ? FIRST_PERSON_EFFECT_SIZE : THIRD_PERSON_EFFECT_SIZE;
        double forearmY = firstPerson ? FIRST_PERSON_FOREARM_Y : THIRD_PERSON_FOREARM_Y;
        renderSealOnArmPart(armPart, poseStack, buffers, packedLight, arm, effect, sealWidth, sealHeight, effectSize, forearmY, slim, firstPerson);
    }

    private static void renderSealOnArmPart(ModelPart armPart, PoseStack poseStack, MultiBufferSource buffers, int packedLight, HumanoidArm arm, Effect effect, float sealWidth, float sealHeight, float effectSize, double forearmY, boolean slim, boolean firstPerson) {
        // side mirrors every horizontal offset and angle for the left arm.
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // Slim arms are narrower, so the sideways shift is smaller, 0.052 against 0.0625 units.
        double horizontal = slim ? side * -0.052 : side * -0.0625;
        double surfaceOffset = firstPerson ? FIRST_PERSON_SURFACE_Z_OFFSET : THIRD_PERSON_SURFACE_Z_OFFSET;
        // Tilt of the whole stack; renderCommandSeal rotates its plate by side*8 about the same Z
        // axis, so the seal ends up untilted while the circles keep the tilt plus their own spin.
        float rotation = side * -8.0F;

        // The push here and the pop at the end keep the arm transform from leaking into whatever
        // the caller draws next.
        poseStack.m_85836_();
        // Brings the pose into the arm part's own space, so the seal follows the arm's current
        // rotation; in first person the arm was just posed by the renderer's hand method.
        armPart.m_104299_(poseStack);
        poseStack.m_85837_(horizontal, forearmY, surfaceOffset);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation));
        // Draw order matters for translucent plates: idle circles first, then the seal, then the
        // effect circles further out along negative Z.
        renderIdleArmCircles(poseStack, buffers, packedLight, side, effectSize);
        renderCommandSeal(poseStack, buffers, packedLight, side, sealWidth, sealHeight, 0.98F);
        if (effect != null) {
            renderArmCircles(poseStack, buffers, packedLight, effect, side, effectSize);
        }
        poseStack.m_85849_();
    }

    /**
     * Repeats the vanilla first-person arm transform chain so the redrawn arm lands where the
     * cancelled one would have been, then draws the bare arm and the seal on it.
     */
    private static void renderArmFirstPerson(PlayerRenderer renderer, AbstractClientPlayer player, PoseStack poseStack, MultiBufferSource buffers, int packedLight, float equipProgress, float swingProgress, HumanoidArm arm, Effect effect) {
        poseStack.m_85836_();
        boolean right = arm != HumanoidArm.LEFT;
        float side = right ? 1.0F : -1.0F;
        // Places the arm like the vanilla first-person arm, with extra offsets
        float swingRoot = Mth.m_14116_(swingProgress);
        // swingRoot is the square root of swing progress; e.g. progress 0.25 gives root 0.5, so
        // swingX = -0.3*sin(pi/2) = -0.3, swingY = 0.4*sin(pi) = 0 and swingZ = -0.4*sin(pi/4),
        // about -0.283.
        float swingX = -0.3F * Mth.m_14031_(swingRoot * (float) Math.PI);
        float swingY = 0.4F * Mth.m_14031_(swingRoot * ((float) Math.PI * 2.0F));
        float swingZ = -0.4F * Mth.m_14031_(swingProgress * (float) Math.PI);
        // equipProgress lowers the arm by 0.6 units per unit, so at 1 it sits 0.6 below its
        // resting height.
        poseStack.m_252880_(side * (swingX + 0.64000005F), swingY - 0.6F + equipProgress * -0.6F, swingZ - 0.71999997F);
        // The two branches mirror each other except the Y-axis turn, 2 degrees on the right and -1
        // on the left.
        if (right) {
            poseStack.m_85837_(-0.175, 0.275, 0.170625);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(2.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(26.0F));
        } else {
            poseStack.m_85837_(0.175, 0.275, 0.170625);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-1.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(-26.0F));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-9.0F));
        poseStack.m_85841_(0.8F, 0.8F, 0.8F);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(side * 45.0F));
        // swingSin squares progress before the sine, so the Z roll peaks near progress 0.71 while
        // the Y turn from swingRoot peaks at 0.25.
        float swingSin = Mth.m_14031_(swingProgress * swingProgress * (float) Math.PI);
        float swingRootSin = Mth.m_14031_(swingRoot * (float) Math.PI);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(side * swingRootSin * 70.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(side * swingSin * -20.0F));
        poseStack.m_85837_(side * -1.0, 3.5999999046325684, 3.5);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(side * 120.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(200.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(side * -135.0F));
        poseStack.m_85837_(side * 5.6, 0.0, 0.0);
        // The arm part comes from the same model the hand methods render, so its pose after that
        // call is what renderSealOnArmPart builds on.
        PlayerModel<AbstractClientPlayer> model = renderer.m_7200_();
        ModelPart armPart = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
        if (arm == HumanoidArm.RIGHT) {
            renderer.m_117770_(poseStack, buffers, packedLight, player);
        } else {
            renderer.m_117813_(poseStack, buffers, packedLight, player);
        }
        // First-person sizes are passed whatever the skin; slim only changes the sideways offset
        // on this path.
        renderSealOnArmPart(armPart, poseStack, buffers, packedLight, arm, effect, FIRST_PERSON_WIDTH, FIRST_PERSON_HEIGHT, FIRST_PERSON_EFFECT_SIZE, FIRST_PERSON_FOREARM_Y, isSlim(player), true);
        poseStack.m_85849_();
    }

    /**
     * White tint with the given alpha (0.98 from renderSealOnArmPart), sampled only from the
     * SEAL_U/V region.
     */
    static void renderCommandSeal(PoseStack poseStack, MultiBufferSource buffers, int packedLight, float side, float width, float height, float alpha) {
        drawPlate(poseStack, buffers, packedLight, COMMAND_SEAL, width, height, side * 8.0F, 255, 255, 255, alpha, QUAD_LIFT, SEAL_U0, SEAL_V0, SEAL_U1, SEAL_V1);
    }

    /**
     * Three concentric plates tinted by the effect colour fade linearly over the effect's life and
     * spin at different rates in alternating directions, each pushed further along negative Z so
     * they stack without z-fighting.
     */
    static void renderArmCircles(PoseStack poseStack, MultiBufferSource buffers, int packedLight, Effect effect, float side, float baseSize) {
        float age = effect.age;
        // Example: age 10, duration 40 gives life 0.75, so the base alpha is 0.6375 and the runes
        // 0.5625; age is a whole tick count, so spin and fade step once per tick.
        float life = 1.0F - effect.age / (float) Math.max(1, effect.duration);
        // Unpacks 0xRRGGBB; any bits above the low 24 are ignored.
        int red = (effect.color >> 16) & 0xFF;
        int green = (effect.color >> 8) & 0xFF;
        int blue = effect.color & 0xFF;
        drawPlate(poseStack, buffers, packedLight, BASE, baseSize, baseSize, side * (age * 8.0F), red, green, blue, life * 0.85F, 0.0, 0.0F, 0.0F, 1.0F, 1.0F);
        // The casting ring stays white and counter-rotates at 11 degrees per tick from a 30-degree
        // start.
        drawPlate(poseStack, buffers, packedLight, CASTING, baseSize * 0.78F, baseSize * 0.78F, side * (-age * 11.0F + 30.0F), 255, 255, 255, life * 0.55F, -0.035F, 0.0F, 0.0F, 1.0F, 1.0F);
        drawPlate(poseStack, buffers, packedLight, RUNES, baseSize * 0.52F, baseSize * 0.52F, side * (age * 14.0F - 55.0F), red, green, blue, life * 0.75F, -0.07F, 0.0F, 0.0F, 1.0F, 1.0F);
    }

    /**
     * Always-on faint circles with fixed colour and alpha and no fade.
     */
    private static void renderIdleArmCircles(PoseStack poseStack, MultiBufferSource buffers, int packedLight, float side, float baseSize) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Timed from the local player's tick count plus the partial tick, so the spin is smooth
        // between ticks and every arm drawn in a frame shares one phase; without a local player
        // the circles stand still.
        float age = minecraft.f_91074_ == null ? 0.0F : minecraft.f_91074_.f_19797_ + minecraft.m_91296_();
        // 183, 85 and 255 are the channels of IDLE_CIRCLE_COLOR written out.
        int red = 183;
        int green = 85;
        int blue = 255;
        drawPlate(poseStack, buffers, packedLight, BASE, baseSize, baseSize, side * (age * 2.5F), red, green, blue, 0.34F, 0.0, 0.0F, 0.0F, 1.0F, 1.0F);
        // The casting ring sits between the base circle and the seal (QUAD_LIFT), off the arm.
        drawPlate(poseStack, buffers, packedLight, CASTING, baseSize * 0.76F, baseSize * 0.76F, side * (-age * 3.5F + 30.0F), 255, 255, 255, 0.18F, -0.002F, 0.0F, 0.0F, 1.0F, 1.0F);
    }

    /**
     * Draws one textured, tinted rectangle centred on the current origin in the XY plane after
     * shifting by zOffset and rotating about Z; its own push and pop keep both from affecting the
     * next plate.
     */
    private static void drawPlate(PoseStack poseStack, MultiBufferSource buffers, int packedLight, ResourceLocation texture, float width, float height, float rotation, int red, int green, int blue, float alpha, double zOffset, float u0, float v0, float u1, float v1) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, 0.0, zOffset);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // A buffer is fetched per call for the texture's render type, so each plate texture gets
        // its own.
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(texture));
        float halfWidth = width * 0.5F;
        float halfHeight = height * 0.5F;
        // Alpha is rounded and clamped to 0..255, e.g. 0.85 gives 217 and anything above 1 gives
        // 255.
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
        // Both windings, so the plate shows from either side
        vertex(consumer, pose, normal, -halfWidth, -halfHeight, u0, v1, red, green, blue, a, packedLight);
        vertex(consumer, pose, normal, halfWidth, -halfHeight, u1, v1, red, green, blue, a, packedLight);
        vertex(consumer, pose, normal, halfWidth, halfHeight, u1, v0, red, green, blue, a, packedLight);
        vertex(consumer, pose, normal, -halfWidth, halfHeight, u0, v0, red, green, blue, a, packedLight);
        vertex(consumer, pose, normal, -halfWidth, halfHeight, u0, v0, red, green, blue, a, packedLight);
        vertex(consumer, pose, normal, halfWidth, halfHeight, u1, v0, red, green, blue, a, packedLight);
        vertex(consumer, pose, normal, halfWidth, -halfHeight, u1, v1, red, green, blue, a, packedLight);
        vertex(consumer, pose, normal, -halfWidth, -halfHeight, u0, v1, red, green, blue, a, packedLight);
        poseStack.m_85849_();
    }

    private static boolean isSlim(AbstractClientPlayer player) {
        // Any other model name, null included, counts as the wide arm.
        return "slim".equals(player.m_108564_());
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float x, float y, float u, float v, int red, int green, int blue, int alpha, int packedLight) {
        // Each vertex gets the no-overlay value, the plate's packed light and a fixed -Z normal
        // transformed by the pose's normal matrix, so both windings share one normal.
        consumer.m_252986_(pose, x, y, 0.0F).m_6122_(red, green, blue, alpha).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, 0.0F, 0.0F, -1.0F).m_5752_();
    }

    /**
     * Per-entity timer; age counts client ticks since add and only tick changes it.
     */
    public static final class Effect {
        private final int color;
        private final int duration;
        private int age;

        private Effect(int color, int duration) {
            this.color = color;
            // Clamped so a zero or negative duration still lasts until the second tick and
            // renderArmCircles never divides by zero.
            this.duration = Math.max(1, duration);
        }

        private boolean tick() {
            age++;
            // Expires once age passes duration, so the effect is drawn at ages 0 through duration.
            return age > duration;
        }
    }
}
