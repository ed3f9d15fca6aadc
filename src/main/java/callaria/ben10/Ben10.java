/*
 * Central Forge mod class that wires the registries, networking, input, rendering and gameplay
 * hooks to the Omnitrix capability found on the item in the wearer's clothes wrist slot. Almost
 * every handler follows the same path: read the clothes inventory capability, take the wrist-slot
 * stack, read its Omnitrix capability, and then act on that capability or pass the event to the
 * current transformation. Client hooks read the omnitrix state and send packets such as activate,
 * scroll, slam and untransform to the server. Shared hooks pass ticks, damage, breathing,
 * mounting, interaction and hitbox sizing to the transformation. The static tick fields hold a
 * tick rate that tick() derives from any slow-motion transformation.
 */
package callaria.ben10;

import callaria.ben10.client.KeyMappings;
import callaria.ben10.client.alien.AlienGlowingLayer;
import callaria.ben10.client.alien.AlienLayer;
import callaria.ben10.client.alien.AlienModelProvider;
import callaria.ben10.client.entity.FireballRenderer;
import callaria.ben10.client.entity.StickyBallRenderer;
import callaria.ben10.client.entity.UpgradeArmorLayer;
import callaria.ben10.client.screen.XLR8Overlay;
import callaria.ben10.client.util.RenderUtil;
import callaria.ben10.client.util.ShimmerUtil;
import callaria.ben10.common.aliens.Alien;
import callaria.ben10.common.aliens.Stinkfly;
import callaria.ben10.common.aliens.Upgrade;
import callaria.ben10.common.blocks.ModBlocks;
import callaria.ben10.common.capabilities.OmnitrixProvider;
import callaria.ben10.common.entities.ModEntities;
import callaria.ben10.common.items.ModItems;
import callaria.ben10.common.network.PacketHandler;
import callaria.ben10.common.network.packets.ActivateOmnitrix;
import callaria.ben10.common.network.packets.ScrollOmnitrix;
import callaria.ben10.common.network.packets.SlamOmnitrix;
import callaria.ben10.common.network.packets.Untransform;
import callaria.ben10.common.sounds.ModSounds;
import callaria.ben10.common.tabs.ModTabs;

import com.mojang.logging.LogUtils;

import grillo78.clothes_mod.common.capabilities.ClothesInvWrapper;
import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import grillo78.clothes_mod.common.items.ClothesSlot;

import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingBreatheEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * The constructor runs once when the mod loads and registers every listener. Each deferred
 * registry must be registered on the mod event bus here, before the registration events fire, or
 * its entries never exist.
 */
@Mod(Ben10.MOD_ID)
public class Ben10 {
    public static final String MOD_ID = "callaria_ben10";
    public static float LIGHT_LEVEL = 10;
    /**
     * Milliseconds per server tick, written by tick() as (long)(1000 / rate); the default 50
     * matches 1000 / 20.
     */
    public static long SERVER_TICK= 50;
    /**
     * Last tick rate, in ticks per second, that tick() pushed into the client; it is compared
     * before writing, so the client field is only changed when the rate actually moves.
     */
    public static float CLIENT_TICK= 20;
    private static final Logger LOGGER = LogUtils.getLogger();

    public Ben10() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::addCreative);

        // Items, sounds, blocks, entities and tabs are registered here; ModTabs and addCreative
        // read ModItems, and ModEntities is read by clientSetup.
        ModItems.ITEMS.register(modEventBus);
        ModSounds.SOUNDS.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        ModEntities.ENTITIES.register(modEventBus);
        ModTabs.CREATIVE_TABS.register(modEventBus);

        // Game-bus handlers registered here run on both logical sides; the ones touching
        // client-only classes sit inside the DistExecutor block below.
        MinecraftForge.EVENT_BUS.addListener(this::playerTick);
        MinecraftForge.EVENT_BUS.addListener(this::livingTick);
        MinecraftForge.EVENT_BUS.addListener(this::playerHurt);
        MinecraftForge.EVENT_BUS.addListener(this::changePlayerHitbox);
        MinecraftForge.EVENT_BUS.addListener(this::playerInteract);
        MinecraftForge.EVENT_BUS.addListener(this::canDismount);
        MinecraftForge.EVENT_BUS.addListener(this::canBreath);
        MinecraftForge.EVENT_BUS.addListener(this::playerEnterWorld);

        Alien.ALIENS.register(modEventBus);
        // Listeners that reference client-only classes are added only on the physical client, so a
        // dedicated server never loads the key, overlay or renderer handlers.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            modEventBus.addListener(this::registerKeys);
            modEventBus.addListener(this::clientSetup);
            modEventBus.addListener(this::addLayers);
            modEventBus.addListener(this::registerModel);
            modEventBus.addListener(this::registerOverlay);

            MinecraftForge.EVENT_BUS.addListener(this::keyInput);
            MinecraftForge.EVENT_BUS.addListener(this::inputUpdate);
            MinecraftForge.EVENT_BUS.addListener(this::mouseClick);
            MinecraftForge.EVENT_BUS.addListener(this::renderArm);
            MinecraftForge.EVENT_BUS.addListener(this::renderHand);
            MinecraftForge.EVENT_BUS.addListener(this::preRenderPlayer);
            MinecraftForge.EVENT_BUS.addListener(this::postRenderPlayer);
            MinecraftForge.EVENT_BUS.addListener(this::onPreRenderHUD);
            MinecraftForge.EVENT_BUS.addListener(this::onPostRenderHUD);
            MinecraftForge.EVENT_BUS.addListener(this::scrollMouse);
        });
    }

    /**
     * Called for each player at the END phase of its tick (see playerTick), so the scan below
     * repeats once per player per tick. It starts from 20 ticks per second and lets a slow-motion
     * transformation override it, then converts the rate to milliseconds per tick for whichever
     * side is running.
     */
    public static void tick(Player player,LogicalSide side) {
        // A living player's transformation with a slow-motion rate overrides the tick rate
        AtomicReference<Float> tickrate = new AtomicReference<>(20F);
        // Loops over the Player collection reached from this player; when several players have
        // slow-motion transformations, the last one visited sets the rate.
        for(Player player1:player.m_9236_().m_6907_())
        {
            player1.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability->{
                ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix->{

                    // A slowmo value of 20 counts as normal speed and is skipped, and players
                    // failing m_6084_ are ignored, so their transformation cannot slow anyone
                    // down.
                    if(player1.m_6084_() && omnitrix.getCurrentTransformation() != null && omnitrix.getCurrentTransformation().getSlowmo() != 20){
                        tickrate.set(omnitrix.getCurrentTransformation().getSlowmo());
                    }
                });

            });
        }

        // The client value is written only when the rate has changed. For example, a slowmo of 10
        // gives 1000 / 10 = 100 milliseconds per tick, and CLIENT_TICK then becomes 10.
        if(side.isClient() && CLIENT_TICK != tickrate.get()){
            Minecraft.m_91087_().f_90991_.f_92521_ = 1000 / tickrate.get();
            CLIENT_TICK = tickrate.get();
        }
        // The server value is truncated to whole milliseconds: a rate of 20 gives 50, a rate of 3
        // gives 1000 / 3 = 333.33, stored as 333.
        if(side.isServer() && SERVER_TICK != (long)(1000 / tickrate.get())){
            SERVER_TICK = (long)(1000 / tickrate.get());
        }
    }
    /**
     * Draws the XLR8 overlay above every other GUI overlay under the id "xlr8_overlay".
     */
    @OnlyIn(Dist.CLIENT)
    private void registerOverlay(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("xlr8_overlay",new XLR8Overlay());
    }

    /**
     * Registers two extra models by resource location so they are loaded and baked even though no
     * block or item refers to them.
     */
    @OnlyIn(Dist.CLIENT)
    private void registerModel(ModelEvent.RegisterAdditional event) {
        event.register(new ResourceLocation(Ben10.MOD_ID,"entity/flying_rock"));
        event.register(new ResourceLocation(Ben10.MOD_ID,"entity/flying_rock_glowing"));
    }


    /**
     * Links the fireball and sticky ball entity types to their renderers; the RegistryObject get()
     * calls rely on ModEntities having been registered in the constructor.
     */
    @OnlyIn(Dist.CLIENT)
    private void clientSetup(FMLClientSetupEvent event){

        EntityRenderers.m_174036_(ModEntities.FIREBALL.get(), FireballRenderer::new);
        EntityRenderers.m_174036_(ModEntities.STICKY_BALL.get(), StickyBallRenderer::new);
    }

    /**
     * Adds the alien, glowing alien and Upgrade armor layers to each player renderer in the skin
     * map. Each entry is cast to PlayerRenderer, so every skin renderer is assumed to be one.
     */
    @OnlyIn(Dist.CLIENT)
    private void addLayers(EntityRenderersEvent.AddLayers event){
        // Layers are added in this order: alien body, then glow, then Upgrade armor.
        Minecraft.m_91087_().m_91290_().getSkinMap().forEach((s,entityRenderer)->{
            ((PlayerRenderer)entityRenderer).m_115326_(new AlienLayer<>((PlayerRenderer)entityRenderer));
            ((PlayerRenderer)entityRenderer).m_115326_(new AlienGlowingLayer<>((PlayerRenderer)entityRenderer));
            ((PlayerRenderer)entityRenderer).m_115326_(new UpgradeArmorLayer<>((PlayerRenderer)entityRenderer));
        });
    }

    /**
     * All five key mappings must be registered here so keyInput and the transformations can
     * compare against their bound keys.
     */
    @OnlyIn(Dist.CLIENT)
    private void registerKeys(RegisterKeyMappingsEvent event){
        event.register(KeyMappings.USE_OMNITRIX);
        event.register(KeyMappings.FLY);
        event.register(KeyMappings.ABILITY1);
        event.register(KeyMappings.ABILITY2);
        event.register(KeyMappings.ABILITY3);
    }

    /**
     * Handles attack and use clicks. On activation tick 9 the click becomes a slam, sent to the
     * server, with the vanilla action cancelled and no hand swing. Otherwise, while an alien is
     * chosen, the click is passed to the transformation.
     */
    @OnlyIn(Dist.CLIENT)
    private void mouseClick(InputEvent.InteractionKeyMappingTriggered event)
    {
        Minecraft.m_91087_().f_91074_.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability->{
            ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
            clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix->{
                // Only the exact value 9 triggers a slam, so clicks at any other point of the
                // activation animation fall through to the alien branch or are ignored.
                if (omnitrix.isActivated() && omnitrix.getActivationTicks() == 9) {
                    PacketHandler.INSTANCE.sendToServer(new SlamOmnitrix());
                    event.setCanceled(true);
                    event.setSwingHand(false);
                }else if(omnitrix.getCurrentAlien() != null){
                    omnitrix.getCurrentTransformation().mouseInput(event, Minecraft.m_91087_().f_91074_);
                }
            });
        });
    }

    /**
     * Routes key presses. The omnitrix key toggles between activating and untransforming on the
     * server, and any other key event goes to the current transformation.
     */
    @OnlyIn(Dist.CLIENT)
    private void keyInput(InputEvent.Key event) {
        // Key events can fire before a player exists (for example on the title screen), so the
        // handler returns early when there is none.
        if(Minecraft.m_91087_().f_91074_ == null)
            return;
        Minecraft.m_91087_().f_91074_.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability -> {
            ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
            clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix -> {
                // Only a GLFW press of the omnitrix key counts. A release or repeat of the same
                // key fails this test and, while an alien is active, reaches the transformation in
                // the else branch.
                if (event.getKey() == KeyMappings.USE_OMNITRIX.getKey().m_84873_() && event.getAction() == GLFW.GLFW_PRESS) {
                    if (omnitrix.getCurrentAlien() == null)
                        PacketHandler.INSTANCE.sendToServer(new ActivateOmnitrix());
                    else
                        PacketHandler.INSTANCE.sendToServer(new Untransform());
                }else if(omnitrix.getCurrentAlien() != null){
                    omnitrix.getCurrentTransformation().input(event,Minecraft.m_91087_().f_91074_);
                }
            });
        });
    }

    /**
     * Runs on each movement input update; movement is fully blocked until transformation progress
     * reaches 25, after which control goes to the transformation.
     */
    @OnlyIn(Dist.CLIENT)
    public void inputUpdate(MovementInputUpdateEvent e) {
        Minecraft.m_91087_().f_91074_.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability -> {
            ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
            clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix -> {

                if (omnitrix.getCurrentAlien() != null) {
                    // Block movement until the transformation has finished
                    if (omnitrix.getTransformationProgressTicks() != 25) {
                        // Each boolean input flag and both float axes are cleared, so no key state
                        // survives into this tick's movement.
                        e.getInput().f_108571_ = false;
                        e.getInput().f_108570_ = false;
                        e.getInput().f_108568_ = false;
                        e.getInput().f_108569_ = false;
                        e.getInput().f_108573_ = false;
                        e.getInput().f_108572_ = false;
                        e.getInput().f_108567_ = 0;
                        e.getInput().f_108566_ = 0;
                    }else{
                        omnitrix.getCurrentTransformation().movementInput(e,Minecraft.m_91087_().f_91074_);
                    }
                }
            });
        });
    }

    /**
     * For the eight vanilla HUD overlays listed, calls m_85836_ on the GUI pose stack and then
     * calls m_252880_ with 0, 50 * activationTicks / 10 and 0. For example, 9 activation ticks
     * gives 45 and 0 ticks gives 0.
     */
    @OnlyIn(Dist.CLIENT)
    private void onPreRenderHUD(RenderGuiOverlayEvent.Pre event)
    {
        // The same alive check and overlay list appear in onPostRenderHUD; the two must stay
        // identical so each pre call has a matching post call for the same overlay.
        if(Minecraft.m_91087_().f_91074_.m_6084_() && (event.getOverlay().id().equals(new ResourceLocation("hotbar")) || event.getOverlay().id().equals(new ResourceLocation("player_health")) || event.getOverlay().id().equals(new ResourceLocation("mount_health")) || event.getOverlay().id().equals(new ResourceLocation("armor_level")) || event.getOverlay().id().equals(new ResourceLocation("air_level")) || event.getOverlay().id().equals(new ResourceLocation("food_level")) || event.getOverlay().id().equals(new ResourceLocation("jump_bar")) || event.getOverlay().id().equals(new ResourceLocation("experience_bar"))))
        {
            // Called before the capability lookup, so it still runs for players with no omnitrix
            // and stays matched with the post handler.
            event.getGuiGraphics().m_280168_().m_85836_();
            Minecraft.m_91087_().f_91074_.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability -> {
                ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix -> {

                    event.getGuiGraphics().m_280168_().m_252880_(0,50*omnitrix.getActivationTicks()/10,0);

                });
            });
        }
    }

    /**
     * Counterpart of onPreRenderHUD: calls m_85849_ on the GUI pose stack for exactly the same
     * overlays and alive condition.
     */
    @OnlyIn(Dist.CLIENT)
    private void onPostRenderHUD(RenderGuiOverlayEvent.Post event)
    {
        if(Minecraft.m_91087_().f_91074_.m_6084_() && (event.getOverlay().id().equals(new ResourceLocation("hotbar")) || event.getOverlay().id().equals(new ResourceLocation("player_health")) || event.getOverlay().id().equals(new ResourceLocation("mount_health")) || event.getOverlay().id().equals(new ResourceLocation("armor_level")) || event.getOverlay().id().equals(new ResourceLocation("air_level")) || event.getOverlay().id().equals(new ResourceLocation("food_level")) || event.getOverlay().id().equals(new ResourceLocation("jump_bar")) || event.getOverlay().id().equals(new ResourceLocation("experience_bar"))))
        {
            event.getGuiGraphics().m_280168_().m_85849_();
        }
    }

    /**
     * Before a player renders: during a transformation (progress 1 to 24) it draws rays around
     * them; once an alien is active it calls m_8009_(false) on the renderer's model, which
     * postRenderPlayer resets to true after every player render.
     */
    @OnlyIn(Dist.CLIENT)
    private void preRenderPlayer(RenderPlayerEvent.Pre event){
        event.getEntity().getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability->{
            ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
            clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix->{

                if(omnitrix.getTransformationProgressTicks() > 0 && omnitrix.getTransformationProgressTicks() < 25){
                    // Ray length is progress * 5, so progress 10 gives 50. The colour arguments
                    // give 255, 0, 0 when no alien is set and 0, 255, 0 when one is set.
                    RenderUtil.renderDragonRays(80,omnitrix.getTransformationProgressTicks()*5,event.getPartialTick(),200,1,3,1.5f,0,event.getEntity().m_20191_().m_82376_()/2,0,omnitrix.getCurrentAlien() == null ? 255 : 0,omnitrix.getCurrentAlien() != null ? 255 : 0,0,event.getMultiBufferSource(),event.getPoseStack());

                } else if (omnitrix.getCurrentAlien() != null) {
                    event.getRenderer().m_7200_().m_8009_(false);
                }

            });

        });

        // When the entity returned by m_146895_ is a player wearing an Upgrade transformation, the
        // same m_8009_(false) call is made for the rendered player.
        if(event.getEntity().m_146895_() != null && event.getEntity().m_146895_() instanceof Player){
            event.getEntity().m_146895_().getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability->{
                ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix->{
                    // instanceof already fails on null, so the explicit null check only repeats
                    // that guard.
                    if(omnitrix.getCurrentTransformation() != null && omnitrix.getCurrentTransformation() instanceof Upgrade.UpgradeTransformation){
                        event.getRenderer().m_7200_().m_8009_(false);
                    }
                });
            });
        }
    }

    /**
     * Runs after every player render and always passes true, undoing any false set in
     * preRenderPlayer so the next render starts from the default.
     */
    @OnlyIn(Dist.CLIENT)
    private void postRenderPlayer(RenderPlayerEvent.Post event){
        event.getRenderer().m_7200_().m_8009_(true);
    }

    /**
     * While an alien is active, cancels the vanilla first-person arm and draws the matching arm
     * bone of the alien's baked GeckoLib model instead.
     */
    @OnlyIn(Dist.CLIENT)
    private void renderArm(RenderArmEvent event){
        Minecraft.m_91087_().f_91074_.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability->{
            ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
            clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix->{
                if(omnitrix.getCurrentAlien() != null)
                {
                    event.setCanceled(true);
                    // A new provider is built for each arm render and asked for the baked model of
                    // the current alien's model resource.
                    AlienModelProvider alienModelProvider = new AlienModelProvider();
                    BakedGeoModel model = alienModelProvider.getBakedModel(omnitrix.getCurrentAlien().getAlienModel());

                    event.getPoseStack().m_85836_();
                    GeoBone bone;
                    // Each arm gets its own bone, a mirrored translation on the first axis (-0.5
                    // or 0.5) and a mirrored Y rotation (-90 or 90 degrees).
                    if(event.getArm() == HumanoidArm.RIGHT){
                        bone = model.getBone("armorRightArm").get();

                        event.getPoseStack().m_85837_(-0.5,-1.5,0.25);
                        bone.setRotY((float) Math.toRadians(-90));

                    }else{
                        bone = model.getBone("armorLeftArm").get();
                        event.getPoseStack().m_85837_(0.5,-1.5,0.25);
                        bone.setRotY((float) Math.toRadians(90));
                    }

                    if(bone != null)
                    {

                        // Every arm bone is tilted 200 degrees about X before drawing, whichever
                        // side it is on.
                        bone.setRotX((float) Math.toRadians(200));

                        // Draws the bone with the transformation's normal texture, full white
                        // colour and full alpha, using the event's packed light.
                        RenderUtil.renderGeoBone(event.getPoseStack(), omnitrix.getCurrentTransformation(), bone,null,null,
                                event.getMultiBufferSource().m_6299_(RenderType.m_110473_(alienModelProvider.getTextureResource(omnitrix.getCurrentTransformation()))),
                                Minecraft.m_91087_().getPartialTick(), event.getPackedLight(), OverlayTexture.f_118083_,1f,1f,
                                1f,1f);
                        // Glowing aliens get a second pass with a glow mask texture derived from
                        // the main path: ".png" becomes "_glowmask.png" and "_timeout" is removed,
                        // so "textures/a_timeout.png" becomes "textures/a_glowmask.png".
                        if (omnitrix.getCurrentAlien().isGlowingAlien()) {
                            RenderUtil.renderGeoBone(event.getPoseStack(), omnitrix.getCurrentTransformation(), bone,null,null,
                                    event.getMultiBufferSource().m_6299_(RenderType.m_110488_(new ResourceLocation(alienModelProvider.getTextureResource(omnitrix.getCurrentTransformation()).m_135827_(), alienModelProvider.getTextureResource(omnitrix.getCurrentTransformation()).m_135815_().replace(".png", "_glowmask.png").replace("_timeout","")))),
                                    Minecraft.m_91087_().getPartialTick(), event.getPackedLight(), OverlayTexture.f_118083_,1f,1f,
                                    1f,1f);

                        }
                    }
                    // Balances the m_85836_ call made before the bone was chosen; both run in the
                    // same alien branch.
                    event.getPoseStack().m_85849_();

                }
            });
        });
    }

    /**
     * While the omnitrix is activated, or its activation ticks are nonzero, the vanilla hand
     * render is cancelled and both arms are drawn by RenderUtil.
     */
    @OnlyIn(Dist.CLIENT)
    private void renderHand(RenderHandEvent event)
    {
        Minecraft.m_91087_().f_91074_.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability->{
            ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
            clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix->{
                // Checking activation ticks keeps the custom arms visible while the activation
                // animation counts back toward zero.
                if(omnitrix.isActivated() || omnitrix.getActivationTicks() != 0)
                {
                    event.setCanceled(true);
                    event.getPoseStack().m_85836_();
                    // Right and left arms are drawn in turn within one pose-stack block, each
                    // receiving the wrist stack and the slam state.
                    RenderUtil.renderArm(event.getPoseStack(),event.getMultiBufferSource(),event.getPackedLight(),HumanoidArm.RIGHT,omnitrix.getSlammingTicks(),omnitrix.isSlamming(), clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()),omnitrix);
                    RenderUtil.renderArm(event.getPoseStack(),event.getMultiBufferSource(),event.getPackedLight(),HumanoidArm.LEFT,omnitrix.getSlammingTicks(),omnitrix.isSlamming(), clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()),omnitrix);
                    event.getPoseStack().m_85849_();

                }

            });

        });
    }

    /**
     * While the omnitrix is activated, mouse scrolling is taken from the game and may cycle the
     * alien selection on the server.
     */
    @OnlyIn(Dist.CLIENT)
    private void scrollMouse(InputEvent.MouseScrollingEvent event){
        Minecraft.m_91087_().f_91074_.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability->{
            ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
            clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix->{
                if(omnitrix.isActivated())
                {
                    if(omnitrix.canScroll())
                        PacketHandler.INSTANCE.sendToServer(new ScrollOmnitrix(event.getScrollDelta() > 0 ? 1: -1));
                    // Cancelled even when canScroll() is false, so scrolling never reaches vanilla
                    // handling while the omnitrix is activated.
                    event.setCanceled(true);
                }
            });
        });
    }

    /**
     * Registered on both sides, but its body runs only on the physical client. When a player joins
     * a level whose m_5776_ check passes, it adds their light and reapplies the current
     * transformation's attributes.
     */
    private void playerEnterWorld(EntityJoinLevelEvent event){
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ()->{
            if(event.getLevel().m_5776_() && event.getEntity() instanceof Player){
                ShimmerUtil.addLight((Player) event.getEntity());
                event.getEntity().getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability -> {
                    ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                    clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix -> {
                        if(omnitrix.getCurrentTransformation() != null){
                            omnitrix.getCurrentTransformation().applyAttributes((Player) event.getEntity());

                        }
                    });
                });
            }
        });

    }

    /**
     * Runs when something mounts or dismounts the entity being mounted. On a dismount from a
     * wearer with a transformation, it is cancelled only for a Stinkfly whose transformation
     * reports that dismounting is not allowed.
     */
    private void canDismount(EntityMountEvent event){
        event.getEntityBeingMounted().getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability->{
            ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
            clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix->{
                if(omnitrix.getCurrentTransformation() != null && !event.isMounting())
                {
                    // setCanceled is passed the full result, so any other case clears the cancel
                    // flag. The Stinkfly cast runs only when the instanceof check before &&
                    // succeeds.
                    event.setCanceled(omnitrix.getCurrentAlien() instanceof Stinkfly && !((Stinkfly.StinkflyTransformation)omnitrix.getCurrentTransformation()).canDismount());
                }
            });
        });
    }

    /**
     * Lets the current transformation decide breathing for any living entity carrying the
     * capability, not only players.
     */
    private void canBreath(LivingBreatheEvent event){
        event.getEntity().getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability->{
            ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
            clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix->{
                if(omnitrix.getCurrentTransformation() != null)
                {
                    omnitrix.getCurrentTransformation().canBreath(event);
                }
            });
        });
    }


    /**
     * Passes attacks on players to the current transformation before damage is applied, so it can
     * respond through the event.
     */
    private void playerHurt(LivingAttackEvent event){
        if(event.getEntity() != null && event.getEntity() instanceof Player){
            event.getEntity().getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability->{
                ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix->{
                    if(omnitrix.getCurrentTransformation() != null)
                    {
                        omnitrix.getCurrentTransformation().onHurt(event);
                    }
                });
            });
        }
    }

    /**
     * Only the END phase runs tick(), so the tick rate is worked out once per player per tick,
     * after that player's own update.
     */
    private void playerTick(TickEvent.PlayerTickEvent event){
        if(event.player != null && event.phase == TickEvent.Phase.END)
        tick(event.player,event.side);
    }

    /**
     * Advances the omnitrix state for each player every living tick on both sides; on the client
     * it also moves the player's light to match.
     */
    private void livingTick(LivingEvent.LivingTickEvent event){

        if(event.getEntity() != null && event.getEntity() instanceof Player){
            event.getEntity().getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability->{
                ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix->{
                    omnitrix.tick((Player) event.getEntity());
                });
            });

            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->ShimmerUtil.updateLightPos((Player) event.getEntity()));
        }
    }
    /**
     * Passes right clicks on entities to the current transformation, for any player with an
     * omnitrix transformation.
     */
    private void playerInteract(PlayerInteractEvent.EntityInteract event){
        if(event.getEntity() != null)
        {
            event.getEntity().getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability->{
                ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix->{
                    if(omnitrix.getCurrentTransformation() != null)
                        omnitrix.getCurrentTransformation().playerInteract(event);
                });
            });
        }
    }

    /**
     * Lets the current alien change a player's size when the size event fires, using the
     * transformation for its state.
     */
    private void changePlayerHitbox(EntityEvent.Size event){
        if(event.getEntity() != null && event.getEntity() instanceof Player){
            event.getEntity().getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability->{
                ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix->{
                    if(omnitrix.getCurrentTransformation() != null){
                        omnitrix.getCurrentTransformation().getAlien().updateBoundingBoxes(omnitrix.getCurrentTransformation(),event);
                    }
                });
            });
        }
    }


    /**
     * Places the prototype item only in the mod's own creative tab.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if(event.getTab() ==ModTabs.BEN10.get())
            event.accept(ModItems.PROTOTYPE);
    }

    /**
     * Sets up the packet channel during common setup; the packets sent by the client handlers
     * depend on it.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        PacketHandler.init();

    }
}
