/*
 * Defines an abstract wrist-slot clothing item that is also a GeckoLib animatable, leaving its six
 * sounds to subclasses and holding the aliens set it starts with. On the client, renderCloth draws
 * whatever stack sits in the wearer's wrist slot onto the arm model, and initializeClient supplies
 * an OmnitrixRenderer that is built lazily. Each stack gets an OmnitrixProvider capability from
 * initCapabilities. getShareTag packs both the stack NBT and that capability's serialized state
 * into one tag, and readShareTag unpacks it, so the two methods must agree on the key names.
 * Animations play only when triggered by name on the two controllers.
 */
package callaria.ben10.common.items;

import callaria.ben10.client.item.OmnitrixRenderer;
import callaria.ben10.client.util.RenderUtil;
import callaria.ben10.common.aliens.AliensSet;
import callaria.ben10.common.capabilities.Omnitrix;
import callaria.ben10.common.capabilities.OmnitrixProvider;

import com.mojang.blaze3d.vertex.PoseStack;

import grillo78.clothes_mod.common.capabilities.ClothesInvWrapper;
import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import grillo78.clothes_mod.common.items.ClothItem;
import grillo78.clothes_mod.common.items.ClothesSlot;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class OmnitrixItem extends ClothItem implements GeoItem {
    private static final RawAnimation ACTIVATE_ANIM = RawAnimation.begin().thenPlay("omnitrix.activate");
    /**
     * Unlike the other three, the deactivate animation holds its last frame after playing, so the
     * core stays in that pose until another animation on the same controller replaces it.
     */
    private static final RawAnimation DEACTIVATE_ANIM = RawAnimation.begin().thenPlayAndHold("omnitrix.deactivate");
    private static final RawAnimation INCREASE_INDEX = RawAnimation.begin().thenPlay("omnitrix.increaseIndex");
    private static final RawAnimation DECREASE_INDEX = RawAnimation.begin().thenPlay("omnitrix.decreaseIndex");
    /**
     * Created once per item object and handed to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Set only in the constructor and only read through getInitialSet; it is not stored on any
     * stack.
     */
    private AliensSet initialSet;


    public OmnitrixItem(Item.Properties pProperties, AliensSet initialSet) {
        super(pProperties, ClothesSlot.WRIST);
        // Registers the item for GeckoLib's synced singleton handling, which the triggerable
        // animations declared in registerControllers rely on to be triggered per stack.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
        this.initialSet = initialSet;
    }

    public abstract SoundEvent getTransformSound();

    public abstract SoundEvent getUntransformSound();

    public abstract SoundEvent getActivationSound();

    public abstract SoundEvent getDialRotationSound();

    public abstract SoundEvent getTimeoutSound();

    public abstract SoundEvent getRechargedSound();

    public AliensSet getInitialSet() {
        return initialSet;
    }

    @Override
    public boolean canDropOnDeath(Player player, ItemStack stack) {
        // Returning false keeps the item out of death drops, whatever the player or stack.
        return false;
    }


    @OnlyIn(Dist.CLIENT)
    @Override
    public void renderCloth(PoseStack pPoseStack, MultiBufferSource pBuffer, int pPackedLight, Player pLivingEntity, float pLimbSwing, float pLimbSwingAmount, float pPartialTick, float pAgeInTicks, float pNetHeadYaw, float pHeadPitch, PlayerModel bipedModel) {
        pPoseStack.m_85836_();
        // Attach to the left arm and position on the wrist
        bipedModel.f_102812_.m_104299_(pPoseStack);
        // Arms that RenderUtil reports as small get a smaller sideways offset (0.05 instead of
        // 0.075); the other two axes use 0.4 and 0 either way.
        pPoseStack.m_252880_(RenderUtil.haveSmallArms(pLivingEntity)?0.05f:0.075f, 0.4f, 0.f);
        // Small arms also get a narrower scale on the first axis (0.9 instead of 1.1), so the
        // device fits the thinner arm; the other axes stay at 1.1.
        pPoseStack.m_85841_(RenderUtil.haveSmallArms(pLivingEntity)?0.9f:1.1f, 1.1f, 1.1f);
        // rotationZYX takes its angles in Z, Y, X order, so this is no Z turn and a half turn
        // about both Y and X.
        pPoseStack.m_252781_(new Quaternionf().rotationZYX(0, (float) Math.toRadians(180), (float) Math.toRadians(180)));
        pLivingEntity.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(
                capability->{
                    // The cast assumes the capability object is a ClothesInvWrapper; any other
                    // implementation throws ClassCastException.
                    ClothesInvWrapper cap = (ClothesInvWrapper) capability;

                    // Draws the stack read from the wrist slot rather than any stack passed in,
                    // using ItemDisplayContext.NONE and the default overlay.
                    Minecraft.m_91087_().m_91291_().m_269128_(cap.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()), ItemDisplayContext.NONE, pPackedLight, OverlayTexture.f_118083_,pPoseStack, pBuffer, pLivingEntity.m_9236_(), 0);
                }
        );
        pPoseStack.m_85849_();
    }


    @Override
    @Nullable
    public CompoundTag getShareTag(ItemStack stack) {
        CompoundTag baseTag = stack.m_41783_();
        // Always returns a new tag despite the nullable marking; it is empty when the stack has
        // neither NBT nor the capability.
        CompoundTag combinedTag = new CompoundTag();

        if (baseTag != null) {
            combinedTag.m_128365_("base_tag", baseTag);
        }

        // Capability state goes under its own key, separate from the stack's own NBT, and
        // readShareTag looks for exactly this key.
        stack.getCapability(OmnitrixProvider.OMNITRIX).ifPresent(capability -> {
            Omnitrix omnitrix = capability;

            combinedTag.m_128365_("capability_tag", omnitrix.serializeNBT());
        });

        return combinedTag;
    }

    @Override
    public void readShareTag(ItemStack stack, @javax.annotation.Nullable CompoundTag nbt) {

        // A null tag leaves the stack untouched. Each key is handled independently, so a tag
        // holding only one of them updates only that part.
        if (nbt != null) {

            if (nbt.m_128441_("base_tag")) {
                CompoundTag baseTag = nbt.m_128469_("base_tag");

                stack.m_41751_(baseTag);
            }


            if (nbt.m_128441_("capability_tag")) {
                CompoundTag capabilityTag = nbt.m_128469_("capability_tag");

                // Deserialization happens only if the receiving stack already has the capability,
                // which initCapabilities attaches to every stack of this item.
                stack.getCapability(OmnitrixProvider.OMNITRIX).ifPresent(
                        capability -> {
                            Omnitrix omnitrix = capability;
                            omnitrix.deserializeNBT(capabilityTag);
                        }
                );
            }

        }

    }

    @Override
    public boolean canPickUp(Player player, ItemStack stack) {
        // The result depends only on the player's m_7500_ value; the stack is ignored.
        return player.m_7500_();
    }


    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {

        // Both predicates always return STOP, so nothing plays by itself and animations run only
        // when triggered by the names registered here. Core blends over 1 tick while Dial switches
        // with 0. Keeping the dial on its own controller lets a dial animation play without
        // cutting off an activate or deactivate animation.
        controllers.add(new AnimationController<>(this, "Core", 1, (state) -> {
            return PlayState.STOP;
        })
                .triggerableAnim("omnitrix.activate", ACTIVATE_ANIM)
                .triggerableAnim("omnitrix.deactivate", DEACTIVATE_ANIM));

        controllers.add(new AnimationController<>(this, "Dial", 0, (state) -> {
            return PlayState.STOP;
        })
                .triggerableAnim("omnitrix.increaseIndex", INCREASE_INDEX)
                .triggerableAnim("omnitrix.decreaseIndex", DECREASE_INDEX));

    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }


    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {

            // Built on the first getCustomRenderer call and reused after that, so each extension
            // object creates at most one OmnitrixRenderer.
            private OmnitrixRenderer renderer;

            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (this.renderer == null)
                    this.renderer = new OmnitrixRenderer();

                return this.renderer;
            }
        });
    }

    @Nullable
    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        // The nbt argument is ignored here; capability state is filled in later, for instance by
        // readShareTag.
        return new OmnitrixProvider(stack);
    }


    /**
     * Looks the key up in Forge's item registry on every call rather than caching it.
     */
    public ResourceLocation getRegistryName() {
        return ForgeRegistries.ITEMS.getKey(this);
    }
}
