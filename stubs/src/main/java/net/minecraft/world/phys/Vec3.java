// Stand-in for Minecraft's Vec3: only what the mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;

public class Vec3 implements Position {
    public static final Vec3 f_82478_ = new Vec3(0.0, 0.0, 0.0); // ZERO
    public final double f_82479_; // x
    public final double f_82480_; // y
    public final double f_82481_; // z

    public Vec3(double x, double y, double z) {
        f_82479_ = x;
        f_82480_ = y;
        f_82481_ = z;
    }

    public static Vec3 m_82539_(Vec3i p) { return new Vec3(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5); } // atBottomCenterOf

    /** directionFromRotation(xRot, yRot): the unit look vector for pitch and yaw in degrees. */
    public static Vec3 m_82498_(float xRot, float yRot) {
        float cy = Mth.m_14089_(-yRot * ((float) Math.PI / 180F) - (float) Math.PI);
        float sy = Mth.m_14031_(-yRot * ((float) Math.PI / 180F) - (float) Math.PI);
        float cx = -Mth.m_14089_(-xRot * ((float) Math.PI / 180F));
        float sx = Mth.m_14031_(-xRot * ((float) Math.PI / 180F));
        return new Vec3(sy * cx, sx, cy * cx);
    }

    @Override public double m_7096_() { return f_82479_; }
    @Override public double m_7098_() { return f_82480_; }
    @Override public double m_7094_() { return f_82481_; }

    public Vec3 m_82520_(double x, double y, double z) { return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z); } // add
    public Vec3 m_82549_(Vec3 v) { return m_82520_(v.f_82479_, v.f_82480_, v.f_82481_); } // add
    public Vec3 m_82492_(double x, double y, double z) { return m_82520_(-x, -y, -z); } // subtract
    public Vec3 m_82546_(Vec3 v) { return m_82492_(v.f_82479_, v.f_82480_, v.f_82481_); } // subtract
    public Vec3 m_82490_(double s) { return m_82542_(s, s, s); } // scale
    public Vec3 m_82542_(double x, double y, double z) { return new Vec3(f_82479_ * x, f_82480_ * y, f_82481_ * z); } // multiply
    public double m_82526_(Vec3 v) { return f_82479_ * v.f_82479_ + f_82480_ * v.f_82480_ + f_82481_ * v.f_82481_; } // dot
    public Vec3 m_82537_(Vec3 v) { // cross
        return new Vec3(f_82480_ * v.f_82481_ - f_82481_ * v.f_82480_, f_82481_ * v.f_82479_ - f_82479_ * v.f_82481_,
                f_82479_ * v.f_82480_ - f_82480_ * v.f_82479_);
    }
    public double m_82556_() { return m_82526_(this); } // lengthSqr
    public double m_82553_() { return Math.sqrt(m_82556_()); } // length
    public double m_165925_() { return f_82479_ * f_82479_ + f_82481_ * f_82481_; } // horizontalDistanceSqr
    public double m_165924_() { return Math.sqrt(m_165925_()); } // horizontalDistance
    public Vec3 m_82541_() { // normalize
        double len = m_82553_();
        return len < 1.0E-4 ? f_82478_ : new Vec3(f_82479_ / len, f_82480_ / len, f_82481_ / len);
    }
    public double m_82557_(Vec3 v) { return m_82546_(v).m_82556_(); } // distanceToSqr
    public double m_82554_(Vec3 v) { return Math.sqrt(m_82557_(v)); } // distanceTo
    public Vec3 m_165921_(Vec3 to, double d) { // lerp
        return new Vec3(f_82479_ + (to.f_82479_ - f_82479_) * d, f_82480_ + (to.f_82480_ - f_82480_) * d, f_82481_ + (to.f_82481_ - f_82481_) * d);
    }
    public Vec3 m_82524_(float a) { // yRot: turn about the Y axis by a radians
        float c = Mth.m_14089_(a), s = Mth.m_14031_(a);
        return new Vec3(f_82479_ * c + f_82481_ * s, f_82480_, f_82481_ * c - f_82479_ * s);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.f_82479_, f_82479_) == 0 && Double.compare(v.f_82480_, f_82480_) == 0
                && Double.compare(v.f_82481_, f_82481_) == 0;
    }
    @Override public int hashCode() { return (Double.hashCode(f_82479_) * 31 + Double.hashCode(f_82480_)) * 31 + Double.hashCode(f_82481_); }
    @Override public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }
}
