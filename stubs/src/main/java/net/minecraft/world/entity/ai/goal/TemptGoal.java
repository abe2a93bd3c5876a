// Stand-in for Minecraft's TemptGoal: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.Ingredient;

/** Follows the nearest player (within 10 blocks) holding one of the items. */
public class TemptGoal extends Goal {
    protected final PathfinderMob f_25924_; // mob
    private final double speedModifier;
    private final Ingredient items;
    @Nullable protected Player f_25925_; // player
    private int calmDown;

    /**
     * canScare is ignored here; vanilla, when it is true, ends the goal once a nearby tempting
     * player moves or turns.
     */
    public TemptGoal(PathfinderMob mob, double speed, Ingredient items, boolean canScare) {
        f_25924_ = mob; speedModifier = speed; this.items = items;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }
    private boolean shouldFollow(Player p) { return items.test(p.m_21205_()) || items.test(p.m_21206_()); }
    @Override public boolean m_8036_() {
        if (calmDown > 0) { calmDown--; return false; }
        List<Player> near = f_25924_.m_9236_().m_6443_(Player.class, f_25924_.m_20191_().m_82377_(10, 10, 10),
                p -> p.m_142066_() && !p.m_5833_() && shouldFollow(p) && f_25924_.m_20280_(p) <= 100);
        f_25925_ = near.stream().min(java.util.Comparator.comparingDouble(f_25924_::m_20280_)).orElse(null);
        return f_25925_ != null;
    }
    @Override public boolean m_8045_() { return m_8036_(); }
    @Override public void m_8041_() { f_25925_ = null; f_25924_.m_21573_().m_26573_(); calmDown = 100; }
    @Override public void m_8037_() {
        f_25924_.m_21563_().m_24960_(f_25925_, f_25924_.m_8085_() + 20, f_25924_.m_8132_());
        if (f_25924_.m_20280_(f_25925_) < 6.25) f_25924_.m_21573_().m_26573_();
        else f_25924_.m_21573_().m_5624_(f_25925_, speedModifier);
    }
}
