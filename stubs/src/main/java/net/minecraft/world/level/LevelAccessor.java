// Stand-in for net.minecraft.world.level.LevelAccessor (Minecraft 1.20.1): read/write access to a level.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public interface LevelAccessor extends LevelReader {
    RandomSource m_213780_();
    MinecraftServer m_7654_();
    Difficulty m_46791_();
    boolean m_7967_(Entity entity);
    List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter);
    List<Entity> m_45933_(Entity except, AABB box);
    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);
    <T extends Entity> List<T> m_45976_(Class<T> type, AABB box);
    List<? extends Player> m_6907_();
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    boolean m_7471_(BlockPos pos, boolean moving);
    boolean m_46953_(BlockPos pos, boolean drop, Entity breaker);
    void m_186460_(BlockPos pos, Block block, int delay);
    void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
    void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);
}
