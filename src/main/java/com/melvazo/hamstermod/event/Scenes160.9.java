package com.melvazo.hamstermod.event;
import com.melvazo.hamstermod.ModDamageTypes;
import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.entity.StrikeCraft;
import com.melvazo.hamstermod.network.HandshakeFxPacket;
import com.melvazo.hamstermod.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Scenes160 {

    /** UUIDs of the craft spawned by running scenes. */
    private static final Set<UUID> CRAFT = new HashSet<>();

    public enum Result { STARTED, DISABLED, COOLDOWN, NO_TARGET, BUSY, ALREADY, NOT_PILOT }

    public static boolean tryMothership(SpeakerHimsRobot r, Player driver) {
        return startMothership(r, driver) == Result.STARTED;
    }

    public static Result startMothership(SpeakerHimsRobot r, Player driver) {
        if (!(r.m_9236_() instanceof ServerLevel sl)) return Result.NOT_PILOT;
        if (!ModServerConfig.b(ModServerConfig.MOTHERSHIP_ENABLED)) {
            say(driver, "message.hamstermod.v160.disabled"); return Result.DISABLED;
        }
        if (busy(r) || !r.isActive()) return Result.BUSY;
        if (r.v160TicksLeft(false) > 0) {
            say(driver, "message.hamstermod.v160.cooldown", (r.v160TicksLeft(false) + 19) / 20);
            return Result.COOLDOWN;
        }
        Mob target = pickTarget(r, driver, 48.0);
        if (target == null) { say(driver, "message.hamstermod.v160.no_target"); return Result.NO_TARGET; }
        dismount(driver);
        begin(new MothershipScene(sl, r, target), r, driver, r.getOwner(), r, target);
        r.setV160Cooldown(false, ModServerConfig.i(ModServerConfig.MOTHERSHIP_COOLDOWN));
        return Result.STARTED;
    }

    public static final class MothershipScene extends Scene {
        public final SpeakerHimsRobot speaker;
        public final Mob target;
        public final List<StrikeCraft> helis = new ArrayList<>();
        public @Nullable StrikeCraft ship;
        private final Vec3 home, back;
        private Vec3 ground = Vec3.f_82478_;   // where the laser will land
        private final float yaw;
        public float laserDamage = -1;
        public int laserHits = -1;
        /** Mobs in the blast radius held in place, with their earlier no-AI flag
         *  and position. Restored just after the beam, and again in finish(). */
        public final Map<Mob, Object[]> areaFrozen = new HashMap<>();
        void unfreezeArea() {
            for (var e : areaFrozen.entrySet()) {
                if (e.getKey().m_6084_()) e.getKey().m_21557_((Boolean) e.getValue()[0]);
            }
            areaFrozen.clear();
            emit("unfreeze");
        }

        MothershipScene(ServerLevel l, SpeakerHimsRobot s, Mob t) {
            super(5, l, 360);
            speaker = s; target = t;
            home = s.m_20182_();
            yaw = yawTo(home, t.m_20182_());
            back = Vec3.m_82498_(0, yaw).m_82490_(-1);
        }

        private Vec3 heliSpot(int i) {
            double a = Math.toRadians(yaw) + (i - 1.5) * 0.7 + Math.PI;
            return home.m_82520_(Math.cos(a) * 11, 10 + (i % 2) * 2, Math.sin(a) * 11);
        }
        private Vec3 shipPos() { return ground.m_82520_(0, 30, 0); }

        private StrikeCraft craft(EntityType<? extends StrikeCraft> type, Vec3 at, int colour) {
            StrikeCraft c = type.m_20615_(level);
            if (c == null) return null;
            c.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
            c.setColor(colour);
            CRAFT.add(c.m_20148_());
            level.m_7967_(c);
            return c;
        }

        @Override boolean tick() {
            int t = this.t;
            if (t == 0) {
                lock(speaker);
                hold(speaker, home, yaw);
                orbit(speaker, speaker, 9, 3.0, 0.6F, 160);
                text("cinematic.hamstermod.mothership.call", 0, 50);
                lock(target);
                ground = new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_());
                emit("call");
            }
            hold(speaker, home, yaw);

            // ── Area focus ─────────────────────────────────────────────────
            // Freeze every blast target in the radius in place until the beam fires.
            if (t < 260) {
                if (t % 10 == 0) {
                    double r = ModServerConfig.get(ModServerConfig.MOTHERSHIP_RADIUS);
                    for (Mob m : level.m_6443_(Mob.class,
                            new AABB(ground, ground).m_82400_(r),
                            Scenes160::isLazerBlastTarget)) {
                        if (m != target && !areaFrozen.containsKey(m)) {
                            areaFrozen.put(m, new Object[]{m.m_21525_(), m.m_20182_()});
                            m.m_21557_(true);
                        }
                    }
                }
                for (var e : areaFrozen.entrySet()) {   // keep them rooted to their spot
                    Mob m = e.getKey(); Vec3 at = (Vec3) e.getValue()[1];
                    m.m_20256_(Vec3.f_82478_);
                    m.m_6710_(null);
                    m.m_21573_().m_26573_();
                    if (m.m_20182_().m_82557_(at) > 1.0E-4) m.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
                }
            } else if (t == 261) unfreezeArea();   // release them just after the beam fires

            if (target.m_6084_() && t < 262) hold(target, ground, target.m_146908_());

            // ── Heli swarm ────────────────────────────────────────────────
            if (t == 20) {
                for (int i = 0; i < 4; i++) {
                    Vec3 from = home.m_82549_(back.m_82490_(70)).m_82520_((i - 1.5) * 8, 30, 0);
                    StrikeCraft h = craft(ModEntities.HELICOPTER_HIMS.get(), from, 0xE04040);
                    if (h != null) helis.add(h);
                }
                Vec3 skyIn = home.m_82549_(back.m_82490_(30)).m_82520_(0, 22, 0);
                fixed(clearView(level, home.m_82520_(0, 2, 0), back.m_82490_(-1),
                    skyIn, new double[]{9, 13, 18}), helis.isEmpty() ? speaker : helis.get(0));
                text("cinematic.hamstermod.mothership.helis", 0, 60);
                sound(home, SoundEvents.f_12355_.m_203334_(), 2.0F, 1.3F);
                emit("helis " + helis.size());
            }
            if (t > 20) {
                for (int i = 0; i < helis.size(); i++) {
                    StrikeCraft h = helis.get(i);
                    Vec3 from = home.m_82549_(back.m_82490_(70)).m_82520_((i - 1.5) * 8, 30, 0);
                    Vec3 p;
                    if (t < 80) p = lerp(from, heliSpot(i), ease((t - 20) / 60.0));
                    else if (t < 300) p = heliSpot(i).m_82520_(0, Math.sin((t + i * 7) * 0.1) * 0.4, 0);
                    else p = lerp(heliSpot(i), heliSpot(i).m_82549_(back.m_82490_(80)).m_82520_(0, 30, 0),
                        ease((t - 300) / 60.0));
                    h.fly(p.f_82479_, p.f_82480_, p.f_82481_, yaw);
                }
            }

            // ── Arm in the sky ────────────────────────────────────────────
            if (t == 80) {
                orbit(speaker, speaker, 7, 1.0, 0.3F, 200);
                text("cinematic.hamstermod.mothership.raise", 0, 40);
                sound(home, ModSounds.HANDSHAKE_ZAP.get(), 1.2F, 1.1F);
                emit("raise");
            }

            // ── Tri-mothership ────────────────────────────────────────────
            if (t == 110) {
                Vec3 from = shipPos().m_82549_(back.m_82490_(90)).m_82520_(0, 40, 0);
                ship = craft(ModEntities.TRI_MOTHERSHIP.get(), from, 0x8C95AA);
                Vec3 mid = lerp(home, ground, 0.4);
                Vec3 side = new Vec3(-back.f_82481_, 0, back.f_82479_);
                if (ship != null) fixed(mid.m_82549_(side.m_82490_(18)).m_82520_(0, 4, 0), ship);
                text("cinematic.hamstermod.mothership.arrive", 0, 50);
                emit("ship");
            }
            if (ship != null && t > 110) {
                Vec3 from = shipPos().m_82549_(back.m_82490_(90)).m_82520_(0, 40, 0);
                Vec3 p;
                if (t < 160) p = lerp(from, shipPos(), ease((t - 110) / 50.0));
                else if (t < 300) p = shipPos();
                else p = lerp(shipPos(), shipPos().m_82520_(0, 70, 0).m_82549_(back.m_82490_(-60)),
                    ease((t - 300) / 60.0));
                ship.fly(p.f_82479_, p.f_82480_, p.f_82481_, yaw);
            }

            // ── The big one ───────────────────────────────────────────────
            if (t == 160) {
                if (ship != null) fixed(clearView(level, ground.m_82520_(0, 1, 0),
                    back.m_82490_(-1)), ship);
                text("cinematic.hamstermod.mothership.charge", 0, 90);
                sound(shipPos(), ModSounds.MOTHERSHIP_CHARGE.get(), 4.0F, 1.0F);
                emit("charge");
            }
            if (t > 160 && t < 260) {
                float k = (t - 160) / 100f;
                Vec3 core = shipPos().m_82520_(0, -4, 0);
                double r = 14 - 10 * k;
                for (int arm = 0; arm < 3; arm++) {
                    double a = t * (0.2 + 0.3 * k) + arm * (Math.PI * 2 / 3);
                    Vec3 q = core.m_82520_(Math.cos(a) * r, Math.sin(t * 0.2 + arm) * 2 * (1 - k),
                        Math.sin(a) * r);
                    fx(ParticleTypes.f_123810_, q, 1, 0.1, 0);
                    if (t % 2 == 0) fx(ParticleTypes.f_175830_, q, 1, 0.3, 0.05);
                }
                if (t % 10 == 0) {
                    fx(ParticleTypes.f_123747_, core, 1, 0, 0);
                    shake(0.1F + 0.3F * k, 10);
                }
            }
            if (t == 260) {
                Vec3 from = shipPos().m_82520_(0, -4, 0);
                float h = (float) (from.f_82480_ - ground.f_82480_);
                if (ship != null) {
                    Set<ServerPlayer> to = new LinkedHashSet<>(audience);
                    for (var p : level.m_6907_())   // also players near the blast
                        if (p.m_20238_(ground) < 200 * 200) to.add(p);
                    for (var p : to) ModNetwork.sendHandshake(p,
                        new HandshakeFxPacket(5,
                            ship.m_19879_(), speaker.m_19879_(), 50,
                            ground.f_82479_, ground.f_82480_, ground.f_82481_, h));
                }
                Player pl = pilotPlayer();
                float dmg = ModServerConfig.f(ModServerConfig.MOTHERSHIP_DAMAGE);
                DamageSource src = ModDamageTypes.source(level,
                    ModDamageTypes.HANDSHAKE_STRIKE, ship != null ? ship : speaker, pl);
                // Measure the damage actually dealt to the target.
                release(target);
                float before = target.m_21223_();
                target.f_19802_ = 0;   // don't let hurt-immunity eat the hit
                if (target.m_6084_() && HandshakeStrike.isBlastTarget(target)) target.m_6469_(src, dmg);
                laserDamage = Math.max(0, before - Math.max(0, target.m_21223_()));
                double radius = ModServerConfig.get(ModServerConfig.MOTHERSHIP_RADIUS);
                laserHits = 1 + blastMobs(level, ground, radius, dmg, src, target);
                ModNetwork.sendBigBlast(level, ground, 16, 90);
                ModNetwork.sendBlastFlash(level, ground, 160);
                flash(24, 1.0F);
                shake(1.2F, 45);
                fx(ParticleTypes.f_123812_, ground.m_82520_(0, 1, 0), 3, 2.5, 0);
                sound(ground, ModSounds.MOTHERSHIP_FIRE.get(), 4.0F, 1.0F);
                Vec3 side = new Vec3(-back.f_82481_, 0, back.f_82479_);
                // Camera set back from the impact point, just above the ground.
                Vec3 cam = clearView(level, ground.m_82520_(0, 1, 0), back);
                fixed(cam, target.m_6084_() ? target : speaker);
                text("cinematic.hamstermod.mothership.title", 1, 60);
                emit("fire dmg=" + laserDamage + " cam=" + cam + " ground=" + ground);
            }

            // ── Expanding particle ring around the impact point.
            if (t > 260 && t <= 276 && t % 2 == 0) {
                double k = (t - 260) / 16.0;   // 0..1 over the blast window
                double rr = 3 + 17 * k;        // ring radius, 3 up to 20
                for (int i = 0; i < 20; i++) {
                    double a = i * Math.PI / 10 + k;
                    Vec3 q = ground.m_82520_(Math.cos(a) * rr, 0.6, Math.sin(a) * rr);
                    fx(ParticleTypes.f_123796_, q, 1, 0.2, 0.02);
                    if (i % 2 == 0) fx(ParticleTypes.f_123744_, q.m_82520_(0, 0.4, 0), 1, 0.2, 0.01);
                }
                fx(ParticleTypes.f_123755_, ground.m_82520_(0, 2 + 12 * k, 0), 6, 2 + 3 * k, 0.02);
            }

            // Beam from the ship to the impact point every 5 ticks until tick 300.
            if (t > 260 && t < 300 && ship != null && (t - 260) % 5 == 0) {
                ModNetwork.sendBeam(ship, shipPos().m_82520_(0, -4, 0), ground, 5);
                fx(ParticleTypes.f_123756_, ground.m_82520_(0, 0.3, 0), 2, 0.6, 0);
            }

            // ── Wrap ──────────────────────────────────────────────────────
            if (t == 300) { orbit(speaker, speaker, 9, 3.0, 0.5F, 0); emit("leave"); }
            return true;
        }

        @Override void finish() {
            unfreezeArea();   // failsafe: never leave a mob frozen
            for (StrikeCraft c : helis) { CRAFT.remove(c.m_20148_()); c.m_146870_(); }
            if (ship != null) { CRAFT.remove(ship.m_20148_()); ship.m_146870_(); }
            Player pl = pilotPlayer();
            if (pl != null && pl.m_6084_() && !pl.m_20159_() && speaker.m_6084_()
                && pl.m_20280_(speaker) < 48 * 48) speaker.seatDriver(pl);
        }
    }

    /** 0..1 arm-raise weight at scene tick t. */
    public static float raiseArm(int t) {
        if (t < 80 || t > 320) return 0;
        float up = Mth.m_14036_((t - 80) / 10f, 0, 1);
        float down = 1 - Mth.m_14036_((t - 300) / 20f, 0, 1);
        return Math.min(up, down);
    }
}
