package callaria.ben10.common.aliens;

import callaria.ben10.Ben10;
import callaria.ben10.common.capabilities.Omnitrix;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Supplier;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryBuilder;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * An alien the Omnitrix can turn its wearer into. Aliens live in their own registry, and each
 * transformation into one is a Transformation made by createTransformation, so per-player state
 * stays out of the shared alien.
 */
public class Alien {
    /**
     * This is the key of the aliens' own registry, named "aliens" in the mod's namespace.
     */
    private static final ResourceKey<Registry<Alien>> KEY = ResourceKey.m_135788_(new ResourceLocation(Ben10.MOD_ID, "aliens"));
    public static final DeferredRegister<Alien> ALIENS = DeferredRegister.create(KEY, Ben10.MOD_ID);
    /**
     * getRegistryName and every resource path below ask this registry, so they only work once
     * Forge has built it.
     */
    public static final Supplier<IForgeRegistry<Alien>> REGISTRY = ALIENS.makeRegistry(RegistryBuilder::new);

    /**
     * The class name is fully qualified because the field named XLR8 would otherwise hide the
     * class in this expression.
     */
    public static final RegistryObject<Alien> XLR8 = ALIENS.register("xlr8", callaria.ben10.common.aliens.XLR8::new);
    public static final RegistryObject<Alien> STINKFLY = ALIENS.register("stinkfly", Stinkfly::new);
    public static final RegistryObject<Alien> UPGRADE = ALIENS.register("upgrade", Upgrade::new);

    public ResourceLocation getRegistryName() {
        return REGISTRY.get().getKey(this);
    }

    /**
     * Subclasses override this to return their own Transformation subclass. A new object is made
     * for every transformation.
     */
    public Transformation createTransformation(Omnitrix omnitrix) {
        return new Transformation(this, omnitrix);
    }

    public ResourceLocation getAlienModel() {
        // Paths follow the registry name. For example, the alien xlr8 gives
        // geo/aliens/xlr8.geo.json in the same namespace.
        return new ResourceLocation(getRegistryName().m_135827_(), "geo/aliens/" + getRegistryName().m_135815_() + ".geo.json");
    }

    public ResourceLocation getAlienAnimation() {
        // Following the same rule, xlr8 gives animations/aliens/xlr8.animation.json.
        return new ResourceLocation(getRegistryName().m_135827_(), "animations/aliens/" + getRegistryName().m_135815_() + ".animation.json");
    }

    /**
     * The "_timeout" texture is used while the Omnitrix is about to time out, e.g.
     * "textures/aliens/xlr8_timeout.png".
     */
    public ResourceLocation getAlienTexture(Transformation transformation) {
        return new ResourceLocation(getRegistryName().m_135827_(), "textures/aliens/" + getRegistryName().m_135815_() + (transformation.getOmnitrix().isTimingOut() ? "_timeout" : "") + ".png");
    }

    /**
     * Aliens do not glow by default. A subclass overrides this to turn glowing on, and shouldGlow
     * can then switch it per player.
     */
    public boolean isGlowingAlien() {
        return false;
    }

    public boolean shouldGlow(Player player) {
        return true;
    }

    /**
     * The player's hitbox is kept unless an alien changes it here.
     */
    public void updateBoundingBoxes(Transformation currentTransformation, EntityEvent.Size event) {
    }

    /**
     * Copies the vanilla player pose onto the alien's armor bones. Bones the model lacks are
     * skipped. The flipped render space is why the angles are negated.
     */
    public void setupAnim(BakedGeoModel model, Player player, PlayerModel playerModel, Transformation transformation, boolean reRender, float limbSwing, float limbSwingAmount) {
        copyRotation(model, "armorHead", playerModel.f_102808_);
        copyRotation(model, "armorBody", playerModel.f_102810_);
        copyRotation(model, "armorRightArm", playerModel.f_102811_);
        copyRotation(model, "armorLeftArm", playerModel.f_102812_);
        copyRotation(model, "armorRightLeg", playerModel.f_102813_);
        copyRotation(model, "armorLeftLeg", playerModel.f_102814_);
    }

    private static void copyRotation(BakedGeoModel model, String boneName, ModelPart part) {
        model.getBone(boneName).ifPresent(bone -> bone.updateRotation(-part.f_104203_, -part.f_104204_, -part.f_104205_));
    }

    /**
     * This hook runs before the model is drawn. bufs may be null, so an override must check it
     * before drawing anything.
     */
    public void preRender(PoseStack poseStack, BakedGeoModel model, Player player, PlayerModel playerModel, Transformation transformation, boolean reRender, @Nullable MultiBufferSource bufs, int packedLight) {
    }

    /**
     * This is a per-bone hook with the same rule: bufs may be null.
     */
    public void renderBone(PoseStack poseStack, GeoBone bone, Player player, PlayerModel playerModel, Transformation transformation, boolean reRender, @Nullable MultiBufferSource bufs, int packedLight) {
    }
}
