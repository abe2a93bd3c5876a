// Stand-in for Minecraft's ClientPacketListener: only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

/** The client's end of the in-process connection: what the server sends to its player arrives here. */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ServerPlayer player;
    private final RandomSource random = RandomSource.m_216327_();
    private final java.util.List<int[]> entityEvents = new java.util.ArrayList<>();

    public ClientPacketListener(Minecraft minecraft, ServerPlayer player) {
        this.minecraft = minecraft;
        this.player = player;
    }

    /** Connects the server's hooks to this listener. */
    public void connect() {
        ServerLevel.particlesToClient = this::handleParticleEvent;
        ServerLevel.soundToClient = this::handleSoundEvent;
        ServerLevel.entityEventToClient = this::handleEntityEvent;
        ServerBossEvent.toClient = this::handleBossUpdate;
        ServerPlayer.actionBarToClient = (p, c) -> {
            if (p == player) minecraft.f_91065_.m_93063_(c, false);
        };
    }

    public void disconnect() {
        ServerLevel.particlesToClient = p -> {};
        ServerLevel.soundToClient = s -> {};
        ServerLevel.entityEventToClient = (e, b) -> {};
        ServerBossEvent.toClient = (p, b) -> {};
        ServerPlayer.actionBarToClient = (p, c) -> {};
    }

    /** count 0: one particle with (dx,dy,dz)*speed as motion; else count particles spread by gaussian offsets. */
    public void handleParticleEvent(ServerLevel.Particles p) {
        ClientLevel level = minecraft.f_91073_;
        if (p.player() != player || level == null) return;
        if (p.count() == 0) {
            level.addParticle(p.options(), p.force(), p.x(), p.y(), p.z(), p.speed() * p.dx(), p.speed() * p.dy(), p.speed() * p.dz());
            return;
        }
        for (int i = 0; i < p.count(); i++)
            level.addParticle(p.options(), p.force(), p.x() + random.m_188583_() * p.dx(), p.y() + random.m_188583_() * p.dy(),
                    p.z() + random.m_188583_() * p.dz(), random.m_188583_() * p.speed(), random.m_188583_() * p.speed(),
                    random.m_188583_() * p.speed());
    }

    public void handleSoundEvent(ServerLevel.Sound s) {
        ClientLevel level = minecraft.f_91073_;
        if (s.player() != player || level == null) return;
        level.m_7785_(s.x(), s.y(), s.z(), s.sound(), s.source(), s.volume(), s.pitch(), false);
    }

    /** Entity events wait for the client's next tick (after its entities were brought up to date). */
    public void handleEntityEvent(Entity serverEntity, byte event) {
        entityEvents.add(new int[] {serverEntity.m_19879_(), event});
    }

    public void deliverEntityEvents() {
        ClientLevel level = minecraft.f_91073_;
        for (int[] ev : entityEvents) {
            Entity e = level == null ? null : level.m_6815_(ev[0]);
            if (e != null) e.m_7822_((byte) ev[1]);
        }
        entityEvents.clear();
    }

    /** A boss bar the player was added to, changed, or was removed from. */
    public void handleBossUpdate(ServerPlayer to, ServerBossEvent bar) {
        if (to != player) return;
        if (!bar.m_8324_().contains(to)) {
            minecraft.f_91065_.bossEvents.remove(bar.m_18860_());
            return;
        }
        minecraft.f_91065_.bossEvents.put(bar.m_18860_(), new LerpingBossEvent(bar.m_18860_(), bar.m_18861_(),
                bar.m_142717_(), bar.m_18862_(), bar.m_18863_()));
    }
}
