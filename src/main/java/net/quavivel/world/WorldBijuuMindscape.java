/*
 * Runs the per-beast cells of a dedicated dimension: each cell is built on demand from four
 * structure templates at a fixed X offset, and the cells already built are recorded in level saved
 * data. Sealing and bond trials move a player into their cell. Before that, the return position is
 * written to the player's persistent data, and the cell is cleared of old tailed beasts, then a
 * display beast or a trial beast is spawned. Leaving reads that data back and then removes it. The
 * nested hooks stop block edits in the dimension, recover players who log out mid-visit, and send
 * idle visitors back after a time limit.
 */
package net.quavivel.world;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.ModServerConfig;
import net.quavivel.Quavivel;
import net.quavivel.biju.bond.NYDOBijuBond;
import net.quavivel.biju.bond.NYDOBijuBondProgress;
import net.quavivel.biju.bond.NYDOBijuDialogue;
import net.quavivel.biju.bond.NYDOBijuTrialProfile;
import net.quavivel.entity.EntityBijuManager;
import net.quavivel.entity.EntityTailedBeast;
import net.quavivel.init.ModBlocks;

/**
 * 尾兽精神世界的单元格管理。
 * <p>每只尾兽一个单元格，由 nine1-nine4 四块模板拼成，单元格沿 X 轴按 1000 格间距排开。
 * 负责封印时的进入与展示兽、羁绊试炼的传送与试炼兽生成、返回原位置，以及精神世界内的方块保护。
 */
public final class WorldBijuuMindscape {

    /**
     * Every dimension check in this class compares a level's key with this one key.
     */
    public static final ResourceKey<Level> BIJUU_MINDSCAPE = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("quavivel", "bijuu_mindscape")
    );

    // 玩家返回位置记录键（玩家持久化数据）
    private static final String RX = "quavivel_mindscape_rx";
    private static final String RY = "quavivel_mindscape_ry";
    private static final String RZ = "quavivel_mindscape_rz";
    private static final String RDIM = "quavivel_mindscape_rdim";
    private static final String ENTER_TIME = "quavivel_mindscape_enter";
    private static final String RETURN_ON_LOGIN = "quavivel_mindscape_return_on_login";

    /**
     * Key under which the built-cell set is stored in the mindscape level's data storage.
     */
    private static final String DATA_NAME = "quavivel_bijuu_mindscape";
    /**
     * Cell N starts at X = (N - 1) * 1000. The clearing boxes reach at most 260 blocks either side
     * of that, so no box reaches a neighbouring cell.
     */
    private static final int CELL_SPACING = 1000;
    /**
     * Templates are placed at Y 98, two blocks below the Y 100 used for players and spawned
     * beasts.
     */
    private static final int STRUCT_Y = 98;
    private static final int PLAYER_Y = 100;
    /**
     * 2400 game ticks, which is two minutes at the standard 20 ticks per second, before the tick
     * hook sends a non-trial visitor back.
     */
    private static final long MINDSCAPE_TICKS = 2400L;

    /**
     * Null-safe, so callers can pass a player's level without checking it first.
     */
    public static boolean isMindscape(Level level) {
        return level != null && level.m_46472_().equals(BIJUU_MINDSCAPE);
    }

    /**
     * Also gives null when the dimension is not loaded, and every caller checks for that.
     */
    public static ServerLevel getMindscapeLevel(MinecraftServer server) {
        return server == null ? null : server.m_129880_(BIJUU_MINDSCAPE);
    }

    /**
     * Tails are clamped to 1..10 first. For example, tails 3 gives (3 - 1) * 1000 = 2000, and
     * tails 0 or below is treated as 1, which gives 0.
     */
    private static int originX(int tails) {
        // 根据尾数计算单元格 X 起点：每只兽一个房间、1000 格间距。
        return originXForCell(Mth.m_14045_(tails, 1, 10));
    }

    /**
     * Indexes below 1 become 1. Cell 19 starts at 18 * 1000 = 18000.
     */
    private static int originXForCell(int cellIndex) {
        return (Math.max(1, cellIndex) - 1) * CELL_SPACING;
    }

    /**
     * Gives 1..10 for the clamped tail count, except 19 for a nine-tails player for whom the yin
     * check holds. Every player-aware overload routes through here.
     */
    private static int cellIndexFor(Player player, int tails) {
        int t = Mth.m_14045_(tails, 1, 10);
        // 九尾的阴之九喇嘛使用单独的 19 号单元格
        if (t == 9 && NYDOBijuBondProgress.isKuramaYin(player)) {
            return 19;
        }
        return t;
    }

    /**
     * This public form ignores the player, so it always gives cell 1..10 and never cell 19.
     */
    public static BlockPos cellEntryPos(int tails) {
        return new BlockPos(originX(tails), PLAYER_Y, 0);
    }

    private static BlockPos cellEntryPos(Player player, int tails) {
        return new BlockPos(originXForCell(cellIndexFor(player, tails)), PLAYER_Y, 0);
    }

    // ── 单元格搭建（nine1-nine4 四块模板）───────────────────────────

    public static void placeCell(ServerLevel level, int tails) {
        // Uses the tail count as the cell index, so this entry point cannot build cell 19.
        int t = Mth.m_14045_(tails, 1, 10);
        placeCell(level, t, t);
    }

    /**
     * Skips work only when the cell is recorded as built and a cage block is still found. If the
     * cage is gone, the templates are placed again even though the saved set lists the cell.
     */
    private static void placeCell(ServerLevel level, int tails, int cellIndex) {
        if (level == null || !isMindscape(level)) return;
        int t = Mth.m_14045_(tails, 1, 10);
        int cell = Math.max(1, cellIndex);
        MindscapeData data = MindscapeData.get(level);
        if (data.isBuilt(cell) && hasCellCageBlocks(level, cell)) return;

        // The four templates tile the area as quadrants: X at the origin or 47 blocks west of it,
        // and Z at -30 or -78.
        int x0 = originXForCell(cell);
        boolean placed = true;
        // A boolean &= still evaluates its right side, so all four templates are attempted even
        // after one fails.
        placed &= placeTemplate(level, "nine1", new BlockPos(x0, STRUCT_Y, -30));
        placed &= placeTemplate(level, "nine2", new BlockPos(x0 - 47, STRUCT_Y, -30));
        placed &= placeTemplate(level, "nine3", new BlockPos(x0 - 47, STRUCT_Y, -78));
        placed &= placeTemplate(level, "nine4", new BlockPos(x0, STRUCT_Y, -78));
        // Only a full placement with a visible cage is recorded. Otherwise nothing is saved and
        // the next call tries again.
        if (placed && hasCellCageBlocks(level, cell)) {
            data.markBuilt(cell);
        } else {
            Quavivel.LOGGER.warn("Bijuu mindscape cell tails={} cell={} was not marked built; structure placement or cage blocks are missing.", t, cell);
        }
    }

    public static boolean ensureCellReady(ServerLevel level, int tails) {
        int t = Mth.m_14045_(tails, 1, 10);
        return ensureCellReady(level, t, t);
    }

    /**
     * Places the cell if needed and reports readiness by scanning for cage blocks. Both entry
     * paths and trial recovery abort when this is false.
     */
    private static boolean ensureCellReady(ServerLevel level, int tails, int cellIndex) {
        if (level == null || !isMindscape(level)) return false;
        int t = Mth.m_14045_(tails, 1, 10);
        int cell = Math.max(1, cellIndex);
        placeCell(level, t, cell);
        return hasCellCageBlocks(level, cell);
    }

    /**
     * A missing template or a failed placement logs a warning and returns false. The caller folds
     * that result into its overall result.
     */
    private static boolean placeTemplate(ServerLevel level, String name, BlockPos pos) {
        StructureTemplateManager mgr = level.m_215082_();
        Optional<StructureTemplate> opt = mgr.m_230407_(new ResourceLocation("quavivel", name));
        if (opt.isEmpty()) {
            Quavivel.LOGGER.warn("Missing bijuu mindscape structure template {}:{}", "quavivel", name);
            return false;
        }
        StructurePlaceSettings settings = new StructurePlaceSettings();
        // The target position is also passed as the pivot, with default settings and the level's
        // random source.
        boolean placed = opt.get().m_230328_(level, pos, pos, settings, level.m_213780_(), 3);
        if (!placed) {
            Quavivel.LOGGER.warn("Failed to place bijuu mindscape structure template {}:{} at {}", "quavivel", name, pos);
        }
        return placed;
    }

    /**
     * Scans X from origin - 55 to origin + 55, Y from 98 to 138 and Z from -90 to 5, which is 111
     * * 41 * 96 = 436,896 positions at most. It stops at the first cage block, so a built cell
     * usually returns early.
     */
    private static boolean hasCellCageBlocks(ServerLevel level, int cellIndex) {
        int x0 = originXForCell(cellIndex);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0 - 55; x <= x0 + 55; x++) {
            for (int y = STRUCT_Y; y <= STRUCT_Y + 40; y++) {
                for (int z = -90; z <= 5; z++) {
                    pos.m_122178_(x, y, z);
                    if (isMindscapeCageBlock(level.m_8055_(pos).m_60734_())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any one of these seven cage blocks is enough for a cell to count as present.
     */
    private static boolean isMindscapeCageBlock(Block block) {
        return block == ModBlocks.NINE_TAILS_CAGE.get()
                || block == ModBlocks.NINE_TAILS_CAGE_2.get()
                || block == ModBlocks.NINE_TAILS_CAGE_3.get()
                || block == ModBlocks.NINE_TAILS_CAGE_4.get()
                || block == ModBlocks.NINE_TAILS_CAGE_5.get()
                || block == ModBlocks.NINE_TAILS_CAGE_6.get()
                || block == ModBlocks.NINE_TAILS_CAGE_SLAB.get();
    }

    // ── 玩家 <-> 精神世界 传送 ──────────────────────────────────

    public static void saveReturnPos(ServerPlayer player) {
        // Overwrites any earlier record. The dimension is stored as its id string and parsed again
        // in returnFromMindscape.
        CompoundTag data = player.getPersistentData();
        Vec3 p = player.m_20182_();
        data.m_128347_(RX, p.f_82479_);
        data.m_128347_(RY, p.f_82480_);
        data.m_128347_(RZ, p.f_82481_);
        data.m_128359_(RDIM, player.m_9236_().m_46472_().m_135782_().toString());
    }

    /** 封印时：在服务端线程中把玩家带入精神世界，并生成尾兽展示。 */
    public static void enterMindscapeOnSeal(ServerPlayer player, int tails) {
        // No server means no entry and no data changes.
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        final int t = Mth.m_14045_(tails, 1, 10);
        // The work is queued on the server thread, so the player may be gone by the time it runs,
        // which is why it checks again for removal.
        server.execute(() -> {
            if (player.m_213877_()) return;
            ServerLevel mindscape = getMindscapeLevel(server);
            // A player already inside is ignored, so their first return position is not
            // overwritten with a mindscape position.
            if (mindscape == null || isMindscape(player.m_9236_())) return;

            CompoundTag data = player.getPersistentData();
            // Clears the timeout and the logout flag left from any earlier visit before a new
            // return point is written.
            data.m_128473_(ENTER_TIME);
            data.m_128473_(RETURN_ON_LOGIN);
            saveReturnPos(player);
            int cell = cellIndexFor(player, t);
            if (!ensureCellReady(mindscape, t, cell)) {
                Quavivel.LOGGER.warn("Bijuu mindscape intro aborted: cell for tails={} cell={} is not ready.", t, cell);
                // The return data saved just above is removed again, so a failed entry leaves no
                // stale return point.
                clearReturnData(player.getPersistentData());
                return;
            }
            // Removes every tailed beast in the cell before arrival, so the display beast spawned
            // next is the only one.
            clearIntroCellArtifacts(mindscape, t, cell);

            BlockPos entry = cellEntryPos(player, t);
            // The +0.5 centres the player on the block. Yaw 180 faces negative Z, toward the
            // display beast at Z -50.
            player.m_8999_(mindscape, entry.m_123341_() + 0.5, entry.m_123342_(), entry.m_123343_() + 0.5, 180.0F, 0.0F);

            spawnDisplayBiju(mindscape, t, cell);
            // The timestamp is set only after a successful entry, using mindscape game time. The
            // tick hook measures the two-minute limit from it.
            player.getPersistentData().m_128356_(ENTER_TIME, mindscape.m_46467_());
            NYDOBijuDialogue.say(player, t, "dialogue.quavivel.biju.intro.sealed", 108, 4);
        });
    }

    public static void enterBondTrial(ServerPlayer player, int tails, int targetLevel) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        // Trials allow tails 1..9 only and target level 2..3. For example, a request for level 5
        // becomes 3.
        final int t = Mth.m_14045_(tails, 1, 9);
        final int level = Mth.m_14045_(targetLevel, 2, 3);
        server.execute(() -> {
            if (player.m_213877_()) return;
            ServerLevel mindscape = getMindscapeLevel(server);
            if (mindscape == null) {
                player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.missing_dimension"), false);
                return;
            }
            CompoundTag data = player.getPersistentData();
            // ENTER_TIME is cleared and not set again on this path, so the timed return never
            // applies to a trial visit.
            data.m_128473_(ENTER_TIME);
            data.m_128473_(RETURN_ON_LOGIN);
            saveReturnPos(player);
            int cell = cellIndexFor(player, t);
            if (!ensureCellReady(mindscape, t, cell)) {
                Quavivel.LOGGER.warn("Bijuu bond trial aborted: cell for tails={} cell={} is not ready.", t, cell);
                clearReturnData(player.getPersistentData());
                player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.spawn_failed"), false);
                return;
            }
            clearTrialCellArtifacts(mindscape, t, player, cell);

            BlockPos entry = cellEntryPos(player, t);
            // The player stands 10 blocks further toward positive Z than on the sealing entry.
            // That is 34.5 blocks from the trial beast at Z -24.
            player.m_8999_(mindscape, entry.m_123341_() + 0.5, entry.m_123342_(), entry.m_123343_() + 10.5, 180.0F, 0.0F);

            // Clear again right before spawning so only one trial instance exists.
            clearTrialCellArtifacts(mindscape, t, player, cell);
            EntityTailedBeast.Base trial = spawnBondTrialBiju(mindscape, player, t, level, cell);
            if (trial == null) {
                player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.spawn_failed"), false);
                // A failed spawn sends the player straight back using the return data saved above.
                returnFromMindscape(player);
                return;
            }
            NYDOBijuBond.onTrialBijuSpawned(player, trial, t, level);
        });
    }

    /**
     * Builds the beast class for the tail count through its constructor that takes a Level. It
     * returns null when there is no manager, the object is not a tailed beast, reflection fails,
     * or the level rejects the entity.
     */
    private static EntityTailedBeast.Base spawnBondTrialBiju(ServerLevel level, ServerPlayer player, int tails, int targetLevel, int cellIndex) {
        EntityBijuManager<?> mgr = EntityBijuManager.getManagerByTails(tails);
        if (mgr == null) return null;
        try {
            Object o = mgr.getEntityClass().getConstructor(Level.class).newInstance(level);
            if (!(o instanceof EntityTailedBeast.Base biju)) return null;
            int x0 = originXForCell(cellIndex);
            biju.m_7678_(x0 + 0.5, PLAYER_Y, -24.0, 0.0F, 0.0F);
            biju.m_6518_(level, level.m_6436_(biju.m_20183_()), MobSpawnType.EVENT, null, null);
            // The trial tag and owner are written before scaling and before the entity joins the
            // level.
            NYDOBijuBond.tagTrialBiju(biju, player, tails, targetLevel);
            applyTrialScaling(biju, tails, targetLevel);
            biju.setTargetVessel(player);
            biju.m_6710_(player);
            biju.m_21530_();
            // A rejected add returns null, so the caller treats it as a spawn failure.
            if (!level.m_7967_(biju)) return null;
            return biju;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * With a multiplier of 1.0, target level 2 and tails 9, baseScale is 0.32 + 0.36 + 0.225 =
     * 0.905. If the profile multipliers were 1, that gives health 9050, attack 181 and speed 0.38
     * + 0.08 + 0.09 = 0.55.
     */
    private static void applyTrialScaling(EntityTailedBeast.Base biju, int tails, int targetLevel) {
        double config = ModServerConfig.BIJU_BOND_DIFFICULTY_MULTIPLIER.get();
        NYDOBijuTrialProfile profile = NYDOBijuTrialProfile.forTails(tails);
        double baseScale = config * (0.32D + targetLevel * 0.18D + tails * 0.025D);
        double formScale = profile.formMultiplier(targetLevel);
        double health = Math.max(180.0D, 10000.0D * baseScale * profile.healthMultiplier() * formScale);
        // Attack follows the square root of the form factor. A form factor of 4 multiplies health
        // by 4 but attack only by 2.
        double attack = Math.max(12.0D, 200.0D * baseScale * profile.attackMultiplier() * Math.sqrt(formScale));
        double speed = 0.38D + targetLevel * 0.04D + tails * 0.01D;
        // Speed is capped at 0.76 after the profile multiplier. Health and attack have floors of
        // 180 and 12 instead.
        speed = Math.min(0.76D, speed * profile.speedMultiplier());

        // Each attribute is set only if the entity has it.
        if (biju.m_21051_(Attributes.f_22276_) != null) {
            biju.m_21051_(Attributes.f_22276_).m_22100_(health);
        }
        if (biju.m_21051_(Attributes.f_22281_) != null) {
            biju.m_21051_(Attributes.f_22281_).m_22100_(attack);
        }
        if (biju.m_21051_(Attributes.f_22279_) != null) {
            biju.m_21051_(Attributes.f_22279_).m_22100_(speed);
        }
        // Current health is raised to the new maximum. Without this the beast would keep its
        // pre-scaling health.
        biju.m_21153_(biju.m_21233_());
    }

    /**
     * Only a logout from inside the mindscape sets the flag. Display beasts within 90 blocks are
     * removed so none are left in an empty cell.
     */
    public static void markInterruptedMindscapeLogout(ServerPlayer player) {
        if (player == null || !isMindscape(player.m_9236_())) return;
        player.getPersistentData().m_128379_(RETURN_ON_LOGIN, true);
        if (player.m_9236_() instanceof ServerLevel level) {
            clearDisplayBijuNear(level, player.m_20183_());
        }
    }

    public static void recoverInterruptedMindscapeLogin(ServerPlayer player) {
        MinecraftServer server = player == null ? null : player.m_20194_();
        if (server == null) return;
        server.execute(() -> {
            if (player.m_213877_()) return;
            CompoundTag data = player.getPersistentData();
            // Recovery also runs without the flag if the player loaded inside the mindscape. If
            // the flag is set but the player is elsewhere, only the leftover return data is
            // dropped.
            boolean mustRecover = data.m_128471_(RETURN_ON_LOGIN) || isMindscape(player.m_9236_());
            if (!mustRecover) return;
            data.m_128473_(RETURN_ON_LOGIN);
            if (isMindscape(player.m_9236_())) {
                if (player.m_9236_() instanceof ServerLevel level) {
                    clearDisplayBijuNear(level, player.m_20183_());
                }
                returnFromMindscape(player);
            } else {
                clearReturnData(data);
            }
        });
    }

    /**
     * Works only for a player already inside the mindscape and does not move them. It clears the
     * player's cell, then spawns a fresh trial beast, and may return null.
     */
    public static EntityTailedBeast.Base recoverBondTrialBiju(ServerPlayer player, int tails, int targetLevel) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level) || !isMindscape(level)) {
            return null;
        }
        int t = Mth.m_14045_(tails, 1, 9);
        int cell = cellIndexFor(player, t);
        if (!ensureCellReady(level, t, cell)) {
            Quavivel.LOGGER.warn("Bijuu bond trial recovery failed: cell for tails={} cell={} is not ready.", t, cell);
            return null;
        }
        clearTrialCellArtifacts(level, t, player, cell);
        return spawnBondTrialBiju(level, player, t, Mth.m_14045_(targetLevel, 2, 3), cell);
    }

    /** 传回玩家保存的位置；维度无效或未保存时回到主世界出生点。 */
    public static boolean returnFromMindscape(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        CompoundTag data = player.getPersistentData();
        ServerLevel target = null;
        double x = 0.0;
        double y = 0.0;
        double z = 0.0;
        // Coordinates are read only when a dimension id is stored. Without one, the spawn fallback
        // below is used.
        if (data.m_128441_(RDIM)) {
            try {
                ResourceKey<Level> dimKey = ResourceKey.m_135785_(Registries.f_256858_,
                        new ResourceLocation(data.m_128461_(RDIM)));
                target = server.m_129880_(dimKey);
                x = data.m_128459_(RX);
                y = data.m_128459_(RY);
                z = data.m_128459_(RZ);
            } catch (RuntimeException ex) {
                Quavivel.LOGGER.warn("Invalid bijuu mindscape return dimension '{}' for {}",
                        data.m_128461_(RDIM), player.m_36316_().getName());
            }
        }
        // Used when no dimension is stored, when the id is invalid, or when the dimension is not
        // loaded. The player goes to the centre of the overworld spawn block.
        if (target == null) {
            target = server.m_129783_();
            BlockPos spawn = target.m_220360_();
            x = spawn.m_123341_() + 0.5;
            y = spawn.m_123342_();
            z = spawn.m_123343_() + 0.5;
        }
        // Keeps the player's current facing rather than the facing they had when they left.
        player.m_8999_(target, x, y, z, player.m_146908_(), player.m_146909_());
        // Removing the data means a second call without a new save lands at the overworld spawn.
        clearReturnData(data);
        return true;
    }

    /**
     * Removes all six keys, including the timeout and the logout flag, so the tick and login hooks
     * ignore the player afterwards.
     */
    private static void clearReturnData(CompoundTag data) {
        data.m_128473_(RX);
        data.m_128473_(RY);
        data.m_128473_(RZ);
        data.m_128473_(RDIM);
        data.m_128473_(ENTER_TIME);
        data.m_128473_(RETURN_ON_LOGIN);
    }

    // ── 已搭建单元格持久化 ────────────────────────────────────

    private static class MindscapeData extends SavedData {
        private final Set<Integer> built = new HashSet<>();

        static MindscapeData load(CompoundTag tag) {
            MindscapeData data = new MindscapeData();
            for (int v : tag.m_128465_("built")) data.built.add(v);
            return data;
        }

        static MindscapeData get(ServerLevel level) {
            return level.m_8895_().m_164861_(MindscapeData::load, MindscapeData::new, DATA_NAME);
        }

        /**
         * The argument is a cell index such as 19. The data is marked dirty only when the set
         * actually changes.
         */
        boolean markBuilt(int tails) {
            boolean added = built.add(tails);
            if (added) this.m_77762_();
            return added;
        }

        boolean isBuilt(int tails) {
            return built.contains(tails);
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            int[] arr = new int[built.size()];
            int i = 0;
            for (int v : built) arr[i++] = v;
            tag.m_128385_("built", arr);
            return tag;
        }
    }

    // ── 舞台中央的静止展示兽 ─────────────────────────────────

    public static void spawnDisplayBiju(ServerLevel level, int tails) {
        int t = Mth.m_14045_(tails, 1, 10);
        spawnDisplayBiju(level, t, t);
    }

    private static void spawnDisplayBiju(ServerLevel level, int tails, int cellIndex) {
        if (level == null || !isMindscape(level)) return;
        int t = Mth.m_14045_(tails, 1, 10);
        // No display beast for the ten-tails cell.
        if (t >= 10) return;

        int x0 = originXForCell(cellIndex);
        // Searches 120 blocks either side of the cell origin, Y 50 to 180 and Z -140 to 80.
        AABB box = new AABB(x0 - 120, 50, -140, x0 + 120, 180, 80);
        EntityTailedBeast.Base existingDisplay = null;
        // The first live display beast found is kept and every other one is discarded. Calling
        // this again never adds a second display beast.
        for (EntityTailedBeast.Base biju : level.m_6443_(EntityTailedBeast.Base.class, box,
                EntityTailedBeast.Base::isMindscapeDisplay)) {
            if (existingDisplay == null && !biju.m_213877_()) {
                existingDisplay = biju;
            } else {
                biju.m_146870_();
            }
        }
        if (existingDisplay != null) {
            return;
        }

        EntityBijuManager<?> mgr = EntityBijuManager.getManagerByTails(t);
        if (mgr == null) return;
        try {
            Object o = mgr.getEntityClass().getConstructor(Level.class).newInstance(level);
            if (!(o instanceof EntityTailedBeast.Base biju)) return;
            biju.setMindscapeDisplay(true);
            // The display beast stands on the cell's centre line at Z -50, facing yaw 0 with both
            // rotations zeroed.
            biju.m_7678_(x0 + 0.5, PLAYER_Y, -50, 0.0F, 0.0F);
            biju.m_5618_(0.0F);
            biju.m_5616_(0.0F);
            biju.m_6518_(level, level.m_6436_(biju.m_20183_()), MobSpawnType.EVENT, null, null);
            // The flags set to true on the next three calls, plus the call after them, apply to
            // display beasts only. Trial beasts do not get them.
            biju.m_21557_(true);
            biju.m_20242_(true);
            biju.m_20331_(true);
            biju.m_21530_();
            level.m_7967_(biju);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Uses the 1..9 clamp of the tail count as the cell index.
     */
    public static void clearIntroCellArtifacts(ServerLevel level, int tails) {
        clearIntroCellArtifacts(level, tails, Mth.m_14045_(tails, 1, 9));
    }

    /**
     * Removes every tailed beast in a 520-block-wide box, including trial and rage beasts.
     */
    private static void clearIntroCellArtifacts(ServerLevel level, int tails, int cellIndex) {
        if (level == null || !isMindscape(level)) return;
        int x0 = originXForCell(cellIndex);
        AABB box = new AABB(x0 - 260, 10, -260, x0 + 260, 260, 240);
        for (EntityTailedBeast.Base biju : level.m_45976_(EntityTailedBeast.Base.class, box)) {
            biju.m_146870_();
        }
    }

    public static void pruneIntroCellArtifacts(ServerLevel level, int tails) {
        pruneIntroCellArtifacts(level, tails, Mth.m_14045_(tails, 1, 9));
    }

    /**
     * Keeps the first live display beast and removes every other tailed beast, trial beasts
     * included. If none was kept, a new display beast is spawned. The tick hook calls this every
     * 20 ticks.
     */
    private static void pruneIntroCellArtifacts(ServerLevel level, int tails, int cellIndex) {
        if (level == null || !isMindscape(level)) return;
        int t = Mth.m_14045_(tails, 1, 9);
        int x0 = originXForCell(cellIndex);
        AABB box = new AABB(x0 - 260, 10, -260, x0 + 260, 260, 240);
        EntityTailedBeast.Base keepDisplay = null;
        for (EntityTailedBeast.Base biju : level.m_45976_(EntityTailedBeast.Base.class, box)) {
            if (biju.isMindscapeDisplay() && keepDisplay == null && !biju.m_213877_()) {
                keepDisplay = biju;
                continue;
            }
            biju.m_146870_();
        }
        if (keepDisplay == null) {
            spawnDisplayBiju(level, t, cellIndex);
        }
    }

    /**
     * With no owner the cell is the 1..9 clamp of the tail count. With an owner, cellIndexFor may
     * pick cell 19.
     */
    public static void clearTrialCellArtifacts(ServerLevel level, int tails, ServerPlayer owner) {
        int cell = owner == null ? Mth.m_14045_(tails, 1, 9) : cellIndexFor(owner, tails);
        clearTrialCellArtifacts(level, tails, owner, cell);
    }

    private static void clearTrialCellArtifacts(ServerLevel level, int tails, ServerPlayer owner, int cellIndex) {
        if (level == null || !isMindscape(level)) return;
        int x0 = originXForCell(cellIndex);
        AABB box = new AABB(x0 - 220, 30, -220, x0 + 220, 220, 180);
        for (EntityTailedBeast.Base biju : level.m_45976_(EntityTailedBeast.Base.class, box)) {
            // Rage beasts are never removed here.
            if (NYDOBijuBond.isRageBiju(biju)) continue;
            // 其他玩家的试炼兽保留
            if (owner != null && NYDOBijuBond.isTrialBiju(biju)) {
                CompoundTag tag = biju.getPersistentData();
                // Keeps a trial beast only if it carries an owner UUID that differs from this
                // owner. A trial beast with no owner tag is removed, and with a null owner every
                // trial beast is removed.
                if (tag.m_128403_("NYDOBijuBondTrialOwner")
                        && !tag.m_128342_("NYDOBijuBondTrialOwner").equals(owner.m_20148_())) {
                    continue;
                }
            }
            biju.m_146870_();
        }
    }

    /**
     * Keeps only the given beast, any rage beasts, and trial beasts owned by other players.
     * Display beasts and everything else in the 480-block box are removed.
     */
    public static void pruneTrialBijuDuplicates(ServerLevel level, ServerPlayer owner, int tails, EntityTailedBeast.Base keep) {
        if (level == null || owner == null || keep == null || !isMindscape(level)) return;
        int x0 = originXForCell(cellIndexFor(owner, tails));
        AABB box = new AABB(x0 - 240, 20, -240, x0 + 240, 240, 220);
        for (EntityTailedBeast.Base biju : level.m_45976_(EntityTailedBeast.Base.class, box)) {
            if (biju == keep) continue;
            if (NYDOBijuBond.isRageBiju(biju)) continue;
            if (biju.isMindscapeDisplay()) {
                biju.m_146870_();
                continue;
            }
            if (NYDOBijuBond.isTrialBiju(biju)) {
                CompoundTag tag = biju.getPersistentData();
                if (tag.m_128403_("NYDOBijuBondTrialOwner")
                        && !tag.m_128342_("NYDOBijuBondTrialOwner").equals(owner.m_20148_())) {
                    continue;
                }
                biju.m_146870_();
                continue;
            }
            biju.m_146870_();
        }
    }

    /**
     * Works in any level. The box is the centre block grown by 90 blocks on every side, and only
     * display beasts are removed.
     */
    public static void clearDisplayBijuNear(ServerLevel level, BlockPos center) {
        if (level == null) return;
        AABB box = new AABB(center).m_82400_(90);
        for (EntityTailedBeast.Base b : level.m_6443_(EntityTailedBeast.Base.class, box,
                EntityTailedBeast.Base::isMindscapeDisplay)) {
            b.m_146870_();
        }
    }

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private WorldBijuuMindscape() {
    }

    // ── 服务端事件钩子 ───────────────────────────────────────

    public static class MindscapeHooks {
        @SubscribeEvent
        public void onMindscapeBlockBreak(BlockEvent.BreakEvent event) {
            // Cancels only in the server-side mindscape level. Other dimensions are unaffected.
            if (event.getLevel() instanceof ServerLevel level && WorldBijuuMindscape.isMindscape(level)) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public void onMindscapeBlockPlace(BlockEvent.EntityPlaceEvent event) {
            if (event.getLevel() instanceof ServerLevel level && WorldBijuuMindscape.isMindscape(level)) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public void onMindscapeMultiBlockPlace(BlockEvent.EntityMultiPlaceEvent event) {
            if (event.getLevel() instanceof ServerLevel level && WorldBijuuMindscape.isMindscape(level)) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public void onMindscapeRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
            // Right-clicks on blocks are cancelled too, so blocks in the cell cannot be used.
            if (event.getLevel() instanceof ServerLevel level && WorldBijuuMindscape.isMindscape(level)) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public void onMindscapeExplosion(ExplosionEvent.Detonate event) {
            if (event.getLevel() instanceof ServerLevel level && WorldBijuuMindscape.isMindscape(level)) {
                // The explosion itself is not cancelled. Emptying its block list leaves every
                // block in place.
                event.getAffectedBlocks().clear();
            }
        }

        @SubscribeEvent
        public void onMindscapePlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                WorldBijuuMindscape.markInterruptedMindscapeLogout(player);
            }
        }

        @SubscribeEvent
        public void onMindscapePlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                WorldBijuuMindscape.recoverInterruptedMindscapeLogin(player);
            }
        }

        @SubscribeEvent
        public void onMindscapeLevelTick(TickEvent.LevelTickEvent event) {
            // Runs once per tick, at the end phase, and only for the mindscape level.
            if (event.phase != TickEvent.Phase.END) return;
            if (!(event.level instanceof ServerLevel level) || !WorldBijuuMindscape.isMindscape(level)) {
                return;
            }
            // 非试炼玩家：每 20 tick 整理一次单元格内的展示兽；停留超过时限后送回原位置。
            long now = level.m_46467_();
            // Iterates over a copy because returnFromMindscape moves players out of this level
            // during the loop.
            for (ServerPlayer p : new ArrayList<>(level.m_6907_())) {
                // Gives 0 when the key is absent, so players with no recorded entry are neither
                // pruned nor timed.
                long enter = p.getPersistentData().m_128454_(ENTER_TIME);
                if (NYDOBijuBond.isActiveTrial(p)) continue;
                if (enter > 0L && now % 20L == 0L) {
                    EntityBijuManager<?> manager = EntityBijuManager.getBijuManagerFrom(p);
                    // Tails of 0 or 10 skip pruning, because there is no manager or no display
                    // beast for them.
                    int tails = manager == null ? 0 : manager.getTails();
                    if (tails > 0 && tails < 10) {
                        pruneIntroCellArtifacts(level, tails, cellIndexFor(p, tails));
                    }
                }
                // For example, entry at 1000 and now 3400 gives 2400, so the player is returned.
                // ENTER_TIME is cleared first so a failed return does not repeat on every tick.
                if (enter > 0L && now - enter >= MINDSCAPE_TICKS) {
                    p.getPersistentData().m_128473_(ENTER_TIME);
                    clearDisplayBijuNear(level, p.m_20183_());
                    WorldBijuuMindscape.returnFromMindscape(p);
                }
            }
        }
    }
}
