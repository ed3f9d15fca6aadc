/*
 * Picks a client-side arm pose for each player just before that player is drawn, by writing one of
 * two custom poses into the player model's f_102816_ field. The choice rests on a "power" value,
 * which is the larger of two sizes: a Rasengan size read from item tags or from nearby
 * EntityRasengan.EC entities the player owns, and the scale of a charging EntityRasenshuriken.EC
 * the player owns. Strong orbs and any Rasenshuriken get the raised pose, and weaker orbs get the
 * forward pose. A live owned Chidori or the ForceBipedBowPose flag also gets the forward pose.
 * Nothing is changed while NarutoPlayerAnimatorClient reports one of its own animations as active.
 */
package net.quavivel.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.entity.EntityChidori;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.entity.EntityRasenshuriken;
import net.quavivel.item.ItemFuton;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemNinjutsu;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class RasenganPoseClient {
    /**
     * Forward pose, applied to the RIGHT side only. f_104204_ and f_104203_ follow f_102808_ at
     * 58% and 30%, so if f_102808_.f_104203_ is 0.5 the result is -1.34 + 0.15 = -1.19. The false
     * argument marks the pose as not two-handed.
     */
    private static final HumanoidModel.ArmPose RASENGAN_RIGHT_ARM = HumanoidModel.ArmPose.create(
            "QUAVIVEL_RASENGAN_RIGHT_ARM",
            false,
            (model, entity, side) -> {
                if (side == HumanoidArm.RIGHT) {
                    model.f_102811_.f_104204_ = -0.065F + model.f_102808_.f_104204_ * 0.58F;
                    model.f_102811_.f_104203_ = -1.34F + model.f_102808_.f_104203_ * 0.30F;
                    model.f_102811_.f_104205_ = 0.025F;
                }
            }
    );

    /**
     * Raised pose: f_104203_ is fixed at pi, and f_104204_ takes a quarter of f_102808_'s value
     * plus -0.18.
     */
    private static final HumanoidModel.ArmPose RASENGAN_RAISED_RIGHT_ARM = HumanoidModel.ArmPose.create(
            "QUAVIVEL_RASENGAN_RAISED_RIGHT_ARM",
            false,
            (model, entity, side) -> {
                if (side == HumanoidArm.RIGHT) {
                    model.f_102811_.f_104203_ = (float) Math.PI;
                    model.f_102811_.f_104204_ = -0.18F + model.f_102808_.f_104204_ * 0.25F;
                    model.f_102811_.f_104205_ = 0.08F;
                }
            }
    );

    private static final HumanoidModel.ArmPose NARUTO_RUN = HumanoidModel.ArmPose.create(
            "QUAVIVEL_NARUTO_RUN",
            false,
            (model, entity, side) -> {
                if (side == HumanoidArm.RIGHT) {
                    model.f_102811_.f_104203_ = 1.4835F;
                    model.f_102811_.f_104204_ = -0.3927F;
                } else {
                    model.f_102812_.f_104203_ = 1.4835F;
                    model.f_102812_.f_104204_ = 0.3927F;
                }
            }
    );

    /**
     * Runs for every RenderPlayerEvent.Pre. When no case below matches, f_102816_ keeps whatever
     * value it already had.
     */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        // Returning here leaves the model alone, so a pose set by the animator is not overwritten.
        if (NarutoPlayerAnimatorClient.isRasenshurikenAnimationActive(player)
                || NarutoPlayerAnimatorClient.isForwardHandJutsuAnimationActive(player)) {
            return;
        }

        PlayerModel<?> model = event.getRenderer().m_7200_();
        float rasenganPower = getActiveRasenganPower(player);
        float rasenshurikenPower = getActiveRasenshurikenPower(player);
        // For example, a rasengan power of 1.5 with a rasenshuriken power of 0 gives an orbPower
        // of 1.5 and leads to a pose choice. If both are 0, the code falls through to the Chidori
        // and flag check.
        float orbPower = Math.max(rasenganPower, rasenshurikenPower);
        if (orbPower > 0.0F) {
            model.f_102816_ = shouldRaiseOrb(player, rasenganPower, rasenshurikenPower) ? RASENGAN_RAISED_RIGHT_ARM : RASENGAN_RIGHT_ARM;
        } else if (hasActiveChidori(player) || player.getPersistentData().m_128471_("ForceBipedBowPose")) {
            model.f_102816_ = RASENGAN_RIGHT_ARM;
        }
    }

    /**
     * Returns the largest of three values: the RasenganSize tag on the m_21205_ stack, the same
     * tag on the active cast stack, and getEntityScale of each EntityRasengan.EC in the
     * m_82400_(4.0D) region. An entity counts only if its owner's m_19879_ equals the player's and
     * it passes m_6084_. The result is 0 when nothing matches or when m_9236_ is null.
     */
    private static float getActiveRasenganPower(Player player) {
        if (player.m_9236_() == null) {
            return 0.0F;
        }
        float power = Math.max(getRasenganPower(player.m_21205_()), getRasenganPower(NarutoPlayerAnimatorClient.getActiveJutsuCastStack(player)));
        for (EntityRasengan.EC rasengan : player.m_9236_().m_45976_(EntityRasengan.EC.class, player.m_20191_().m_82400_(4.0D))) {
            Entity owner = rasengan.getOwner();
            if (owner != null && owner.m_19879_() == player.m_19879_() && rasengan.m_6084_()) {
                power = Math.max(power, rasengan.getEntityScale());
            }
        }
        return power;
    }

    /**
     * Uses the same owner scan over a 5.0 region, but counts only entities whose isCharging() is
     * true, and reads no item tags.
     */
    private static float getActiveRasenshurikenPower(Player player) {
        if (player.m_9236_() == null) {
            return 0.0F;
        }
        float power = 0.0F;
        for (EntityRasenshuriken.EC rasenshuriken : player.m_9236_().m_45976_(EntityRasenshuriken.EC.class, player.m_20191_().m_82400_(5.0D))) {
            Entity owner = rasenshuriken.getOwner();
            if (owner != null && owner.m_19879_() == player.m_19879_() && rasenshuriken.m_6084_() && rasenshuriken.isCharging()) {
                power = Math.max(power, rasenshuriken.getEntityScale());
            }
        }
        return power;
    }

    /**
     * The checks run left to right, so m_41783_ is read only after m_41782_ passes. Any item that
     * is not an ItemJutsu.Base gives 0.
     */
    private static float getRasenganPower(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof ItemJutsu.Base && stack.m_41782_() ? stack.m_41783_().m_128457_("RasenganSize") : 0.0F;
    }

    /**
     * Returns true as soon as it finds the first owned Chidori that passes m_6084_, without
     * checking the rest.
     */
    private static boolean hasActiveChidori(Player player) {
        if (player.m_9236_() == null) {
            return false;
        }
        for (EntityChidori.EC chidori : player.m_9236_().m_45976_(EntityChidori.EC.class, player.m_20191_().m_82400_(4.0D))) {
            Entity owner = chidori.getOwner();
            if (owner != null && owner.m_19879_() == player.m_19879_() && chidori.m_6084_()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isChargingRasengan(Player player) {
        ItemStack stack = NarutoPlayerAnimatorClient.getActiveJutsuCastStack(player);
        return !stack.m_41619_() && stack.m_41720_() instanceof ItemNinjutsu.RangedItem && ItemJutsu.getCurrentJutsu(stack) == ItemNinjutsu.RASENGAN;
    }

    /**
     * Because && binds tighter than ||, any Rasenshuriken power raises the orb, while a Rasengan
     * raises it only from 2.75 up and only when the player is not moving. For example, 3.0 while
     * walking gives the forward pose, 3.0 while standing gives the raised pose, and 2.5 always
     * gives the forward pose.
     */
    private static boolean shouldRaiseOrb(Player player, float rasenganPower, float rasenshurikenPower) {
        return rasenshurikenPower > 0.0F || rasenganPower >= 2.75F && !isMoving(player);
    }

    private static boolean isChargingRasenshuriken(Player player) {
        ItemStack stack = NarutoPlayerAnimatorClient.getActiveJutsuCastStack(player);
        return !stack.m_41619_() && stack.m_41720_() instanceof ItemFuton.RangedItem && ItemJutsu.getCurrentJutsu(stack) == ItemFuton.RASENSHURIKEN;
    }

    /**
     * The player counts as moving in any of three cases: f_20911_ is set, m_165925_ of m_20184_ is
     * above 0.0025, or the squared horizontal step since f_19854_/f_19856_ is above 0.0004, which
     * means more than 0.02. For example, dx = dz = 0.015 gives 0.00045, so the player counts as
     * moving.
     */
    private static boolean isMoving(Player player) {
        double dx = player.m_20185_() - player.f_19854_;
        double dz = player.m_20189_() - player.f_19856_;
        return player.f_20911_ || player.m_20184_().m_165925_() > 0.0025D || dx * dx + dz * dz > 0.0004D;
    }

    private static boolean shouldNarutoRun(Player player, PlayerModel<?> model) {
        if (player.m_20159_() || player.m_5833_() || player.m_150110_().f_35935_ || player.m_6117_() || player.f_20911_) {
            return false;
        }
        if (model.f_102608_ != 0.0F || model.f_102816_ != HumanoidModel.ArmPose.EMPTY || model.f_102815_ != HumanoidModel.ArmPose.EMPTY) {
            return false;
        }
        double dx = player.m_20185_() - player.f_19854_;
        double dy = player.m_20186_() - player.f_19855_;
        double dz = player.m_20189_() - player.f_19856_;
        return dx * dx + dy * dy + dz * dz >= 0.125D;
    }

    private RasenganPoseClient() {
    }
}
