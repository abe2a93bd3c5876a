package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.HamsterMod;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.KingZombie2;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.entity.MiniSpeakerHimsRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Scenes160 {

    public enum Result {
        STARTED, DISABLED, COOLDOWN, NO_TARGET, BUSY, ALREADY, NOT_PILOT
    }

    static final DustParticleOptions BLOOD_RED = new DustParticleOptions(
            new Vector3f(0.78f, 0.0f, 0.02f), 1.4f);
    static final DustParticleOptions GLOW_RED = new DustParticleOptions(
            new Vector3f(1.0f, 0.05f, 0.08f), 1.6f);

    // ══════════════════════════════════════════════════════════════════════
    //  HIMS'S REVENGE
    // ══════════════════════════════════════════════════════════════════════

    public static final class RevengeScene extends Scene {
        public final SpeakerHimsRobot mini;
        public final LivingEntity target;
        /** When set, the robot vanishes after the scene instead of dying. */
        boolean survive;
        Vec3 kFace, kSide;
        static final double ARM_OFF = 1.15;

        Vec3 lk(Vec3 v) { return king && kFace != null ? kFace.m_82549_(kSide.m_82490_(0.7)).m_82520_(0, 0.5, 0) : v; }

        private Vec3 base;
        private float yaw;
        private Vec3 pinAt;
        private Vec3 standAt;
        private float pinYaw;
        private final Set<Integer> punchAt = new HashSet<>();
        public int punches;
        public final List<Integer> gaps = new ArrayList<>();
        private int lastPunch = -1;
        private boolean king; // the victim is a KingZombie2
        boolean aborted;

        RevengeScene(ServerLevel level, SpeakerHimsRobot m, LivingEntity target) {
            super(11, level, 4 * 82);
            this.mini = m;
            this.target = target;
            punchAt.addAll(revengePunchTimes());
            king = target instanceof KingZombie2;
        }

        private Vec3 cam(Vec3 want, Vec3 look) {
            // push the camera out to twice its distance from the look point
            want = look.m_82549_(want.m_82546_(look).m_82490_(2.0));
            if (king && kFace != null && t >= 4 * 24 && t < 4 * 75) {
                // king: frame the pinned face from a clamped distance, above and to the side
                double d = Mth.m_14008_(want.m_82554_(look) * 0.5, 2.4, 4.2);
                Vec3 sidePerp = new Vec3(-kSide.f_82481_, 0, kSide.f_82479_);
                return tidyCam(level, kFace.m_82549_(kSide.m_82490_(-d))
                        .m_82549_(sidePerp.m_82490_(d * 0.45)).m_82520_(0, d * 1.25, 0), kFace);
            }
            return bigCam(level, want, look,
                    mini.m_6972_(mini.m_20089_()).m_20393_(standAt != null ? standAt : mini.m_20182_()),
                    target.m_20191_());
        }

        private Vec3 targetFace() {
            if (king) {
                return ((KingZombie2) target).pinnedFace();
            }
            return target.m_146892_();
        }

        @Override
        boolean tick() {
            if (!mini.m_6084_() && t < 4 * 72) {
                return false;
            }
            if (t > 3 * 100) {
                return !mini.m_213877_();
            }

            if (t == 0) {
                base = mini.m_20182_();
                yaw = yawTo(base, target.m_20182_());
                mini.setRevStage(1);
                mini.setRevPower(0.25f);
                Vec3 face = mini.visorPos();
                Vec3 f = Vec3.m_82498_(0, yaw);
                fixedAt(cam(face.m_82549_(f.m_82490_(4.2)).m_82520_(0, 0.4, 0), face), face);
                fx(GLOW_RED, base.m_82520_(0, 0.6, 0), 40, 0.4, 0.05);
                sound(base, ModSounds.MINI_SPEAKER_DEATH.get(), 1.4f, 1.3f);
                text("cinematic.hamstermod.revenge.see", 0, 34);
                emit("return");
            }

            if (t < 4 * 20 + 2) { // stand up, turn to face them, goggles red
                hold(mini, base, yaw);
                if (t == 4 * 1) {
                    Vec3 face = mini.visorPos();
                    glide(cam(face.m_82549_(Vec3.m_82498_(0, yaw).m_82490_(2.2)).m_82520_(0, 0.1, 0), face), face);
                }
                if (t == 4 * 10) { // stage 2
                    mini.setRevStage(2);
                    mini.setRevPower(0.55f);
                    flash(3, 0.15f);
                    sound(base, ModSounds.KING2_GOGGLES.get(), 1.4f, 0.7f);
                    emit("star");
                }
                if (t == 4 * 15) { // stage 3: rage
                    mini.setRevStage(3);
                    sound(base, ModSounds.ROBOT_RAGE_ROAR.get(), 2.2f, 1.25f);
                    fx(GLOW_RED, mini.visorPos(), 30, 0.4, 0.06);
                    shake(0.6f, 14);
                    flash(4, 0.25f);
                    text("cinematic.hamstermod.revenge.title", 2, 40);
                    // swing the camera round to the robot's side
                    Vec3 mid = base.m_82520_(0, mini.m_20206_() * 0.4, 0);
                    glide(cam(mid.m_82549_(Vec3.m_82498_(0, yaw + 35).m_82490_(5.0)).m_82520_(0, 0.5, 0), mid), mid);
                    emit("glow");
                }
                if (t >= 4 * 15 && t % 3 == 0) { // red glow around the body
                    fx(GLOW_RED, base.m_82520_(0, 0.6, 0), 3, 0.45, 0.02);
                }
                if (t == 4 * 19) {
                    sound(base, ModSounds.RAGE_HEARTBEAT.get(), 1.6f, 1.2f);
                }
                return true;
            }

            if (t == 4 * 20 + 2) { // teleport behind the target
                fx(GLOW_RED, base.m_82520_(0, 0.6, 0), 50, 0.5, 0.1);
                fx(ParticleTypes.f_123789_, base.m_82520_(0, 0.6, 0), 20, 0.4, 0.05);
                sound(base, SoundEvents.f_11852_, 1.4f, 0.6f);
                Vec3 tp = target.m_20182_();
                if (king) { // pin the king no higher than the ground below it
                    double gy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            Mth.m_14107_(tp.f_82479_), Mth.m_14107_(tp.f_82481_));
                    tp = new Vec3(tp.f_82479_, Math.min(tp.f_82480_, gy), tp.f_82481_);
                }
                pinAt = tp;
                pinYaw = target.m_146908_();
                // stand behind the target, clear of both bodies
                Vec3 back = Vec3.m_82498_(0, pinYaw).m_82490_(-(target.m_20205_() * 0.5
                        + mini.m_20205_() * 0.5 + 0.5));
                Vec3 behind = tp.m_82549_(back);
                standAt = behind;
                hold(mini, behind, yawTo(behind, tp));
                fx(GLOW_RED, behind.m_82520_(0, 0.6, 0), 50, 0.5, 0.1);
                sound(behind, SoundEvents.f_11852_, 1.4f, 0.8f);
                Vec3 look = tp.m_82520_(0, target.m_20206_() * 0.5, 0);
                fixedAt(cam(behind.m_82549_(back.m_82541_().m_82490_(2.0))
                        .m_82549_(Vec3.m_82498_(0, pinYaw + 90).m_82490_(5.5)).m_82520_(0, 1.4, 0), look), look);
                shake(0.35f, 8);
                emit("teleport");
                return true;
            }

            if (t < 4 * 22 + 2) { // hold the target in place until the pin
                hold(target, pinAt, pinYaw);
                return true;
            }

            if (t == 4 * 22 + 2) { // the pin
                if (king) {
                    ((KingZombie2) target).setPinned(true);
                }
                fx(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50493_.m_49966_()),
                        pinAt, 30, 0.8, 0.1);
                sound(pinAt, SoundEvents.f_11668_, 1.2f, 0.6f);
                shake(0.8f, 12);
                flash(3, 0.2f);
                text("cinematic.hamstermod.revenge.pin", 0, 30);
                emit("pin");
            }
            hold(target, pinAt, pinYaw); // keep the target pinned

            Vec3 face = targetFace();
            Vec3 fwdT = Vec3.m_82498_(0, pinYaw);
            // king: horizontal direction from the pin spot to the face; otherwise the target's facing
            Vec3 side = king ? face.m_82546_(pinAt).m_82542_(1, 0, 1).m_82541_() : fwdT;
            // crouch to the face's height
            float crouch = SpeakerHimsRobot.crouchFor(face.f_82480_ - pinAt.f_82480_);
            mini.setCrouch(crouch);
            double reach = SpeakerHimsRobot.fistReach(crouch);
            Vec3 perp0 = new Vec3(-side.f_82481_, 0, side.f_82479_);
            Vec3 perch = new Vec3(face.f_82479_, pinAt.f_82480_, face.f_82481_)
                    .m_82549_(side.m_82490_(Math.max(reach - 0.1, target.m_20205_() * 0.5 + 0.9)))
                    .m_82549_(perp0.m_82490_(-1.15));
            boolean punchNow = punchAt.contains(t);
            kFace = face;
            kSide = side;
            float faceYaw = yawTo(perch, perch.m_82546_(side));
            Vec3 lunge = punchNow ? face.m_82546_(perch).m_82541_().m_82490_(0.18) : Vec3.f_82478_;
            standAt = perch; // the camera frames the actual perch
            hold(mini, perch.m_82549_(lunge.m_82542_(1, 0, 1)), faceYaw);
            mini.m_146926_(0);
            Vec3 perp = perp0;
            double sz = king ? 1.3 : Math.max(1.0, target.m_20206_() / 2.0);
            Vec3 hit = face.m_82549_(side.m_82490_(0.5));
            if (t == 4 * 24) {
                Vec3 mid2 = lerp(face, mini.visorPos(), 0.35);
                fixedAt(cam(face.m_82549_(perp.m_82490_(1.9 * sz)).m_82549_(side.m_82490_(-0.6 * sz)).m_82520_(0, 0.4, 0), lk(mid2)), lk(mid2));
            }

            if (t == 4 * 32 + 2) {
                glide(cam(face.m_82549_(perp.m_82490_(1.2 * sz)).m_82549_(side.m_82490_(0.15 * sz)).m_82520_(0, 0.3, 0), lk(face)), lk(face));
            }
            if (t == 4 * 37 + 2) {
                Vec3 mf = mini.visorPos();
                Vec3 over = lerp(mf, hit, 0.55);
                fixedAt(cam(face.m_82549_(perp.m_82490_(1.6 * sz)).m_82549_(side.m_82490_(-0.9 * sz)).m_82520_(0, -0.1, 0), lk(over)), lk(over));
            }
            if (t == 4 * 56 + 2) {
                lerp(perch, face, 0.5);
                Vec3 w = lerp(face, mini.visorPos(), 0.4);
                fixedAt(cam(face.m_82549_(perp.m_82490_(2.4 * sz)).m_82549_(side.m_82490_(-0.7 * sz)).m_82520_(0, 0.6, 0), lk(w)), lk(w));
                emit("slowdown");
            }

            if (punchNow) {
                punches++;
                if (lastPunch >= 0) {
                    gaps.add(t - lastPunch);
                }
                int gap = lastPunch < 0 ? 8 : (t - lastPunch);
                lastPunch = t;
                mini.punch(Mth.m_14045_(gap, 2, 8));
                float pw = Math.min(1f, 0.55f + punches * 0.012f);
                mini.setRevPower(pw);
                target.f_19802_ = 0;
                target.m_21153_(Math.max(1f, target.m_21223_() - 1f));
                target.f_19802_ = 0;
                if (king) {
                    ((KingZombie2) target).setFaceStage(Math.min(3, 1 + punches / 12));
                }
                bleed(face, 1f);
                ModSounds.punch(level, face.f_82479_, face.f_82480_, face.f_82481_, false,
                        0.8f + 0.6f * Math.min(1f, 8f / Math.max(2, gap)) * 0.6f + random(0.15f));
                // fast punches only shake on every second hit
                if (gap > 4 || punches % 2 == 0) {
                    shake(0.12f + 0.3f * pw * (gap <= 4 ? 0.6f : 1f), 4);
                }
            }

            if (t == 4 * 68 + 2) { // final windup
                mini.visorPos();
                Vec3 w2 = lerp(face, mini.visorPos(), 0.35);
                fixedAt(cam(face.m_82549_(perp.m_82490_(1.5 * sz)).m_82549_(side.m_82490_(-0.9 * sz)).m_82520_(0, 0.3, 0), lk(w2)), lk(w2));
                mini.punch(18);
                mini.setRevPower(1f);
                sound(face, ModSounds.RAGE_HEARTBEAT.get(), 2.0f, 0.5f);
                text("cinematic.hamstermod.revenge.final", 0, 30);
                emit("final windup");
            }
            if (t == 3 * 96) { // final punch
                punches++;
                bleed(face, 3f);
                ModSounds.punch(level, face.f_82479_, face.f_82480_, face.f_82481_, true, 0.7f);
                sound(face, SoundEvents.f_11913_, 1.2f, 0.7f);
                fx(ParticleTypes.f_123813_, face, 2, 0.3, 0);
                shake(1f, 18);
                flash(5, 0.35f);
                letDie(target);
                release(target);
                if (king) {
                    ((KingZombie2) target).finishKill(pilotOrOwner());
                } else {
                    finishOff(target, level.m_269111_().m_269333_(mini), pilotOrOwner());
                }
                emit("final");
                HamsterMod.LOGGER.info("[revenge] final punch: {} punches on {}", punches, target.m_7755_().getString());
            }
            if (t == 3 * 100) { // back to the robot: vanish or die
                Vec3 mf = mini.visorPos();
                glide(cam(mf.m_82549_(Vec3.m_82498_(0, faceYaw).m_82490_(3.4)).m_82520_(0, 0.3, 0), mf), mf);
                letDie(mini);
                release(mini);
                mini.setRevStage(0);
                if (survive) {
                    mini.setCrouch(0f);
                    mini.setRevTarget(null);
                    mini.vanish();
                    emit("vanish");
                } else {
                    mini.m_21153_(0f);
                    mini.m_6667_(level.m_269111_().m_269264_());
                    emit("vanish");
                }
            }
            return true;
        }

        private float random(float amount) {
            return (level.f_46441_.m_188501_() - 0.5f) * 2f * amount;
        }

        @Nullable
        private Player pilotOrOwner() {
            Player p = pilotPlayer();
            return p != null ? p : (mini.getOwner() != null
                    ? level.m_46003_(mini.getOwner()) : null);
        }

        private void bleed(Vec3 face, float strength) {
            fx(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
                    face, (int) (10 * strength), 0.15 * strength, 0.12);
            fx(BLOOD_RED, face, (int) (8 * strength), 0.2 * strength, 0.05);
            fx(ParticleTypes.f_123797_, face, (int) (3 * strength), 0.2, 0.2);
        }

        @Override
        void finish() {
            letDie(target);
            if (king) {
                ((KingZombie2) target).setPinned(false);
            }
            if (target.m_6084_() && !events.contains("final") && !aborted) {
                release(target);
                if (king) {
                    ((KingZombie2) target).finishKill(pilotOrOwner());
                } else {
                    finishOff(target, level.m_269111_().m_269333_(mini), pilotOrOwner());
                }
            }
            if (mini.m_6084_() && mini.revStage() != 4) {
                letDie(mini);
                release(mini);
                mini.setRevStage(0);
                if (survive) {
                    mini.setCrouch(0f);
                    mini.setRevTarget(null);
                    mini.vanish();
                } else {
                    mini.m_21153_(0f);
                    mini.m_6667_(level.m_269111_().m_269264_());
                }
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  LAZER — two robots pair up for one beam
    // ══════════════════════════════════════════════════════════════════════

    public static final Map<UUID, LazerSelect> LAZER_SELECT = new HashMap<>();

    public static final class LazerRequest {
        public final MiniHamsterRobot from;
        public final MiniHamsterRobot to;
        public final Player starter;
        public final Player asked;
        public int left = 200;

        LazerRequest(MiniHamsterRobot from, MiniHamsterRobot to, Player starter, Player asked) {
            this.from = from;
            this.to = to;
            this.starter = starter;
            this.asked = asked;
        }
    }

    /** asked player → pending request waiting for their consent */
    public static final Map<UUID, LazerRequest> LAZER_PENDING = new HashMap<>();
    public static final int LAZER_SELECT_TICKS = 200;
    public static final int LAZER_MAX_CANDIDATES = 100;

    /** The nearest free robot of the other kind (speaker vs. non-speaker) within range. */
    @Nullable
    public static MiniHamsterRobot lazerPartner(MiniHamsterRobot r) {
        double range = ModServerConfig.get(ModServerConfig.LAZER_PARTNER_RANGE);
        boolean speaker = r instanceof MiniSpeakerHimsRobot;
        MiniHamsterRobot best = null;
        for (MiniHamsterRobot o : r.m_9236_().m_45976_(MiniHamsterRobot.class, r.m_20191_().m_82400_(range))) {
            if (o != r && o.m_6084_() && o instanceof MiniSpeakerHimsRobot != speaker && o.m_20270_(r) <= range
                    && !busy(o) && !o.isBroken() && (best == null || o.m_20280_(r) < best.m_20280_(r))) {
                best = o;
            }
        }
        return best;
    }

    public static Result tryLazer(MiniHamsterRobot r, Player driver) {
        if (r.m_9236_() instanceof ServerLevel level) {
            if (!ModServerConfig.b(ModServerConfig.LAZER_ENABLED)) {
                say(driver, "message.hamstermod.v160.disabled");
                return Result.DISABLED;
            }
            if (busy(r)) {
                return Result.BUSY;
            }
            if (LAZER_SELECT.containsKey(driver.m_20148_())) {
                return Result.BUSY;
            }
            long now = level.m_46467_();
            MiniHamsterRobot o = lazerPartner(r);
            if (o == null) {
                double range = ModServerConfig.get(ModServerConfig.LAZER_PARTNER_RANGE);
                say(driver, "message.hamstermod.lazer.no_partner", (int) Math.round(range));
                return Result.NO_TARGET;
            }
            long ready = Math.max(r.lazerReadyAt, o.lazerReadyAt);
            if (ready > now) {
                say(driver, "message.hamstermod.v160.cooldown", (ready - now + 19L) / 20L);
                return Result.COOLDOWN;
            }
            if (lazerCandidates(r, driver).isEmpty()) {
                say(driver, "message.hamstermod.v160.no_target");
                return Result.NO_TARGET;
            }
            Player other = o.getDriver();
            // another player drives the partner and the starter doesn't own it: ask them first
            boolean needsConsent = other != null && other != driver && !driver.m_20148_().equals(o.getOwner());
            if (needsConsent) {
                LAZER_PENDING.put(other.m_20148_(), new LazerRequest(r, o, driver, other));
                other.m_5661_(Component.m_237110_("message.hamstermod.lazer.prompt",
                        driver.m_7755_(), Component.m_237117_("key.hamstermod.heli_descend"))
                        .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), false);
                say(driver, "message.hamstermod.lazer.waiting", other.m_7755_());
                return Result.BUSY;
            }
            return beginLazerSelect(level, r, o, driver, other) ? Result.STARTED : Result.BUSY;
        }
        return Result.NOT_PILOT;
    }

    public static boolean acceptLazer(Player p) {
        LazerRequest q = LAZER_PENDING.remove(p.m_20148_());
        if (q != null && q.from.m_9236_() instanceof ServerLevel level
                && (q.from.m_6084_() && q.to.m_6084_() && q.to.getDriver() == p)) {
            // the starter must still be driving the robot they asked from
            Player starter = q.from.getDriver() == q.starter ? q.starter : null;
            if (starter != null && !busy(q.from) && !busy(q.to)) {
                return beginLazerSelect(level, q.from, q.to, starter, p);
            }
            return false;
        }
        return false;
    }
}
