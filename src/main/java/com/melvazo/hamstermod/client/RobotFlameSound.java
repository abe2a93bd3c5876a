package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.HamsterRobot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

/**
 * Looping flame sound pinned to the robot's core. Fades out once the robot
 * stops flaming or is removed.
 */
public class RobotFlameSound extends AbstractTickableSoundInstance {

    /**
     * Above 1 on purpose; every volume step below scales this peak.
     */
    private static final float MAX_VOLUME = 2.2f;

    private final HamsterRobot robot;
    private int age;
    /**
     * Once fading, counts up each tick to 14.
     */
    private int fadeOut = -1; // -1 = still burning

    private RobotFlameSound(HamsterRobot robot) {
        super((SoundEvent) ModSounds.CORE_FLAME.get(), robot.m_5720_(), SoundInstance.m_235150_());
        this.robot = robot;
        this.f_119578_ = true;
        this.f_119579_ = 0; // no gap between loops
        this.f_119573_ = 0.01f;
        this.f_119582_ = false; // absolute position, follows the core
        this.f_119580_ = SoundInstance.Attenuation.LINEAR;
        follow();
    }

    /**
     * Keyed by entity id, at most one entry per id.
     */
    private static final Map<Integer, RobotFlameSound> ACTIVE = new HashMap<>();

    /** One loop per robot: starting again for the same robot cancels a
     *  pending fade-out instead of stacking another instance. */
    public static void start(HamsterRobot robot) {
        // Entries that report true here are pruned before the lookup, so a fresh sound replaces
        // them.
        ACTIVE.values().removeIf(AbstractTickableSoundInstance::m_7801_);
        RobotFlameSound old = ACTIVE.get(robot.m_19879_());
        // A different robot object under the same id gets a new sound instead of reviving the old
        // one.
        if (old != null && old.robot == robot) {
            old.fadeOut = -1; // same fire keeps burning
            return;
        }
        RobotFlameSound sound = new RobotFlameSound(robot);
        ACTIVE.put(robot.m_19879_(), sound);
        Minecraft.m_91087_().m_91106_().m_120367_(sound);
    }

    private void follow() {
        Vec3 c = robot.corePos();
        this.f_119575_ = c.f_82479_;
        this.f_119576_ = c.f_82480_;
        this.f_119577_ = c.f_82481_;
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    @Override
    public void m_7788_() {
        age++;
        // Fading starts once the robot is removed or stops flaming. Only start() turns it back.
        if (fadeOut < 0 && (robot.m_213877_() || !robot.isFlaming())) fadeOut = 0;
        if (fadeOut >= 0) {
            // Linear fade over ~0.7 s instead of hard-cutting.
            fadeOut++;
            // Fades over 14 ticks; at tick 7 the volume is 1.1.
            this.f_119573_ = MAX_VOLUME * Math.max(0f, 1f - fadeOut / 14f);
            if (fadeOut >= 14) { m_119609_(); return; }
        } else {
            // Rises over 4 ticks: 0.55, 1.1, 1.65, then 2.2.
            this.f_119573_ = MAX_VOLUME * Math.min(1f, age / 4f); // gentle fade-in
        }
        // After removal the sound stays where the core was last seen.
        if (!robot.m_213877_()) follow();
    }
}
