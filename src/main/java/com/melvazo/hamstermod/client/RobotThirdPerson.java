package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;

import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Third-person camera for the driver of a robot: the camera is pulled back
 * from an anchor above the robot by a distance that grows with the robot's
 * height, and moved closer when a block is in the way.
 */
public final class RobotThirdPerson {
    private RobotThirdPerson() {}

    /** Camera distance from the anchor; at least 4 blocks, more for taller robots. */
    public static double distance(HamsterRobot r) {
        // A 2-high robot gives 4.5. A 1-high robot gives 3, which is raised to 4.
        return Math.max(4.0, r.m_20206_() * 1.5 + 1.5);
    }

    public static Vec3 anchor(HamsterRobot r, float partialTick) {
        /** anchor at 85 % of the robot's height */
        return r.m_20318_(partialTick).m_82520_(0, r.m_20206_() * 0.85, 0);
    }

    private static Method setPos;

    /**
     * Keeps the camera angles but moves the camera to the anchor, backed off
     * along the view direction with collision.
     */
    public static void apply(Camera cam, float yaw, float pitch, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        CameraType type = mc.f_91066_.m_92176_();
        /** Only in third person, while the local player is the camera
         *  entity and drives the robot it rides. */
        if (mc.f_91074_ == null || mc.f_91073_ == null || type.m_90612_()
                || mc.m_91288_() != mc.f_91074_
                || !(mc.f_91074_.m_20202_() instanceof HamsterRobot r)
                || r.getDriver() != mc.f_91074_)
            return;

        Vec3 a = anchor(r, partialTick);
        // Negated so the camera backs away opposite to the view direction.
        Vec3 look = Vec3.m_82498_(pitch, yaw).m_82490_(-1);
        double d = distance(r);
        Vec3 want = a.m_82549_(look.m_82490_(d));
        /** Clip against visual block shapes and stop 0.3 before the hit,
         *  but no closer than 0.5 to the anchor. */
        HitResult hit = mc.f_91073_.m_45547_(new ClipContext(a, want,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, r));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            // A hit at 2.0 puts the camera at 1.7. A hit at 0.6 is held at 0.5.
            double h = Math.max(0.5, hit.m_82450_().m_82554_(a) - 0.3);
            want = a.m_82549_(look.m_82490_(h));
        }
        /** Set the absolute camera position through reflection. */
        try {
            // The method is looked up once and cached. After any failure it is cleared and looked
            // up again on the next call, leaving the camera unmoved meanwhile.
            if (setPos == null)
                setPos = ObfuscationReflectionHelper.findMethod(Camera.class,
                        "m_90581_", Vec3.class);
            setPos.invoke(cam, want);
        } catch (Throwable t) {
            setPos = null;
        }
    }
}
