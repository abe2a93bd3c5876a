/*
 * Keeps a short static list of flying arm copies, each launched from a HamsterRobot. tick() moves
 * every arm under damping and gravity, spins it and leaves a particle trail. render() draws each
 * arm with the robot model's own leftArm part during the AFTER_ENTITIES stage. spawn() adds arms,
 * tick() is what removes them, and render() borrows the shared ModelPart and puts its pose back
 * after each draw.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

/**
 * Spawns a flying, tumbling left-arm model copy from the robot, with a particle
 * trail, that despawns after a few seconds.
 */
public final class TornArmFx {
    /**
     * Lifetime in ticks; age is incremented before the check, so an arm is removed on its 81st
     * tick() call.
     */
    private static final int LIFE = 80;
    private static final List<Arm> ARMS = new ArrayList<>();

    private TornArmFx() {}

    /**
     * prev and pos hold the positions before and after the latest tick, so render() can
     * interpolate between them with the partial tick.
     */
    private static final class Arm {
        final HamsterRobot robot;
        Vec3 pos, prev, vel;
        float spin, spinSpeed;
        int age;

        Arm(HamsterRobot r) {
            robot = r;
            // 0.017453292 is pi/180, which turns the degree value into radians for cos/sin.
            float yaw = r.m_146908_() * 0.017453292F;
            Vec3 left = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
            // Offsets scale with half the robot's modelScale; e.g. a scale of 2 gives k = 1, so
            // the arm starts 1 block sideways and 3.2 blocks up.
            double k = r.modelScale() / 2.0;
            pos = r.m_20182_().m_82549_(left.m_82490_(1.0 * k)).m_82520_(0, 3.2 * k, 0);
            prev = pos;
            // Launch velocity is 0.35 sideways plus the robot's own motion plus 0.25 upward.
            vel = left.m_82490_(0.35).m_82549_(r.m_20184_()).m_82520_(0, 0.25, 0);
            // Spin speed is random in [18, 32) degrees per tick.
            spinSpeed = 18 + (float) Math.random() * 14;
        }
    }

    public static void spawn(HamsterRobot r) {
        // Caps the list at 4 arms; further spawns are dropped, not queued.
        if (ARMS.size() < 4) ARMS.add(new Arm(r));
    }

    public static int count() { return ARMS.size(); }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        var it = ARMS.iterator();
        while (it.hasNext()) {
            Arm a = it.next();
            a.age++;
            // Arms are also removed when there is no level, so none linger into a later world.
            if (a.age > LIFE || mc.f_91073_ == null) { it.remove(); continue; }
            a.prev = a.pos;
            // Damping by 0.98 then gravity of 0.05 per tick; vertical speed 0.25 becomes 0.195,
            // then about 0.141.
            a.vel = a.vel.m_82490_(0.98).m_82520_(0, -0.05, 0);
            a.pos = a.pos.m_82549_(a.vel);
            a.spin += a.spinSpeed;
            // Particles only on even ages, which halves the trail density.
            if (a.age % 2 == 0) {
                double px = a.pos.f_82479_, py = a.pos.f_82480_, pz = a.pos.f_82481_;
                mc.f_91073_.m_7106_(ParticleTypes.f_175830_, px, py, pz, 0, 0.05, 0);
                mc.f_91073_.m_7106_(ParticleTypes.f_123762_, px, py, pz, 0, 0.02, 0);
            }
        }
    }

    public static void render(RenderLevelStageEvent e) {
        if (ARMS.isEmpty() || e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        Vec3 cam = e.getCamera().m_90583_();
        float pt = e.getPartialTick();
        PoseStack ps = e.getPoseStack();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();

        for (Arm a : ARMS) {
            var renderer = mc.m_91290_().m_114382_(a.robot);
            if (!(renderer instanceof LivingEntityRenderer lr) || !(lr.m_7200_() instanceof HamsterRobotModel m)) continue;
            ResourceLocation tex = lr.m_5478_(a.robot);
            ModelPart arm = m.leftArm;

            // remember the arm's pose so the robot's own model is left untouched
            boolean vis = arm.f_104207_; float xr = arm.f_104203_, yr = arm.f_104204_, zr = arm.f_104205_;
            float x = arm.f_104200_, y = arm.f_104201_, z = arm.f_104202_;
            arm.f_104207_ = true;
            arm.m_104227_(0, 0, 0); arm.m_171327_(0, 0, 0);

            Vec3 p = a.prev.m_165921_(a.pos, pt);
            ps.m_85836_();
            ps.m_85837_(p.f_82479_ - cam.f_82479_, p.f_82480_ - cam.f_82480_, p.f_82481_ - cam.f_82481_);
            float s = a.robot.modelScale();
            ps.m_85841_(-s, -s, s);
            ps.m_252781_(Axis.f_252529_.m_252977_(a.spin + pt * a.spinSpeed));
            ps.m_252781_(Axis.f_252403_.m_252977_((a.spin + pt * a.spinSpeed) * 0.6f));
            ps.m_85837_(0, -0.25, 0);
            arm.m_104301_(ps, buf.m_6299_(RenderType.m_110458_(tex)), 0xF000F0,
                    net.minecraft.client.renderer.texture.OverlayTexture.f_118083_);
            ps.m_85849_();

            arm.f_104207_ = vis; arm.m_104227_(x, y, z); arm.m_171327_(xr, yr, zr);
        }
        buf.m_109911_();
    }
}
