package callaria.ben10.common.aliens;

import callaria.ben10.common.capabilities.Omnitrix;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingBreatheEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * One player's transformation into an alien. It is made by the alien when the Omnitrix is slammed
 * and dropped when the player turns back. Aliens with their own abilities extend it; every hook
 * here is a no-op so a plain alien only changes the looks.
 */
public class Transformation implements GeoAnimatable, INBTSerializable<CompoundTag> {

    /**
     * Each transformation has its own cache, so each player's alien animates on its own.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final Alien alien;
    private final Omnitrix omnitrix;

    public Transformation(Alien alien, Omnitrix omnitrix) {
        this.alien = alien;
        this.omnitrix = omnitrix;
    }

    public Alien getAlien() {
        return alien;
    }

    public Omnitrix getOmnitrix() {
        return omnitrix;
    }

    /**
     * Ticks per second this transformation asks the level to run at; 20 is normal speed.
     */
    public float getSlowmo() {
        // The default keeps plain aliens from slowing the level. XLR8, for example, returns 10
        // once its mask is closed.
        return 20;
    }

    /**
     * Called on every Omnitrix tick while transformed, after the beam progress has moved.
     */
    public void tick(Player player) {
    }

    /**
     * Called once by Omnitrix.transform right after this object is made, before the transform
     * sound plays.
     */
    public void applyAttributes(Player player) {
    }

    /**
     * Called once when the player turns back, before the Omnitrix drops this transformation.
     */
    public void untransform(Player player) {
    }

    public void onHurt(LivingAttackEvent event) {
    }

    public void canBreath(LivingBreatheEvent event) {
    }

    public void playerInteract(PlayerInteractEvent.EntityInteract event) {
    }

    /**
     * Rendering is on by default.
     */
    public boolean shouldRender(Player currentPlayer) {
        return true;
    }

    public void input(InputEvent.Key event, Player player) {
    }

    public void mouseInput(InputEvent.InteractionKeyMappingTriggered event, Player player) {
    }

    public void movementInput(MovementInputUpdateEvent event, Player player) {
    }

    public void render(PoseStack pPoseStack, MultiBufferSource pBuffer, int pPackedLight, Player pLivingEntity, float pLimbSwing, float pLimbSwingAmount, float pPartialTick, float pAgeInTicks, float pNetHeadYaw, float pHeadPitch) {
    }

    @Override
    public CompoundTag serializeNBT() {
        // Subclasses call super and add their own keys to this same tag, so key names must not
        // clash.
        return new CompoundTag();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // Animations follow the entity's age in ticks; anything that is not an entity gets 0.
        return object instanceof Entity ? ((Entity) object).f_19797_ : 0;
    }
}
