/*
 * Runs a tabbed admin editor for creating or changing one custom NPC. The constructor copies a
 * NYDOCustomNpcConfig into plain fields, each tab rebuilds only its own widgets from those fields,
 * and currentConfig builds a fresh config from them for the live preview and for every server
 * request. Edit boxes are discarded on each rebuild, so typed text is copied into string fields by
 * snapshotTextFields before any rebuild or switch to a child screen. Child screens hand their
 * choice back through callbacks that mark the editor dirty. Save, clone, delete and preset actions
 * send network messages and set saving, and the handle…Result methods clear it when the server
 * replies.
 */
package net.quavivel.client.gui;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.ai.NYDOAITaijutsuCatalog;
import net.quavivel.customnpc.NYDOCustomNpcAiMode;
import net.quavivel.customnpc.NYDOCustomNpcConfig;
import net.quavivel.customnpc.NYDOCustomNpcInventoryConfig;
import net.quavivel.customnpc.NYDOCustomNpcJutsuSelection;
import net.quavivel.customnpc.NYDOCustomNpcModelRegistry;
import net.quavivel.customnpc.NYDOCustomNpcMovementMode;
import net.quavivel.customnpc.NYDOCustomNpcNetwork;
import net.quavivel.customnpc.NYDOCustomNpcRank;
import net.quavivel.customnpc.NYDOCustomNpcRespawnMode;
import net.quavivel.customnpc.NYDOCustomNpcRole;
import net.quavivel.customnpc.NYDOCustomNpcVisualConfig;
import net.quavivel.customnpc.NYDOCustomNpcVisualMode;
import net.quavivel.entity.EntityNYDOCustomNpc;
import net.quavivel.mission.NYDOMissionNpcTargets;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.shop.NinjaShopType;

/**
 * Keeps all editing state in its own fields rather than in the widgets, because the widgets are
 * rebuilt whenever the tab, a choice or a server result changes.
 */
public final class NYDOCustomNpcEditorScreen extends Screen {
    /**
     * Panel size in pixels. panelX and panelY place a 720 by 410 panel, and every widget and
     * drawing offset below is measured from its top-left corner.
     */
    private static final int PANEL_WIDTH = 720;
    private static final int PANEL_HEIGHT = 410;
    /**
     * Left edge of the middle content card, relative to the panel. Section widgets start 18 px
     * inside it, at cx + 18.
     */
    private static final int CONTENT_X = 174;
    private static final int CONTENT_WIDTH = 330;
    /**
     * The preview card spans 518 to 704 across the panel, which leaves 16 px before the right edge
     * at 720.
     */
    private static final int PREVIEW_X = 518;
    private static final int PREVIEW_WIDTH = 186;

    /**
     * Declaration order sets the tab order from top to bottom, the order in which allValid and
     * firstValidationKey check sections, and the order in which blocks fill the header progress
     * bar. key completes translation keys such as …step.<key>, …section.<key> and
     * …validation.<key>, and accent colours the section title.
     */
    private enum Section {
        IDENTITY("identity", 0xFF43AFAE),
        MODEL("model", 0xFFD8A447),
        BEHAVIOR("behavior", 0xFF3E789D),
        MOVEMENT("movement", 0xFF3D8A64),
        COMBAT("combat", 0xFFC9675D),
        INVENTORY("inventory", 0xFF43AFAE),
        STATS("stats", 0xFFD8A447);

        private final String key;
        private final int accent;

        Section(String key, int accent) {
            this.key = key;
            this.accent = accent;
        }
    }

    /**
     * Editor position. It is the starting home when the config has no custom home, the fallback
     * for unparseable home coordinates, the target of the "use editor position" button, and it is
     * sent with every save.
     */
    private final BlockPos position;
    /**
     * Tab buttons keyed by section. The map is refilled on every rebuild so that updateNavigation
     * can restyle the tabs without a rebuild.
     */
    private final Map<Section, NYDOAdminButton> navigation = new EnumMap<>(Section.class);

    /**
     * Negative while the NPC does not exist yet. handleSaveResult replaces it with the id the
     * server confirms, which enables clone, delete and dialogue assignment.
     */
    private int entityId;
    private Section section = Section.IDENTITY;
    private NYDOCustomNpcAiMode aiMode;
    private NYDOCustomNpcRole role;
    private NYDOCustomNpcRank rank;
    private ResourceLocation modelId;
    private NYDOCustomNpcVisualMode visualMode;
    private ResourceLocation visualEntityTypeId;
    private ResourceLocation geoModel;
    private ResourceLocation geoAnimation;
    /**
     * Animation clip names for the resource-based visual mode. The three animation boxes write
     * these strings directly.
     */
    private String idleAnimation;
    private String walkAnimation;
    private String attackAnimation;
    private NinjaShopType shopType;
    private ResourceLocation customShopId;
    private String taijutsuStyleId;
    private List<NYDOCustomNpcJutsuSelection> jutsuLoadout;
    private NYDOCustomNpcInventoryConfig inventoryConfig;
    private NYDOCustomNpcMovementMode movementMode;
    private NYDOCustomNpcRespawnMode respawnMode;
    /**
     * Text mirrors of the edit boxes, kept across rebuilds and child screens. Numbers stay as raw
     * text until currentConfig or the validators parse them, so an invalid entry can still be
     * shown and flagged.
     */
    private String nameValue;
    private String textureValue;
    private String factionValue;
    private String scaleValue;
    private String healthValue;
    private String chakraValue;
    private String combatRegenValue;
    private String idleRegenValue;
    private String healthRegenValue;
    private String homeXValue;
    private String homeYValue;
    private String homeZValue;
    private String homeRadiusValue;
    private String respawnDelayValue;
    /**
     * A box exists only while its section is on screen and is null otherwise. snapshotTextFields
     * skips the null ones.
     */
    private EditBox nameField;
    private EditBox textureField;
    private EditBox scaleField;
    private EditBox healthField;
    private EditBox chakraField;
    private EditBox combatRegenField;
    private EditBox idleRegenField;
    private EditBox healthRegenField;
    private EditBox homeXField;
    private EditBox homeYField;
    private EditBox homeZField;
    private EditBox homeRadiusField;
    private EditBox respawnDelayField;
    private EditBox idleAnimationField;
    private EditBox walkAnimationField;
    private EditBox attackAnimationField;
    /**
     * Reassigned by addFooter on every rebuild, so updateActionState always styles the buttons
     * that are currently shown.
     */
    private NYDOAdminButton saveButton;
    private NYDOAdminButton cloneButton;
    private NYDOAdminButton deleteButton;
    private NYDOAdminButton shopButton;
    /**
     * Client-side entity created once, when a level is available. It is reused across rebuilds and
     * reconfigured by renderPreview.
     */
    private EntityNYDOCustomNpc previewNpc;
    /**
     * Last config applied to previewNpc. When it is null, renderPreview must reapply the config.
     */
    private NYDOCustomNpcConfig previewConfig;
    /**
     * Set by any edit and cleared only by a successful save result.
     */
    private boolean dirty;
    /**
     * True while a request is waiting for its server reply. It disables Save, Clone and Delete and
     * blocks closing.
     */
    private boolean saving;
    /**
     * Once set, m_7379_ closes without asking about unsaved changes again.
     */
    private boolean closeConfirmed;
    private boolean statusSuccess;
    /**
     * Translation key for the footer message. An empty key lets drawFooterStatus choose a message
     * from the editor state, and markDirty clears it so an old result is not shown after an edit.
     */
    private String statusKey = "";

    /**
     * Copies every value out of the config, so the config object itself is never edited. Most
     * numbers become text through format. Scale uses Float.toString instead and always shows a
     * decimal, for example "1.0".
     */
    public NYDOCustomNpcEditorScreen(int entityId, BlockPos position, NYDOCustomNpcConfig config) {
        super(Component.m_237115_(entityId < 0
            ? "gui.quavivel.nydo_custom_npc.create"
            : "gui.quavivel.nydo_custom_npc.edit"));
        this.entityId = entityId;
        this.position = position.m_7949_();
        aiMode = config.aiMode();
        role = config.role();
        rank = config.rank();
        modelId = config.modelId();
        visualMode = config.visual().mode();
        visualEntityTypeId = config.visual().entityTypeId();
        geoModel = config.visual().geoModel();
        geoAnimation = config.visual().geoAnimation();
        idleAnimation = config.visual().idleAnimation();
        walkAnimation = config.visual().walkAnimation();
        attackAnimation = config.visual().attackAnimation();
        shopType = config.shopType();
        customShopId = config.customShopId();
        taijutsuStyleId = config.taijutsuStyleId();
        jutsuLoadout = config.jutsuLoadout();
        inventoryConfig = config.inventory();
        movementMode = config.movementMode();
        respawnMode = config.respawnMode();
        nameValue = config.name();
        textureValue = config.texture().toString();
        factionValue = config.factionId().toString();
        scaleValue = Float.toString(config.scale());
        healthValue = format(config.maxHealth());
        chakraValue = format(config.chakraCapacity());
        combatRegenValue = format(config.combatChakraRegen());
        idleRegenValue = format(config.idleChakraRegen());
        healthRegenValue = format(config.healthRegenPerSecond());
        // Without a custom home, the home boxes start at the editor position, so saving without
        // changes stores that position as the home.
        BlockPos home = config.customHome() ? config.homePosition() : position;
        homeXValue = Integer.toString(home.m_123341_());
        homeYValue = Integer.toString(home.m_123342_());
        homeZValue = Integer.toString(home.m_123343_());
        homeRadiusValue = format(config.homeRadius());
        respawnDelayValue = Integer.toString(config.respawnDelaySeconds());
    }

    /**
     * Builds the whole widget set for the current section from the state fields; rebuild calls it
     * after clearing the widgets. navigation and the box references are cleared first because the
     * old widgets are gone. The footer must be added before updateActionState, which styles
     * saveButton, cloneButton and deleteButton.
     */
    @Override
    protected void m_7856_() {
        int x = panelX();
        int y = panelY();
        navigation.clear();
        forgetFields();
        addNavigation(x, y);

        switch (section) {
            case IDENTITY -> initIdentity(x, y);
            case MODEL -> initModel(x, y);
            case BEHAVIOR -> initBehavior(x, y);
            case MOVEMENT -> initMovement(x, y);
            case COMBAT -> initCombat(x, y);
            case INVENTORY -> initInventory(x, y);
            case STATS -> initStats(x, y);
        }
        addFooter(x, y);

        // The preview entity is created only once and only when a level exists. Later rebuilds
        // keep the same entity.
        if (previewNpc == null && f_96541_ != null && f_96541_.f_91073_ != null) {
            previewNpc = new EntityNYDOCustomNpc(f_96541_.f_91073_);
        }
        // Gives the new tabs their selection and validity markers, and the new buttons their
        // enabled state.
        updateNavigation();
        updateActionState();
    }

    /**
     * Stacks one tab per section, 42 px apart, starting at y + 64. With seven sections the last
     * tab ends at y + 350 (64 + 6 × 42 + 34).
     */
    private void addNavigation(int x, int y) {
        int index = 0;
        for (Section value : Section.values()) {
            Section target = value;
            NYDOAdminButton button = button(
                x + 16, y + 64 + index * 42, 142, 34,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.step." + value.key),
                ignored -> selectSection(target),
                NYDOAdminButton.Style.TAB
            );
            button.setSelected(section == value);
            navigation.put(value, button);
            index++;
        }
    }

    /**
     * Places five 88 px action buttons 6 px apart along y + 372, then the larger Save and Close
     * buttons. Only clone, delete and save are stored in fields, because updateActionState enables
     * and disables them.
     */
    private void addFooter(int x, int y) {
        button(x + 16, y + 372, 88, 22,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.preset_save"),
            ignored -> presetAction(NYDOCustomNpcNetwork.PresetAction.SAVE),
            NYDOAdminButton.Style.SECONDARY);
        button(x + 110, y + 372, 88, 22,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.preset_export"),
            ignored -> presetAction(NYDOCustomNpcNetwork.PresetAction.EXPORT),
            NYDOAdminButton.Style.SECONDARY);
        button(x + 204, y + 372, 88, 22,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.preset_import"),
            ignored -> presetAction(NYDOCustomNpcNetwork.PresetAction.IMPORT),
            NYDOAdminButton.Style.SECONDARY);
        cloneButton = button(x + 298, y + 372, 88, 22,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.clone"),
            ignored -> cloneNpc(),
            NYDOAdminButton.Style.SECONDARY);
        deleteButton = button(x + 392, y + 372, 88, 22,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.delete"),
            ignored -> confirmDelete(),
            NYDOAdminButton.Style.DANGER);
        saveButton = button(x + 498, y + 368, 98, 28,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.save"),
            ignored -> save(),
            NYDOAdminButton.Style.SUCCESS);
        // Close goes through m_7379_, so the saving lock and the unsaved-changes prompt also apply
        // to this button.
        button(x + 602, y + 368, 102, 28,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.close"),
            ignored -> m_7379_(),
            NYDOAdminButton.Style.DANGER);
    }

    /**
     * Limits the name to 48 characters, the texture text to 256 and the scale to 8.
     */
    private void initIdentity(int x, int y) {
        int cx = x + CONTENT_X;
        nameField = field(cx + 18, y + 104, 294, nameValue, 48);
        textureField = field(cx + 18, y + 158, 294, textureValue, 256);
        button(cx + 18, y + 184, 294, 24,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.browse_textures"),
            ignored -> {
                // The browser replaces this screen, so the typed name and scale are saved to their
                // string fields first. The chosen texture comes back through setTexture.
                snapshotTextFields();
                f_96541_.m_91152_(new NYDOCustomNpcTextureBrowserScreen(
                    this,
                    ResourceLocation.m_135820_(textureValue),
                    this::setTexture
                ));
            },
            NYDOAdminButton.Style.PRIMARY);
        scaleField = field(cx + 18, y + 238, 140, scaleValue, 8);
    }

    /**
     * Draws one choice button per visual mode, 100 px apart, then only the controls for the
     * selected mode.
     */
    private void initModel(int x, int y) {
        int cx = x + CONTENT_X;
        int buttonWidth = 94;
        for (int i = 0; i < NYDOCustomNpcVisualMode.values().length; i++) {
            NYDOCustomNpcVisualMode mode = NYDOCustomNpcVisualMode.values()[i];
            NYDOAdminButton button = button(
                cx + 18 + i * 100, y + 100, buttonWidth, 32, visualModeShortLabel(mode),
                ignored -> {
                    visualMode = mode;
                    markDirty();
                    rebuild();
                },
                NYDOAdminButton.Style.CHOICE);
            button.setSelected(visualMode == mode);
        }

        // NYDO_MODEL cycles through the model registry. REGISTERED_ENTITY picks an entity type in
        // a child screen. Any other mode shows the geo model and animation pickers and the three
        // clip-name boxes.
        if (visualMode == NYDOCustomNpcVisualMode.NYDO_MODEL) {
            addCycleRow(cx + 18, y + 166, 294, modelLabel(), () -> cycleModel(-1), () -> cycleModel(1));
        } else if (visualMode == NYDOCustomNpcVisualMode.REGISTERED_ENTITY) {
            button(cx + 18, y + 166, 294, 26,
                Component.m_237110_("gui.quavivel.nydo_custom_npc.entity_type", visualEntityTypeId),
                ignored -> f_96541_.m_91152_(new NYDOCustomNpcEntityModelScreen(this, visualEntityTypeId, id -> {
                    visualEntityTypeId = id;
                    markDirty();
                    f_96541_.m_91152_(this);
                })),
                NYDOAdminButton.Style.PRIMARY);
        } else {
            button(cx + 18, y + 148, 294, 24,
                Component.m_237110_("gui.quavivel.nydo_custom_npc.geo_model", geoModel),
                ignored -> openResourceBrowser("gui.quavivel.nydo_custom_npc.geo_models", "geo", ".geo.json", id -> geoModel = id),
                NYDOAdminButton.Style.PRIMARY);
            button(cx + 18, y + 178, 294, 24,
                Component.m_237110_("gui.quavivel.nydo_custom_npc.geo_animation", geoAnimation),
                ignored -> openResourceBrowser("gui.quavivel.nydo_custom_npc.geo_animations", "animations", ".animation.json", id -> geoAnimation = id),
                NYDOAdminButton.Style.PRIMARY);
            idleAnimationField = field(cx + 18, y + 238, 92, idleAnimation, 96);
            walkAnimationField = field(cx + 119, y + 238, 92, walkAnimation, 96);
            attackAnimationField = field(cx + 220, y + 238, 92, attackAnimation, 96);
        }
    }

    /**
     * Builds the AI-mode pair, the role choices, the rank cycle, the faction and dialogue buttons,
     * and the shop controls for traders.
     */
    private void initBehavior(int x, int y) {
        int cx = x + CONTENT_X;
        NYDOAdminButton nydo = button(cx + 18, y + 100, 142, 30,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.ai.nydo"),
            ignored -> setAiMode(NYDOCustomNpcAiMode.NYDO),
            NYDOAdminButton.Style.CHOICE);
        NYDOAdminButton vanilla = button(cx + 170, y + 100, 142, 30,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.ai.vanilla"),
            ignored -> setAiMode(NYDOCustomNpcAiMode.VANILLA),
            NYDOAdminButton.Style.CHOICE);
        nydo.setSelected(aiMode == NYDOCustomNpcAiMode.NYDO);
        vanilla.setSelected(aiMode == NYDOCustomNpcAiMode.VANILLA);

        int roleWidth = 94;
        // Places one role button per constant, 100 px apart. Picking a role rebuilds, because the
        // TRADER role adds or removes the shop row.
        for (int i = 0; i < NYDOCustomNpcRole.values().length; i++) {
            NYDOCustomNpcRole value = NYDOCustomNpcRole.values()[i];
            NYDOAdminButton roleChoice = button(
                cx + 18 + i * 100, y + 152, roleWidth, 28,
                enumLabel("role", value.name()),
                ignored -> {
                    role = value;
                    markDirty();
                    rebuild();
                },
                NYDOAdminButton.Style.CHOICE);
            roleChoice.setSelected(role == value);
        }
        addCycleRow(cx + 18, y + 208, 294, rankLabel(), () -> cycleRank(-1), () -> cycleRank(1));
        button(cx + 18, y + 250, 294, 26, factionLabel(),
            ignored -> openFactionLibrary(), NYDOAdminButton.Style.PRIMARY);
        button(cx + 18, y + 290, 294, 26,
            Component.m_237115_("gui.quavivel.nydo_binding.configure_for_npc"),
            ignored -> openDialogueAssignment(), NYDOAdminButton.Style.SUCCESS);
        // Shop controls appear only for traders. The centre of the cycle row is kept as shopButton
        // so updateActionState can enable it.
        if (role == NYDOCustomNpcRole.TRADER) {
            shopButton = addCycleRow(cx + 18, y + 330, 190, shopLabel(),
                () -> cycleShop(-1), () -> cycleShop(1));
            button(cx + 216, y + 330, 96, 26,
                Component.m_237115_("gui.quavivel.nydo_shop.library_short"),
                ignored -> openShopLibrary(), NYDOAdminButton.Style.PRIMARY);
        }
    }

    /**
     * Combat has a taijutsu style cycle and a button whose label summarises the jutsu loadout; the
     * loadout itself is edited in a child screen.
     */
    private void initCombat(int x, int y) {
        int cx = x + CONTENT_X;
        addCycleRow(cx + 18, y + 112, 294, taijutsuLabel(),
            () -> cycleTaijutsu(-1), () -> cycleTaijutsu(1));
        button(cx + 18, y + 164, 294, 34, jutsuLabel(),
            ignored -> openJutsuEditor(), NYDOAdminButton.Style.PRIMARY);
    }

    /**
     * The inventory is edited entirely in a child screen, and its callback replaces
     * inventoryConfig as a whole.
     */
    private void initInventory(int x, int y) {
        int cx = x + CONTENT_X;
        button(cx + 18, y + 120, 294, 40,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.open"),
            ignored -> f_96541_.m_91152_(new NYDOCustomNpcInventoryScreen(this, inventoryConfig, value -> {
                inventoryConfig = value;
                markDirty();
            })), NYDOAdminButton.Style.PRIMARY);
    }

    /**
     * The home X and Z boxes accept 12 characters and Y accepts 8. Validation later limits them to
     * ±30,000,000 and ±2048.
     */
    private void initMovement(int x, int y) {
        int cx = x + CONTENT_X;
        int width = 94;
        for (int i = 0; i < NYDOCustomNpcMovementMode.values().length; i++) {
            NYDOCustomNpcMovementMode mode = NYDOCustomNpcMovementMode.values()[i];
            NYDOAdminButton choice = button(cx + 18 + i * 100, y + 104, width, 30, movementLabel(mode), ignored -> {
                movementMode = mode;
                markDirty();
                rebuild();
            }, NYDOAdminButton.Style.CHOICE);
            choice.setSelected(movementMode == mode);
        }
        homeXField = field(cx + 18, y + 174, 90, homeXValue, 12);
        homeYField = field(cx + 120, y + 174, 90, homeYValue, 8);
        homeZField = field(cx + 222, y + 174, 90, homeZValue, 12);
        homeRadiusField = field(cx + 18, y + 230, 140, homeRadiusValue, 8);
        button(cx + 170, y + 228, 142, 26,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.use_editor_position"),
            ignored -> useEditorPosition(), NYDOAdminButton.Style.PRIMARY);
        // A single toggle: NEVER becomes TIMED and any other mode becomes NEVER. Its label names
        // the current mode, and it is highlighted while the mode is TIMED.
        NYDOAdminButton respawn = button(cx + 18, y + 274, 140, 26,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.respawn."
                + respawnMode.name().toLowerCase(Locale.ROOT)), ignored -> {
            respawnMode = respawnMode == NYDOCustomNpcRespawnMode.NEVER
                ? NYDOCustomNpcRespawnMode.TIMED
                : NYDOCustomNpcRespawnMode.NEVER;
            markDirty();
            rebuild();
        }, NYDOAdminButton.Style.CHOICE);
        respawn.setSelected(respawnMode == NYDOCustomNpcRespawnMode.TIMED);
        respawnDelayField = field(cx + 170, y + 274, 142, respawnDelayValue, 6);
    }

    /**
     * Stats boxes accept 16 characters each. Their ranges are enforced only by sectionValid.
     */
    private void initStats(int x, int y) {
        int cx = x + CONTENT_X;
        healthField = field(cx + 18, y + 112, 138, healthValue, 16);
        chakraField = field(cx + 174, y + 112, 138, chakraValue, 16);
        healthRegenField = field(cx + 18, y + 168, 138, healthRegenValue, 16);
        combatRegenField = field(cx + 174, y + 168, 138, combatRegenValue, 16);
        idleRegenField = field(cx + 18, y + 224, 294, idleRegenValue, 16);
        button(cx + 18, y + 270, 294, 28,
            Component.m_237110_("gui.quavivel.nydo_custom_npc.apply_rank", rankDisplay()),
            ignored -> applyRankDefaults(), NYDOAdminButton.Style.PRIMARY);
    }

    /**
     * Creates a box 22 px high. The value is set before the responder is attached, so filling the
     * box cannot call markDirty. After that, every change calls markDirty, which snapshots all
     * boxes. A null value shows as empty.
     */
    private EditBox field(int x, int y, int width, String value, int maxLength) {
        EditBox box = new EditBox(f_96547_, x, y, width, 22, Component.m_237119_());
        box.m_94199_(maxLength);
        box.m_94144_(value == null ? "" : value);
        box.m_94151_(ignored -> markDirty());
        m_142416_(box);
        return box;
    }

    /**
     * Registers the new button through m_142416_ and returns it, so callers can set its selection
     * or keep it in a field.
     */
    private NYDOAdminButton button(
        int x,
        int y,
        int width,
        int height,
        Component label,
        Button.OnPress action,
        NYDOAdminButton.Style style
    ) {
        return m_142416_(new NYDOAdminButton(x, y, width, height, label, action, style));
    }

    /**
     * Builds a row of "<", a centre label and ">". The label is width − 76 wide, leaving 32 px
     * arrows with 6 px gaps, and clicking it advances like ">". For width 294 the label is 218 px
     * wide at x + 38 and ">" sits at x + 262. The centre is returned so a caller can toggle it.
     */
    private NYDOAdminButton addCycleRow(int x, int y, int width, Component label, Runnable previous, Runnable next) {
        button(x, y, 32, 26, Component.m_237113_("<"), ignored -> previous.run(), NYDOAdminButton.Style.SECONDARY);
        NYDOAdminButton center = button(x + 38, y, width - 76, 26, label, ignored -> next.run(),
            NYDOAdminButton.Style.CHOICE);
        button(x + width - 32, y, 32, 26, Component.m_237113_(">"), ignored -> next.run(),
            NYDOAdminButton.Style.SECONDARY);
        return center;
    }

    /**
     * Clicking the current tab again does nothing. Otherwise typed text is captured before rebuild
     * discards the boxes.
     */
    private void selectSection(Section target) {
        if (target == section) {
            return;
        }
        snapshotTextFields();
        section = target;
        rebuild();
    }

    /**
     * Clears the widgets with m_169413_ and builds them again. Text still in the boxes must be
     * snapshotted first; markDirty and selectSection both do this before calling here.
     */
    private void rebuild() {
        m_169413_();
        m_7856_();
    }

    /**
     * A modelId missing from the registry list counts as index 0, so from an unknown id ">" gives
     * the second id and "<" gives the last. Example with three ids at index 0: direction −1 gives
     * floorMod(−1, 3) = 2.
     */
    private void cycleModel(int direction) {
        List<ResourceLocation> ids = NYDOCustomNpcModelRegistry.ids();
        int current = Math.max(0, ids.indexOf(modelId));
        modelId = ids.get(Math.floorMod(current + direction, ids.size()));
        markDirty();
        rebuild();
    }

    /**
     * Choosing the mode that is already set does nothing, so it neither marks the editor dirty nor
     * rebuilds.
     */
    private void setAiMode(NYDOCustomNpcAiMode value) {
        if (aiMode == value) {
            return;
        }
        aiMode = value;
        markDirty();
        rebuild();
    }

    /**
     * Wraps in both directions. With N ranks, +1 from the last rank gives floorMod(N, N) = 0, the
     * first rank.
     */
    private void cycleRank(int direction) {
        NYDOCustomNpcRank[] values = NYDOCustomNpcRank.values();
        rank = values[Math.floorMod(rank.ordinal() + direction, values.length)];
        markDirty();
        rebuild();
    }

    /**
     * Choosing a built-in type clears customShopId, so shopLabel goes back to showing the type's
     * title.
     */
    private void cycleShop(int direction) {
        NinjaShopType[] values = NinjaShopType.values();
        shopType = values[Math.floorMod(shopType.ordinal() + direction, values.length)];
        customShopId = null;
        markDirty();
        rebuild();
    }

    /**
     * The callback rebuilds after returning to this screen so the shop row shows the newly
     * assigned id.
     */
    private void openShopLibrary() {
        snapshotTextFields();
        f_96541_.m_91152_(new NYDOShopLibraryScreen(this, customShopId, selected -> {
            customShopId = selected;
            markDirty();
            f_96541_.m_91152_(this);
            rebuild();
        }));
    }

    /**
     * Same wrapping as cycleModel: a style id missing from the catalog counts as index 0 before
     * the step is applied.
     */
    private void cycleTaijutsu(int direction) {
        List<String> ids = NYDOAITaijutsuCatalog.styleIds();
        int current = Math.max(0, ids.indexOf(taijutsuStyleId));
        taijutsuStyleId = ids.get(Math.floorMod(current + direction, ids.size()));
        markDirty();
        rebuild();
    }

    /**
     * Gives the jutsu screen the current loadout and a chakra budget parsed from chakraValue. The
     * rank's capacity is used when that text is not a number. The returned selections are stored
     * as an unmodifiable copy.
     */
    private void openJutsuEditor() {
        snapshotTextFields();
        f_96541_.m_91152_(new NYDOCustomNpcJutsuScreen(
            this,
            jutsuLoadout,
            parseDouble(chakraValue, rank.chakraCapacity()),
            selections -> {
                jutsuLoadout = List.copyOf(selections);
                markDirty();
                f_96541_.m_91152_(this);
            }));
    }

    /**
     * root picks the starting value: "geo" starts from geoModel and any other root from
     * geoAnimation. On selection the setter runs, the editor is marked dirty and this screen
     * returns.
     */
    private void openResourceBrowser(
        String titleKey,
        String root,
        String suffix,
        Consumer<ResourceLocation> selected
    ) {
        snapshotTextFields();
        ResourceLocation current = root.equals("geo") ? geoModel : geoAnimation;
        f_96541_.m_91152_(new NYDOCustomNpcResourceBrowserScreen(
            this,
            Component.m_237115_(titleKey),
            root,
            suffix,
            current,
            id -> {
                selected.accept(id);
                markDirty();
                f_96541_.m_91152_(this);
            }));
    }

    /**
     * Ignores a null selection. Otherwise it stores the id as text, which resolveTexture and the
     * texture box then use.
     */
    private void setTexture(ResourceLocation texture) {
        if (texture == null) {
            return;
        }
        textureValue = texture.toString();
        markDirty();
        f_96541_.m_91152_(this);
    }

    /**
     * Parses the current faction text to preselect it in the library. The chosen id replaces
     * factionValue as text.
     */
    private void openFactionLibrary() {
        snapshotTextFields();
        ResourceLocation selected = ResourceLocation.m_135820_(factionValue);
        f_96541_.m_91152_(new NYDOFactionLibraryScreen(this, selected, id -> {
            factionValue = id.toString();
            markDirty();
            f_96541_.m_91152_(this);
        }));
    }

    /**
     * Resets health, chakra and both chakra regen values to the rank's figures. Combat regen is
     * 1.5% and idle regen 4% of capacity, the same ratios currentConfig falls back to. Example:
     * capacity 200 gives chakra "200", combat regen "3" and idle regen "8". Health regen is left
     * as it is.
     */
    private void applyRankDefaults() {
        healthValue = format(rank.maxHealth());
        chakraValue = format(rank.chakraCapacity());
        combatRegenValue = format(rank.chakraCapacity() * 0.015D);
        idleRegenValue = format(rank.chakraCapacity() * 0.04D);
        // Each box's responder calls markDirty, which copies every box back into the string
        // fields. If setting one box fires it, the boxes not yet updated would overwrite
        // chakraValue and the regen values. So those boxes get freshly computed text rather than
        // the fields.
        if (healthField != null) {
            healthField.m_94144_(healthValue);
        }
        if (chakraField != null) {
            chakraField.m_94144_(format(rank.chakraCapacity()));
        }
        if (combatRegenField != null) {
            combatRegenField.m_94144_(format(rank.chakraCapacity() * 0.015D));
        }
        if (idleRegenField != null) {
            idleRegenField.m_94144_(format(rank.chakraCapacity() * 0.04D));
        }
        markDirty();
    }

    /**
     * Same pattern as applyRankDefaults: the Y and Z boxes get text computed from position, so a
     * snapshot fired by the X box cannot leave them with the old values.
     */
    private void useEditorPosition() {
        homeXValue = Integer.toString(position.m_123341_());
        homeYValue = Integer.toString(position.m_123342_());
        homeZValue = Integer.toString(position.m_123343_());
        if (homeXField != null) {
            homeXField.m_94144_(homeXValue);
        }
        if (homeYField != null) {
            homeYField.m_94144_(Integer.toString(position.m_123342_()));
        }
        if (homeZField != null) {
            homeZField.m_94144_(Integer.toString(position.m_123343_()));
        }
        markDirty();
    }

    /**
     * Drops every box reference so snapshotTextFields reads only boxes created by the next build.
     */
    private void forgetFields() {
        nameField = null;
        textureField = null;
        scaleField = null;
        healthField = null;
        chakraField = null;
        combatRegenField = null;
        idleRegenField = null;
        healthRegenField = null;
        homeXField = null;
        homeYField = null;
        homeZField = null;
        homeRadiusField = null;
        respawnDelayField = null;
        idleAnimationField = null;
        walkAnimationField = null;
        attackAnimationField = null;
    }

    /**
     * After this runs, a child screen's callback that calls markDirty cannot snapshot the old
     * boxes over a value it just set, such as a newly chosen textureValue.
     */
    @Override
    public void m_7861_() {
        forgetFields();
    }

    /**
     * Copies each existing box into its string field. Boxes of sections not on screen are null and
     * leave their fields unchanged, so values from every section survive.
     */
    private void snapshotTextFields() {
        if (nameField != null) {
            nameValue = nameField.m_94155_();
        }
        if (textureField != null) {
            textureValue = textureField.m_94155_();
        }
        if (scaleField != null) {
            scaleValue = scaleField.m_94155_();
        }
        if (healthField != null) {
            healthValue = healthField.m_94155_();
        }
        if (chakraField != null) {
            chakraValue = chakraField.m_94155_();
        }
        if (combatRegenField != null) {
            combatRegenValue = combatRegenField.m_94155_();
        }
        if (idleRegenField != null) {
            idleRegenValue = idleRegenField.m_94155_();
        }
        if (healthRegenField != null) {
            healthRegenValue = healthRegenField.m_94155_();
        }
        if (homeXField != null) {
            homeXValue = homeXField.m_94155_();
        }
        if (homeYField != null) {
            homeYValue = homeYField.m_94155_();
        }
        if (homeZField != null) {
            homeZValue = homeZField.m_94155_();
        }
        if (homeRadiusField != null) {
            homeRadiusValue = homeRadiusField.m_94155_();
        }
        if (respawnDelayField != null) {
            respawnDelayValue = respawnDelayField.m_94155_();
        }
        if (idleAnimationField != null) {
            idleAnimation = idleAnimationField.m_94155_();
        }
        if (walkAnimationField != null) {
            walkAnimation = walkAnimationField.m_94155_();
        }
        if (attackAnimationField != null) {
            attackAnimation = attackAnimationField.m_94155_();
        }
    }

    /**
     * Snapshots the boxes and builds a new config, so each call returns a fresh object. Text that
     * does not parse falls back instead of failing: scale 1.0, health and chakra to the rank
     * figures, combat and idle regen to 1.5% and 4% of rank chakra, health regen 0, home
     * coordinates to the editor position, radius 16 and respawn delay 30.
     */
    private NYDOCustomNpcConfig currentConfig() {
        snapshotTextFields();
        NYDOCustomNpcVisualConfig visual = new NYDOCustomNpcVisualConfig(
            visualMode,
            visualEntityTypeId,
            geoModel,
            geoAnimation,
            idleAnimation,
            walkAnimation,
            attackAnimation
        );
        return new NYDOCustomNpcConfig(
            nameValue,
            modelId,
            resolveTexture(textureValue),
            parseFloat(scaleValue, 1.0F),
            visual,
            aiMode,
            role,
            rank,
            ResourceLocation.m_135820_(factionValue),
            shopType,
            customShopId,
            parseDouble(healthValue, rank.maxHealth()),
            parseDouble(chakraValue, rank.chakraCapacity()),
            parseDouble(combatRegenValue, rank.chakraCapacity() * 0.015D),
            parseDouble(idleRegenValue, rank.chakraCapacity() * 0.04D),
            parseDouble(healthRegenValue, 0.0D),
            movementMode,
            true,
            new BlockPos(
                parseInt(homeXValue, position.m_123341_()),
                parseInt(homeYValue, position.m_123342_()),
                parseInt(homeZValue, position.m_123343_())
            ),
            parseDouble(homeRadiusValue, 16.0D),
            respawnMode,
            parseInt(respawnDelayValue, 30),
            taijutsuStyleId,
            jutsuLoadout,
            inventoryConfig
        );
    }

    /**
     * Shared hook for every edit. It captures typed text, clears the status so the footer falls
     * back to state, drops previewConfig so the preview is reapplied, and restyles tabs and
     * buttons. It does not rebuild; choice handlers call rebuild themselves when labels or visible
     * widgets must change.
     */
    private void markDirty() {
        snapshotTextFields();
        dirty = true;
        statusKey = "";
        previewConfig = null;
        updateNavigation();
        updateActionState();
    }

    /**
     * Marks each tab COMPLETE or WARNING from its own section's validity, and highlights only the
     * current tab.
     */
    private void updateNavigation() {
        for (Map.Entry<Section, NYDOAdminButton> entry : navigation.entrySet()) {
            entry.getValue().setSelected(entry.getKey() == section);
            entry.getValue().setMarker(sectionValid(entry.getKey())
                ? NYDOAdminButton.Marker.COMPLETE
                : NYDOAdminButton.Marker.WARNING);
        }
    }

    /**
     * Save is enabled when every section is valid, nothing is pending, and there are edits or the
     * NPC is new, so a fresh NPC can be created without changes. After a successful save with no
     * edits since, Save carries the COMPLETE marker.
     */
    private void updateActionState() {
        boolean valid = allValid();
        if (saveButton != null) {
            saveButton.f_93623_ = valid && !saving && (dirty || entityId < 0);
            saveButton.m_93666_(Component.m_237115_(saving
                ? "gui.quavivel.nydo_custom_npc.saving"
                : "gui.quavivel.nydo_custom_npc.save"));
            saveButton.setMarker(!dirty && statusSuccess
                ? NYDOAdminButton.Marker.COMPLETE
                : NYDOAdminButton.Marker.NONE);
        }
        if (cloneButton != null) {
            // Clone and Delete need an NPC that already exists, so they stay disabled until an id
            // ≥ 0 is known.
            cloneButton.f_93623_ = entityId >= 0 && !saving;
        }
        if (deleteButton != null) {
            deleteButton.f_93623_ = entityId >= 0 && !saving;
        }
        if (shopButton != null) {
            shopButton.f_93623_ = role == NYDOCustomNpcRole.TRADER;
        }
    }

    /**
     * Stops at the first invalid section, in Section order.
     */
    private boolean allValid() {
        for (Section value : Section.values()) {
            if (!sectionValid(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Validity is computed from the string fields and choices, not the boxes, so callers snapshot
     * first when the boxes may hold newer text.
     */
    private boolean sectionValid(Section value) {
        return switch (value) {
            case IDENTITY -> identityValid();
            case MODEL -> modelValid();
            // The code treats a null from m_135820_ as text that does not parse as an id; the
            // faction need not exist.
            case BEHAVIOR -> ResourceLocation.m_135820_(factionValue) != null;
            // Home Y "3000" fails here. The radius must be above 0 and at most 256, and the
            // respawn delay must be 1 to 86,400 seconds even when the respawn mode is NEVER.
            case MOVEMENT -> integer(homeXValue, -30_000_000, 30_000_000)
                && integer(homeYValue, -2048, 2048)
                && integer(homeZValue, -30_000_000, 30_000_000)
                && positiveFinite(homeRadiusValue, 256.0D)
                && integer(respawnDelayValue, 1, 86_400);
            // Combat passes when the role has combat disabled or the AI mode is VANILLA. Otherwise
            // the taijutsu style must be one the catalog supports.
            case COMBAT -> !role.combatEnabled()
                || aiMode == NYDOCustomNpcAiMode.VANILLA
                || NYDOAITaijutsuCatalog.supportsStyle(taijutsuStyleId);
            case INVENTORY -> inventoryConfig != null;
            // Health and chakra must be above zero, and the three regen rates may be zero, each up
            // to the stated maximum.
            case STATS -> positiveFinite(healthValue, 1_000_000.0D)
                && positiveFinite(chakraValue, 1_000_000.0D)
                && nonNegativeFinite(combatRegenValue, 100_000.0D)
                && nonNegativeFinite(idleRegenValue, 100_000.0D)
                && nonNegativeFinite(healthRegenValue, 100_000.0D);
        };
    }

    /**
     * Checks the texture as it resolves, not as it was typed, so a short name passes once
     * resolveTexture finds a file. A scale of "0.4", or "abc" (parsed as NaN), fails.
     */
    private boolean identityValid() {
        ResourceLocation texture = resolveTexture(textureValue);
        float scale = parseFloat(scaleValue, Float.NaN);
        return nameValue != null && !nameValue.trim().isEmpty()
            && texture != null
            && texture.m_135815_().startsWith("textures/")
            && texture.m_135815_().endsWith(".png")
            && resourceExists(texture)
            && Float.isFinite(scale) && scale >= 0.5F && scale <= 2.0F;
    }

    /**
     * Each visual mode checks only its own source. Values kept for the other modes are not tested.
     */
    private boolean modelValid() {
        return switch (visualMode) {
            case NYDO_MODEL -> NYDOCustomNpcModelRegistry.ids().contains(modelId);
            case REGISTERED_ENTITY -> visualEntityTypeId != null
                && ForgeRegistries.ENTITY_TYPES.containsKey(visualEntityTypeId);
            case GECKOLIB_RESOURCES -> resourceExists(geoModel) && resourceExists(geoAnimation);
        };
    }

    /**
     * Lets a short texture name be typed. If the text is not already an existing resource, it
     * tries the given or default namespace with textures/<folder><path>.png in each folder. For
     * example, "ninja" can resolve to quavivel:textures/entity/ninja.png. If nothing is found, it
     * returns the direct parse, which may be null.
     */
    private ResourceLocation resolveTexture(String typed) {
        if (typed == null || typed.isBlank()) {
            return null;
        }
        String value = typed.trim();
        // An exact id that already exists is returned straight away.
        ResourceLocation direct = ResourceLocation.m_135820_(value);
        if (direct != null && resourceExists(direct)) {
            return direct;
        }
        // When the text does not parse as an id, the namespace defaults to quavivel and the whole
        // text becomes the path.
        String namespace = direct == null ? "quavivel" : direct.m_135827_();
        String path = direct == null ? value : direct.m_135815_();
        // Stripping ".png" and a leading "textures/" makes the full and short forms end up as the
        // same bare path before it is rebuilt for each folder.
        if (path.endsWith(".png")) {
            path = path.substring(0, path.length() - 4);
        }
        if (path.startsWith("textures/")) {
            path = path.substring("textures/".length());
        }
        // Folders are tried in TEXTURE_FOLDERS order and the first existing file wins; the empty
        // folder tries textures/<path>.png. Example: "mymod:ninja" tries mymod:textures/ninja.png,
        // then mymod:textures/entity/ninja.png, and so on.
        for (String folder : TEXTURE_FOLDERS) {
            ResourceLocation candidate = ResourceLocation.m_135820_(
                namespace + ":textures/" + folder + path + ".png");
            if (candidate != null && resourceExists(candidate)) {
                return candidate;
            }
        }
        // With no match, the plain parse is returned so that identityValidationKey can report a
        // format or missing-file problem.
        return direct;
    }

    /**
     * Search order for short texture names; the empty entry comes first, so a file directly under
     * textures/ beats one in a subfolder.
     */
    private static final String[] TEXTURE_FOLDERS = {"", "entity/", "entities/", "mob/", "skins/"};

    /**
     * Returns false for a null id or when f_96541_ is null. Otherwise it asks f_96541_.m_91098_()
     * whether a resource is present at id.
     */
    private boolean resourceExists(ResourceLocation id) {
        return id != null
            && f_96541_ != null
            && f_96541_.m_91098_().m_213713_(id).isPresent();
    }

    /**
     * Unparseable text becomes NaN and fails Double.isFinite, as does "Infinity", and zero fails.
     * Example with maximum 1,000,000: "1e6" passes and "1000001" fails.
     */
    private static boolean positiveFinite(String value, double maximum) {
        double parsed = parseDouble(value, Double.NaN);
        return Double.isFinite(parsed) && parsed > 0.0D && parsed <= maximum;
    }

    /**
     * Same as positiveFinite except that zero is allowed, so a regen rate of "0" passes.
     */
    private static boolean nonNegativeFinite(String value, double maximum) {
        double parsed = parseDouble(value, Double.NaN);
        return Double.isFinite(parsed) && parsed >= 0.0D && parsed <= maximum;
    }

    /**
     * Unparseable text becomes Integer.MIN_VALUE, which is below every minimum used here, so it
     * fails. Example: "12.5" fails, since parseInt rejects decimals.
     */
    private static boolean integer(String value, int minimum, int maximum) {
        int parsed = parseInt(value, Integer.MIN_VALUE);
        return parsed >= minimum && parsed <= maximum;
    }

    /**
     * Returns the key for the first failing section in declaration order, with a finer key for
     * identity. It returns an empty string when everything is valid.
     */
    private String firstValidationKey() {
        for (Section value : Section.values()) {
            if (!sectionValid(value)) {
                return value == Section.IDENTITY
                    ? identityValidationKey()
                    : "gui.quavivel.nydo_custom_npc.validation." + value.key;
            }
        }
        return "";
    }

    /**
     * Checks in the same order as identityValid and reports the first failure. The bare prefix
     * comes back only if every identity check passes.
     */
    private String identityValidationKey() {
        String prefix = "gui.quavivel.nydo_custom_npc.validation.identity";
        if (nameValue == null || nameValue.trim().isEmpty()) {
            return prefix + ".name";
        }
        ResourceLocation texture = resolveTexture(textureValue);
        if (texture == null || !texture.m_135815_().startsWith("textures/")
            || !texture.m_135815_().endsWith(".png")) {
            return prefix + ".texture_format";
        }
        if (!resourceExists(texture)) {
            return prefix + ".texture_missing";
        }
        float scale = parseFloat(scaleValue, Float.NaN);
        if (!Float.isFinite(scale) || scale < 0.5F || scale > 2.0F) {
            return prefix + ".scale";
        }
        return prefix;
    }

    private Component visualModeShortLabel(NYDOCustomNpcVisualMode mode) {
        return Component.m_237115_("gui.quavivel.nydo_custom_npc.visual_mode."
            + mode.name().toLowerCase(Locale.ROOT));
    }

    private Component modelLabel() {
        return Component.m_237110_("gui.quavivel.nydo_custom_npc.model_value", modelId.m_135815_());
    }

    private Component rankLabel() {
        return Component.m_237110_("gui.quavivel.nydo_custom_npc.rank_value", rankDisplay());
    }

    private Component factionLabel() {
        return Component.m_237110_("gui.quavivel.nydo_custom_npc.faction_value", factionValue);
    }

    /**
     * A custom shop id takes priority over the built-in type. Only the id's path is shown.
     */
    private Component shopLabel() {
        return customShopId == null
            ? Component.m_237110_("gui.quavivel.nydo_custom_npc.shop_value", shopType.title())
            : Component.m_237110_("gui.quavivel.nydo_shop.assigned_short", customShopId.m_135815_());
    }

    private Component taijutsuLabel() {
        return Component.m_237110_("gui.quavivel.nydo_custom_npc.taijutsu_value", taijutsuStyleId);
    }

    /**
     * Shows the number of selections and the number of distinct items behind them. Example: three
     * selections using two different itemIds display as 3 and 2.
     */
    private Component jutsuLabel() {
        return jutsuLoadout.isEmpty()
            ? Component.m_237115_("gui.quavivel.nydo_custom_npc.jutsu_none")
            : Component.m_237110_("gui.quavivel.nydo_custom_npc.jutsu_value",
            jutsuLoadout.size(), jutsuLoadout.stream()
                .map(NYDOCustomNpcJutsuSelection::itemId)
                .distinct().count());
    }

    private Component movementLabel(NYDOCustomNpcMovementMode mode) {
        return Component.m_237115_("gui.quavivel.nydo_custom_npc.movement."
            + mode.name().toLowerCase(Locale.ROOT));
    }

    private Component rankDisplay() {
        return enumLabel("rank", rank.name());
    }

    /**
     * Builds keys such as gui.quavivel.nydo_custom_npc.role.trader from the constant name in lower
     * case. Locale.ROOT keeps the key independent of the system locale.
     */
    private Component enumLabel(String family, String name) {
        return Component.m_237115_("gui.quavivel.nydo_custom_npc." + family
            + "." + name.toLowerCase(Locale.ROOT));
    }

    /**
     * Runs whenever Save is clicked; the enabled state alone is not relied on to stop invalid
     * input.
     */
    private void save() {
        snapshotTextFields();
        // Refreshes the tab markers so the section at fault shows its warning.
        updateNavigation();
        // A refused save puts the first validation problem in the footer.
        if (!allValid() || saving) {
            statusKey = firstValidationKey();
            statusSuccess = false;
            updateActionState();
            return;
        }
        // saving is set before the message goes out, and handleSaveResult clears it. entityId is
        // sent as it is, which is negative for an NPC not yet created.
        saving = true;
        statusKey = "gui.quavivel.nydo_custom_npc.saving_status";
        statusSuccess = false;
        updateActionState();
        NYDOCustomNpcConfig config = currentConfig();
        QuavivelNetwork.PACKET_HANDLER.sendToServer(
            new NYDOCustomNpcNetwork.SaveEditorMessage(entityId, position, config.save()));
    }

    /**
     * Binding needs a live entity. A new NPC must be saved first, and an existing one must be
     * found by id in the client level; otherwise the footer says it is unavailable.
     */
    private void openDialogueAssignment() {
        snapshotTextFields();
        if (entityId < 0) {
            statusSuccess = false;
            statusKey = "gui.quavivel.nydo_binding.save_npc_first";
            updateActionState();
            return;
        }
        if (f_96541_ != null && f_96541_.f_91073_ != null
            && f_96541_.f_91073_.m_6815_(entityId) instanceof EntityNYDOCustomNpc npc) {
            f_96541_.m_91152_(new NYDONpcBindingEditorScreen(this, NYDOMissionNpcTargets.identity(npc)));
            return;
        }
        statusSuccess = false;
        statusKey = "gui.quavivel.nydo_binding.npc_unavailable";
        updateActionState();
    }

    /**
     * Server reply to a save. The message key is shown whatever the outcome, and only success
     * clears dirty.
     */
    public void handleSaveResult(boolean success, int confirmedEntityId, String messageKey) {
        saving = false;
        statusSuccess = success;
        statusKey = messageKey == null ? "" : messageKey;
        if (success) {
            dirty = false;
            if (confirmedEntityId >= 0) {
                // Taking the confirmed id turns a new NPC into an existing one, so later saves
                // target it and Clone and Delete become enabled.
                entityId = confirmedEntityId;
            }
        }
        // A rebuild refreshes the state-dependent widgets and lets updateActionState restyle the
        // buttons.
        rebuild();
    }

    /**
     * Does nothing for an NPC not yet created or while a request is pending. The warning names the
     * NPC by its current name text.
     */
    private void confirmDelete() {
        if (entityId < 0 || saving) {
            return;
        }
        f_96541_.m_91152_(new ConfirmScreen(confirmed -> {
            // Returns to this screen before acting, so the status update below applies to the
            // visible editor.
            f_96541_.m_91152_(this);
            if (confirmed) {
                saving = true;
                statusSuccess = false;
                statusKey = "gui.quavivel.nydo_custom_npc.deleting";
                updateActionState();
                QuavivelNetwork.PACKET_HANDLER.sendToServer(
                    new NYDOCustomNpcNetwork.DeleteNpcMessage(entityId));
            }
        }, Component.m_237115_("gui.quavivel.nydo_custom_npc.delete_title"),
            Component.m_237110_("gui.quavivel.nydo_custom_npc.delete_warning", nameValue)));
    }

    /**
     * Server reply to a delete. On success the editor closes at once; on failure it rebuilds to
     * show the message.
     */
    public void handleDeleteResult(boolean success, String messageKey) {
        saving = false;
        statusSuccess = success;
        statusKey = messageKey == null ? "" : messageKey;
        if (success) {
            // Set before closing so m_7379_ cannot ask about discarding unsaved changes for an NPC
            // that is already gone.
            closeConfirmed = true;
            f_96541_.m_91152_(null);
        } else {
            rebuild();
        }
    }

    /**
     * Updates only the status and button states. There is no rebuild, and dirty and entityId are
     * left unchanged.
     */
    public void handleActionResult(boolean success, String messageKey) {
        saving = false;
        statusSuccess = success;
        statusKey = messageKey == null ? "" : messageKey;
        updateActionState();
    }

    /**
     * Sends the current config and its name with the chosen preset action, and requires every
     * section to be valid, including for IMPORT. saving stays set until handleActionResult.
     */
    private void presetAction(NYDOCustomNpcNetwork.PresetAction action) {
        snapshotTextFields();
        if (!allValid()) {
            statusKey = firstValidationKey();
            statusSuccess = false;
            return;
        }
        NYDOCustomNpcConfig config = currentConfig();
        saving = true;
        statusSuccess = false;
        statusKey = "gui.quavivel.nydo_custom_npc.action_pending";
        updateActionState();
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDOCustomNpcNetwork.PresetActionMessage(
            action, config.name(), config.save()));
    }

    /**
     * Sends the edited config, not the saved one, with the source entity id. It has the same
     * guards and validation steps as save.
     */
    private void cloneNpc() {
        if (entityId < 0 || saving) {
            return;
        }
        snapshotTextFields();
        updateNavigation();
        if (!allValid()) {
            statusKey = firstValidationKey();
            statusSuccess = false;
            updateActionState();
            return;
        }
        NYDOCustomNpcConfig config = currentConfig();
        saving = true;
        statusSuccess = false;
        statusKey = "gui.quavivel.nydo_custom_npc.action_pending";
        updateActionState();
        QuavivelNetwork.PACKET_HANDLER.sendToServer(
            new NYDOCustomNpcNetwork.CloneMessage(entityId, config.save()));
    }

    /**
     * Draws the panel art first and the widgets next, and the preview entity last so it sits on
     * top of everything.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        NYDOAdminGuiTheme.drawBackdrop(graphics, f_96543_, f_96544_);
        int x = panelX();
        int y = panelY();
        NYDOAdminGuiTheme.drawWindow(graphics, x, y, PANEL_WIDTH, PANEL_HEIGHT,
            f_96539_, f_96547_);
        NYDOAdminGuiTheme.drawNav(graphics, x + 10, y + 52, 154, 300);
        NYDOAdminGuiTheme.drawCard(graphics, x + CONTENT_X, y + 54,
            CONTENT_WIDTH, 296, false);
        NYDOAdminGuiTheme.drawCard(graphics, x + PREVIEW_X, y + 54,
            PREVIEW_WIDTH, 296, true);
        drawHeaderStatus(graphics, x, y);
        drawCurrentSection(graphics, x, y);
        drawPreviewCard(graphics, x, y);
        drawFooterStatus(graphics, x, y);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderPreview(graphics, x, y, mouseX, mouseY);
    }

    /**
     * Header text names the NPC by its current name text and says whether it is new or being
     * edited.
     */
    private void drawHeaderStatus(GuiGraphics graphics, int x, int y) {
        Component mode = Component.m_237110_(entityId < 0
            ? "gui.quavivel.nydo_custom_npc.header.new"
            : "gui.quavivel.nydo_custom_npc.header.editing", nameValue);
        graphics.m_280614_(f_96547_, mode, x + 300, y + 15, 0xFFF7F2E8, false);
        // Blocks are 15 px wide on a 19 px stride. The count fills from the left, so with five
        // valid sections the first five blocks are green whichever sections those are.
        int completed = 0;
        for (Section value : Section.values()) {
            if (sectionValid(value)) {
                completed++;
            }
        }
        for (int i = 0; i < Section.values().length; i++) {
            int color = i < completed ? 0xFF3D8A64 : 0xFF6B7A84;
            graphics.m_280509_(x + 568 + i * 19, y + 15, x + 583 + i * 19, y + 23,
                color);
        }
    }

    /**
     * Labels sit just above the widgets that the matching init method places. For example, the
     * name label at y + 92 is over the name box at y + 104.
     */
    private void drawCurrentSection(GuiGraphics graphics, int x, int y) {
        int cx = x + CONTENT_X;
        NYDOAdminGuiTheme.drawSectionTitle(graphics, f_96547_,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.section." + section.key),
            cx + 16, y + 66, 298, section.accent);
        switch (section) {
            case IDENTITY -> {
                label(graphics, "name", cx + 18, y + 92);
                label(graphics, "texture", cx + 18, y + 146);
                label(graphics, "scale", cx + 18, y + 226);
                drawHelp(graphics, "identity", cx + 18, y + 278, 294);
            }
            case MODEL -> {
                label(graphics, "visual_provider", cx + 18, y + 88);
                if (visualMode == NYDOCustomNpcVisualMode.GECKOLIB_RESOURCES) {
                    label(graphics, "animation_clips", cx + 18, y + 226);
                }
                // The help text depends on the visual mode, with one hint per provider.
                drawHelp(graphics, switch (visualMode) {
                    case NYDO_MODEL -> "nydo_hitbox_hint";
                    case REGISTERED_ENTITY -> "source_hitbox_hint";
                    case GECKOLIB_RESOURCES -> "raw_hitbox_hint";
                }, cx + 18, y + 280, 294);
            }
            case BEHAVIOR -> {
                label(graphics, "brain", cx + 18, y + 88);
                label(graphics, "role", cx + 18, y + 140);
                label(graphics, "rank", cx + 18, y + 196);
                label(graphics, "faction", cx + 18, y + 238);
                label(graphics, "content", cx + 18, y + 278);
                if (role == NYDOCustomNpcRole.TRADER) {
                    label(graphics, "shop", cx + 18, y + 318);
                }
            }
            case MOVEMENT -> {
                label(graphics, "movement_mode", cx + 18, y + 90);
                label(graphics, "home_x", cx + 18, y + 160);
                label(graphics, "home_y", cx + 120, y + 160);
                label(graphics, "home_z", cx + 222, y + 160);
                label(graphics, "home_radius", cx + 18, y + 216);
                label(graphics, "respawn_mode", cx + 18, y + 260);
                label(graphics, "respawn_delay", cx + 170, y + 260);
                drawHelp(graphics, "movement_hint", cx + 18, y + 310, 294);
            }
            case COMBAT -> {
                label(graphics, "taijutsu", cx + 18, y + 98);
                label(graphics, "jutsus", cx + 18, y + 150);
                // The combat hint reads as ready only for a combat role running the NYDO AI, the
                // same pair sectionValid uses to require a taijutsu style.
                drawHelp(graphics, role.combatEnabled()
                        && aiMode == NYDOCustomNpcAiMode.NYDO
                        ? "combat_ready_hint"
                        : "combat_inactive_hint",
                    cx + 18, y + 224, 294);
            }
            case INVENTORY -> {
                label(graphics, "inventory", cx + 18, y + 98);
                drawHelp(graphics, "inventory_hint", cx + 18, y + 190, 294);
                // Summarises the equipped editable slots and the number of extra drops.
                graphics.m_280614_(f_96547_, Component.m_237110_(
                        "gui.quavivel.nydo_custom_npc.inventory.summary",
                    equippedCount(), inventoryConfig.extraDrops().size()), cx + 18, y + 170,
                    0xFF586A73, false);
            }
            case STATS -> {
                label(graphics, "max_health", cx + 18, y + 98);
                label(graphics, "max_chakra", cx + 174, y + 98);
                label(graphics, "health_regen", cx + 18, y + 154);
                label(graphics, "combat_regen", cx + 174, y + 154);
                label(graphics, "idle_regen", cx + 18, y + 210);
                drawHelp(graphics, "server_validation", cx + 18, y + 310, 294);
            }
        }
    }

    /**
     * Counts only NYDOCustomNpcInventoryConfig.EDITABLE_SLOTS whose stack m_41619_ reports as not
     * empty.
     */
    private int equippedCount() {
        int count = 0;
        for (EquipmentSlot slot : NYDOCustomNpcInventoryConfig.EDITABLE_SLOTS) {
            if (!inventoryConfig.equipment(slot).m_41619_()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The summary shows the raw health and chakra text even when it is invalid. allValid picks
     * both the icon and the readiness colour.
     */
    private void drawPreviewCard(GuiGraphics graphics, int x, int y) {
        int px = x + PREVIEW_X;
        NYDOAdminGuiTheme.drawSectionTitle(graphics, f_96547_,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.real_preview"),
            px + 12, y + 66, 162, 0xFF43AFAE);
        // This box frames the area where renderPreview later draws the entity.
        graphics.m_280509_(px + 12, y + 86, px + 174, y + 236, 0xFFE0ECEB);
        graphics.m_280637_(px + 12, y + 86, 162, 150, 0xFFA9BDC0);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_custom_npc.summary"),
            px + 12, y + 246, 0xFF24323B, false);
        graphics.m_280614_(f_96547_, enumLabel("role", role.name()),
            px + 12, y + 260, 0xFF586A73, false);
        graphics.m_280614_(f_96547_, rankDisplay(), px + 100, y + 260, 0xFF586A73, false);
        graphics.m_280614_(f_96547_, Component.m_237110_(
                "gui.quavivel.nydo_custom_npc.summary.health_chakra",
            healthValue, chakraValue), px + 12, y + 274, 0xFF586A73, false);
        String faction = f_96547_.m_92834_(factionValue, 156);
        graphics.m_280614_(f_96547_, Component.m_237113_(faction), px + 12, y + 288,
            0xFF586A73, false);
        Component readiness = Component.m_237115_(allValid()
            ? "gui.quavivel.nydo_custom_npc.ready"
            : "gui.quavivel.nydo_custom_npc.needs_attention");
        if (allValid()) {
            NYDOAdminGuiTheme.drawCheck(graphics, px + 12, y + 312, 0xFF3D8A64);
        } else {
            NYDOAdminGuiTheme.drawWarning(graphics, px + 11, y + 311, 0xFFD8A447);
        }
        graphics.m_280614_(f_96547_, readiness,
            px + 30, y + 313, allValid() ? 0xFF3D8A64 : 0xFFC9675D, false);
    }

    /**
     * Picks the footer message in priority order: an explicit status, then the first validation
     * problem, then unsaved edits, then ready-to-create for a new NPC, then no changes.
     */
    private void drawFooterStatus(GuiGraphics graphics, int x, int y) {
        String key;
        int color;
        if (!statusKey.isEmpty()) {
            key = statusKey;
            color = statusSuccess ? 0xFF3D8A64 : 0xFFC9675D;
        } else if (!allValid()) {
            key = firstValidationKey();
            color = 0xFFC9675D;
        } else if (dirty) {
            key = "gui.quavivel.nydo_custom_npc.unsaved";
            color = 0xFFD8A447;
        } else if (entityId < 0) {
            key = "gui.quavivel.nydo_custom_npc.ready_to_create";
            color = 0xFF43AFAE;
        } else {
            key = "gui.quavivel.nydo_custom_npc.no_changes";
            color = 0xFF3D8A64;
        }
        graphics.m_280614_(f_96547_, Component.m_237115_(key),
            x + 400, y + 348, color, false);
    }

    private void label(GuiGraphics graphics, String key, int x, int y) {
        graphics.m_280614_(f_96547_,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.label." + key),
            x, y, 0xFF586A73, false);
    }

    /**
     * Draws an info icon and wraps the help text in the width that remains, 18 px to its right.
     */
    private void drawHelp(GuiGraphics graphics, String key, int x, int y, int width) {
        NYDOAdminGuiTheme.drawInfo(graphics, x, y, 0xFF3E789D);
        NYDOAdminGuiTheme.drawWrapped(graphics, f_96547_,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.label." + key),
            x + 18, y, width - 18, 0xFF586A73);
    }

    /**
     * Skipped until a level has allowed previewNpc to be created.
     */
    private void renderPreview(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        if (previewNpc == null) {
            return;
        }
        // Builds the config every frame but applies it to the entity only when it differs from the
        // last one applied. markDirty nulls previewConfig, so any edit forces a reapply.
        NYDOCustomNpcConfig config = currentConfig();
        if (!config.equals(previewConfig)) {
            previewNpc.applyNpcConfig(config, true);
            previewConfig = config;
        }
        // px is the horizontal centre of the preview card (186 / 2 = 93). The entity is drawn at y
        // + 226 with size 62, and the two float arguments are the mouse offset from the point (px,
        // y + 122).
        int px = x + PREVIEW_X + 93;
        try {
            InventoryScreen.m_274545_(graphics, px, y + 226, 62,
                (float) px - mouseX, (float) (y + 122) - mouseY, previewNpc);
        } catch (Throwable ignored) {
            NYDOAdminGuiTheme.drawCentered(graphics, f_96547_,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.preview_unavailable"),
                px, y + 152, 0xFF586A73);
        }
    }

    /**
     * Refuses to close while a request is pending, so a reply never arrives at a closed editor.
     */
    @Override
    public void m_7379_() {
        if (saving) {
            return;
        }
        // Unsaved edits need confirmation. Confirming sets closeConfirmed and closes, and
        // cancelling returns to this editor with every edit kept.
        if (dirty && !closeConfirmed) {
            f_96541_.m_91152_(new ConfirmScreen(confirmed -> {
                if (confirmed) {
                    closeConfirmed = true;
                    f_96541_.m_91152_(null);
                } else {
                    f_96541_.m_91152_(this);
                }
            }, Component.m_237115_("gui.quavivel.nydo_custom_npc.discard_title"),
                Component.m_237115_("gui.quavivel.nydo_custom_npc.discard_warning")));
            return;
        }
        f_96541_.m_91152_(null);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Copies typed text into the string fields before the superclass takes over, so widgets built
     * again from those fields show the latest input.
     */
    @Override
    public void m_6574_(Minecraft minecraft, int width, int height) {
        snapshotTextFields();
        super.m_6574_(minecraft, width, height);
    }

    private int panelX() {
        return f_96543_ / 2 - PANEL_WIDTH / 2;
    }

    /**
     * Centres the panel vertically but keeps its top at least 8 px down. Example: a height of 400
     * gives 200 − 205 = −5, so 8 is used.
     */
    private int panelY() {
        return Math.max(8, f_96544_ / 2 - PANEL_HEIGHT / 2);
    }

    /**
     * Returns the fallback when the text does not parse as a float. Text such as "NaN" parses to
     * NaN, which identityValid then rejects.
     */
    private static float parseFloat(String value, float fallback) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    private static double parseDouble(String value, double fallback) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Accepts only whole numbers with no decimals or spaces, so "007" gives 7 and "7.0" gives the
     * fallback.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Whole values print without decimals and others with two, using Locale.ROOT so the decimal
     * point is always ".". Example: 250.0 gives "250" and 1.234 gives "1.23".
     */
    private static String format(double value) {
        return value == Math.rint(value)
            ? Long.toString((long) value)
            : String.format(Locale.ROOT, "%.2f", value);
    }
}
