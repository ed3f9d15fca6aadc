/*
 * Defines the Upgrade alien, which can fire a damaging laser and can get onto another player.
 * renderBone draws a two-box beam from the "bone4" bone whenever the transformation's usingLaser
 * flag is set. setupAnim makes the armor bones follow the PlayerModel parts, and
 * updateBoundingBoxes picks the hitbox from the player's state. The nested UpgradeTransformation
 * holds the laser flag and saves it to NBT. The ability key sends ToggleUpgradeLaser to the
 * server, and server ticks damage whatever the look ray hits. Interacting with another player
 * sends SetRidingServer and ApplyArmorAttributes, and tick and untransform undo this when the
 * m_20202_ entity is a Player.
 */
package callaria.ben10.common.aliens;

import callaria.ben10.client.KeyMappings;
import callaria.ben10.client.util.RenderUtil;
import callaria.ben10.common.capabilities.Omnitrix;
import callaria.ben10.common.network.PacketHandler;
import callaria.ben10.common.network.packets.ApplyArmorAttributes;
import callaria.ben10.common.network.packets.SetRidingServer;
import callaria.ben10.common.network.packets.ToggleUpgradeLaser;
import callaria.ben10.common.network.packets.UnapplyArmorAttributes;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public class Upgrade extends Alien {

    /**
     * Both renderBone and tick use this as the beam reach and to size the search box, and pass it
     * squared (100 * 100 = 10000) to the hit test; with no hit the drawn beam is half of it, 50.
     */
    private static double LASER_RANGE = 100;

    @Override
    public void renderBone(PoseStack poseStack, GeoBone bone, Player player, PlayerModel playerModel, Transformation transformation, boolean reRender, @Nullable MultiBufferSource bufs, int packedLight) {
        super.renderBone(poseStack, bone, player, playerModel, transformation, reRender, bufs, packedLight);

        // The cast works because createTransformation always returns an UpgradeTransformation.
        // Skipping reRender passes and matching only "bone4" means the beam is drawn once per
        // pass, placed by that bone's transform.
        if (((UpgradeTransformation)transformation).usingLaser && !reRender && bone.getName().equals("bone4")) {
            // This call is paired with the m_85849_ call that closes the block, so the
            // translations made here do not carry over to later bones.
            poseStack.m_85836_();
            poseStack.m_85837_(-0.125,2.85,-0.075);

            Vec3 viewVector = player.m_20252_(1);
            Vec3 endPos = player.m_20299_(1).m_82520_(viewVector.f_82479_ * LASER_RANGE,viewVector.f_82480_ * LASER_RANGE,viewVector.f_82481_ * LASER_RANGE);
            // The search box is the player's box stretched by the view vector times 100 and then
            // grown by 1 on each side, so only entities near the ray are tested.
            AABB aabb = player.m_20191_().m_82369_(viewVector.m_82490_(LASER_RANGE)).m_82377_(1,1,1);

            // This uses the same filter, box and range as the damage check in tick, so the drawn
            // beam ends at the entity that the server damages.
            EntityHitResult entityHitResult = ProjectileUtil.m_37287_(player,player.m_20299_(0), endPos, aabb, entity -> !entity.m_5833_() && entity.m_6087_() && entity instanceof LivingEntity, LASER_RANGE * LASER_RANGE);

            // The beam length is the distance from m_20299_(0) to the hit location, or 50 with no
            // hit; for example, a target 12 blocks away gives a box 12 long along the local y
            // axis.
            RenderUtil.renderFilledBox(poseStack,bufs.m_6299_(RenderType.m_110502_()), new AABB(0,0,0,0.25,entityHitResult == null ? LASER_RANGE/2d : entityHitResult.m_82450_().m_82554_(player.m_20299_(0)),0.25), 0,1,0,1,packedLight);
            // Shifting by 0.105 puts the middle of the 0.05-wide inner box at 0.13, close to the
            // 0.125 middle of the 0.25-wide outer box, so it forms a core inside it.
            poseStack.m_85837_(0.105,0,0.105);
            RenderUtil.renderFilledBox(poseStack,bufs.m_6299_(RenderType.m_110502_()), new AABB(0,0,0,0.05,entityHitResult == null ? LASER_RANGE/2d : entityHitResult.m_82450_().m_82554_(player.m_20299_(0)),0.05), 1,1,1,1,packedLight);
            bufs.m_6299_(RenderType.m_110473_(getAlienTexture(transformation)));
            poseStack.m_85849_();

        }
    }

    /**
     * Each armor bone takes the matching PlayerModel part's rotation with the sign flipped.
     * "bone4" and "armorHead" take half the head's pitch and yaw on top of fixed tilts of -42 and
     * -45 degrees, and the arms add 10 and -10 degrees of roll. Every getBone(...).get() needs the
     * model to contain that named bone.
     */
    @Override
    public void setupAnim(BakedGeoModel model, Player player, PlayerModel playerModel, Transformation transformation, boolean reRender, float limbSwing, float limbSwingAmount) {
        (model.getBone("bone4").get()).updateRotation((float) Math.toRadians(-42) - playerModel.f_102808_.f_104203_ / 2f,0,-playerModel.f_102808_.f_104204_ / 2f);
        (model.getBone("armorHead").get()).updateRotation((float) Math.toRadians(-45) - playerModel.f_102808_.f_104203_ / 2f,-playerModel.f_102808_.f_104204_ / 2f,0);

        (model.getBone("armorBody").get()).updateRotation(-playerModel.f_102810_.f_104203_,-playerModel.f_102810_.f_104204_,-playerModel.f_102810_.f_104205_);

        (model.getBone("armorRightArm").get()).updateRotation(-playerModel.f_102811_.f_104203_,- playerModel.f_102811_.f_104204_,(float) Math.toRadians(10) + - playerModel.f_102811_.f_104205_);
        (model.getBone("armorLeftArm").get()).updateRotation(-playerModel.f_102812_.f_104203_,- playerModel.f_102812_.f_104204_,(float) Math.toRadians(-10) + -playerModel.f_102812_.f_104205_);

        (model.getBone("armorRightLeg").get()).updateRotation(-playerModel.f_102813_.f_104203_,-playerModel.f_102813_.f_104204_,- playerModel.f_102813_.f_104205_);
        (model.getBone("armorLeftLeg").get()).updateRotation(-playerModel.f_102814_.f_104203_,-playerModel.f_102814_.f_104204_,- playerModel.f_102814_.f_104205_);

        // When m_6047_ is true, both leg bones move by (0, 2, 6). The else branch sets them back
        // to zero so that an offset from an earlier frame does not stay.
        if (player.m_6047_()){
            (model.getBone("armorRightLeg").get()).updatePosition(0,2,6);
            (model.getBone("armorLeftLeg").get()).updatePosition(0,2,6);
        } else {
            (model.getBone("armorRightLeg").get()).updatePosition(0,0,0);
            (model.getBone("armorLeftLeg").get()).updatePosition(0,0,0);
        }
    }

    @Override
    public void updateBoundingBoxes(Transformation currentTransformation, EntityEvent.Size event) {
        // There are three sizes. If the m_20202_ entity is a Player, the box is 0.1 by 0.1 with
        // eye height 0.1. If m_6047_ is true, it is 0.8 wide and 2.1 tall. Otherwise it is 0.8 by
        // 2.3. In the last two cases the eye sits 0.2 below the top.
        if (event.getEntity().m_20202_() != null && event.getEntity().m_20202_() instanceof Player){
            event.setNewEyeHeight(0.1f);
            event.setNewSize(EntityDimensions.m_20398_(0.1f,0.1f));
        } else if (event.getEntity().m_6047_()){
            event.setNewEyeHeight(1.9f);
            event.setNewSize(EntityDimensions.m_20398_(0.8f,2.1f));
        } else {
            event.setNewEyeHeight(2.1f);
            event.setNewSize(EntityDimensions.m_20398_(0.8f,2.3f));
        }
    }

    @Override
    public boolean isGlowingAlien() {
        return true;
    }

    @Override
    public Transformation createTransformation(Omnitrix omnitrix) {
        return new UpgradeTransformation(this, omnitrix);
    }

    public static class UpgradeTransformation extends Transformation{

        /**
         * renderBone reads this flag directly, tick uses it to gate damage, and it is saved under
         * "usingLaser"; it starts false.
         */
        private boolean usingLaser = false;

        public boolean isUsingLaser() {
            return usingLaser;
        }

        public void setUsingLaser(boolean usingLaser) {
            this.usingLaser = usingLaser;
        }

        @Override
        public void untransform(Player player) {
            super.untransform(player);

            // This removes the modifier keyed by ApplyArmorAttributes.ARMOR_MODIFIER_UUID from the
            // other player's f_22284_ attribute before m_8127_ is called, undoing what
            // playerInteract requested.
            if (player.m_20202_() != null && player.m_20202_() instanceof Player) {
                ((Player) player.m_20202_()).m_21051_(Attributes.f_22284_).m_22120_(ApplyArmorAttributes.ARMOR_MODIFIER_UUID);
                player.m_8127_();
            }
        }

        @Override
        public void playerInteract(PlayerInteractEvent.EntityInteract event) {
            super.playerInteract(event);

            // This acts only on the client and only while this player has no m_20202_ entity, so
            // interacting with another player while already on one sends nothing. Both packets
            // carry entity ids from m_19879_, and SetRidingServer is sent first.
            if (event.getTarget() instanceof Player && event.getEntity().m_9236_().f_46443_ && event.getEntity().m_20202_() == null){
                PacketHandler.INSTANCE.sendToServer(new SetRidingServer(event.getEntity().m_19879_(),event.getTarget().m_19879_()));
                PacketHandler.INSTANCE.sendToServer(new ApplyArmorAttributes(event.getTarget().m_19879_()));
            }
        }

        @Override
        public boolean shouldRender(Player currentPlayer) {
            // The alien is hidden while its m_20202_ entity is a Player, the same case that gets
            // the 0.1 hitbox.
            return currentPlayer.m_20202_() == null || !(currentPlayer.m_20202_() instanceof Player);
        }

        @Override
        public void tick(Player player) {
            super.tick(player);

            if (!player.m_9236_().f_46443_ && usingLaser) {
                // Laser damage is applied every 10 ticks on the server
                if (player.f_19797_ % 10 == 0) {
                    // At 20 ticks per second this gives at most two hits a second. Each hit deals
                    // 10 to the single entity the ray test returns; a null result deals nothing.
                    Vec3 viewVector = player.m_20252_(1);
                    Vec3 endPos = player.m_20299_(1).m_82520_(viewVector.f_82479_ * LASER_RANGE,viewVector.f_82480_ * LASER_RANGE,viewVector.f_82481_ * LASER_RANGE);
                    AABB aabb = player.m_20191_().m_82369_(viewVector.m_82490_(LASER_RANGE)).m_82377_(1,1,1);

                    @Nullable EntityHitResult entityHitResult = ProjectileUtil.m_37287_(player,player.m_20299_(0), endPos, aabb, entity -> !entity.m_5833_() && entity.m_6087_() && entity instanceof LivingEntity, LASER_RANGE * LASER_RANGE);

                    if (entityHitResult != null) {
                        entityHitResult.m_82443_().m_6469_(player.m_269291_().m_269075_(player), 10);
                    }
                }
            }

            // This uses the same Player check as untransform plus m_6047_. Only the client sends
            // UnapplyArmorAttributes, built from the other player's id before m_8127_ runs;
            // m_8127_ itself runs on both sides.
            if (player.m_20202_() != null && player.m_20202_() instanceof Player && player.m_6047_()) {
                if (player.m_9236_().f_46443_) {
                    PacketHandler.INSTANCE.sendToServer(new UnapplyArmorAttributes(player.m_20202_().m_19879_()));
                }
                player.m_8127_();
            }
        }

        @Override
        public void input(InputEvent.Key event, Player player) {
            // GLFW action 1 is press and 0 is release, while repeats (2) are ignored, so a press
            // and its release each send one ToggleUpgradeLaser.
            if (event.getKey() == KeyMappings.ABILITY1.getKey().m_84873_() && (event.getAction() == 1 || event.getAction() == 0)){
                PacketHandler.INSTANCE.sendToServer(new ToggleUpgradeLaser());
            }
        }

        public UpgradeTransformation(Alien alien, Omnitrix omnitrix) {
            super(alien, omnitrix);
        }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag tag = super.serializeNBT();

            // This key must match the one read in deserializeNBT, or the flag will not survive a
            // save and load.
            tag.m_128379_("usingLaser",usingLaser);

            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            super.deserializeNBT(nbt);

            usingLaser = nbt.m_128471_("usingLaser");
        }
    }


}
