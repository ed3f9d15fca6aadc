/*
 * Holds a snapshot of one player's card as an immutable record and moves it through a
 * FriendlyByteBuf. write emits every component in declaration order, and read consumes them in
 * exactly that order to rebuild the record. The compact constructor turns null strings into "", a
 * null UUID into UUID(0L, 0L) and null lists into empty unmodifiable copies, so records built by
 * read, by EMPTY or by direct construction all have non-null fields. The four list components go
 * through private read/write pairs that share one count limit per list. Element bodies are handled
 * by DnaSampleProfile, NinjaMissionView and NatureProgress.
 */
package net.quavivel.ninjacard;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.quavivel.mission.NinjaMissionView;
import net.quavivel.progression.dna.DnaSampleProfile;
import net.quavivel.progression.nature.NatureProgress;

/**
 * Only the String, UUID and List components are normalized by the constructor; numeric and boolean
 * values are stored exactly as given, including negatives, and the six score components are kept
 * as passed in rather than computed here.
 */
public record NinjaCardData(
        String playerName,
        UUID playerId,
        boolean ninja,
        boolean powersUnlocked,
        String rankKey,
        double ninjaXp,
        double ninjaLevel,
        float health,
        float maxHealth,
        double chakra,
        double maxChakra,
        double senjutsu,
        double maxSenjutsu,
        boolean sageModeActive,
        String sageTypeId,
        String activeModeKey,
        String clanId,
        String clanName,
        String clanNameKey,
        String subClanName,
        String village,
        String title,
        String kekkeiGenkai,
        List<String> chakraNatures,
        List<String> dnaSamples,
        List<DnaSampleProfile> dnaProfiles,
        long dnaPotentialSeed,
        List<NinjaMissionView> missions,
        String combatStyleId,
        double taijutsuXp,
        double taijutsuLevel,
        int taijutsuSkillPoints,
        int taijutsuUnlockedSkills,
        int learnedJutsus,
        int masteredJutsus,
        int totalJutsuXp,
        int natureCount,
        String activeDojutsuItemKey,
        String leftDojutsuItemKey,
        String rightDojutsuItemKey,
        int bijuTails,
        String bijuName,
        int bijuCloakLevel,
        int bijuCloakXp,
        String weaponItemKey,
        double baseAttackDamage,
        double weaponAttackDamage,
        double armor,
        double armorToughness,
        double movementSpeed,
        int strengthAmplifier,
        int resistanceAmplifier,
        int speedAmplifier,
        int currentWeaponUses,
        int damageDealt,
        int damageTaken,
        int mobKills,
        int deaths,
        int playTimeTicks,
        int distanceCm,
        int attackScore,
        int defenseScore,
        int speedScore,
        int chakraScore,
        int taijutsuScore,
        int techniqueScore,
        List<NatureProgress> natureProgress
) {
    // Shared placeholder instance with blank strings and empty lists. A few fields are not zero:
    // maxHealth 20.0, baseAttackDamage 1.0 and movementSpeed 0.1, plus the civilian rank key, the
    // none mode key, the "none" sage type and the basic_taijutsu style.
    public static final NinjaCardData EMPTY = new NinjaCardData(
            "",
            new UUID(0L, 0L),
            false,
            false,
            "gui.quavivel.ninja_card.rank.civilian",
            0.0D,
            0.0D,
            0.0F,
            20.0F,
            0.0D,
            0.0D,
            0.0D,
            0.0D,
            false,
            "none",
            "gui.quavivel.ninja_card.mode.none",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            List.of(),
            List.of(),
            List.of(),
            0L,
            List.of(),
            "basic_taijutsu",
            0.0D,
            0.0D,
            0,
            0,
            0,
            0,
            0,
            0,
            "",
            "",
            "",
            0,
            "",
            0,
            0,
            "",
            1.0D,
            0.0D,
            0.0D,
            0.0D,
            0.1D,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            List.of()
    );

    // Runs for every construction, including read and EMPTY. List.copyOf gives unmodifiable lists,
    // so the ArrayLists built by read can't be changed through the record afterwards. A list
    // holding a null element makes List.copyOf throw NullPointerException, because only the list
    // reference is checked here, not its entries.
    public NinjaCardData {
        playerName = safe(playerName);
        playerId = playerId == null ? new UUID(0L, 0L) : playerId;
        rankKey = safe(rankKey);
        sageTypeId = safe(sageTypeId);
        activeModeKey = safe(activeModeKey);
        clanId = safe(clanId);
        clanName = safe(clanName);
        clanNameKey = safe(clanNameKey);
        subClanName = safe(subClanName);
        village = safe(village);
        title = safe(title);
        kekkeiGenkai = safe(kekkeiGenkai);
        chakraNatures = chakraNatures == null ? List.of() : List.copyOf(chakraNatures);
        dnaSamples = dnaSamples == null ? List.of() : List.copyOf(dnaSamples);
        dnaProfiles = dnaProfiles == null ? List.of() : List.copyOf(dnaProfiles);
        missions = missions == null ? List.of() : List.copyOf(missions);
        natureProgress = natureProgress == null ? List.of() : List.copyOf(natureProgress);
        combatStyleId = safe(combatStyleId);
        activeDojutsuItemKey = safe(activeDojutsuItemKey);
        leftDojutsuItemKey = safe(leftDojutsuItemKey);
        rightDojutsuItemKey = safe(rightDojutsuItemKey);
        bijuName = safe(bijuName);
        weaponItemKey = safe(weaponItemKey);
    }

    // Arguments are read strictly in component order and must mirror write field for field; one
    // swapped, added or removed read shifts every later value. Each m_130136_ limit equals the
    // m_130072_ limit for the same field in write, for example 64 for playerName and 32 for
    // sageTypeId. Int components pair m_130242_ here with m_130130_ there, so changing one side
    // needs the same change on the other.
    public static NinjaCardData read(FriendlyByteBuf buf) {
        return new NinjaCardData(
                buf.m_130136_(64),
                buf.m_130259_(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.m_130136_(128),
                buf.readDouble(),
                buf.readDouble(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readBoolean(),
                buf.m_130136_(32),
                buf.m_130136_(128),
                buf.m_130136_(64),
                buf.m_130136_(128),
                buf.m_130136_(128),
                buf.m_130136_(128),
                buf.m_130136_(128),
                buf.m_130136_(128),
                buf.m_130136_(128),
                readStringList(buf),
                readStringList(buf),
                readDnaProfiles(buf),
                buf.readLong(),
                readMissions(buf),
                buf.m_130136_(64),
                buf.readDouble(),
                buf.readDouble(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130136_(128),
                buf.m_130136_(128),
                buf.m_130136_(128),
                buf.m_130242_(),
                buf.m_130136_(64),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130136_(128),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                readNatureProgress(buf)
        );
    }

    // Writes in declaration order. The lists sit mid-stream (chakraNatures, dnaSamples,
    // dnaProfiles, then the seed and missions), and natureProgress comes last, the same positions
    // read expects them in.
    public void write(FriendlyByteBuf buf) {
        buf.m_130072_(playerName, 64);
        buf.m_130077_(playerId);
        buf.writeBoolean(ninja);
        buf.writeBoolean(powersUnlocked);
        buf.m_130072_(rankKey, 128);
        buf.writeDouble(ninjaXp);
        buf.writeDouble(ninjaLevel);
        buf.writeFloat(health);
        buf.writeFloat(maxHealth);
        buf.writeDouble(chakra);
        buf.writeDouble(maxChakra);
        buf.writeDouble(senjutsu);
        buf.writeDouble(maxSenjutsu);
        buf.writeBoolean(sageModeActive);
        buf.m_130072_(sageTypeId, 32);
        buf.m_130072_(activeModeKey, 128);
        buf.m_130072_(clanId, 64);
        buf.m_130072_(clanName, 128);
        buf.m_130072_(clanNameKey, 128);
        buf.m_130072_(subClanName, 128);
        buf.m_130072_(village, 128);
        buf.m_130072_(title, 128);
        buf.m_130072_(kekkeiGenkai, 128);
        // Lists longer than their limit are cut here: 32 for string and DNA lists, 128 for
        // missions, 64 for natureProgress. Entries past the limit are dropped rather than sent.
        writeStringList(buf, chakraNatures);
        writeStringList(buf, dnaSamples);
        writeDnaProfiles(buf, dnaProfiles);
        buf.writeLong(dnaPotentialSeed);
        writeMissions(buf, missions);
        buf.m_130072_(combatStyleId, 64);
        buf.writeDouble(taijutsuXp);
        buf.writeDouble(taijutsuLevel);
        buf.m_130130_(taijutsuSkillPoints);
        buf.m_130130_(taijutsuUnlockedSkills);
        buf.m_130130_(learnedJutsus);
        buf.m_130130_(masteredJutsus);
        buf.m_130130_(totalJutsuXp);
        buf.m_130130_(natureCount);
        buf.m_130072_(activeDojutsuItemKey, 128);
        buf.m_130072_(leftDojutsuItemKey, 128);
        buf.m_130072_(rightDojutsuItemKey, 128);
        buf.m_130130_(bijuTails);
        buf.m_130072_(bijuName, 64);
        buf.m_130130_(bijuCloakLevel);
        buf.m_130130_(bijuCloakXp);
        buf.m_130072_(weaponItemKey, 128);
        buf.writeDouble(baseAttackDamage);
        buf.writeDouble(weaponAttackDamage);
        buf.writeDouble(armor);
        buf.writeDouble(armorToughness);
        buf.writeDouble(movementSpeed);
        buf.m_130130_(strengthAmplifier);
        buf.m_130130_(resistanceAmplifier);
        buf.m_130130_(speedAmplifier);
        buf.m_130130_(currentWeaponUses);
        buf.m_130130_(damageDealt);
        buf.m_130130_(damageTaken);
        buf.m_130130_(mobKills);
        buf.m_130130_(deaths);
        buf.m_130130_(playTimeTicks);
        buf.m_130130_(distanceCm);
        buf.m_130130_(attackScore);
        buf.m_130130_(defenseScore);
        buf.m_130130_(speedScore);
        buf.m_130130_(chakraScore);
        buf.m_130130_(taijutsuScore);
        buf.m_130130_(techniqueScore);
        writeNatureProgress(buf, natureProgress);
    }

    // The count comes from the stream and is bounded to 0..32, the limit writeStringList also
    // uses, so any list that writeStringList produced is read back in full. A negative count
    // yields an empty list.
    private static List<String> readStringList(FriendlyByteBuf buf) {
        int size = Math.max(0, Math.min(32, buf.m_130242_()));
        ArrayList<String> out = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            out.add(buf.m_130136_(128));
        }

        return out;
    }

    private static void writeStringList(FriendlyByteBuf buf, List<String> list) {
        List<String> safeList = list == null ? List.of() : list;
        // The count prefix and the loop both use Math.min(32, size), so the prefix always equals
        // the number of strings that follow. For example, 40 entries write count 32 and then the
        // first 32 strings.
        buf.m_130130_(Math.min(32, safeList.size()));

        for (int i = 0; i < Math.min(32, safeList.size()); i++) {
            // A null entry is sent as an empty string, so nulls in the source list arrive as "".
            buf.m_130072_(safe(safeList.get(i)), 128);
        }
    }

    // Uses the same bounded-count scheme as readStringList with limit 32. Each element's bytes are
    // consumed by DnaSampleProfile.read, so it has to stay in step with DnaSampleProfile.write.
    private static List<DnaSampleProfile> readDnaProfiles(FriendlyByteBuf buf) {
        int size = Math.max(0, Math.min(32, buf.m_130242_()));
        ArrayList<DnaSampleProfile> out = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            out.add(DnaSampleProfile.read(buf));
        }

        return out;
    }

    private static void writeDnaProfiles(FriendlyByteBuf buf, List<DnaSampleProfile> list) {
        List<DnaSampleProfile> safeList = list == null ? List.of() : list;
        // count is computed once and used for both the prefix and the loop, so the two cannot
        // disagree.
        int count = Math.min(32, safeList.size());
        buf.m_130130_(count);

        for (int i = 0; i < count; i++) {
            safeList.get(i).write(buf);
        }
    }

    // The limit here is 64, matching writeNatureProgress, rather than the 32 used for the other
    // short lists.
    private static List<NatureProgress> readNatureProgress(FriendlyByteBuf buf) {
        int size = Math.max(0, Math.min(64, buf.m_130242_()));
        ArrayList<NatureProgress> out = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            out.add(NatureProgress.read(buf));
        }
        return out;
    }

    private static void writeNatureProgress(FriendlyByteBuf buf, List<NatureProgress> list) {
        List<NatureProgress> safeList = list == null ? List.of() : list;
        int count = Math.min(64, safeList.size());
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            safeList.get(i).write(buf);
        }
    }

    // The limit is 128, matching writeMissions; each entry's bytes are parsed by
    // NinjaMissionView.read.
    private static List<NinjaMissionView> readMissions(FriendlyByteBuf buf) {
        int size = Math.max(0, Math.min(128, buf.m_130242_()));
        ArrayList<NinjaMissionView> out = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            out.add(NinjaMissionView.read(buf));
        }

        return out;
    }

    private static void writeMissions(FriendlyByteBuf buf, List<NinjaMissionView> list) {
        List<NinjaMissionView> safeList = list == null ? List.of() : list;
        buf.m_130130_(Math.min(128, safeList.size()));

        for (int i = 0; i < Math.min(128, safeList.size()); i++) {
            safeList.get(i).write(buf);
        }
    }

    // This is the null-to-empty rule the constructor applies to each String component and
    // writeStringList applies to each list entry.
    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
