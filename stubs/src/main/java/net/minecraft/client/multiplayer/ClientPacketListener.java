// Stand-in for Minecraft's ClientPacketListener: only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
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
    /** What arrived from the server, handled at the client's next tick (as packets are). */
    private final List<Runnable> pending = new ArrayList<>();

    public ClientPacketListener(Minecraft minecraft, ServerPlayer player) {
        this.minecraft = minecraft;
        this.player = player;
    }

    /** Connects the server's hooks to this listener. */
    public void connect() {
        ServerLevel.particlesToClient = p -> pending.add(() -> handleParticleEvent(p));
        ServerLevel.soundToClient = s -> pending.add(() -> handleSoundEvent(s));
        ServerLevel.entityEventToClient = (e, b) -> {
            int id = e.m_19879_();
            pending.add(() -> handleEntityEvent(id, b));
        };
        ServerBossEvent.toClient = (p, bar) -> {
            boolean sees = bar.m_8324_().contains(p);
            LerpingBossEvent copy = new LerpingBossEvent(bar.m_18860_(), bar.m_18861_(), bar.m_142717_(), bar.m_18862_(), bar.m_18863_());
            if (p == player) pending.add(() -> handleBossUpdate(copy, sees));
        };
        ServerPlayer.actionBarToClient = (p, c) -> {
            if (p == player) pending.add(() -> minecraft.f_91065_.m_93063_(c, false));
        };
    }

    /** Handles what arrived since the last tick, in order. */
    public void handlePackets() {
        List<Runnable> now = List.copyOf(pending);
        pending.clear();
        now.forEach(Runnable::run);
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

    public void handleEntityEvent(int id, byte event) {
        ClientLevel level = minecraft.f_91073_;
        Entity e = level == null ? null : level.m_6815_(id);
        if (e != null) e.m_7822_(event);
    }

    /** A boss bar the player was added to, changed, or was removed from. */
    public void handleBossUpdate(LerpingBossEvent bar, boolean sees) {
        if (sees) minecraft.f_91065_.bossEvents.put(bar.m_18860_(), bar);
        else minecraft.f_91065_.bossEvents.remove(bar.m_18860_());
    }
}
