/*
 * Provides a live editor for the position and rotation that NYItemHandCalibration applies to a
 * held item. open captures and enables the calibration first, then shows the screen over the
 * current one, which is kept as the parent. Layout builds a range button and six sliders whose
 * limits and step come from the shared static rangeMode; each slider writes snapped values through
 * a setter and re-reads its getter every frame, so Reset shows at once. Closing refreshes the
 * player's animator before returning to the parent.
 */
package net.quavivel.client.gui;

import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.quavivel.client.NarutoPlayerAnimatorClient;
import net.quavivel.client.animation.NYItemHandCalibration;

public final class GreatswordItemCalibrationScreen extends Screen {
    private static final int PANEL = 0xD014161C;
    private static final int TEXT = 0xFFEAF1F5;
    private static final int MUTED = 0xFF98A4AD;
    private static final int HIGHLIGHT = 0xFFA8CFE0;
    private static final int WARN = 0xFFFFC46B;

    /**
     * Static, so the chosen range survives closing and reopening the screen; defaults to index 1
     * into the four parallel arrays below.
     */
    private static int rangeMode = 1; // 0 fino, 1 grande, 2 extremo.
    private static final String[] RANGE_NAMES = { "Fino", "Grande", "Extremo" };
    /**
     * Index-aligned with RANGE_NAMES: Grande gives positions ±12 in 0.05 steps and rotations ±720
     * degrees in 1.0 steps.
     */
    private static final double[] POSITION_RANGE = { 2.0D, 12.0D, 64.0D };
    private static final double[] ROTATION_RANGE = { 180.0D, 720.0D, 2880.0D };
    private static final double[] POSITION_STEP = { 0.01D, 0.05D, 0.25D };
    private static final double[] ROTATION_STEP = { 0.25D, 1.0D, 5.0D };

    private final Screen parent;

    public GreatswordItemCalibrationScreen(Screen parent) {
        super(Component.m_237113_("NYDO Item Hand Calibrator"));
        this.parent = parent;
    }

    public static void open() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Capture and enable run before the screen is built, so the sliders start from the
        // captured values.
        NYItemHandCalibration.captureCurrentAndEnable();
        minecraft.m_91152_(new GreatswordItemCalibrationScreen(minecraft.f_91080_));
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        int y = 76;
        int sliderW = Math.min(320, this.f_96543_ - 40);
        int x = centerX - sliderW / 2;

        // Each lookup goes through safeRangeMode, so an out-of-range index falls back to Grande
        // before any array is indexed.
        double posRange = POSITION_RANGE[safeRangeMode()];
        double rotRange = ROTATION_RANGE[safeRangeMode()];
        double posStep = POSITION_STEP[safeRangeMode()];
        double rotStep = ROTATION_STEP[safeRangeMode()];

        this.m_142416_(Button.m_253074_(Component.m_237113_("Rango: " + RANGE_NAMES[safeRangeMode()]), button -> cycleRange())
            .m_252987_(centerX - 70, 50, 140, 20)
            .m_253136_());

        // y advances 24 between sliders, with an extra 6 before the rotation group.
        addSlider("Pos X", x, y, sliderW, -posRange, posRange, posStep,
            () -> NYItemHandCalibration.posX(), v -> NYItemHandCalibration.setPosX((float)v)); y += 24;
        addSlider("Pos Y", x, y, sliderW, -posRange, posRange, posStep,
            () -> NYItemHandCalibration.posY(), v -> NYItemHandCalibration.setPosY((float)v)); y += 24;
        addSlider("Pos Z", x, y, sliderW, -posRange, posRange, posStep,
            () -> NYItemHandCalibration.posZ(), v -> NYItemHandCalibration.setPosZ((float)v)); y += 30;
        addSlider("Rot X", x, y, sliderW, -rotRange, rotRange, rotStep,
            () -> NYItemHandCalibration.rotXDeg(), v -> NYItemHandCalibration.setRotXDeg((float)v)); y += 24;
        addSlider("Rot Y", x, y, sliderW, -rotRange, rotRange, rotStep,
            () -> NYItemHandCalibration.rotYDeg(), v -> NYItemHandCalibration.setRotYDeg((float)v)); y += 24;
        addSlider("Rot Z", x, y, sliderW, -rotRange, rotRange, rotStep,
            () -> NYItemHandCalibration.rotZDeg(), v -> NYItemHandCalibration.setRotZDeg((float)v));

        int bottom = this.f_96544_ - 30;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset"), button -> NYItemHandCalibration.resetValues())
            .m_252987_(centerX - 166, bottom, 58, 20)
            .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Copiar"), button -> copyValues())
            .m_252987_(centerX - 104, bottom, 64, 20)
            .m_253136_());
        // Disables the calibration and then closes; Cerrar closes without disabling it.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Apagar"), button -> {
            NYItemHandCalibration.disable();
            this.m_7379_();
        }).m_252987_(centerX - 36, bottom, 64, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Cerrar"), button -> this.m_7379_())
            .m_252987_(centerX + 32, bottom, 64, 20)
            .m_253136_());
    }

    private void cycleRange() {
        // Wraps from 2 back to 0, then clears the widgets and re-runs layout so every slider is
        // rebuilt with the new limits and step.
        rangeMode = (safeRangeMode() + 1) % RANGE_NAMES.length;
        this.m_169413_();
        this.m_7856_();
    }

    private static int safeRangeMode() {
        if (rangeMode < 0 || rangeMode >= RANGE_NAMES.length) rangeMode = 1;
        return rangeMode;
    }

    private void addSlider(String label, int x, int y, int w, double min, double max, double step,
                           DoubleSupplier getter, DoubleConsumer setter) {
        this.m_142416_(new CalibrationSlider(label, x, y, w, 20, min, max, step, getter, setter));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int panelW = Math.min(460, this.f_96543_ - 20);
        int left = this.f_96543_ / 2 - panelW / 2;
        int right = this.f_96543_ / 2 + panelW / 2;
        graphics.m_280509_(left, 10, right, 72, PANEL);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 18, TEXT);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Item: " + NYItemHandCalibration.targetItemName()), this.f_96543_ / 2, 31, HIGHLIGHT);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Anim: " + NYItemHandCalibration.targetAnimation()), this.f_96543_ / 2, 43, MUTED);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Fino=precision | Grande=uso normal | Extremo=si llegas al limite."), this.f_96543_ / 2, 64, WARN);
        // The export strip sits 58 above the bottom but never above y 238, keeping it below the
        // last slider on short screens.
        int exportY = Math.max(238, this.f_96544_ - 58);
        graphics.m_280509_(left, exportY - 3, right, exportY + 20, 0xAA080B10);
        String snippet = NYItemHandCalibration.exportSnippet();
        // Text wider than the panel minus 10 is cut to the panel width minus 16 and given "...",
        // leaving room for the dots.
        if (this.f_96547_.m_92895_(snippet) > panelW - 10) {
            snippet = this.f_96547_.m_92834_(snippet, panelW - 16) + "...";
        }
        graphics.m_280056_(this.f_96547_, snippet, left + 6, exportY + 3, 0xFF98A4AD, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // The animator refresh runs only when a player exists; the parent screen is restored
        // either way.
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            NarutoPlayerAnimatorClient.forceRefresh(this.f_96541_.f_91074_);
        }
        this.f_96541_.m_91152_(this.parent);
    }

    private void copyValues() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Copies exportJavaSnippet, which is a different call from the exportSnippet shown on the
        // strip.
        minecraft.f_91068_.m_90911_(NYItemHandCalibration.exportJavaSnippet());
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(Component.m_237113_("NYDO ItemCalib: valores copiados al portapapeles."), false);
        }
    }

    private static final class CalibrationSlider extends AbstractSliderButton {
        private final String label;
        private final double min;
        private final double max;
        private final double step;
        private final DoubleSupplier getter;
        private final DoubleConsumer setter;

        private CalibrationSlider(String label, int x, int y, int width, int height,
                                  double min, double max, double step,
                                  DoubleSupplier getter, DoubleConsumer setter) {
            // The handle starts at the current value mapped into 0..1, and the message update
            // right after gives the label its first text.
            super(x, y, width, height, Component.m_237119_(), normalize(getter.getAsDouble(), min, max));
            this.label = label;
            this.min = min;
            this.max = max;
            this.step = step;
            this.getter = getter;
            this.setter = setter;
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            // Turns the 0..1 handle position into the snapped value for the label: in Grande,
            // 0.6271 maps to 3.0504 and snaps to 3.05.
            double actual = snap(denormalize(this.f_93577_, this.min, this.max), this.step);
            this.m_93666_(Component.m_237113_(this.label + ": " + format(actual)));
        }

        @Override
        protected void m_5697_() {
            double actual = snap(denormalize(this.f_93577_, this.min, this.max), this.step);
            // The setter receives the same snapped value that the label shows.
            this.setter.accept(actual);
        }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Re-reading the getter each frame keeps the handle in step with outside changes such
            // as Reset; a value outside min..max pins the handle at that end.
            this.f_93577_ = normalize(this.getter.getAsDouble(), this.min, this.max);
            this.m_5695_();
            super.m_87963_(graphics, mouseX, mouseY, partialTick);
        }

        private static double normalize(double value, double min, double max) {
            // Example: 3 in the range −12..12 maps to 15 / 24 = 0.625.
            return Mth.m_14008_((value - min) / (max - min), 0.0D, 1.0D);
        }

        private static double denormalize(double value, double min, double max) {
            return min + (max - min) * Mth.m_14008_(value, 0.0D, 1.0D);
        }

        private static double snap(double value, double step) {
            // A zero or negative step turns snapping off and returns the value unchanged.
            if (step <= 0.0D) return value;
            return Math.round(value / step) * step;
        }

        private static String format(double value) {
            // Values of 100 or more in magnitude get one decimal, e.g. 720.0, to keep long
            // rotation labels short; smaller ones get two, e.g. 3.05.
            if (Math.abs(value) >= 100.0D) return String.format(Locale.ROOT, "%.1f", value);
            return String.format(Locale.ROOT, "%.2f", value);
        }
    }
}
