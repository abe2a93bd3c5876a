package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.HamsterMod;
import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.HamsterHelicopter;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.HamsterTank;
import com.melvazo.hamstermod.entity.KingZombie;
import com.melvazo.hamstermod.entity.TitanZombie;
import com.melvazo.hamstermod.entity.WarriorHims;
import com.melvazo.hamstermod.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Hims' Memory: a hamster robot calls in helicopters whose crews climb down
 * their ladders to fight a zombie titan and its zombie escort, backed by Hims
 * tanks. Once the titan falls, the robot is upgraded in a cutscene and a
 * King Zombie appears. Players within range hear the event music; a
 * configurable cooldown keeps calls rare.
 */
@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HimsMemoryEvent {

    public static final double RANGE = 64.0;
    /** Music only stops once players get clearly out of range (hysteresis). */
    public static final double LEAVE_RANGE = 96.0;
    /** Ticks after the wave spawns before the event ends by timeout. */
    public static final int TIMEOUT = 3600; // 3 minutes
    /**
     * 12000 ticks are 10 minutes at 20 ticks per second.
     */
    public static final int COOLDOWN = 12000;
    /** Ticks the warriors stay after the event. */
    public static final int WARRIOR_LINGER = 600;
    public static final int BANNER_DELAY = 30;
    /** Fade-out ticks when the music stops. */
    public static final int MUSIC_FADE = 40;
    /**
     * First tick from the call on which a crew may step onto a ladder; the drop schedule in
     * onServerTick starts at the same tick.
     */
    public static final int CLIMB_START = 45;
    /**
     * Spacing in ticks between two crews from the same helicopter, as used in the drop schedule.
     */
    public static final int CLIMB_EVERY = 16;

    // ---- TIMELINE (ticks from the call) ----
    public static final int WAVE_AT = 115;        // ~5.7 s: battle enemies spawn as the crews climb out
    /**
     * Clearing inCutscene at this tick also ends the damage protection in onAttack; the banner
     * follows 10 ticks later.
     */
    public static final int CUTSCENE = 190;       // ~9.5 s: arrival sequence ends, players free
    public static final int HELI_GONE = 240;      // ~12 s: helicopters are removed
    /**
     * A crew stepping on at t = 45 descends at most (135 - 45) × 0.09 = 8.1 blocks before the
     * forced landing at WAVE_AT + 20.
     */
    public static final double CLIMB_SPEED = 0.09; // blocks/tick down the ladder
    public static final int TANKS_AT = 75;        // tanks launch a bit after the crews
    // ---- HIMS UPGRADE (the Titan is defeated) ----
    /** Upgrade beams start. */
    public static final int UP_BEAMS = 40;
    /**
     * Like UP_BEAMS, these values count ticks since upStart, not since the call.
     */
    public static final int UP_APPLY = 70;        // transformation starts
    public static final int UP_FLASH = 110;       // reveal flash + effects
    public static final int UP_LEAVE = 130;       // the helicopters leave
    public static final int UP_KING = 140;        // the King Zombie appears
    public static final int UP_LEN = 200;         // ~10 s: end of the upgrade cutscene

    private static final List<Wave> WAVES = new ArrayList<>();

    private HimsMemoryEvent() {}

    /**
     * Stays true through the upgrade cutscene, until the wave is removed from the list.
     */
    public static boolean isActive() {
        return !WAVES.isEmpty();
    }

    /** Aborts any wave within 2 blocks of the given center. */
    public static void abort(Vec3 center) {
        // Removes every wave whose center is within 2 blocks, not just the first one. It fades the
        // music for listeners and discards the entities the wave tracks by UUID, tank passengers
        // included.
        Iterator<Wave> it = WAVES.iterator();
        while (it.hasNext()) {
            Wave w = it.next();
            if (w.center.m_82554_(center) > 2.0) continue;
            ModLog.event("[memory] aborted wave at {}", BlockPos.m_274446_(w.center));
            for (UUID id : w.listeners) {
                ServerPlayer p = w.level.m_7654_().m_6846_().m_11259_(id);
                if (p != null) ModNetwork.sendMusic(p, false, MUSIC_FADE);
            }
            for (UUID id : w.helis) {
                if (w.level.m_8791_(id) != null) w.level.m_8791_(id).m_146870_();
            }
            for (UUID id : w.warriors) {
                if (w.level.m_8791_(id) != null) w.level.m_8791_(id).m_146870_();
            }
            for (UUID id : w.tanks) {
                if (w.level.m_8791_(id) != null) {
                    w.level.m_8791_(id).m_20197_().forEach(Entity::m_146870_);
                    w.level.m_8791_(id).m_146870_();
                }
            }
            for (UUID id : w.upHelis) {
                if (w.level.m_8791_(id) != null) w.level.m_8791_(id).m_146870_();
            }
            if (w.king != null && w.level.m_8791_(w.king) != null) w.level.m_8791_(w.king).m_146870_();
            if (w.titan != null && w.level.m_8791_(w.titan) != null) w.level.m_8791_(w.titan).m_146870_();
            it.remove();
        }
    }

    /** Starts a memory event at the robot unless it is on cooldown. */
    public static boolean tryStart(HamsterRobot robot) {
        if (!(robot.m_9236_() instanceof ServerLevel level)) return false;
        long now = level.m_46467_();
        // The config value is in seconds and is turned into ticks; for example, 600 s gives 12000
        // ticks.
        long cooldown = (long) ModServerConfig.i(ModServerConfig.MEMORY_EVENT_COOLDOWN_SECONDS) * 20L;
        // 0 disables the cooldown entirely; otherwise the robot waits it out.
        if (robot.lastMemoryTick >= 0 && now - robot.lastMemoryTick < cooldown) {
            ModLog.event("[memory] robot on cooldown ({} s left)", (cooldown - (now - robot.lastMemoryTick)) / 20);
            return false;
        }
        // The cooldown is stamped before any helicopter is created, so a call counts even if none
        // spawns. A negative lastMemoryTick means the robot has never called.
        robot.lastMemoryTick = now;

        RandomSource rnd = level.m_213780_();
        Vec3 c = robot.m_20182_();
        Wave w = new Wave(level, c, now);
        w.robot = robot.m_20148_();
        // 4-6 crew members in total, shared by all helicopters.
        w.warriorsToDrop = 4 + rnd.m_188503_(3);

        // 2-3 helicopters: hover by the robot, crews climb down one after another.
        int count = 2 + rnd.m_188503_(2);                          // 2-3
        Vec3 behind = Vec3.m_82498_(0.0F, robot.m_146908_() + 180.0F); // approach direction
        HamsterHelicopter first = null;
        for (int i = 0; i < count; i++) {
            HamsterHelicopter heli = ModEntities.HAMSTER_HELICOPTER.get().m_20615_(level);
            if (heli == null) continue;
            // Spread them across an arc around the back of the robot.
            float ang = robot.m_146908_() + 90 + i * (180f / Math.max(1, count - 1)) - (count == 1 ? 0 : 0);
            // Arc angles: yaw+90 and yaw+270 for two helicopters; yaw+90, +180 and +270 for three.
            // Each hover point is 7 blocks out and 5 up.
            Vec3 hover = c.m_82549_(Vec3.m_82498_(0.0F, ang).m_82490_(7.0)).m_82520_(0.0, 5.0, 0.0);
            // Start point: 24 + 3i blocks behind the robot, 10 blocks toward the hover side and 16
            // up.
            Vec3 from = c.m_82549_(behind.m_82490_(24 + i * 3)).m_82549_(Vec3.m_82498_(0.0F, ang).m_82490_(10.0)).m_82520_(0.0, 16.0, 0.0);
            heli.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, robot.m_146908_(), 0.0F);
            heli.m_20331_(true); // invulnerable for the whole staging
            heli.m_20049_("hamstermod_cutscene");
            heli.setAutopilot(hover, 0.9f);
            level.m_7967_(heli);
            w.helis.add(heli.m_20148_());
            if (first == null) first = heli;
        }
        // The cutscene is sent only if at least one helicopter was created; its camera follows the
        // first one.
        HamsterHelicopter heli = first;
        WAVES.add(w);
        // Starts the music for players already in range on the call tick; later checks run every
        // 20 ticks.
        updateListeners(w);

        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20182_().m_82554_(c) <= Cutscenes.viewerRange() && heli != null) {
                ModNetwork.sendCutscene(p, heli, CUTSCENE);
                w.inCutscene.add(p.m_20148_());
            }
        }
        ModLog.event("[memory] Hims memory started at {}: {} helicopters, {} warriors to climb down",
                BlockPos.m_274446_(c), w.helis.size(), w.warriorsToDrop);
        return true;
    }

    private static void spawnWave(Wave w) {
        // Set first so the tick handler never spawns a second wave for this call.
        w.waveSpawned = true;
        ServerLevel level = w.level;
        Vec3 c = w.center;
        RandomSource rnd = level.m_213780_();

        // === THE FIGHT BEGINS: the ZOMBIE TITAN ===
        TitanZombie titan = spawnAround(level, ModEntities.TITAN_ZOMBIE.get(), c, 34.0, 40.0);
        if (titan != null) {
            titan.m_20049_("hamstermod_wave");
            w.titan = titan.m_20148_();
        } else {
            HamsterMod.LOGGER.warn("[memory] could not spawn the titan");
        }
        // An escort of helmeted zombies that hunts the warriors and the robot.
        int zombies = 8 + rnd.m_188503_(5); // 8-12
        // 8-12 zombies; the groan plays for zombies 0, 3, 6 and 9.
        for (int i = 0; i < zombies; i++) {
            Zombie z = spawnAround(level, EntityType.f_20501_, c, 30.0, 40.0);
            if (z != null) {
                z.m_21530_();
                z.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_));
                z.m_21409_(EquipmentSlot.HEAD, 0f);
                z.m_20049_("hamstermod_wave");
                z.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(z, WarriorHims.class, true));
                z.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(z, HamsterRobot.class, true));
                z.m_21573_().m_26519_(c.f_82479_, c.f_82480_, c.f_82481_, 1.0);
                if (i % 3 == 0) {
                    level.m_6263_(null, z.m_20185_(), z.m_20186_(), z.m_20189_(), SoundEvents.f_12598_, SoundSource.HOSTILE, 2f, 0.8f);
                }
            }
        }

        // The titan gets a march order, too.
        if (titan != null) {
            titan.m_21573_().m_26519_(c.f_82479_, c.f_82480_, c.f_82481_, 1.0);
            level.m_6263_(null, titan.m_20185_(), titan.m_20186_(), titan.m_20189_(), SoundEvents.f_12363_, SoundSource.HOSTILE, 4f, 0.6f);
            for (ServerPlayer p : level.m_6907_()) {
                if (w.inCutscene.contains(p.m_20148_())) {
                    ModNetwork.sendCameraTarget(p, titan, 2);
                }
            }
        }
        // Spawn any crew warriors not yet dropped from the helicopters.
        while (w.warriorsToDrop > 0) dropWarrior(w, null);
        ModLog.event("[memory] battle begins: {} zombies + titan, {} warriors", zombies, w.warriors.size());
    }

    /** Puts one warrior on the helicopter's ladder, or on the ground near the center when no helicopter is given. */
    private static void dropWarrior(Wave w, HamsterHelicopter heli) {
        // Counted down before creation can fail, so a failed spawn still uses up a slot and the
        // loop at the end of spawnWave always ends.
        w.warriorsToDrop--;
        WarriorHims h;
        if (heli != null) {
            h = ModEntities.WARRIOR_HIMS.get().m_20615_(w.level);
            if (h == null) return;
            Vec3 d = heli.dropPoint();
            h.m_7678_(d.f_82479_, d.f_82480_ - 0.6, d.f_82481_, heli.m_146908_(), 0.0F);
            h.m_6518_(w.level, w.level.m_6436_(h.m_20183_()), MobSpawnType.EVENT, null, null);
            h.m_20242_(true);
            h.m_21557_(true);            // moved by tickClimbers while on the ladder
            // Remembers its helicopter so tickClimbers can tell when it is below it.
            h.getPersistentData().m_128362_("hamstermod_heli", heli.m_20148_());
            h.setClimbingLadder(true);
            if (!heli.isLadderDown()) {
                // Lower the ladder, with loud sounds, before the first crew
                // member steps onto it.
                heli.setLadderDown(true);
                w.level.m_6263_(null, d.f_82479_, d.f_82480_, d.f_82481_, SoundEvents.f_12642_, SoundSource.NEUTRAL, 1.5f, 0.7f);
                w.level.m_6263_(null, d.f_82479_, d.f_82480_, d.f_82481_, SoundEvents.f_12023_, SoundSource.NEUTRAL, 1.5f, 0.8f);
                w.level.m_6263_(null, d.f_82479_, d.f_82480_, d.f_82481_, SoundEvents.f_11678_, SoundSource.NEUTRAL, 1.5f, 0.6f);
            }
            w.level.m_7967_(h); // the scripted descent runs in tickClimbers
            w.climbers.add(h.m_20148_());
            // A soft creak as they step onto the ladder.
            w.level.m_6263_(null, d.f_82479_, d.f_82480_, d.f_82481_, SoundEvents.f_11677_, SoundSource.NEUTRAL, 1f, 1.3f);
        } else {
            h = spawnAround(w.level, ModEntities.WARRIOR_HIMS.get(), w.center, 3.0, 6.0);
            if (h == null) return;
        }
        // First despawn time: start + 115 + 3600 + 600 = start + 4315 ticks. end() later moves it
        // to 600 ticks after the actual end.
        h.setDespawnAt(w.start + WAVE_AT + TIMEOUT + WARRIOR_LINGER);
        w.warriors.add(h.m_20148_());
    }

    /** Moves the crews down their ladders; drop the rope once at the ground. */
    private static void tickClimbers(Wave w, long t) {
        var it = w.climbers.iterator();
        while (it.hasNext()) {
            Entity e = w.level.m_8791_(it.next());
            if (!(e instanceof WarriorHims h)) { it.remove(); continue; }
            // Also counts as landed when the box shifted down by one CLIMB_SPEED step fails the
            // level check, so the step below is not taken into a blocked box.
            boolean landed = h.m_20096_() || !w.level.m_45756_(h, h.m_20191_().m_82386_(0.0, -CLIMB_SPEED, 0.0));
            UUID heliId = h.getPersistentData().m_128403_("hamstermod_heli")
                    ? h.getPersistentData().m_128342_("hamstermod_heli") : null;
            if (heliId != null) {
                Entity heliEntity = w.level.m_8791_(heliId);
                if (heliEntity instanceof HamsterHelicopter hh) {
                    // More than 2.45 blocks below its helicopter, the ladder flag clears while the
                    // scripted descent goes on.
                    if (h.m_20186_() < hh.m_20186_() - 2.45) h.setClimbingLadder(false);
                }
            }
            // From t = 135 every remaining climber is set down wherever it is, so no crew stays on
            // a ladder after the helicopters turn away at t = 115.
            if (landed || t >= WAVE_AT + 20) {
                // At the ground: on their feet, rope gone.
                h.setClimbingLadder(false);
                h.m_20242_(false);
                h.m_21557_(false);
                h.m_20334_(0.0, 0.0, 0.0);
                w.level.m_8767_(ParticleTypes.f_123759_, h.m_20185_(), h.m_20186_() + 0.1, h.m_20189_(), 8, 0.3, 0.05, 0.3, 0.02);
                w.level.m_6263_(null, h.m_20185_(), h.m_20186_(), h.m_20189_(), SoundEvents.f_11992_, SoundSource.NEUTRAL, 1.0f, 1.0f);
                w.level.m_6263_(null, h.m_20185_(), h.m_20186_(), h.m_20189_(), SoundEvents.f_11677_, SoundSource.NEUTRAL, 0.8f, 1.3f);
                // A hamster squeak as they touch down.
                w.level.m_6263_(null, h.m_20185_(), h.m_20186_(), h.m_20189_(), ModSounds.HAMSTER_AMBIENT.get(), SoundSource.NEUTRAL, 1.4f, 1.7f);
                it.remove();
                continue;
            }
            // Lowered step by step down the ladder.
            h.m_20334_(0.0, 0.0, 0.0);
            h.m_6034_(h.m_20185_(), h.m_20186_() - CLIMB_SPEED, h.m_20189_());
            h.f_19812_ = true;
            // Adding the entity id staggers the step sounds, so climbers do not click on the same
            // tick; each one sounds every 6 ticks.
            if ((t + h.m_19879_()) % 6 == 0) {
                w.level.m_6263_(null, h.m_20185_(), h.m_20186_(), h.m_20189_(), SoundEvents.f_12024_, SoundSource.NEUTRAL, 0.9f, 1.3f);
            }
        }
    }

    /** Spawns a mob at a random spot on the ring [min, max] around the center, on the ground. */
    private static <T extends Mob> T spawnAround(ServerLevel level, EntityType<T> type, Vec3 c, double min, double max) {
        net.minecraft.util.RandomSource rnd = level.m_213780_();
        for (int tries = 0; tries < 10; tries++) {
            double a = rnd.m_188500_() * Math.PI * 2;
            double r = min + rnd.m_188500_() * (max - min);
            int x = (int) Math.floor(c.f_82479_ + Math.cos(a) * r);
            int z = (int) Math.floor(c.f_82481_ + Math.sin(a) * r);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (Math.abs(y - c.f_82480_) > 12) y = (int) Math.floor(c.f_82480_); // ground too far off: use the center's height
            T mob = type.m_20615_(level);
            if (mob == null) return null;
            mob.m_7678_(x + 0.5, y, z + 0.5, rnd.m_188501_() * 360f, 0.0F);
            // The first nine tries discard a mob that fails the level check. The tenth is placed
            // regardless, so null comes back only when creation itself returns null.
            if (tries < 9 && !level.m_45786_(mob)) { mob.m_146870_(); continue; }
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.EVENT, null, null);
            level.m_47205_(mob);
            return mob;
        }
        return null;
    }

    private static void updateListeners(Wave w) {
        for (ServerPlayer p : w.level.m_6907_()) {
            double d = p.m_20182_().m_82554_(w.center);
            // Hysteresis: music starts within 64 blocks and stops only beyond 96; between the two
            // nothing changes. Set add and remove return true only on a change, so each message
            // goes out once per entry or exit.
            if (d <= RANGE && w.listeners.add(p.m_20148_())) {
                ModNetwork.sendMusic(p, true, 0);
            } else if (d > LEAVE_RANGE && w.listeners.remove(p.m_20148_())) {
                ModNetwork.sendMusic(p, false, MUSIC_FADE);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || WAVES.isEmpty()) return;
        var it = WAVES.iterator();
        while (it.hasNext()) {
            Wave w = it.next();
            long t = w.level.m_46467_() - w.start;
            if (t % 50 == 0) {
                ModLog.event("[memory] wave at {} t={} helis={} toDrop={} climbers={} warriors={}",
                        BlockPos.m_274446_(w.center), t, w.helis.size(), w.warriorsToDrop, w.climbers.size(), w.warriors.size());
            }
            if (t % 20 == 0) updateListeners(w);

            // --- helicopters: hover next to the robot, lower the crews, leave ---
            for (int i = 0; i < w.helis.size(); i++) {
                Entity e2 = w.level.m_8791_(w.helis.get(i));
                if (!(e2 instanceof HamsterHelicopter h)) continue;
                // Helicopters still short of their hover point at t=55 are
                // snapped onto it.
                if (t == 55 && t < WAVE_AT && h.getAutopilot() != null
                        && h.m_20182_().m_82554_(h.getAutopilot()) >= 1.5) {
                    // The snap ensures every helicopter counts as arrived (under 1.5 blocks) while
                    // the drop window before t = 105 is still open.
                    Vec3 hp = h.getAutopilot();
                    h.m_6027_(hp.f_82479_, hp.f_82480_, hp.f_82481_);
                }
                boolean arrived = h.getAutopilot() != null && h.m_20182_().m_82554_(h.getAutopilot()) < 1.5;
                // drop crews one by one as they arrive
                if (arrived && t >= 45 && t < WAVE_AT - 10 && w.warriorsToDrop > 0
                        && (t - 45 - i * 5) % 16 == 0) {
                    // Drop schedule: helicopter i drops at t = 45 + 5i + 16k while within 1.5
                    // blocks of its hover point and t < 105. With three helicopters that is 45,
                    // 61, 77, 93 / 50, 66, 82, 98 / 55, 71, 87, 103, all drawing on the one
                    // warriorsToDrop budget of 4-6.
                    dropWarrior(w, h);
                }
                // after the crews are out: fly back to the horizon
                if (t == WAVE_AT) {
                    // At t = 115 each helicopter heads 70 blocks along its yaw and 14 up; at t =
                    // 240 it is discarded wherever it is.
                    Vec3 ang = Vec3.m_82498_(0.0F, h.m_146908_());
                    h.setAutopilot(h.m_20182_().m_82549_(ang.m_82490_(70.0)).m_82520_(0.0, 14.0, 0.0), 1.0f);
                }
                if (t >= HELI_GONE) h.m_146870_();
            }

            // Runs after the helicopter loop, so a crew dropped this tick takes its first step at
            // once.
            tickClimbers(w, t);

            if (t == TANKS_AT) spawnTanks(w);

            // cutscene: the camera turns to the first helicopter
            if (t == 45 && !w.helis.isEmpty() && w.level.m_8791_(w.helis.get(0)) != null) {
                for (ServerPlayer p : w.level.m_6907_()) {
                    if (w.inCutscene.contains(p.m_20148_())) {
                        ModNetwork.sendCameraTarget(p, w.level.m_8791_(w.helis.get(0)), 1);
                    }
                }
            }

            // the titan groans as it marches in
            if (t > WAVE_AT && t < CUTSCENE && t % 25 == 0) {
                Entity ztarget = w.titan == null ? null : w.level.m_8791_(w.titan);
                if (ztarget != null) {
                    w.level.m_6263_(null, ztarget.m_20185_(), ztarget.m_20186_(), ztarget.m_20189_(), SoundEvents.f_12598_, SoundSource.HOSTILE, 3f, 0.6f);
                }
            }

            // Runs on the first tick at or after 115, after the climber update. Crews not yet
            // dropped then appear on the ground near the center.
            if (!w.waveSpawned && t >= WAVE_AT) spawnWave(w);
            if (!w.cutsceneOver && t >= CUTSCENE) {
                w.cutsceneOver = true;
                w.inCutscene.clear();
            }
            if (w.waveSpawned) {
                if (!w.bannerSent && t >= CUTSCENE + 10) {
                    w.bannerSent = true;
                    for (ServerPlayer viewer : w.level.m_6907_()) {
                        if (viewer.m_20182_().m_82554_(w.center) <= RANGE) {
                            ModNetwork.sendBanner(viewer);
                        }
                    }
                }
                // Once upStart is set, the titan check and the timeout are skipped, so only
                // tickUpgrade can end the wave.
                if (w.upStart >= 0) {
                    // Hims upgrade cutscene in progress.
                    if (tickUpgrade(w, w.level.m_46467_() - w.upStart)) {
                        end(w);
                        it.remove();
                    }
                    continue;
                }
                // The fight ends when the titan falls, which starts the
                // upgrade cutscene; the timeout is a safety net.
                Entity titan = w.titan == null ? null : w.level.m_8791_(w.titan);
                // A titan that never spawned, or whose UUID no longer finds an entity, counts as
                // defeated. If spawnWave could not create it, the upgrade starts on the same tick
                // as the wave.
                boolean titanDead = titan == null || !titan.m_6084_();
                if (titanDead) {
                    ModLog.event("[memory] titan defeated -> Hims upgrade cutscene");
                    startUpgrade(w);
                } else if (t >= WAVE_AT + TIMEOUT) { // never in an endless fight
                    ModLog.event("[memory] Hims memory ended (timeout)");
                    end(w);
                    it.remove();
                }
            }
        }
    }

    private static void end(Wave w) {
        for (UUID id : w.listeners) {
            ServerPlayer p = w.level.m_7654_().m_6846_().m_11259_(id);
            if (p != null) ModNetwork.sendMusic(p, false, MUSIC_FADE);
        }
        for (UUID id : w.helis) {
            if (w.level.m_8791_(id) != null) w.level.m_8791_(id).m_146870_();
        }
        // Crews still on a ladder get their gravity and AI back.
        for (UUID id : w.climbers) {
            if (w.level.m_8791_(id) instanceof WarriorHims h) {
                h.m_20242_(false);
                h.m_21557_(false);
            }
        }
        // Warriors, tanks and tank crews despawn a while after the end.
        long at = w.level.m_46467_() + 600; // ~30 s
        // Overrides the despawn set at spawn time: warriors and tank crews now go 600 ticks after
        // the end.
        for (UUID id : w.warriors) {
            if (w.level.m_8791_(id) instanceof WarriorHims h) h.setDespawnAt(at);
        }
        for (UUID id : w.tanks) {
            if (w.level.m_8791_(id) instanceof HamsterTank tk) {
                tk.setDespawnAt(at);
                for (Entity p : tk.m_20197_()) {
                    if (p instanceof WarriorHims h) h.setDespawnAt(at);
                }
            }
        }
        for (UUID id : w.upHelis) {
            if (w.level.m_8791_(id) != null) w.level.m_8791_(id).m_146870_();
        }
    }

    /** One or two Hims tanks with their own crews, arriving from behind the hamster robot. */
    private static void spawnTanks(Wave w) {
        Entity robot = w.robot == null ? null : w.level.m_8791_(w.robot);
        float yaw = robot != null ? robot.m_146908_() : 0f;
        Vec3 back = Vec3.m_82498_(0.0F, yaw + 180.0F);  // behind the robot
        Vec3 side = Vec3.m_82498_(0.0F, yaw + 90.0F);   // alongside it
        int n = 1 + w.level.m_213780_().m_188503_(2);   // 1-2 tanks
        for (int i = 0; i < n; i++) {
            HamsterTank tank = ModEntities.HAMSTER_TANK.get().m_20615_(w.level);
            WarriorHims crew = ModEntities.WARRIOR_HIMS.get().m_20615_(w.level);
            if (tank == null || crew == null) continue;
            // Tank 0 starts 26 blocks behind and 4 to one side; tank 1 starts 30 behind and 4 to
            // the other side.
            Vec3 p = w.center.m_82549_(back.m_82490_(26 + i * 4)).m_82549_(side.m_82490_(i == 0 ? -4.0 : 4.0));
            int y = w.level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(p.f_82479_), (int) Math.floor(p.f_82481_));
            // Ground more than 10 blocks from the center's height falls back to the center's
            // height.
            if (Math.abs(y - w.center.f_82480_) > 10) y = (int) Math.floor(w.center.f_82480_);
            tank.m_7678_(p.f_82479_, y, p.f_82481_, yaw, 0.0F);
            tank.f_20883_ = tank.f_20885_ = yaw;
            // Each tank has its own rally point, spread out so the army does
            // not clump up around the robot.
            Vec3 rally = w.center.m_82549_(Vec3.m_82498_(0.0F, yaw).m_82490_(6.0))
                    .m_82549_(side.m_82490_(i == 0 ? -5.0 : 5.0));
            // start + 115 + 3600 + 600 = start + 4315, the same time as the warriors' first
            // despawn.
            long despawn = w.start + WAVE_AT + TIMEOUT + 600; // ~30 s after the timeout
            tank.setHimsCrew(rally, despawn);
            w.level.m_7967_(tank);
            // Placed 3 blocks above the tank and mounted on it once both are in the level.
            crew.m_7678_(p.f_82479_, y + 3, p.f_82481_, yaw, 0.0F);
            crew.m_21557_(true); // rides the tank without its own AI
            crew.setDespawnAt(despawn);
            crew.m_6518_(w.level, w.level.m_6436_(crew.m_20183_()), MobSpawnType.EVENT, null, null);
            w.level.m_7967_(crew);
            crew.m_7998_(tank, true);
            w.tanks.add(tank.m_20148_());
            // Engine grumbles as it closes in.
            ModSounds.play(tank, SoundEvents.f_12010_, 2f, 0.5f);
            ModSounds.play(tank, SoundEvents.f_11932_, 1.5f, 0.6f);
        }
        ModLog.event("[memory] {} Hims tank(s) arrive from behind the robot", w.tanks.size());
    }

    // ===== Hims upgrade cutscene (after the titan falls) =====

    private static void startUpgrade(Wave w) {
        w.upStart = w.level.m_46467_();
        Entity robot = w.robot == null ? null : w.level.m_8791_(w.robot);
        Entity focus = robot != null ? robot : null;
        Vec3 c = robot != null ? robot.m_20182_() : w.center;
        // A long cutscene: three helicopters fly in and circle the robot.
        if (focus != null) {
            // The camera sequence needs the robot entity. The helicopters come either way and
            // circle w.center if the robot is missing.
            Cutscenes.start(w.level, c, Cutscenes.viewerRange(), focus, UP_LEN, 3);
        }
        for (int i = 0; i < 3; i++) {
            HamsterHelicopter h = ModEntities.HAMSTER_HELICOPTER.get().m_20615_(w.level);
            if (h == null) continue;
            // Spawn points 30 blocks out, one per helicopter at i·120°, 18 blocks up.
            Vec3 from = c.m_82549_(Vec3.m_82498_(0.0F, i * 120f).m_82490_(30.0)).m_82520_(0.0, 18.0, 0.0);
            h.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0F, 0.0F);
            h.m_20331_(true); // invulnerable for the whole cutscene
            h.m_20049_("hamstermod_cutscene");
            h.m_20049_("hamstermod_event");
            h.setAutopilot(circlePoint(c, i, 0L), 1.1f);
            w.level.m_7967_(h);
            w.upHelis.add(h.m_20148_());
        }
        ModSounds.play(w.level, c.f_82479_, c.f_82480_ + 4.0, c.f_82481_, SoundEvents.f_11737_, SoundSource.NEUTRAL, 3f, 0.8f);
        ModLog.event("[memory] upgrade cutscene: {} helicopters return to the robot (robot found: {})",
                w.upHelis.size(), robot != null);
    }

    private static Vec3 circlePoint(Vec3 c, int i, long u) {
        // Angle in degrees is i·120 + 2.2 per tick, so one full circle takes about 164 ticks; for
        // example, i = 1 and u = 50 give 230°. The radius is 9 blocks, 9 blocks up.
        double a = Math.toRadians(i * 120 + u * 2.2);
        return c.m_82520_(Math.cos(a) * 9.0, 9.0, Math.sin(a) * 9.0);
    }

    /** One tick of the upgrade cutscene. @return true when it has ended. */
    private static boolean tickUpgrade(Wave w, long u) {
        ServerLevel level = w.level;
        Entity re = w.robot == null ? null : level.m_8791_(w.robot);
        HamsterRobot robot = re instanceof HamsterRobot r && r.m_6084_() ? r : null;
        Vec3 c = robot != null ? robot.m_20182_() : w.center;

        // Helicopter choreography.
        for (int i = 0; i < w.upHelis.size(); i++) {
            Entity to = level.m_8791_(w.upHelis.get(i));
            if (!(to instanceof HamsterHelicopter h)) continue;
            // The orbit target is reset every tick until u = 130, so it follows the robot if the
            // robot moves.
            if (u < UP_LEAVE) {
                Vec3 p = circlePoint(c, i, u);
                h.setAutopilot(p, 1.1f);
            } else if (u == UP_LEAVE) {
                // Flies 60 blocks horizontally away from c and 15 up.
                h.setAutopilot(h.m_20182_()
                        .m_82549_(h.m_20182_().m_82546_(c).m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(60.0))
                        .m_82520_(0.0, 15.0, 0.0), 1.2f);
            }
            // The robot's core takes the upgrade beams.
            if (robot != null && u >= UP_BEAMS && u < UP_FLASH && (u + i * 3) % 8 == 0) {
                // Beams run for u from 40 to 109; (u + 3i) % 8 staggers the helicopters:
                // helicopter 0 fires at 40, 48, …, helicopter 1 at 45, 53, … The pitch rises 0.01
                // per tick, from 0.8 to 1.49.
                Vec3 tox = robot.corePos();
                ModNetwork.sendBeam(h, h.firePos(), tox, 3);
                level.m_8767_(new DustParticleOptions(new Vector3f(0.3f, 0.7f, 1f), 2f),
                        tox.f_82479_, tox.f_82480_, tox.f_82481_, 12, 1.0, 1.0, 1.0, 0.0);
                ModSounds.play(level, tox.f_82479_, tox.f_82480_, tox.f_82481_, SoundEvents.f_144243_,
                        SoundSource.NEUTRAL, 2.5f, 0.8f + 0.01f * (u - UP_BEAMS));
            }
        }

        if (robot != null) {
            if (u == UP_APPLY) {
                robot.startUpgrade();
                ModSounds.play(robot, SoundEvents.f_11736_, 3f, 0.8f);
            }
            // Follow-up sounds 6, 12 and 24 ticks into the transformation (u = 76, 82, 94).
            if (u == UP_APPLY + 6) ModSounds.play(robot, SoundEvents.f_11677_, 3f, 0.7f);
            if (u == UP_APPLY + 12) ModSounds.play(robot, SoundEvents.f_11679_, 3f, 0.9f);
            if (u == UP_APPLY + 24) ModSounds.play(robot, SoundEvents.f_11673_, 3f, 1.1f);
            if (u >= UP_APPLY && u < UP_FLASH && u % 3 == 0) {
                level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_ + 3.0, c.f_82481_, 8, 1.4, 2.0, 1.4, 0.1);
            }
            if (u == UP_FLASH) {
                ModNetwork.sendFlash(level, c, 64.0, 14);
                // The new form is revealed in a burst of particles.
                level.m_8767_(new DustParticleOptions(new Vector3f(0.25f, 0.65f, 1f), 3f),
                        c.f_82479_, c.f_82480_ + 3.0, c.f_82481_, 120, 2.5, 3.0, 2.5, 0.0);
                level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 3.0, c.f_82481_, 60, 1.5, 2.5, 1.5, 0.25);
                ModSounds.play(robot, SoundEvents.f_11739_, 3f, 1.0f);
                ModSounds.play(robot, SoundEvents.f_11930_, 3f, 0.7f);
                ModSounds.play(robot, ModSounds.HIMS_SHOUT.get(), 3f, 1.0f);
            }
        }

        // Spawned even if the robot is gone; c is then w.center.
        if (u == UP_KING) spawnKing(w, c, robot);

        // At u >= 200 the upgrade helicopters are removed and the caller ends the wave.
        if (u < UP_LEN) return false;

        for (UUID id : w.upHelis) {
            if (level.m_8791_(id) != null) level.m_8791_(id).m_146870_();
        }
        w.upHelis.clear();
        ModLog.event("[memory] upgrade cutscene over; King alive: {}", w.king != null && level.m_8791_(w.king) != null);
        return true;
    }

    /** The King Zombie appears and goes after the upgraded robot. */
    private static void spawnKing(Wave w, Vec3 c, HamsterRobot robot) {
        KingZombie king = spawnAround(w.level, ModEntities.KING_ZOMBIE.get(), c, 30.0, 36.0);
        if (king == null) { // fallback: place him on the ring in front of the robot
            king = ModEntities.KING_ZOMBIE.get().m_20615_(w.level);
            if (king != null) {
                Vec3 p = c.m_82549_(Vec3.m_82498_(0.0F, robot != null ? robot.m_146908_() : 0.0F).m_82490_(30.0));
                king.m_7678_(p.f_82479_, c.f_82480_, p.f_82481_, 0.0F, 0.0F);
                king.m_6518_(w.level, w.level.m_6436_(king.m_20183_()), MobSpawnType.EVENT, null, null);
                w.level.m_7967_(king);
            }
        }
        if (king == null) {
            HamsterMod.LOGGER.error("[memory] KING could not be created");
            return;
        }
        king.m_20049_("hamstermod_wave");
        Vec3 d = c.m_82546_(king.m_20182_());
        // Yaw that faces the robot. For example, a king 30 blocks toward +x gives d = (-30, 0, 0)
        // and atan2(30, 0) = 90°.
        king.m_146922_((float) (Math.atan2(-d.f_82479_, d.f_82481_) * 180.0 / Math.PI));
        king.f_20883_ = king.f_20885_ = king.m_146908_();
        king.m_21573_().m_26519_(c.f_82479_, c.f_82480_, c.f_82481_, 1.0); // walks in towards the robot
        if (robot != null) king.m_6710_(robot);
        ModSounds.play(king, SoundEvents.f_12363_, 5f, 0.4f);
        ModSounds.play(king, SoundEvents.f_12563_, 1.5f, 0.6f);
        ModNetwork.sendShake(w.level, king.m_20182_(), 64.0, 0.6f, 16);
        Cutscenes.shot(w.level, king, 4); // the camera discovers him
        w.king = king.m_20148_();
        ModLog.event("[memory] KING ZOMBIE spawned at {} ({} blocks from the robot)",
                king.m_20183_(), (int) king.m_20182_().m_82554_(c));
    }

    // ===== Protection: players watching the cutscene are invulnerable =====

    /** True while the player is in one of the waves' cutscenes. */
    public static boolean isWatching(Player p) {
        for (Wave w : WAVES) {
            if (w.inCutscene.contains(p.m_20148_())) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent e) {
        // Damage sources with the checked tag still go through; all other damage is cancelled
        // while the player watches.
        if (e.getEntity() instanceof Player p && !e.getSource().m_269533_(DamageTypeTags.f_268738_)
                && isWatching(p)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // A player who logs out during a cutscene leaves inCutscene, so reconnecting does not
        // restore the protection.
        for (Wave w : WAVES) w.inCutscene.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent e) {
        for (Wave w : WAVES) {
            for (UUID id : w.helis) {
                if (w.level.m_8791_(id) != null) w.level.m_8791_(id).m_146870_();
            }
        }
        WAVES.clear();
    }

    private static final class Wave {
        final ServerLevel level;
        final Vec3 center;
        final long start;
        UUID titan;
        final List<UUID> helis = new ArrayList<>();               // the called helicopters
        /** Crews still climbing down their ladders. */
        final List<UUID> climbers = new ArrayList<>();
        int warriorsToDrop;
        boolean waveSpawned;
        boolean cutsceneOver;
        final List<UUID> warriors = new ArrayList<>();
        final Set<UUID> listeners = new HashSet<>();
        final Set<UUID> inCutscene = new HashSet<>();
        boolean bannerSent;
        UUID robot;                                               // the hamster that called
        final List<UUID> tanks = new ArrayList<>();               // the Hims tanks
        /** Game time when the upgrade cutscene started; -1 = not yet. */
        long upStart = -1;
        final List<UUID> upHelis = new ArrayList<>();             // helicopters for the upgrade
        UUID king;                                                // the King Zombie

        Wave(ServerLevel level, Vec3 center, long start) {
            this.level = level;
            this.center = center;
            this.start = start;
        }
    }
}
