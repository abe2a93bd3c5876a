package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The arm-laser's first-person presentation for the local pilot.
 *
 * <ul>
 *   <li>{@link #displayFrom} — picks the drawn beam origin. While the local
 *       player drives the robot, arm beams start at the arm muzzle point and
 *       visor beams at the matching visor point; otherwise {@code from} is
 *       returned untouched.</li>
 *   <li>{@link #tick} — charge particles at the arm muzzle, client-side only.</li>
 * </ul>
 */
public final class ArmLaserView {

    private ArmLaserView() {}

    /**
     * Stays 70 until setWorldFov is called; fpWorld uses it to place view-space points.
     */
    private static double worldFov = 70.0;
    public static void setWorldFov(double fov) { worldFov = fov; }

    /** The ridden robot, but ONLY when the local player is the one driving it. */
    private static HamsterRobot pilotedRobot() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !(mc.f_91074_.m_20202_() instanceof HamsterRobot r))
            return null;
        // A passenger who is not the driver gets null, so their beams keep their real origins.
        return r.getDriver() == mc.f_91074_ ? r : null;
    }

    /** Maps a first-person view-space point to world space via the camera. */
    private static Vec3 fpWorld(Vector3f view) {
        Camera cam = Minecraft.m_91087_()
                .f_91063_.m_109153_();
        return HamsterRobot.viewToWorld(cam.m_90583_(), cam.m_90590_(),
                cam.m_90589_(), view, HamsterRobot.fovScale(worldFov));
    }

    /** Muzzle origin for client-drawn effects: the first-person view point
     *  while driving from the cockpit, otherwise the robot's own arm origin. */
    public static Vec3 pilotArmOrigin(HamsterRobot r) {
        // In the cockpit, a SpeakerHimsRobot's beams start at the core view point instead of the
        // arm muzzle.
        if (RobotCockpit.drivenRobot() == r) return fpWorld(
                r instanceof SpeakerHimsRobot
                ? HamsterRobot.FP_SPEAKER_CORE_VIEW
                : HamsterRobot.fpArmMuzzleView(0.5F));
        Minecraft mc = Minecraft.m_91087_();
        // With no local player, the origin falls back to pitch 0.
        float pitch = mc.f_91074_ != null ? mc.f_91074_.m_146909_() : 0.0F;
        return r.armLaserOriginFor(pitch);
    }

    /** Timestamp of the piloted robot's latest arm beam. Client-only. */
    private static long lastBeamMs = 0;

    /**
     * The final origin for one beam: the pilot's arm origin for arm beams
     * (kinds 0/7/9), the first-person visor point on the beam's side for
     * visor beams (kinds 2/8) in the cockpit, {@code from} everywhere else.
     * Arm beams also get a trail of dust particles along the beam.
     */
    public static Vec3 displayFrom(int robotId,
            Vec3 from, Vec3 to, int kind) {
        Minecraft mc = Minecraft.m_91087_();
        Entity e = mc.f_91073_ != null ? mc.f_91073_.m_6815_(robotId) : null;
        // Any other entity, or a robot not driven locally, returns from unchanged and spawns no
        // particles.
        if (!(e instanceof HamsterRobot r) || pilotedRobot() != r) return from;
        Vec3 f = from;
        if (kind == 0 || kind == 7 || kind == 9) {
            // tick() reads this to hold off charge particles for 1200 ms after a beam.
            lastBeamMs = System.currentTimeMillis();
            f = pilotArmOrigin(r);
            DustParticleOptions muzzleDust = new DustParticleOptions(
                    r.energyColor(), 0.6F);
            double len = f.m_82554_(to);
            RandomSource rs = mc.f_91073_.m_213780_();
            // The trail starts 0.75 out and steps 0.5. For len 3 that gives j = 0.75, 1.25 … 2.75,
            // five particles. When len is 0.75 or less the body never runs, so j / len is never
            // divided by zero.
            for (double j = 0.75; j < len; j += 0.5) {
                Vec3 p = f.m_82549_(to.m_82546_(f)
                        .m_82490_(j / len));
                mc.f_91073_.m_7106_(muzzleDust,
                        p.f_82479_ + rs.m_188583_() * 0.03,
                        p.f_82480_ + rs.m_188583_() * 0.03,
                        p.f_82481_ + rs.m_188583_() * 0.03, 0, 0, 0);
            }
        } else if ((kind == 2 || kind == 8) && RobotCockpit.drivenRobot() == r) {
            // Which visor the beam leaves from, judged against the body's side axis.
            Vec3 side = Vec3.m_82498_(0F, r.m_146908_() - 90F);
            // A positive dot product with the side axis means the beam left from the visor on that
            // side, so the view point is mirrored.
            boolean leftSide = from.m_82546_(r.visorPos()).m_82526_(side) > 0;
            Vector3f mirrored = new Vector3f(
                    HamsterRobot.FP_VISOR_VIEW);
            // Only x is mirrored; height and depth of the visor point stay the same.
            mirrored.x = leftSide ? -mirrored.x : mirrored.x;
            f = fpWorld(mirrored);
        }
        return f;
    }

    /** Charge particles at the arm muzzle while the arm laser action is starting. */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        HamsterRobot r = pilotedRobot();
        // Also does nothing while m_91104_ is true.
        if (r == null || mc.f_91073_ == null || mc.m_91104_()) return;

        // Only in the first second of action 7, and not right after a beam was drawn.
        float t = r.getClientActionSeconds(0f);
        // The 1200 ms gap keeps charge particles from overlapping a beam that was just drawn.
        if (r.getClientAction(0f) == 7 && t < 1f
                && System.currentTimeMillis() - lastBeamMs > 1200L) {
            // p rises with t: at 0 the dust size is 0.35, spread 0.18 and 2 particles; at 0.5 they
            // are 0.55, 0.12 and 3.
            float p = Math.min(1f, t);
            Vec3 o = pilotArmOrigin(r);
            RandomSource rs = mc.f_91073_.m_213780_();
            DustParticleOptions d = new DustParticleOptions(r.energyColor(),
                    0.35F + 0.4F * p);
            double spread = 0.18 - 0.12 * p;
            int n = 2 + (int) (3 * p);
            for (int i = 0; i < n; i++) mc.f_91073_.m_7106_(d,
                    o.f_82479_ + rs.m_188583_() * spread,
                    o.f_82480_ + rs.m_188583_() * spread,
                    o.f_82481_ + rs.m_188583_() * spread, 0, 0, 0);
            mc.f_91073_.m_7106_(ParticleTypes.f_175830_,
                    o.f_82479_ + rs.m_188583_() * 0.1,
                    o.f_82480_ + rs.m_188583_() * 0.1,
                    o.f_82481_ + rs.m_188583_() * 0.1, 0, 0, 0);
        }
    }
}
