package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.ArmyUnits;
import com.melvazo.hamstermod.entity.Hamster;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.HamsterVehicle;
import com.melvazo.hamstermod.entity.KingZombie;
import com.melvazo.hamstermod.entity.KingZombie2;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.entity.StrikeCraft;
import com.melvazo.hamstermod.entity.TitanZombie;
import com.melvazo.hamstermod.network.HandshakeFxPacket;
import com.melvazo.hamstermod.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * <b>The army sequence of the two Hims robots.</b> When the pilot of one robot triggers it next to
 * its partner robot, a timed battle sequence runs around the pair:
 * <ol>
 *   <li>A cinematic of {@value #CINEMATIC_TICKS} ticks holds both robots in their handshake pose;
 *       the viewers get the handshake effect and are protected meanwhile.</li>
 *   <li>Five <b>army helicopters</b> fly in to stations above the field and are kept up while the
 *       fight lasts.</li>
 *   <li>On the ground <b>ten warriors</b> and <b>five tanks</b> march in to rally points ahead of
 *       the robots.</li>
 *   <li>After the configured fight time every unit is sent back; {@value #LEAVE_TICKS} ticks later
 *       the sequence ends and all remaining units are removed.</li>
 * </ol>
 *
 * <p>The sequence is server-deterministic: a per-tick sequencer, every spawn positioned by what it
 * reads from the map, no randomness. It runs from its own server-tick subscription.</p>
 */
@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HimsArmy {

    /** Tick offset the early phase ticks are based on. */
    public static final int ACTION = 4;

    /** Number of helicopters. */
    public static final int HELICOPTERS = 5;
    /** Number of warriors and of tanks. */
    public static final int WARRIORS = 10;
    public static final int TANKS = 5;
    /** Total army units: helicopters, warriors and tanks. */
    public static final int UNITS = 20;

    /** The hands point: zap sound. */
    public static final int T_POINT = ACTION + 6;
    /** Helicopters fly in. */
    public static final int T_HELI_SPAWN = ACTION + 46;
    /** Ground troops march in. */
    public static final int T_GROUND_SPAWN = ACTION + 106;
    /**
     * The cinematic ends 60 ticks after this: 240 + 60 = 300.
     */
    public static final int T_TITLE = ACTION + 236;
    /** Length of the cinematic part in ticks; the fight starts after it. */
    public static final int CINEMATIC_TICKS = T_TITLE + 60;
    /** Ticks between the end of the fight and the end of the sequence. */
    public static final int LEAVE_TICKS = 80; // 4 s

    /** One running sequence: the two robots, the battle facing and center, and the units spawned. */
    public static final class Army {
        public final ServerLevel level;
        public final HamsterRobot hamster;
        public final SpeakerHimsRobot speaker;
        public final UUID presser;
        /** Mid-point between the two robots; every formation is placed around it. */
        public final Vec3 center;
        /** Horizontal forward direction of the sequence (perpendicular to the robot axis); spawns step along it. */
        public final Vec3 fwd;
        public final float fwdYaw;
        /**
         * Start positions the robots are held at during the cinematic.
         */
        public final Vec3 posH;
        public final Vec3 posS;
        /**
         * Spawn order; helicopter slots follow their order here.
         */
        public final List<Mob> units = new ArrayList<>();
        /** Players watching the cinematic; they get the effect packet and protection. */
        public final Set<ServerPlayer> audience = new LinkedHashSet<>();
        /** Ticks since start; every phase reads from it, so the whole thing replays tick-exact. */
        public int t;
        /** Length of the fight phase in ticks, from the server config. */
        public final int fightTicks;

        Army(ServerLevel level, HamsterRobot h, SpeakerHimsRobot s, Player presser, float fwdYaw) {
            this.level = level;
            this.hamster = h;
            this.speaker = s;
            this.presser = presser.m_20148_();
            this.posH = h.m_20182_();
            this.posS = s.m_20182_();
            // Mid-point: robots at x 0 and x 10 give a center at x 5.
            this.center = posH.m_82549_(posS).m_82490_(0.5);
            this.fwdYaw = fwdYaw;
            this.fwd = Vec3.m_82498_(0, fwdYaw);
            // Seconds to ticks. Example: 60 s gives 1200 fight ticks, so fightEnd() is 1500 and
            // total() is 1580.
            this.fightTicks = 20 * ModServerConfig.i(ModServerConfig.HIMS_ARMY_FIGHT_SECONDS);
        }

        public boolean involves(Entity e) {
            return e == hamster || e == speaker;
        }

        /** The cinematic part only. While this is true the robots are held in their handshake pose. */
        public boolean cinematic() {
            return t < CINEMATIC_TICKS;
        }

        /** Tick the fight ends and every unit is sent back. */
        public int fightEnd() {
            return CINEMATIC_TICKS + fightTicks;
        }

        /** Last tick of the whole sequence. */
        public int total() {
            return fightEnd() + LEAVE_TICKS;
        }

        /**
         * A point in the array, coordinates relative to the forward direction: {@code side} to the
         * left (+) / right (-) of forward, {@code ahead} forward (+) or back (-) of the center.
         */
        Vec3 at(double side, double ahead) {
            // Left is the forward vector turned a quarter in the horizontal plane. Example: fwd
            // (0, 0, 1) gives left (1, 0, 0), so at(2, 5) is center + (2, 0, 5).
            var left = new Vec3(fwd.f_82481_, 0, -fwd.f_82479_);
            return center.m_82549_(fwd.m_82490_(ahead)).m_82549_(left.m_82490_(side));
        }
    }

    /** Every running sequence. */
    private static final List<Army> ARMIES = new ArrayList<>();
    /** Game time at which each robot may start an army again, keyed by robot UUID. */
    private static final Map<UUID, Long> READY = new HashMap<>();

    private HimsArmy() {}

    // ======================================================================
    //                         REGISTRY QUERIES
    // ======================================================================

    public static List<Army> active() {
        // This is the live registry list, not a copy.
        return ARMIES;
    }

    /** The army the robot is part of, or null. */
    public static @Nullable Army of(Entity robot) {
        // Identity match, first army found wins.
        for (var a : ARMIES)
            if (a.involves(robot)) return a;
        return null;
    }

    /** True while the robot is held in the cinematic part. */
    public static boolean locks(Entity robot) {
        var a = of(robot);
        return a != null && a.cinematic();
    }

    /** Ticks until the robot may start an army again; 0 if ready. */
    public static long cooldownLeft(Entity robot) {
        Long r = READY.get(robot.m_20148_());
        // Clamped at 0 once the ready time has passed; a robot never recorded is ready.
        return r == null ? 0 : Math.max(0, r - robot.m_9236_().m_46467_());
    }

    /**
     * True if the unit may fight: units of an army fight from the end of the cinematic until the
     * fight ends. A mob outside every army always may.
     */
    public static boolean fighting(Mob unit) {
        for (var a : ARMIES) {
            // The first army listing the unit decides. Units fight only in [CINEMATIC_TICKS,
            // fightEnd()).
            if (a.units.contains(unit))
                return a.t >= CINEMATIC_TICKS && a.t < a.fightEnd();
        }
        return true;
    }

    // ======================================================================
    //                        TARGETING (shooter side)
    // ======================================================================

    /**
     * Fireable: any living hostile mob, excluding the robots, the mod's own entities (except its
     * zombie bosses), strike props, army units and owned pets.
     */
    public static boolean isArmyTarget(Entity e) {
        // Dead mobs and players are ruled out first; only mobs implementing Enemy pass at the end.
        if (!(e instanceof Mob m) || !m.m_6084_() || e instanceof Player) return false;
        if (e instanceof HamsterRobot || e instanceof HamsterVehicle
            || e instanceof Hamster   || e instanceof StrikeCraft) return false;
        // the mod's own entities are never targets, except its zombie bosses
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        // Any entity type in the hamstermod namespace is excluded unless it is one of the three
        // zombie bosses.
        if (id != null && "hamstermod".equals(id.m_135827_())
            && !(e instanceof TitanZombie) && !(e instanceof KingZombie) && !(e instanceof KingZombie2)) return false;
        // strike props and army units
        if (e.m_19880_().contains(HandshakeStrike.PROP_TAG)
            || e.m_19880_().contains(ArmyUnits.TAG)) return false;
        // tamed or owned pets
        if (e instanceof TamableAnimal t && t.m_21824_()
            || e instanceof OwnableEntity o && o.m_21805_() != null) return false;
        // a king zombie in its ending is left alone
        if (e instanceof KingZombie kz && kz.isEnding()) return false;
        return e instanceof Enemy;
    }

    // ======================================================================
    //                       TRIGGER (SERVER, AUTHORITATIVE)
    // ======================================================================

    /** Evaluate the press; on success start the army. Failure feedback goes only to the presser. */
    public static HandshakeStrike.Result tryStart(Player presser) {
        var res = check(presser);
        // STARTED and NOT_PILOT produce no message; only a ServerPlayer gets one, as an action-bar
        // line.
        if (res != HandshakeStrike.Result.STARTED && presser instanceof ServerPlayer sp) {
            var mine = presser.m_20202_() instanceof HamsterRobot m ? m : null;
            Component msg = switch (res) {
                case DISABLED    -> Component.m_237115_("message.hamstermod.army.disabled");
                case NO_PARTNER  -> Component.m_237110_("message.hamstermod.army.no_partner",
                                        (int) Math.round(HandshakeStrike.range()));
                case NOT_ALLOWED -> Component.m_237115_("message.hamstermod.army.not_allowed");
                case BUSY        -> Component.m_237115_("message.hamstermod.army.busy");
                case COOLDOWN    -> {
                    var p = mine == null ? null : HandshakeStrike.partnerOf(mine, HandshakeStrike.range());
                    // Shows the longer of the two robots' cooldowns, matching check(), which
                    // refuses if either is above 0.
                    long left = Math.max(mine == null ? 0 : cooldownLeft(mine), p == null ? 0 : cooldownLeft(p));
                    // Rounds ticks up to whole seconds: 20 ticks shows 1, 21 ticks shows 2.
                    yield Component.m_237110_("message.hamstermod.army.cooldown", (left + 19) / 20);
                }
                default -> null;
            };
            if (msg != null) sp.m_5661_(msg, true);
        }
        ModLog.event("[army] {} pressed: {}", presser == null ? "null" : presser.m_7755_().getString(), res);
        return res;
    }

    private static HandshakeStrike.Result check(Player presser) {
        // Anything not on a server level counts as not a pilot, so a client-side call never starts
        // an army.
        if (presser == null || !(presser.m_9236_() instanceof ServerLevel level)) return HandshakeStrike.Result.NOT_PILOT;
        if (!ModServerConfig.b(ModServerConfig.HIMS_ARMY_ENABLED)) return HandshakeStrike.Result.DISABLED;

        // only the pilot riding a robot himself can trigger (no passengers, no spectators)
        if (!(presser.m_20202_() instanceof HamsterRobot mine) || mine.getDriver() != presser)
            return HandshakeStrike.Result.NOT_PILOT;
        if (!HandshakeStrike.eligible(mine)) return HandshakeStrike.Result.NOT_ALLOWED;

        var other = HandshakeStrike.partnerOf(mine, HandshakeStrike.range());
        if (other == null) return HandshakeStrike.Result.NO_PARTNER;
        // An unpiloted partner may only be pulled in by its owner.
        if (other.getDriver() == null && !presser.m_20148_().equals(other.getOwner()))
            return HandshakeStrike.Result.NOT_ALLOWED;

        if (HandshakeStrike.busy(mine) || HandshakeStrike.busy(other)) return HandshakeStrike.Result.BUSY;
        if (cooldownLeft(mine) > 0 || cooldownLeft(other) > 0) return HandshakeStrike.Result.COOLDOWN;

        // The pair is split into hamster robot and speaker whichever one the presser rides.
        var h = other instanceof SpeakerHimsRobot ? mine : other;
        var s = (SpeakerHimsRobot) (mine instanceof SpeakerHimsRobot ? mine : other);
        // forward is perpendicular to the robot axis, on the side closer to the pressing robot's facing
        float axis = HandshakeStrike.yawTo(h.m_20182_(), s.m_20182_());
        float a = axis - 90f, b = axis + 90f;
        float face = mine.m_146908_();
        // Picks whichever perpendicular is nearer the pressing robot's facing, comparing wrapped
        // angle differences. Example: axis 0 gives a = -90 and b = 90; a facing of 80 differs by
        // 170 from a and by -10 from b, so the forward yaw is 90.
        float fwdYaw = Math.abs(Mth.m_14177_(face - a)) <= Math.abs(Mth.m_14177_(face - b)) ? a : b;

        start(level, h, s, presser, fwdYaw);
        return HandshakeStrike.Result.STARTED;
    }

    // ======================================================================
    //                              START
    // ======================================================================

    static void start(ServerLevel level, HamsterRobot h, SpeakerHimsRobot s, Player presser, float fwdYaw) {
        var a = new Army(level, h, s, presser, fwdYaw);
        ARMIES.add(a);

        // Both robots get the same ready time, so neither can start a new army from its own side
        // before the other is ready.
        long ready = level.m_46467_() + 20L * ModServerConfig.i(ModServerConfig.HIMS_ARMY_COOLDOWN_SECONDS);
        READY.put(h.m_20148_(), ready);
        READY.put(s.m_20148_(), ready);

        double range = Cutscenes.viewerRange();
        a.audience.addAll(Cutscenes.viewers(level, h, h.getDriver(), h.getOwner(), range));
        a.audience.addAll(Cutscenes.viewers(level, s, s.getDriver(), s.getOwner(), range));
        // The audience is a set, so a player picked up as viewer of both robots or also as presser
        // is counted once.
        if (presser instanceof ServerPlayer sp && Cutscenes.testIncludeFakePlayers) a.audience.add(sp);

        for (ServerPlayer p : a.audience) {
            // Protection lasts exactly the cinematic.
            Cutscenes.protect(p, CINEMATIC_TICKS);
            ModNetwork.sendHandshake(p,
                new HandshakeFxPacket(10, h.m_19879_(), s.m_19879_(), CINEMATIC_TICKS,
                    a.center.f_82479_, a.center.f_82480_, a.center.f_82481_, fwdYaw));
        }

        // the opening call at the center, then the armies roll in
        ModSounds.play(level, a.center.f_82479_, a.center.f_82480_, a.center.f_82481_,
            SoundEvents.f_12355_.m_203334_(), SoundSource.NEUTRAL, 2.0f, 1.2f);
        ModLog.event("[army] started: hamster robot {} + speaker {} by {}, {} viewer(s)",
            h.m_19879_(), s.m_19879_(), presser.m_7755_().getString(), a.audience.size());
        emit(a, "start");
    }

    /** Scenario-test tap: receives each phase name with its tick. */
    @Nullable
    public static Consumer<String> tap;

    /**
     * The tap gets "phase@tick", e.g. "fight@300".
     */
    private static void emit(Army a, String what) {
        if (tap != null) tap.accept(what + "@" + a.t);
    }

    // ======================================================================
    //                       TICK (robots + arrays)
    // ======================================================================

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Only the END phase counts, so each army advances once per server tick.
        if (e.phase != TickEvent.Phase.END || ARMIES.isEmpty()) return;

        var it = ARMIES.iterator();
        while (it.hasNext()) {
            var a = it.next();
            // Removal goes through the iterator so the list can shrink while it is looped. The end
            // event reports the final t.
            if (!tick(a)) {
                removeUnits(a);
                it.remove();
                emit(a, "end");
                ModLog.event("[army] ended");
            }
        }
    }

    /** One tick of the sequence. Returns false when it is over. */
    static boolean tick(Army a) {
        int t = a.t;

        // The sequence ends early only if both robots are dead during the cinematic. Once the
        // fight has started it runs to total() regardless of the robots.
        if (!a.hamster.m_6084_() && !a.speaker.m_6084_() && t < CINEMATIC_TICKS) return false;

        if (t < CINEMATIC_TICKS) {
            // Robots are pinned every cinematic tick to the positions captured at start, facing
            // forward.
            HandshakeStrike.hold(a.hamster, a.posH, a.fwdYaw);
            HandshakeStrike.hold(a.speaker, a.posS, a.fwdYaw);
        }

        if (t == T_POINT) {
            // The zap plays 3 blocks ahead of the center and 4 up, where the hands meet.
            var hands = a.center.m_82549_(a.fwd.m_82490_(3)).m_82520_(0, 4, 0);
            ModSounds.play(a.level, hands.f_82479_, hands.f_82480_, hands.f_82481_,
                ModSounds.HANDSHAKE_ZAP.get(), SoundSource.NEUTRAL, 1.2f, 1.3f);
            emit(a, "point");
        }

        if (t == T_HELI_SPAWN) { spawnHelis(a);  emit(a, "helis"); }

        // helicopter housekeeping once a second until the fight ends:
        //  - one removed without dying respawns at its station;
        //  - one outside the server's ticking area is teleported back to its station;
        //  - missing slots are filled up.
        if (t > T_HELI_SPAWN && t < a.fightEnd() && (t - T_HELI_SPAWN) % 20 == 0) keepHelis(a);
        if (t == T_GROUND_SPAWN) { spawnGround(a); emit(a, "ground"); }

        // battle opens
        if (t == CINEMATIC_TICKS) {
            emit(a, "fight");
            ModLog.event("[army] fight for {} s", a.fightTicks / 20);
        }
        // fight over: warriors and tanks back to their rally points, helicopters to their stations, leaving now
        if (t == a.fightEnd()) {
            // Departure is the current game time, so every unit turns back on this tick.
            long depart = a.level.m_46467_();
            for (var m : a.units) {
                if (m instanceof ArmyUnits.Warrior w) w.enlist(w.rally(), depart);
                else if (m instanceof ArmyUnits.Tank tk) tk.enlist(tk.rally(), depart);
                else if (m instanceof ArmyUnits.Heli hl) hl.enlist(hl.station(), depart);
            }
            emit(a, "leave");
        }

        // Phases compare against t before it is incremented, so each phase fires exactly once. At
        // t == total() this returns false and the caller removes the units.
        if (t >= a.total()) return false;
        a.t++;
        return true;
    }

    // ======================================================================
    //                              SPAWNING
    // ======================================================================

    /** Surface height at {@code p}, at most {@code fallback + 12}; {@code fallback} if the column has no ground. */
    private static double groundY(ServerLevel level, Vec3 p, double fallback) {
        var bp = BlockPos.m_274446_(p);
        // Loads the chunk so the heightmap read below reflects the real terrain.
        level.m_46745_(bp);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bp.m_123341_(), bp.m_123343_());
        // Treats a height at or below minimum build height + 1 as a column with no ground. Heights
        // are capped at fallback + 12. Example: center y 64 and a column top at 90 give 76.
        return y > level.m_141937_() + 1 ? Math.min(y, fallback + 12) : fallback;
    }

    /** Spawns the helicopters behind the field, each flying in to its station. */
    private static void spawnHelis(Army a) {
        // Converts the remaining fight ticks into an absolute game time. Example: at t = 50 with
        // fightEnd() = 1500, the units leave at now + 1450.
        long leave = a.level.m_46467_() + (a.fightEnd() - a.t);
        for (int i = 0; i < HELICOPTERS; i++) {
            var u = spawnHeli(a, i, leave, false);
            if (u != null) a.units.add(u);
        }
        ModLog.event("[army] {} helicopters inbound", a.units.stream().filter(u -> u instanceof ArmyUnits.Heli).count());
    }

    /** Station #{@code i} of the helicopters in the sky (used for both first arrival and respawns). */
    static Vec3 heliStation(Army a, int i) {
        // Stations spread across at -18, -9, 0, 9 and 18 blocks to the side. Odd slots sit 4
        // blocks farther ahead and 2 blocks higher.
        double side = (i - 2) * 9.0;
        var station = a.at(side, 14 + (i % 2) * 4);
        double gy = groundY(a.level, station, a.center.f_82480_);
        // The station is 14 or 16 blocks above the higher of the ground and the center.
        return new Vec3(station.f_82479_, Math.max(gy, a.center.f_82480_) + 14 + (i % 2) * 2.0, station.f_82481_);
    }

    /**
     * Place one helicopter at its station or behind the field (first arrival).
     * Up to three attempts, each 4 blocks higher, if the world refuses the spawn.
     */
    @Nullable
    private static ArmyUnits.Heli spawnHeli(Army a, int i, long leave, boolean atStation) {
        var station = heliStation(a, i);
        double side = (i - 2) * 9.0;
        // First arrivals start behind the field, wider than their station. Slot 0 starts 22 blocks
        // back, slot 4 starts 30 blocks back.
        var from = atStation ? station : a.at(side * 1.2, -22 - i * 2.0);
        // keep the approach above the terrain at the spawn column
        var fp = BlockPos.m_274446_(from);
        a.level.m_46745_(fp);
        double fromGround = a.level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, fp.m_123341_(), fp.m_123343_());
        // The approach starts at least 18 above the station and at least 26 above the ground at
        // the spawn column.
        double y = atStation ? station.f_82480_ : Math.max(station.f_82480_, fromGround + 8) + 18;
        for (int attempt = 0; attempt < 3; attempt++) {
            var h = ModEntities.ARMY_HELICOPTER.get().m_20615_(a.level);
            // A null entity still uses up one of the three attempts.
            if (h == null) continue;
            h.m_7678_(from.f_82479_, y + attempt * 4.0, from.f_82481_, a.fwdYaw, 0);
            h.m_146922_(a.fwdYaw); h.f_20883_ = h.f_20885_ = a.fwdYaw;
            h.enlist(station, leave);
            h.m_21530_();
            // If the world refuses the entity, the next attempt is 4 blocks higher.
            if (a.level.m_7967_(h)) return h;
            ModLog.event("[army] helicopter {} could not be added (attempt {})", i, attempt + 1);
        }
        return null;
    }

    /**
     * Helicopter housekeeping while the fight lasts: a helicopter removed without dying respawns at
     * its station, one outside the server's ticking area is moved back to its station, and slots
     * missing from the unit list are filled up.
     */
    private static void keepHelis(Army a) {
        long leave = a.level.m_46467_() + (a.fightEnd() - a.t);
        int idx = 0;
        for (int k = 0; k < a.units.size(); k++) {
            // A helicopter's slot index is its position among the Heli entries in units, not its
            // position in the list. Warriors and tanks in between do not count.
            if (!(a.units.get(k) instanceof ArmyUnits.Heli h)) continue;
            if (h.m_213877_() && !h.m_21224_()) {
                var n = spawnHeli(a, idx, leave, true);
                if (n != null) {
                    // Replacing in place keeps the list order, so every later helicopter keeps the
                    // same slot index and station.
                    a.units.set(k, n);
                    // Counts across all armies and is never reset here.
                    heliRespawns++;
                    ModLog.event("[army] helicopter {} replaced", idx);
                }
            } else if (!a.level.m_143340_(h.m_20183_())) {
                var st = heliStation(a, idx);
                h.m_7678_(st.f_82479_, st.f_82480_, st.f_82481_, h.m_146908_(), 0);
                ModLog.event("[army] helicopter {} was outside the ticking area, back to its station", idx);
            }
            // The index advances even when a replacement failed. The removed helicopter stays in
            // its slot and is retried at the next check.
            idx++;
        }
        // fill up the slots that never got a helicopter
        for (; idx < HELICOPTERS; idx++) {
            var n = spawnHeli(a, idx, leave, true);
            if (n != null) { a.units.add(n); heliRespawns++; }
        }
    }

    /** Helicopter replacements performed, for the scenario tests. */
    public static int heliRespawns;

    private static void spawnGround(Army a) {
        long leave = a.level.m_46467_() + (a.fightEnd() - a.t);
        // the tanks: a row behind the field marching to a row ahead of the robots
        for (int i = 0; i < TANKS; i++) {
            var tk = ModEntities.ARMY_TANK.get().m_20615_(a.level);
            if (tk == null) continue;
            // Tanks spread from -12 to 12 at 6-block steps. They rally 15 ahead and start 1.4
            // times wider, 18 behind.
            double side = (i - 2) * 6.0;
            var rally = a.at(side, 15);
            var from = a.at(side * 1.4, -18);
            rally = new Vec3(rally.f_82479_, groundY(a.level, rally, a.center.f_82480_), rally.f_82481_);
            tk.m_7678_(from.f_82479_, groundY(a.level, from, a.center.f_82480_), from.f_82481_, a.fwdYaw, 0);
            tk.m_146922_(a.fwdYaw); tk.f_20883_ = tk.f_20885_ = a.fwdYaw;
            tk.enlist(rally, leave);
            tk.m_21530_();
            a.level.m_7967_(tk);
            // Tanks path in at speed 1.0, warriors at 1.4.
            tk.m_21573_().m_26519_(rally.f_82479_, rally.f_82480_, rally.f_82481_, 1.0);
            a.units.add(tk);
        }
        // the warriors: two rows of five, rallying in front of the robots, closer than the tanks
        for (int i = 0; i < WARRIORS; i++) {
            var w = ModEntities.ARMY_WARRIOR.get().m_20615_(a.level);
            if (w == null) continue;
            // Row i / 5 is 0 or 1 and column i % 5 is 0 to 4. Row 0 sits at -6, -3, 0, 3, 6; row 1
            // is shifted 1.5 to the left and rallies 2.5 farther ahead (8 vs 10.5).
            double side = (i % 5 - 2) * 3.0 + (i / 5) * 1.5;
            var rally = a.at(side, 8 + (i / 5) * 2.5);
            // Start points are pushed 8 blocks outward. A side of exactly 0 goes to the left.
            var from = a.at(side * 1.8 + (side >= 0 ? 8 : -8), -10 - (i / 5) * 2.0);
            rally = new Vec3(rally.f_82479_, groundY(a.level, rally, a.center.f_82480_), rally.f_82481_);
            w.m_7678_(from.f_82479_, groundY(a.level, from, a.center.f_82480_), from.f_82481_, a.fwdYaw, 0);
            w.enlist(rally, leave);
            w.m_21530_();
            a.level.m_7967_(w);
            w.m_21573_().m_26519_(rally.f_82479_, rally.f_82480_, rally.f_82481_, 1.4);
            a.units.add(w);
        }
        ModLog.event("[army] {} warriors and {} tanks marching in", WARRIORS, TANKS);
    }

    /** Removes every living unit of the army, with a little puff so it never just pops. */
    private static void removeUnits(Army a) {
        for (var m : a.units) {
            // Only living units get the puff and are discarded; the list is cleared either way.
            if (m.m_6084_()) {
                if (m.m_9236_() instanceof ServerLevel s)
                    s.m_8767_(ParticleTypes.f_123759_,
                        m.m_20185_(), m.m_20186_() + 0.5, m.m_20189_(), 6, 0.4, 0.4, 0.4, 0.02);
                m.m_146870_();
            }
        }
        a.units.clear();
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent e) {
        // The registries are static and outlive the server, so they are emptied when it stops.
        for (var a : ARMIES) removeUnits(a);
        ARMIES.clear();
        READY.clear();
    }

    /** Scenario-test hook: instant cleanup. */
    public static void resetForTests() {
        for (var a : ARMIES) removeUnits(a);
        ARMIES.clear();
        READY.clear();
        tap = null;
    }
}
