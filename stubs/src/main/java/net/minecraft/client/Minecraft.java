// Stand-in for net.minecraft.client.Minecraft (Minecraft 1.20.1): the one client instance; no window, no rendering, no connection.
package net.minecraft.client;

import com.mojang.authlib.minecraft.BanDetails;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    private final ResourceManager resourceManager = new ClasspathResourceManager("assets");
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    /** gameRenderer */
    public final GameRenderer f_91063_;
    /** gui */
    public final Gui f_91065_;
    /** mouseHandler */
    public final MouseHandler f_91067_ = new MouseHandler();
    /** keyboardHandler */
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    /** gameDirectory */
    public final File f_91069_ = new File(".");
    /** particleEngine */
    public final ParticleEngine f_91061_ = new ParticleEngine();
    /** gameMode: none without a connection */
    public MultiPlayerGameMode f_91072_;
    /** cameraEntity */
    public Entity f_91075_;
    /** crosshairPickEntity */
    public Entity f_91076_;
    /** hitResult */
    public HitResult f_91077_;
    /** timer */
    public final Timer f_90991_ = new Timer(20.0F, 0L);

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(this);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final LanguageManager languageManager = new LanguageManager(f_91066_.f_92075_);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ItemColors itemColors = new ItemColors();
    private Overlay overlay;
    private boolean paused;
    private boolean running = true;

    private Minecraft() {
        this.f_91063_ = new GameRenderer(this);
        this.f_91065_ = new Gui(this);
    }

    /** getInstance */
    public static synchronized Minecraft m_91087_() {
        // Created on first call here, while Minecraft's getInstance only returns the instance its
        // constructor stored at startup.
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** setScreen: the old screen is removed, the new one initialised at the window's gui-scaled size */
    public void m_91152_(Screen screen) {
        if (this.f_91080_ != null) {
            this.f_91080_.m_7861_();
        }
        this.f_91080_ = screen;
        // A null screen only clears the field here, whereas Minecraft opens the title screen when
        // no level is loaded and grabs the mouse again.
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getCameraEntity */
    public Entity m_91288_() {
        return f_91075_;
    }

    /** setCameraEntity */
    public void m_91118_(Entity entity) {
        this.f_91075_ = entity;
    }

    /** getFrameTime: partial tick; no frames run here */
    public float m_91296_() {
        // Always 0 here, while Minecraft returns the fraction of a tick that has passed since the
        // last game tick.
        return 0.0F;
    }

    /** isPaused */
    public boolean m_91104_() {
        return paused;
    }

    /** isWindowActive */
    public boolean m_91302_() {
        // Always false here; Minecraft reports whether its window has focus.
        return false;
    }

    /** isDemo */
    public boolean m_91400_() {
        // Always false here; Minecraft returns whether it was started in demo mode.
        return false;
    }

    /** stop */
    public void m_91395_() {
        running = false;
    }

    /** getOverlay */
    public Overlay m_91265_() {
        return overlay;
    }

    /** multiplayerBan: no account service here */
    public BanDetails m_239210_() {
        return null;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getMusicManager */
    public MusicManager m_91397_() {
        return musicManager;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** getItemRenderer */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getModelManager */
    public ModelManager m_91304_() {
        return modelManager;
    }

    /** getEntityModels */
    public EntityModelSet m_167973_() {
        return entityModels;
    }

    /** getLanguageManager */
    public LanguageManager m_91102_() {
        return languageManager;
    }

    /** getBlockEntityRenderDispatcher */
    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    /** Forge: getItemColors */
    public ItemColors getItemColors() {
        return itemColors;
    }

    /** Forge: getPartialTick */
    public float getPartialTick() {
        return m_91296_();
    }

    /** execute: runs the task now; this stand-in has no separate render thread */
    public void execute(Runnable task) {
        // Minecraft queues a task sent from another thread so that it runs later on its main
        // thread.
        task.run();
    }

    /** getResourceManager: the client's assets on the class path */
    public ResourceManager m_91098_() {
        return resourceManager;
    }
}
