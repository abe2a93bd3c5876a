package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.entity.ArmyUnits;
import com.melvazo.hamstermod.entity.KingZombie2;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Hims Army: {@value WARRIORS} Warriors and {@value TANKS} Tanks spawned in
 * formation in front of King Zombie 2.0; they stay for a while, then leave on
 * their own.
 */
public final class King2Army {
    public static final String TAG = "hamstermod_king2_army";
    public static final int WARRIORS = 6;
    public static final int TANKS = 2;
    public static final long STAY_TICKS = 20 * 60 * 15;      // parked ~15 min, then gone
    /**
     * 60 ticks, three seconds at 20 ticks per second.
     */
    public static final long LEAVE_AFTER_DEATH = 1 * 60;     // ... or a few seconds after being dismissed

    private King2Army() {}

    /** Ground height at a point: the top motion-blocking block there, or the
     * fallback when the chunk is not loaded or the height is more than 12 off. */
    static double groundY(ServerLevel level, Vec3 p, double orKingY) {
        var bp = BlockPos.m_274446_(p);
        if (!level.m_46805_(bp)) return orKingY;
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                bp.m_123341_(), bp.m_123343_());
        return Math.abs(y - orKingY) > 12 ? orKingY : y;      // a building or pit: stay at the king's level
    }

    /**
     * Spawn the army in front of the king and send it marching to the rally
     * point.
     *
     * @param yaw   the cinematic heading (formation facing)
     * @param dist  how far in front of the king the Warriors spawn (Tanks 4 further)
     */
    public static List<Mob> spawn(KingZombie2 king, float yaw, double dist) {
        List<Mob> out = new ArrayList<>();
        // Off the server nothing spawns and the list comes back empty.
        if (!(king.m_9236_() instanceof ServerLevel level)) return out;
        // One absolute deadline, taken at spawn time and shared by the whole army.
        long leaveAt = level.m_46467_() + STAY_TICKS;
        Vec3 kp = king.m_20182_();
        Vec3 fwd = Vec3.m_82498_(0, yaw);                 // where the king looks
        // Horizontal and square to fwd: for fwd (0, 0, 1) it is (-1, 0, 0).
        Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);

        int total = WARRIORS + TANKS;
        for (int i = 0; i < total; i++) {
            boolean tank = i >= WARRIORS;
            Mob m = tank ? ModEntities.ARMY_TANK.get().m_20615_(level) : ModEntities.ARMY_WARRIOR.get().m_20615_(level);
            // A unit that cannot be created is skipped, so the list and the log can show fewer
            // than WARRIORS + TANKS.
            if (m == null) continue;
            // Tanks stand 7 apart behind the Warriors, who stand 2.2 apart.
            double side = tank ? (i - WARRIORS - 0.5) * 7.0 : (i - (WARRIORS - 1) / 2.0) * 2.2;
            double back = tank ? dist + 4.0 : dist;
            Vec3 spawnAt = kp.m_82549_(fwd.m_82490_(back)).m_82549_(right.m_82490_(side));
            // Same side offset at 55% of the depth: with dist 10, Warriors rally at 5.5 and Tanks
            // at 7.7.
            Vec3 rallyAt = kp.m_82549_(fwd.m_82490_(back * 0.55)).m_82549_(right.m_82490_(side));
            // Ground-snap both points.
            spawnAt = new Vec3(spawnAt.f_82479_, groundY(level, spawnAt, kp.f_82480_), spawnAt.f_82481_);
            rallyAt = new Vec3(rallyAt.f_82479_, groundY(level, rallyAt, kp.f_82480_), rallyAt.f_82481_);
            float face = yaw + 180f;                                   // face the king
            m.m_7678_(spawnAt.f_82479_, spawnAt.f_82480_, spawnAt.f_82481_, face, 0f);
            m.f_20883_ = face;
            m.f_20885_ = face;
            // dismiss finds the army by this tag alone.
            m.m_20049_(TAG);
            m.m_21530_();
            if (m instanceof ArmyUnits.Warrior w) w.enlist(rallyAt, leaveAt);
            else if (m instanceof ArmyUnits.Tank t) t.enlist(rallyAt, leaveAt);
            level.m_7967_(m);
            level.m_8767_(ParticleTypes.f_123796_, spawnAt.f_82479_, spawnAt.f_82480_ + 0.3, spawnAt.f_82481_,
                    6, 0.3, 0.2, 0.3, 0.02);
            // March to the rally point.
            m.m_21573_().m_26519_(rallyAt.f_82479_, rallyAt.f_82480_, rallyAt.f_82481_, 1.1);
            out.add(m);
        }
        ModLog.event("[king2] Hims Army arrived: {} units", out.size());
        return out;
    }

    /**
     * Releases the army around a point instead of removing it: each unit keeps
     * its rally target (or where it stands) and gets a short leave deadline,
     * so the troops march off on their own.
     */
    public static int dismiss(ServerLevel level, Vec3 centre) {
        long leaveAt = level.m_46467_() + LEAVE_AFTER_DEATH;
        int released = 0;
        // Only tagged mobs within 128 blocks of centre on each axis are released.
        for (Mob m : level.m_6443_(Mob.class,
                new AABB(centre, centre).m_82400_(128),
                e -> e.m_19880_().contains(TAG))) {
            // A unit with no rally point holds where it stands.
            if (m instanceof ArmyUnits.Warrior w) w.enlist(w.rally() == null ? m.m_20182_() : w.rally(), leaveAt);
            else if (m instanceof ArmyUnits.Tank t) t.enlist(t.rally() == null ? m.m_20182_() : t.rally(), leaveAt);
            m.m_6710_(null);                      // stop fighting
            // Every tagged mob found is counted, including any that is neither Warrior nor Tank.
            released++;
        }
        return released;
    }
}
