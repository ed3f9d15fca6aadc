/*
 * Wires the mod's client side into Forge through one public entry point, register, which takes the
 * mod event bus. It hooks four private handlers onto that bus, registers five client hook objects
 * on the game-wide Forge bus, and calls the static register methods of four more classes. When
 * Forge later fires each mod-bus event, one handler fills one registry: render layers for blocks
 * and fluids, screens for menus, item model properties and a tint, entity renderers, model layer
 * definitions, and extra layers on the two player renderers. The class keeps no state of its own;
 * everything it sets up lives in those registries. It also installs a config-screen factory that
 * opens the HUD layout screen.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.quavivel.client.gui.GuiJutsuPouchScreen;
import net.quavivel.client.gui.GuiMedicalScrollScreen;
import net.quavivel.client.gui.GuiNinjaShopScreen;
import net.quavivel.client.gui.GuiShinobiWalletScreen;
import net.quavivel.client.gui.JutsuPackScreen;
import net.quavivel.client.gui.NinjaHudLayoutScreen;
import net.quavivel.client.gui.SharinganCrowScreen;
import net.quavivel.client.gui.mainmenu.NydoMainMenuHooks;
import net.quavivel.client.model.ModelAdamantinePrison;
import net.quavivel.client.model.ModelBeam;
import net.quavivel.client.model.ModelBiped64;
import net.quavivel.client.model.ModelBiped64Slim;
import net.quavivel.client.model.ModelBloodDragonHead;
import net.quavivel.client.model.ModelBudha1000;
import net.quavivel.client.model.ModelC1;
import net.quavivel.client.model.ModelC2;
import net.quavivel.client.model.ModelC3;
import net.quavivel.client.model.ModelCrystal;
import net.quavivel.client.model.ModelCrystalArmor;
import net.quavivel.client.model.ModelCrystalPrism;
import net.quavivel.client.model.ModelDeidara;
import net.quavivel.client.model.ModelEarthDragonHead;
import net.quavivel.client.model.ModelEarthSandwichMound;
import net.quavivel.client.model.ModelEightTails;
import net.quavivel.client.model.ModelEnma;
import net.quavivel.client.model.ModelFingerBone;
import net.quavivel.client.model.ModelFiveTails;
import net.quavivel.client.model.ModelFourTails;
import net.quavivel.client.model.ModelGedoMazo;
import net.quavivel.client.model.ModelGiantBird;
import net.quavivel.client.model.ModelGiantChameleon;
import net.quavivel.client.model.ModelGiantDog2h;
import net.quavivel.client.model.ModelGourd;
import net.quavivel.client.model.ModelHakkeshoKaiten;
import net.quavivel.client.model.ModelHirudora;
import net.quavivel.client.model.ModelIceDome;
import net.quavivel.client.model.ModelItachi;
import net.quavivel.client.model.ModelJintonCube;
import net.quavivel.client.model.ModelJintonLongCube;
import net.quavivel.client.model.ModelKingOfHell;
import net.quavivel.client.model.ModelKirinDragon;
import net.quavivel.client.model.ModelKisameFused;
import net.quavivel.client.model.ModelLightningPanther;
import net.quavivel.client.model.ModelLightningRatDisk;
import net.quavivel.client.model.ModelLightningWolf;
import net.quavivel.client.model.ModelLionfists;
import net.quavivel.client.model.ModelLongCube;
import net.quavivel.client.model.ModelMechWalker;
import net.quavivel.client.model.ModelMuscleArm;
import net.quavivel.client.model.ModelNagato;
import net.quavivel.client.model.ModelNightGuyDragon;
import net.quavivel.client.model.ModelNineTails;
import net.quavivel.client.model.ModelNinja;
import net.quavivel.client.model.ModelObito;
import net.quavivel.client.model.ModelOneTail;
import net.quavivel.client.model.ModelPainAnimal;
import net.quavivel.client.model.ModelPainAsura;
import net.quavivel.client.model.ModelPainDeva;
import net.quavivel.client.model.ModelPainHuman;
import net.quavivel.client.model.ModelPainNaraka;
import net.quavivel.client.model.ModelPainPreta;
import net.quavivel.client.model.ModelPaperArrow;
import net.quavivel.client.model.ModelPaperWings;
import net.quavivel.client.model.ModelPretaShield;
import net.quavivel.client.model.ModelPurpleDragon;
import net.quavivel.client.model.ModelRockGolem;
import net.quavivel.client.model.ModelSageToad;
import net.quavivel.client.model.ModelSandCloud;
import net.quavivel.client.model.ModelSandPyramid;
import net.quavivel.client.model.ModelSealingChain;
import net.quavivel.client.model.ModelSenninka;
import net.quavivel.client.model.ModelSevenTails;
import net.quavivel.client.model.ModelSharinganCrow;
import net.quavivel.client.model.ModelSixTails;
import net.quavivel.client.model.ModelSlug;
import net.quavivel.client.model.ModelSnake;
import net.quavivel.client.model.ModelSnake8Heads;
import net.quavivel.client.model.ModelSphere;
import net.quavivel.client.model.ModelSpike;
import net.quavivel.client.model.ModelSteelArmor;
import net.quavivel.client.model.ModelSusanooClothed;
import net.quavivel.client.model.ModelSusanooSkeleton;
import net.quavivel.client.model.ModelSusanooWinged;
import net.quavivel.client.model.ModelSweep;
import net.quavivel.client.model.ModelSwiftArms;
import net.quavivel.client.model.ModelTenTails;
import net.quavivel.client.model.ModelTenTailsSplit;
import net.quavivel.client.model.ModelThreeTails;
import net.quavivel.client.model.ModelToad;
import net.quavivel.client.model.ModelTwoTails;
import net.quavivel.client.model.ModelWaterPrisonSphere;
import net.quavivel.client.model.ModelWhiteZetsu;
import net.quavivel.client.model.ModelWindBlade;
import net.quavivel.client.model.ModelWoodFist;
import net.quavivel.client.model.ModelWoodGolem;
import net.quavivel.client.model.ModelWoodSegment;
import net.quavivel.client.model.ModelZabuzaMomochi;
import net.quavivel.client.renderer.BijuCloakFadeLayer;
import net.quavivel.client.renderer.BijuFinalBondLayer;
import net.quavivel.client.renderer.DojutsuEyesLayer;
import net.quavivel.client.renderer.RenderAcidParticle;
import net.quavivel.client.renderer.RenderAdamantineNyoiExtend;
import net.quavivel.client.renderer.RenderAdamantinePrison;
import net.quavivel.client.renderer.RenderAsakujaku;
import net.quavivel.client.renderer.RenderAshBones;
import net.quavivel.client.renderer.RenderAsuraCanonMissile;
import net.quavivel.client.renderer.RenderBigFireball;
import net.quavivel.client.renderer.RenderBigbangSeal;
import net.quavivel.client.renderer.RenderBloodDragon;
import net.quavivel.client.renderer.RenderBloodExplode;
import net.quavivel.client.renderer.RenderBloodGenjutsu;
import net.quavivel.client.renderer.RenderBrackenDance;
import net.quavivel.client.renderer.RenderBuddha1000;
import net.quavivel.client.renderer.RenderBuddhaArm;
import net.quavivel.client.renderer.RenderC1;
import net.quavivel.client.renderer.RenderC2;
import net.quavivel.client.renderer.RenderC3;
import net.quavivel.client.renderer.RenderC4;
import net.quavivel.client.renderer.RenderChibakuTenseiBall;
import net.quavivel.client.renderer.RenderChidori;
import net.quavivel.client.renderer.RenderChojuro;
import net.quavivel.client.renderer.RenderClone;
import net.quavivel.client.renderer.RenderCrow;
import net.quavivel.client.renderer.RenderCrystalArmor;
import net.quavivel.client.renderer.RenderCrystalPrison;
import net.quavivel.client.renderer.RenderCrystalRay;
import net.quavivel.client.renderer.RenderCrystalRayBeam;
import net.quavivel.client.renderer.RenderCrystalThornSpike;
import net.quavivel.client.renderer.RenderDarui;
import net.quavivel.client.renderer.RenderDeidara;
import net.quavivel.client.renderer.RenderEarthBlocks;
import net.quavivel.client.renderer.RenderEarthDragon;
import net.quavivel.client.renderer.RenderEarthGolem;
import net.quavivel.client.renderer.RenderEarthSandwich;
import net.quavivel.client.renderer.RenderEarthSpears;
import net.quavivel.client.renderer.RenderEightTails;
import net.quavivel.client.renderer.RenderEightTrigrams;
import net.quavivel.client.renderer.RenderElementalMaster;
import net.quavivel.client.renderer.RenderEnma;
import net.quavivel.client.renderer.RenderEnmaStaff;
import net.quavivel.client.renderer.RenderEntity80Gods;
import net.quavivel.client.renderer.RenderExplosiveClone;
import net.quavivel.client.renderer.RenderFingerBone;
import net.quavivel.client.renderer.RenderFiveTails;
import net.quavivel.client.renderer.RenderFlyingThunderGodKunai;
import net.quavivel.client.renderer.RenderFlyingThunderGodMark;
import net.quavivel.client.renderer.RenderFourTails;
import net.quavivel.client.renderer.RenderFurySeal;
import net.quavivel.client.renderer.RenderFutonChakraFlow;
import net.quavivel.client.renderer.RenderGaara;
import net.quavivel.client.renderer.RenderGamabunta;
import net.quavivel.client.renderer.RenderGamarinshoToad;
import net.quavivel.client.renderer.RenderGedoStatue;
import net.quavivel.client.renderer.RenderGiantBird;
import net.quavivel.client.renderer.RenderGiantChameleon;
import net.quavivel.client.renderer.RenderGiantDog2h;
import net.quavivel.client.renderer.RenderGunbai;
import net.quavivel.client.renderer.RenderGuren;
import net.quavivel.client.renderer.RenderHakkeshoKaiten;
import net.quavivel.client.renderer.RenderHaku;
import net.quavivel.client.renderer.RenderHidan;
import net.quavivel.client.renderer.RenderHiraishin;
import net.quavivel.client.renderer.RenderHirudora;
import net.quavivel.client.renderer.RenderHydrification;
import net.quavivel.client.renderer.RenderIceDome;
import net.quavivel.client.renderer.RenderIceSpear;
import net.quavivel.client.renderer.RenderIceSpike;
import net.quavivel.client.renderer.RenderInvisibleEntity;
import net.quavivel.client.renderer.RenderItachi;
import net.quavivel.client.renderer.RenderJintonBeam;
import net.quavivel.client.renderer.RenderJintonCube;
import net.quavivel.client.renderer.RenderJitonParticle;
import net.quavivel.client.renderer.RenderJutsuMaster;
import net.quavivel.client.renderer.RenderKageBunshin;
import net.quavivel.client.renderer.RenderKakashi;
import net.quavivel.client.renderer.RenderKikaichu;
import net.quavivel.client.renderer.RenderKingOfHell;
import net.quavivel.client.renderer.RenderKirin;
import net.quavivel.client.renderer.RenderKisameHoshigaki;
import net.quavivel.client.renderer.RenderKonan;
import net.quavivel.client.renderer.RenderKonanReplacementClone;
import net.quavivel.client.renderer.RenderKunaiExplosive;
import net.quavivel.client.renderer.RenderKunaiShuriken;
import net.quavivel.client.renderer.RenderLaserRing;
import net.quavivel.client.renderer.RenderLavaChakraMode;
import net.quavivel.client.renderer.RenderLiftedBlock;
import net.quavivel.client.renderer.RenderLightningArc;
import net.quavivel.client.renderer.RenderLightningBeast;
import net.quavivel.client.renderer.RenderLightningPanther;
import net.quavivel.client.renderer.RenderLightningRatTremor;
import net.quavivel.client.renderer.RenderLimboClone;
import net.quavivel.client.renderer.RenderLionfists;
import net.quavivel.client.renderer.RenderMagmaBall;
import net.quavivel.client.renderer.RenderMechWalker;
import net.quavivel.client.renderer.RenderMeltingJutsu;
import net.quavivel.client.renderer.RenderNYDOCustomNpc;
import net.quavivel.client.renderer.RenderNagato;
import net.quavivel.client.renderer.RenderNightGuyDragon;
import net.quavivel.client.renderer.RenderNineTails;
import net.quavivel.client.renderer.RenderNineTailsBeam;
import net.quavivel.client.renderer.RenderNinjaKonoha;
import net.quavivel.client.renderer.RenderNinjaShopkeeper;
import net.quavivel.client.renderer.RenderNydoWaterDragon;
import net.quavivel.client.renderer.RenderObito;
import net.quavivel.client.renderer.RenderOneTail;
import net.quavivel.client.renderer.RenderPainAnimal;
import net.quavivel.client.renderer.RenderPainAsura;
import net.quavivel.client.renderer.RenderPainDeva;
import net.quavivel.client.renderer.RenderPainHuman;
import net.quavivel.client.renderer.RenderPainNaraka;
import net.quavivel.client.renderer.RenderPainPreta;
import net.quavivel.client.renderer.RenderPaperQuad;
import net.quavivel.client.renderer.RenderPretaShield;
import net.quavivel.client.renderer.RenderPuppet3rdKazekage;
import net.quavivel.client.renderer.RenderPuppetHiruko;
import net.quavivel.client.renderer.RenderPuppetHundred;
import net.quavivel.client.renderer.RenderPuppetKarasu;
import net.quavivel.client.renderer.RenderPuppetScroll;
import net.quavivel.client.renderer.RenderPurpleDragon;
import net.quavivel.client.renderer.RenderQuicklime;
import net.quavivel.client.renderer.RenderRaitonWolf;
import net.quavivel.client.renderer.RenderRasengan;
import net.quavivel.client.renderer.RenderRasenshuriken;
import net.quavivel.client.renderer.RenderSandGathering;
import net.quavivel.client.renderer.RenderSandLevitation;
import net.quavivel.client.renderer.RenderSandShield;
import net.quavivel.client.renderer.RenderSasori;
import net.quavivel.client.renderer.RenderSasoriCore;
import net.quavivel.client.renderer.RenderScorchBall;
import net.quavivel.client.renderer.RenderScrollKarasu;
import net.quavivel.client.renderer.RenderSealing;
import net.quavivel.client.renderer.RenderSealingChains;
import net.quavivel.client.renderer.RenderSekizo;
import net.quavivel.client.renderer.RenderSenninkaCannon;
import net.quavivel.client.renderer.RenderSevenTails;
import net.quavivel.client.renderer.RenderShadowImitation;
import net.quavivel.client.renderer.RenderSharinganCrow;
import net.quavivel.client.renderer.RenderSixTails;
import net.quavivel.client.renderer.RenderSlug;
import net.quavivel.client.renderer.RenderSmallBijudama;
import net.quavivel.client.renderer.RenderSnake;
import net.quavivel.client.renderer.RenderSnake8Heads;
import net.quavivel.client.renderer.RenderSnakeHead;
import net.quavivel.client.renderer.RenderSpecialEffect;
import net.quavivel.client.renderer.RenderSuitonShark;
import net.quavivel.client.renderer.RenderSusanooClothed;
import net.quavivel.client.renderer.RenderSusanooPerfectSlice;
import net.quavivel.client.renderer.RenderSusanooSkeleton;
import net.quavivel.client.renderer.RenderSusanooWinged;
import net.quavivel.client.renderer.RenderTailBeastBall;
import net.quavivel.client.renderer.RenderTenTails;
import net.quavivel.client.renderer.RenderTenTailsSplit;
import net.quavivel.client.renderer.RenderTenseiBakuGold;
import net.quavivel.client.renderer.RenderTenseiBakuSilver;
import net.quavivel.client.renderer.RenderTenseiganOrb;
import net.quavivel.client.renderer.RenderTenten;
import net.quavivel.client.renderer.RenderThreeTails;
import net.quavivel.client.renderer.RenderThrownItemModel;
import net.quavivel.client.renderer.RenderToad;
import net.quavivel.client.renderer.RenderToadFukasaku;
import net.quavivel.client.renderer.RenderToadShima;
import net.quavivel.client.renderer.RenderTransformationJutsu;
import net.quavivel.client.renderer.RenderTruthSeekerBall;
import net.quavivel.client.renderer.RenderTwoTails;
import net.quavivel.client.renderer.RenderVacuumWave;
import net.quavivel.client.renderer.RenderWaterCanonball;
import net.quavivel.client.renderer.RenderWaterGun;
import net.quavivel.client.renderer.RenderWaterPrison;
import net.quavivel.client.renderer.RenderWaterStream;
import net.quavivel.client.renderer.RenderWhiteZetsu;
import net.quavivel.client.renderer.RenderWindBlade;
import net.quavivel.client.renderer.RenderWoodCutting;
import net.quavivel.client.renderer.RenderWoodGolem;
import net.quavivel.client.renderer.RenderWoodSegment;
import net.quavivel.client.renderer.RenderYasakaMagatama;
import net.quavivel.client.renderer.RenderZabuzaMomochi;
import net.quavivel.client.renderer.SageModeEyesLayer;
import net.quavivel.client.renderer.SenninkaLayer;
import net.quavivel.client.renderer.SkinColorMultiplierLayer;
import net.quavivel.client.renderer.SteelArmorLayer;
import net.quavivel.client.renderer.SwiftArmsLayer;
import net.quavivel.gui.GuiJutsuPouch;
import net.quavivel.gui.GuiMedicalScroll;
import net.quavivel.gui.GuiNinjaShop;
import net.quavivel.gui.GuiShinobiWallet;
import net.quavivel.gui.JutsuPackMenu;
import net.quavivel.gui.SharinganCrowMenu;
import net.quavivel.init.ModBlocks;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModFluids;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModMenus;

/**
 * Static-only holder for client registration. The private constructor stops instances from being
 * made, so everything is reached through register and the listeners it adds to the mod bus.
 */
public final class QuavivelClient {
    private QuavivelClient() {
    }

    /**
     * Call this once, while the mod is being constructed, and pass the mod's own event bus. The
     * config screen goes through ModLoadingContext.get(), which reports the mod currently loading,
     * so a call at any other time would not attach it to this mod. A second call would add every
     * listener and hook object again, and then each event would be handled twice.
     */
    public static void register(IEventBus modBus) {
        // Runs at once rather than inside an event handler, so the factory is registered while
        // this mod's loading context is still current; it runs before any of the listeners below
        // are added.
        registerConfigScreen();
        // Each method reference must take exactly one event parameter. Forge reads that parameter
        // type to decide which event the listener receives, so changing a handler's parameter type
        // changes the event that calls it. The four listeners run when Forge fires their events,
        // not in the order they are added here.
        modBus.addListener(QuavivelClient::clientSetup);
        modBus.addListener(QuavivelClient::registerRenderers);
        // Renderers and model layers are registered by separate listeners. A model that a renderer
        // in registerRenderers uses needs its location registered in registerLayerDefinitions as
        // well.
        modBus.addListener(QuavivelClient::registerLayerDefinitions);
        // The only mod-bus listener here that changes renderers that already exist; the other
        // three only add new registry entries.
        modBus.addListener(QuavivelClient::addSageModePlayerLayers);
        // These five objects go on MinecraftForge.EVENT_BUS, the game-wide bus, not on modBus.
        // Forge looks for subscribed handler methods on each instance. A fresh instance is created
        // for each, so any state they keep belongs to that single registration.
        MinecraftForge.EVENT_BUS.register(new BijuRenderCompatibilityClient());
        MinecraftForge.EVENT_BUS.register(new LargeEntityRenderShieldClient());
        MinecraftForge.EVENT_BUS.register(new SageModeClientStateHooks());
        MinecraftForge.EVENT_BUS.register(new HydrificationPlayerRenderHooks());
        MinecraftForge.EVENT_BUS.register(new BijuBondOverlayClient());
        // These four classes receive no bus or argument here, so whatever they register they reach
        // on their own. They run after the bus objects above.
        HirukoClientHooks.register();
        FlyingThunderGodKunaiClientHooks.register();
        NydoMainMenuHooks.register();
        NydoReplayCompat.register();
    }

    /**
     * Gives Forge a supplier of ConfigScreenFactory for this mod. When the mod's config entry is
     * opened, the inner lambda receives the Minecraft instance and the screen that was showing. It
     * ignores the first and builds a NinjaHudLayoutScreen around the second, so the config entry
     * opens the HUD layout screen with the previous screen as its parent.
     */
    private static void registerConfigScreen() {
        ModLoadingContext.get().registerExtensionPoint(
            ConfigScreenHandler.ConfigScreenFactory.class,
            () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) -> new NinjaHudLayoutScreen(parent))
        );
    }

    /**
     * The registrations that touch client-side registries run inside enqueueWork, because Forge
     * may run FMLClientSetupEvent handlers off the main thread, while enqueued work runs on it.
     * Every entry is keyed by a registry object obtained through .get(), which needs the
     * registries to be filled already. Setup comes after registration, so the holders resolve
     * here.
     */
    private static void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // Gives each listed mod block or fluid a render type for world rendering. Every entry
            // uses the same RenderType factory except the amaterasu block, which gets a different
            // one. A block left out here keeps whatever render type it would otherwise have.
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.LIGHT_SOURCE.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.MUD.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.WATER_STILL.get(), RenderType.m_110466_());
            // The casts choose between the Block and Fluid overloads of setRenderLayer. The blood
            // block and the two blood fluids are three separate registry objects, and each needs
            // its own line.
            ItemBlockRenderTypes.setRenderLayer((Block) ModBlocks.BLOOD.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer((Fluid) ModFluids.BLOOD.get(), RenderType.m_110466_());
            // Still blood and flowing blood are separate fluids. Dropping this line would leave
            // flowing blood without the render type set for the still fluid above.
            ItemBlockRenderTypes.setRenderLayer((Fluid) ModFluids.FLOWING_BLOOD.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer((Block) ModBlocks.AMATERASU_BLOCK.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.PORTAL_BLOCK.get(), RenderType.m_110466_());
            // Each MenuScreens call pairs a mod menu type with a lambda that builds that menu's
            // screen from the menu, the player's inventory and the title. The raw (MenuType) cast
            // lets the call accept the holder's value. The cast of menu inside each lambda must
            // match the class the menu type creates, or opening that menu throws
            // ClassCastException. Six menu types are bound here; opening a menu type not bound
            // here finds no screen factory on the client.
            MenuScreens.m_96206_((MenuType) ModMenus.SHARINGAN_CROW.get(), (menu, inventory, title) ->
                new SharinganCrowScreen((SharinganCrowMenu) menu, inventory, title));
            MenuScreens.m_96206_((MenuType) ModMenus.MEDICAL_SCROLL.get(), (menu, inventory, title) ->
                new GuiMedicalScrollScreen((GuiMedicalScroll.Menu) menu, inventory, title));
            MenuScreens.m_96206_((MenuType) ModMenus.JUTSU_POUCH.get(), (menu, inventory, title) ->
                new GuiJutsuPouchScreen((GuiJutsuPouch.Menu) menu, inventory, title));
            MenuScreens.m_96206_((MenuType) ModMenus.SHINOBI_WALLET.get(), (menu, inventory, title) ->
                new GuiShinobiWalletScreen((GuiShinobiWallet.Menu) menu, inventory, title));
            // Four of the six menu classes are nested Menu types inside the Gui classes. The
            // sharingan crow and the jutsu pack use top-level menu classes instead, so their casts
            // name SharinganCrowMenu and JutsuPackMenu directly.
            MenuScreens.m_96206_((MenuType) ModMenus.NINJA_SHOP.get(), (menu, inventory, title) ->
                new GuiNinjaShopScreen((GuiNinjaShop.Menu) menu, inventory, title));
            MenuScreens.m_96206_((MenuType) ModMenus.JUTSU_PACK.get(), (menu, inventory, title) ->
                new JutsuPackScreen((JutsuPackMenu) menu, inventory, title));
            // The property quavivel:blocking on the gunbai gives 1.0 when the stack's
            // "UseBlockingModel" value is true and 0.0 otherwise. A model override keyed on this
            // id with a threshold of 1 therefore switches models only while the flag is set. The
            // predicate runs every time the item is drawn, so changing the flag on the stack
            // changes the model with no other call. Example: flag true gives 1.0, which meets a
            // threshold of 1; flag false gives 0.0, which does not.
            ItemProperties.register(ModItems.GUNBAI.get(), new ResourceLocation("quavivel", "blocking"),
                (stack, level, entity, seed) -> stack.m_41784_().m_128471_("UseBlockingModel") ? 1.0F : 0.0F);
            // The property id quavivel:thrown is shared with the scythe registered below. Both
            // items read the same "UseThrownModel" flag, so both JSON files can use the same
            // override key.
            ItemProperties.register(ModItems.GUNBAI.get(), new ResourceLocation("quavivel", "thrown"),
                (stack, level, entity, seed) -> stack.m_41784_().m_128471_("UseThrownModel") ? 1.0F : 0.0F);
            // The folding fan uses its own id, quavivel:closed, driven by the key
            // "CustomRenderedModel". The same 1.0-or-0.0 rule applies, so the fan's model
            // overrides must name closed, not thrown or blocking.
            ItemProperties.register(ModItems.FOLDING_FAN.get(), new ResourceLocation("quavivel", "closed"),
                (stack, level, entity, seed) -> stack.m_41784_().m_128471_("CustomRenderedModel") ? 1.0F : 0.0F);
            // Registers an item colour handler for the custom NPC scroll. The handler ignores both
            // the stack and the tint index and returns the same fixed int for every call, so every
            // tinted part of that item gets one colour on every stack. The item is passed inside
            // an ItemLike array, so more items could share this handler by being added to the same
            // array.
            Minecraft.m_91087_().getItemColors().m_92689_(
                (stack, tintIndex) -> -14150623,
                new ItemLike[] { ModItems.NYDO_CUSTOM_NPC_SCROLL.get() }
            );
            // Item properties are stored per item, so registering this id a second time, now for
            // the scythe, leaves the gunbai's entry in place. Both predicates must keep reading
            // the same key for the shared override to behave the same on both items.
            ItemProperties.register(ModItems.SCYTHE_MADARA.get(), new ResourceLocation("quavivel", "thrown"),
                (stack, level, entity, seed) -> stack.m_41784_().m_128471_("UseThrownModel") ? 1.0F : 0.0F);
        });
    }

    /**
     * Maps each mod entity type to a provider that builds its renderer from the context Forge
     * passes in. Forge calls the provider once per entity type, so two types listed with the same
     * class still get separate renderer instances. Any type the mod spawns on the client needs a
     * line here, or it has no renderer. Types whose providers are lambdas pass extra arguments;
     * the others use constructor references that take only the context.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Kunai and shuriken share RenderKunaiShuriken. The provider gives both only the context,
        // so any difference in how they look has to be worked out from the entity being drawn.
        event.registerEntityRenderer(ModEntities.KUNAI_PROJECTILE.get(), RenderKunaiShuriken::new);
        event.registerEntityRenderer(ModEntities.SHURIKEN_PROJECTILE.get(), RenderKunaiShuriken::new);
        // The flying thunder god kunai and its mark are separate entity types with separate
        // renderer classes.
        event.registerEntityRenderer(ModEntities.FLYING_THUNDER_GOD_KUNAI_PROJECTILE.get(), RenderFlyingThunderGodKunai::new);
        event.registerEntityRenderer(ModEntities.FLYING_THUNDER_GOD_MARK.get(), RenderFlyingThunderGodMark::new);
        // The raw (EntityType) cast drops the generic parameter so the call compiles against this
        // constructor. The entity class this type creates and the one RenderKunaiExplosive expects
        // must therefore be kept in step by hand; the same applies to each cast entry below.
        event.registerEntityRenderer((EntityType) ModEntities.KUNAI_EXPLOSIVE_PROJECTILE.get(), RenderKunaiExplosive::new);
        event.registerEntityRenderer(ModEntities.GUNBAI_PROJECTILE.get(), RenderGunbai::new);
        // A lambda is needed when the renderer takes more than the context. RenderThrownItemModel
        // also receives the item holder it is built for, here FUMA_SHURIKEN; the diamond lets the
        // compiler infer its generic type from the entity type.
        event.registerEntityRenderer(ModEntities.FUMA_SHURIKEN_PROJECTILE.get(),
            context -> new RenderThrownItemModel<>(context, ModItems.FUMA_SHURIKEN));
        event.registerEntityRenderer(ModEntities.SMOKE_BOMB_PROJECTILE.get(),
            context -> new RenderThrownItemModel<>(context, ModItems.SMOKE_BOMB));
        // Built with SCYTHE_MADARA, the same item whose thrown property is registered in
        // clientSetup.
        event.registerEntityRenderer(ModEntities.MADARA_SCYTHE_PROJECTILE.get(),
            context -> new RenderThrownItemModel<>(context, ModItems.SCYTHE_MADARA));
        event.registerEntityRenderer(ModEntities.WOOD_CUTTING.get(), RenderWoodCutting::new);
        event.registerEntityRenderer(ModEntities.ASURA_CANON_MISSILE.get(), RenderAsuraCanonMissile::new);
        // Another RenderThrownItemModel, built with BLACK_RECEIVER; this class is reused with a
        // different item holder for each thrown type.
        event.registerEntityRenderer(ModEntities.BLACK_RECEIVER_PROJECTILE.get(),
            context -> new RenderThrownItemModel<>(context, ModItems.BLACK_RECEIVER));
        // RenderInvisibleEntity serves many types in this method: mists, walls, streams, hidden
        // states and others. Giving one of them a visible renderer means changing only that type's
        // line; the rest keep the shared class.
        event.registerEntityRenderer(ModEntities.POISON_MIST.get(), RenderInvisibleEntity::new);
        // The fury and bigbang seals each have their own renderer class.
        event.registerEntityRenderer(ModEntities.FURY.get(), RenderFurySeal::new);
        event.registerEntityRenderer(ModEntities.BIGBANG.get(), RenderBigbangSeal::new);
        // Tenseigan orbs and the silver and gold tensei baku types each have a dedicated renderer.
        event.registerEntityRenderer(ModEntities.TENSEIGAN_ORBS.get(), RenderTenseiganOrb::new);
        event.registerEntityRenderer(ModEntities.TENSEI_BAKU_SILVER.get(), RenderTenseiBakuSilver::new);
        event.registerEntityRenderer(ModEntities.TENSEI_BAKU_GOLD.get(), RenderTenseiBakuGold::new);
        // The katon fireball gets RenderBigFireball, while the phoenix flower, fire stream and
        // fire particle types just after it use RenderInvisibleEntity.
        event.registerEntityRenderer(ModEntities.KATON_FIREBALL.get(), RenderBigFireball::new);
        event.registerEntityRenderer(ModEntities.NYDO_PHOENIX_FLOWER.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.FIRESTREAM.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.FIREPARTICLE.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.HIDING_IN_ASH.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.HIDING_IN_ROCK.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.EARTH_WALL.get(), RenderInvisibleEntity::new);
        // The earth dragon and its spit are separate types; only the dragon has a visible
        // renderer, and its head model layer is registered in registerLayerDefinitions.
        event.registerEntityRenderer(ModEntities.EARTH_DRAGON.get(), RenderEarthDragon::new);
        event.registerEntityRenderer(ModEntities.EARTH_DRAGON_SPIT.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.LIGHTNING_ARC.get(), RenderLightningArc::new);
        event.registerEntityRenderer(ModEntities.SPECIAL_EFFECT.get(), RenderSpecialEffect::new);
        // Sealing and sealing chains use separate renderers; ModelSealingChain's layer is
        // registered in registerLayerDefinitions.
        event.registerEntityRenderer(ModEntities.SEALING.get(), RenderSealing::new);
        event.registerEntityRenderer(ModEntities.SEALING_CHAINS.get(), RenderSealingChains::new);
        event.registerEntityRenderer(ModEntities.LIFTED_BLOCK.get(), RenderLiftedBlock::new);
        // Raw cast for EARTH_BLOCKS. CHIBAKU_SATELLITE, further down, uses the same
        // RenderEarthBlocks class without a cast.
        event.registerEntityRenderer((EntityType) ModEntities.EARTH_BLOCKS.get(), RenderEarthBlocks::new);
        event.registerEntityRenderer(ModEntities.TRUTH_SEEKER_BALL.get(), RenderTruthSeekerBall::new);
        event.registerEntityRenderer(ModEntities.EIGHTY_GODS.get(), RenderEntity80Gods::new);
        event.registerEntityRenderer(ModEntities.ASH_BONES_PROJECTILE.get(), RenderAshBones::new);
        event.registerEntityRenderer(ModEntities.INTON_RAIHA.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.RANTON_KOGA.get(), RenderInvisibleEntity::new);
        // The chibaku tensei ball has its own renderer, while its satellite shares
        // RenderEarthBlocks with EARTH_BLOCKS.
        event.registerEntityRenderer(ModEntities.CHIBAKU_TENSEI_BALL.get(), RenderChibakuTenseiBall::new);
        event.registerEntityRenderer(ModEntities.CHIBAKU_SATELLITE.get(), RenderEarthBlocks::new);
        // CHIDORI and CHIDORI_SPEAR share RenderChidori, each with its own instance.
        event.registerEntityRenderer(ModEntities.CHIDORI.get(), RenderChidori::new);
        event.registerEntityRenderer(ModEntities.CHIDORI_SPEAR.get(), RenderChidori::new);
        event.registerEntityRenderer(ModEntities.RAITON_CHAKRA_MODE.get(), RenderInvisibleEntity::new);
        // Lightning types: beast, wolf, kirin, panther and rat tremor. The wolf, kirin, panther
        // and rat each have a model layer registered in registerLayerDefinitions, under
        // ModelLightningWolf, ModelKirinDragon, ModelLightningPanther and ModelLightningRatDisk.
        event.registerEntityRenderer(ModEntities.LIGHTNING_BEAST.get(), RenderLightningBeast::new);
        event.registerEntityRenderer(ModEntities.RAITON_WOLF.get(), RenderRaitonWolf::new);
        event.registerEntityRenderer(ModEntities.FALSE_DARKNESS.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.KIRIN.get(), RenderKirin::new);
        event.registerEntityRenderer(ModEntities.LIGHTNING_PANTHER.get(), RenderLightningPanther::new);
        event.registerEntityRenderer(ModEntities.LIGHTNING_RAT_TREMOR.get(), RenderLightningRatTremor::new);
        // ModelEarthSandwichMound's layer is registered in registerLayerDefinitions.
        event.registerEntityRenderer(ModEntities.EARTH_SANDWICH.get(), RenderEarthSandwich::new);
        event.registerEntityRenderer(ModEntities.SWAMP_PIT.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.EARTH_SPEARS.get(), RenderEarthSpears::new);
        // Ice types: the spear, spike and dome are drawn, and the prison uses
        // RenderInvisibleEntity. ModelIceDome's layer is registered below.
        event.registerEntityRenderer(ModEntities.ICE_SPEAR.get(), RenderIceSpear::new);
        event.registerEntityRenderer(ModEntities.ICE_SPIKE.get(), RenderIceSpike::new);
        event.registerEntityRenderer(ModEntities.ICE_PRISON.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.ICE_DOME.get(), RenderIceDome::new);
        // C1 to C4 each get their own renderer. registerLayerDefinitions registers ModelC1,
        // ModelC2 and ModelC3, and no model for C4.
        event.registerEntityRenderer(ModEntities.C1.get(), RenderC1::new);
        event.registerEntityRenderer(ModEntities.C2.get(), RenderC2::new);
        event.registerEntityRenderer(ModEntities.C3.get(), RenderC3::new);
        event.registerEntityRenderer(ModEntities.C4.get(), RenderC4::new);
        // The jinton beam and cube have separate renderers; ModelJintonCube and
        // ModelJintonLongCube layers are both registered in registerLayerDefinitions.
        event.registerEntityRenderer(ModEntities.JINTON_BEAM.get(), RenderJintonBeam::new);
        event.registerEntityRenderer(ModEntities.JINTON_CUBE.get(), RenderJintonCube::new);
        event.registerEntityRenderer(ModEntities.EARTH_GOLEM.get(), RenderEarthGolem::new);
        // WOOD_BURIAL and WOOD_ARM both use RenderWoodSegment, while WOOD_PRISON between them is
        // invisible.
        event.registerEntityRenderer(ModEntities.WOOD_BURIAL.get(), RenderWoodSegment::new);
        event.registerEntityRenderer(ModEntities.WOOD_PRISON.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.WOOD_ARM.get(), RenderWoodSegment::new);
        // The wood golem, the thousand buddha and the buddha arm each have their own renderer;
        // ModelWoodGolem, ModelBudha1000 and ModelWoodFist layers are registered below.
        event.registerEntityRenderer(ModEntities.WOOD_GOLEM.get(), RenderWoodGolem::new);
        event.registerEntityRenderer(ModEntities.BUDDHA_1000.get(), RenderBuddha1000::new);
        event.registerEntityRenderer(ModEntities.BUDDHA_ARM.get(), RenderBuddhaArm::new);
        // The eight-headed snake body and a single head are separate types with separate
        // renderers.
        event.registerEntityRenderer(ModEntities.SNAKE_8_HEADS.get(), RenderSnake8Heads::new);
        event.registerEntityRenderer(ModEntities.SNAKE_8_HEAD.get(), RenderSnakeHead::new);
        // Raw cast for the sharingan crow, the same entity family whose menu and screen are bound
        // in clientSetup.
        event.registerEntityRenderer((EntityType) ModEntities.SHARINGAN_CROW.get(), RenderSharinganCrow::new);
        event.registerEntityRenderer(ModEntities.SWEEP.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.FLAME_SLICE.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.FUTON_CHAKRA_FLOW.get(), RenderFutonChakraFlow::new);
        // Raw cast for the rasenshuriken; the futon types around it are mostly invisible.
        event.registerEntityRenderer((EntityType) ModEntities.RASENSHURIKEN.get(), RenderRasenshuriken::new);
        event.registerEntityRenderer(ModEntities.FUTON_VACUUM.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.FUTON_GREAT_BREAKTHROUGH.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.FUTON_GREAT_BREAKTHROUGH_PARTICLE.get(), RenderInvisibleEntity::new);
        // The wind blade and vacuum wave are drawn; ModelWindBlade's layer is registered in
        // registerLayerDefinitions.
        event.registerEntityRenderer(ModEntities.WIND_BLADE.get(), RenderWindBlade::new);
        event.registerEntityRenderer(ModEntities.VACUUM_WAVE.get(), RenderVacuumWave::new);
        // Water types: the stream, dragon, cannonball, gun, hydrification, prison and shark have
        // renderers, while the mist and shockwave are invisible. ModelWaterPrisonSphere's layer is
        // registered below.
        event.registerEntityRenderer(ModEntities.WATER_STREAM.get(), RenderWaterStream::new);
        event.registerEntityRenderer(ModEntities.SUITON_MIST.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.WATER_DRAGON.get(), RenderNydoWaterDragon::new);
        event.registerEntityRenderer(ModEntities.WATER_CANONBALL.get(), RenderWaterCanonball::new);
        event.registerEntityRenderer(ModEntities.WATER_GUN.get(), RenderWaterGun::new);
        event.registerEntityRenderer(ModEntities.HYDRIFICATION.get(), RenderHydrification::new);
        event.registerEntityRenderer(ModEntities.WATER_SHOCKWAVE.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.WATER_PRISON.get(), RenderWaterPrison::new);
        event.registerEntityRenderer(ModEntities.SUITON_SHARK.get(), RenderSuitonShark::new);
        event.registerEntityRenderer(ModEntities.ACID_SCATTERING.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.ACID_PARTICLE.get(), RenderAcidParticle::new);
        event.registerEntityRenderer(ModEntities.FUTTON_MIST.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.SAND_BULLET.get(), RenderInvisibleEntity::new);
        // Sand types: the shield, levitation and gathering are drawn, the bullet and bind are
        // invisible.
        event.registerEntityRenderer(ModEntities.SAND_SHIELD.get(), RenderSandShield::new);
        event.registerEntityRenderer(ModEntities.SAND_BIND.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.SAND_LEVITATION.get(), RenderSandLevitation::new);
        event.registerEntityRenderer(ModEntities.SAND_GATHERING.get(), RenderSandGathering::new);
        event.registerEntityRenderer(ModEntities.JITON_PARTICLE.get(), RenderJitonParticle::new);
        // RenderClone is shared by five types: BIGGER_ME, MIND_TRANSFER_SELF, JINCHURIKI_CLONE,
        // SENNINKA_CLONE and GAMARINSHO_PLAYER_DUP.
        event.registerEntityRenderer(ModEntities.BIGGER_ME.get(), RenderClone::new);
        event.registerEntityRenderer(ModEntities.RANTON_CLOUD.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.LASER_CIRCUS.get(), RenderInvisibleEntity::new);
        // The laser circus is invisible, while the laser ring it sits beside has its own renderer.
        event.registerEntityRenderer(ModEntities.LASER_RING.get(), RenderLaserRing::new);
        // Scorch, magma, melting and lava types. RenderMeltingJutsu also owns the nested
        // ModelBlock whose layer is registered in registerLayerDefinitions.
        event.registerEntityRenderer(ModEntities.SCORCH_ORB.get(), RenderScorchBall::new);
        event.registerEntityRenderer(ModEntities.MAGMABALL.get(), RenderMagmaBall::new);
        event.registerEntityRenderer(ModEntities.MELTING_JUTSU.get(), RenderMeltingJutsu::new);
        event.registerEntityRenderer(ModEntities.LAVA_CHAKRA_MODE.get(), RenderLavaChakraMode::new);
        event.registerEntityRenderer(ModEntities.QUICKLIME.get(), RenderQuicklime::new);
        event.registerEntityRenderer(ModEntities.UNRIVALED_STRENGTH.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.SHADOW_IMITATION.get(), RenderShadowImitation::new);
        event.registerEntityRenderer(ModEntities.MIND_TRANSFER.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.MIND_TRANSFER_SELF.get(), RenderClone::new);
        event.registerEntityRenderer(ModEntities.FLAME_SLICE_PARTICLE.get(), RenderInvisibleEntity::new);
        // The four eight-gates types each have a renderer; ModelHirudora and ModelNightGuyDragon
        // layers are registered below.
        event.registerEntityRenderer(ModEntities.EIGHT_GATES_SEKIZO.get(), RenderSekizo::new);
        event.registerEntityRenderer(ModEntities.EIGHT_GATES_HIRUDORA.get(), RenderHirudora::new);
        event.registerEntityRenderer(ModEntities.EIGHT_GATES_NG_DRAGON.get(), RenderNightGuyDragon::new);
        event.registerEntityRenderer(ModEntities.EIGHT_GATES_ASAKUJAKU.get(), RenderAsakujaku::new);
        event.registerEntityRenderer(ModEntities.FLAME_FORMATION.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.REPLACEMENT_CLONE.get(), RenderInvisibleEntity::new);
        // Raw cast for KAGE_BUNSHIN, which uses its own RenderKageBunshin rather than the shared
        // RenderClone.
        event.registerEntityRenderer((EntityType) ModEntities.KAGE_BUNSHIN.get(), RenderKageBunshin::new);
        event.registerEntityRenderer(ModEntities.LIMBO_CLONE.get(), RenderLimboClone::new);
        event.registerEntityRenderer(ModEntities.EXPLOSIVE_CLONE.get(), RenderExplosiveClone::new);
        event.registerEntityRenderer(ModEntities.JINCHURIKI_CLONE.get(), RenderClone::new);
        // Tailed beasts one to nine each map to their own renderer, and ModelOneTail to
        // ModelNineTails are all registered in registerLayerDefinitions.
        event.registerEntityRenderer(ModEntities.ONE_TAIL.get(), RenderOneTail::new);
        event.registerEntityRenderer(ModEntities.TWO_TAILS.get(), RenderTwoTails::new);
        event.registerEntityRenderer(ModEntities.THREE_TAILS.get(), RenderThreeTails::new);
        event.registerEntityRenderer(ModEntities.FOUR_TAILS.get(), RenderFourTails::new);
        event.registerEntityRenderer(ModEntities.FIVE_TAILS.get(), RenderFiveTails::new);
        event.registerEntityRenderer(ModEntities.SIX_TAILS.get(), RenderSixTails::new);
        event.registerEntityRenderer(ModEntities.SEVEN_TAILS.get(), RenderSevenTails::new);
        event.registerEntityRenderer(ModEntities.EIGHT_TAILS.get(), RenderEightTails::new);
        // SMALL_BIJUDAMA sits between the eight and nine tails entries; it and the tail beast ball
        // further down are separate types.
        event.registerEntityRenderer(ModEntities.SMALL_BIJUDAMA.get(), RenderSmallBijudama::new);
        event.registerEntityRenderer(ModEntities.NINE_TAILS.get(), RenderNineTails::new);
        event.registerEntityRenderer(ModEntities.NINE_TAILS_BEAM.get(), RenderNineTailsBeam::new);
        // Raw casts for the tail beast ball and the preta shield; ModelPretaShield's layer is
        // registered below.
        event.registerEntityRenderer((EntityType) ModEntities.TAIL_BEAST_BALL.get(), RenderTailBeastBall::new);
        event.registerEntityRenderer((EntityType) ModEntities.PRETA_SHIELD.get(), RenderPretaShield::new);
        // King of hell, giant dog, chameleon and bird. The dog needs a raw cast, and each has a
        // model layer registered in registerLayerDefinitions.
        event.registerEntityRenderer(ModEntities.KING_OF_HELL.get(), RenderKingOfHell::new);
        event.registerEntityRenderer((EntityType) ModEntities.GIANT_DOG_2H.get(), RenderGiantDog2h::new);
        event.registerEntityRenderer(ModEntities.GIANT_CHAMELEON.get(), RenderGiantChameleon::new);
        event.registerEntityRenderer(ModEntities.GIANT_BIRD.get(), RenderGiantBird::new);
        // The six Pain types map to six renderer classes, and ModelPainDeva to ModelPainHuman are
        // each registered in registerLayerDefinitions.
        event.registerEntityRenderer(ModEntities.PAIN_DEVA.get(), RenderPainDeva::new);
        event.registerEntityRenderer(ModEntities.PAIN_ASURA.get(), RenderPainAsura::new);
        event.registerEntityRenderer(ModEntities.PAIN_ANIMAL.get(), RenderPainAnimal::new);
        event.registerEntityRenderer(ModEntities.PAIN_PRETA.get(), RenderPainPreta::new);
        event.registerEntityRenderer(ModEntities.PAIN_NARAKA.get(), RenderPainNaraka::new);
        event.registerEntityRenderer(ModEntities.PAIN_HUMAN.get(), RenderPainHuman::new);
        event.registerEntityRenderer(ModEntities.MECH_WALKER.get(), RenderMechWalker::new);
        event.registerEntityRenderer(ModEntities.NAGATO.get(), RenderNagato::new);
        event.registerEntityRenderer(ModEntities.OBITO.get(), RenderObito::new);
        event.registerEntityRenderer(ModEntities.CHOJURO.get(), RenderChojuro::new);
        event.registerEntityRenderer(ModEntities.GUREN.get(), RenderGuren::new);
        event.registerEntityRenderer(ModEntities.HIDAN.get(), RenderHidan::new);
        event.registerEntityRenderer(ModEntities.DARUI.get(), RenderDarui::new);
        // Gedo statue, purple dragon and the two ten tails forms; the statue's layer is registered
        // under ModelGedoMazo.
        event.registerEntityRenderer(ModEntities.GEDO_STATUE.get(), RenderGedoStatue::new);
        event.registerEntityRenderer(ModEntities.PURPLE_DRAGON.get(), RenderPurpleDragon::new);
        event.registerEntityRenderer(ModEntities.TEN_TAILS.get(), RenderTenTails::new);
        event.registerEntityRenderer(ModEntities.TEN_TAILS_SPLIT.get(), RenderTenTailsSplit::new);
        event.registerEntityRenderer(ModEntities.KIKAICHU.get(), RenderKikaichu::new);
        event.registerEntityRenderer(ModEntities.BUGBALL.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.TRANSFORMATION_JUTSU.get(), RenderTransformationJutsu::new);
        event.registerEntityRenderer(ModEntities.RASENGAN.get(), RenderRasengan::new);
        event.registerEntityRenderer(ModEntities.HIRAISHIN.get(), RenderHiraishin::new);
        // RenderPaperQuad provides four nested renderer classes, one per paper type: Shikigami,
        // PaperArrow, PaperBind and Paper.
        event.registerEntityRenderer(ModEntities.SHIKIGAMI.get(), RenderPaperQuad.Shikigami::new);
        event.registerEntityRenderer(ModEntities.PAPER_ARROW.get(), RenderPaperQuad.PaperArrow::new);
        event.registerEntityRenderer(ModEntities.PAPER_BIND.get(), RenderPaperQuad.PaperBind::new);
        event.registerEntityRenderer(ModEntities.PAPER_TAG.get(), RenderPaperQuad.Paper::new);
        // Puppet and scroll types each have a dedicated renderer class, apart from the three
        // puppet scroll projectiles below.
        event.registerEntityRenderer(ModEntities.PUPPET_KARASU.get(), RenderPuppetKarasu::new);
        event.registerEntityRenderer(ModEntities.SCROLL_KARASU_ENTITY.get(), RenderScrollKarasu::new);
        event.registerEntityRenderer(ModEntities.SASORI.get(), RenderSasori::new);
        event.registerEntityRenderer(ModEntities.DEIDARA.get(), RenderDeidara::new);
        event.registerEntityRenderer(ModEntities.KONAN.get(), RenderKonan::new);
        event.registerEntityRenderer(ModEntities.KONAN_REPLACEMENT_CLONE.get(), RenderKonanReplacementClone::new);
        event.registerEntityRenderer(ModEntities.SASORI_CORE.get(), RenderSasoriCore::new);
        event.registerEntityRenderer(ModEntities.PUPPET_HIRUKO.get(), RenderPuppetHiruko::new);
        event.registerEntityRenderer(ModEntities.PUPPET_3RD_KAZEKAGE.get(), RenderPuppet3rdKazekage::new);
        event.registerEntityRenderer(ModEntities.PUPPET_HUNDRED.get(), RenderPuppetHundred::new);
        // RenderPuppetScroll is shared by three types and told which one it draws through a
        // constant: HUNDRED, HIRUKO or THIRD_KAZEKAGE.
        event.registerEntityRenderer(ModEntities.PUPPET_HUNDRED_SCROLL.get(),
            context -> new RenderPuppetScroll<>(context, RenderPuppetScroll.HUNDRED));
        event.registerEntityRenderer(ModEntities.SCROLL_HIRUKO_PROJECTILE.get(),
            context -> new RenderPuppetScroll<>(context, RenderPuppetScroll.HIRUKO));
        event.registerEntityRenderer(ModEntities.SCROLL_3RD_KAZEKAGE_PROJECTILE.get(),
            context -> new RenderPuppetScroll<>(context, RenderPuppetScroll.THIRD_KAZEKAGE));
        // The only entry here given two item holders: the senbon renderer receives both SENBON and
        // POISON_SENBON.
        event.registerEntityRenderer(ModEntities.SENBON_PROJECTILE.get(),
            context -> new RenderThrownItemModel<>(context, ModItems.SENBON, ModItems.POISON_SENBON));
        event.registerEntityRenderer(ModEntities.SENBON_ARM_PROJECTILE.get(),
            context -> new RenderThrownItemModel<>(context, ModItems.SENBON_ARM));
        event.registerEntityRenderer(ModEntities.FINGER_BONE.get(), RenderFingerBone::new);
        event.registerEntityRenderer(ModEntities.BRACKEN_DANCE.get(), RenderBrackenDance::new);
        event.registerEntityRenderer(ModEntities.SENNINKA_CANNON.get(), RenderSenninkaCannon::new);
        event.registerEntityRenderer(ModEntities.SENNINKA_CLONE.get(), RenderClone::new);
        // Three Susanoo forms each have a renderer and a model layer registered in
        // registerLayerDefinitions; the perfect slice has a renderer only.
        event.registerEntityRenderer(ModEntities.SUSANOO_SKELETON.get(), RenderSusanooSkeleton::new);
        event.registerEntityRenderer(ModEntities.EIGHT_TRIGRAMS.get(), RenderEightTrigrams::new);
        event.registerEntityRenderer(ModEntities.HAKKESHO_KEITEN.get(), RenderHakkeshoKaiten::new);
        event.registerEntityRenderer(ModEntities.LIONFISTS.get(), RenderLionfists::new);
        event.registerEntityRenderer(ModEntities.SUSANOO_CLOTHED.get(), RenderSusanooClothed::new);
        // Raw cast for YASAKA_MAGATAMA.
        event.registerEntityRenderer((EntityType) ModEntities.YASAKA_MAGATAMA.get(), RenderYasakaMagatama::new);
        event.registerEntityRenderer(ModEntities.SUSANOO_WINGED.get(), RenderSusanooWinged::new);
        event.registerEntityRenderer(ModEntities.SUSANOO_PERFECT_SLICE.get(), RenderSusanooPerfectSlice::new);
        event.registerEntityRenderer(ModEntities.SIT_PLATFORM.get(), RenderInvisibleEntity::new);
        // SNAKE_SUMMON and MANDA share RenderSnake; ModelSnake's layer is registered below.
        event.registerEntityRenderer(ModEntities.SNAKE_SUMMON.get(), RenderSnake::new);
        event.registerEntityRenderer(ModEntities.MANDA.get(), RenderSnake::new);
        event.registerEntityRenderer(ModEntities.SLUG.get(), RenderSlug::new);
        // Enma, its staff and the adamantine types; ModelEnma and ModelAdamantinePrison layers are
        // registered below.
        event.registerEntityRenderer(ModEntities.ENMA.get(), RenderEnma::new);
        event.registerEntityRenderer(ModEntities.ENMA_STAFF.get(), RenderEnmaStaff::new);
        event.registerEntityRenderer(ModEntities.ADAMANTINE_NYOI_EXTEND.get(), RenderAdamantineNyoiExtend::new);
        event.registerEntityRenderer(ModEntities.ADAMANTINE_PRISON.get(), RenderAdamantinePrison::new);
        // The toad summon and Gamabunta use separate classes. Fukasaku and Shima get their own
        // renderers, and ModelSageToad registers a layer for each.
        event.registerEntityRenderer(ModEntities.TOAD_SUMMON.get(), RenderToad::new);
        event.registerEntityRenderer(ModEntities.GAMABUNTA.get(), RenderGamabunta::new);
        event.registerEntityRenderer(ModEntities.TOAD_FUKASAKU.get(), RenderToadFukasaku::new);
        event.registerEntityRenderer(ModEntities.TOAD_SHIMA.get(), RenderToadShima::new);
        // GAMARINSHO itself is invisible, its toad has a renderer, and the player duplicate uses
        // RenderClone.
        event.registerEntityRenderer(ModEntities.GAMARINSHO.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.GAMARINSHO_TOAD.get(), RenderGamarinshoToad::new);
        event.registerEntityRenderer(ModEntities.GAMARINSHO_PLAYER_DUP.get(), RenderClone::new);
        event.registerEntityRenderer(ModEntities.NINJA_KONOHA.get(), RenderNinjaKonoha::new);
        event.registerEntityRenderer(ModEntities.JUTSU_MASTER.get(), RenderJutsuMaster::new);
        // Six master types share RenderElementalMaster; JUTSU_MASTER above uses RenderJutsuMaster
        // instead.
        event.registerEntityRenderer(ModEntities.KATON_MASTER.get(), RenderElementalMaster::new);
        event.registerEntityRenderer(ModEntities.SUITON_MASTER.get(), RenderElementalMaster::new);
        event.registerEntityRenderer(ModEntities.DOTON_MASTER.get(), RenderElementalMaster::new);
        event.registerEntityRenderer(ModEntities.RAITON_MASTER.get(), RenderElementalMaster::new);
        event.registerEntityRenderer(ModEntities.FUTON_MASTER.get(), RenderElementalMaster::new);
        event.registerEntityRenderer(ModEntities.NINJUTSU_MASTER.get(), RenderElementalMaster::new);
        event.registerEntityRenderer(ModEntities.WHITE_ZETSU.get(), RenderWhiteZetsu::new);
        event.registerEntityRenderer(ModEntities.TENTEN.get(), RenderTenten::new);
        event.registerEntityRenderer(ModEntities.NYDO_CUSTOM_NPC.get(), RenderNYDOCustomNpc::new);
        // Each merchant type gets its own RenderNinjaShopkeeper through a lambda, with the diamond
        // inferring the generic type from that merchant's entity type.
        event.registerEntityRenderer(ModEntities.MEDICAL_NINJA_MERCHANT.get(), context -> new RenderNinjaShopkeeper<>(context));
        event.registerEntityRenderer(ModEntities.CLOTHES_NINJA_MERCHANT.get(), context -> new RenderNinjaShopkeeper<>(context));
        event.registerEntityRenderer(ModEntities.SCROLL_NINJA_MERCHANT.get(), context -> new RenderNinjaShopkeeper<>(context));
        event.registerEntityRenderer(ModEntities.RARE_NINJA_MERCHANT.get(), context -> new RenderNinjaShopkeeper<>(context));
        event.registerEntityRenderer(ModEntities.KAKASHI.get(), RenderKakashi::new);
        event.registerEntityRenderer(ModEntities.GAARA.get(), RenderGaara::new);
        event.registerEntityRenderer(ModEntities.HAKU.get(), RenderHaku::new);
        event.registerEntityRenderer(ModEntities.ZABUZA_MOMOCHI.get(), RenderZabuzaMomochi::new);
        event.registerEntityRenderer(ModEntities.KISAME_HOSHIGAKI.get(), RenderKisameHoshigaki::new);
        // ITACHI and ITACHI_MOB_APPEARANCE share RenderItachi; ModelItachi's layer is registered
        // below.
        event.registerEntityRenderer(ModEntities.ITACHI.get(), RenderItachi::new);
        event.registerEntityRenderer(ModEntities.ITACHI_MOB_APPEARANCE.get(), RenderItachi::new);
        event.registerEntityRenderer(ModEntities.CROW.get(), RenderCrow::new);
        event.registerEntityRenderer(ModEntities.BLOOD_DRAGON.get(), RenderBloodDragon::new);
        event.registerEntityRenderer(ModEntities.BLOOD_EXPLODE.get(), RenderBloodExplode::new);
        event.registerEntityRenderer(ModEntities.BLOOD_GENJUTSU.get(), RenderBloodGenjutsu::new);
        // Crystal types: the armor, prison, thorn spike, ray and ray beam are drawn, and
        // CRYSTAL_THORNS is invisible.
        event.registerEntityRenderer(ModEntities.CRYSTAL_ARMOR.get(), RenderCrystalArmor::new);
        event.registerEntityRenderer(ModEntities.CRYSTAL_PRISON.get(), RenderCrystalPrison::new);
        event.registerEntityRenderer(ModEntities.CRYSTAL_THORNS.get(), RenderInvisibleEntity::new);
        event.registerEntityRenderer(ModEntities.CRYSTAL_THORN_SPIKE.get(), RenderCrystalThornSpike::new);
        event.registerEntityRenderer(ModEntities.CRYSTAL_RAY.get(), RenderCrystalRay::new);
        event.registerEntityRenderer(ModEntities.CRYSTAL_RAY_BEAM.get(), RenderCrystalRayBeam::new);
    }

    /**
     * Registers, for each model layer location, the supplier that builds its LayerDefinition;
     * Forge collects these before entity models are baked. Any renderer that bakes one of these
     * locations through its context needs the entry here. Most models expose one LAYER_LOCATION
     * with createBodyLayer. ModelSageToad, ModelSteelArmor and ModelSwiftArms expose several
     * locations, each with its own factory.
     */
    private static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ModelToad.LAYER_LOCATION, ModelToad::createBodyLayer);
        event.registerLayerDefinition(ModelNinja.LAYER_LOCATION, ModelNinja::createBodyLayer);
        event.registerLayerDefinition(ModelPainDeva.LAYER_LOCATION, ModelPainDeva::createBodyLayer);
        event.registerLayerDefinition(ModelPainAsura.LAYER_LOCATION, ModelPainAsura::createBodyLayer);
        event.registerLayerDefinition(ModelPainAnimal.LAYER_LOCATION, ModelPainAnimal::createBodyLayer);
        event.registerLayerDefinition(ModelPainPreta.LAYER_LOCATION, ModelPainPreta::createBodyLayer);
        event.registerLayerDefinition(ModelPainNaraka.LAYER_LOCATION, ModelPainNaraka::createBodyLayer);
        event.registerLayerDefinition(ModelPainHuman.LAYER_LOCATION, ModelPainHuman::createBodyLayer);
        event.registerLayerDefinition(ModelNagato.LAYER_LOCATION, ModelNagato::createBodyLayer);
        event.registerLayerDefinition(ModelObito.LAYER_LOCATION, ModelObito::createBodyLayer);
        event.registerLayerDefinition(ModelWhiteZetsu.LAYER_LOCATION, ModelWhiteZetsu::createBodyLayer);
        // Two biped variants, ModelBiped64 and ModelBiped64Slim, are registered side by side.
        event.registerLayerDefinition(ModelBiped64.LAYER_LOCATION, ModelBiped64::createBodyLayer);
        event.registerLayerDefinition(ModelBiped64Slim.LAYER_LOCATION, ModelBiped64Slim::createBodyLayer);
        event.registerLayerDefinition(ModelZabuzaMomochi.LAYER_LOCATION, ModelZabuzaMomochi::createBodyLayer);
        event.registerLayerDefinition(ModelKisameFused.LAYER_LOCATION, ModelKisameFused::createBodyLayer);
        event.registerLayerDefinition(ModelItachi.LAYER_LOCATION, ModelItachi::createBodyLayer);
        event.registerLayerDefinition(ModelDeidara.LAYER_LOCATION, ModelDeidara::createBodyLayer);
        // ModelSageToad supplies three locations: FUKASAKU_LAYER and SHIMA_LAYER from its own
        // factory methods, and CLOAK_LAYER from its nested Cloak class.
        event.registerLayerDefinition(ModelSageToad.FUKASAKU_LAYER, ModelSageToad::createFukasakuLayer);
        event.registerLayerDefinition(ModelSageToad.SHIMA_LAYER, ModelSageToad::createShimaLayer);
        event.registerLayerDefinition(ModelSageToad.CLOAK_LAYER, ModelSageToad.Cloak::createBodyLayer);
        event.registerLayerDefinition(ModelWindBlade.LAYER_LOCATION, ModelWindBlade::createBodyLayer);
        event.registerLayerDefinition(ModelSweep.LAYER_LOCATION, ModelSweep::createBodyLayer);
        event.registerLayerDefinition(ModelEarthSandwichMound.LAYER_LOCATION, ModelEarthSandwichMound::createBodyLayer);
        event.registerLayerDefinition(ModelSpike.LAYER_LOCATION, ModelSpike::createBodyLayer);
        // The crystal, crystal armor and crystal prism models each have their own location.
        event.registerLayerDefinition(ModelCrystal.LAYER_LOCATION, ModelCrystal::createBodyLayer);
        event.registerLayerDefinition(ModelCrystalArmor.LAYER_LOCATION, ModelCrystalArmor::createBodyLayer);
        event.registerLayerDefinition(ModelCrystalPrism.LAYER_LOCATION, ModelCrystalPrism::createBodyLayer);
        event.registerLayerDefinition(ModelRockGolem.LAYER_LOCATION, ModelRockGolem::createBodyLayer);
        event.registerLayerDefinition(ModelLightningWolf.LAYER_LOCATION, ModelLightningWolf::createBodyLayer);
        event.registerLayerDefinition(ModelKirinDragon.LAYER_LOCATION, ModelKirinDragon::createBodyLayer);
        event.registerLayerDefinition(ModelHirudora.LAYER_LOCATION, ModelHirudora::createBodyLayer);
        event.registerLayerDefinition(ModelNightGuyDragon.LAYER_LOCATION, ModelNightGuyDragon::createBodyLayer);
        event.registerLayerDefinition(ModelLightningPanther.LAYER_LOCATION, ModelLightningPanther::createBodyLayer);
        // ModelBeam, ModelSealingChain and the cube models follow; each location needs a unique
        // name, or two definitions would collide under one key.
        event.registerLayerDefinition(ModelBeam.LAYER_LOCATION, ModelBeam::createBodyLayer);
        event.registerLayerDefinition(ModelSealingChain.LAYER_LOCATION, ModelSealingChain::createBodyLayer);
        event.registerLayerDefinition(ModelLongCube.LAYER_LOCATION, ModelLongCube::createBodyLayer);
        event.registerLayerDefinition(ModelJintonLongCube.LAYER_LOCATION, ModelJintonLongCube::createBodyLayer);
        event.registerLayerDefinition(ModelJintonCube.LAYER_LOCATION, ModelJintonCube::createBodyLayer);
        event.registerLayerDefinition(ModelEarthDragonHead.LAYER_LOCATION, ModelEarthDragonHead::createBodyLayer);
        event.registerLayerDefinition(ModelLightningRatDisk.LAYER_LOCATION, ModelLightningRatDisk::createBodyLayer);
        event.registerLayerDefinition(ModelBloodDragonHead.LAYER_LOCATION, ModelBloodDragonHead::createBodyLayer);
        event.registerLayerDefinition(ModelSphere.LAYER_LOCATION, ModelSphere::createBodyLayer);
        event.registerLayerDefinition(ModelMuscleArm.LAYER_LOCATION, ModelMuscleArm::createBodyLayer);
        event.registerLayerDefinition(ModelWaterPrisonSphere.LAYER_LOCATION, ModelWaterPrisonSphere::createBodyLayer);
        event.registerLayerDefinition(ModelWoodSegment.LAYER_LOCATION, ModelWoodSegment::createBodyLayer);
        event.registerLayerDefinition(ModelWoodGolem.LAYER_LOCATION, ModelWoodGolem::createBodyLayer);
        event.registerLayerDefinition(ModelBudha1000.LAYER_LOCATION, ModelBudha1000::createBodyLayer);
        event.registerLayerDefinition(ModelWoodFist.LAYER_LOCATION, ModelWoodFist::createBodyLayer);
        event.registerLayerDefinition(ModelSnake8Heads.LAYER_LOCATION, ModelSnake8Heads::createBodyLayer);
        event.registerLayerDefinition(ModelSlug.LAYER_LOCATION, ModelSlug::createBodyLayer);
        event.registerLayerDefinition(ModelEnma.LAYER_LOCATION, ModelEnma::createBodyLayer);
        event.registerLayerDefinition(ModelAdamantinePrison.LAYER_LOCATION, ModelAdamantinePrison::createBodyLayer);
        // Tailed beast layers one to nine, matching the nine tailed-beast renderers in
        // registerRenderers.
        event.registerLayerDefinition(ModelOneTail.LAYER_LOCATION, ModelOneTail::createBodyLayer);
        event.registerLayerDefinition(ModelTwoTails.LAYER_LOCATION, ModelTwoTails::createBodyLayer);
        event.registerLayerDefinition(ModelThreeTails.LAYER_LOCATION, ModelThreeTails::createBodyLayer);
        event.registerLayerDefinition(ModelFourTails.LAYER_LOCATION, ModelFourTails::createBodyLayer);
        event.registerLayerDefinition(ModelFiveTails.LAYER_LOCATION, ModelFiveTails::createBodyLayer);
        event.registerLayerDefinition(ModelSixTails.LAYER_LOCATION, ModelSixTails::createBodyLayer);
        event.registerLayerDefinition(ModelSevenTails.LAYER_LOCATION, ModelSevenTails::createBodyLayer);
        event.registerLayerDefinition(ModelEightTails.LAYER_LOCATION, ModelEightTails::createBodyLayer);
        event.registerLayerDefinition(ModelNineTails.LAYER_LOCATION, ModelNineTails::createBodyLayer);
        event.registerLayerDefinition(ModelPretaShield.LAYER_LOCATION, ModelPretaShield::createBodyLayer);
        event.registerLayerDefinition(ModelKingOfHell.LAYER_LOCATION, ModelKingOfHell::createBodyLayer);
        event.registerLayerDefinition(ModelGiantDog2h.LAYER_LOCATION, ModelGiantDog2h::createBodyLayer);
        event.registerLayerDefinition(ModelGiantChameleon.LAYER_LOCATION, ModelGiantChameleon::createBodyLayer);
        event.registerLayerDefinition(ModelGiantBird.LAYER_LOCATION, ModelGiantBird::createBodyLayer);
        event.registerLayerDefinition(ModelMechWalker.LAYER_LOCATION, ModelMechWalker::createBodyLayer);
        event.registerLayerDefinition(ModelGedoMazo.LAYER_LOCATION, ModelGedoMazo::createBodyLayer);
        event.registerLayerDefinition(ModelPurpleDragon.LAYER_LOCATION, ModelPurpleDragon::createBodyLayer);
        event.registerLayerDefinition(ModelTenTails.LAYER_LOCATION, ModelTenTails::createBodyLayer);
        event.registerLayerDefinition(ModelTenTailsSplit.LAYER_LOCATION, ModelTenTailsSplit::createBodyLayer);
        event.registerLayerDefinition(ModelSnake.LAYER_LOCATION, ModelSnake::createBodyLayer);
        event.registerLayerDefinition(ModelSharinganCrow.LAYER_LOCATION, ModelSharinganCrow::createBodyLayer);
        event.registerLayerDefinition(ModelIceDome.LAYER_LOCATION, ModelIceDome::createBodyLayer);
        // C1 to C3 models; nothing for C4 is registered here.
        event.registerLayerDefinition(ModelC1.LAYER_LOCATION, ModelC1::createBodyLayer);
        event.registerLayerDefinition(ModelC2.LAYER_LOCATION, ModelC2::createBodyLayer);
        event.registerLayerDefinition(ModelC3.LAYER_LOCATION, ModelC3::createBodyLayer);
        event.registerLayerDefinition(ModelGourd.LAYER_LOCATION, ModelGourd::createBodyLayer);
        event.registerLayerDefinition(ModelSandCloud.LAYER_LOCATION, ModelSandCloud::createBodyLayer);
        event.registerLayerDefinition(ModelSandPyramid.LAYER_LOCATION, ModelSandPyramid::createBodyLayer);
        event.registerLayerDefinition(ModelFingerBone.LAYER_LOCATION, ModelFingerBone::createBodyLayer);
        // The layer for the nested ModelBlock inside RenderMeltingJutsu is registered here like
        // any top-level model.
        event.registerLayerDefinition(RenderMeltingJutsu.ModelBlock.LAYER_LOCATION, RenderMeltingJutsu.ModelBlock::createBodyLayer);
        event.registerLayerDefinition(ModelSusanooSkeleton.LAYER_LOCATION, ModelSusanooSkeleton::createBodyLayer);
        event.registerLayerDefinition(ModelHakkeshoKaiten.LAYER_LOCATION, ModelHakkeshoKaiten::createBodyLayer);
        event.registerLayerDefinition(ModelLionfists.LAYER_LOCATION, ModelLionfists::createBodyLayer);
        event.registerLayerDefinition(ModelSusanooClothed.LAYER_LOCATION, ModelSusanooClothed::createBodyLayer);
        event.registerLayerDefinition(ModelSusanooWinged.LAYER_LOCATION, ModelSusanooWinged::createBodyLayer);
        event.registerLayerDefinition(ModelPaperWings.LAYER_LOCATION, ModelPaperWings::createBodyLayer);
        event.registerLayerDefinition(ModelPaperArrow.LAYER_LOCATION, ModelPaperArrow::createBodyLayer);
        event.registerLayerDefinition(ModelSenninka.LAYER_LOCATION, ModelSenninka::createBodyLayer);
        // ModelSteelArmor and ModelSwiftArms each register a default and a slim location, the same
        // two skin names that addSageModePlayerLayers extends with SteelArmorLayer and
        // SwiftArmsLayer.
        event.registerLayerDefinition(ModelSteelArmor.DEFAULT_LAYER, ModelSteelArmor::createDefaultLayer);
        event.registerLayerDefinition(ModelSteelArmor.SLIM_LAYER, ModelSteelArmor::createSlimLayer);
        event.registerLayerDefinition(ModelSwiftArms.DEFAULT_LAYER, ModelSwiftArms::createDefaultLayer);
        event.registerLayerDefinition(ModelSwiftArms.SLIM_LAYER, ModelSwiftArms::createSlimLayer);
    }

    /**
     * Each skin type has its own PlayerRenderer, and a layer added to one is not seen by the
     * other. So the same set of eight layers is added once for "default" and once for "slim".
     */
    private static void addSageModePlayerLayers(EntityRenderersEvent.AddLayers event) {
        addSageModeLayer(event, "default");
        addSageModeLayer(event, "slim");
    }

    /**
     * Looks up the player renderer registered under skinName. The instanceof pattern both casts it
     * and skips the block when the result is null or not a PlayerRenderer, so an unknown skin name
     * adds nothing. Each call builds eight new layer objects around this renderer, and a second
     * call for the same skin would add a second copy of each.
     */
    private static void addSageModeLayer(EntityRenderersEvent.AddLayers event, String skinName) {
        EntityRenderer<? extends Player> renderer = event.getSkin(skinName);
        if (renderer instanceof PlayerRenderer playerRenderer) {
            // The layers are handed to the renderer in this sequence. Each is built with the
            // renderer it belongs to, so the default and slim renderers never share a layer
            // instance.
            playerRenderer.m_115326_(new SageModeEyesLayer(playerRenderer));
            playerRenderer.m_115326_(new DojutsuEyesLayer(playerRenderer));
            playerRenderer.m_115326_(new BijuCloakFadeLayer<>(playerRenderer));
            playerRenderer.m_115326_(new BijuFinalBondLayer<>(playerRenderer));
            // SenninkaLayer is the only layer here that takes a second argument, a value read from
            // the client instance when this event fires; the other seven receive only the
            // renderer.
            playerRenderer.m_115326_(new SenninkaLayer<>(playerRenderer, Minecraft.m_91087_().m_167973_()));
            playerRenderer.m_115326_(new SteelArmorLayer(playerRenderer));
            playerRenderer.m_115326_(new SwiftArmsLayer(playerRenderer));
            playerRenderer.m_115326_(new SkinColorMultiplierLayer(playerRenderer));
        }
    }
}
