/*
 * Describes one nature node: its id, translation keys, category, ARGB colour, icon, position in
 * the tree, unlock requirement, visibility while locked and glyph. Instances are created only
 * through Builder, which starts from defaults, is adjusted by chained setters, and is copied field
 * by field into the final fields by build. parents is read through the requirement rather than
 * stored separately.
 */
package net.quavivel.progression.nature;

import java.util.List;

public final class NatureDefinition {
    private final String id;
    private final String nameKey;
    private final String descriptionKey;
    private final NatureCategory category;
    private final int color;
    /**
     * Stays null unless icon is called, and glyph likewise stays null unless glyph is called.
     */
    private final String iconPath;
    private final int iconSize;
    private final int treeX;
    private final int treeY;
    private final NatureRequirement requirement;
    private final boolean visibleWhenLocked;
    private final String glyph;

    /**
     * Copies the builder's values at build time, so later builder calls do not change an already
     * built definition.
     */
    private NatureDefinition(Builder b) {
        this.id = b.id;
        this.nameKey = b.nameKey;
        this.descriptionKey = b.descriptionKey;
        this.category = b.category;
        this.color = b.color;
        this.iconPath = b.iconPath;
        this.iconSize = b.iconSize;
        this.treeX = b.treeX;
        this.treeY = b.treeY;
        this.requirement = b.requirement;
        this.visibleWhenLocked = b.visibleWhenLocked;
        this.glyph = b.glyph;
    }

    public String id() { return id; }
    public String nameKey() { return nameKey; }
    public String descriptionKey() { return descriptionKey; }
    public NatureCategory category() { return category; }
    public int color() { return color; }
    public String iconPath() { return iconPath; }
    public int iconSize() { return iconSize; }
    public int treeX() { return treeX; }
    public int treeY() { return treeY; }
    public NatureRequirement requirement() { return requirement; }
    /**
     * Never dereferences null: requirement defaults to NONE and the builder maps a null
     * requirement to NONE.
     */
    public List<String> parents() { return requirement.parentNatures(); }
    public boolean visibleWhenLocked() { return visibleWhenLocked; }
    public String glyph() { return glyph; }

    public boolean isBasic() { return category == NatureCategory.BASIC; }

    public static Builder builder(String id) { return new Builder(id); }

    public static final class Builder {
        private final String id;
        private String nameKey;
        private String descriptionKey;
        /**
         * ADVANCED is the default category, so isBasic is false unless
         * category(NatureCategory.BASIC) is set.
         */
        private NatureCategory category = NatureCategory.ADVANCED;
        /**
         * Opaque white by default.
         */
        private int color = 0xFFFFFFFF;
        private String iconPath = null;
        private int iconSize = 16;
        private int treeX = 0;
        private int treeY = 0;
        private NatureRequirement requirement = NatureRequirement.NONE;
        private boolean visibleWhenLocked = true;
        private String glyph = null;

        /**
         * Name and description keys derive from the id, so "katon" gives
         * gui.quavivel.ninja_card.nature.katon unless name or description override it.
         */
        private Builder(String id) {
            // The id is not checked; a null id produces keys ending in "null".
            this.id = id;
            this.nameKey = "gui.quavivel.ninja_card.nature." + id;
            this.descriptionKey = "gui.quavivel.ninja_card.nature_desc." + id;
        }

        public Builder name(String key) { this.nameKey = key; return this; }
        public Builder description(String key) { this.descriptionKey = key; return this; }
        public Builder category(NatureCategory c) { this.category = c; return this; }
        public Builder color(int argb) { this.color = argb; return this; }
        /**
         * Path and size are always set together, so a custom path cannot keep a size from an
         * earlier call.
         */
        public Builder icon(String path, int size) { this.iconPath = path; this.iconSize = size; return this; }
        public Builder glyph(String kanji) { this.glyph = kanji; return this; }
        public Builder pos(int x, int y) { this.treeX = x; this.treeY = y; return this; }
        /**
         * A null requirement becomes NONE, which keeps parents() safe to call.
         */
        public Builder requirement(NatureRequirement r) { this.requirement = r == null ? NatureRequirement.NONE : r; return this; }
        /**
         * This is the only way to change visibleWhenLocked, and there is no setter that turns it
         * back on.
         */
        public Builder hiddenWhenLocked() { this.visibleWhenLocked = false; return this; }

        public NatureDefinition build() { return new NatureDefinition(this); }
    }
}
