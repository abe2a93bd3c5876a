/*
 * Runs a scripted "handshake strike" between a piloted hamster robot and a speaker robot standing
 * near each other, entirely on the server. tryStart validates the pair through check, then start
 * builds a Strike, sets both robots' cooldowns and tells nearby viewers to begin the cutscene.
 * Each server tick advances every active Strike by one tick: the robots are pinned in place and a
 * zombie prop is stabbed, kicked and slammed. A fleet of craft then flies in, charges and fires a
 * laser, blasts hostile mobs at blastAt, leaves, and the robots are repaired. STRIKES, READY and
 * CRAFT are static state shared by all strikes and cleared on server stop.
 */
package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.ModDamageTypes;
import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.HamsterVehicle;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.entity.StrikeCraft;
import com.melvazo.hamstermod.network.HandshakeFxPacket;
import com.melvazo.hamstermod.network.ModNetwork;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundMoveVehiclePacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HandshakeStrike {

	/**
	 * Public action id; it is not read anywhere in this class.
	 */
	public static final int ACTION = 3;

	/**
	 * Timeline in ticks since the strike began. The zombie intro runs from 0 to T_SLAM, the fleet
	 * arrives from T_ARRIVE_START, the hands meet at T_MEET, and the locked cinematic ends at
	 * CINEMATIC_TICKS.
	 */
	public static final int T_ZOMBIE_HELD = 60;
	public static final int T_SPIN_START = 75;
	public static final int T_SPIN_END = 155;
	public static final float SPIN_DEGREES = 1440f;
	public static final int T_STAB = 170;
	public static final int T_STAB_HIT = 182;
	public static final int T_STAB_RELEASE = 205;
	public static final int T_KICK = 210;
	public static final int T_KICK_HIT = 222;
	public static final int T_SLAM_START = 250;
	public static final int T_SLAM = 275;
	public static final int T_ARRIVE_START = 280;
	public static final int T_HELI_END = 415;
	public static final int T_HANDSHAKE = 420;
	public static final int T_EXTEND_END = 460;
	public static final int T_TAKE_START = 470;
	public static final int T_MEET = 485;
	public static final int T_HANDSHAKE_END = 520;
	public static final int CINEMATIC_TICKS = 535;

	/**
	 * Model-space arm and leg rotations in radians, used both by the pose maths here and as the
	 * angles fed to swordTip, handPoint and footTip.
	 */
	public static final float STAB_ARM_X = -0.3f;
	public static final float STAB_ARM_Y = 0f;
	public static final float STAB_ARM_Z = 0f;
	public static final float KICK_LEG_X = -1.55f;
	public static final float SHAKE_ARM_X = -1.5f;
	public static final float SHAKE_ARM_Y = -0.85f;

	/**
	 * Second act: the countdown starts as the first cinematic ends, and the second cinematic,
	 * mothership arrival, laser charge, fire and blast follow in that order.
	 */
	public static final int T_COUNTDOWN = 535;
	public static final int COUNTDOWN_TICKS = 200;

	public static final int T_CINE2 = 735;
	public static final int T_MOTHER_START = 735;
	public static final int T_ARRIVE_END = 785;
	public static final int T_CHARGE = 770;
	public static final int T_FIRE = 830;
	public static final int T_BLAST = 880;
	public static final int LASER_TICKS = 80;
	public static final int CINE2_TICKS = 190;
	public static final int T_LEAVE = 925;
	public static final int T_GONE = 1005;

	/**
	 * Entity tag marking the zombie prop; isBlastTarget skips it and onJoin refuses tagged
	 * entities whose UUID is not in CRAFT.
	 */
	public static final String PROP_TAG = "hamstermod_strike_prop";

	/**
	 * tick ends the strike once t reaches this, after the fleet was removed at T_GONE.
	 */
	public static final int TOTAL_TICKS = 1025;

	public static final int HELICOPTERS = 6;

	public static final int BLAST_VISUAL_TICKS = 100;

	/**
	 * Horizontal distance in blocks from the robots' midpoint to the blast point, and the fleet's
	 * base height above the blast.
	 */
	public static final double STRIKE_DISTANCE = 24;
	public static final double FLEET_HEIGHT = 34;

	public static final int BLAST_SHAKE_TICKS = 50;

	/**
	 * Outcome of a button press; tryStart turns every value except STARTED into an action-bar
	 * message.
	 */
	public enum Result {
		STARTED,
		DISABLED,
		NOT_PILOT,
		NO_PARTNER,
		NOT_ALLOWED,
		BUSY,
		COOLDOWN
	}

	private HandshakeStrike() {}

	/**
	 * Per-strike state, created once by start and advanced by tick; positions and yaws are
	 * captured at start so the choreography does not drift with the robots.
	 */
	public static final class Strike {
		public final ServerLevel level;
		public final HamsterRobot hamster;
		public final SpeakerHimsRobot speaker;
		public final java.util.UUID presser;
		public final Vec3 center;
		public final Vec3 fwd;
		public final float fwdYaw;
		/**
		 * Not final, but only the constructor assigns it; the fleet slots, laser and blast all aim
		 * at it.
		 */
		public Vec3 blastAt;
		public final Vec3 fleetAt;
		public final Vec3 posH;
		public final Vec3 posS;
		public final float yawH;
		public final float yawS;
		public final java.util.List<com.melvazo.hamstermod.entity.StrikeCraft> craft = new java.util.ArrayList<>();
		/**
		 * Players sent the start packet; near() also reads it to include fake players that are not
		 * in the level's player list.
		 */
		public final java.util.Set<net.minecraft.server.level.ServerPlayer> audience = new java.util.LinkedHashSet<>();
		@Nullable public net.minecraft.world.entity.monster.Zombie prop;
		/**
		 * Ticks elapsed; tick reads it, then increments it at the end of each call.
		 */
		public int t;
		/**
		 * Hit counts from blast, kept on the strike so they can be read after the blast tick.
		 */
		public int blastHits;
		public int blastPlayerHits;
		public int blastRobotHits;

		Strike(ServerLevel level, HamsterRobot h, SpeakerHimsRobot s, Player presser, float fwdYaw) {
			this.level = level;
			this.hamster = h;
			this.speaker = s;
			// Only the UUID is kept; blast looks the player up again so the damage is still
			// credited if they are online then.
			this.presser = presser.m_20148_();
			this.posH = h.m_20182_();
			this.posS = s.m_20182_();
			// Midpoint of the two robots; for example robots at x=0 and x=4 give center x=2.
			this.center = posH.m_82549_(posS).m_82490_(0.5);
			this.fwdYaw = fwdYaw;
			this.fwd = Vec3.m_82498_(0f, fwdYaw);
			Vec3 p = center.m_82549_(fwd.m_82490_(STRIKE_DISTANCE));
			// Touches the chunk under the strike point before its heightmap is read below.
			level.m_46745_(BlockPos.m_274446_(p));
			int gy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					Mth.m_14107_(p.f_82479_), Mth.m_14107_(p.f_82481_));
			// Uses the surface height when the column has terrain above the floor, capped at 16
			// above center, otherwise center height; the next line floors it 16 below. With center
			// y=64 and a surface at 90, y becomes 80.
			double y = gy > level.m_141937_() + 1
					? Math.min(gy, center.f_82480_ + 16) : center.f_82480_;
			y = Math.max(y, center.f_82480_ - 16);
			BlockPos.MutableBlockPos fp = BlockPos.m_274561_(p.f_82479_, y, p.f_82481_).m_122032_();
			// The upward climb stops at 32 blocks above center even if the blocks stay solid.
			int cap = Mth.m_14107_(center.f_82480_ + 32);
			// climb out of solid blocks so the blast sits on an open surface
			while (fp.m_123342_() < cap && !level.m_8055_(fp)
					.m_60812_(level, fp).m_83281_()) {
				fp.m_122184_(0, 1, 0);
			}
			this.blastAt = new Vec3(p.f_82479_, fp.m_123342_(), p.f_82481_);
			// The fleet sits 34 blocks over the blast, plus however far the blast lies below
			// center. With center y=64 and blastAt y=50 that is 34+14=48 above, y=98.
			this.fleetAt = blastAt.m_82520_(0, FLEET_HEIGHT + Math.max(0,
					center.f_82480_ - blastAt.f_82480_), 0);
			// Each robot faces the other: yawH points from hamster to speaker, yawS the reverse.
			this.yawH = yawTo(posH, posS);
			this.yawS = yawTo(posS, posH);
		}

		public boolean involves(Entity e) {
			return e == hamster || e == speaker;
		}

		/**
		 * True during the locked first act, t from 0 to 534; locks uses it to freeze the robots.
		 */
		public boolean cinematic() {
			return t < CINEMATIC_TICKS;
		}
	}


	/**
	 * Minecraft-style yaw in degrees, computed as atan2(-dx, dz). A target straight along +z gives
	 * 0, and one along +x gives -90.
	 */
	public static float yawTo(Vec3 from, Vec3 to) {
		return (float) (Mth.m_14136_(-(to.f_82479_ - from.f_82479_), to.f_82481_ - from.f_82481_) * (180D / Math.PI));
	}


	/**
	 * Active strikes, each advanced and removed in onServerTick; multiple strikes can run at once.
	 */
	private static final java.util.List<Strike> STRIKES = new java.util.ArrayList<>();

	/**
	 * Robot UUID to the game tick from which it may strike again; entries stay until a reset or
	 * server stop.
	 */
	private static final java.util.Map<java.util.UUID, Long> READY = new java.util.HashMap<>();

	/**
	 * UUIDs of entities this class spawned (fleet craft and zombie props); owns and onJoin rely on
	 * it.
	 */
	private static final java.util.Set<java.util.UUID> CRAFT = new java.util.HashSet<>();


	public static java.util.List<Strike> active() {
		return STRIKES;
	}

	@Nullable
	public static Strike of(Entity robot) {
		// Linear scan; returns the first strike holding the robot, or null.
		for (Strike s : STRIKES) if (s.involves(robot)) return s;
		return null;
	}

	/**
	 * A robot is locked during the first act of its own strike, or whenever HimsArmy locks it.
	 */
	public static boolean locks(Entity robot) {
		Strike s = of(robot);
		return (s != null && s.cinematic()) || HimsArmy.locks(robot);
	}

	public static boolean owns(StrikeCraft c) {
		return CRAFT.contains(c.m_20148_());
	}

	public static long cooldownLeft(Entity robot) {
		Long r = READY.get(robot.m_20148_());
		// Remaining ticks, never negative; 0 when the robot never struck.
		return r == null ? 0 : Math.max(0, r - robot.m_9236_().m_46467_());
	}

	public static int countdownSeconds(int left) {
		// Ceiling to whole seconds: 21 ticks gives 2, 20 gives 1, and 0 or less gives 0.
		return left <= 0 ? 0 : (left + 19) / 20;
	}

	/**
	 * Only living Mobs qualify. Robots, hamsters, strike craft, the tagged prop, tamed animals and
	 * anything with an owner are excluded, and of the rest only Enemy mobs or mobs targeting a
	 * player are hit.
	 */
	public static boolean isBlastTarget(Entity e) {
		if (!(e instanceof net.minecraft.world.entity.Mob m) || !m.m_6084_()) return false;
		if (e instanceof HamsterRobot || e instanceof HamsterVehicle
				|| e instanceof com.melvazo.hamstermod.entity.Hamster
				|| e instanceof com.melvazo.hamstermod.entity.WarriorHims
				|| e instanceof StrikeCraft) return false;
		if (e.m_19880_().contains(com.melvazo.hamstermod.event.HandshakeStrike.PROP_TAG)) return false;
		if (e instanceof net.minecraft.world.entity.TamableAnimal t && t.m_21824_()) return false;
		if (e instanceof net.minecraft.world.entity.OwnableEntity o && o.m_21805_() != null) return false;
		return e instanceof net.minecraft.world.entity.monster.Enemy
				|| m.m_5448_() instanceof Player;
	}

	/**
	 * Hand bob during the shake: a sine with phase 0.9 rad per tick and an amplitude of 0.22 that
	 * fades linearly to 0.11 by T_HANDSHAKE_END, 35 ticks after T_MEET.
	 */
	public static float shakeOffset(float t) {
		if (t < T_MEET || t > T_HANDSHAKE_END) return 0;
		float k = (t - T_MEET) * 0.9f;
		return (float) (0.22f * Mth.m_14031_(k) * (1f - (t - T_MEET) / 35f * 0.5f));
	}

	/**
	 * Speaker height offset. It rises 5 blocks over ticks 45 to 60, then 5 more during the spin
	 * (10 at T_SPIN_END), and falls as 1-k² during the slam. At t=262.5, k=0.5, it keeps 75%.
	 */
	public static float speakerHover(float t) {
		if (t < 45f || t >= T_SLAM) return 0;
		float rise = (float) smooth((t - 45f) / 15f) * 5f
				+ (float) smooth((t - T_SPIN_START) / (T_SPIN_END
						- T_SPIN_START)) * 5f;
		if (t < T_SLAM_START) return rise;
		float k = (t - T_SLAM_START) / (T_SLAM -
				T_SLAM_START);
		return rise * (1f - k * k);
	}

	/**
	 * Yaw added to the speaker's facing, from 0 to 1440 degrees over T_SPIN_START to T_SPIN_END.
	 */
	public static float speakerSpin(float t) {
		float k = Mth.m_14036_((t - T_SPIN_START) / (T_SPIN_END - T_SPIN_START), 0f, 1f);
		// eased in and out, linear in the middle
		float e = k < 0.15f ? k * k / 0.3f
				: k > 0.85f ? 0.85f - (1f - k) * (1f - k) / 0.3f
				: k - 0.075f;
		return e / 0.85f * SPIN_DEGREES;
	}

	/**
	 * Zombie path by phase. It drops from a point 40 up and 20 behind the speaker into its grip,
	 * circles with the speaker, moves onto the sword, sits impaled, slides to the hamster's foot,
	 * and is kicked 7 out and 10 up. It then falls with k² to 4 blocks ahead of center at T_SLAM.
	 */
	public static Vec3 zombiePos(Strike s, float t) {
		Vec3 sky = s.posS.m_82549_(s.fwd.m_82490_(-20)).m_82520_(0, 40, 0);
		Vec3 held = held(s, T_ZOMBIE_HELD);
		Vec3 tip = swordTip(s.posH, s.yawH, STAB_ARM_X, 0f, 0f);
		Vec3 base = swordTip(s.posH, s.yawH, STAB_ARM_X, 0f, 0f, 0f);
		// The impaled point sits 0.35 blocks back from the tip toward the blade base and 1 block
		// lower.
		Vec3 stab = tip.m_82549_(base.m_82546_(tip).m_82541_().m_82490_(0.35))
				.m_82520_(0, -1.0, 0);
		Vec3 ft = footTip(s.posH, s.yawH, KICK_LEG_X);
		Vec3 foot = new Vec3(ft.f_82479_, s.posH.f_82480_, ft.f_82481_)
				.m_82549_(Vec3.m_82498_(0f, s.yawH).m_82490_(0.25));
		Vec3 kick = foot.m_82549_(Vec3.m_82498_(0f, s.yawH).m_82490_(7.0))
				.m_82520_(0, 10.0, 0);
		Vec3 slam = s.center.m_82549_(s.fwd.m_82490_(4.0));
		if (t < T_ZOMBIE_HELD)
			return sky.m_165921_(held, smooth(t / T_ZOMBIE_HELD));
		if (t < T_STAB) return held(s, t);
		if (t < T_STAB_HIT) return held(s, T_STAB).m_165921_(stab, smooth((t - T_STAB) / 10f));
		if (t < T_STAB_RELEASE) return stab;
		if (t < T_KICK_HIT)
			return stab.m_165921_(foot, smooth((t - T_STAB_RELEASE) / 14f));
		if (t < T_SLAM_START) {
			double k = (t - T_KICK_HIT) / 28.0;
			// An ease-out 1-(1-k)² over 28 ticks, so the kick starts fast and slows before the
			// slam.
			return foot.m_165921_(kick, 1 - (1 - k) * (1 - k));
		}
		double k = Mth.m_14036_((t - T_SLAM_START) / (T_SLAM - T_SLAM_START), 0f, 1f);
		return kick.m_165921_(slam, k * k);
	}

	/**
	 * 0 to 1 arm raise, capped by the lowering that begins at T_HANDSHAKE_END over 12 ticks. The
	 * hamster extends over ticks 420 to 460 and the speaker over 470 to 485, so both are fully
	 * raised at T_MEET.
	 */
	public static float armExtension(boolean speaker, float t) {
		float up = speaker
				? (float) smooth((t - 470) / (T_MEET - 470))
				: (float) smooth((t - T_HANDSHAKE)
						/ (T_EXTEND_END - T_HANDSHAKE));
		float down = 1f - (float) smooth((t - T_HANDSHAKE_END)
				/ 12f);
		return Math.min(up, down);
	}

	private static Vec3 held(Strike s, float t) {
		// The held point lies 3.2 blocks out along the speaker's spun facing and rises with
		// speakerHover plus 2.4.
		Vec3 d = Vec3.m_82498_(0f, s.yawS + speakerSpin(t));
		return s.posS.m_82549_(d.m_82490_(3.2)).m_82520_(0, speakerHover(t) + 2.4, 0);
	}

	// rotates about X, then Y, then Z
	private static double[] rot(double[] v, double x, double y, double z) {
		double cx = Math.cos(x), sx = Math.sin(x);
		double cy = Math.cos(y), sy = Math.sin(y);
		double cz = Math.cos(z), sz = Math.sin(z);
		double a = v[0];
		double b = v[1] * cx - v[2] * sx;
		double c = v[1] * sx + v[2] * cx;
		double a2 = a * cy + c * sy;
		double c2 = -a * sy + c * cy;
		return new double[] {a2 * cz - b * sz, a2 * sz + b * cz, c2};
	}

	private static double[] add(double[] a, double x, double y, double z) {
		return new double[] {a[0] + x, a[1] + y, a[2] + z};
	}

	// model pixel coordinates to a world position, turned by the entity yaw
	public static Vec3 modelToWorld(Vec3 pos, float yaw, double[] m) {
		double x = -m[0] * 2.0 / 16.0;
		double y = -(m[1] / 16.0 - 1.501) * 2.0;
		double z = m[2] * 2.0 / 16.0;
		double r = Math.toRadians(180f - yaw);
		double c = Math.cos(r);
		double sn = Math.sin(r);
		return pos.m_82520_(x * c + z * sn, y, -x * sn + z * c);
	}

	/**
	 * Walks a point `along` pixels down the blade. The blade is tilted π/3 about X in the hand and
	 * shifted to the wrist pivot, then the whole arm is rotated by (ax, ay, az) about the shoulder
	 * pivot at (-6, -19, -8.5). The final +16 converts to the model's pixel origin.
	 */
	public static Vec3 swordTip(Vec3 pos, float yaw, float ax, float ay, float az, float along) {
		double[] v = {0, -along, 0};
		v = add(rot(v, 1.0472, 0, 0), 0, 1, -1);
		v = add(v, 0, 6, 0);
		v = add(rot(v, ax, ay, az), -6, -19, -8.5);
		v = add(v, 0, 16, 0);
		return modelToWorld(pos, yaw, v);
	}

	/**
	 * The default length of 15 pixels gives the blade tip; the zombie code also passes 0 (base)
	 * and 11 (stab particles).
	 */
	public static Vec3 swordTip(Vec3 pos, float yaw, float ax, float ay, float az) {
		return swordTip(pos, yaw, ax, ay, az, 15f);
	}

	/**
	 * Same shoulder chain as swordTip, ending 7 pixels down the arm at the hand.
	 */
	public static Vec3 handPoint(Vec3 pos, float yaw, float ax, float ay, float az) {
		double[] v = add(rot(new double[] {0, 7, 0}, ax, ay, az), -6, -19, -8.5);
		return modelToWorld(pos, yaw, add(v, 0, 16, 0));
	}

	public static Vec3 footTip(Vec3 pos, float yaw, float lx) {
		double[] v = add(rot(new double[] {0, 8, -4}, lx, 0, 0), -5, 16, -1);
		return modelToWorld(pos, yaw, v);
	}

	/**
	 * The hand's z at yaw 0, doubled: the robot separation at which two facing robots with their
	 * arms raised put their hands together.
	 */
	public static double shakeDistance() {
		Vec3 h = handPoint(Vec3.f_82478_, 0f, SHAKE_ARM_X, SHAKE_ARM_Y, 0f);
		return 2.0 * h.f_82481_;
	}

	/**
	 * Slides each robot along the line between them, over ticks 390 to 415, to half a
	 * shakeDistance from center; it keeps each robot's own height. If the robots share a column
	 * the axis is undefined, so each stays where it stood.
	 */
	public static Vec3 standAt(Strike s, boolean speaker, float t) {
		Vec3 from = speaker ? s.posS : s.posH;
		Vec3 axis = s.posS.m_82546_(s.posH);
		axis = new Vec3(axis.f_82479_, 0, axis.f_82481_);
		if (axis.m_82556_() < 1.0E-4) return from;
		axis = axis.m_82541_();
		Vec3 c = new Vec3(s.center.f_82479_, from.f_82480_, s.center.f_82481_);
		Vec3 to = c.m_82549_(axis.m_82490_((speaker ? 0.5 : -0.5) * shakeDistance()));
		return from.m_165921_(to, smooth((t - 390f) / 25f));
	}

	/**
	 * Hand position at its final standing spot, sampled at T_MEET when the slide is complete.
	 */
	public static Vec3 shakeHand(Strike s, boolean speaker) {
		Vec3 at = standAt(s, speaker, T_MEET);
		return handPoint(at, speaker ? s.yawS : s.yawH,
				SHAKE_ARM_X, SHAKE_ARM_Y, 0f);
	}

	/**
	 * Horizontal distance between centres minus half of each bounding width, so touching robots
	 * give about 0.
	 */
	public static double gap(Entity a, Entity b) {
		double dx = a.m_20185_() - b.m_20185_(), dz = a.m_20189_() - b.m_20189_();
		return Math.sqrt(dx * dx + dz * dz) - (a.m_20205_() + b.m_20205_()) * 0.5;
	}

	static boolean isSpeaker(Entity e) {
		return e instanceof SpeakerHimsRobot;
	}


	/**
	 * Nearest robot of the other kind (speaker versus non-speaker) within range by gap and within
	 * 3 blocks vertically. It returns null when the robot itself is ineligible or no candidate
	 * qualifies; ties keep the first one found.
	 */
	@Nullable
	public static HamsterRobot partnerOf(HamsterRobot r, double range) {
		if (!eligible(r)) return null;
		HamsterRobot best = null;
		double bestGap = Double.MAX_VALUE;
		for (HamsterRobot o : r.m_9236_().m_45976_(HamsterRobot.class,
				r.m_20191_().m_82377_(range + 0.5, 3.0, range + 0.5))) {
			if (o == r || !o.m_6084_() || !eligible(o)) continue;
			if (isSpeaker(o) == isSpeaker(r)) continue;
			if (Math.abs(o.m_20186_() - r.m_20186_()) > 3) continue;
			double g = gap(r, o);
			if (g <= range && g < bestGap) {
				best = o;
				bestGap = g;
			}
		}
		return best;
	}

	public static boolean eligible(HamsterRobot r) {
		return !(r instanceof MiniHamsterRobot);
	}

	/**
	 * Busy means dead, busy with its own task, an inactive speaker, already in a handshake strike,
	 * or in a HimsArmy action.
	 */
	static boolean busy(HamsterRobot r) {
		return !r.m_6084_() || r.isBusy()
				|| (r instanceof SpeakerHimsRobot s) && !s.isActive()
				|| of(r) != null || com.melvazo.hamstermod.event.HimsArmy.of(r) != null;
	}


	/**
	 * Feedback goes only to real server players, so a plain Player receives no message. The result
	 * is logged either way.
	 */
	public static Result tryStart(Player presser) {
		Result r = check(presser);
		if (r != Result.STARTED && presser instanceof ServerPlayer sp) {
			HamsterRobot mine = presser.m_20202_() instanceof HamsterRobot m ? m : null;
			Component msg = switch (r) {
				case DISABLED -> Component.m_237115_("message.hamstermod.handshake.disabled");
				case NO_PARTNER -> Component.m_237110_("message.hamstermod.handshake.no_partner",
						(int) Math.round(range()));
				case NOT_ALLOWED -> Component.m_237115_("message.hamstermod.handshake.not_allowed");
				case BUSY -> Component.m_237115_("message.hamstermod.handshake.busy");
				// Reports the longer of the two robots' cooldowns, rounded up to whole seconds,
				// re-finding the partner the same way check did.
				case COOLDOWN -> {
					HamsterRobot p = mine == null ? null : partnerOf(mine, range());
					long left = Math.max(mine == null ? 0 : cooldownLeft(mine),
							p == null ? 0 : cooldownLeft(p));
					yield Component.m_237110_("message.hamstermod.handshake.cooldown",
							(left + 19) / 20);
				}
				default -> null;
			};
			if (msg != null) sp.m_5661_(msg, true);
		}
		ModLog.event("[handshake] {} pressed: {}", presser == null ? "null" : presser.m_7755_().getString(), r);
		return r;
	}

	static double range() {
		return ModServerConfig.get(ModServerConfig.HANDSHAKE_RANGE);
	}

	/**
	 * Order of checks: side and level, config switch, piloting own robot, robot type, partner
	 * nearby, permission, busy, cooldown. Only when all pass does the strike start.
	 */
	private static Result check(Player presser) {
		if (presser == null || !(presser.m_9236_() instanceof ServerLevel level))
			return Result.NOT_PILOT;
		if (!ModServerConfig.b(ModServerConfig.HANDSHAKE_ENABLED))
			return Result.DISABLED;
		if (!(presser.m_20202_() instanceof HamsterRobot mine)
				|| mine.getDriver() != presser) return Result.NOT_PILOT;
		if (!eligible(mine)) return Result.NOT_ALLOWED;

		HamsterRobot other = partnerOf(mine, range());
		if (other == null) return Result.NO_PARTNER;
		Player otherPilot = other.getDriver();
		// An unpiloted partner may only be used by its owner; a piloted partner needs no consent
		// check here.
		if (otherPilot == null && !presser.m_20148_().equals(other.getOwner()))
			return Result.NOT_ALLOWED;
		if (busy(mine) || busy(other)) return Result.BUSY;
		if (cooldownLeft(mine) > 0 || cooldownLeft(other) > 0) return Result.COOLDOWN;

		HamsterRobot h = isSpeaker(mine) ? other : mine;
		SpeakerHimsRobot s = (SpeakerHimsRobot) (isSpeaker(mine) ? mine : other);
		float axis = yawTo(h.m_20182_(), s.m_20182_());
		// The strike goes to one side of the line between the robots. Of the two perpendicular
		// yaws it takes the one nearer the presser's robot facing, compared after wrapping to
		// ±180.
		float a = axis - 90f, b = axis + 90f;
		float face = mine.m_146908_();
		float fwdYaw = Math.abs(Mth.m_14177_(face - a)) <= Math.abs(Mth.m_14177_(face - b)) ?
				a : b;
		start(level, h, s, presser, fwdYaw);
		return Result.STARTED;
	}

	/**
	 * Registers the strike and sets both robots' cooldown before anything is sent, so a second
	 * press in the same tick already sees them busy.
	 */
	static void start(ServerLevel level, HamsterRobot h, SpeakerHimsRobot s,
			Player presser, float fwdYaw) {
		Strike st = new Strike(level, h, s, presser, fwdYaw);
		STRIKES.add(st);
		// Cooldown is seconds times 20 ticks from now; 30 seconds at game time 1000 gives ready at
		// 1600.
		long ready = level.m_46467_() + 20L * ModServerConfig.i(ModServerConfig.HANDSHAKE_COOLDOWN_SECONDS);
		READY.put(h.m_20148_(), ready);
		READY.put(s.m_20148_(), ready);

		double range = Cutscenes.viewerRange();
		st.audience.addAll(Cutscenes.viewers(level, h, h.getDriver(),
				h.getOwner(), range));
		st.audience.addAll(Cutscenes.viewers(level, s, s.getDriver(),
				s.getOwner(), range));
		// Fake players are not found by viewers, so the test flag adds the presser directly.
		if (presser instanceof ServerPlayer sp && Cutscenes.testIncludeFakePlayers)
			st.audience.add(sp);

		// Each viewer gets protection for the first act and packet type 0 with both robot ids and
		// the strike frame.
		for (ServerPlayer p : st.audience) {
			Cutscenes.protect(p, CINEMATIC_TICKS);
			ModNetwork.sendHandshake(p, new HandshakeFxPacket(0,
					h.m_19879_(), s.m_19879_(), CINEMATIC_TICKS, st.center.f_82479_, st.center.f_82480_,
					st.center.f_82481_, fwdYaw));
		}
		ModLog.event("[handshake] started: hamster robot {} + speaker {} by {}, {} viewer(s)",
				h.m_19879_(), s.m_19879_(), presser.m_7755_().getString(), st.audience.size());
		emit(st, "start");
	}


	/**
	 * Optional hook that receives "event@tick" strings at key moments; null by default.
	 */
	@Nullable
	public static Consumer<String> tap;

	private static void emit(Strike s, String what) {
		if (tap != null) tap.accept(what + "@" + s.t);
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent e) {
		// Runs once per server tick at the END phase. A strike whose tick returns false is cleaned
		// up and removed through the iterator, which avoids concurrent modification.
		if (e.phase != TickEvent.Phase.END || STRIKES.isEmpty()) return;
		for (java.util.Iterator<Strike> it = STRIKES.iterator(); it.hasNext(); ) {
			Strike s = it.next();
			if (tick(s)) continue;
			cleanup(s);
			it.remove();
		}
	}

	/**
	 * Advances one strike by its current t and returns false on the final tick. Events keyed to
	 * exact ticks fire once, because t goes up by exactly one per call.
	 */
	static boolean tick(Strike s) {
		int t = s.t;

		if (t < CINEMATIC_TICKS) {
			hold(s.hamster, standAt(s, false, t), t >= 160 && t < T_SLAM_START ? s.yawH : s.yawH);
			hold(s.speaker, standAt(s, true, t), s.yawS);
		}

		intro(s, t);

		if (t >= T_MEET && t <= T_HANDSHAKE_END) {
			// Every 6 ticks through the shake, 6 bursts in all, particles appear halfway between
			// the two hands.
			if ((t - T_MEET) % 6 == 0) {
				Vec3 hands = shakeHand(s, false).m_165921_(shakeHand(s, true), 0.5);
				fx(s, ParticleTypes.f_175830_, hands.f_82479_, hands.f_82480_, hands.f_82481_,
						4, 0.15, 0.15, 0.15, 0.08);
			}
		}
		if (t == T_MEET) {
			Vec3 hands = shakeHand(s, false).m_165921_(shakeHand(s, true), 0.5);
			ModSounds.play(s.level, hands.f_82479_, hands.f_82480_, hands.f_82481_, ModSounds.HANDSHAKE_ZAP.get(),
							SoundSource.NEUTRAL, 1.4f, 1.0f);
			fx(s, ParticleTypes.f_175830_, hands.f_82479_, hands.f_82480_, hands.f_82481_,
					24, 0.4, 0.4, 0.4, 0.25);
			emit(s, "meet");
		}

		if (t == T_ARRIVE_START) spawnFleet(s);
		// moveFleet runs from arrival until T_GONE, including the tick on which the fleet is later
		// removed.
		if (t >= T_ARRIVE_START && t <= T_GONE) moveFleet(s, t);
		if (t == T_MOTHER_START && !s.craft.isEmpty()) {
			Vec3 m = s.craft.get(0).m_20182_();
			ModSounds.play(s.level, m.f_82479_, m.f_82480_, m.f_82481_, SoundEvents.f_11736_,
					SoundSource.NEUTRAL, 6f, 0.5f);
			emit(s, "mothership");
		}

		// The countdown packet (type 1) is sent as the first act ends and carries COUNTDOWN_TICKS
		// and the blast point.
		if (t == 535) {
			for (ServerPlayer p : near(s, Cutscenes.viewerRange() + 32)) {
				ModNetwork.sendHandshake(p, new HandshakeFxPacket(
						1,
						s.hamster.m_19879_(), s.speaker.m_19879_(), 200,
						s.blastAt.f_82479_, s.blastAt.f_82480_, s.blastAt.f_82481_, s.fwdYaw));
			}
			emit(s, "countdown");
		}
		if (t == T_CINE2) {
			for (ServerPlayer p : near(s, Cutscenes.viewerRange() + 32)) {
				boolean pilot = p.m_20202_() == s.hamster || p.m_20202_() == s.speaker;
				// Pilots of the two robots are protected for the whole second cinematic, other
				// viewers for 46 ticks less.
				Cutscenes.protect(p, pilot ? CINE2_TICKS : CINE2_TICKS - 46);
				ModNetwork.sendHandshake(p, new HandshakeFxPacket(
						4,
						s.hamster.m_19879_(), s.speaker.m_19879_(), CINE2_TICKS,
						s.center.f_82479_, s.center.f_82480_, s.center.f_82481_, s.fwdYaw));
			}
			emit(s, "cinematic2");
		}
		// laser itself does nothing before T_CHARGE, so the first 35 ticks of this window are
		// silent.
		if (t >= T_CINE2 && t < T_BLAST) laser(s, t);
		if (t == T_BLAST) blast(s);

		if (t == T_GONE) removeFleet(s);

		// After TOTAL_TICKS the robots are healed and the caller runs cleanup; otherwise t
		// advances.
		if (t >= TOTAL_TICKS) {
			healRobots(s);
			return false;
		}
		s.t++;
		return true;
	}

	private static void intro(Strike s, int t) {
		// The prop's UUID goes into CRAFT before it is added to the level, otherwise onJoin would
		// cancel the tagged entity.
		if (t == 0) {
			net.minecraft.world.entity.monster.Zombie z = EntityType.f_20458_.m_20615_(s.level);
			if (z != null) {
				Vec3 p = zombiePos(s, 0);
				z.m_7678_(p.f_82479_, p.f_82480_, p.f_82481_, s.yawS + 180f, 0);
				z.m_21557_(true);
				z.m_20242_(true);
				z.m_20331_(true);
				z.m_20225_(true);
				z.m_20049_(PROP_TAG);
				z.f_19794_ = true;
				CRAFT.add(z.m_20148_());
				s.level.m_7967_(z);
				s.prop = z;
			}
			ModSounds.play(s.level, s.posS.f_82479_, s.posS.f_82480_ + 6, s.posS.f_82481_,
					SoundEvents.f_12598_, SoundSource.HOSTILE, 2f, 0.6f);
		}
		net.minecraft.world.entity.monster.Zombie z = s.prop;
		// While the prop exists, up to T_SLAM its position is forced every tick and teleport and
		// head-rotation packets go out, so clients follow the exact path rather than
		// interpolating.
		if (z != null && t <= T_SLAM) {
			Vec3 p = zombiePos(s, t);
			z.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
			z.m_20256_(Vec3.f_82478_);
			// Faces the speaker's spun direction while held, then the hamster; after the kick it
			// keeps turning 25 degrees per tick.
			float zy = t >= T_ZOMBIE_HELD && t < T_STAB ? s.yawS + speakerSpin(t) + 180f
					: t < T_SLAM_START ? s.yawH + 180f : z.m_146908_() + 25f;
			z.m_146922_(zy);
			z.f_20885_ = zy;
			z.f_20883_ = zy;
			// After the kick the pitch tumbles 18 degrees per tick, wrapped into -180 to 180.
			z.m_146926_(t >= T_KICK_HIT ? (t - T_KICK_HIT) * 18 % 360 - 180 : 0);
			s.level.m_7726_().m_8445_(z, new ClientboundTeleportEntityPacket(z));
			s.level.m_7726_().m_8445_(z,
				new ClientboundRotateHeadPacket(z, (byte) Mth.m_14143_(zy * 256f / 360f)));

			if (t >= T_SPIN_START && t < T_SPIN_END && t % 3 == 0) {
				fx(s, ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + 1.0, p.f_82481_,
						1, 0.1, 0.1, 0.1, 0.0);
			}
		}
		if (t == T_ZOMBIE_HELD) {
			ModSounds.play(s.speaker, ModSounds.JETPACK_IGNITE.get(), 1.5f, 1.0f);
		}
		if (t == T_STAB) {
			ModSounds.play(s.hamster, ModSounds.ENERGY_SLASH.get(), 1.5f, 1.1f);
		}
		// Every 4 ticks while impaled, on ticks 182 to 202, the hurt flash is replayed and sparks
		// come off the blade.
		if (z != null && t >= T_STAB_HIT && t < T_STAB_RELEASE && (t - T_STAB_HIT) % 4 == 0) {
			z.f_20917_ = 10;
			z.f_20916_ = 10;
			s.level.m_7726_().m_8445_(z, new ClientboundHurtAnimationPacket(z));
			Vec3 tip = swordTip(s.posH, s.yawH, STAB_ARM_X, 0f, 0f, 11.0f);
			fx(s, t == T_STAB_HIT ? ParticleTypes.f_123747_ : ParticleTypes.f_175830_,
				tip.f_82479_, tip.f_82480_, tip.f_82481_, t == T_STAB_HIT ? 1 : 6,
				0.15, 0.15, 0.15, 0.1);
			fx(s, ParticleTypes.f_123797_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
				8, 0.25, 0.25, 0.25, 0.3);
			if (t == T_STAB_HIT) {
				ModSounds.play(s.level, tip.f_82479_, tip.f_82480_, tip.f_82481_, SoundEvents.f_12313_,
					SoundSource.NEUTRAL, 2f, 0.7f);
				ModNetwork.sendShake(s.level, tip, Cutscenes.viewerRange(), 0.35f, 8);
			}
		}

		if (t == T_KICK_HIT && z != null) {
			s.level.m_7726_().m_8445_(z, new ClientboundHurtAnimationPacket(z));
			Vec3 f = z.m_20182_().m_82520_(0, 0.6, 0);
			ModSounds.play(s.level, f.f_82479_, f.f_82480_, f.f_82481_, SoundEvents.f_12314_,
				SoundSource.NEUTRAL, 3f, 0.5f);
			ModSounds.play(s.level, f.f_82479_, f.f_82480_, f.f_82481_, SoundEvents.f_11668_,
				SoundSource.NEUTRAL, 0.8f, 0.6f);
			fx(s, ParticleTypes.f_123813_, f.f_82479_, f.f_82480_, f.f_82481_, 1, 0, 0, 0, 0);
			fx(s, ParticleTypes.f_123797_, f.f_82479_, f.f_82480_, f.f_82481_, 16, 0.3, 0.3, 0.3, 0.5);
			ModNetwork.sendShake(s.level, f, Cutscenes.viewerRange(), 0.6f, 10);
		}
		if (z != null && t > T_KICK_HIT && t < T_SLAM_START && t % 2 == 0) {
			fx(s, ParticleTypes.f_123796_, z.m_20185_(), z.m_20186_() + 1.0, z.m_20189_(),
					1, 0.05, 0.05, 0.05, 0.0);
		}
		// removeProp runs on the slam tick, after the prop has already been placed there this
		// tick.
		if (t == T_SLAM) {
			Vec3 at = zombiePos(s, T_SLAM);
			ModSounds.play(s.level, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.JETPACK_LAND.get(),
					SoundSource.NEUTRAL, 2f, 0.8f);
			ModSounds.play(s.level, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
					SoundSource.NEUTRAL, 1.2f, 1.2f);
			fx(s, ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 3, 0.8, 0.3, 0.8, 0.0);
			fx(s, ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 20, 1.0, 0.4, 1.0, 0.05);
			ModNetwork.sendRing(s.level, at, 8f, 0);
			ModNetwork.sendShake(s.level, at, Cutscenes.viewerRange(), 0.8f, 20);
			removeProp(s);
			emit(s, "slam");
		}
	}

	/**
	 * Particles are sent to each nearby player, with the boolean forcing long-distance display.
	 * With a count of 0 the offsets act as a velocity, which the laser code uses.
	 */
	private static void fx(Strike s, net.minecraft.core.particles.ParticleOptions type,
			double x, double y, double z, int count, double dx, double dy, double dz,
			double speed) {
		for (ServerPlayer p : near(s, Cutscenes.viewerRange() + 64)) {
			s.level.m_8624_(p, type, true, x, y, z, count, dx, dy, dz, speed);
		}
	}

	private static void removeProp(Strike s) {
		if (s.prop != null) {
			CRAFT.remove(s.prop.m_20148_());
			s.prop.m_146870_();
			s.prop = null;
		}
	}

	/**
	 * Pins a living robot: it moves horizontally only when off by more than 0.05 blocks (0.0025
	 * squared), and vertical speed is capped at 0 so it can fall but not rise. The driver's yaw is
	 * turned to match.
	 */
	static void hold(HamsterRobot r, Vec3 at, float yaw) {
		if (!r.m_6084_()) return;
		if (r.m_20182_().m_82557_(at) > 0.0025)
			r.m_6034_(at.f_82479_, r.m_20186_(), at.f_82481_);
		r.m_20334_(0, Math.min(0, r.m_20184_().f_82480_), 0);
		r.m_146922_(yaw);
		r.f_20885_ = yaw;
		r.f_20883_ = yaw;
		Player p = r.getDriver();
		if (p != null) {
			p.m_146922_(yaw);
			p.m_5616_(yaw);
			// Vehicle movement is pushed to a real pilot; fake players have no connection to send
			// to.
			if (p instanceof ServerPlayer sp && !(p instanceof net.minecraftforge.common.util.FakePlayer))
				sp.f_8906_.m_9829_(new ClientboundMoveVehiclePacket(r));
		}
	}

	/**
	 * Players within range of center, plus any fake players in the audience, with no duplicates.
	 */
	static List<ServerPlayer> near(Strike s, double range) {
		List<ServerPlayer> out = new java.util.ArrayList<>();
		for (ServerPlayer p : s.level.m_6907_()) {
			if (p.m_20238_(s.center) <= range * range) out.add(p);
		}
		for (ServerPlayer p : s.audience) {
			if (!out.contains(p) && p instanceof net.minecraftforge.common.util.FakePlayer)
				out.add(p);
		}
		return out;
	}

	/**
	 * Slot 0 is the mothership at fleetAt. Slots 1 to 6 ring it at a radius of 24, 60 degrees
	 * apart starting from fwdYaw. Odd slots sit 3 below it and even slots 6 below.
	 */
	static Vec3 slot(Strike s, int i) {
		if (i == 0) return s.fleetAt;
		double a = Math.toRadians(s.fwdYaw) + (i - 1) * (Math.PI * 2 / HELICOPTERS);
		return s.fleetAt.m_82520_(Math.sin(a) * 24, -6 + i % 2 * 3, Math.cos(a) * 24);
	}

	/**
	 * Entry points lie beyond the slots along fwd: the mothership 200 out and 30 up, helicopters
	 * 110 out at heights from -6 to +4.
	 */
	static Vec3 from(Strike s, int i) {
		if (i == 0) return slot(s, 0).m_82549_(s.fwd.m_82490_(200)).m_82520_(0, 30, 0);
		return slot(s, i).m_82549_(s.fwd.m_82490_(110)).m_82520_(0, -8 + i * 2, 0);
	}

	static Vec3 away(Strike s, int i) {
		return slot(s, i).m_82549_(s.fwd.m_82490_(90)).m_82520_(0, 70 + i * 3, 0);
	}

	private static void spawnFleet(Strike s) {
		// Spawns HELICOPTERS+1 craft, index 0 being the mothership. A failed spawn is skipped, so
		// list indices can shift relative to slot numbers.
		for (int i = 0; i <= HELICOPTERS; i++) {
			StrikeCraft c = i == 0
					? ModEntities.MOTHERSHIP_HIMS.get().m_20615_(s.level)
					: ModEntities.HELICOPTER_HIMS.get().m_20615_(s.level);
			if (c == null) continue;
			// Helicopter colours cycle through StrikeCraft.COLORS.
			if (i > 0) c.setColor(StrikeCraft.COLORS[(i - 1) % StrikeCraft.COLORS.length]);
			Vec3 p = from(s, i);
			c.m_7678_(p.f_82479_, p.f_82480_, p.f_82481_, s.fwdYaw + 180f, 0);
			CRAFT.add(c.m_20148_());
			s.level.m_7967_(c);
			s.craft.add(c);
		}
	}

	/**
	 * Smoothstep on k clamped to 0..1; for example 0.5 gives 0.5 and 0.25 gives 0.15625.
	 */
	static double smooth(double k) {
		k = Mth.m_14008_(k, 0, 1);
		return k * k * (3 - 2 * k);
	}

	private static void moveFleet(Strike s, int t) {
		for (int i = 0; i < s.craft.size(); i++) {
			StrikeCraft c = s.craft.get(i);
			Vec3 home = slot(s, i);
			Vec3 p;
			// Helicopters start in 4-tick steps and each fly for 110 ticks (415-280-25), so the
			// sixth leaves at 300 and settles by 410. The mothership waits at its start until 735,
			// then eases out cubically over 45 ticks, arriving by 780.
			int st = i == 0 ? T_MOTHER_START : T_ARRIVE_START;
			int en = i == 0 ? T_ARRIVE_END : T_HELI_END;
			if (t < en) {
				double x = Mth.m_14008_((double) (t - st - (i == 0 ? 0 : (i - 1) * 4))
						/ (en - st - (i == 0 ? 5 : 25)), 0, 1);
				double k = i == 0 ? 1 - Math.pow(1 - x, 3) : smooth(x);
				p = from(s, i).m_165921_(home, k);
			} else if (t < T_LEAVE) {
				// Hover bob of ±0.6 blocks, phase shifted 13 ticks per craft so they do not move
				// in step.
				p = home.m_82520_(0, Math.sin((t + i * 13) * 0.08) * 0.6, 0);
			} else {
				// Departure speeds up as k² over the 80 ticks from T_LEAVE to T_GONE.
				double k = (t - T_LEAVE) / (double) (T_GONE - T_LEAVE);
				p = home.m_165921_(away(s, i), k * k);
			}
			c.fly(p.f_82479_, p.f_82480_, p.f_82481_, s.fwdYaw + 180f);
		}
	}

	/**
	 * Charge from T_CHARGE to T_FIRE, fire at T_FIRE, then beams every 5 ticks; the caller stops
	 * calling at T_BLAST. Without a mothership nothing happens.
	 */
	private static void laser(Strike s, int t) {
		if (s.craft.isEmpty()) return;
		StrikeCraft ship = s.craft.get(0);
		Vec3 from = ship.m_20182_().m_82520_(0, 0.5, 0);

		if (t < T_CHARGE) return;
		if (t == T_CHARGE) {
			ModSounds.play(s.level, from.f_82479_, from.f_82480_, from.f_82481_, ModSounds.SPEAKER_FINAL_CHARGE.get(),
					SoundSource.NEUTRAL, 4f, 0.75f);
		}
		if (t < T_FIRE) {
			if ((t - T_CHARGE) % 10 == 0)
				ModNetwork.sendBeam(ship, from, s.blastAt, 3);
			// Over the 60 charge ticks the swirl radius shrinks from 20 to 5 and spins faster;
			// k=0.5 gives a radius of 12.5.
			float k = (t - T_CHARGE) / (float)(T_FIRE - T_CHARGE);
			double r = 20 - 15.0 * k;
			Vec3 core = from.m_82520_(0, -4, 0);
			for (int arm = 0; arm < 5; arm++) {
				double a = t * (0.25 + k * 0.25) + arm * (Math.PI * 2 / 5);
				for (int j = 0; j < 2; j++) {
					double rr = r * (1 - j * 0.35);
					double x = core.f_82479_ + Math.cos(a - j * 0.5) * rr;
					double z = core.f_82481_ + Math.sin(a - j * 0.5) * rr;
					double y = core.f_82480_ + Math.sin(t * 0.15 + arm) * 3 * (1.0 - k);
					fx(s, ParticleTypes.f_123810_, x, y, z,
							0, (core.f_82479_ - x) * 0.12, (core.f_82480_ - y) * 0.12, (core.f_82481_ - z) * 0.12, 1.0);
					fx(s, ParticleTypes.f_175830_, x, y, z, 2, 0.6, 0.6, 0.6, 0.05);
				}
				fx(s, ParticleTypes.f_123745_, core.f_82479_ + Math.cos(a) * r * 0.5, core.f_82480_,
						core.f_82481_ + Math.sin(a) * r * 0.5, 1, 0.3, 0.3, 0.3, 0.02);
			}
			if (t % 2 == 0)
				fx(s, ParticleTypes.f_175827_, core.f_82479_, core.f_82480_, core.f_82481_, 3 + (int)(k * 10),
						1.0 + 2.0 * k, 0.8, 1.0 + 2.0 * k, 0.05);
			if (t % 10 == 0)
				fx(s, ParticleTypes.f_123747_, core.f_82479_, core.f_82480_, core.f_82481_, 1, 0, 0, 0, 0);
			return;
		}

		if (t == T_FIRE) {
			// Height of the emitter core, 4 below the ship, above the blast point; sent as the
			// packet's last float.
			float h = (float) (from.f_82480_ - 4.0 - s.blastAt.f_82480_);
			int n = 0;
			for (ServerPlayer p : near(s, Cutscenes.viewerRange() + 96)) {
				ModNetwork.sendHandshake(p, new HandshakeFxPacket(5,
						ship.m_19879_(), s.speaker.m_19879_(), LASER_TICKS,
						s.blastAt.f_82479_, s.blastAt.f_82480_, s.blastAt.f_82481_, h));
				n++;
			}
			ModLog.event("[handshake] laser fired at {}, emitter {} blocks up, sent to {} client(s)",
					s.blastAt, h, n);
			emit(s, "laser");
			ModSounds.play(s.level, s.blastAt.f_82479_, s.blastAt.f_82480_, s.blastAt.f_82481_, ModSounds.CORE_FIRE.get(),
					SoundSource.NEUTRAL, 4f, 0.6f);
			ModNetwork.sendShake(s.level, s.blastAt, Cutscenes.viewerRange() + 32,
				0.35f, 20);
		}
		if ((t - T_FIRE) % 5 == 0) {
			ModNetwork.sendBeam(ship, from, s.blastAt, 5);
			fx(s, ParticleTypes.f_123756_, s.blastAt.f_82479_, s.blastAt.f_82480_ + 0.3, s.blastAt.f_82481_,
				3, 0.6, 0.1, 0.6, 0);
		}
	}

	/**
	 * Damage source for mobs is the mothership (or the hamster if no craft) and is credited to the
	 * presser, looked up again by UUID. A box query is followed by an exact sphere test.
	 */
	private static void blast(Strike s) {
		double radius = ModServerConfig.get(ModServerConfig.HANDSHAKE_BLAST_RADIUS);
		float dmg = ModServerConfig.f(ModServerConfig.HANDSHAKE_BLAST_DAMAGE);
		Entity src = s.craft.isEmpty() ? s.hamster : s.craft.get(0);
		Player presser = s.level.m_46003_(s.presser);
		net.minecraft.world.damagesource.DamageSource ds = ModDamageTypes.source(
				s.level, ModDamageTypes.HANDSHAKE_STRIKE, src, presser);

		int hits = 0;
		for (net.minecraft.world.entity.Mob m : s.level.m_45976_(
				net.minecraft.world.entity.Mob.class, new net.minecraft.world.phys.AABB(s.blastAt, s.blastAt)
				.m_82400_(radius))) {
			if (m.m_20238_(s.blastAt) > radius * radius) continue;
			if (!isBlastTarget(m)) continue;
			if (dmg > 0) {
				// Clears the hit cooldown so the strike lands even if the mob was just hurt.
				m.f_19802_ = 0;
				if (m.m_6469_(ds, dmg)) hits++;
			}
		}
		s.blastHits = hits;

		float pd = ModServerConfig.f(ModServerConfig.HANDSHAKE_PLAYER_DAMAGE);
		int ph = 0, rh = 0;
		// Player damage only when enabled and positive. The two robots and their passengers are
		// exempt, as are spectators and players in other levels; this source has no player credit.
		if (ModServerConfig.HANDSHAKE_BLAST_HITS_PLAYERS.get() && pd > 0) {
			java.util.Set<Entity> safe = new java.util.HashSet<>();
			safe.add(s.hamster); safe.add(s.speaker);
			safe.addAll(s.hamster.m_20197_()); safe.addAll(s.speaker.m_20197_());
			net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(s.blastAt, s.blastAt).m_82400_(radius);
			net.minecraft.world.damagesource.DamageSource pds =
					ModDamageTypes.source(s.level, ModDamageTypes.HANDSHAKE_STRIKE, src, null);
			java.util.Set<Player> cands = new java.util.LinkedHashSet<>(s.level.m_6907_());
			if (com.melvazo.hamstermod.event.Cutscenes.testIncludeFakePlayers)
				cands.addAll(com.melvazo.hamstermod.event.Cutscenes.testExtraPlayers);
			for (Player pl : cands) {
				if (pl.m_9236_() != s.level || safe.contains(pl) || pl.m_5833_()) continue;
				if (pl.m_20238_(s.blastAt) > radius * radius) continue;
				// Protection is lifted first so the cutscene does not block the blast damage.
				if (pl instanceof ServerPlayer sp) com.melvazo.hamstermod.event.Cutscenes.unprotect(sp);
				pl.f_19802_ = 0;
				if (pl.m_6469_(pds, pd)) ph++;
			}
			// Other robots in range take the player damage amount with the presser-credited
			// source.
			for (HamsterRobot robot : s.level.m_45976_(HamsterRobot.class, box)) {
				if (safe.contains(robot) || !robot.m_6084_()) continue;
				if (robot.m_20238_(s.blastAt) > radius * radius) continue;
				robot.f_19802_ = 0;
				if (robot.m_6469_(ds, pd)) rh++;
			}
		}

		s.blastPlayerHits = ph;
		s.blastRobotHits = rh;
		// The visual radius is capped at 32 regardless of the damage radius.
		ModNetwork.sendBigBlast(s.level, s.blastAt, (float) Math.min(radius, 32.0),
				BLAST_VISUAL_TICKS);
		ModSounds.play(s.level, s.blastAt.f_82479_, s.blastAt.f_82480_, s.blastAt.f_82481_, ModSounds.SPEAKER_BIG_BLAST.get(),
				SoundSource.NEUTRAL, 4f, 0.85f);
		ModSounds.play(s.level, s.blastAt.f_82479_, s.blastAt.f_82480_, s.blastAt.f_82481_, SoundEvents.f_11913_,
				SoundSource.NEUTRAL, 4f, 0.6f);

		double r = Cutscenes.viewerRange() + radius;
		ModNetwork.sendShake(s.level, s.blastAt, r, 1.3f, BLAST_SHAKE_TICKS);

		for (ServerPlayer p : near(s, r)) {
			ModNetwork.sendHandshake(p, new HandshakeFxPacket(2,
					s.hamster.m_19879_(), s.speaker.m_19879_(), 30, s.blastAt.f_82479_, s.blastAt.f_82480_,
					s.blastAt.f_82481_, s.fwdYaw));
		}

		ModLog.event("[handshake] blast at {} radius {}: {} mob(s), {} player(s), {} other robot(s) hit",
				s.blastAt, radius, hits, ph, rh);
		emit(s, "blast");
	}

	/**
	 * Discards every craft and forgets its UUID; safe to call repeatedly since the list is
	 * cleared.
	 */
	private static void removeFleet(Strike s) {
		for (StrikeCraft c : s.craft) {
			CRAFT.remove(c.m_20148_());
			c.m_146870_();
		}
		s.craft.clear();
	}

	/**
	 * Heals every living robot within viewer range of center to full, not just the two taking
	 * part, and tells nearby real players.
	 */
	public static int healRobots(Strike s) {
		double r = Cutscenes.viewerRange();
		int n = 0;
		for (HamsterRobot robot : s.level.m_45976_(HamsterRobot.class,
				new net.minecraft.world.phys.AABB(s.center, s.center).m_82400_(r))) {
			if (!robot.m_6084_() || robot.m_20238_(s.center) > r * r) continue;
			robot.m_21153_(robot.m_21233_());
			n++;
		}
		for (ServerPlayer p : near(s, r)) {
			if (p instanceof net.minecraftforge.common.util.FakePlayer) continue;
			p.m_5661_(Component.m_237115_(
					"message.hamstermod.handshake.healed"), true);
		}
		emit(s, "heal");
		emit(s, "end");
		ModLog.event("[handshake] ended: {} robot(s) repaired", n);
		return n;
	}

	/**
	 * Called after the final tick: removes leftovers and sends packet type 3 to end client
	 * effects.
	 */
	private static void cleanup(Strike s) {
		removeFleet(s);
		removeProp(s);
		for (ServerPlayer p : near(s, Cutscenes.viewerRange() + 64)) {
			ModNetwork.sendHandshake(p, new HandshakeFxPacket(3,
					s.hamster.m_19879_(), s.speaker.m_19879_(), 0, s.center.f_82479_, s.center.f_82480_,
					s.center.f_82481_, s.fwdYaw));
		}
	}

	/**
	 * Lets a viewer leave a running first act early; the two robots' pilots cannot skip, and a
	 * strike past the cinematic is ignored.
	 */
	public static void skipped(ServerPlayer p, int robotId) {
		for (Strike s : STRIKES) {
			if (s.hamster.m_19879_() != robotId && s.speaker.m_19879_() != robotId)
				continue;
			if (!s.cinematic() || (s.hamster.getDriver() == p || s.speaker.getDriver() == p))
				continue;
			Cutscenes.unprotect(p);
			ModLog.event("[handshake] {} skipped the cinematic", p.m_7755_().getString());
		}
	}


	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onMobAttack(net.minecraftforge.event.entity.living.LivingAttackEvent e) {
		LivingEntity target = e.getEntity();
		if (STRIKES.isEmpty() || target.m_9236_().f_46443_) return;
		if (!(target instanceof Player) && !(target instanceof HamsterRobot)) return;
		if (mobShielded(target, e.getSource())) e.setCanceled(true);
	}

	public static boolean mobShielded(LivingEntity target, net.minecraft.world.damagesource.DamageSource src) {
		// Robots, strike craft and non-mob sources never count, and the strike's own damage type
		// always passes.
		Entity att = src.m_7639_();
		if (!(att instanceof net.minecraft.world.entity.Mob) ||
				att instanceof HamsterRobot || att instanceof StrikeCraft)
			return false;
		if (src.m_276093_(ModDamageTypes.HANDSHAKE_STRIKE)) return false;
		double r = Cutscenes.viewerRange();
		for (Strike s : STRIKES) {
			if (s.level == target.m_9236_() && target.m_20238_(s.center) <= r * r) return true;
		}
		return false;
	}

	@SubscribeEvent
	public static void onJoin(net.minecraftforge.event.entity.EntityJoinLevelEvent e) {
		if (e.getLevel().f_46443_) return;
		// A tagged prop that is not registered in CRAFT, such as one reloaded from disk, is
		// refused.
		if (!e.getEntity().m_19880_().contains(PROP_TAG)) return;
		if (!CRAFT.contains(e.getEntity().m_20148_())) e.setCanceled(true);
	}

	/**
	 * Removes spawned entities and forgets all strikes, cooldowns and spawned UUIDs.
	 */
	@SubscribeEvent
	public static void onStopping(net.minecraftforge.event.server.ServerStoppingEvent e) {
		for (Strike s : STRIKES) {
			removeFleet(s);
			removeProp(s);
		}
		STRIKES.clear();
		READY.clear();
		CRAFT.clear();
	}


	/**
	 * Stops strikes and removes their entities but keeps cooldowns and the tap hook.
	 */
	public static void abortForTests() {
		for (Strike s : STRIKES) {
			removeFleet(s);
			removeProp(s);
		}
		STRIKES.clear();
	}

	/**
	 * Like abortForTests, but also clears cooldowns and the tap hook.
	 */
	public static void resetForTests() {
		for (Strike s : STRIKES) {
			removeFleet(s);
			removeProp(s);
		}
		STRIKES.clear();
		READY.clear();
		tap = null;
	}
}
