/*
 * Supplies a fixed list of built-in missions ordered by rank from D to S, each with its
 * objectives, base ninja XP and ryo. Two private helpers build every entry: kill wraps a single
 * kill objective, and definition fills in the fields that all entries share. Lookup scans the list
 * by id.
 */
package net.quavivel.mission;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Fixed built-in missions, built once at class load. Ids become quavivel:<path>, and paths also
 * form the title and description translation keys, so renaming one breaks lang entries and stored
 * references.
 */
public final class NYDOMissionsCatalog {
    /**
     * Built once in the static initialiser as an immutable list, so builtIns hands every caller
     * the same instance.
     */
    private static final List<NYDOMissionDefinition> BUILT_INS = build();

    private NYDOMissionsCatalog() {
    }

    public static List<NYDOMissionDefinition> builtIns() {
        return BUILT_INS;
    }

    /**
     * Returns the first definition with an equal id. A null id matches nothing because equals is
     * called on each stored id.
     */
    public static Optional<NYDOMissionDefinition> find(ResourceLocation id) {
        return BUILT_INS.stream().filter(value -> value.id().equals(id)).findFirst();
    }

    private static List<NYDOMissionDefinition> build() {
        var values = new ArrayList<NYDOMissionDefinition>();

        // These are base rewards. All entries are SINGLEPLAYER, not ADMIN, so NYDOMissionScaling
        // adds per-level amounts and applies the rank scale to them.
        values.add(kill("academy_zombies", NinjaMissionRank.D, "minecraft:zombie", 4, 45, 500, false));
        values.add(kill("field_skeletons", NinjaMissionRank.D, "minecraft:skeleton", 4, 55, 600, false));
        // The consume flag survives only because the objective is FETCH; the objective constructor
        // clears it for every other type.
        values.add(definition("medical_supplies", NinjaMissionRank.D, List.of(
                NYDOMissionObjectiveDefinition.fetch("deliver_bread", new ItemStack(Items.f_42406_), 8, true)), 60, 800));
        // Single-part ids such as "zombie" take the default minecraft namespace from the
        // one-argument ResourceLocation constructor.
        values.add(definition("academy_field_test", NinjaMissionRank.D, List.of(
                NYDOMissionObjectiveDefinition.kill("clear_zombies", new ResourceLocation("zombie"), 3),
                NYDOMissionObjectiveDefinition.fetch("deliver_bones", new ItemStack(Items.f_42500_), 4, true)), 72, 1_000));

        values.add(kill("night_watch", NinjaMissionRank.C, "minecraft:creeper", 3, 85, 1_200, false));
        values.add(kill("spider_clear", NinjaMissionRank.C, "minecraft:spider", 5, 90, 1_400, false));
        values.add(definition("spider_silk_recovery", NinjaMissionRank.C, List.of(
                NYDOMissionObjectiveDefinition.kill("clear_spiders", new ResourceLocation("spider"), 4),
                NYDOMissionObjectiveDefinition.fetch("deliver_silk", new ItemStack(Items.f_42401_), 6, true)), 115, 1_900));
        // The target stays air, which the admin structural check permits for the DIMENSION kind.
        // The goal is given by the dimension argument.
        values.add(definition("nether_recon", NinjaMissionRank.C, List.of(
                NYDOMissionObjectiveDefinition.location("reach_nether", NYDOMissionLocationKind.DIMENSION,
                        NYDOMissionObjectiveDefinition.AIR, new ResourceLocation("the_nether"), BlockPos.f_121853_, 8)), 110, 1_800));
        // The dialogue target is an identity in the quavivel namespace, not a vanilla entity id.
        values.add(definition("konoha_report", NinjaMissionRank.C, List.of(
                NYDOMissionObjectiveDefinition.dialogue("report", new ResourceLocation("quavivel", "ninja_konoha"))), 95, 1_500));
        // The origin position and radius 8 match the defaults the objective constructor would pick
        // anyway; the biome id is the target.
        values.add(definition("badlands_survey", NinjaMissionRank.C, List.of(
                NYDOMissionObjectiveDefinition.location("find_badlands", NYDOMissionLocationKind.BIOME,
                        new ResourceLocation("badlands"), NYDOMissionObjectiveDefinition.OVERWORLD,
                        BlockPos.f_121853_, 8)), 125, 2_200));

        // Mod entities need the explicit quavivel namespace written in the string.
        values.add(kill("white_zetsu_hunt", NinjaMissionRank.B, "quavivel:whitezetsu", 3, 155, 3_400, false));
        values.add(kill("rogue_ninja_patrol", NinjaMissionRank.B, "quavivel:ninja_konoha", 4, 170, 3_600, false));
        values.add(definition("village_relief", NinjaMissionRank.B, List.of(
                NYDOMissionObjectiveDefinition.kill("clear_zombies", new ResourceLocation("zombie"), 4),
                NYDOMissionObjectiveDefinition.fetch("deliver_food", new ItemStack(Items.f_42406_), 6, true)), 210, 4_800));
        values.add(definition("ender_intelligence", NinjaMissionRank.B, List.of(
                NYDOMissionObjectiveDefinition.kill("defeat_endermen", new ResourceLocation("enderman"), 3),
                NYDOMissionObjectiveDefinition.fetch("deliver_pearls", new ItemStack(Items.f_42584_), 2, true)), 225, 5_200));
        values.add(definition("blaze_supply_line", NinjaMissionRank.B, List.of(
                NYDOMissionObjectiveDefinition.kill("defeat_blazes", new ResourceLocation("blaze"), 4),
                NYDOMissionObjectiveDefinition.fetch("deliver_rods", new ItemStack(Items.f_42585_), 3, true)), 245, 5_800));

        // With boss set, the count is forced to 1 whatever amount is passed. A single required
        // kill at rank A also receives no scaling bonus, so the target stays one kill.
        values.add(kill("zabuza_bounty", NinjaMissionRank.A, "quavivel:zabuza_momochi", 1, 330, 9_000, true));
        values.add(definition("stronghold_recon", NinjaMissionRank.A, List.of(
                NYDOMissionObjectiveDefinition.location("enter_stronghold", NYDOMissionLocationKind.STRUCTURE,
                        new ResourceLocation("stronghold"), NYDOMissionObjectiveDefinition.OVERWORLD,
                        BlockPos.f_121853_, 8)), 360, 10_500));
        values.add(definition("diamond_convoy", NinjaMissionRank.A, List.of(
                NYDOMissionObjectiveDefinition.kill("defeat_pillagers", new ResourceLocation("pillager"), 5),
                NYDOMissionObjectiveDefinition.fetch("deliver_diamonds", new ItemStack(Items.f_42415_), 4, true)), 390, 12_500));
        values.add(definition("raid_counterattack", NinjaMissionRank.A, List.of(
                NYDOMissionObjectiveDefinition.kill("defeat_pillagers", new ResourceLocation("pillager"), 7),
                NYDOMissionObjectiveDefinition.fetch("recover_emeralds", new ItemStack(Items.f_42616_), 6, true)), 420, 14_000));

        // The boss flag again forces one kill, so the amount argument of 1 is not what sets the
        // count.
        values.add(kill("itachi_trace", NinjaMissionRank.S, "quavivel:itachi", 1, 560, 18_000, true));
        values.add(kill("akatsuki_deidara", NinjaMissionRank.S, "quavivel:deidara", 1, 520, 17_000, true));
        values.add(kill("akatsuki_sasori", NinjaMissionRank.S, "quavivel:sasori", 1, 520, 17_000, true));
        // Built directly through definition, so the boss flag plays no part, and the single kill
        // comes from the argument itself.
        values.add(definition("wither_proof", NinjaMissionRank.S, List.of(
                NYDOMissionObjectiveDefinition.kill("defeat_wither", new ResourceLocation("wither"), 1),
                NYDOMissionObjectiveDefinition.fetch("deliver_nether_star", new ItemStack(Items.f_42686_), 1, true)), 700, 26_000));

        // Frozen copy, so callers cannot add or remove built-ins.
        return List.copyOf(values);
    }

    /**
     * Every mission made here has exactly one objective, with the id kill_target. For example,
     * zabuza_bounty passes amount 1 with boss true, so any amount given to a boss entry would be
     * ignored.
     */
    private static NYDOMissionDefinition kill(String path, NinjaMissionRank rank, String entity, int amount,
                                              double xp, long ryo, boolean boss) {
        return definition(path, rank, List.of(NYDOMissionObjectiveDefinition.kill(
                "kill_target", new ResourceLocation(entity), boss ? 1 : amount)), xp, ryo);
    }

    /**
     * Wraps the given objectives in a SINGLEPLAYER mission whose id and translation keys come from
     * the path.
     */
    private static NYDOMissionDefinition definition(String path, NinjaMissionRank rank,
                                                    List<NYDOMissionObjectiveDefinition> objectives,
                                                    double xp, long ryo) {
        // The path also forms the key stem. For example, spider_clear gives
        // mission.quavivel.spider_clear.title and mission.quavivel.spider_clear.desc.
        ResourceLocation id = new ResourceLocation("quavivel", path);
        // The arguments after the rewards are the same for every built-in, so changing one here
        // changes all of them.
        return new NYDOMissionDefinition(id, NYDOMissionSource.SINGLEPLAYER, rank,
                "mission.quavivel." + path + ".title", "mission.quavivel." + path + ".desc", true,
                objectives, xp, ryo, List.of(), NYDOMissionDefinition.NEUTRAL, List.of(),
                null, false, 0L, true);
    }
}
