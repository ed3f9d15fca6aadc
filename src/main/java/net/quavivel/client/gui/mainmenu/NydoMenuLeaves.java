package net.quavivel.client.gui.mainmenu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.quavivel.ModClientConfig;

/**
 * The title menu's leaf system: a drifting swarm of leaf sprites that falls across the menu and
 * settles on the tops of open panels and on the ground.
 *
 * <p>{@link #PER_PERCH} keeps each resting place to a couple of leaves rather than a carpet, and
 * because the falling stock is held at a fixed count and the leaves recycle, the count can never climb.
 */
public final class NydoMenuLeaves {
    /** One cell of the leaf atlas, in texture pixels. */
    private static final int CELL = 64;
    private static final int ATLAS_W = 256;
    private static final int ATLAS_H = 64;
    private static final int VARIANTS = 4;

    /** The two ends of the leaf colour range. */
    private static final int COLOR_START = 0x7BA84F;
    private static final int COLOR_END = 0xD58A3B;

    /** Height of the design screen, in design pixels. */
    private static final float DESIGN_HEIGHT = 540.0F;

    /** Design pixels of area one leaf is entitled to, so the same density gives a larger window more leaves. */
    private static final float AREA_PER_LEAF = 15_000.0F;

    private static final int MIN_LEAVES = 6;
    private static final int MAX_LEAVES = 90;

    /** How large one leaf is, in design pixels. */
    private static final float SIZE = 13.0F;

    /** Fall speed, in design pixels per second. */
    private static final float FALL = 30.0F;
    /** A standing breeze, so they never fall straight down. */
    private static final float WIND_DRIFT = -7.0F;
    /** How far a gust bends them, added to {@link #WIND_DRIFT} so a gust always blows the same way, just harder. */
    private static final float WIND_GUST = 55.0F;
    /** Wind speed, in design pixels per second, that must be exceeded before a settled leaf can be blown off again. */
    private static final float WIND_LIFT = 26.0F;
    /** How often a gust lands, in seconds. */
    private static final float GUST_PERIOD = 11.0F;
    /** How long one takes, as a fraction of its own period: it swells, peaks and is gone rather than blowing forever. */
    private static final float GUST_WIDTH = 0.11F;

    /** How long a leaf stays where it lands, in seconds. */
    private static final float SETTLED_LIFE = 26.0F;
    /** And how long they spend going, so a leaf fades rather than vanishes. */
    private static final float SETTLED_FADE = 2.5F;
    /** How many leaves one resting place will hold. */
    private static final int PER_PERCH = 2;

    /** How many floor leaves each design pixel of width may hold, per unit of density. */
    private static final float FLOOR_PER_DESIGN_PX = 0.023809524F;
    /** Range of the per-leaf ground offset, in design pixels above the bottom edge. */
    private static final float FLOOR_HIGHEST = 3.0F;
    private static final float FLOOR_LOWEST = -11.0F;

    /** Share of leaves that settle on the ground rather than fall past it. */
    private static final float GROUND_SETTLE_CHANCE = 0.4F;

    /** The top edge of an open panel, where leaves can come to rest. */
    public record Perch(float left, float right, float top) {
    }

    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static final List<Leaf> FALLING = new ArrayList<>();
    private static final List<Leaf> SETTLED = new ArrayList<>();
    private static long lastMillis;
    private static float seconds;

    /** The size the swarm was last laid out for, so a resize carries it along rather than stranding it. */
    private static int lastWidth;
    private static int lastHeight;

    private NydoMenuLeaves() {
    }

    /**
     * @param perches the on-screen areas of the panels that leaves can land on
     */
    public static void render(GuiGraphics graphics, int width, int height, float uiScale, List<Perch> perches) {
        // Cleared as soon as the option is switched off.
        if (!ModClientConfig.SPEC.isLoaded() || !ModClientConfig.MAINMENU_LEAVES.get()) {
            FALLING.clear();
            SETTLED.clear();
            return;
        }

        // A density of 0 means no leaves at all.
        float density = ModClientConfig.MAINMENU_LEAVES_DENSITY.get().floatValue();
        if (density <= 0.0F) {
            FALLING.clear();
            SETTLED.clear();
            return;
        }

        if (width <= 0 || height <= 0 || uiScale <= 0.0F) {
            return;
        }

        long now = Util.m_137550_();
        // Clamped so a long pause does not dump a burst of physics into one frame.
        float delta = Mth.m_14036_((now - lastMillis) / 1000.0F, 0.0F, 0.1F);
        lastMillis = now;
        seconds += delta;

        boolean firstFrame = fitToScreen(width, height);
        // Wind in screen pixels per second; everything below works in screen pixels.
        float wind = wind(seconds) * uiScale;

        stock(width, height, uiScale, density, firstFrame);
        advanceFalling(delta, wind, width, height, uiScale, perches);
        advanceSettled(delta, wind, width, height, uiScale, perches, density);

        // Settled leaves go down first so the ones still travelling pass in front of them.
        RenderSystem.enableBlend();
        for (Leaf leaf : SETTLED) {
            draw(graphics, leaf, uiScale);
        }
        for (Leaf leaf : FALLING) {
            draw(graphics, leaf, uiScale);
        }
    }

    /**
     * Rescales the falling leaves' positions when the screen size changes.
     *
     * @return whether this is the first layout
     */
    private static boolean fitToScreen(int width, int height) {
        if (lastWidth == width && lastHeight == height) {
            return false;
        }
        boolean first = lastWidth == 0 || lastHeight == 0;
        if (!first) {
            float scaleX = (float) width / lastWidth;
            float scaleY = (float) height / lastHeight;
            for (Leaf leaf : FALLING) {
                leaf.x *= scaleX;
                leaf.y *= scaleY;
            }
        }
        lastWidth = width;
        lastHeight = height;
        return first;
    }

    /**
     * Keeps the count at the slider, working in the same design pixels the slider is defined in, so the
     * number a user chose means the same thing on every monitor.
     */
    private static void stock(int width, int height, float uiScale, float density, boolean firstFrame) {
        // Width is turned back into design pixels by dividing out the UI scale, and the height is
        // always taken as the design height. At density 1.0, 1920 px wide at scale 2 gives 960 ×
        // 540 = 518,400, which is about 35 leaves.
        float designArea = (width / Math.max(uiScale, 0.001F)) * DESIGN_HEIGHT;
        // Clamped to 6..90, so even a tiny window keeps a few leaves and a huge one cannot flood
        // the screen.
        int target = Mth.m_14045_(Math.round(density * designArea / AREA_PER_LEAF), MIN_LEAVES, MAX_LEAVES);

        // Lowering the slider takes effect immediately.
        while (FALLING.size() > target) {
            FALLING.remove(FALLING.size() - 1);
        }

        // On the first frame, or when none are left, the leaves are spread over the whole screen height so
        // they do not all arrive at once; later ones start above the screen.
        boolean seeding = firstFrame || FALLING.isEmpty();
        while (FALLING.size() < target) {
            Leaf leaf = new Leaf(width, uiScale);
            leaf.y = seeding
                    ? RANDOM.m_188501_() * height
                    : -RANDOM.m_188501_() * height * 0.35F - leaf.size * uiScale;
            FALLING.add(leaf);
        }
    }

    private static void advanceFalling(float delta, float wind, int width, int height, float uiScale,
                                       List<Perch> perches) {
        float margin = SIZE * 2.0F * uiScale;

        // Stronger gusts make the leaves sway and tumble faster.
        float gust = Mth.m_14036_((Math.abs(wind) / uiScale - Math.abs(WIND_DRIFT)) / WIND_GUST, 0.0F, 1.0F);
        float agitation = 1.0F + 2.0F * gust;

        // Walks backwards so removing a landed leaf does not skip the next one.
        for (int i = FALLING.size() - 1; i >= 0; i--) {
            Leaf leaf = FALLING.get(i);
            float last = leaf.y;

            leaf.sway += leaf.swayRate * agitation * delta;
            leaf.tumble += leaf.tumbleRate * agitation * delta;
            leaf.spin += leaf.spinRate * delta;
            // The lift keeps 12% of its value after each second, independent of frame rate.
            leaf.lift *= (float) Math.pow(0.12F, delta); // ~0.12^t

            // The sway moves the leaf by the change in its offset since the last frame.
            float swayNow = leaf.swayAmp * uiScale * Mth.m_14031_(leaf.sway);
            // Only the change in the sway is added, so a new leaf does not jump by its whole sway
            // offset on its first frame.
            leaf.x += wind * leaf.drag * delta + (swayNow - leaf.swayLast);
            leaf.swayLast = swayNow;
            leaf.y += (leaf.fall * uiScale - leaf.lift) * delta;

            // Wraps horizontally with a two-leaf margin, so a leaf leaves one edge fully before
            // reappearing at the other.
            if (leaf.x < -margin) {
                leaf.x += width + margin * 2.0F;
            } else if (leaf.x > width + margin) {
                leaf.x -= width + margin * 2.0F;
            }

            // A leaf still being carried up by a gust cannot land.
            if (leaf.lift > 1.0F) {
                continue;
            }

            // A leaf that lands, or falls off the bottom, leaves FALLING. The stock step tops the
            // count back up next frame.
            if (land(leaf, last, width, height, uiScale, perches)) {
                FALLING.remove(i);
            }
        }
    }

    /**
     * Returns true when the leaf should leave the falling list, either because it settled or
     * because it fell out of sight.
     */
    private static boolean land(Leaf leaf, float last, int width, int height, float uiScale, List<Perch> perches) {
        for (int index = 0; index < perches.size(); index++) {
            Perch perch = perches.get(index);
            // A perch catches a leaf only on the frame it crosses the top edge from above. A leaf
            // already below a panel's top never lands on it, and a full perch lets it fall
            // through.
            if (last < perch.top() && leaf.y >= perch.top()
                    && leaf.x >= perch.left() && leaf.x <= perch.right()
                    && countOn(index) < PER_PERCH) {
                // The position is stored as a 0..1 fraction of the panel width, so the leaf
                // follows the panel as it moves or resizes. The width is floored at 1 to avoid
                // dividing by zero.
                leaf.settle(index, (leaf.x - perch.left()) / Math.max(perch.right() - perch.left(), 1.0F));
                SETTLED.add(leaf);
                return true;
            }
        }

        // Only some leaves settle on the ground; the rest fall past it and are dropped.
        if (leaf.settles && leaf.y >= height - leaf.floorOffset * uiScale) {
            leaf.settle(-1, leaf.x / width);
            SETTLED.add(leaf);
            return true;
        }

        return leaf.y > height + leaf.size * uiScale;
    }

    /**
     * Perch indices refer to the current list passed in, so a reordered list moves settled leaves
     * to other panels.
     */
    private static int countOn(int perch) {
        int count = 0;
        for (Leaf leaf : SETTLED) {
            if (leaf.perch == perch) {
                count++;
            }
        }
        return count;
    }

    private static void advanceSettled(float delta, float wind, int width, int height, float uiScale,
                                       List<Perch> perches, float density) {
        // How many leaves the ground may hold scales with the slider and the width in design pixels.
        int floorCap = Math.max(4, Math.round(density * (width / Math.max(uiScale, 0.001F)) * FLOOR_PER_DESIGN_PX));
        int onFloor = 0;

        // Wind beyond WIND_LIFT gives each settled leaf a chance per second to be blown off again.
        float excess = Math.max(Math.abs(wind) / uiScale - WIND_LIFT, 0.0F);
        float releaseChance = excess / (WIND_GUST - WIND_LIFT) * delta * 0.8F;

        for (int i = SETTLED.size() - 1; i >= 0; i--) {
            Leaf leaf = SETTLED.get(i);
            leaf.age += delta;
            leaf.rest = Math.min(1.0F, leaf.rest + delta * 4.0F); // settles about a quarter of a second in
            if (leaf.perch >= 0) {
                // Only an index past the end of the list is detected as a removed panel.
                if (leaf.perch >= perches.size()) {
                    // The panel it sat on is gone.
                    SETTLED.remove(i);
                    continue;
                }
                Perch perch = perches.get(leaf.perch);
                // Re-placed every frame so it follows the panel.
                leaf.x = Mth.m_14179_(leaf.along, perch.left(), perch.right());
                leaf.y = perch.top();
            } else {
                leaf.x = leaf.along * width;
                leaf.y = height - leaf.floorOffset * uiScale;
                // onFloor counts in the order the loop visits leaves, from newest to oldest. The
                // leaves past the cap are therefore the oldest ones, and those fade first.
                onFloor++;
            }

            // Settled leaves rock slightly with the wind.
            leaf.restRock = (wind / uiScale) / WIND_GUST * 0.16F * leaf.drag;

            // Ground leaves past the cap fade out at once; every other leaf fades once its life runs out.
            boolean crowded = leaf.perch < 0 && onFloor > floorCap;
            float life = leaf.age - SETTLED_LIFE;
            if (crowded || life > 0.0F) {
                leaf.alpha = crowded
                        ? Math.max(0.0F, leaf.alpha - delta / SETTLED_FADE)
                        : Math.max(0.0F, 1.0F - life / SETTLED_FADE);
                if (leaf.alpha <= 0.0F) {
                    SETTLED.remove(i);
                }
                continue;
            }

            // Recovers alpha if a leaf stops being crowded before it has faded out.
            leaf.alpha = Math.min(1.0F, leaf.alpha + delta / SETTLED_FADE);

            // Released leaves are put at the front of FALLING and may push it past the target. The next
            // stock step trims the extra leaves from the end, so it takes other leaves rather than these.
            if (releaseChance > 0.0F && RANDOM.m_188501_() < releaseChance) {
                leaf.release(wind);
                SETTLED.remove(i);
                FALLING.add(0, leaf);
            }
        }
    }

    /**
     * Horizontal wind in design pixels per second: a steady drift, periodic gusts and a light breeze.
     */
    private static float wind(float time) {
        // Each gust belongs to one period; the previous period's gust is added too so its tail carries over.
        float in = time / GUST_PERIOD;
        // floor of the period index. Adding the tail of the previous period's gust avoids a jump
        // at each period boundary.
        int front = Mth.m_14143_(in);
        float offset = in - front;
        float burst = burst(offset, front) + burst(offset + 1.0F, front - 1);
        float breeze = 0.1F * Mth.m_14031_(time * 0.63F) + 0.06F * Mth.m_14031_(time * 1.31F + 2.2F);

        // WIND_DRIFT is negative and the gust is subtracted, so gusts strengthen the drift in the
        // same direction. The breeze swings by up to ±0.16 × 55, about ±9 design px/s.
        return WIND_DRIFT - burst * WIND_GUST + breeze * WIND_GUST;
    }

    /**
     * One gust: a bell-shaped spike that rises faster than it fades.
     */
    private static float burst(float offset, int cycle) {
        // Where it peaks, how strong and how wide it is vary per cycle.
        float peak = 0.2F + 0.35F * hash(cycle);
        float strength = 0.55F + 0.45F * hash(cycle * 31 + 7);
        // Width is 0.077 to 0.143 of a period.
        float width = GUST_WIDTH * (0.7F + 0.6F * hash(cycle * 17 + 3));

        // Slower to die down after the peak than to build up before it.
        float distance = offset - peak;
        if (distance > 0.0F) {
            // Shrinking the distance after the peak stretches the falling side by about 1.8×.
            distance *= 0.55F;
        }
        float shaped = distance / width;

        // Nothing beyond three widths.
        if (shaped < -3.0F || shaped > 3.0F) {
            return 0.0F;
        }
        return strength * (float) Math.exp(-shaped * shaped);
    }

    /** Maps an integer to a pseudo-random value in [0, 1). */
    private static float hash(int value) {
        int h = value * 0x27D4EB2D;
        h ^= h >>> 15;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        return (h >>> 8) / 16_777_216.0F;
    }

    private static void draw(GuiGraphics graphics, Leaf leaf, float uiScale) {
        float drawn = leaf.size * uiScale;
        float scale = drawn / CELL;

        // Narrows as it tumbles edge-on, and is flat again once it has settled.
        float face = Math.abs(Mth.m_14089_(leaf.tumble));
        float flat = Mth.m_14179_(leaf.rest, face, 1.0F);
        // A minimum of 12% width, so a leaf seen edge-on never vanishes.
        float scaleX = scale * Math.max(0.12F, flat);

        // Blends from the tumbling spin to the resting angle as it settles.
        float angle = Mth.m_14179_(leaf.rest, leaf.spin + 0.35F * Mth.m_14031_(leaf.tumble), leaf.restAngle + leaf.restRock);

        int color = tint(leaf.tintMix, leaf.shade);

        graphics.m_280168_().m_85836_();
        // Lifted by up to 10% of its drawn size once resting, so it sits on the edge rather than
        // through it.
        graphics.m_280168_().m_252880_(leaf.x, leaf.y - leaf.rest * drawn * 0.10F, 0.0F);
        graphics.m_280168_().m_252781_(Axis.f_252403_.m_252961_(angle));
        graphics.m_280168_().m_85841_(scaleX, scale, 1.0F);

        graphics.m_280246_(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F,
                (color & 0xFF) / 255.0F, leaf.alpha);
        // Drawn centred on the origin, so the rotation and scale pivot on the leaf's middle.
        graphics.m_280411_(NydoMenuAssets.LEAVES, -CELL / 2, -CELL / 2, CELL, CELL,
                leaf.variant * CELL, 0, CELL, CELL, ATLAS_W, ATLAS_H);
        // The shader colour is reset to white so later GUI drawing is not tinted.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);

        graphics.m_280168_().m_85849_();
    }

    /**
     * The colour blend with a per-leaf trim of shade, so the swarm does not read as a single colour.
     */
    private static int tint(float mix, float shade) {
        // Channel endpoints match COLOR_START and COLOR_END. The shade is at most 1.0, so each
        // channel stays within 0..255.
        int r = Math.round(Mth.m_14179_(mix, 0x7B, 0xD5) * shade);
        int g = Math.round(Mth.m_14179_(mix, 0xA8, 0x8A) * shade);
        int b = Math.round(Mth.m_14179_(mix, 0x4F, 0x3B) * shade);
        return (r << 16) | (g << 8) | b;
    }

    private static float between(float min, float max) {
        return min + RANDOM.m_188501_() * (max - min);
    }

    /**
     * One leaf, with its own size, fall speed, sway and tumble so the swarm does not move in lockstep.
     */
    private static final class Leaf {
        private float x;
        private float y;
        private final float size;
        private final float fall;
        /** 0.75 to 1.35, the same factor as the size: bigger leaves pick up more wind. */
        private final float drag;
        private final float swayAmp;
        private final float swayRate;
        private float sway;
        /** Where the sway put it last frame, subtracted off so only the change in it moves the leaf. */
        private float swayLast;
        private float spin;
        private final float spinRate;
        private float tumble;
        private final float tumbleRate;
        /** Upward speed from a gust that released it, decaying over time. */
        private float lift;
        private final int variant;
        private final float tintMix;
        private final float shade;

        /** Where the ground is for this particular leaf, in design pixels above the bottom edge. */
        private final float floorOffset;
        /** Whether this leaf may settle on the ground, fixed at creation. */
        private final boolean settles;
        private float alpha = 1.0F;

        /** -2 while it is falling, -1 on the ground, otherwise the index of the {@link Perch} it sits on. */
        private int perch = -2;
        /** Where along its perch it sits, from 0 to 1. */
        private float along;
        /** 0 while it is travelling, easing to 1 once it has settled. */
        private float rest;
        /** The angle it rests at, fixed when it settles. */
        private float restAngle;
        /** Small wind-driven offset to {@link #restAngle}. */
        private float restRock;

        private float age;

        private Leaf(int width, float uiScale) {
            float grow = NydoMenuLeaves.between(0.75F, 1.35F);
            size = SIZE * grow;
            fall = FALL * NydoMenuLeaves.between(0.75F, 1.35F);
            drag = grow;
            swayAmp = NydoMenuLeaves.between(10.0F, 22.0F);
            swayRate = NydoMenuLeaves.between(0.5F, 1.1F);
            sway = RANDOM.m_188501_() * 6.2831855F;
            swayLast = swayAmp * uiScale * Mth.m_14031_(sway);
            spin = RANDOM.m_188501_() * 6.2831855F;
            spinRate = NydoMenuLeaves.between(0.15F, 0.55F) * (RANDOM.m_188499_() ? 1 : -1);
            tumble = RANDOM.m_188501_() * 6.2831855F;
            tumbleRate = NydoMenuLeaves.between(0.8F, 2.4F) * (RANDOM.m_188499_() ? 1 : -1);
            variant = RANDOM.m_188503_(VARIANTS);
            tintMix = RANDOM.m_188501_();
            shade = NydoMenuLeaves.between(0.82F, 1.0F);
            floorOffset = NydoMenuLeaves.between(FLOOR_LOWEST, FLOOR_HIGHEST);
            settles = RANDOM.m_188501_() < GROUND_SETTLE_CHANCE;

            x = RANDOM.m_188501_() * width;
            y = -size * uiScale;
        }

        private void settle(int onto, float at) {
            perch = onto;
            along = at;
            rest = 0.0F;
            age = 0.0F;
            alpha = 1.0F;
            lift = 0.0F;
            // Rests roughly on its side, a quarter turn either way, with ±0.35 rad of jitter.
            restAngle = 1.5707964F * (RANDOM.m_188499_() ? 1.0F : -1.0F)
                    + NydoMenuLeaves.between(-0.35F, 0.35F);
        }

        /**
         * Lifts a settled leaf back into the fall, with a fresh tumble so leaves released together do
         * not move in lockstep.
         */
        private void release(float wind) {
            perch = -2;
            rest = 0.0F;
            age = 0.0F;
            alpha = 1.0F;
            // Lift is in screen pixels per second, because the wind passed in is already scaled.
            lift = Math.abs(wind) * NydoMenuLeaves.between(0.35F, 0.75F);
            tumble = RANDOM.m_188501_() * 6.2831855F;
            // The spin starts from the resting angle so the leaf does not snap to a new angle when
            // it is blown off.
            spin = restAngle;
        }
    }
}
