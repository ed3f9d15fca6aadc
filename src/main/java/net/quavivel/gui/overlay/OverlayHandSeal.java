package net.quavivel.gui.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.player.Input;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.client.gui.QuavivelGuiScale;
import net.quavivel.init.ModSounds;
import net.quavivel.network.MsgHandSealInput;
import net.quavivel.network.QuavivelNetwork;

/**
 * Overlay de sellos de mano: teclado de 12 sellos sobre la hotbar.
 *
 * Fase MEMORIZAR: se muestra la secuencia. Fase REPLICAR: cada sello pulsado
 *   se manda al servidor, que valida si es el siguiente de la secuencia.
 *
 * 3 vidas, barra de tiempo, movimiento, ratón y pantallas bloqueados. Las
 * teclas son físicas (códigos GLFW), no los keybinds de Minecraft.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "voidscythe")
public class OverlayHandSeal {

	/**
	 * Each seal's key is a physical GLFW key code, not a Minecraft keybind. keyLabel maps the same
	 * codes to Q, W, E, R / A, S, D, F / Z, X, C, V. The ordinal is what goes to the server, so
	 * reordering constants changes the wire values.
	 */
	public enum Seal {
		TORA("Tora", "虎", 81),
		INU("Inu", "犬", 87),
		SARU("Saru", "猿", 69),
		TORI("Tori", "鳥", 82),
		HEBI("Hebi", "蛇", 65),
		HITSUJI("Hitsuji", "羊", 83),
		TATSU("Tatsu", "龍", 68),
		MI("Mi", "巳", 70),
		USAGI("Usagi", "兎", 90),
		NE("Ne", "子", 88),
		USHI("Ushi", "丑", 67),
		UMA("Uma", "馬", 86);

		public final String romaji;
		public final String kanji;
		public final int key;

		Seal(String romaji, String kanji, int key) {
			this.romaji = romaji;
			this.kanji = kanji;
			this.key = key;
		}
	}

	public enum Phase { MEMORIZE, REPLICATE }

	/**
	 * All state is static and client-only. show() writes it and hide() clears it. The server
	 * drives the session; this class only mirrors it.
	 */
	private static boolean active = false;
	private static Phase phase = Phase.MEMORIZE;
	private static String jutsuName = "";
	private static Seal[] sequence = new Seal[0];
	private static int currentIndex = 0;
	private static int lives = 3;
	/** Tick del mundo en que expira la fase actual. -1 = sin timer. */
	private static long deadlineTick = -1L;
	/**
	 * The divisor for the timer bar's fraction. It is kept at 1 or more so the division in the
	 * overlay never divides by zero.
	 */
	private static long totalTicks = 1L;
	/** Cámara previa, para restaurarla al cerrar. */
	private static CameraType previousCameraType;

	/**
	 * Starts a session. A null name becomes "" and a null sequence becomes an empty array. Lives
	 * are clamped to 0..3 (for example, 5 becomes 3 and -1 becomes 0), and a null phase becomes
	 * MEMORIZE. The sequence array is kept by reference.
	 */
	public static void show(String jutsu, Seal[] seq, int totalSeconds, Phase initialPhase, int initialLives) {
		active = true;
		jutsuName = jutsu == null ? "" : jutsu;
		sequence = seq == null ? new Seal[0] : seq;
		currentIndex = 0;
		// Clamped because drawHearts always draws exactly three hearts.
		lives = Math.max(0, Math.min(3, initialLives));
		phase = initialPhase == null ? Phase.MEMORIZE : initialPhase;
		startTimer(totalSeconds);
		// Los sellos se ven desde tercera persona (trasera).
		forceThirdPerson(true);
	}

	/**
	 * The timer is cleared here so a stale deadline can't be drawn if the overlay reopens before
	 * startTimer runs.
	 */
	public static void hide() {
		active = false;
		deadlineTick = -1L;
		forceThirdPerson(false);
	}

	public static boolean isActive() {
		return active;
	}

	/**
	 * Switching phase always restarts the timer, so the bar refills at the start of REPLICATE.
	 */
	public static void setPhase(Phase p, int seconds) {
		phase = p;
		startTimer(seconds);
	}

	/**
	 * No bounds check here. Values at or past the sequence length mean every slot is drawn as
	 * done.
	 */
	public static void setCurrentIndex(int i) {
		currentIndex = i;
	}

	public static void setLives(int n) {
		lives = Math.max(0, Math.min(3, n));
	}

	/**
	 * The previous camera is captured only once, while it is null. A second show() before hide()
	 * therefore keeps the camera from before the first one. Disabling restores that camera and
	 * forgets it.
	 */
	private static void forceThirdPerson(boolean enable) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc == null || mc.f_91066_ == null) return;
		if (enable) {
			if (previousCameraType == null) previousCameraType = mc.f_91066_.m_92176_();
			mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
		} else if (previousCameraType != null) {
			mc.f_91066_.m_92157_(previousCameraType);
			previousCameraType = null;
		}
	}

	/**
	 * Arranca la barra de tiempo. seconds<=0 = sin timer (la barra queda vacía).
	 */
	private static void startTimer(int seconds) {
		if (seconds <= 0) {
			deadlineTick = -1L;
			totalTicks = 1L;
			return;
		}
		Minecraft mc = Minecraft.m_91087_();
		long worldTick = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
		totalTicks = seconds * 20L;
		deadlineTick = worldTick + totalTicks;
	}

	/**
	 * Runs at HIGHEST priority so seal keys are seen before other handlers. The event is not
	 * cancelled, so the keys still reach the game, but a seal key's drop and swap-hands clicks are
	 * consumed.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onKey(InputEvent.Key event) {
		if (!active) return;
		int key = event.getKey();
		int action = event.getAction();

		// ESC cancela la sesión: avisa al servidor y cierra en local.
		if (key == 256 && action == 1) {
			cancelLocal();
			return;
		}

		Seal pressed = sealForKey(key);
		if (pressed != null) {
			// By default Q and F are also vanilla drop and swap hands; their clicks are taken so the
			// held item stays put.
			Minecraft.m_91087_().f_91066_.f_92094_.m_90859_();
			Minecraft.m_91087_().f_91066_.f_92093_.m_90859_();
		}
		if (pressed != null && action == 1) {
			// Pulsación: iluminar esa tecla, sonar y, en fase REPLICAR, mandar
			// al servidor para validar el orden.
			flashKey(pressed);
			playHandSealSound();
			if (phase == Phase.REPLICATE) {
				// No se espera confirmación del servidor para avanzar
				// currentIndex; el servidor valida por su cuenta.
				if (currentIndex < sequence.length && sequence[currentIndex] == pressed) {
					currentIndex++;
				}
				// The seal is sent by enum ordinal. The server has to use the same Seal order.
				QuavivelNetwork.PACKET_HANDLER.sendToServer(new MsgHandSealInput(pressed.ordinal()));
			}
		}
	}

	/** Ningún GUI (inventario, chat, pausa) abre encima del teclado de sellos, salvo muerte o desconexión. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onScreenOpening(ScreenEvent.Opening event) {
		if (!active) return;
		// Death and disconnect screens end the session locally and are let through.
		if (event.getNewScreen() instanceof DeathScreen || event.getNewScreen() instanceof DisconnectedScreen) {
			hide();
			return;
		}
		// Cancelling every other opening screen also stops the pause menu. ESC is handled in onKey
		// instead.
		event.setCanceled(true);
	}

	/** Bloquea todo el movimiento del jugador mientras dure la sesión. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onMovementInput(MovementInputUpdateEvent event) {
		if (!active) return;
		Input input = event.getInput();
		// Both movement impulses are zeroed and every movement flag is cleared, so the player
		// stands still while keyboard input still reaches onKey.
		input.f_108566_ = 0.0F;
		input.f_108567_ = 0.0F;
		input.f_108568_ = false;
		input.f_108569_ = false;
		input.f_108570_ = false;
		input.f_108571_ = false;
		input.f_108572_ = false;
		input.f_108573_ = false;
	}

	/** Los clics del ratón no llegan al juego durante la sesión. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onMouseButton(InputEvent.MouseButton.Pre event) {
		if (!active) return;
		event.setCanceled(true);
	}

	/** La rueda del ratón tampoco. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
		if (!active) return;
		event.setCanceled(true);
	}

	/** Avisa al servidor de la cancelación (-1) y cierra el overlay. */
	private static void cancelLocal() {
		// -1 is the cancel marker. It can't clash with a seal ordinal, which is 0..11. The packet
		// is sent before hide(), while the session is still active locally.
		QuavivelNetwork.PACKET_HANDLER.sendToServer(new MsgHandSealInput(-1));
		hide();
	}

	private static void playHandSealSound() {
		Minecraft mc = Minecraft.m_91087_();
		SoundEvent click = ModSounds.WOOD_CLICK.get();
		// Variación ligera de tono por pulsación.
		float volume = 0.85F;
		// The pitch falls in 0.92..1.08.
		float pitch = 0.92F + (float) Math.random() * 0.16F;
		mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(click, pitch, volume));
	}

	/**
	 * A linear scan over 12 seals. It returns null for any key that isn't a seal.
	 */
	private static Seal sealForKey(int key) {
		for (Seal s : Seal.values()) {
			if (s.key == key) return s;
		}
		return null;
	}

	@OnlyIn(Dist.CLIENT)
	public static final IGuiOverlay HAND_SEAL_OVERLAY = (gui, g, partialTicks, width, height) -> {
		if (!active) return;
		Minecraft mc = Minecraft.m_91087_();
		// Nothing is drawn while the HUD is hidden or before a player exists.
		if (mc.f_91066_.f_92062_ || mc.f_91074_ == null) return;

		Font fr = mc.f_91062_;
		RenderSystem.enableBlend();

		float uiScale = QuavivelGuiScale.fit(width, height, 640, 360);
		// Layout runs in a virtual space scaled to fit 640x360. Dividing by uiScale gives the
		// logical size, with a minimum of 1. For example, 1280 / 2.0 gives 640.
		int logicalWidth = Math.max(1, Math.round(width / uiScale));
		int logicalHeight = Math.max(1, Math.round(height / uiScale));
		// The push here is paired with the pop at the end of the lambda. The early returns above
		// happen before the push, so they leave the stack balanced.
		g.m_280168_().m_85836_();
		g.m_280168_().m_85841_(uiScale, uiScale, 1.0F);

		// ── Banner arriba: fase + técnica + barra de timer ─────────────
		int bannerW = 360;
		int bannerH = 130;
		// On logical widths below 360, this goes negative and the banner overflows on both sides.
		int bannerX = (logicalWidth - bannerW) / 2;
		int bannerY = 40;
		fillPanel(g, bannerX, bannerY, bannerW, bannerH);

		// Header: fase ("MEMORIZAR" o "REPLICAR") + nombre de la técnica.
		Component phaseLabel = (phase == Phase.MEMORIZE)
			? Component.m_237113_("\u00A7e" + "MEMORIZAR \u00A7f\u00B7 \u00A7f" + jutsuName)
			: Component.m_237113_("\u00A7a" + "REPLICAR  \u00A7f\u00B7 \u00A7f" + jutsuName);
		int phW = fr.m_92852_(phaseLabel);
		g.m_280614_(fr, phaseLabel, bannerX + (bannerW - phW) / 2, bannerY + 8, 0xFFFFFFFF, true);

		// Barra de timer: se vacía hacia la izquierda conforme pasa el tiempo.
		int barX = bannerX + 16;
		int barY = bannerY + 24;
		int barW = bannerW - 32;
		int barH = 4;
		g.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF101010);
		g.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF2A2A2A);
		if (deadlineTick >= 0) {
			long now = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
			long remaining = Math.max(0, deadlineTick - now);
			// For example, 60 of 100 ticks left gives frac 0.6, which draws a green bar 197px
			// wide. Red starts at or below 0.25.
			float frac = (totalTicks > 0) ? (remaining / (float) totalTicks) : 0f;
			if (frac < 0f) frac = 0f;
			if (frac > 1f) frac = 1f;
			int fillW = Math.round(barW * frac);
			int col = frac > 0.5f ? 0xFF44DD44 : frac > 0.25f ? 0xFFFFC340 : 0xFFE24B4A;
			if (fillW > 0) {
				g.m_280509_(barX, barY, barX + fillW, barY + barH, col);
			}
		}

		// Secuencia de sellos: una fila con kanji grande + romaji. Cada hueco
		// muestra done(verde)/current(amarillo)/pending(gris).
		drawSequence(g, fr, bannerX, bannerY + 38, bannerW);

		// Vidas (corazones) en la esquina derecha del banner.
		drawHearts(g, bannerX + bannerW - 56, bannerY + 6);

		// Texto de ayuda según la fase.
		Component hint = (phase == Phase.MEMORIZE)
			? Component.m_237113_("\u00A77Aprendete el orden. Las teclas son las de abajo.")
			: Component.m_237113_("\u00A77Pulsa los sellos en orden con las teclas asignadas.");
		int hintW = fr.m_92852_(hint);
		g.m_280614_(fr, hint, bannerX + (bannerW - hintW) / 2, bannerY + bannerH - 14, 0xFFCCCCCC, false);

		// ── Teclado de sellos: 3 filas × 4 columnas en el área inferior ──
		// Siempre visible; en MEMORIZAR las pulsaciones no se envían al
		// servidor, pero se enseña qué tecla va con cada sello.
		drawKeyboardBoard(g, fr, logicalWidth, logicalHeight);

		g.m_280168_().m_85849_();
	};

	// ── Helpers de dibujo ──────────────────────────────────────────────────

	private static void fillPanel(GuiGraphics g, int x, int y, int w, int h) {
		// Relleno translúcido + borde de 1px.
		g.m_280509_(x, y, x + w, y + h, 0xC0000000);
		g.m_280509_(x, y, x + w, y + 1, 0xFFFFCC44);
		g.m_280509_(x, y + h - 1, x + w, y + h, 0xFFFFCC44);
		g.m_280509_(x, y, x + 1, y + h, 0xFFFFCC44);
		g.m_280509_(x + w - 1, y, x + w, y + h, 0xFFFFCC44);
	}

	private static void drawSequence(GuiGraphics g, Font fr, int panelX, int rowY, int panelW) {
		int count = sequence.length;
		// An empty sequence draws no slots. That also keeps totalW from becoming -gap.
		if (count == 0) return;
		int cellW = 30;
		int gap = 6;
		// For example, 5 seals give 5*30 + 4*6 = 174px.
		int totalW = count * cellW + (count - 1) * gap;
		int startX = panelX + (panelW - totalW) / 2;
		for (int i = 0; i < count; i++) {
			int cx = startX + i * (cellW + gap);
			Seal s = sequence[i];
			// During MEMORIZE, no slot is marked done or current, so every slot stays grey.
			boolean done = phase == Phase.REPLICATE && i < currentIndex;
			boolean current = phase == Phase.REPLICATE && i == currentIndex;
			// Fondo y borde del hueco.
			int border = done ? 0xFF44DD44 : current ? 0xFFFFCC44 : 0xFF888888;
			int fill = done ? 0xFF1F3F1F : current ? 0xFF3F3520 : 0xFF1A1A1A;
			g.m_280509_(cx, rowY, cx + cellW, rowY + cellW + 12, fill);
			g.m_280509_(cx, rowY, cx + cellW, rowY + 1, border);
			g.m_280509_(cx, rowY + cellW + 11, cx + cellW, rowY + cellW + 12, border);
			g.m_280509_(cx, rowY, cx + 1, rowY + cellW + 12, border);
			g.m_280509_(cx + cellW - 1, rowY, cx + cellW, rowY + cellW + 12, border);
			// Kanji centrado (arriba) + romaji debajo.
			int kanjiW = fr.m_92895_(s.kanji);
			g.m_280056_(fr, s.kanji, cx + (cellW - kanjiW) / 2, rowY + 4, 0xFFFFFFFF, false);
			int romW = fr.m_92895_(s.romaji);
			g.m_280168_().m_85836_();
			g.m_280168_().m_85841_(0.7f, 0.7f, 1f);
			// Text drawn under a 0.7 scale has its coordinates divided by 0.7 so that it lands at
			// the unscaled position. The centering uses the scaled text width.
			int romX = (int) ((cx + (cellW - romW * 0.7f) / 2f) / 0.7f);
			int romY = (int) ((rowY + cellW - 4) / 0.7f);
			g.m_280056_(fr, s.romaji, romX, romY, 0xFFCCCCCC, false);
			g.m_280168_().m_85849_();
		}
	}

	private static void drawHearts(GuiGraphics g, int x, int y) {
		// Tres corazones rojos; los perdidos se apagan a un tono oscuro.
		for (int i = 0; i < 3; i++) {
			int hx = x + i * 16;
			// Hearts at indexes lower than lives are lit. For example, lives=1 lights only the
			// first heart.
			boolean alive = i < lives;
			int col = alive ? 0xFFE24B4A : 0xFF402020;
			// Rectángulo con dos salientes arriba: corazón pixelado.
			g.m_280509_(hx, y, hx + 12, y + 10, col);
			g.m_280509_(hx + 1, y - 1, hx + 5, y, col);
			g.m_280509_(hx + 7, y - 1, hx + 11, y, col);
		}
	}

	private static final long HIGHLIGHT_TICKS = 4;
	/** Sello → tick del mundo en que termina su resaltado tras la pulsación. */
	private static final EnumMap<Seal, Long> HIGHLIGHT_UNTIL = new EnumMap<>(Seal.class);

	/**
	 * Uses world time, so with no world loaded the flash is keyed to tick 0.
	 */
	private static void flashKey(Seal s) {
		Minecraft mc = Minecraft.m_91087_();
		long now = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
		HIGHLIGHT_UNTIL.put(s, now + HIGHLIGHT_TICKS);
	}

	/** 0..1 del highlight activo (decae linealmente hasta 0). */
	private static float highlightFactor(Seal s) {
		Long until = HIGHLIGHT_UNTIL.get(s);
		if (until == null) return 0f;
		Minecraft mc = Minecraft.m_91087_();
		long now = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
		long remaining = until - now;
		if (remaining <= 0) return 0f;
		return Math.min(1f, remaining / (float) HIGHLIGHT_TICKS);
	}

	/**
	 * Tablero 3×4 que muestra los 12 sellos con su tecla asignada encima de la
	 * hotbar. En REPLICAR el próximo sello necesario se resalta y los que aún
	 * faltan llevan otro color de borde.
	 */
	private static void drawKeyboardBoard(GuiGraphics g, Font fr, int screenW, int screenH) {
		// Tres filas de cuatro, en el mismo orden que las teclas QWER / ASDF / ZXCV.
		Seal[][] rows = new Seal[][] {
			{Seal.TORA, Seal.INU,   Seal.SARU,  Seal.TORI},
			{Seal.HEBI, Seal.HITSUJI, Seal.TATSU, Seal.MI},
			{Seal.USAGI, Seal.NE,   Seal.USHI,  Seal.UMA},
		};
		int cellW = 44;
		int cellH = 44;
		int gap = 6;
		int totalBoardW = 4 * cellW + 3 * gap;
		int startX = (screenW - totalBoardW) / 2;
		// Margen inferior de 50px para dejar sitio a la hotbar.
		int startY = screenH - (3 * cellH + 2 * gap) - 50;

		// Sellos todavía pendientes (fase REPLICAR): el siguiente esperado
		// va en amarillo, los demás pendientes en azul, el resto en gris.
		Set<Seal> pending = new HashSet<>();
		// Only seals from currentIndex onward count as pending. Repeated seals collapse in the
		// set.
		if (phase == Phase.REPLICATE) {
			for (int i = currentIndex; i < sequence.length; i++) pending.add(sequence[i]);
		}
		Seal nextExpected = (phase == Phase.REPLICATE && currentIndex < sequence.length)
			? sequence[currentIndex] : null;

		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 4; col++) {
				Seal s = rows[row][col];
				int cx = startX + col * (cellW + gap);
				int cy = startY + row * (cellH + gap);
				boolean isNext = (s == nextExpected);
				boolean isPending = pending.contains(s);
				// Borde + relleno cambian según rol de la tecla en esta fase.
				int border = isNext ? 0xFFFFCC44 : isPending ? 0xFF7AAAD8 : 0xFF777777;
				int fill = isNext ? 0xCC332D14 : 0xC0101010;
				g.m_280509_(cx, cy, cx + cellW, cy + cellH, fill);
				// Borde 1px
				g.m_280509_(cx, cy, cx + cellW, cy + 1, border);
				g.m_280509_(cx, cy + cellH - 1, cx + cellW, cy + cellH, border);
				g.m_280509_(cx, cy, cx + 1, cy + cellH, border);
				g.m_280509_(cx + cellW - 1, cy, cx + cellW, cy + cellH, border);
				// Destello blanco tras la pulsación, con alpha decreciente.
				float hf = highlightFactor(s);
				if (hf > 0.0f) {
					// For example, hf 0.5 gives fill alpha 100 and border alpha 127. The & 0xFF
					// keeps the value in the alpha byte.
					int alpha = (int)(hf * 200) & 0xFF;
					int fillC = (alpha << 24) | 0xFFFFFF;
					g.m_280509_(cx + 1, cy + 1, cx + cellW - 1, cy + cellH - 1, fillC);
					int borderAlpha = (int)(hf * 255) & 0xFF;
					int borderC = (borderAlpha << 24) | 0xFFFFFF;
					g.m_280509_(cx, cy, cx + cellW, cy + 1, borderC);
					g.m_280509_(cx, cy + cellH - 1, cx + cellW, cy + cellH, borderC);
					g.m_280509_(cx, cy, cx + 1, cy + cellH, borderC);
					g.m_280509_(cx + cellW - 1, cy, cx + cellW, cy + cellH, borderC);
				}
				// Tecla en esquina sup-izq (pequeña)
				String keyName = keyLabel(s.key);
				g.m_280056_(fr, "\u00A77" + keyName, cx + 3, cy + 3, 0xFFAAAAAA, false);
				// Kanji grande centrado
				int kanjiW = fr.m_92895_(s.kanji);
				g.m_280056_(fr, s.kanji, cx + (cellW - kanjiW) / 2, cy + 14, 0xFFFFFFFF, false);
				// Romaji chico debajo
				int romW = fr.m_92895_(s.romaji);
				g.m_280168_().m_85836_();
				g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
				int romX = (int) ((cx + (cellW - romW * 0.75f) / 2f) / 0.75f);
				int romY = (int) ((cy + cellH - 9) / 0.75f);
				g.m_280056_(fr, s.romaji, romX, romY, 0xFFCCCCCC, false);
				g.m_280168_().m_85849_();
			}
		}
	}

	/** Nombre de tecla legible para el tablero (Q, W, A, S...). */
	private static String keyLabel(int keyCode) {
		switch (keyCode) {
			case 65: return "A";
			case 67: return "C";
			case 68: return "D";
			case 69: return "E";
			case 70: return "F";
			case 81: return "Q";
			case 82: return "R";
			case 83: return "S";
			case 86: return "V";
			case 87: return "W";
			case 88: return "X";
			case 90: return "Z";
			default: return "?";
		}
	}

	private OverlayHandSeal() {
	}
}
