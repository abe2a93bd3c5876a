package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.ModDamageTypes;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.network.ModNetwork;
import com.melvazo.hamstermod.network.Scene160Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Scenes160 {

    /* ==================================================================
       CLIENT-TARAF DURUM
       ================================================================== */
    public static final class Client {
        public static final Set<Integer> FLYING = Collections.synchronizedSet(new HashSet<>());
        public static boolean flying(Entity e) { return FLYING.contains(e.m_19879_()); }
    }

    /* ==================================================================
       LAZER SAVAŞI — iki robot ışınlarını merkezde bir kürede toplar,
       küre hedefe fırlatılır.
       ================================================================== */

    /** Bekleyen lazer davetleri. */
    public static final class LazerRequest {
        public final MiniHamsterRobot from;
        public final MiniHamsterRobot to;
        public final Player starter;
        public final Player asked;
        public int left = 200;
        LazerRequest(MiniHamsterRobot from, MiniHamsterRobot to, Player starter, Player asked) {
            this.from = from; this.to = to; this.starter = starter; this.asked = asked;
        }
    }
    public static final Map<UUID, LazerRequest> LAZER_PENDING = new HashMap<>();

    /** Hedef seçimi — yakınlık sıralı aday düşmanlar. */
    public static final class LazerSelect {
        public final MiniHamsterRobot a, b;
        public final Player pilotA;
        @Nullable public final Player pilotB;
        public final List<Mob> candidates;
        public int left = 200;
        LazerSelect(MiniHamsterRobot a, MiniHamsterRobot b, Player pilotA,
                @Nullable Player pilotB, List<Mob> candidates) {
            this.a = a; this.b = b; this.pilotA = pilotA; this.pilotB = pilotB;
            this.candidates = candidates;
        }
    }
    public static final Map<UUID, LazerSelect> LAZER_SELECT = new HashMap<>();
    public static final int CLING_TICKS = 120;
    public static final int CLING_T = 25;
    public static final int CLING_BOOM_T = 100;

    /** Seçim listesi: 40 blok içindeki hedefler, yakınlık sıralı, en fazla 100. */
    public static List<Mob> lazerCandidates(MiniHamsterRobot r, Player driver) {
        List<Mob> out = new ArrayList<>(r.m_9236_().m_6443_(Mob.class,
                r.m_20191_().m_82400_(40.0),
                e -> isLazerBlastTarget(e) && e.m_20270_(r) <= 40.0
                        && (driver.m_142582_(e) || r.m_142582_(e))));
        out.sort(java.util.Comparator.comparingDouble(m -> m.m_20280_(r)));
        return out.size() > 100 ? new ArrayList<>(out.subList(0, 100)) : out;
    }

    /** Seçimi pilotA'nın ekranında aç. */
    static boolean beginLazerSelect(ServerLevel level, MiniHamsterRobot a, MiniHamsterRobot b,
            Player pilotA, @Nullable Player pilotB) {
        List<Mob> c = lazerCandidates(a, pilotA);
        if (c.isEmpty()) { say(pilotA, "message.hamstermod.v160.no_target"); return false; }
        LAZER_SELECT.put(pilotA.m_20148_(), new LazerSelect(a, b, pilotA, pilotB, c));
        if (pilotA instanceof ServerPlayer sp) for (int i = 0; i < c.size(); i++)
            ModNetwork.sendScene(sp, new Scene160Packet(9, 8, -1, c.get(i).m_19879_(), i,
                    200, 0, 0, 0, 0f, 0, ""));
        say(pilotA, "hud.hamstermod.lazer_pick", 10);
        if (pilotB != null && pilotB != pilotA)
            say(pilotB, "message.hamstermod.lazer.picking", pilotA.m_7755_());
        return true;
    }
    static void endLazerSelect(LazerSelect q) {
        if (q.pilotA instanceof ServerPlayer sp)
            ModNetwork.sendScene(sp, new Scene160Packet(10, 8, -1, -1, -1, 0,
                    0, 0, 0, 0f, 0, ""));
    }

    /** Seçimi uygula. */
    public static boolean pickLazer(Player p, int index) {
        LazerSelect q = LAZER_SELECT.remove(p.m_20148_());
        if (q == null) return false;
        endLazerSelect(q);
        if (index < 0 || index >= q.candidates.size()) {
            say(p, "message.hamstermod.lazer.cancelled"); return false;
        }
        Mob target = q.candidates.get(index);
        if (!(q.a.m_9236_() instanceof ServerLevel level)
                || !target.m_6084_() || !isLazerBlastTarget(target)
                || !q.a.m_6084_() || !q.b.m_6084_()
                || q.a.getDriver() != p || busy(q.a) || busy(q.b)) {
            say(p, "message.hamstermod.lazer.cancelled"); return false;
        }
        Player pb = (q.pilotB != null && q.b.getDriver() == q.pilotB) ? q.pilotB : null;
        return startLazer(level, q.a, q.b, p, pb, target);
    }

    /** Davet zaman aşımları. */
    static void tickLazerRequests() {
        java.util.Iterator<Map.Entry<UUID, LazerRequest>> it = LAZER_PENDING.entrySet().iterator();
        while (it.hasNext()) {
            LazerRequest q = it.next().getValue();
            q.left--;
            if (q.left > 0 && q.left % 20 == 0 && q.asked.m_6084_())
                q.asked.m_5661_(Component.m_237110_("message.hamstermod.lazer.prompt_bar",
                        Component.m_237117_("key.hamstermod.heli_descend"), q.left / 20)
                        .m_130940_(net.minecraft.ChatFormatting.AQUA), true);
            if (q.left <= 0 || !q.from.m_6084_() || !q.to.m_6084_() || q.to.getDriver() != q.asked) {
                it.remove();
                say(q.starter, "message.hamstermod.lazer.declined", q.asked.m_7755_());
                say(q.asked, "message.hamstermod.lazer.cancelled");
            }
        }
    }

    /** Lazer hedefi: hem patlama hedefi hem sabitlenebilir olmalı. */
    public static boolean isLazerBlastTarget(Entity e) {
        return HandshakeStrike.isBlastTarget(e) && isPinTarget(e);
    }

    static boolean startLazer(ServerLevel level, MiniHamsterRobot a, MiniHamsterRobot b,
            Player pilotA, @Nullable Player pilotB, Mob target) {
        dismount(pilotA); dismount(pilotB);
        LazerScene s = new LazerScene(level, a, b, target, pilotB);
        begin(s, a, pilotA, a.getOwner(), a, b);
        // Sahneyi ikinci pilotun ekranında da oyna
        if (pilotB instanceof ServerPlayer sp && !s.audience.contains(sp)) {
            s.audience.add(sp);
            Cutscenes.protect(sp, s.total + 20);
            ModNetwork.sendScene(sp, new Scene160Packet(0, s.type, s.id,
                    a.m_19879_(), b.m_19879_(), s.total,
                    a.m_20185_(), a.m_20186_(), a.m_20189_(), a.m_146908_(), 0, ""));
        }
        s.lock(a); s.lock(b);
        long ready = level.m_46467_() + 240L + ModServerConfig.i(ModServerConfig.LAZER_COOLDOWN);
        a.lazerReadyAt = ready;
        b.lazerReadyAt = ready;
        return true;
    }

    public static final class LazerScene extends Scene {
        public final MiniHamsterRobot a, b;
        public final Mob target;
        @Nullable final Player pilotB;
        private Vec3 center = Vec3.f_82478_;
        private Vec3 fwd = Vec3.f_82478_, side = Vec3.f_82478_;
        private float yaw;
        public Vec3 orb = Vec3.f_82478_;
        public Vec3 impact = Vec3.f_82478_;
        public int hits;
        public int beamsA, beamsB;
        public double orbRadius;
        public float targetDealt;

        LazerScene(ServerLevel level, MiniHamsterRobot a, MiniHamsterRobot b, Mob target,
                @Nullable Player pilotB) {
            super(8, level, 240);
            this.a = a; this.b = b; this.target = target; this.pilotB = pilotB;
        }

        /** Robotun konumu: iki robot yan yana, geri çekilme payıyla, zemin hizasında. */
        private Vec3 seat(MiniHamsterRobot r, double back) {
            double sx = r == a ? 1.6 : -1.6;
            Vec3 p = center.m_82549_(side.m_82490_(sx)).m_82546_(fwd.m_82490_(back));
            return new Vec3(p.f_82479_, groundY(level, p.f_82479_, p.f_82481_, center.f_82480_), p.f_82481_);
        }

        private void sphereFx(Vec3 c, double r, int n) {
            for (int i = 0; i < n; i++) {
                double u = level.f_46441_.m_188500_() * 2 - 1;
                double th = level.f_46441_.m_188500_() * Math.PI * 2;
                double q = Math.sqrt(1 - u * u);
                Vec3 p = c.m_82520_(q * Math.cos(th) * r, u * r, q * Math.sin(th) * r);
                fx(i % 3 == 0 ? ParticleTypes.f_175830_ : ParticleTypes.f_123810_, p, 1, 0.02, 0.0);
            }
        }

        @Override
        boolean tick() {
            if (!a.m_6084_() || !b.m_6084_()) return false;
            int t = this.t;
            if (t == 0) {
                lock(a); lock(b); lock(target); keepAlive(target);
                Client.FLYING.add(a.m_19879_()); Client.FLYING.add(b.m_19879_());
                center = lerp(a.m_20182_(), b.m_20182_(), 0.5);
                fwd = target.m_20182_().m_82546_(center).m_82542_(1, 0, 1);
                fwd = fwd.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : fwd.m_82541_();
                side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
                yaw = yawOf(fwd);
                orb = center.m_82549_(fwd.m_82490_(3.2)).m_82520_(0, 1.6, 0);
                text("cinematic.hamstermod.lazer.title", 2, 60);
                sound(center, ModSounds.LAZER_CHARGE.get(), 1.6f, 1.0f);
                orbit(a, b, 7.5, 2.2, 0.6f, 200);
                emit("charge");
            }
            // Geri çekilme: 95. tick'ten sonra
            double back = t < 95 ? 0 : ease(Math.min(1, (t - 95) / 25.0)) * 2.6;
            for (MiniHamsterRobot r : new MiniHamsterRobot[]{a, b}) {
                Vec3 p = seat(r, back);
                // Yön: başta ileri, 40–95 arası topa, sonra yine ileri
                float face = t < 40 ? yaw + (r == a ? -35 : 35) * 0.0f
                        : t < 95 ? yawTo(p, orb) : yaw;
                hold(r, p, face);
            }
            // Hedef 150. tick'e kadar yerinde tutulur
            if (target.m_6084_() && t < 150)
                hold(target, target.m_20182_(), yawOf(fwd.m_82490_(-1)));
            if (t < 40 && t % 2 == 0) {
                fx(a.coreSpark(), a.corePos(), 2, 0.12, 0.03);
                fx(b.coreSpark(), b.corePos(), 2, 0.12, 0.03);
            }
            // Füzyon: iki ışın orbun merkezinde birleşir
            if (t == 40) {
                sound(orb, ModSounds.LAZER_MERGE.get(), 1.8f, 1.0f);
                shake(0.35f, 12);
                fixedAt(clearView(level, orb, fwd.m_82490_(-1), null,
                        new double[]{6, 8, 4.5}), orb);
                emit("merge");
            }
            // Küre büyür, ışınlar küreye akar
            if (t >= 40 && t < 125) {
                orbRadius = Math.min(1.8, 0.25 + (t - 40) * 0.025);
                if (t < 120) {
                    ModNetwork.sendBeam(a, a.corePos(), orb, a.coreBeamKind());
                    ModNetwork.sendBeam(b, b.corePos(), orb, b.coreBeamKind());
                    beamsA++; beamsB++;
                }
                if (t % 2 == 0) sphereFx(orb, orbRadius, 6 + (int) (orbRadius * 6));
            }
            if (t == 95) {
                sound(orb, ModSounds.LAZER_SPHERE.get(), 1.8f, 1.0f);
                text("cinematic.hamstermod.lazer.sphere", 1, 30);
                Vec3 c = lerp(center, orb, 0.5);
                fixedAt(clearView(level, c, side, null,
                        new double[]{7, 9, 5}), orb);
                emit("back"); emit("sphere");
            }
            // Hedef konumu; hedef ölmüşse çarpma noktası
            Vec3 tp = target.m_6084_() ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                    : impact;
            if (t == 125) {
                impact = tp;    // hedefin o anki konumu kilitlenir
                sound(orb, ModSounds.LAZER_THROW.get(), 2.0f, 1.0f);
                orbit(target, target, 10.0, 3.0, 0.5f, 120);
                emit("throw");
            }
            if (t > 125 && t < 150) {
                double k = (t - 125) / 25.0;
                Vec3 start = center.m_82549_(fwd.m_82490_(3.2)).m_82520_(0, 1.6, 0);
                orb = lerp(start, tp, k).m_82520_(0, Math.sin(k * Math.PI) * 2.0, 0);
                sphereFx(orb, orbRadius, 14);
                fx(ParticleTypes.f_123810_, orb, 3, 0.3, 0.02);
            }
            // Çarpma: yarıçap ve hasar config'ten
            if (t == 150) {
                impact = tp;
                double radius = com.melvazo.hamstermod.ModServerConfig.get(com.melvazo.hamstermod.ModServerConfig.LAZER_RADIUS);
                float dmg = com.melvazo.hamstermod.ModServerConfig.f(com.melvazo.hamstermod.ModServerConfig.LAZER_DAMAGE);
                var src = com.melvazo.hamstermod.ModDamageTypes.source(level,
                        com.melvazo.hamstermod.ModDamageTypes.CORE_SACRIFICE, a, pilotPlayer());
                release(target);
                letDie(target);
                for (Mob m : level.m_6443_(Mob.class,
                        new AABB(impact, impact).m_82400_(radius), Scenes160::isLazerBlastTarget)) {
                    if (m.m_20238_(impact) > radius * radius) continue;
                    m.f_19802_ = 0;
                    float before = m.m_21223_();
                    if (m.m_6469_(src, dmg)) hits++;
                    if (m == target) targetDealt = before - Math.max(0, m.m_21223_());
                }
                ModNetwork.sendBigBlast(level, impact, 24, 100);
                ModNetwork.sendBlastFlash(level, impact, 160);
                flash(24, 1.0f);
                shake(1.3f, 50);
                fx(ParticleTypes.f_123812_, impact, 4, 3.0, 0.0);
                sound(impact, ModSounds.LAZER_BOOM.get(), 4.0f, 1.0f);
                fixedAt(clearView(level, impact.m_82520_(0, 1, 0), fwd.m_82490_(-1), null,
                        new double[]{18, 24, 14}), impact);
                text("cinematic.hamstermod.lazer.boom", 2, 50);
                emit("impact hits=" + hits);
            }
            return true;
        }

        @Override
        void finish() {
            Client.FLYING.remove(a.m_19879_());
            Client.FLYING.remove(b.m_19879_());
            Player pa = pilotPlayer();
            if (pa != null && pa.m_6084_() && !pa.m_20159_() && a.m_6084_()
                    && pa.m_20280_(a) < 48 * 48) a.seatDriver(pa);
            Player pb = pilotB;
            if (pb != null && pb.m_6084_() && !pb.m_20159_() && b.m_6084_()
                    && pb.m_20280_(b) < 48 * 48) b.seatDriver(pb);
        }
    }

    /* ==================================================================
       MİNİ CLİNG — hedefe yapışıp patlama; bipler giderek sıklaşır.
       ================================================================== */
    static final int[] BEEPS = {25, 40, 52, 62, 70, 77, 83, 88, 92, 95, 97, 99};
    public static final int METEOR_TICKS = 520;
    public static final int M_GRAB = 30;
    public static final int M_CARRY_END = 90;
    public static final int M_DRAG = 90;
    public static final int M_DRAG_LEN = 60;
    public static final int M_SMASH1 = 150;
    public static final int M_SMASH_LEN = 40;
    public static final int M_SMASH_HIT = 24;
    public static final int M_ASCEND = 270;
    public static final int M_TOP = 350;
    public static final int M_DIVE = 370;
    public static final int M_IMPACT = 410;
    public static final int M_CREW = 460;
    public static final double M_CARRY = 30.0;
    public static final double M_SPACE = 170.0;
    public static final int MS_TICKS = 360;
    public static final int MS_HELIS = 20;
    public static final int MS_HELIS_IN = 80;
    public static final int MS_RAISE = 80;
    public static final int MS_SHIP = 110;
    public static final int MS_SHIP_IN = 160;
    public static final int MS_CHARGE = 160;
    public static final int MS_FIRE = 260;
    public static final int MS_LEAVE = 300;
    public static final int MS_HELI_COUNT = 4;
    public static final double MS_SHIP_HEIGHT = 30.0;

    public static final class ClingScene extends Scene {
        public final MiniHamsterRobot robot;
        public final Mob target;
        private final Vec3 start;
        private float yaw;
        public int hits = -1;

        ClingScene(ServerLevel level, MiniHamsterRobot r, Mob target) {
            super(3, level, CLING_TICKS);
            this.robot = r; this.target = target; this.start = r.m_20182_();
        }

        @Override
        boolean tick() {
            int t = this.t;
            Vec3 tp = target.m_6084_() ? target.m_20182_() : robot.m_20182_();
            if (t == 0) {
                lock(robot);
                Client.FLYING.add(robot.m_19879_());
                sound(start, ModSounds.MINI_JET.get(), 1.2f, 1.2f);
                orbit(target, target, 6.5, 1.8, 0.9f, 200);
                text("cinematic.hamstermod.mini_cling.title", 0, 60);
                emit("dash");
            }
            if (t < 25) {   // hedefe yay çizerek uçuş
                double k = ease((t + 1) / 25.0);
                Vec3 p = lerp(start, tp, k).m_82520_(0, Math.sin(k * Math.PI) * 2.5, 0);
                yaw = yawTo(p, tp);
                hold(robot, p, yaw);
                return true;
            }
            if (t == 25 && target.m_6084_()) {
                lock(target);
                keepAlive(target);
                sound(robot.m_20182_(), ModSounds.MINI_GRAB.get(), 1.5f, 0.9f);
                emit("cling");
            }
            if (t < 100 && robot.m_6084_()) {   // hedefe yapış
                // Hitbox'a göre yan mesafe
                Vec3 side = Vec3.m_82498_(0, yaw).m_82490_(-(0.35 + target.m_20205_() * 0.5));
                hold(robot, tp.m_82549_(side)
                                .m_82520_(0, Math.max(0, target.m_20206_() * 0.35), 0), yaw);
                if (target.m_6084_()) hold(target, tp, target.m_146908_());  // hedef yerinde tutulur
            }
            for (int b : BEEPS) if (t == b) {
                sound(robot.m_20182_(), ModSounds.CLING_BEEP.get(), 1.0f, 1.0f + (t - 25) / 150f);
                fx(ParticleTypes.f_175830_, robot.corePos(), 2, 0.2, 0.05);
            }
            if (t == 100) {
                Vec3 at = robot.corePos();
                sound(at, ModSounds.MINI_BOOM.get(), 2.0f, 1.0f);
                fx(ParticleTypes.f_123812_, at, 1, 0, 0);
                fx(ParticleTypes.f_123745_, at, 20, 1.2, 0.15);
                flash(10, 0.7f);
                shake(0.6f, 14);
                text("cinematic.hamstermod.mini_cling.boom", 2, 40);
                Player pl = pilotPlayer();
                release(target);
                letDie(target);
                // Patlama merkezi: hedef yaşıyorsa gövdesinin ortası
                Vec3 hitAt = target.m_6084_()
                        ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0) : at;
                hits = blastMobs(level, hitAt,
                        com.melvazo.hamstermod.ModServerConfig.get(com.melvazo.hamstermod.ModServerConfig.MINI_CLING_RADIUS),
                        com.melvazo.hamstermod.ModServerConfig.f(com.melvazo.hamstermod.ModServerConfig.MINI_CLING_DAMAGE),
                        com.melvazo.hamstermod.ModDamageTypes.source(level,
                                com.melvazo.hamstermod.ModDamageTypes.CORE_BLAST, robot, pl));
                release(robot);
                Client.FLYING.remove(robot.m_19879_());
                robot.m_146870_();
                fixedAt(clearView(level, at, Vec3.m_82498_(0, robot.m_146908_()), null,
                        new double[]{9, 12, 6}), at);
                emit("boom hits=" + hits);
            }
            return true;
        }

        @Override
        void finish() { Client.FLYING.remove(robot.m_19879_()); }
    }

}
