/*
 * Keeps three on/off switches, one per Group, that decide whether those features may change
 * terrain, and stores them as server saved data under DATA_NAME. Callers normally use allows,
 * which fetches the shared instance through get(ServerLevel) and reads one flag. set and setAll
 * change flags and then make the same trailing call. All flags start enabled, and load keeps a
 * flag enabled when its key is absent from the tag.
 */
package net.quavivel.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class QuavivelTerrainRules extends SavedData {

    /**
     * Lookup key passed to the saved-data store in get; a different value would find no stored
     * switches, so a fresh all-enabled instance would be created.
     */
    private static final String DATA_NAME = "quavivel_terrainrules";

    /**
     * key() returns the same lowercase string that load and save use as the tag key, but those
     * methods spell the keys out literally, so changing one does not change the other.
     */
    public enum Group {
        JUTSUS("jutsus"),
        CHIBAKU("chibaku"),
        SWORD("sword");

        private final String key;

        Group(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }
    }

    /**
     * Defaulting to true means a newly created instance, as built by get when nothing is stored,
     * allows every group.
     */
    private boolean jutsus = true;
    private boolean chibaku = true;
    private boolean sword = true;

    public boolean get(Group group) {
        return switch (group) {
            case JUTSUS -> this.jutsus;
            case CHIBAKU -> this.chibaku;
            case SWORD -> this.sword;
        };
    }

    public void set(Group group, boolean enabled) {
        switch (group) {
            case JUTSUS -> this.jutsus = enabled;
            case CHIBAKU -> this.chibaku = enabled;
            case SWORD -> this.sword = enabled;
        }
        // Runs after every flag change here and in setAll; get(Group) does not make this call.
        this.m_77762_();
    }

    public void setAll(boolean enabled) {
        this.jutsus = enabled;
        this.chibaku = enabled;
        this.sword = enabled;
        this.m_77762_();
    }

    public static QuavivelTerrainRules get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
            QuavivelTerrainRules::load,
            QuavivelTerrainRules::new,
            DATA_NAME
        );
    }

    public static boolean allows(Level level, Group group) {
        // Any Level that is not a ServerLevel returns true without reading stored data, so only
        // server levels are ever restricted.
        if (!(level instanceof ServerLevel serverLevel)) return true;
        return get(serverLevel).get(group);
    }

    public static QuavivelTerrainRules load(CompoundTag tag) {
        QuavivelTerrainRules rules = new QuavivelTerrainRules();
        // A flag ends up false only when its key is present and stores false; a missing key, for
        // example in a tag lacking "sword", leaves that flag enabled.
        rules.jutsus = !tag.m_128441_("jutsus") || tag.m_128471_("jutsus");
        rules.chibaku = !tag.m_128441_("chibaku") || tag.m_128471_("chibaku");
        rules.sword = !tag.m_128441_("sword") || tag.m_128471_("sword");
        return rules;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // All three flags are written on every save under the same keys load reads back.
        tag.m_128379_("jutsus", this.jutsus);
        tag.m_128379_("chibaku", this.chibaku);
        tag.m_128379_("sword", this.sword);
        return tag;
    }
}
