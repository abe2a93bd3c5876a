// Stand-in for Minecraft's AnimationState: only what the mod calls.
package net.minecraft.world.entity;

/** A keyframe animation's clock: started at a tick, accumulates time while running. */
public class AnimationState {
    private long lastTime = Long.MAX_VALUE;
    private long accumulatedTime;

    public void m_216977_(int tick) { lastTime = tick * 1000L / 20L; accumulatedTime = 0; } // start
    public void m_216982_(int tick) { if (!m_216984_()) m_216977_(tick); } // startIfStopped
    public void m_246184_(boolean run, int tick) { if (run) m_216982_(tick); else m_216973_(); } // animateWhen
    public void m_216973_() { lastTime = Long.MAX_VALUE; } // stop
    public void m_216974_(float ageInTicks, float speed) { // updateTime
        if (!m_216984_()) return;
        long now = (long) (ageInTicks * 1000.0F / 20.0F);
        accumulatedTime += (long) ((now - lastTime) * speed);
        lastTime = now;
    }
    public long m_216981_() { return accumulatedTime; } // getAccumulatedTime
    public boolean m_216984_() { return lastTime != Long.MAX_VALUE; } // isStarted
}
