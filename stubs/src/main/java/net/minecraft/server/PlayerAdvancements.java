// Stand-in for Minecraft's PlayerAdvancements: only what the mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** One player's advancement progress (kept in memory). */
public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    public AdvancementProgress m_135996_(Advancement a) { // getOrStartProgress
        return progress.computeIfAbsent(a, AdvancementProgress::new);
    }

    /** award: grants the criterion; when that completes the advancement it is announced to every player. */
    public boolean m_135988_(Advancement a, String criterion) {
        AdvancementProgress p = m_135996_(a);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) return false;
        if (!wasDone && p.isDone() && a.title() != null && a.announceToChat())
            for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_())
                other.m_213846_(Component.m_237110_("chat.type.advancement.task", player.m_5446_(), a.title()));
        return true;
    }
}
