/*
 * Lets the user pick a living entity type id and hands it to the accepted callback; Back returns
 * to the parent screen. The first setup scans the entity registry and stores the living ids in a
 * static cache shared by later instances, and each instance copies that cache into all. The search
 * text filters all into filtered, and the scroll offset maps filtered onto a fixed set of row
 * buttons. Choosing a row updates the selection and the preview together, and Use is enabled only
 * when a preview could be built for the selection.
 */
package net.quavivel.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.init.ModEntities;

/**
 * A searchable browser for the registered living entity types.
 *
 * The list is filtered locally and only one LivingEntity preview is alive at a time. Entity
 * construction is guarded because some registered types may fail to construct.
 */
public final class NYDOCustomNpcEntityModelScreen extends Screen {
	private static final int PANEL_WIDTH = 650;
	private static final int PANEL_HEIGHT = 370;
	private static final int VISIBLE_ROWS = 11;

	private final Screen parent;
	private final Consumer<ResourceLocation> accepted;
	private final List<ResourceLocation> all = new ArrayList<>();

	/**
	 * Shared by every instance and filled only after a complete scan, so later screens copy it
	 * instead of building every entity again.
	 */
	private static List<ResourceLocation> cachedLivingTypes;

	private final List<ResourceLocation> filtered = new ArrayList<>();
	/**
	 * These row buttons are created once per setup and reused; scrolling only relabels them and
	 * shows or hides them.
	 */
	private final NYDOAdminButton[] rows = new NYDOAdminButton[VISIBLE_ROWS];
	private ResourceLocation selected;
	private LivingEntity preview;
	private EditBox search;
	private NYDOAdminButton acceptButton;
	/**
	 * Kept as a field so the search box gets its text back when the widgets are rebuilt.
	 */
	private String query = "";
	private int scroll;

	public NYDOCustomNpcEntityModelScreen(Screen parent, ResourceLocation selected,
					  Consumer<ResourceLocation> accepted) {
		super(Component.m_237115_("gui.quavivel.nydo_custom_npc.entity_models"));
		this.parent = parent;
		this.selected = selected;
		this.accepted = accepted;
	}

	@Override
	protected void m_7856_() {
		// all is empty only on the first setup of this instance, so rebuilding the widgets keeps
		// the list already found.
		if (this.all.isEmpty()) {
			discoverLivingTypes();
		}

		int x = this.panelX();
		int y = this.panelY();
		this.search = new EditBox(this.f_96547_, x + 18, y + 66, 354, 22,
					   Component.m_237115_("gui.quavivel.nydo_custom_npc.search"));
		this.search.m_94144_(this.query);
		this.search.m_94151_(value -> {
			this.query = value;
			this.scroll = 0;
			this.refresh();
		});
		this.m_142416_(this.search);

		for (int i = 0; i < VISIBLE_ROWS; i++) {
			int row = i;
			this.rows[i] = this.m_142416_(new NYDOAdminButton(x + 18, y + 94 + i * 22,
								    354, 20, Component.m_237119_(), ignored -> this.choose(row),
								    NYDOAdminButton.Style.CHOICE));
		}

		this.m_142416_(new NYDOAdminButton(x + 18, y + 342, 34, 22,
				       Component.m_237113_("^"), ignored -> this.scrollBy(-1),
				       NYDOAdminButton.Style.SECONDARY));
		this.m_142416_(new NYDOAdminButton(x + 58, y + 342, 34, 22,
				       Component.m_237113_("v"), ignored -> this.scrollBy(1),
				       NYDOAdminButton.Style.SECONDARY));
		this.acceptButton = this.m_142416_(new NYDOAdminButton(x + 446, y + 328, 88, 26,
						      Component.m_237115_("gui.quavivel.nydo_custom_npc.use_selected"),
						      ignored -> this.accept(),
						      NYDOAdminButton.Style.SUCCESS));
		this.m_142416_(new NYDOAdminButton(x + 540, y + 328, 92, 26,
				       Component.m_237115_("gui.quavivel.nydo_custom_npc.back"),
				       ignored -> this.m_7379_(), NYDOAdminButton.Style.DANGER));
		this.setPreview(this.selected);
		this.refresh();
	}

	private void discoverLivingTypes() {
		if (cachedLivingTypes != null) {
			this.all.addAll(cachedLivingTypes);
			return;
		}
		// Each type is built once in the client level to test whether it is a LivingEntity. The
		// finally block releases every test instance, whether it passes, fails or throws.
		for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
			// The custom NPC type itself is never offered as a model.
			if (type == ModEntities.NYDO_CUSTOM_NPC.get()) {
				continue;
			}
			Entity entity = null;
			try {
				entity = type.m_20615_(this.f_96541_.f_91073_);
				if (entity instanceof LivingEntity) {
					ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
					if (id != null) {
						this.all.add(id);
					}
				}
			} catch (Throwable ignored) {
				// Types that cannot be created here are left out of the list.
			} finally {
				if (entity != null) {
					entity.m_146870_();
				}
			}
		}
		// Sorted by the full id string. For example, "minecraft:cow" comes before
		// "minecraft:zombie", and every id in one namespace groups together.
		this.all.sort(java.util.Comparator.comparing(ResourceLocation::toString));
		cachedLivingTypes = java.util.List.copyOf(this.all);
	}

	private void refresh() {
		this.filtered.clear();
		String needle = this.query.trim().toLowerCase(java.util.Locale.ROOT);
		for (ResourceLocation id : this.all) {
			// A blank needle keeps every id. Otherwise the match is a case-insensitive substring
			// test on the full id under Locale.ROOT.
			if (!needle.isBlank() && !id.toString().toLowerCase(java.util.Locale.ROOT).contains(needle)) {
				continue;
			}
			this.filtered.add(id);
		}
		int maximum = Math.max(0, this.filtered.size() - VISIBLE_ROWS);
		// Clamps scroll into 0..maximum. For example, 15 matches give a maximum of 4.
		this.scroll = Math.max(0, Math.min(this.scroll, maximum));
		this.refreshRows();
	}

	private void refreshRows() {
		for (int i = 0; i < VISIBLE_ROWS; i++) {
			int index = this.scroll + i;
			// Rows past the last match get this flag set to false, and their labels are left
			// unchanged.
			this.rows[i].f_93624_ = index < this.filtered.size();
			if (index < this.filtered.size()) {
				ResourceLocation id = this.filtered.get(index);
				this.rows[i].m_93666_(Component.m_237113_(id.toString()));
				this.rows[i].setSelected(id.equals(this.selected));
				this.rows[i].setMarker(id.equals(this.selected)
							       ? NYDOAdminButton.Marker.COMPLETE
							       : NYDOAdminButton.Marker.NONE);
			}
		}
		if (this.acceptButton != null) {
			// A type whose entity could not be built can still be highlighted, but it cannot be
			// accepted.
			this.acceptButton.f_93623_ = this.selected != null && this.preview != null;
		}
	}

	private void choose(int row) {
		int index = this.scroll + row;
		if (index < 0 || index >= this.filtered.size()) {
			return;
		}
		this.selected = this.filtered.get(index);
		this.setPreview(this.selected);
		this.refreshRows();
	}

	private void setPreview(ResourceLocation id) {
		// Releases the old preview first, so at most one preview entity is held.
		if (this.preview != null) {
			this.preview.m_146870_();
		}
		EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
		if (type == null) {
			this.preview = null;
			return;
		}
		try {
			net.minecraft.world.entity.Entity entity = type.m_20615_(this.f_96541_.f_91073_);
			this.preview = entity instanceof LivingEntity living ? living : null;
			// An entity that is not living is released at once and leaves the preview null.
			if (entity != null && this.preview == null) {
				entity.m_146870_();
			}
		} catch (Throwable exception) {
			this.preview = null;
		}
	}

	private void scrollBy(int amount) {
		int maximum = Math.max(0, this.filtered.size() - VISIBLE_ROWS);
		this.scroll = Math.max(0, Math.min(maximum, this.scroll + amount));
		this.refreshRows();
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		int x = this.panelX();
		int y = this.panelY();
		// This hit area is a little larger than the rows themselves. Each wheel event moves one
		// row whatever its size, and a positive delta moves back towards the top.
		if (mouseX >= x + 12 && mouseX <= x + 380 && mouseY >= y + 90 && mouseY <= y + 340) {
			this.scrollBy(delta > 0.0 ? -1 : 1);
			return true;
		}
		return super.m_6050_(mouseX, mouseY, delta);
	}

	private void accept() {
		if (this.selected != null && this.preview != null) {
			this.accepted.accept(this.selected);
		}
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		NYDOAdminGuiTheme.drawBackdrop(graphics, this.f_96543_, this.f_96544_);
		int x = this.panelX();
		int y = this.panelY();
		NYDOAdminGuiTheme.drawWindow(graphics, x, y, PANEL_WIDTH, PANEL_HEIGHT, this.f_96539_, this.f_96547_);
		NYDOAdminGuiTheme.drawCard(graphics, x + 12, y + 52, 366, 282, false);
		NYDOAdminGuiTheme.drawCard(graphics, x + 390, y + 52, 248, 264, true);
		NYDOAdminGuiTheme.drawSectionTitle(graphics, this.f_96547_,
						   Component.m_237115_("gui.quavivel.nydo_custom_npc.available_models"),
						   x + 18, y + 54, 354, -12683107);
		NYDOAdminGuiTheme.drawSectionTitle(graphics, this.f_96547_,
						   Component.m_237115_("gui.quavivel.nydo_custom_npc.preview"),
						   x + 402, y + 54, 224, -12341330);

		// Shown 1-based. For example, scroll 4 with 20 matches reads 5, 15 and 20; an empty list
		// reads 0, 0 and 0.
		int first = this.filtered.isEmpty() ? 0 : this.scroll + 1;
		int last = Math.min(this.filtered.size(), this.scroll + VISIBLE_ROWS);
		graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.quavivel.nydo_faction.list_position",
							       first, last, this.filtered.size()),
				   x + 100, y + 348, -10982797, false);
		this.drawSelectionDetails(graphics, x, y);
		// The widgets are drawn before the preview, so the entity appears over them. If drawing
		// the entity throws, a message replaces it.
		super.m_88315_(graphics, mouseX, mouseY, partialTick);

		if (this.preview != null) {
			try {
				InventoryScreen.m_274545_(graphics, x + 514, y + 244, 72,
								  x + 514 - mouseX, y + 112 - mouseY, this.preview);
			} catch (Throwable ignored) {
				NYDOAdminGuiTheme.drawCentered(graphics, this.f_96547_,
							      Component.m_237115_("gui.quavivel.nydo_custom_npc.preview_unavailable"),
							      x + 514, y + 170, -3578019);
			}
		}
	}

	private void drawSelectionDetails(GuiGraphics graphics, int x, int y) {
		if (this.selected == null) {
			NYDOAdminGuiTheme.drawWrapped(graphics, this.f_96547_,
						     Component.m_237115_("gui.quavivel.nydo_custom_npc.model_select_hint"),
						     x + 404, y + 280, 220, -10982797);
			return;
		}
		// The id is cut to 220 pixels. The two sizes come from the type and are printed with two
		// decimals under Locale.ROOT, so the separator is always a dot.
		EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(this.selected);
		graphics.m_280614_(this.f_96547_, Component.m_237113_(
				this.f_96547_.m_92834_(this.selected.toString(), 220)),
				   x + 404, y + 272, -14405061, false);
		if (type != null) {
			graphics.m_280614_(this.f_96547_, Component.m_237110_(
					"gui.quavivel.nydo_custom_npc.model_dimensions",
					format(type.m_20680_().f_20377_), format(type.m_20680_().f_20378_)),
					   x + 404, y + 286, -10982797, false);
		}
	}

	private static String format(float value) {
		return String.format(java.util.Locale.ROOT, "%.2f", value);
	}

	private int panelX() {
		return this.f_96543_ / 2 - PANEL_WIDTH / 2;
	}

	private int panelY() {
		// The top is held at no less than 8 pixels, so the title stays on screen; the left edge is
		// not clamped.
		return Math.max(8, this.f_96544_ / 2 - PANEL_HEIGHT / 2);
	}

	@Override
	public void m_7379_() {
		// Closing returns to the parent rather than leaving the screen stack. Accepting a type
		// does not close this screen; that is left to the callback.
		this.f_96541_.m_91152_(this.parent);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}
}
