// Stand-in for Minecraft's LevelAccessor: only what the mod calls.
// (with LevelReader / EntityGetter parts)
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.gameevent.GameEvent;

public interface LevelAccessor extends BlockAndTintGetter {
    RandomSource m_213780_(); // getRandom
    boolean m_45914_(double x, double y, double z, double range); // hasNearbyAlivePlayer
    DifficultyInstance m_6436_(BlockPos pos); // getCurrentDifficultyAt
    Difficulty m_46791_(); // getDifficulty
    @Nullable MinecraftServer m_7654_(); // getServer
    void m_7106_(ParticleOptions p, double x, double y, double z, double vx, double vy, double vz); // addParticle
    void m_142346_(@Nullable Entity e, GameEvent event, BlockPos pos); // gameEvent
}
