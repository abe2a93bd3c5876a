// Stand-in for Minecraft's ClientLevel: only what the mod calls.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/** The client's copy of the level: the server level's blocks, and the entities the client mirrors. */
public class ClientLevel extends Level {
    private final Minecraft minecraft;

    public ClientLevel(Minecraft minecraft, ServerLevel serverLevel) {
        super(true, serverLevel.m_7654_(), serverLevel.blocks);
        this.minecraft = minecraft;
    }

    /** addEntity: joins unless EntityJoinLevelEvent is cancelled. */
    public boolean addEntity(Entity e) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        entities.add(e);
        return true;
    }

    /** removeEntity: the entity leaves the client (it was removed on the server). */
    public void removeEntity(Entity e, Entity.RemovalReason reason) {
        e.m_142687_(reason);
        entities.remove(e);
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
    }

    public Iterable<Entity> m_104735_() { return entities; } // entitiesForRendering

    public void setGameTime(long time) { gameTime = time; }

    @Override
    public void m_7106_(ParticleOptions p, double x, double y, double z, double vx, double vy, double vz) { // addParticle
        minecraft.f_91060_.addParticle(p, false, x, y, z, vx, vy, vz);
    }

    public void addParticle(ParticleOptions p, boolean force, double x, double y, double z, double vx, double vy, double vz) {
        minecraft.f_91060_.addParticle(p, force, x, y, z, vx, vy, vz);
    }

    /** playSound: only what the local player itself causes is played straight away (the server sends the rest). */
    @Override
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        if (player == minecraft.f_91074_) m_7785_(x, y, z, sound, source, volume, pitch, false);
    }

    /** playLocalSound: a sound at a point; with distanceDelay a far one starts later (sound travels ~40 blocks a second). */
    @Override
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
        SimpleSoundInstance s = new SimpleSoundInstance(sound, source, volume, pitch, f_46441_, x, y, z);
        double d = minecraft.f_91063_.m_109153_().m_90583_().m_82557_(new net.minecraft.world.phys.Vec3(x, y, z));
        if (distanceDelay && d > 100.0) minecraft.m_91106_().playDelayed(s, (int) (Math.sqrt(d) / 40.0 * 20.0));
        else minecraft.m_91106_().m_120367_(s);
    }
}
