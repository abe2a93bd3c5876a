// Stand-in for Minecraft's LookControl: only what the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head toward a point for two ticks after each setLookAt, else back toward its body. */
public class LookControl {
    protected final Mob f_24937_; // mob
    protected float f_24938_, f_24939_; // yMaxRotSpeed, xMaxRotAngle
    protected int f_186068_; // lookAtCooldown
    protected double f_24941_, f_24942_, f_24943_; // wantedX, wantedY, wantedZ

    public LookControl(Mob mob) { f_24937_ = mob; }
    public void m_148051_(Entity e) { m_24946_(e.m_20185_(), eyeY(e), e.m_20189_()); } // setLookAt
    public void m_24960_(Entity e, float yMax, float xMax) { m_24950_(e.m_20185_(), eyeY(e), e.m_20189_(), yMax, xMax); } // setLookAt
    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, f_24937_.m_8085_() + 20, f_24937_.m_8132_()); } // setLookAt
    public void m_24950_(double x, double y, double z, float yMax, float xMax) { // setLookAt
        f_24941_ = x; f_24942_ = y; f_24943_ = z; f_24938_ = yMax; f_24939_ = xMax; f_186068_ = 2;
    }
    private static double eyeY(Entity e) { return e instanceof LivingEntity ? e.m_20188_() : (e.m_20191_().f_82289_ + e.m_20191_().f_82292_) / 2.0; }

    public void m_8128_() { // tick
        // Pitch is reset on every tick here; Minecraft gates this on an overridable
        // resetXRotOnTick, true by default, so its subclasses can keep their pitch.
        f_24937_.m_146926_(0.0F);
        if (f_186068_ > 0) {
            f_186068_--;
            double dx = f_24941_ - f_24937_.m_20185_(), dz = f_24943_ - f_24937_.m_20189_(), dy = f_24942_ - f_24937_.m_20188_();
            double h = Math.sqrt(dx * dx + dz * dz);
            if (h > 1.0E-5) f_24937_.f_20885_ = rotateTowards(f_24937_.f_20885_, (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90.0F, f_24938_);
            if (Math.abs(dy) > 1.0E-5 || h > 1.0E-5) f_24937_.m_146926_(rotateTowards(f_24937_.m_146909_(), (float) -(Mth.m_14136_(dy, h) * 180.0 / Math.PI), f_24939_));
        } else f_24937_.f_20885_ = rotateTowards(f_24937_.f_20885_, f_24937_.f_20883_, 10.0F);
        if (!f_24937_.m_21573_().m_26571_()) {
            float d = Mth.m_14177_(f_24937_.f_20885_ - f_24937_.f_20883_);
            if (Math.abs(d) > f_24937_.m_8085_()) f_24937_.f_20885_ = f_24937_.f_20883_ + Math.signum(d) * f_24937_.m_8085_();
        }
    }
    protected float rotateTowards(float from, float to, float max) { return from + Mth.m_14036_(Mth.m_14177_(to - from), -max, max); }
}
