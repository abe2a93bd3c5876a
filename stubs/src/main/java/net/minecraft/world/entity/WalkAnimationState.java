// Stand-in for Minecraft's WalkAnimationState: only what the mod calls.
package net.minecraft.world.entity;

/** Limb swing: a speed that eases toward a target, and a position that advances by it. */
public class WalkAnimationState {
    private float speedOld, speed, position;

    public void m_267771_(float s) { speed = s; } // setSpeed
    public void m_267566_(float target, float factor) { speedOld = speed; speed += (target - speed) * factor; position += speed; } // update
    public float m_267711_(float pt) { return speedOld + (speed - speedOld) * pt; } // speed(partial)
    public float m_267590_(float pt) { return position - speed * (1.0F - pt); } // position(partial)
}
