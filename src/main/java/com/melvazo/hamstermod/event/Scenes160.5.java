package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.HamsterMod;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.KingZombie2;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Scenes160 {
    private static final List<Scene> ACTIVE = new ArrayList<>();

    /**
     * Финишер Кинга: игрок прыгает на Кинга, прижимает его и бьёт раунды
     * QTE; верные роботы игрока бьют вместе с ним.
     */
    public static final class King2FinishScene extends Scene {
        public final KingZombie2 king;
        public final ServerPlayer player;
        private Vec3 base;
        private float yaw;
        public int punches;
        public int round;
        public int okRounds;

        /** Роботы игрока, бьющие прижатого Кинга (не больше четырёх). */
        private final List<HamsterRobot> fighters = new ArrayList<>();

        /** Собрать робота, на котором сидит игрок, и живых целых роботов
         *  игрока в радиусе 32 блоков. */
        private void gatherFighters() {
            if (player.m_20202_() instanceof HamsterRobot mine) fighters.add(mine);
            for (HamsterRobot r : level.m_6443_(HamsterRobot.class, king.m_20191_().m_82400_(32),
                    r -> r.m_6084_() && player.m_20148_().equals(r.getOwner())
                            && !fighters.contains(r) && !r.isBroken())) {
                if (fighters.size() >= 4) break;
                fighters.add(r);
            }
            for (HamsterRobot r : fighters) lock(r);
            HamsterMod.LOGGER.info("[king2] finisher: {} robot(s) punch the pinned King",
                    fighters.size());
        }

        /** Расставить роботов веером перед лицом Кинга: один — по оси,
         *  несколько — в секторе ±50°. */
        private void placeFighters(int punchingIdx) {
            if (fighters.isEmpty()) return;
            Vec3 face = king.pinnedFace();
            int n = fighters.size();
            for (int i = 0; i < n; i++) {
                HamsterRobot r = fighters.get(i);
                if (!r.m_6084_()) continue;
                float ang = yaw + (n == 1 ? 0f : -50f + 100f * i / (n - 1));
                Vec3 dir = Vec3.m_82498_(0, ang);
                double reach = r.m_20205_() * 0.5 + 0.7;
                // присед под высоту лица Кинга и дистанция по длине удара
                if (r instanceof SpeakerHimsRobot ms) {
                    float crouch = SpeakerHimsRobot.crouchFor(face.f_82480_ - base.f_82480_);
                    ms.setCrouch(crouch);
                    reach = Math.max(SpeakerHimsRobot.fistReach(crouch) - 0.1, reach);
                }
                Vec3 at = new Vec3(face.f_82479_, base.f_82480_, face.f_82481_)
                        .m_82549_(dir.m_82490_(reach + (i == punchingIdx ? -0.18 : 0))); // «бьющий» — ближе
                hold(r, at, yawTo(at, face));
            }
        }
        private int phase, flurryLeft, phaseT;
        private boolean waiting;
        private int endT = -1; // тик начала финала

        King2FinishScene(ServerLevel level, KingZombie2 k, ServerPlayer p) {
            super(10, level, 640);
            this.king = k; this.player = p;
        }

        private Vec3 fwd() { return Vec3.m_82498_(0, yaw); }
        private Vec3 side() { Vec3 f = fwd(); return new Vec3(-f.f_82481_, 0, f.f_82479_); }

        /** Камера с фоллбеками: не в блоке и с прямой видимостью на цель. */
        private Vec3 cam(Vec3 want, Vec3 look) {
            Vec3 tidy = tidyCam(level, want, look);
            if (tidy != null) return tidy;
            if (level.m_8055_(BlockPos.m_274446_(want)).m_60795_() && sees(level, look, want)) return want;
            return clearView(level, look, want.m_82546_(look).m_82541_(), null,
                    new double[] { want.m_82554_(look), want.m_82554_(look) * 0.7, 3 });
        }

        /** Поставить игрока перед лицом Кинга, взглядом вниз на него. */
        private void placePlayer() {
            Vec3 face = king.pinnedFace();
            Vec3 at = face.m_82549_(fwd().m_82490_(1.3)).m_82520_(0, -0.35, 0);
            player.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
            float y = yawTo(at, face);
            player.m_146922_(y); player.m_5616_(y); player.m_146926_(55);
            player.m_20256_(Vec3.f_82478_); player.f_19789_ = 0;
        }

        /** Удар по Кингу: роботы (все при тяжёлом, иначе по очереди), руки
         *  игрока, кровь, звук, тряска и стадия трещины на лице. */
        private void punch(boolean big) {
            punches++;
            if (!fighters.isEmpty()) {
                int idx = punches % fighters.size();
                for (int i = 0; i < fighters.size(); i++)
                    if (big || i == idx) fighters.get(i).cinematicPunch(big ? 8 : 4);
                placeFighters(big ? -1 : idx); // бьющий подходит вплотную
            }
            player.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
            if (punches % 2 == 0)
                player.m_21011_(net.minecraft.world.InteractionHand.OFF_HAND, true);
            Vec3 face = king.pinnedFace();
            king.bloodBurst(level, big ? 18 : 5);
            // случайный питч, чтобы удары не звучали одинаково
            float pitch = 0.8f + level.f_46441_.m_188501_() * 0.4f;
            ModSounds.punch(level, face.f_82479_, face.f_82480_, face.f_82481_, big, pitch);
            if (big) {
                sound(face, SoundEvents.f_11668_, 0.8f, 0.5f);
                shake(0.55f, 8);
            } else if (punches % 3 == 0) shake(0.15f, 3);
            king.setFaceStage(Math.min(3, punches / 26));
            if (punches % 6 == 0) fx(ParticleTypes.f_123797_, face, 6, 0.3, 0.3);
        }

        /** Ракурс раунда: четыре точки по кругу вокруг лица Кинга. */
        private void angle(int r) {
            Vec3 face = king.pinnedFace();
            Vec3 f = fwd();
            Vec3 sd = side();
            Vec3 want = switch (r % 4) {
                case 0 -> face.m_82549_(sd.m_82490_(3.2)).m_82520_(0, 0.6, 0);
                case 1 -> face.m_82549_(f.m_82490_(3.4)).m_82549_(sd.m_82490_(-1.2)).m_82520_(0, 2.4, 0);
                case 2 -> face.m_82520_(0, 5.5, 0).m_82549_(f.m_82490_(0.4));
                default -> face.m_82549_(f.m_82490_(-2.2)).m_82549_(sd.m_82490_(-2.0)).m_82520_(0, 0.5, 0);
            };
            // с роботами вокруг Кинга камера отходит дальше и выше
            if (!fighters.isEmpty()) {
                Vec3 out = want.m_82546_(face).m_82542_(1, 0, 1).m_82541_();
                want = face.m_82549_(out.m_82490_(7.5)).m_82520_(0, 4.0, 0);
            }
            fixedAt(cam(want, face), face.m_82520_(0, 0.3, 0));
        }

        @Override boolean tick() {
            if (!king.m_6084_()) return false;
            int t = this.t;
            if (t == 0) {
                base = king.m_20182_();
                yaw = player != null ? yawTo(base, player.m_20182_()) : king.m_146908_();
                lock(king);
                king.setJet(false);
                king.m_20242_(false); // вернуть гравитацию
                Vec3 look = base.m_82520_(0, 3, 0);
                fixedAt(cam(base.m_82549_(side().m_82490_(11)).m_82520_(0, 2.5, 0), look), look);
                text("cinematic.hamstermod.king2.finish", 0, 40);
                sound(base, ModSounds.KING2_ROAR.get(), 2.5f, 0.7f);
                emit("start");
            }
            hold(king, base, yaw);
            // игрок пропал или умер: после 30-го тика всё равно доигрываем финал
            if (player.m_213877_() || !player.m_6084_()) return t >= 30 ? endPhase(t) : false;
            if (t < 18) {
                if (player.m_20202_() instanceof HamsterRobot) return true;
                // прыжок игрока дугой на Кинга
                Vec3 from = base.m_82549_(fwd().m_82490_(5));
                Vec3 to = base.m_82549_(fwd().m_82490_(1.6)).m_82520_(0, 3.5, 0);
                double k = ease(t / 17.0);
                Vec3 p = lerp(from, to, k).m_82520_(0, Math.sin(k * Math.PI) * 2.0, 0);
                player.m_6021_(p.f_82479_, p.f_82480_, p.f_82481_);
                player.m_146922_(yaw + 180); // смотрит на Кинга, пока летит
                if (t == 4) sound(base, SoundEvents.f_12317_, 1.5f, 0.6f);
                return true;
            }
            if (t == 18) { // Кинг прижат
                king.setPinned(true);
                gatherFighters();
                placePlayer();
                placeFighters(-1);
                fx(ParticleTypes.f_123813_, base.m_82549_(fwd().m_82490_(-2.5)), 6, 2.0, 0);
                fx(ParticleTypes.f_123755_, base.m_82549_(fwd().m_82490_(-2.5)), 40, 3.0, 0.05);
                fx(new BlockParticleOption(ParticleTypes.f_123794_,
                        level.m_8055_(BlockPos.m_274446_(base).m_7495_())),
                        base.m_82549_(fwd().m_82490_(-2.5)), 60, 2.5, 0.2);
                sound(base, SoundEvents.f_11913_, 2.0f, 0.5f);
                sound(base, SoundEvents.f_11668_, 1.5f, 0.4f);
                shake(0.9f, 18);
                flash(4, 0.35f);
                Vec3 look = king.pinnedFace();
                fixedAt(cam(look.m_82549_(side().m_82490_(7)).m_82520_(0, 5, 0), look), look);
                text("cinematic.hamstermod.king2.pinned", 1, 40);
                emit("slam");
                phase = 1; phaseT = 0;
                return true;
            }
            if (!(player.m_20202_() instanceof HamsterRobot)) placePlayer();
            if (punches == 0 || phase == 1) placeFighters(-1);
            phaseT++;
            switch (phase) {
                case 1 -> { // раунд QTE
                    if (!waiting && phaseT >= 10) {
                        waiting = true;
                        angle(round);
                        int r = round;
                        King2Qte.start(player, r, 5, 1, ok -> {
                            waiting = false;
                            if (ok) okRounds++;
                            this.flurryLeft = ok ? 24 : 19;
                            punch(true);
                            phase = 2; phaseT = 0;
                        });
                    }
                }
                case 2 -> { // серия ударов каждые 2 тика
                    if (phaseT % 2 == 0 && flurryLeft > 0) { flurryLeft--; punch(false); }
                    if (flurryLeft <= 0 && phaseT > 4) {
                        round++;
                        phase = round >= 5 ? 3 : 1; phaseT = 0;
                    }
                }
                default -> { return endPhase(t); }
            }
            return true;
        }

        private boolean endPhase(int t) {
            if (endT < 0) {
                endT = t;
                Vec3 face = king.pinnedFace();
                fixedAt(cam(face.m_82549_(side().m_82490_(fighters.isEmpty() ? 4.5 : 7.5))
                        .m_82520_(0, fighters.isEmpty() ? 1.0 : 4.0, 0), face), face);
            }
            int k = t - endT;
            if (k == 12) {
                punch(true); punch(true); // добивание по лицу
                flash(6, 0.5f);
                shake(1.0f, 24);
                text("cinematic.hamstermod.king2.defeated", 2, 60);
                emit("final punches=" + punches);
            }
            if (k == 20) {
                letDie(king);
                king.finishKill(player);
                emit("dead");
            }
            return k < 70;
        }

        @Override void finish() {
            letDie(king);
            if (king.m_6084_()) king.finishKill(player.m_6084_() ? player : null); // страховка
            for (HamsterRobot r : fighters) {
                release(r);
                if (r instanceof SpeakerHimsRobot ms) ms.setCrouch(0);
            }
            if (player.m_6084_() && !(player.m_20202_() instanceof HamsterRobot)) {
                Vec3 at = base == null ? player.m_20182_() : base.m_82549_(fwd().m_82490_(3));
                player.m_6021_(at.f_82479_, at.f_82480_ + 0.2, at.f_82481_);
                player.f_19789_ = 0;
            }
        }
    }
    static final net.minecraft.core.particles.DustParticleOptions BLOOD_RED =
            new net.minecraft.core.particles.DustParticleOptions(new Vector3f(0.78f, 0, 0.02f), 1.4f);
    static final net.minecraft.core.particles.DustParticleOptions GLOW_RED =
            new net.minecraft.core.particles.DustParticleOptions(new Vector3f(1f, 0.05f, 0.08f), 1.6f);

    static final double BIG_CAM = 2.0;   // во сколько раз камера дальше желаемой точки

    public static final int LAZER_TICKS = 240;     // 12 с
    public static final int LZ_FIRE      = 40;
    public static final int LZ_BACK      = 95;
    public static final int LZ_BACK_END  = 120;
    public static final int LZ_THROW     = 125;
    public static final int LZ_IMPACT    = 150;

    public static final int LAZER_REQUEST_TICKS = 200;

    public static boolean startMiniDeath(SpeakerHimsRobot ms, ServerPlayer owner) {
        if (!(ms.m_9236_() instanceof ServerLevel level)) return false;
        var s = new MiniDeathScene(level, ms, owner);
        begin(s, ms, owner instanceof FakePlayer ? owner : null, owner.m_20148_(), ms, null);
        join(s, owner);
        return true;
    }

    /** Открыть окно ожидания в сцене смерти этого робота на {@code ticks} тиков. */
    static void miniDeathWindow(SpeakerHimsRobot ms, int ticks) {
        for (Scene s : ACTIVE) {
            if (s instanceof MiniDeathScene d && d.mini == ms) {
                d.windowUntil = s.t + ticks;
                d.emit("window");
            }
        }
    }

    /** Закрыть сцены смерти, чья точка ближе 2 блоков к {@code at}. */
    static void endMiniDeath(Vec3 at) {
        for (var s : new java.util.ArrayList<>(ACTIVE))
            if (s instanceof MiniDeathScene d && d.spot != null && d.spot.m_82554_(at) < 2)
            {
                d.handover = true;
                end(s);
            }
    }

    /** Дальний план: перебор высоты, угла и дистанции, пока камера не окажется
     *  в воздухе, с видимостью на цель и без актёров на луче. */
    static Vec3 bigCam(ServerLevel l, Vec3 want, Vec3 look, net.minecraft.world.phys.AABB a,
            @Nullable net.minecraft.world.phys.AABB b) {
        Vec3 off = want.m_82546_(look);
        double d = Math.max(3.0, off.m_82553_());   // не ближе 3 блоков
        Vec3 dir = off.m_82541_();
        for (double up : new double[] { 0, 1.0, 2.5, 4.0, 6.0 })
            for (double ang : new double[] { 0, 20, -20, 40, -40, 65, -65, 90, -90 })
                for (double sc : new double[] { 1.0, 1.3, 1.6 }) {
                    Vec3 c = look.m_82549_(dir.m_82524_((float) Math.toRadians(ang)).m_82490_(d * sc))
                            .m_82520_(0, up, 0);
                    if (actorOk(c, look, a) && actorOk(c, look, b)
                            && l.m_8055_(BlockPos.m_274446_(c)).m_60795_() && sees(l, look, c))
                        return c;
                }
        Vec3 tidy = tidyCam(l, want, look);
        return tidy != null ? tidy : want.m_82520_(0, a.m_82376_(), 0); // последний резерв: выше на рост актёра
    }

    private static boolean actorOk(Vec3 c, Vec3 look, @Nullable net.minecraft.world.phys.AABB e) {
        if (e == null) return true;
        var box = e.m_82400_(0.5);
        if (box.m_82390_(c)) return false;                 // камера внутри актёра
        if (box.m_82390_(look)) return true;               // цель внутри актёра — луч не проверяем
        // луч от камеры к цели не должен проходить сквозь актёра
        return e.m_82400_(0.1).m_82371_(c, look).isEmpty();
    }


    /** Сцена смерти робота-спикера: наезды на лицо и, если открыто окно,
     *  ожидание до его конца. */
    public static final class MiniDeathScene extends Scene {
        public final SpeakerHimsRobot mini;
        final ServerPlayer owner;
        Vec3 spot, face, fwd;
        int windowUntil = -1;   // тик конца окна ожидания, -1 — окна нет
        boolean handover;

        MiniDeathScene(ServerLevel level, SpeakerHimsRobot m, ServerPlayer owner) {
            super(12, level, 300);
            this.mini = m;
            this.owner = owner;
        }

        /** Камера вдвое дальше желаемой, с проверкой робота и его обидчика. */
        private Vec3 cam(Vec3 want, Vec3 look) {
            want = look.m_82549_(want.m_82546_(look).m_82490_(BIG_CAM));
            return bigCam(level, want, look, mini.m_20191_(),
                    mini.m_21188_() != null ? mini.m_21188_().m_20191_() : null);
        }

        @Override boolean tick() {
            int t = this.t;
            if (t == 0) {
                mini.f_20883_ = mini.m_146908_();
                mini.f_20884_ = mini.f_20883_;   // тело по направлению взгляда
                spot = mini.m_20182_();
                face = mini.visorPos();
                fwd = Vec3.m_82498_(0, mini.m_146908_());
                fixedAt(cam(face.m_82549_(fwd.m_82490_(3.2)).m_82520_(0, 0.25, 0), face), face);
                sound(face, ModSounds.RAGE_HEARTBEAT.get(), 1.2f, 0.7f);
                text("cinematic.hamstermod.minideath.face", 0, 30);
                emit("black");
            }
            if (t == 4) glide(cam(face.m_82549_(fwd.m_82490_(1.9)).m_82520_(0, 0.1, 0), face), face); // наезд ближе к лицу
            if (t == 34) {
                glide(cam(face.m_82549_(fwd.m_82490_(2.4))
                        .m_82549_(Vec3.m_82498_(0, mini.m_146908_() + 90).m_82490_(0.9))
                        .m_82520_(0, 0.1, 0), face), face);
                flash(3, 0.12f); shake(0.15f, 6);
                sound(face, ModSounds.KING2_GOGGLES.get(), 1.2f, 0.6f);
                emit("star");
            }
            if (t == 10) { // крупный план глаза
                Vec3 eye = face.m_82549_(fwd.m_82490_(0.2))
                        .m_82549_(Vec3.m_82498_(0, mini.m_146908_() + 90).m_82490_(0.5))
                        .m_82520_(0, -0.5, 0);
                glide(cam(eye.m_82549_(fwd.m_82490_(1.3)), eye), eye);
                text("cinematic.hamstermod.minideath.tear", 0, 24);
                emit("tear");
            }
            if (t == 60) {
                Vec3 mid = spot.m_82520_(0, mini.m_20206_() * 0.4, 0);
                glide(cam(mid.m_82549_(fwd.m_82490_(4.5))
                        .m_82549_(Vec3.m_82498_(0, mini.m_146908_() + 90).m_82490_(1.5))
                        .m_82520_(0, 1.2, 0), mid), mid);
                sound(spot, ModSounds.MINI_SPEAKER_DEATH.get(), 1.0f, 0.75f);
                emit("fade");
            }
            if (windowUntil < 0 && t > 105) return false;
            if (windowUntil >= 0) {
                if (t == windowUntil - 200) {
                    Vec3 mid = spot.m_82520_(0, mini.m_20206_() * 0.4, 0);
                    glide(cam(mid.m_82549_(fwd.m_82490_(6.5)).m_82520_(0, 2.4, 0), mid), mid);
                    text("cinematic.hamstermod.minideath.wait", 0, 60);
                }
                if (t % 4 == 0) fx(GLOW_RED, spot.m_82520_(0, 0.4, 0), 2, 0.35, 0.01);
                if (t % 20 == 0) sound(spot, ModSounds.RAGE_HEARTBEAT.get(), 0.8f, 0.6f);
                return t < windowUntil;
            }
            return true;
        }
    }


    public static boolean startRevenge(SpeakerHimsRobot mini, LivingEntity target,
            @Nullable ServerPlayer owner) { return startRevenge(mini, target, owner, false); }

    public static boolean startRevenge(SpeakerHimsRobot mini, LivingEntity target,
            @Nullable ServerPlayer owner, boolean survive) {
        if (!(mini.m_9236_() instanceof ServerLevel level)) return false;
        if (target instanceof Player) return false;
        // робот уже занят или в мире идёт другой ролик
        if (busy(mini) || cinematicRunning(level)) return false;
        var s = new RevengeScene(level, mini, target);
        s.survive = survive;
        begin(s, mini, owner instanceof FakePlayer ? owner : null,
                owner == null ? null : owner.m_20148_(), mini, target);
        s.lock(mini); s.keepAlive(mini); s.lock(target); s.keepAlive(target);
        goGlobal(s);
        mini.setRevTarget(target);
        return true;
    }

    /** Тики ударов в сцене мести. */
    public static java.util.List<Integer> revengePunchTimes() {
        java.util.List<Integer> out = new java.util.ArrayList<>();
        double t = 96;
        while (t < 226) {                        // удары учащаются: интервал от 10 тиков до 1
            out.add((int) t);
            double k = (t - 96) / 130.0;
            t += Math.max(1.0, 10.0 - 9.0 * Math.sqrt(k) * 1.4);
        }
        // затем интервал снова растёт, до 11 тиков
        double gap = 1.0;
        while (t < 274) {
            out.add((int) t);
            gap = Math.min(11.0, gap * 1.1);
            t += gap;
        }
        return out;
    }

}
