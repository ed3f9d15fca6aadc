/*
 * Shows an NPC cloner built from a snapshot tag handed in at construction: a clipboard holding an
 * NPC config, plus a list of preset names. The snapshot is parsed once in the constructor; the
 * widget setup then builds the search box, the preset name box and the buttons. Every button sends
 * a ClonerActionMessage carrying the same position, yaw and hand through QuavivelNetwork, so
 * presets and the clipboard are only changed on the server, never in this screen. The selected
 * preset and the scroll offset are shared by the click, wheel, search and draw code. updateButtons
 * keeps the buttons' enabled state in step with the selection and with whether a config was
 * loaded.
 */
package net.quavivel.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.quavivel.customnpc.NYDOCustomNpcConfig;
import net.quavivel.customnpc.NYDOCustomNpcNetwork;
import net.quavivel.customnpc.NYDOCustomNpcNetwork.ClonerAction;
import net.quavivel.entity.EntityNYDOCustomNpc;
import net.quavivel.network.QuavivelNetwork;

/**
 * Screen for the NPC cloner.
 *
 * A searchable preset library sits on the left and the current clipboard with its preview on the
 * right; every action is sent to the server.
 */
public final class NYDOCustomNpcClonerScreen extends Screen {
	private static final int PANEL_WIDTH = 700;
	private static final int PANEL_HEIGHT = 390;
	private static final int ROW_HEIGHT = 24;
	/**
	 * The list area is ROW_HEIGHT * VISIBLE_ROWS = 240 pixels tall. The click and wheel hit tests
	 * use that height from y + 108, the same origin drawPresetRows draws from.
	 */
	private static final int VISIBLE_ROWS = 10;

	private final BlockPos position;
	private final float yaw;
	private final int hand;
	/**
	 * Never null: a null argument becomes an empty tag, so readSnapshot needs no null checks.
	 */
	private final CompoundTag snapshot;
	private final List<String> presets = new ArrayList<>();

	private CompoundTag clipboard;
	private NYDOCustomNpcConfig clipboardConfig;
	private EntityNYDOCustomNpc previewNpc;
	private EditBox searchField;
	private EditBox presetNameField;
	private NYDOAdminButton loadButton;
	private NYDOAdminButton pasteButton;
	private NYDOAdminButton saveButton;
	private NYDOAdminButton deletePresetButton;
	private NYDOAdminButton clearButton;
	/**
	 * An empty string means no selection. Load and Delete check it with isBlank and stay disabled
	 * while it is blank.
	 */
	private String selectedPreset = "";
	/**
	 * Index into filteredPresets of the first visible row. It is re-clamped every frame in
	 * drawPresetRows because the filter can shrink the list.
	 */
	private int scroll;

	public NYDOCustomNpcClonerScreen(BlockPos position, float yaw, int hand, CompoundTag snapshot) {
		super(Component.m_237115_("gui.quavivel.nydo_npc_cloner.title"));
		this.position = position.m_7949_();
		// NaN or infinite yaw is replaced with 0 here, so every action message carries a finite
		// value.
		this.yaw = Float.isFinite(yaw) ? yaw : 0.0F;
		this.hand = hand;
		this.snapshot = snapshot == null ? new CompoundTag() : snapshot.m_6426_();
		// Runs before the widget setup, which reads clipboardConfig to prefill the name field and
		// build the preview.
		readSnapshot();
	}

	private void readSnapshot() {
		if (this.snapshot.m_128425_("Clipboard", 10)) {
			this.clipboard = this.snapshot.m_128469_("Clipboard").m_6426_();
			// If loading the Config throws IllegalArgumentException, the clipboard is dropped and
			// clipboardConfig stays null. A clipboard without a Config compound keeps its tag but
			// also leaves clipboardConfig null. Either way the empty-clipboard help is shown and
			// Paste, Save and Clear stay disabled.
			if (this.clipboard.m_128425_("Config", 10)) {
				try {
					this.clipboardConfig = NYDOCustomNpcConfig.load(this.clipboard.m_128469_("Config"));
				} catch (IllegalArgumentException ignored) {
					this.clipboard = null;
				}
			}
		}
		// Names are added in snapshot order and duplicates are kept. A duplicated name highlights
		// every row that equals it.
		ListTag list = this.snapshot.m_128437_("Presets", 8);
		for (int i = 0; i < list.size(); i++) {
			this.presets.add(list.m_128778_(i));
		}
	}

	@Override
	protected void m_7856_() {
		int x = this.x();
		int y = this.y();
		this.searchField = new EditBox(this.f_96547_, x + 24, y + 76, 282, 22,
				Component.m_237115_("gui.quavivel.nydo_npc_cloner.search"));
		this.searchField.m_257771_(Component.m_237115_("gui.quavivel.nydo_npc_cloner.search_hint"));
		// Any edit to the search text jumps back to the top and drops a selection the new filter
		// hides, so Load and Delete never act on a preset that cannot be seen.
		this.searchField.m_94151_(value -> {
			this.scroll = 0;
			this.ensureSelectionVisible();
		});
		this.m_142416_(this.searchField);

		this.presetNameField = new EditBox(this.f_96547_, x + 374, y + 292, 190, 22,
				Component.m_237115_("gui.quavivel.nydo_npc_cloner.preset_name"));
		this.presetNameField.m_94199_(64);
		this.presetNameField.m_257771_(Component.m_237115_("gui.quavivel.nydo_npc_cloner.preset_name_hint"));
		// Prefilled with the clipboard config's name, so Save suggests that name until a row is
		// clicked.
		this.presetNameField.m_94144_(this.clipboardConfig == null ? "" : this.clipboardConfig.name());
		this.m_142416_(this.presetNameField);

		// The preset name is read at click time from selectedPreset, not captured when the button
		// is built.
		this.loadButton = this.button(x + 24, y + 340, 132, 28,
				Component.m_237115_("gui.quavivel.nydo_npc_cloner.load"),
				ignored -> this.action(ClonerAction.LOAD_PRESET, this.selectedPreset), NYDOAdminButton.Style.PRIMARY);
		this.deletePresetButton = this.button(x + 164, y + 340, 142, 28,
				Component.m_237115_("gui.quavivel.nydo_npc_cloner.delete_preset"), ignored -> this.confirmDeletePreset(),
				NYDOAdminButton.Style.DANGER);

		this.pasteButton = this.button(x + 374, y + 340, 116, 28,
				Component.m_237115_("gui.quavivel.nydo_npc_cloner.paste"),
				ignored -> this.action(ClonerAction.PASTE, ""), NYDOAdminButton.Style.SUCCESS);
		// Save sends the name field's text rather than the selection. Clicking a row copies its
		// name into the field, so saving then overwrites that preset.
		this.saveButton = this.button(x + 496, y + 340, 88, 28,
				Component.m_237115_("gui.quavivel.nydo_npc_cloner.save"),
				ignored -> this.action(ClonerAction.SAVE_PRESET, this.presetNameField.m_94155_()),
				NYDOAdminButton.Style.SECONDARY);
		this.clearButton = this.button(x + 590, y + 340, 86, 28,
				Component.m_237115_("gui.quavivel.nydo_npc_cloner.clear"),
				ignored -> this.action(ClonerAction.CLEAR, ""), NYDOAdminButton.Style.DANGER);

		this.button(x + 590, y + 46, 86, 24,
				Component.m_237115_("gui.quavivel.nydo_npc_cloner.close"), ignored -> this.m_7379_(),
				NYDOAdminButton.Style.SECONDARY);

		// The preview is built only when a client level and a parsed config exist. Because of the
		// null check, running the setup again keeps the existing preview instead of building
		// another.
		if (this.previewNpc == null && this.f_96541_ != null && this.f_96541_.f_91073_ != null && this.clipboardConfig != null) {
			this.previewNpc = new EntityNYDOCustomNpc(this.f_96541_.f_91073_);
			this.previewNpc.applyNpcConfig(this.clipboardConfig, true);
		}
		// Called after all buttons exist. updateButtons skips any that are still null, so calling
		// it earlier would leave them at their default state.
		this.updateButtons();
	}

	private NYDOAdminButton button(int x, int y, int width, int height, Component text,
			Button.OnPress press, NYDOAdminButton.Style style) {
		return this.m_142416_(new NYDOAdminButton(x, y, width, height, text, press, style));
	}

	/**
	 * Paste and Clear pass an empty preset name; only the action differs between them.
	 */
	private void action(ClonerAction action, String presetName) {
		QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDOCustomNpcNetwork.ClonerActionMessage(action,
				this.position, this.yaw, this.hand, presetName));
	}

	private void confirmDeletePreset() {
		if (this.selectedPreset.isBlank() || this.f_96541_ == null) {
			return;
		}
		// Copied into a final local so the confirm callback deletes exactly the name shown in the
		// warning.
		final String preset = this.selectedPreset;
		// Confirming only sends the delete message and does not reopen this screen. Cancelling
		// returns to this same instance, keeping its state.
		this.f_96541_.m_91152_(new ConfirmScreen(confirmed -> {
			if (confirmed) {
				this.action(ClonerAction.DELETE_PRESET, preset);
			} else {
				this.f_96541_.m_91152_(this);
			}
		}, Component.m_237115_("gui.quavivel.nydo_npc_cloner.delete_title"),
				Component.m_237110_("gui.quavivel.nydo_npc_cloner.delete_warning", preset)));
	}

	private List<String> filteredPresets() {
		// Case-insensitive substring match under Locale.ROOT, and a blank query keeps every
		// preset. For example, the query " Guard" becomes "guard" and matches "Village_GUARD".
		String query = this.searchField == null ? "" : this.searchField.m_94155_().trim().toLowerCase(java.util.Locale.ROOT);
		return this.presets.stream().filter(value -> query.isEmpty()
				|| value.toLowerCase(java.util.Locale.ROOT).contains(query)).toList();
	}

	private void ensureSelectionVisible() {
		if (!this.filteredPresets().contains(this.selectedPreset)) {
			this.selectedPreset = "";
		}
		this.updateButtons();
	}

	private void updateButtons() {
		// The enabled flags depend on two things: Load and Delete need a selection, and Paste,
		// Save and Clear need a parsed clipboard config.
		if (this.loadButton != null) this.loadButton.f_93623_ = !this.selectedPreset.isBlank();
		if (this.deletePresetButton != null) this.deletePresetButton.f_93623_ = !this.selectedPreset.isBlank();
		boolean loaded = this.clipboardConfig != null;
		if (this.pasteButton != null) this.pasteButton.f_93623_ = loaded;
		if (this.saveButton != null) this.saveButton.f_93623_ = loaded;
		if (this.clearButton != null) this.clearButton.f_93623_ = loaded;
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		int x = this.x() + 24;
		int y = this.y() + 108;
		if (button == 0 && mouseX >= x && mouseX < x + 282 && mouseY >= y
				&& mouseY < y + ROW_HEIGHT * VISIBLE_ROWS) {
			List<String> filtered = this.filteredPresets();
			// Example: with scroll 3 and a click 50 pixels below the list top, 50 / 24 gives row
			// 2, so index 5. A click below the last entry fails the range check and falls through
			// to the widgets.
			int index = this.scroll + (int) ((mouseY - y) / ROW_HEIGHT);
			if (index >= 0 && index < filtered.size()) {
				this.selectedPreset = filtered.get(index);
				// Also refreshes the button state, because a selection now exists.
				this.presetNameField.m_94144_(this.selectedPreset);
				this.updateButtons();
				return true;
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double amount) {
		int x = this.x() + 24;
		int y = this.y() + 108;
		if (mouseX >= x && mouseX < x + 282 && mouseY >= y && mouseY < y + ROW_HEIGHT * VISIBLE_ROWS) {
			// With 14 matches the maximum is 4. Each wheel event moves one row, since only the
			// sign of amount is used; a positive amount moves towards the top.
			int max = Math.max(0, this.filteredPresets().size() - VISIBLE_ROWS);
			this.scroll = Mth.m_14045_(this.scroll - (int) Math.signum(amount), 0, max);
			return true;
		}
		return super.m_6050_(mouseX, mouseY, amount);
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		int x = this.x();
		int y = this.y();
		NYDOAdminGuiTheme.drawBackdrop(graphics, this.f_96543_, this.f_96544_);
		NYDOAdminGuiTheme.drawWindow(graphics, x, y, PANEL_WIDTH, PANEL_HEIGHT, this.f_96539_, this.f_96547_);
		NYDOAdminGuiTheme.drawCard(graphics, x + 16, y + 56, 306, 270, false);
		NYDOAdminGuiTheme.drawSectionTitle(graphics, this.f_96547_,
				Component.m_237115_("gui.quavivel.nydo_npc_cloner.library"), x + 24, y + 56, 282, -12683107);
		NYDOAdminGuiTheme.drawCard(graphics, x + 338, y + 56, 346, 270, true);
		NYDOAdminGuiTheme.drawSectionTitle(graphics, this.f_96547_,
				Component.m_237115_("gui.quavivel.nydo_npc_cloner.clipboard"), x + 350, y + 56, 322, -12341330);

		// Drawn at the same origin the hit tests use; moving one without the other would break row
		// picking.
		this.drawPresetRows(graphics, x + 24, y + 108);
		this.drawClipboard(graphics, x + 350, y + 86, mouseX, mouseY);
		// Called after the cards and rows, so the widgets are painted on top of them.
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	private void drawPresetRows(GuiGraphics graphics, int x, int y) {
		List<String> filtered = this.filteredPresets();
		int max = Math.max(0, filtered.size() - VISIBLE_ROWS);
		this.scroll = Mth.m_14045_(this.scroll, 0, max);
		if (filtered.isEmpty()) {
			NYDOAdminGuiTheme.drawCentered(graphics, this.f_96547_,
					Component.m_237115_("gui.quavivel.nydo_npc_cloner.no_presets"), x + 141, y + 96,
					-10982797);
			return;
		}
		for (int row = 0; row < VISIBLE_ROWS; row++) {
			int index = this.scroll + row;
			if (index >= filtered.size()) break;
			String value = filtered.get(index);
			int rowY = y + row * ROW_HEIGHT;
			boolean selected = value.equals(this.selectedPreset);
			// Each row is filled 3 pixels shorter than ROW_HEIGHT, which leaves a gap between
			// rows. Unselected rows alternate shade by visible row, not by list index.
			graphics.m_280509_(x, rowY, x + 282, rowY + ROW_HEIGHT - 3, selected
					? -12683107 : (row % 2 == 0 ? -1182475 : -263434));
			graphics.m_280637_(x, rowY, 282, ROW_HEIGHT - 3, selected
					? -12341330 : -5653056);
			if (selected) {
				NYDOAdminGuiTheme.drawCheck(graphics, x + 7, rowY + 5, -527640);
			}
			// Long names are cut to 246 pixels so they stay inside the 282-pixel row after the
			// 24-pixel text offset.
			String text = this.f_96547_.m_92834_(value, 246);
			graphics.m_280056_(this.f_96547_, text, x + 24, rowY + 7, selected
					? -527640 : -14405061, false);
		}
	}

	private void drawClipboard(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
		if (this.clipboardConfig == null) {
			NYDOAdminGuiTheme.drawInfo(graphics, x + 8, y + 14, -2579385);
			NYDOAdminGuiTheme.drawWrapped(graphics, this.f_96547_,
					Component.m_237115_("gui.quavivel.nydo_npc_cloner.empty_help"), x + 28, y + 14, 278,
					-10982797);
			return;
		}

		int previewX = x + 84;
		if (this.previewNpc != null) {
			try {
				// The entity follows the mouse relative to a point at previewX, y + 80.
				InventoryScreen.m_274545_(graphics, previewX, y + 164, 54,
						previewX - (float) mouseX, y + 80 - (float) mouseY, this.previewNpc);
			} catch (Throwable ignored) {
				// The preview is cosmetic; a rendering failure must not break the screen.
			}
		}

		graphics.m_280056_(this.f_96547_, this.clipboardConfig.name(), x + 174, y + 24,
				-14405061, false);
		graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.quavivel.nydo_npc_cloner.model",
				this.clipboardConfig.visual().mode().name()), x + 174, y + 48, -10982797, false);
		graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.quavivel.nydo_npc_cloner.faction",
				this.clipboardConfig.factionId().toString()), x + 174, y + 68, -10982797, false);
		graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.quavivel.nydo_npc_cloner.health",
				Math.round(this.clipboardConfig.maxHealth())), x + 174, y + 88, -10982797, false);
		graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.quavivel.nydo_npc_cloner.chakra",
				Math.round(this.clipboardConfig.chakraCapacity())), x + 174, y + 108, -10982797, false);
		// The destination shown is the position given to the constructor, whatever the clipboard
		// contains.
		graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.quavivel.nydo_npc_cloner.destination",
				this.position.m_123341_(), this.position.m_123342_(), this.position.m_123343_()), x + 12, y + 196,
				-12683107, false);
	}

	/**
	 * Centres the panel with no lower bound, so on a window narrower than 700 pixels the origin
	 * goes negative.
	 */
	private int x() { return (this.f_96543_ - PANEL_WIDTH) / 2; }
	private int y() { return (this.f_96544_ - PANEL_HEIGHT) / 2; }

	@Override
	public boolean m_7043_() {
		return false;
	}
}
