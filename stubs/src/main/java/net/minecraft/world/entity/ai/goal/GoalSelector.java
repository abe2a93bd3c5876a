// Stand-in for Minecraft's GoalSelector: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Runs goals by priority: a goal starts when it can be used and every flag it needs is free or held by a lower-priority goal. */
public class GoalSelector {
    private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() { @Override public boolean m_8036_() { return false; } });
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); } // addGoal

    public void m_25373_() { // tick
        for (WrappedGoal g : availableGoals)
            if (g.m_7620_() && (!java.util.Collections.disjoint(g.m_7684_(), disabledFlags) || !g.m_8045_())) g.m_8041_();
        lockedFlags.entrySet().removeIf(e -> !e.getValue().m_7620_());
        for (WrappedGoal g : availableGoals) {
            if (g.m_7620_() || !java.util.Collections.disjoint(g.m_7684_(), disabledFlags)) continue;
            boolean free = g.m_7684_().stream().allMatch(f -> lockedFlags.getOrDefault(f, NO_GOAL).m_26002_(g));
            if (free && g.m_8036_()) {
                for (Goal.Flag f : g.m_7684_()) { lockedFlags.getOrDefault(f, NO_GOAL).m_8041_(); lockedFlags.put(f, g); }
                g.m_8056_();
            }
        }
        for (WrappedGoal g : availableGoals) if (g.m_7620_()) g.m_8037_();
    }

    public void m_25355_(Goal.Flag f) { disabledFlags.add(f); } // disableControlFlag
    public void m_25374_(Goal.Flag f) { disabledFlags.remove(f); } // enableControlFlag
    public void m_25360_(Goal.Flag f, boolean on) { if (on) m_25374_(f); else m_25355_(f); } // setControlFlag
}
