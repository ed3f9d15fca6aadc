/*
 * Wires the mod's client-side input and rendering into Forge at startup. Each public static method
 * handles one mod-bus registration event and hands it fixed tables of key mappings, an overlay,
 * particle providers, model layer definitions, player render layers and entity renderers. For
 * model layers and entity renderers, the Gilgamesh bridge registers its own entries before the
 * local ones. Client setup also queues main-thread work that sets one block's render layer and
 * subscribes several helper classes to the Forge game bus. Within each method, call order sets
 * registration order; apart from one held item reference, nothing is stored between calls.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.client.model.ModelDivineDog;
import com.sysalix.voidscythe.v6.client.model.ModelGreatSerpent;
import com.sysalix.voidscythe.v6.client.model.ModelMaxElephant;
import com.sysalix.voidscythe.v6.client.model.ModelPiercing_Ox;
import com.sysalix.voidscythe.v6.client.model.ModelRabbitEscape;
import com.sysalix.voidscythe.v6.client.model.ModelRoundDeer;
import com.sysalix.voidscythe.v6.embedded.gilgamesh.LegendaryTechniqueClientBridge;
import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;
import com.sysalix.voidscythe.v6.vfx.DonorParticle;
import com.sysalix.voidscythe.v6.vfx.VfxRegistries;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.client.DojutsuWheelOverlay;
import net.quavivel.client.model.ModelGiantBird;
import net.quavivel.client.model.ModelGiantChameleon;
import net.quavivel.client.model.ModelGiantDog2h;
import net.quavivel.client.model.ModelKingOfHell;
import net.quavivel.client.model.ModelPainAnimal;
import net.quavivel.client.model.ModelPainAsura;
import net.quavivel.client.model.ModelPainDeva;
import net.quavivel.client.model.ModelPainHuman;
import net.quavivel.client.model.ModelPainNaraka;
import net.quavivel.client.model.ModelPainPreta;
import net.quavivel.client.model.ModelPretaShield;
import net.quavivel.client.model.ModelSharinganCrow;
import net.quavivel.client.model.ModelSusanooClothed;
import net.quavivel.client.model.ModelSusanooSkeleton;
import net.quavivel.client.model.ModelSusanooWinged;
import net.quavivel.client.renderer.DojutsuEyesLayer;
import net.quavivel.client.renderer.RenderAsuraCanonMissile;
import net.quavivel.client.renderer.RenderChibakuTenseiBall;
import net.quavivel.client.renderer.RenderEarthBlocks;
import net.quavivel.client.renderer.RenderGiantBird;
import net.quavivel.client.renderer.RenderGiantChameleon;
import net.quavivel.client.renderer.RenderGiantDog2h;
import net.quavivel.client.renderer.RenderKingOfHell;
import net.quavivel.client.renderer.RenderKunaiExplosive;
import net.quavivel.client.renderer.RenderKunaiShuriken;
import net.quavivel.client.renderer.RenderPainAnimal;
import net.quavivel.client.renderer.RenderPainAsura;
import net.quavivel.client.renderer.RenderPainDeva;
import net.quavivel.client.renderer.RenderPainHuman;
import net.quavivel.client.renderer.RenderPainNaraka;
import net.quavivel.client.renderer.RenderPainPreta;
import net.quavivel.client.renderer.RenderPretaShield;
import net.quavivel.client.renderer.RenderSharinganCrow;
import net.quavivel.client.renderer.RenderSusanooCage;
import net.quavivel.client.renderer.RenderSusanooClothedGeo;
import net.quavivel.client.renderer.RenderSusanooPerfectSlice;
import net.quavivel.client.renderer.RenderSusanooWingedGeo;
import net.quavivel.client.renderer.RenderThrownItemModel;
import net.quavivel.client.renderer.RenderYasakaMagatama;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class V6NydoClient
{
    /**
     * Never instantiated; every member is static, and the bus calls the handlers through the class
     * itself.
     */
    private V6NydoClient()
    {
    }

    @SubscribeEvent
    public static void vehicleModels(ModelEvent.RegisterAdditional event)
    {
        // Requests the extra models numbered 0 through 4 from LegendaryCarRenderer.modelId.
        // Registering them here makes the model loader load and bake them even though no block or
        // item model points at them. The bound 5 is how many ids are requested, so another variant
        // means raising it.
        for (int model = 0; model < 5; model++)
        {
            event.register(LegendaryCarRenderer.modelId(model));
        }
    }

    @SubscribeEvent
    public static void keyMappings(RegisterKeyMappingsEvent event)
    {
        // A mapping registered here shows up on the controls screen and is saved with the options.
        // The same holder classes are also put on the Forge game bus in screens, where their own
        // handlers run.
        event.register(DojutsuKeys.PRIMARY);
        event.register(DojutsuKeys.SECONDARY);
        event.register(DojutsuKeys.SUMMON_PATH);
        event.register(DojutsuKeys.CYCLE);
        event.register(DojutsuWheelKeys.WHEEL);
        event.register(HollowficationKeys.TOGGLE);
        event.register(AstaKeys.TRANSFORM);
        event.register(VergilKeys.TRANSFORM);
    }

    @SubscribeEvent
    public static void overlays(RegisterGuiOverlaysEvent event)
    {
        // Registered above every vanilla overlay, so the wheel is drawn over the rest of the HUD;
        // the string is the overlay's id.
        event.registerAboveAll("dojutsu_wheel", DojutsuWheelOverlay.DOJUTSU_WHEEL);
    }

    @SubscribeEvent
    public static void screens(FMLClientSetupEvent event)
    {
        // Block render layers and event bus registration are run on the main thread
        // through enqueueWork, because client setup events can be dispatched in parallel across
        // mods.
        event.enqueueWork(() ->
        {
            // The bridge registers its own Forge event handlers here, before the listeners below
            // are set up.
            LegendaryTechniqueClientBridge.registerForgeEvents();
            // get() resolves the RegistryObject, so the block must already be registered, which it
            // is by client setup. The layer assigned is whatever RenderType m_110463_ returns.
            ItemBlockRenderTypes.setRenderLayer(V6NydoRegistries.AMATERASU_BLOCK.get(),
                RenderType.m_110463_());
            // Passing a Class rather than an instance subscribes only its static @SubscribeEvent
            // methods, and they go on the Forge game bus, not on the mod bus this class listens
            // on.
            MinecraftForge.EVENT_BUS.register(KamuiNoClipClient.class);
            MinecraftForge.EVENT_BUS.register(DojutsuKeys.class);
            MinecraftForge.EVENT_BUS.register(DojutsuWheelKeys.class);
            MinecraftForge.EVENT_BUS.register(HollowficationKeys.class);
            MinecraftForge.EVENT_BUS.register(AstaKeys.class);
            MinecraftForge.EVENT_BUS.register(VergilKeys.class);
            MinecraftForge.EVENT_BUS.register(VergilSdtHud.class);
            MinecraftForge.EVENT_BUS.register(SunshineHud.class);
            MinecraftForge.EVENT_BUS.register(BlackFlashImpactOverlay.class);
        });
    }

    @SubscribeEvent
    public static void reloadListeners(RegisterClientReloadListenersEvent event)
    {
    }

    @SubscribeEvent
    public static void shaders(RegisterShadersEvent event) throws IOException
    {
    }

    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent event)
    {
        // Forge calls each factory with the sprite set loaded for that particle type. All four
        // share DonorParticle.provider and differ only in the Style passed, so another style needs
        // its own registry entry in VfxRegistries and one more line here.
        event.registerSpriteSet(VfxRegistries.BLUE_WHITE.get(),
            sprites -> DonorParticle.provider(sprites, DonorParticle.Style.BLUE_WHITE));
        event.registerSpriteSet(VfxRegistries.RED_BLACK.get(),
            sprites -> DonorParticle.provider(sprites, DonorParticle.Style.RED_BLACK));
        event.registerSpriteSet(VfxRegistries.BLACK.get(),
            sprites -> DonorParticle.provider(sprites, DonorParticle.Style.BLACK));
        event.registerSpriteSet(VfxRegistries.VOID_SHADOW.get(),
            sprites -> DonorParticle.provider(sprites, DonorParticle.Style.VOID_SHADOW));
    }

    @SubscribeEvent
    public static void playerLayers(EntityRenderersEvent.AddLayers event)
    {
        // Each helper runs twice, once for the "default" and once for the "slim" skin, because
        // players with each arm model are drawn by a separate PlayerRenderer. Layers are appended
        // to each renderer in this call order.
        addEyeLayer(event, "default");
        addEyeLayer(event, "slim");
        addHollowMaskLayer(event, "default");
        addHollowMaskLayer(event, "slim");
        addVastoLayers(event, "default");
        addVastoLayers(event, "slim");
        addRimuruWings(event, "default");
        addRimuruWings(event, "slim");
        addStrawHat(event, "default");
        addStrawHat(event, "slim");
        addKuramaTails(event, "default");
        addKuramaTails(event, "slim");
        // Gets the event's renderer context after both skins have their layers attached.
        SdtPlayerRenderer.initialize(event.getContext());
    }

    private static void addSdtLayer(EntityRenderersEvent.AddLayers event, String skin)
    {
        LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>> renderer =
            event.getSkin(skin);
        if (renderer instanceof PlayerRenderer playerRenderer)
        {
            playerRenderer.m_115326_(new SinDevilTriggerLayer(playerRenderer));
        }
    }

    @SubscribeEvent
    public static void modelLayers(EntityRenderersEvent.RegisterLayerDefinitions event)
    {
        // The bridge registers its definitions first. Each pair maps a ModelLayerLocation to a
        // supplier that is stored, not run, here; it runs later when entity models are built, so a
        // failing createBodyLayer fails at that point, not during this event.
        LegendaryTechniqueClientBridge.registerLayers(event);
        event.registerLayerDefinition(HollowMaskModel.LAYER_LOCATION,
            HollowMaskModel::createBodyLayer);
        event.registerLayerDefinition(HornOfSalvationMaskModel.LAYER_LOCATION,
            HornOfSalvationMaskModel::createBodyLayer);
        event.registerLayerDefinition(ModelDivineDog.LAYER_LOCATION,
            ModelDivineDog::createBodyLayer);
        event.registerLayerDefinition(ModelGreatSerpent.LAYER_LOCATION,
            ModelGreatSerpent::createBodyLayer);
        event.registerLayerDefinition(ModelMaxElephant.LAYER_LOCATION,
            ModelMaxElephant::createBodyLayer);
        event.registerLayerDefinition(ModelRabbitEscape.LAYER_LOCATION,
            ModelRabbitEscape::createBodyLayer);
        event.registerLayerDefinition(ModelRoundDeer.LAYER_LOCATION,
            ModelRoundDeer::createBodyLayer);
        event.registerLayerDefinition(ModelPiercing_Ox.LAYER_LOCATION,
            ModelPiercing_Ox::createBodyLayer);
        // These four use a static LAYER field and a layer() factory instead of LAYER_LOCATION and
        // createBodyLayer, the same shape registerOptionalLayer looks for by reflection.
        event.registerLayerDefinition(LegendaryCarModel.LAYER, LegendaryCarModel::layer);
        event.registerLayerDefinition(StrawHatModel.LAYER, StrawHatModel::layer);
        event.registerLayerDefinition(KuramaTailsModel.LAYER, KuramaTailsModel::layer);
        event.registerLayerDefinition(EnergyOrbModel.LAYER, EnergyOrbModel::layer);
        // Each optional layer is registered only when its named class can be found; if it is
        // absent, nothing is registered and the remaining registrations still run.
        registerOptionalLayer(event,
            "net.gilgameshexpansion.HeianExtraArmsLayer");
        registerOptionalLayer(event,
            "net.gilgameshexpansion.ImperfectCloakLayer");
        event.registerLayerDefinition(ModelPainDeva.LAYER_LOCATION, ModelPainDeva::createBodyLayer);
        event.registerLayerDefinition(ModelPainAsura.LAYER_LOCATION, ModelPainAsura::createBodyLayer);
        event.registerLayerDefinition(ModelPainAnimal.LAYER_LOCATION, ModelPainAnimal::createBodyLayer);
        event.registerLayerDefinition(ModelPainPreta.LAYER_LOCATION, ModelPainPreta::createBodyLayer);
        event.registerLayerDefinition(ModelPainNaraka.LAYER_LOCATION, ModelPainNaraka::createBodyLayer);
        event.registerLayerDefinition(ModelPainHuman.LAYER_LOCATION, ModelPainHuman::createBodyLayer);
        event.registerLayerDefinition(ModelPretaShield.LAYER_LOCATION, ModelPretaShield::createBodyLayer);
        event.registerLayerDefinition(ModelKingOfHell.LAYER_LOCATION, ModelKingOfHell::createBodyLayer);
        event.registerLayerDefinition(ModelGiantDog2h.LAYER_LOCATION, ModelGiantDog2h::createBodyLayer);
        event.registerLayerDefinition(ModelGiantChameleon.LAYER_LOCATION, ModelGiantChameleon::createBodyLayer);
        event.registerLayerDefinition(ModelGiantBird.LAYER_LOCATION, ModelGiantBird::createBodyLayer);
        event.registerLayerDefinition(ModelSharinganCrow.LAYER_LOCATION, ModelSharinganCrow::createBodyLayer);
        event.registerLayerDefinition(ModelSusanooSkeleton.LAYER_LOCATION, ModelSusanooSkeleton::createBodyLayer);
        event.registerLayerDefinition(ModelSusanooClothed.LAYER_LOCATION, ModelSusanooClothed::createBodyLayer);
        event.registerLayerDefinition(ModelSusanooWinged.LAYER_LOCATION, ModelSusanooWinged::createBodyLayer);
    }

    // Registers the LAYER/layer() pair of an optional class by reflection; skipped when the class is absent.
    private static void registerOptionalLayer(EntityRenderersEvent.RegisterLayerDefinitions event,
        String className)
    {
        try
        {
            // Passing false only loads the class. Its static initializer runs at the
            // locationField.get(null) read below, which is what gives LAYER its value. The lookup
            // uses the class loader that loaded V6NydoClient.
            Class<?> layerClass = Class.forName(className, false, V6NydoClient.class.getClassLoader());
            // The getDeclared lookups find members declared by that class itself, at any access
            // level, but not inherited ones. A missing LAYER or layer() throws
            // NoSuchFieldException or NoSuchMethodException, so a class that is present but lacks
            // the pair ends in an error rather than a silent skip.
            Field locationField = layerClass.getDeclaredField("LAYER");
            Method builderMethod = layerClass.getDeclaredMethod("layer");
            // Both accessors are opened so that private or package-private members can still be
            // read and called.
            locationField.setAccessible(true);
            builderMethod.setAccessible(true);
            // Reading with a null receiver needs LAYER to be static. A value that is not a
            // ModelLayerLocation throws ClassCastException, which neither catch below handles.
            ModelLayerLocation location = (ModelLayerLocation)locationField.get(null);
            event.registerLayerDefinition(location, () ->
            {
                try
                {
                    // Runs only when the layer is built, not during registration, and needs
                    // layer() to be static and take no arguments. An exception thrown inside
                    // layer() arrives as InvocationTargetException, which is a
                    // ReflectiveOperationException, so it is also rethrown with the class name.
                    return (LayerDefinition)builderMethod.invoke(null);
                }
                catch (ReflectiveOperationException cause)
                {
                    throw new IllegalStateException(
                        "Could not build optional model layer " + className, cause);
                }
            });
        }
        catch (ClassNotFoundException ignored)
        {
        }
        catch (ReflectiveOperationException exception)
        {
            // Reached for every reflective failure except a missing class. That catch has to stay
            // above this one, because Java rejects catching a subtype after its supertype.
            throw new IllegalStateException(
                "Could not register optional model layer " + className, exception);
        }
    }

    private static void addEyeLayer(EntityRenderersEvent.AddLayers event, String skin)
    {
        // If getSkin gives null or a renderer that is not a PlayerRenderer, the instanceof test is
        // false and no layer is added for that skin; every helper below uses the same guard.
        var renderer = event.getSkin(skin);
        if (renderer instanceof PlayerRenderer player)
        {
            player.m_115326_(new DojutsuEyesLayer(player));
        }
    }

    private static void addHollowMaskLayer(EntityRenderersEvent.AddLayers event, String skin)
    {
        var renderer = event.getSkin(skin);
        if (renderer instanceof PlayerRenderer player)
        {
            // Unlike the eye layer, this layer also receives the event's entity model set; the
            // HollowMaskModel definition is registered in modelLayers, and that event fires before
            // AddLayers.
            player.m_115326_(new HollowMaskLayer(player, event.getEntityModels()));
        }
    }

    private static void addVastoLayers(EntityRenderersEvent.AddLayers event, String skin)
    {
        var renderer = event.getSkin(skin);
        if (renderer instanceof PlayerRenderer player)
        {
            // Two layers go onto each skin's renderer, with VastoLordeLayer appended before
            // BloodChainVastoLayer.
            player.m_115326_(new VastoLordeLayer(player));
            player.m_115326_(new BloodChainVastoLayer(player));
        }
    }

    private static void addRimuruWings(EntityRenderersEvent.AddLayers event, String skin)
    {
        var renderer = event.getSkin(skin);
        if (renderer instanceof PlayerRenderer player)
        {
            player.m_115326_(new RimuruWingsLayer(player));
        }
    }

    private static void addStrawHat(EntityRenderersEvent.AddLayers event, String skin)
    {
        var renderer = event.getSkin(skin);
        if (renderer instanceof PlayerRenderer player)
        {
            // Like the hollow mask, the hat and the tails layers take the entity model set, and
            // their StrawHatModel and KuramaTailsModel definitions are registered in modelLayers.
            player.m_115326_(new StrawHatLayer(player, event.getEntityModels()));
        }
    }

    private static void addKuramaTails(EntityRenderersEvent.AddLayers event, String skin)
    {
        var renderer = event.getSkin(skin);
        if (renderer instanceof PlayerRenderer player)
        {
            player.m_115326_(new KuramaTailsLayer(player, event.getEntityModels()));
        }
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event)
    {
        // The bridge registers its renderers before the local ones. Forge calls each factory below
        // with the renderer context once renderers are created, and each entity type appears only
        // once in this method.
        LegendaryTechniqueClientBridge.registerRenderers(event);
        event.registerEntityRenderer(V6Entities.MENMA_RASENRINGU.get(), MenmaRasenringuRenderer::new);
        event.registerEntityRenderer(V6Entities.TEN_SHADOWS_SUMMON.get(), TenShadowsRenderer::new);
        event.registerEntityRenderer(V6Entities.NINE_MASKED_BEAST.get(), NineMaskedBeastRenderer::new);
        event.registerEntityRenderer(V6Entities.LEGENDARY_CAR.get(), LegendaryCarRenderer::new);
        event.registerEntityRenderer(V6Entities.VASTO_AVATAR.get(), VastoAvatarRenderer::new);
        event.registerEntityRenderer(V6Entities.RIMURU_MEGIDDO_BUBBLE.get(), RimuruMegiddoBubbleRenderer::new);
        event.registerEntityRenderer(V6Entities.BEELZEBUTH_BLACK_HOLE.get(), BeelzebuthBlackHoleRenderer::new);
        event.registerEntityRenderer(V6Entities.BEELZEBUTH_MIST.get(), BeelzebuthMistRenderer::new);
        event.registerEntityRenderer(V6Entities.RIMURU_SLIME.get(), RimuruSlimeRenderer::new);
        event.registerEntityRenderer(V6Entities.SELECTED_POWER_PROJECTILE.get(), SelectedPowerProjectileRenderer::new);
        // Uses the vanilla ThrownItemRenderer, which draws the entity's item, with a scale of 1.0
        // and full brightness.
        event.registerEntityRenderer(V6Entities.POKE_BALL.get(), context -> new ThrownItemRenderer<>(context, 1.0F, true));
        // Three orb entity types share one renderer class; the lambda builds a separate instance
        // for each type.
        event.registerEntityRenderer(V6Entities.RASENGAN.get(), c -> new MenmaNydoOrbRenderer<>(c));
        event.registerEntityRenderer(V6Entities.RASENSHURIKEN.get(), c -> new MenmaNydoOrbRenderer<>(c));
        event.registerEntityRenderer(V6Entities.TAIL_BEAST_BALL.get(), c -> new MenmaNydoOrbRenderer<>(c));
        event.registerEntityRenderer(V6Entities.KAGE_BUNSHIN.get(), MenmaShadowCloneRenderer::new);
        event.registerEntityRenderer(V6Entities.ASURA_CANON_MISSILE.get(), RenderAsuraCanonMissile::new);
        // The renderer receives the RegistryObject held by V6ItemsView, not an Item.
        event.registerEntityRenderer(V6Entities.BLACK_RECEIVER_PROJECTILE.get(), c -> new RenderThrownItemModel<>(c, V6ItemsView.BLACK_RECEIVER));
        // Kunai and shuriken projectiles share RenderKunaiShuriken, so a change to that class
        // affects both.
        event.registerEntityRenderer(V6Entities.KUNAI_PROJECTILE.get(), RenderKunaiShuriken::new);
        event.registerEntityRenderer(V6Entities.SHURIKEN_PROJECTILE.get(), RenderKunaiShuriken::new);
        event.registerEntityRenderer(V6Entities.KUNAI_EXPLOSIVE_PROJECTILE.get(), RenderKunaiExplosive::new);
        event.registerEntityRenderer(V6Entities.CHIBAKU_TENSEI_BALL.get(), RenderChibakuTenseiBall::new);
        // The satellite and earth-block entities share RenderEarthBlocks in the same way.
        event.registerEntityRenderer(V6Entities.CHIBAKU_SATELLITE.get(), RenderEarthBlocks::new);
        event.registerEntityRenderer(V6Entities.EARTH_BLOCKS.get(), RenderEarthBlocks::new);
        event.registerEntityRenderer(V6Entities.PRETA_SHIELD.get(), RenderPretaShield::new);
        event.registerEntityRenderer(V6Entities.KING_OF_HELL.get(), RenderKingOfHell::new);
        event.registerEntityRenderer(V6Entities.GIANT_DOG_2H.get(), RenderGiantDog2h::new);
        event.registerEntityRenderer(V6Entities.GIANT_CHAMELEON.get(), RenderGiantChameleon::new);
        event.registerEntityRenderer(V6Entities.GIANT_BIRD.get(), RenderGiantBird::new);
        event.registerEntityRenderer(V6Entities.PAIN_DEVA.get(), RenderPainDeva::new);
        event.registerEntityRenderer(V6Entities.PAIN_ASURA.get(), RenderPainAsura::new);
        event.registerEntityRenderer(V6Entities.PAIN_ANIMAL.get(), RenderPainAnimal::new);
        event.registerEntityRenderer(V6Entities.PAIN_PRETA.get(), RenderPainPreta::new);
        event.registerEntityRenderer(V6Entities.PAIN_NARAKA.get(), RenderPainNaraka::new);
        event.registerEntityRenderer(V6Entities.PAIN_HUMAN.get(), RenderPainHuman::new);
        event.registerEntityRenderer(V6Entities.SUSANOO_SKELETON.get(), RenderSusanooCage::new);
        event.registerEntityRenderer(V6Entities.SUSANOO_CLOTHED.get(), RenderSusanooClothedGeo::new);
        event.registerEntityRenderer(V6Entities.YASAKA_MAGATAMA.get(), RenderYasakaMagatama::new);
        event.registerEntityRenderer(V6Entities.SUSANOO_WINGED.get(), RenderSusanooWingedGeo::new);
        event.registerEntityRenderer(V6Entities.SUSANOO_PERFECT_SLICE.get(), RenderSusanooPerfectSlice::new);
        event.registerEntityRenderer(V6Entities.SHARINGAN_CROW.get(), RenderSharinganCrow::new);
    }

    private static final class V6ItemsView
    {
        /**
         * Copies the RegistryObject reference, not the Item. Since get() is not called while this
         * class initializes, the item need not be registered yet at that moment.
         */
        private static final RegistryObject<Item> BLACK_RECEIVER = V6Items.BLACK_RECEIVER;
    }
}
