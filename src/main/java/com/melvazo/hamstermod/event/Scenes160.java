package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.entity.StrikeCraft;
import com.melvazo.hamstermod.network.ModNetwork;
import com.melvazo.hamstermod.network.Scene160Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Scenes160 {

    public static final Map<UUID, LazerRequest> LAZER_PENDING = new HashMap<>();

    /** A pending lazer target selection by the pilot of robot {@code a}. */
    public static final class LazerSelect {
        public final MiniHamsterRobot a;
        public final MiniHamsterRobot b;
        public final Player pilotA;
        @Nullable
        public final Player pilotB;
        public final List<Mob> candidates;
        /** Ticks left before the selection is cancelled. */
        public int left = 200;

        LazerSelect(MiniHamsterRobot a, MiniHamsterRobot b, Player pilotA, @Nullable Player pilotB,
                List<Mob> candidates) {
            this.a = a;
            this.b = b;
            this.pilotA = pilotA;
            this.pilotB = pilotB;
            this.candidates = candidates;
        }
    }

    public static final Map<UUID, LazerSelect> LAZER_SELECT = new HashMap<>();
    private static final List<Scene> ACTIVE = new ArrayList<>();
    private static final Set<UUID> CRAFT = new HashSet<>();
    private static int nextId = 1;
    /** Receives every scene event as {@code "<type>@<tick>:<event>"} when set. */
    @Nullable
    public static Consumer<String> tap;

    private Scenes160() {}

    /** Client-side state. */
    public static final class Client {
        /** Ids of the entities this client currently sees flying. */
        public static final java.util.Set<Integer> FLYING =
                java.util.Collections.synchronizedSet(new java.util.HashSet<>());

        public static boolean flying(Entity e) {
            return FLYING.contains(e.m_19879_());
        }

    }

    /** Outcome of a cutscene trigger, so callers can tell the player why nothing happened. */
    public enum Result {
        STARTED,
        DISABLED,
        COOLDOWN,
        NO_TARGET,
        BUSY,
        ALREADY,
        NOT_PILOT
    }

    /** Base for one running cutscene. */
    public abstract static class Scene {
        public final int type;
        public final int id;
        public final ServerLevel level;
        /** Total ticks to play. */
        public final int total;
        /** Ticks played so far. */
        public int t;

        /** Who watches. */
        public final Set<ServerPlayer> audience = new LinkedHashSet<>();

        /** The player the scene is about, or null for scenes without one. */
        @Nullable
        public UUID pilot;

        /** Fallback reference to the pilot, used when the UUID lookup in the level fails. Assigned in
         *  {@link Scenes160#begin} from the same argument as {@link #pilot}. */
        @Nullable
        Player pilotRef;

        /** The pilot if found in this level, otherwise {@link #pilotRef} while it is not removed;
         *  null when there is no pilot. */
        @Nullable
        final Player pilotPlayer() {
            if (this.pilot == null) return null;
            final Player live = this.level.m_46003_(this.pilot);
            return live != null ? live : (this.pilotRef != null && !this.pilotRef.m_213877_() ? this.pilotRef : null);
        }

        /** Entities this scene holds in place; all are released when the scene ends. */
        public final Set<Entity> locked = new HashSet<>();

        /** Pre-scene no-AI flag of every mob this scene froze, taken on the first lock only. */
        private final Map<Mob, Boolean> frozen = new HashMap<>();

        private final Map<Entity, Boolean> noGrav = new HashMap<>();

        /** Events this scene recorded — the test seam. */
        public final List<String> events = new ArrayList<>();

        /**
         * @param type scene type
         * @param level level the scene plays in
         * @param total total ticks to play, counted from begin
         */
        Scene(int type, ServerLevel level, int total) {
            this.type = type;
            this.id = Scenes160.nextId++;
            this.level = level;
            this.total = total;
        }

        /** Plays one tick. Return whether to keep playing; {@code false} ends the scene early (it also
         *  ends when {@link #t} reaches {@link #total}). */
        abstract boolean tick();

        /** Custom ending, runs before the standard release. */
        void finish() {}

        /** Records an event, passes it to {@link Scenes160#tap} and logs it. */
        final void emit(String what) {
            this.events.add(what);
            if (Scenes160.tap != null) Scenes160.tap.accept(this.type + "@" + this.t + ":" + what);
            com.melvazo.hamstermod.ModLog.event("[scene160] {} #{} t={} {}",
                    this.type, this.id, this.t, what);
        }

        /** Entities this scene keeps from taking lethal damage. */
        final List<Entity> keepAlive = new ArrayList<>();

        /** Whether the scene plays to every player in its level and freezes the level. */
        boolean global;

        /** Last camera shot sent, resent to players who join mid-scene. */
        @Nullable Scene160Packet lastShot;

        /** Keep this entity from taking lethal damage while the scene runs. */
        final void keepAlive(Entity e) {
            this.keepAlive.add(e);
            KEEP_ALIVE.add(e);
        }

        /** Lift the keep-alive for this entity. */
        final void letDie(Entity e) {
            this.keepAlive.remove(e);
            Scenes160.KEEP_ALIVE.remove(e);
        }

        /** Hold this entity for the scene: no gravity, and for mobs no AI. The original flags are
         *  saved on the first lock only so {@link #release} puts them back as found. */
        final void lock(Entity e) {
            this.locked.add(e);
            if (!this.noGrav.containsKey(e)) this.noGrav.put(e, e.m_20068_());
            e.m_20242_(true);
            if (e instanceof Mob m && !this.frozen.containsKey(m)) {
                this.frozen.put(m, m.m_21525_());
                m.m_21557_(true);
            }
        }

        final void release(Entity e) {
            this.locked.remove(e);
            final Boolean g = this.noGrav.remove(e);
            if (g != null) e.m_20242_(g);
            if (e instanceof Mob m) {
                final Boolean ai = this.frozen.remove(m);
                if (ai != null) m.m_21557_(ai);
            }
            e.f_19789_ = 0; // reset the fall distance built up while held
        }

        final void releaseAll() {
            for (final Entity e : new ArrayList<>(this.locked)) this.release(e);
        }

        /** Send to the audience; camera shots are remembered for late joiners. */
        final void send(Scene160Packet p) {
            if (p.op() == 1 || p.op() == 2) this.lastShot = p; // orbit and fixed shots
            for (final ServerPlayer sp : this.audience) ModNetwork.sendScene(sp, p);
        }

        /** Orbiting camera shot around the given entities at a distance and height. */
        final void orbit(@Nullable Entity from, @Nullable Entity look, double dist, double height,
                float degPerTick, float startDeg) {
            this.send(new Scene160Packet(1, this.type, this.id,
                    from == null ? -1 : from.m_19879_(), look == null ? -1 : look.m_19879_(), 0,
                    dist, height, degPerTick, startDeg, 0, ""));
        }

        /** Pin the camera at {@code at}, looking at an entity. */
        final void fixed(Vec3 at, Entity look) {
            this.send(new Scene160Packet(2, this.type, this.id, look.m_19879_(), -1, 0,
                    at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, ""));
        }

        /** Glide the camera to {@code at}, looking at {@code look}. */
        final void glide(Vec3 at, Vec3 look) {
            this.send(new Scene160Packet(2, this.type, this.id, -1, -1, 1,
                    at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, lookKey(look)));
        }

        /** Snap the camera to {@code at}, looking at {@code look}. */
        final void fixedAt(Vec3 at, Vec3 look) {
            this.send(new Scene160Packet(2, this.type, this.id, -1, -1, 0,
                    at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, lookKey(look)));
        }

        /** On-screen text by lang key; {@code kind} picks the style. */
        final void text(String key, int kind, int ticks) {
            this.send(new Scene160Packet(3, this.type, this.id, -1, -1, ticks, 0, 0, 0, 0, kind, key));
        }

        /** Camera shake. */
        final void shake(float strength, int ticks) {
            this.send(new Scene160Packet(4, this.type, this.id, -1, -1, ticks, 0, 0, 0, strength, 0, ""));
        }

        /** Screen flash with strength {@code peak} over {@code ticks}. */
        final void flash(int ticks, float peak) {
            this.send(new Scene160Packet(5, this.type, this.id, -1, -1, ticks, 0, 0, 0, peak, 0, ""));
        }

        /** Send an energy percentage. */
        final void energy(int pct) {
            this.send(new Scene160Packet(6, this.type, this.id, -1, -1, 0, 0, 0, 0, 0, pct, ""));
        }

        /** Particles sent in forced mode to every player within 160 blocks. */
        final void fx(ParticleOptions type, Vec3 p, int count, double spread, double speed) {
            for (final ServerPlayer sp : this.level.m_6907_()) {
                if (sp.m_20238_(p) < 160.0 * 160.0) this.level.m_8624_(sp, type, true,
                        p.f_82479_, p.f_82480_, p.f_82481_, count, spread, spread, spread, speed);
            }
        }

        /** A scene-owned sound at a point. */
        final void sound(Vec3 p, SoundEvent e, float vol, float pitch) {
            ModSounds.play(this.level, p.f_82479_, p.f_82480_, p.f_82481_, e, SoundSource.MASTER, vol, pitch);
        }
    }

    /**
     * Install a freshly made scene: register it, send its start to its viewers, log the start.
     *
     * @param anchor where the scene starts
     * @param pilot player the scene is about, or null
     * @param owner owner used to pick viewers, or null
     * @param first first entity sent with the start, or null
     * @param second second entity sent with the start, or null
     */
    static void begin(Scene s, Entity anchor, @Nullable Player pilot, @Nullable UUID owner,
            @Nullable Entity first, @Nullable Entity second) {
        s.pilot = pilot == null ? null : pilot.m_20148_();
        s.pilotRef = pilot;
        s.audience.addAll(Cutscenes.viewers(s.level, anchor, pilot, owner, Cutscenes.viewerRange()));
        if (pilot instanceof ServerPlayer sp && Cutscenes.testIncludeFakePlayers) s.audience.add(sp);
        ACTIVE.add(s);
        LAST.put(s.type, s);
        for (final ServerPlayer p : s.audience) {
            Cutscenes.protect(p, s.total + 20);
            final int aId = first == null ? -1 : first.m_19879_();
            final int bId = second == null ? -1 : second.m_19879_();
            ModNetwork.sendScene(p, new Scene160Packet(0, s.type, s.id, aId, bId, s.total,
                    anchor.m_20185_(), anchor.m_20186_(), anchor.m_20189_(), anchor.m_146908_(), 0, ""));
        }
        s.emit("start viewers=" + s.audience.size());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase == TickEvent.Phase.END && !LAZER_PENDING.isEmpty()) tickLazerRequests();
        if (e.phase == TickEvent.Phase.END && !LAZER_SELECT.isEmpty()) {
            for (final var it = LAZER_SELECT.values().iterator(); it.hasNext(); ) {
                final LazerSelect q = it.next();
                if (--q.left <= 0 || !q.a.m_6084_() || q.a.getDriver() != q.pilotA) {
                    it.remove();
                    endLazerSelect(q);
                    say(q.pilotA, "message.hamstermod.lazer.cancelled");
                }
            }
        }
        if (e.phase == TickEvent.Phase.END && !QUEUE.isEmpty()) tickQueue();
        if (e.phase != TickEvent.Phase.END || Scenes160.ACTIVE.isEmpty()) return;
        // Iterate a copy: ending a scene removes it from ACTIVE.
        for (final Scene s : new ArrayList<>(Scenes160.ACTIVE)) {
            boolean go;
            try {
                go = s.t < s.total && s.tick();
            } catch (RuntimeException ex) {
                // A failing scene is ended instead of breaking the server tick.
                com.melvazo.hamstermod.ModLog.event(
                        "[scene160] {} #{} failed at t={}: {}", s.type, s.id, s.t, ex.toString());
                final StackTraceElement[] st = ex.getStackTrace();
                s.emit("failed " + ex + (st.length > 0 ? " @" + st[0] : ""));
                go = false;
            }
            if (go) s.t++;
            else Scenes160.end(s);
        }
    }

    static void end(Scene s) {
        if (!Scenes160.ACTIVE.remove(s)) return;
        try {
            s.finish();
        } finally {
            Scenes160.KEEP_ALIVE.removeAll(s.keepAlive);
            s.releaseAll();
            s.send(Scene160Packet.of(7, s.type, s.id));
            s.emit("end");
        }
    }

    /** Whether {@code e} is held by a running scene. */
    public static boolean locks(Entity e) {
        for (final Scene s : Scenes160.ACTIVE) {
            if (s.locked.contains(e)) return true;
        }
        return false;
    }

    /** Whether this craft belongs to a scene. */
    public static boolean owns(StrikeCraft c) {
        return Scenes160.CRAFT.contains(c.m_20148_());
    }

    public static List<Scene> active() {
        return Collections.unmodifiableList(Scenes160.ACTIVE);
    }

    /**
     * A viewer skipped the scene: it stops playing for that player only. Players other than the
     * pilot lose their cutscene protection at once. Global scenes cannot be skipped.
     */
    public static void skipped(ServerPlayer p, int id) {
        for (final Scene s : Scenes160.ACTIVE) {
            if (s.global || s.id != id || !s.audience.remove(p)) continue;
            if (!p.m_20148_().equals(s.pilot)) Cutscenes.unprotect(p);
            s.emit("skip " + p.m_7755_().getString());
        }
    }

    /**
     * Cinematics must not overlap: one triggered while another runs on the same level waits here
     * and starts once the level is free, or is dropped when its wait runs out.
     */
    private record Queued(ServerLevel level, BooleanSupplier start, long deadline, String name) {}

    private static final List<Queued> QUEUE = new ArrayList<>();

    /** Whether a global scene, one of the blocking scene types or another cutscene runs on this level. */
    public static boolean cinematicRunning(Level level) {
        for (final Scene s : Scenes160.ACTIVE) {
            if (s.level == level && (s.global || s.type == 9 || s.type == 10 || s.type == 7
                    || s.type == 12 || s.type == 11)) return true;
        }
        return level instanceof ServerLevel sl
                && Cutscenes.anyRunning(sl);
    }

    /**
     * Ask to play. Plays right away when the level is free; otherwise the cinematic waits up to
     * {@code maxWait} ticks for the running one to end. {@code start} reports whether it could fire.
     */
    public static boolean startWhenFree(ServerLevel level, String name, int maxWait, BooleanSupplier start) {
        if (!cinematicRunning(level) && QUEUE.stream().noneMatch(q -> q.level == level)) {
            return start.getAsBoolean();
        }
        QUEUE.add(new Queued(level, start, level.m_46467_() + maxWait, name));
        com.melvazo.hamstermod.HamsterMod.LOGGER
                .info("[cinematic] {} queued: waits until the running cinematic has ended", name);
        return true;
    }

    private static void tickQueue() {
        for (final var it = QUEUE.iterator(); it.hasNext(); ) {
            final Queued q = it.next();
            if (q.level.m_46467_() > q.deadline) {
                it.remove();
                com.melvazo.hamstermod.HamsterMod.LOGGER
                        .info("[cinematic] {} dropped: waited too long", q.name);
                continue;
            }
            if (!cinematicRunning(q.level)) {
                it.remove();
                final boolean ok = q.start.getAsBoolean();
                com.melvazo.hamstermod.HamsterMod.LOGGER.info(
                        "[cinematic] {} {} after the previous cinematic ended",
                        q.name, ok ? "started" : "could not start");
                // One start per tick.
                return;
            }
            // Later entries wait behind the first one still waiting.
            return;
        }
    }

    /** Test seam: drops every waiting cinematic. */
    public static void clearQueueForTests() {
        QUEUE.clear();
    }

    /** Whether a global scene runs on this level. */
    public static boolean frozen(Level level) {
        for (final Scene s : Scenes160.ACTIVE) {
            if (s.global && s.level == level) return true;
        }
        return false;
    }

    /** Whether {@code e} is held by a global scene. */
    static boolean lockedByGlobal(Entity e) {
        for (final Scene s : Scenes160.ACTIVE) {
            if (s.global && s.locked.contains(e)) return true;
        }
        return false;
    }

    /** Make the scene level-wide: every player in the level joins it and projectiles shot by mobs
     *  are removed. */
    static void goGlobal(Scene s) {
        s.global = true;
        final List<ServerPlayer> all = new ArrayList<>(s.level.m_6907_());
        for (final ServerPlayer p : Cutscenes.testExtraPlayers) {
            if (p.m_9236_() == s.level) all.add(p);
        }
        for (final ServerPlayer p : all) join(s, p);
        for (final Projectile pr : s.level.m_6443_(Projectile.class,
                new AABB(-3.0E7, -2048.0, -3.0E7, 3.0E7, 4096.0, 3.0E7), o -> o.m_19749_() instanceof Mob)) {
            pr.m_146870_();
        }
        s.emit("global audience=" + s.audience.size());
    }

    /** Add a player to a running scene and send the current camera shot. */
    static void join(Scene s, ServerPlayer p) {
        if (!s.audience.add(p)) return;
        Cutscenes.protect(p, s.total - s.t + 20);
        final Entity a = s instanceof RevengeScene r ? r.mini : null;
        final Entity b = s instanceof RevengeScene r ? r.target : null;
        ModNetwork.sendScene(p, new Scene160Packet(0, s.type, s.id,
                a == null ? -1 : a.m_19879_(), b == null ? -1 : b.m_19879_(),
                Math.max(20, s.total - s.t), a == null ? 0.0 : a.m_20185_(), a == null ? 0.0 : a.m_20186_(),
                a == null ? 0.0 : a.m_20189_(), a == null ? 0.0F : a.m_146908_(), 0, ""));
        if (s.lastShot != null) ModNetwork.sendScene(p, s.lastShot);
    }

    /** A player logging in joins the global scenes running in their level. */
    public static void playerJoined(ServerPlayer p) {
        for (final Scene s : Scenes160.ACTIVE) {
            if (s.global && s.level == p.m_9236_()) {
                join(s, p);
                s.emit("join " + p.m_7755_().getString());
            }
        }
    }

    /** A leaving player drops out of every audience; revenge and mini death scenes of their mini
     *  end, and a revenge pending for them is dropped. */
    public static void playerLeft(Player p) {
        for (final Scene s : new ArrayList<>(Scenes160.ACTIVE)) {
            s.audience.remove(p);
            if (s instanceof Scenes160.RevengeScene r && p.m_20148_().equals(r.mini.getOwner())) {
                r.aborted = true;
                s.emit("owner left");
                end(s);
            } else if (s instanceof Scenes160.MiniDeathScene d && d.owner.m_20148_().equals(p.m_20148_())) {
                s.emit("owner left");
                end(s);
            }
        }
        SpeakerRevenge.PENDING.remove(p.m_20148_());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) playerJoined(sp);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        Scenes160.playerLeft(e.getEntity());
    }

    /** While a global scene runs, living mobs it does not hold skip their tick. */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent e) {
        final LivingEntity le = e.getEntity();
        if (ACTIVE.isEmpty() || le.m_9236_().f_46443_) return;
        if (le instanceof Mob && frozen(le.m_9236_()) && !lockedByGlobal(le) && !le.m_21224_()) {
            e.setCanceled(true); // skips the whole living tick
        }
    }

    /** Players cannot be attacked while a global scene runs in their level. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent e) {
        if (!ACTIVE.isEmpty() && e.getEntity() instanceof Player && frozen(e.getEntity().m_9236_())) {
            e.setCanceled(true);
        }
    }

    /** Projectiles shot by mobs cannot enter a level while a global scene runs there. */
    @SubscribeEvent
    public static void onJoinLevel(EntityJoinLevelEvent e) {
        if (!ACTIVE.isEmpty() && !e.getLevel().f_46443_ && e.getEntity() instanceof Projectile pr
                && (pr.m_19749_() instanceof Mob && frozen(e.getLevel()))) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent e) {
        resetForTests();
    }

    /** Entities running scenes keep from taking lethal damage. */
    public static final Set<Entity> KEEP_ALIVE = Collections.newSetFromMap(new IdentityHashMap<>());
    public static final int GIFT_TICKS = 200;
    public static final int GIFT_SPAWN_T = 60;
    public static final int BURN_TICKS = 160;
    public static final int BURN_GRAB_T = 30;
    public static final int BURN_START_T = 40;
    public static final int BURN_END_T = 130;
    public static final int BURN_PULSES = 9;
    public static final double BURN_REACH = 5.0;
    public static final int PIN_TICKS = 175;
    public static final int PIN_GRAB_T = 25;
    public static final int PIN_SLAM_T = 42;
    public static final int PIN_LASER_T = 58;
    public static final int PIN_LASER_END_T = 158;
    public static final int PIN_PULSES = 10;
    public static final int RAGE_SCENE_TICKS = 110;
    public static final int RAGE_EYES_T = 62;
    public static final int K2_PRE = 76;
    public static final int K2_CLONE_POP = 24;
    public static final int KING2_TICKS = 326;
    public static final int K2_GOGGLES = 106;
    public static final int K2_JET = 144;
    public static final int K2_CANNONS = 180;
    public static final int K2_TITLE = 216;
    public static final int K2_ARMY = 264;
    public static final int K2F_TICKS = 640;
    public static final int K2F_ROUNDS = 5;
    public static final int K2F_FLURRY_OK = 24;
    public static final int K2F_FLURRY_FAIL = 19;
    public static final int MINI_DEATH_TICKS = 90;
    public static final int REVENGE_TICKS = 328;
    public static final int RV_STAR = 40;
    public static final int RV_GLOW = 60;
    public static final int RV_TELEPORT = 82;
    public static final int RV_PIN = 88;
    public static final int RV_PUNCH_FROM = 96;
    public static final int RV_FRENZY_END = 226;
    public static final int RV_FINAL = 288;

    /** Damage that would kill a kept-alive entity is cut so it stays alive. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent e) {
        final LivingEntity le = e.getEntity();
        if (!KEEP_ALIVE.isEmpty() && KEEP_ALIVE.contains(le) && e.getAmount() >= le.m_21223_()) {
            e.setAmount(Math.max(0.0F, le.m_21223_() - 1.0F));
        }
    }

    /** Ends every scene and clears all state; also run when the server stops. */
    public static void resetForTests() {
        QUEUE.clear();
        LAZER_PENDING.clear();
        LAZER_SELECT.clear();
        KEEP_ALIVE.clear();
        for (final Scene s : new ArrayList<>(ACTIVE)) end(s);
        ACTIVE.clear();
        CRAFT.clear();
    }

    public static Vec3 clearView(ServerLevel level, Vec3 look, Vec3 back) {
        return clearView(level, look, back, null);
    }

    public static Vec3 clearView(ServerLevel level, Vec3 look, Vec3 back, @Nullable Vec3 also) {
        return clearView(level, look, back, also, new double[]{30.0, 22.0, 16.0});
    }

    /** The last scene of each type — the test seam. */
    public static final Map<Integer, Scene> LAST = new HashMap<>();

}
