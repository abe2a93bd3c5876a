/*
 * Runs the server side of the mod's scripted cutscenes ("scenes") and the short request and
 * selection steps that lead into some of them. Each trigger method checks config switches, busy
 * state, cooldowns and targets, builds a Scene subclass and passes it to begin, which picks the
 * audience, adds the scene to ACTIVE and sends the opening packet. onServerTick then plays every
 * active scene once per server tick end, calling its tick until it returns false or t reaches
 * total. end runs the scene's finish, then releases held entities, lifts keep-alive and sends the
 * end packet. The static state (ACTIVE, KEEP_ALIVE, CRAFT, LAST, the cinematic QUEUE and the two
 * lazer maps) is also read by the Forge handlers that pause mobs, shield players and cap lethal
 * damage while scenes run, and resetForTests clears all of it, including on server stop.
 */
package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.HamsterMod;
import com.melvazo.hamstermod.ModDamageTypes;
import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.KingZombie2;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.entity.MiniSpeakerHimsRobot;
import com.melvazo.hamstermod.entity.ScientistHims;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.entity.StrikeCraft;
import com.melvazo.hamstermod.network.HandshakeFxPacket;
import com.melvazo.hamstermod.network.ModNetwork;
import com.melvazo.hamstermod.network.Scene160Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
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

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Scenes160 {

    /** asked player → pending request waiting for their consent */
    public static final Map<UUID, LazerRequest> LAZER_PENDING = new HashMap<>();

    /** A pending lazer target selection by the pilot of robot {@code a}. */
    public static final class LazerSelect {
        /**
         * The starting robot. onServerTick cancels the selection once a fails its m_6084_ check or
         * a's getDriver() no longer returns pilotA, and pickLazer checks both again before it
         * starts the scene.
         */
        public final MiniHamsterRobot a;
        /**
         * The partner robot of the other kind, as found by lazerPartner; pickLazer refuses to
         * start when b fails m_6084_ or busy reports it held.
         */
        public final MiniHamsterRobot b;
        /**
         * The player who opened the selection; LAZER_SELECT is keyed by this player's UUID, so
         * only this player's pick is looked up.
         */
        public final Player pilotA;
        /**
         * Null when b had no separate driver; pickLazer also drops it when b's driver has changed
         * since, so the scene only reseats a second pilot who stayed on b.
         */
        @Nullable
        public final Player pilotB;
        /**
         * The list whose indices were sent to the client, one packet per entry; pickLazer indexes
         * this same list, so its order must stay as it was when those packets went out.
         */
        public final List<Mob> candidates;
        /** Ticks left before the selection is cancelled. */
        public int left = 200;

        /**
         * Package-private: only beginLazerSelect builds these, and the candidate list is stored as
         * passed rather than copied.
         */
        LazerSelect(MiniHamsterRobot a, MiniHamsterRobot b, Player pilotA, @Nullable Player pilotB,
                List<Mob> candidates) {
            this.a = a;
            this.b = b;
            this.pilotA = pilotA;
            this.pilotB = pilotB;
            this.candidates = candidates;
        }
    }

    /**
     * Open target selections keyed by the selecting pilot's UUID. tryLazer answers BUSY while that
     * pilot has an entry, and onServerTick counts every entry down and removes it on timeout.
     */
    public static final Map<UUID, LazerSelect> LAZER_SELECT = new HashMap<>();
    /**
     * Running scenes in start order; onServerTick plays them in this order, end removes them, and
     * every query below (locks, frozen, lockedByGlobal, cinematicRunning) is a linear scan of this
     * list.
     */
    private static final List<Scene> ACTIVE = new ArrayList<>();
    /** UUIDs of the craft spawned by running scenes. */
    private static final Set<UUID> CRAFT = new HashSet<>();
    /**
     * Shared id counter; each Scene constructor post-increments it, so the first scene gets 1.
     * resetForTests leaves it alone, so ids keep rising across resets within one server run.
     */
    private static int nextId = 1;
    /** Receives every scene event as {@code "<type>@<tick>:<event>"} when set. */
    @Nullable
    public static Consumer<String> tap;

    /**
     * No instances: the class only holds static state and nested types.
     */
    private Scenes160() {}

    /** Client-side state. */
    public static final class Client {
        /** Ids of the entities this client currently sees flying. */
        public static final java.util.Set<Integer> FLYING =
                java.util.Collections.synchronizedSet(new java.util.HashSet<>());

        /**
         * Looks up the entity's m_19879_ id in FLYING. Scenes add robot ids on their first tick
         * and take them out in finish; the set is wrapped as synchronized, so single add, remove
         * and contains calls are atomic.
         */
        public static boolean flying(Entity e) {
            return FLYING.contains(e.m_19879_());
        }

    }

    /** Outcome of a cutscene trigger, so callers can tell the player why nothing happened. */
    public enum Result {
        /**
         * STARTED means a Scene was registered or a lazer selection opened; DISABLED is a config
         * switch that is off; COOLDOWN a robot timer still running; NO_TARGET also covers a
         * missing lazer partner; BUSY also covers a pending consent request or an open selection;
         * NOT_PILOT is returned whenever the entity is not in a ServerLevel.
         */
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
        /**
         * Scene kind as passed by each subclass constructor: 1 gift, 2 burn, 3 cling, 4 meteor, 5
         * mothership, 6 pin, 7 rage, 8 lazer, 9 king, 10 king finisher, 11 revenge, 12 mini death.
         * cinematicRunning, LAST, the tap string and every packet key off this number.
         */
        public final int type;
        /**
         * Unique within a server run; clients get it in every packet, and skipped matches the
         * player's request against it.
         */
        public final int id;
        /**
         * All lookups, particles, sounds and camera searches of the scene use this level.
         */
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
            // Without a pilot UUID there is nothing to look up, even if pilotRef was set.
            if (this.pilot == null) return null;
            // Looked up again on every call, so a pilot found in this level is the current entity
            // rather than the reference captured at begin.
            final Player live = this.level.m_46003_(this.pilot);
            // The stored reference is used only when the level lookup returns null, and only while
            // its m_213877_ check is false.
            return live != null ? live : (this.pilotRef != null && !this.pilotRef.m_213877_() ? this.pilotRef : null);
        }

        /** Entities this scene holds in place; all are released when the scene ends. */
        public final Set<Entity> locked = new HashSet<>();

        /** Pre-scene no-AI flag of every mob this scene froze, taken on the first lock only. */
        private final Map<Mob, Boolean> frozen = new HashMap<>();

        /**
         * Gravity flag per held entity as it was before the first lock; release puts it back and
         * removes the entry, so a second lock while held does not overwrite it.
         */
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
            // Post-increment: this scene takes the current counter value and leaves the next one
            // for the following scene.
            this.id = Scenes160.nextId++;
            this.level = level;
            // total is fixed here; onServerTick ends the scene once t reaches it, so tick runs for
            // t = 0 to total − 1 at most.
            this.total = total;
        }

        /** Plays one tick. Return whether to keep playing; {@code false} ends the scene early (it also
         *  ends when {@link #t} reaches {@link #total}). */
        abstract boolean tick();

        /** Custom ending, runs before the standard release. */
        void finish() {}

        /** Records an event, passes it to {@link Scenes160#tap} and logs it. */
        final void emit(String what) {
            // Several finish methods test this list by exact text ("rage" in RageScene, "army" in
            // King2Scene, "final" in RevengeScene), so renaming an emitted event changes how those
            // scenes end.
            this.events.add(what);
            // The tap string joins type, tick and event: a burn scene (type 2) emitting grab at t
            // = 30 sends "2@30:grab".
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
            // The entity goes into this scene's list and into the shared KEEP_ALIVE set that
            // onLivingDamage reads; end later removes the whole list from the shared set.
            this.keepAlive.add(e);
            KEEP_ALIVE.add(e);
        }

        /** Lift the keep-alive for this entity. */
        final void letDie(Entity e) {
            // Must run before a finishing hit: while the entity is in KEEP_ALIVE, onLivingDamage
            // trims any lethal amount so the entity keeps some health.
            this.keepAlive.remove(e);
            Scenes160.KEEP_ALIVE.remove(e);
        }

        /** Hold this entity for the scene: no gravity, and for mobs no AI. The original flags are
         *  saved on the first lock only so {@link #release} puts them back as found. */
        final void lock(Entity e) {
            // Membership in locked is what locks(), busy and lockedByGlobal report; the flags
            // below are saved before they are forced.
            this.locked.add(e);
            // containsKey keeps the first saved value; otherwise a second lock of an already held
            // entity would record the forced value and release could never undo it.
            if (!this.noGrav.containsKey(e)) this.noGrav.put(e, e.m_20068_());
            e.m_20242_(true);
            // Mobs get the same first-lock-only rule for their m_21525_ value before
            // m_21557_(true) is applied.
            if (e instanceof Mob m && !this.frozen.containsKey(m)) {
                this.frozen.put(m, m.m_21525_());
                m.m_21557_(true);
            }
        }

        /**
         * Reverses lock for one entity; an entity this scene never locked has no saved flags, so
         * it is only removed from locked and has its fall distance reset.
         */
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
            // Iterates a copy because release removes each entity from locked as it goes.
            for (final Entity e : new ArrayList<>(this.locked)) this.release(e);
        }

        /** Send to the audience; camera shots are remembered for late joiners. */
        final void send(Scene160Packet p) {
            if (p.op() == 1 || p.op() == 2) this.lastShot = p; // orbit and fixed shots
            // Only the current audience gets the packet; players who join later receive the
            // remembered shot through join.
            for (final ServerPlayer sp : this.audience) ModNetwork.sendScene(sp, p);
        }

        /** Orbiting camera shot around the given entities at a distance and height. */
        final void orbit(@Nullable Entity from, @Nullable Entity look, double dist, double height,
                float degPerTick, float startDeg) {
            // Absent entities are sent as id −1; the int after the two ids is 0 for orbit shots.
            this.send(new Scene160Packet(1, this.type, this.id,
                    from == null ? -1 : from.m_19879_(), look == null ? -1 : look.m_19879_(), 0,
                    dist, height, degPerTick, startDeg, 0, ""));
        }

        /** Pin the camera at {@code at}, looking at an entity. */
        final void fixed(Vec3 at, Entity look) {
            // Opcode 2 with the look entity in the first id slot and mode 0; the three doubles
            // carry the camera point.
            this.send(new Scene160Packet(2, this.type, this.id, look.m_19879_(), -1, 0,
                    at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, ""));
        }

        /** Glide the camera to {@code at}, looking at {@code look}. */
        final void glide(Vec3 at, Vec3 look) {
            // Same opcode as fixed, but both id slots are −1, the mode slot is 1 for a glide, and
            // the look point travels as text built by lookKey instead of as an entity.
            this.send(new Scene160Packet(2, this.type, this.id, -1, -1, 1,
                    at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, lookKey(look)));
        }

        /** Snap the camera to {@code at}, looking at {@code look}. */
        final void fixedAt(Vec3 at, Vec3 look) {
            // Like glide but with mode 0, so the client jumps to the point rather than moving to
            // it.
            this.send(new Scene160Packet(2, this.type, this.id, -1, -1, 0,
                    at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, lookKey(look)));
        }

        /** On-screen text by lang key; {@code kind} picks the style. */
        final void text(String key, int kind, int ticks) {
            // Opcode 3: ticks go in the duration slot, kind in the int slot and the lang key in
            // the text slot.
            this.send(new Scene160Packet(3, this.type, this.id, -1, -1, ticks, 0, 0, 0, 0, kind, key));
        }

        /** Camera shake. */
        final void shake(float strength, int ticks) {
            // Opcode 4: strength travels in the float slot and ticks in the duration slot.
            this.send(new Scene160Packet(4, this.type, this.id, -1, -1, ticks, 0, 0, 0, strength, 0, ""));
        }

        /** Screen flash with strength {@code peak} over {@code ticks}. */
        final void flash(int ticks, float peak) {
            // Opcode 5, with peak in the float slot and ticks in the duration slot.
            this.send(new Scene160Packet(5, this.type, this.id, -1, -1, ticks, 0, 0, 0, peak, 0, ""));
        }

        /** Send an energy percentage. */
        final void energy(int pct) {
            // Opcode 6 with the value in the int slot; MeteorScene also sends −1 here after its
            // impact.
            this.send(new Scene160Packet(6, this.type, this.id, -1, -1, 0, 0, 0, 0, 0, pct, ""));
        }

        /** Particles sent in forced mode to every player within 160 blocks. */
        final void fx(ParticleOptions type, Vec3 p, int count, double spread, double speed) {
            // Every player in the level is checked, not just the audience, so nearby players who
            // are not watching also see scene particles.
            for (final ServerPlayer sp : this.level.m_6907_()) {
                // Squared distance against 160 × 160 = 25600 avoids a square root; players farther
                // out get no particle packet.
                if (sp.m_20238_(p) < 160.0 * 160.0) this.level.m_8624_(sp, type, true,
                        p.f_82479_, p.f_82480_, p.f_82481_, count, spread, spread, spread, speed);
            }
        }

        /** A scene-owned sound at a point. */
        final void sound(Vec3 p, SoundEvent e, float vol, float pitch) {
            // Played in the MASTER category, so only the master volume setting scales it.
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
        // The UUID is what pilotPlayer looks up every time; pilotRef below is only the fallback
        // when that lookup fails.
        s.pilot = pilot == null ? null : pilot.m_20148_();
        s.pilotRef = pilot;
        // Cutscenes.viewers picks the audience from the anchor, pilot and owner within the
        // configured viewer range.
        s.audience.addAll(Cutscenes.viewers(s.level, anchor, pilot, owner, Cutscenes.viewerRange()));
        // The pilot is added directly only while Cutscenes.testIncludeFakePlayers is set.
        if (pilot instanceof ServerPlayer sp && Cutscenes.testIncludeFakePlayers) s.audience.add(sp);
        // Registered before the start packets go out; from the next server tick end onServerTick
        // plays it.
        ACTIVE.add(s);
        // LAST keeps only the newest scene of each type, replacing the previous one.
        LAST.put(s.type, s);
        for (final ServerPlayer p : s.audience) {
            // Protection outlasts the scene by 20 ticks: a 160-tick burn protects each viewer for
            // 180.
            Cutscenes.protect(p, s.total + 20);
            // −1 marks a missing actor; the ids depend only on first and second, not on the
            // viewer.
            final int aId = first == null ? -1 : first.m_19879_();
            final int bId = second == null ? -1 : second.m_19879_();
            // Opcode 0 starts the scene on the client with its total length and the anchor's
            // position and yaw.
            ModNetwork.sendScene(p, new Scene160Packet(0, s.type, s.id, aId, bId, s.total,
                    anchor.m_20185_(), anchor.m_20186_(), anchor.m_20189_(), anchor.m_146908_(), 0, ""));
        }
        // Logged once the audience is final, so the count includes a directly added pilot.
        s.emit("start viewers=" + s.audience.size());
    }

    /**
     * Everything here runs only in the END phase, in this order: lazer requests, then selections,
     * then the cinematic queue, then the scenes themselves.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // tickLazerRequests counts consent requests down and cancels expired or invalid ones.
        if (e.phase == TickEvent.Phase.END && !LAZER_PENDING.isEmpty()) tickLazerRequests();
        if (e.phase == TickEvent.Phase.END && !LAZER_SELECT.isEmpty()) {
            // An explicit iterator so entries can be removed while walking the map.
            for (final var it = LAZER_SELECT.values().iterator(); it.hasNext(); ) {
                final LazerSelect q = it.next();
                // Pre-decrement: with left = 200 the selection is cancelled on the 200th tick; it
                // also ends early when a fails m_6084_ or pilotA no longer drives a.
                if (--q.left <= 0 || !q.a.m_6084_() || q.a.getDriver() != q.pilotA) {
                    // Removed before endLazerSelect and the message, so the map never holds a
                    // selection whose client view was closed.
                    it.remove();
                    endLazerSelect(q);
                    say(q.pilotA, "message.hamstermod.lazer.cancelled");
                }
            }
        }
        // The queue runs before the scenes, so a cinematic waiting on a scene that ends this tick
        // only starts on the following tick, when cinematicRunning sees the level free.
        if (e.phase == TickEvent.Phase.END && !QUEUE.isEmpty()) tickQueue();
        // Nothing below runs without an active scene.
        if (e.phase != TickEvent.Phase.END || Scenes160.ACTIVE.isEmpty()) return;
        // Iterate a copy: ending a scene removes it from ACTIVE.
        for (final Scene s : new ArrayList<>(Scenes160.ACTIVE)) {
            // go decides between advancing t and ending the scene.
            boolean go;
            try {
                // t < total is tested first, so tick is never called with t == total: a 160-tick
                // scene runs tick for t = 0 to 159 and ends on the next pass.
                go = s.t < s.total && s.tick();
            } catch (RuntimeException ex) {
                // A failing scene is ended instead of breaking the server tick.
                com.melvazo.hamstermod.ModLog.event(
                        "[scene160] {} #{} failed at t={}: {}", s.type, s.id, s.t, ex.toString());
                // Only the top stack frame goes into the event text, to point at where the scene
                // failed.
                final StackTraceElement[] st = ex.getStackTrace();
                s.emit("failed " + ex + (st.length > 0 ? " @" + st[0] : ""));
                // A throwing scene is treated like one that returned false and is ended below,
                // where end still runs its finish.
                go = false;
            }
            // t advances only after a tick that asked to continue, so each tick call sees t one
            // higher than the last.
            if (go) s.t++;
            else Scenes160.end(s);
        }
    }

    static void end(Scene s) {
        // ACTIVE.remove returns false for a scene that already ended, so a second end call (from
        // playerLeft, endMiniDeath or resetForTests) does nothing.
        if (!Scenes160.ACTIVE.remove(s)) return;
        // finally makes the standard release run even when finish throws; the exception then
        // propagates after the cleanup.
        try {
            s.finish();
        } finally {
            // KEEP_ALIVE is one shared set, so if two running scenes keep the same entity, ending
            // either one removes it for both.
            Scenes160.KEEP_ALIVE.removeAll(s.keepAlive);
            // Puts back every flag this scene changed through lock.
            s.releaseAll();
            // Opcode 7 tells the audience the scene is over.
            s.send(Scene160Packet.of(7, s.type, s.id));
            s.emit("end");
        }
    }

    /** Whether {@code e} is held by a running scene. */
    public static boolean locks(Entity e) {
        // Linear scan of every running scene's locked set.
        for (final Scene s : Scenes160.ACTIVE) {
            if (s.locked.contains(e)) return true;
        }
        return false;
    }

    /** Whether this craft belongs to a scene. */
    public static boolean owns(StrikeCraft c) {
        // Only craft registered by MothershipScene.craft are in CRAFT; that scene's finish and
        // resetForTests take them out.
        return Scenes160.CRAFT.contains(c.m_20148_());
    }

    public static List<Scene> active() {
        // A read-only view over the live list, so it also reflects scenes started or ended after
        // the call.
        return Collections.unmodifiableList(Scenes160.ACTIVE);
    }

    /**
     * A viewer skipped the scene: it stops playing for that player only. Players other than the
     * pilot lose their cutscene protection at once. Global scenes cannot be skipped.
     */
    public static void skipped(ServerPlayer p, int id) {
        // Global scenes, scenes with another id, and scenes that did not have this player in the
        // audience are passed over; the first two checks run before the removal, so a global
        // audience is never changed here.
        for (final Scene s : Scenes160.ACTIVE) {
            if (s.global || s.id != id || !s.audience.remove(p)) continue;
            // The pilot keeps its protection; every other skipper loses it at once instead of at
            // the protect timeout.
            if (!p.m_20148_().equals(s.pilot)) Cutscenes.unprotect(p);
            // The scene itself keeps running for the rest of its audience.
            s.emit("skip " + p.m_7755_().getString());
        }
    }

    /**
     * Cinematics must not overlap: one triggered while another runs on the same level waits here
     * and starts once the level is free, or is dropped when its wait runs out.
     */
    private record Queued(ServerLevel level, BooleanSupplier start, long deadline, String name) {}

    /**
     * First in, first out: tickQueue only looks past the head entry to drop expired ones.
     */
    private static final List<Queued> QUEUE = new ArrayList<>();

    /** Whether a global scene, one of the blocking scene types or another cutscene runs on this level. */
    public static boolean cinematicRunning(Level level) {
        // Types 9, 10, 7, 12 and 11 are the king, king finisher, rage, mini death and revenge
        // scenes; the robot attack scenes do not block unless they are global.
        for (final Scene s : Scenes160.ACTIVE) {
            if (s.level == level && (s.global || s.type == 9 || s.type == 10 || s.type == 7
                    || s.type == 12 || s.type == 11)) return true;
        }
        // Cutscenes.anyRunning is consulted only for a ServerLevel; for any other Level the scan
        // above decides alone.
        return level instanceof ServerLevel sl
                && Cutscenes.anyRunning(sl);
    }

    /**
     * Ask to play. Plays right away when the level is free; otherwise the cinematic waits up to
     * {@code maxWait} ticks for the running one to end. {@code start} reports whether it could fire.
     */
    public static boolean startWhenFree(ServerLevel level, String name, int maxWait, BooleanSupplier start) {
        // Runs now only if nothing blocks and no entry for this level is already queued, so a new
        // request cannot jump ahead of an older one.
        if (!cinematicRunning(level) && QUEUE.stream().noneMatch(q -> q.level == level)) {
            // When it runs immediately, the result of start is returned as is.
            return start.getAsBoolean();
        }
        // The deadline is absolute game time: queued at time 1000 with maxWait 200, the entry is
        // dropped once the time passes 1200.
        QUEUE.add(new Queued(level, start, level.m_46467_() + maxWait, name));
        com.melvazo.hamstermod.HamsterMod.LOGGER
                .info("[cinematic] {} queued: waits until the running cinematic has ended", name);
        // true here only means queued; the start may later fail or be dropped, which is only
        // logged.
        return true;
    }

    private static void tickQueue() {
        // Expired entries are dropped and the loop moves on; the first entry still in time either
        // starts or stops the loop, so later entries, even for other levels, wait behind it.
        for (final var it = QUEUE.iterator(); it.hasNext(); ) {
            final Queued q = it.next();
            // Strictly greater: an entry with deadline 1200 can still start at time 1200.
            if (q.level.m_46467_() > q.deadline) {
                it.remove();
                com.melvazo.hamstermod.HamsterMod.LOGGER
                        .info("[cinematic] {} dropped: waited too long", q.name);
                continue;
            }
            if (!cinematicRunning(q.level)) {
                // Removed before start runs, so a start that calls startWhenFree again does not
                // see itself queued.
                it.remove();
                // If start returns false the entry is gone anyway; only the log line tells the two
                // outcomes apart.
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
        // Entries are dropped without their start ever running.
        QUEUE.clear();
    }

    /** Whether a global scene runs on this level. */
    public static boolean frozen(Level level) {
        // True while any global scene of this level is active; the living-tick, attack and
        // join-level handlers use it to pause the level.
        for (final Scene s : Scenes160.ACTIVE) {
            if (s.global && s.level == level) return true;
        }
        return false;
    }

    /** Whether {@code e} is held by a global scene. */
    static boolean lockedByGlobal(Entity e) {
        // Entities held by a global scene are the ones onLivingTick lets keep ticking.
        for (final Scene s : Scenes160.ACTIVE) {
            if (s.global && s.locked.contains(e)) return true;
        }
        return false;
    }

    /** Make the scene level-wide: every player in the level joins it and projectiles shot by mobs
     *  are removed. */
    static void goGlobal(Scene s) {
        // The flag is set first; from here on skipped refuses to drop viewers and the level counts
        // as frozen.
        s.global = true;
        // Copied because extra test players are appended.
        final List<ServerPlayer> all = new ArrayList<>(s.level.m_6907_());
        // Test-only extra players join only if they are in the scene's level.
        for (final ServerPlayer p : Cutscenes.testExtraPlayers) {
            if (p.m_9236_() == s.level) all.add(p);
        }
        // join ignores players already in the audience, so the pilot and nearby viewers are not
        // sent a second start.
        for (final ServerPlayer p : all) join(s, p);
        // The box spans ±3.0E7 horizontally and −2048 to 4096 vertically, which covers the whole
        // level, and keeps only projectiles whose m_19749_ is a Mob.
        for (final Projectile pr : s.level.m_6443_(Projectile.class,
                new AABB(-3.0E7, -2048.0, -3.0E7, 3.0E7, 4096.0, 3.0E7), o -> o.m_19749_() instanceof Mob)) {
            pr.m_146870_();
        }
        // Logged after the sweep with the widened audience size.
        s.emit("global audience=" + s.audience.size());
    }

    /** Add a player to a running scene and send the current camera shot. */
    static void join(Scene s, ServerPlayer p) {
        // add returns false for a player already watching, which ends the call without sending
        // anything.
        if (!s.audience.add(p)) return;
        // Protection covers the remaining ticks plus 20: joining a 328-tick scene at t = 100
        // protects for 248.
        Cutscenes.protect(p, s.total - s.t + 20);
        // Only revenge scenes send actor ids and the robot's position; for every other scene both
        // ids are −1 and the position fields are zero.
        final Entity a = s instanceof RevengeScene r ? r.mini : null;
        final Entity b = s instanceof RevengeScene r ? r.target : null;
        // The client is given at least 20 ticks of duration even when the scene is nearly over.
        ModNetwork.sendScene(p, new Scene160Packet(0, s.type, s.id,
                a == null ? -1 : a.m_19879_(), b == null ? -1 : b.m_19879_(),
                Math.max(20, s.total - s.t), a == null ? 0.0 : a.m_20185_(), a == null ? 0.0 : a.m_20186_(),
                a == null ? 0.0 : a.m_20189_(), a == null ? 0.0F : a.m_146908_(), 0, ""));
        // Without this the late joiner would keep their own view until the scene's next camera
        // packet.
        if (s.lastShot != null) ModNetwork.sendScene(p, s.lastShot);
    }

    /** A player logging in joins the global scenes running in their level. */
    public static void playerJoined(ServerPlayer p) {
        // Only global scenes pull in newcomers; a regular scene's audience is set at begin, apart
        // from explicit join calls made by the scenes.
        for (final Scene s : Scenes160.ACTIVE) {
            if (s.global && s.level == p.m_9236_()) {
                join(s, p);
                // Logged per scene joined.
                s.emit("join " + p.m_7755_().getString());
            }
        }
    }

    /** A leaving player drops out of every audience; revenge and mini death scenes of their mini
     *  end, and a revenge pending for them is dropped. */
    public static void playerLeft(Player p) {
        // Iterates a copy because end removes from ACTIVE.
        for (final Scene s : new ArrayList<>(Scenes160.ACTIVE)) {
            // Removing is harmless for scenes the player never watched.
            s.audience.remove(p);
            // A revenge scene ends when the leaver owns its robot; aborted is set first so
            // RevengeScene.finish does not kill the target on the way out.
            if (s instanceof Scenes160.RevengeScene r && p.m_20148_().equals(r.mini.getOwner())) {
                r.aborted = true;
                s.emit("owner left");
                end(s);
            } else if (s instanceof Scenes160.MiniDeathScene d && d.owner.m_20148_().equals(p.m_20148_())) {
                s.emit("owner left");
                end(s);
            }
        }
        // Also drops any revenge waiting in SpeakerRevenge for this player, keyed by their UUID.
        SpeakerRevenge.PENDING.remove(p.m_20148_());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // Only server players reach playerJoined.
        if (e.getEntity() instanceof ServerPlayer sp) playerJoined(sp);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Every logout goes through playerLeft, whatever the player's level.
        Scenes160.playerLeft(e.getEntity());
    }

    /** While a global scene runs, living mobs it does not hold skip their tick. */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent e) {
        final LivingEntity le = e.getEntity();
        // Client-side entities and the no-scene case return early, so the common path costs one
        // isEmpty check.
        if (ACTIVE.isEmpty() || le.m_9236_().f_46443_) return;
        // Only mobs are paused: players keep ticking, mobs a global scene holds keep ticking so
        // the scene can move them, and mobs whose m_21224_ check is true are let through.
        if (le instanceof Mob && frozen(le.m_9236_()) && !lockedByGlobal(le) && !le.m_21224_()) {
            e.setCanceled(true); // skips the whole living tick
        }
    }

    /** Players cannot be attacked while a global scene runs in their level. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent e) {
        // Only players are shielded; mobs in the frozen level can still take hits.
        if (!ACTIVE.isEmpty() && e.getEntity() instanceof Player && frozen(e.getEntity().m_9236_())) {
            e.setCanceled(true);
        }
    }

    /** Projectiles shot by mobs cannot enter a level while a global scene runs there. */
    @SubscribeEvent
    public static void onJoinLevel(EntityJoinLevelEvent e) {
        // Checked as each entity enters the level, so new mob shots never appear; goGlobal already
        // removed the ones in flight.
        if (!ACTIVE.isEmpty() && !e.getLevel().f_46443_ && e.getEntity() instanceof Projectile pr
                && (pr.m_19749_() instanceof Mob && frozen(e.getLevel()))) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent e) {
        // Stopping the server ends every scene through resetForTests, so each finish (spawning a
        // gift robot, a king's army and so on) still runs.
        resetForTests();
    }

    /** Entities running scenes keep from taking lethal damage. */
    public static final Set<Entity> KEEP_ALIVE = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * These numbers match the literals inside GiftScene and BurnScene (200-tick gift with the
     * robot at 60; 160-tick burn with the grab at 30, flame from 40 to 130 and nine pulses); the
     * scenes use their own literals, so both have to change together.
     */
    public static final int GIFT_TICKS = 200;
    public static final int GIFT_SPAWN_T = 60;
    public static final int BURN_TICKS = 160;
    public static final int BURN_GRAB_T = 30;
    public static final int BURN_START_T = 40;
    public static final int BURN_END_T = 130;
    public static final int BURN_PULSES = 9;
    /**
     * Same as the 5.0 range startMini uses for a burn; a cling reaches 24.
     */
    public static final double BURN_REACH = 5.0;
    /**
     * Pin timings as written in PinScene: 175 ticks, grab at 25, slam at 42, beam from 58 to 158
     * with ten damage pulses.
     */
    public static final int PIN_TICKS = 175;
    public static final int PIN_GRAB_T = 25;
    public static final int PIN_SLAM_T = 42;
    public static final int PIN_LASER_T = 58;
    public static final int PIN_LASER_END_T = 158;
    public static final int PIN_PULSES = 10;
    /**
     * RageScene runs 110 ticks and lights the eyes at 62.
     */
    public static final int RAGE_SCENE_TICKS = 110;
    public static final int RAGE_EYES_T = 62;
    /**
     * King2Scene timings: prologue up to 76 with the clone bursting at 24, then goggles at 106,
     * jetpack at 144, cannons at 180, title at 216 and army at 264, in a 326-tick scene.
     */
    public static final int K2_PRE = 76;
    public static final int K2_CLONE_POP = 24;
    public static final int KING2_TICKS = 326;
    public static final int K2_GOGGLES = 106;
    public static final int K2_JET = 144;
    public static final int K2_CANNONS = 180;
    public static final int K2_TITLE = 216;
    public static final int K2_ARMY = 264;
    /**
     * King2FinishScene: 640 ticks at most, five QTE rounds, 24 flurry punches after a won round
     * and 19 after a lost one.
     */
    public static final int K2F_TICKS = 640;
    public static final int K2F_ROUNDS = 5;
    public static final int K2F_FLURRY_OK = 24;
    public static final int K2F_FLURRY_FAIL = 19;
    public static final int MINI_DEATH_TICKS = 90;
    /**
     * RevengeScene writes its timings as multiples of four: 328 = 4 × 82 total, 40 = 4 × 10, 60 =
     * 4 × 15, 82 = 4 × 20 + 2 for the teleport, 96 = 4 × 24 for the first punch and 288 = 3 × 96
     * for the final one; 226 is where revengePunchTimes' first loop stops.
     */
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
        // LOWEST priority means this sees the amount after every other listener has changed it;
        // isEmpty is checked first so the identity lookup is skipped when nothing is kept.
        if (!KEEP_ALIVE.isEmpty() && KEEP_ALIVE.contains(le) && e.getAmount() >= le.m_21223_()) {
            // With 6 health and an incoming 10, the amount becomes 5; with less than 1 health the
            // amount becomes 0 rather than negative.
            e.setAmount(Math.max(0.0F, le.m_21223_() - 1.0F));
        }
    }

    /** Ends every scene and clears all state; also run when the server stops. */
    public static void resetForTests() {
        // The queue and both lazer maps are dropped without callbacks or messages to players.
        QUEUE.clear();
        LAZER_PENDING.clear();
        LAZER_SELECT.clear();
        // Cleared before the scenes end; each end would remove its own entries anyway.
        KEEP_ALIVE.clear();
        // Each end runs the scene's finish and releases its held entities, so the game effects of
        // finish still happen here.
        for (final Scene s : new ArrayList<>(ACTIVE)) end(s);
        ACTIVE.clear();
        // The craft entities themselves are removed by MothershipScene.finish, which the loop
        // above already ran.
        CRAFT.clear();
    }

    public static Vec3 clearView(ServerLevel level, Vec3 look, Vec3 back) {
        // No focus point, so only the robot-to-camera sight line is checked.
        return clearView(level, look, back, null);
    }

    public static Vec3 clearView(ServerLevel level, Vec3 look, Vec3 back, @Nullable Vec3 also) {
        // Default distances 30, 22 and 16 are tried in that order at each height.
        return clearView(level, look, back, also, new double[]{30.0, 22.0, 16.0});
    }

    /** The last scene of each type — the test seam. */
    public static final Map<Integer, Scene> LAST = new HashMap<>();

    // ── Common scene helpers ──────────────────────────────────────

    /** Whether a camera at `cam` sits in free air, has a clear line to
     *  `look` and has no visible living entity right in front of it. */
    static boolean camFree(ServerLevel level, Vec3 cam, Vec3 look) {
        // A 0.9-wide box around the camera point; every block it touches must pass the m_60795_
        // test.
        AABB camBox = new AABB(cam, cam).m_82400_(0.45);
        for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(camBox.f_82288_, camBox.f_82289_, camBox.f_82290_), BlockPos.m_274561_(camBox.f_82291_, camBox.f_82292_, camBox.f_82293_))) {
            if (!level.m_8055_(p).m_60795_()) return false;
        }

        // Ray from camera to look point against block outlines, counting any fluid as a hit.
        BlockHitResult hit = level.m_45547_(new net.minecraft.world.level.ClipContext(cam, look, net.minecraft.world.level.ClipContext.Block.OUTLINE, net.minecraft.world.level.ClipContext.Fluid.ANY, null));
        // A hit no more than 1.5 from the look point still counts as a clear line.
        if (hit.m_6662_() != HitResult.Type.MISS && hit.m_82450_().m_82554_(look) > 1.5) return false;

        Vec3 d = look.m_82546_(cam);
        double len = d.m_82553_();
        // Shots 1.6 or closer skip the actor test entirely.
        if (len > 1.6) {
            // The checked segment runs at most 4 from the camera and stops 1.2 short of the look
            // point: with len 10 it ends 4 out, with len 3 it ends 1.8 out.
            Vec3 end = cam.m_82549_(d.m_82541_().m_82490_(Math.min(4.0, len - 1.2)));
            // Living entities within 3 of that segment that pass the !m_20145_ test are
            // considered.
            for (Entity e : level.m_6249_((Entity) null, new AABB(cam, end).m_82400_(3.0), e -> e instanceof LivingEntity && !e.m_20145_())) {
                // Players get a wider margin (0.4) than other entities (0.2).
                AABB box = e.m_20191_().m_82400_(e instanceof Player ? 0.4 : 0.2);
                // An entity whose padded box holds the look point is the subject itself and is
                // ignored.
                if (box.m_82400_(0.6).m_82390_(look)) continue;
                // Rejected when the camera sits inside the box or the segment passes through it.
                if (box.m_82390_(cam) || box.m_82371_(cam, end).isPresent()) return false;
                Vec3 to = e.m_20191_().m_82399_().m_82546_(cam);
                double toLen = to.m_82553_();
                // Also rejected: anything closer than 3.5 whose centre lies within about 44° of
                // the view direction (cosine above 0.72).
                if (toLen < 3.5 && to.m_82541_().m_82526_(d.m_82541_()) > 0.72) return false;
            }
        }
        return true;
    }

    /** Take the ideal camera spot when it's clear, otherwise fan out
     *  angle/elevation/distance until one is; null when none is. */
    @Nullable
    static Vec3 tidyCam(ServerLevel l, Vec3 ideal, Vec3 look) {
        // The ideal point wins whenever camFree accepts it.
        if (camFree(l, ideal, look)) return ideal;
        Vec3 rel = ideal.m_82546_(look);
        // Distance is at least 1.5, so the fan never collapses onto the look point.
        double dist = Math.max(1.5, rel.m_82553_());
        Vec3 dir = rel.m_82541_();
        // Lift is the outer loop, then yaw offset, then distance scale, so the lowest lift and
        // smallest turn that works is taken; 6 × 9 × 4 = 216 tries at most.
        for (double up : new double[] { 0.0, 1.0, 2.0, 3.5, 5.0, 7.0 }) {
            for (double yaw : new double[] { 0, 25, -25, 50, -50, 90, -90, 135, -135 }) {
                for (double ds : new double[] { 1.0, 1.25, 1.5, 0.85 }) {
                    // dir is turned by the yaw offset, scaled, added to the look point and then
                    // raised by the lift.
                    Vec3 cam = look.m_82549_(dir.m_82524_((float) Math.toRadians(yaw)).m_82490_(dist * ds)).m_82520_(0.0, up, 0.0);
                    if (camFree(l, cam, look)) return cam;
                }
            }
        }
        // Callers must handle null; King2Scene.cam and bigCam fall back to other searches.
        return null;
    }

    public static boolean sees(ServerLevel l, Vec3 from, Vec3 to) {
        // VISUAL block shapes with fluids ignored; true only when the ray hits no block at all.
        return l.m_45547_(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.VISUAL, net.minecraft.world.level.ClipContext.Fluid.NONE, null)).m_6662_() == HitResult.Type.MISS;
    }

    /** Find a camera spot from where the robot AND the focus (both
     *  actually) are visible. */
    public static Vec3 clearView(ServerLevel level, Vec3 robot, Vec3 toward, @Nullable Vec3 focus, double[] dists) {
        // A horizontal vector at right angles to toward, built from its two horizontal components.
        Vec3 side = new Vec3(-toward.f_82481_, 0, toward.f_82479_);

        int g = 0;
        // Raises robot one block at a time, at most 8 times, while the collision shape test on its
        // block fails, so the search does not start from inside terrain.
        while (g < 8 && !level.m_8055_(BlockPos.m_274446_(robot)).m_60812_(level, BlockPos.m_274446_(robot)).m_83281_()) {
            robot = robot.m_82520_(0, 1, 0);
            g++;
        }

        double[] heights = { 4.0, 8.0, 14.0, 20.0 };
        double[] swings = { 0, 40, -40, 80, -80, 140, -140, 180 };
        // Height is the outer loop, so every distance and swing at 4 up is tried before any at 8.
        for (double h : heights) {
            for (double d : dists) {
                for (double s : swings) {
                    double r = Math.toRadians(s);
                    // Swing 0 points along side, 90 along toward and 180 to the opposite side; 40°
                    // mixes about 0.77 of side with 0.64 of toward.
                    Vec3 dir = side.m_82490_(Math.cos(r)).m_82549_(toward.m_82490_(Math.sin(r)));
                    Vec3 cam = robot.m_82549_(dir.m_82490_(d)).m_82520_(0, h, 0);
                    // A candidate must be in a block that passes m_60795_ and be seen from the
                    // robot point; the focus, when given, must then be visible from it.
                    if (!level.m_8055_(BlockPos.m_274446_(cam)).m_60795_()) continue;
                    if (!sees(level, robot, cam)) continue;
                    if (focus == null || sees(level, cam, focus)) return cam;
                }
            }
        }

        // Fallback when no candidate passes: 24 straight above the raised robot point, with no
        // checks at all.
        return robot.m_82520_(0.0, 24.0, 0.0);
    }

    /** Text key for a camera spot. */
    public static String lookKey(Vec3 c) { return c.f_82479_ + ";" + c.f_82480_ + ";" + c.f_82481_; }

    static Vec3 cardinal(Vec3 v) {
        // Picks the axis of the larger horizontal component with its sign; a tie goes to the first
        // component, and an all-zero vector gives (1, 0, 0). Example: (0.2, 5, −0.5) gives (0, 0,
        // −1).
        return Math.abs(v.f_82479_) >= Math.abs(v.f_82481_) ? new Vec3(Math.signum(v.f_82479_) == 0 ? 1 : Math.signum(v.f_82479_), 0, 0) : new Vec3(0, 0, Math.signum(v.f_82481_));
    }

    static float yawOf(Vec3 dir) {
        // atan2 of the negated first component over the third, in degrees: (0, 0, 1) gives 0 and
        // (1, 0, 0) gives −90.
        return (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
    }

    /** Standable floor near the fallback height (solid below, two free
     *  blocks above); otherwise the heightmap surface, or the fallback
     *  when the column is empty. */
    static double groundY(ServerLevel level, double x, double z, double fallback) {
        BlockPos m = BlockPos.m_274561_(x, 0, z);
        level.m_46745_(m);
        int expected = (int) Math.floor(fallback);
        // Scans from 4 above down to 24 below the floored fallback, but never below one above the
        // level minimum: fallback 64.7 scans y = 68 down to 40.
        for (int y = expected + 4; y >= Math.max(level.m_141937_() + 1, expected - 24); y--) {
            BlockPos at = new BlockPos(m.m_123341_(), y, m.m_123343_());
            BlockPos below = at.m_7495_();
            if (!level.m_8055_(below).m_60812_(level, below).m_83281_() && level.m_8055_(at).m_60812_(level, at).m_83281_() && level.m_8055_(at.m_7494_()).m_60812_(level, at.m_7494_()).m_83281_()) return y;
        }

        // The heightmap is used only when its value is more than one above the level minimum;
        // otherwise the fallback comes back unchanged, not floored.
        int h = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, m.m_123341_(), m.m_123343_());
        return h > level.m_141937_() + 1 ? h : fallback;
    }

    /** Nearest blast target inside the aim cone (driver's view when
     *  there is a driver, the robot's otherwise); targets outside the
     *  cone only win when none is inside. */
    @Nullable
    public static Mob pickTarget(Entity robot, @Nullable Player driver, double range) {
        // The driver's view decides when there is one; without one the robot's own look vector and
        // a point at 70% of its height are used.
        Vec3 look = driver != null ? driver.m_20154_() : robot.m_20154_();
        Vec3 eye = driver != null ? driver.m_146892_() : robot.m_20182_().m_82520_(0, robot.m_20206_() * 0.7, 0);
        Mob best = null;
        double bestScore = Double.MAX_VALUE;
        // HandshakeStrike.isBlastTarget filters the candidates before scoring.
        for (Mob m : robot.m_9236_().m_6443_(Mob.class, robot.m_20191_().m_82400_(range), HandshakeStrike::isBlastTarget)) {
            // Distance is measured to the mob's mid-height.
            Vec3 to = m.m_20182_().m_82520_(0, m.m_20206_() * 0.5, 0).m_82546_(eye);
            double d = to.m_82553_();
            // Skips mobs outside the true range (the query box reaches further into its corners)
            // and mobs practically on the eye point.
            if (d > range || d < 0.01) continue;
            double dot = to.m_82541_().m_82526_(look);
            // In the cone means cosine above 0.93, about 21.6°; out-of-cone mobs pay 1000, so with
            // any range under 1000 an in-cone mob at 8 (score 8) beats an out-of-cone one at 3
            // (score 1003).
            double score = dot > 0.93 ? d : d + 1000.0;
            if (score < bestScore) {
                bestScore = score;
                best = m;
            }
        }
        // Null only when no blast target is in range at all.
        return best;
    }

    /** Puts an entity at `pos`, stopped and facing `yaw`. */
    static void hold(Entity e, Vec3 pos, float yaw) {
        // Scenes call this every tick to pin an actor: position, motion, fall distance and facing
        // are all overwritten.
        e.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        e.m_20256_(Vec3.f_82478_);
        e.f_19789_ = 0;
        e.m_146922_(yaw);
        // Living entities also get f_20883_ and f_20885_ set to the same yaw.
        if (e instanceof LivingEntity le) {
            le.f_20883_ = yaw;
            le.f_20885_ = yaw;
        }
    }

    static float yawTo(Vec3 from, Vec3 to) {
        // The atan2 angle in degrees, offset by −90; callers pass it straight into hold.
        return (float) (Mth.m_14136_(to.f_82481_ - from.f_82481_, to.f_82479_ - from.f_82479_) * (180.0 / Math.PI)) - 90.0F;
    }

    /** Linear lerp from a → b over t∈[0,1]. */
    static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        // No clamping: t outside 0..1 extrapolates. lerp((0,0,0), (10,0,0), 0.25) gives (2.5, 0,
        // 0).
        return a.m_82549_(b.m_82546_(a).m_82490_(t));
    }

    /** Smoothstep ease, clamped to [0,1]. */
    static double ease(double t) {
        // The clamp is what lets scenes pass progress below 0 or above 1, such as (t − 130) / 20
        // before tick 130, which gives 0.
        t = Mth.m_14008_(t, 0.0, 1.0);
        // 3t² − 2t³: 0.25 gives 0.15625, 0.5 gives 0.5, 0.75 gives 0.84375.
        return t * t * (3.0 - 2.0 * t);
    }

    static boolean busy(Entity e) {
        // Busy means held by any scene here, by a handshake strike or by the army, or, for robots,
        // a non-zero flightPhase or a broken state.
        return locks(e) || HandshakeStrike.locks(e) || (e instanceof HamsterRobot r && (HimsArmy.locks(r) || r.flightPhase() != 0 || r.isBroken()));
    }

    static void say(@Nullable Player p, String key, Object... a) {
        // Silent for null and for players that are not ServerPlayers.
        if (p instanceof ServerPlayer sp) sp.m_5661_(Component.m_237110_(key, a), true);
    }

    /** Kills a target outright: clears its hurt cooldown, deals more than
     *  its health and, if it still lives, zeroes its health and lets it
     *  die. Returns whether it is dead (true when it already was). */
    static boolean finishOff(LivingEntity target, DamageSource source, @Nullable Player killer) {
        // Null returns false; a target already removed or failing m_6084_ returns true without
        // being touched.
        if (target == null || target.m_213877_() || !target.m_6084_()) return target != null;
        if (killer != null) target.m_6598_(killer);
        target.f_19802_ = 0;
        // A target with 20 health and 0 from m_6103_ is hit for 10020, far past anything armour or
        // absorption could soak.
        target.m_6469_(source, target.m_21223_() + target.m_6103_() + 10_000.0F);
        // Only if the hit did not finish it: health forced to zero, then m_6667_ called with the
        // same source.
        if (target.m_6084_()) {
            target.m_7911_(0.0F);
            target.m_21153_(0.0F);
            target.m_6667_(source);
        }
        return !target.m_6084_();
    }

    /** Damages every blast target within the radius; returns how many
     *  took the hit. */
    static int blastMobs(ServerLevel l, Vec3 center, double radius, float damage, DamageSource src) {
        // No finisher to exclude, so every blast target in range can be hit.
        return blastMobs(l, center, radius, damage, src, null);
    }

    static int blastMobs(ServerLevel l, Vec3 c, double r, float damage, DamageSource src, @Nullable Entity finisher) {
        int hit = 0;
        // Box query first, then a true sphere test on squared distance.
        for (Mob m : l.m_6443_(Mob.class, new AABB(c, c).m_82400_(r), HandshakeStrike::isBlastTarget)) {
            // The finisher is excluded so the caller can hit it separately; a damage of zero or
            // less hits nobody.
            if (m == finisher || m.m_20238_(c) > r * r || damage <= 0.0F) continue;
            m.f_19802_ = 0;
            // A mob counts only when m_6469_ returns true.
            if (m.m_6469_(src, damage)) hit++;
        }
        return hit;
    }

    /** Lets the scene release the target to die, then lands the rest of
     *  the damage and reports how much of it was taken. */
    static void finishingBlow(Scene s, Mob target, DamageSource src, float hit, Consumer<Float> dealt) {
        // Removing the keep-alive first matters: otherwise onLivingDamage would trim this blow to
        // leave the target alive.
        s.letDie(target);
        // Remainders of 0.01 or less are skipped.
        if (target.m_6084_() && hit > 0.01F) {
            float x = target.m_21223_();
            target.f_19802_ = 0;
            target.m_6469_(src, hit);
            // With 18 owed and 12 already burned, the blow is 6; a target at 4 health that drops
            // below zero reports 4, since health is clamped at 0.
            dealt.accept(Math.max(0.0F, x - Math.max(0.0F, target.m_21223_())));
        }
    }

    /** Hurts without killing: never takes health below 1. */
    static void hurtKeepAlive(LivingEntity target, DamageSource src, float amount) {
        // Health 5 with amount 2 deals 2; health 2.5 deals 1.5; health 1 or lower deals nothing.
        float dmg = target.m_21223_() > 1.0F ? Math.min(amount, target.m_21223_() - 1.0F) : 0.0F;
        if (dmg > 0.0F) {
            target.f_19802_ = 0;
            target.m_6469_(src, dmg);
        }
    }

    /** Takes the pilot off whatever it rides. */
    static void dismount(@Nullable Player pilot) {
        // Pilots already off any mount are left alone.
        if (pilot != null && pilot.m_20159_()) pilot.m_8127_();
    }

    // ═══ GIFT — the Scientist's arrival ═══════════════════════════

    public static Result tryGift(ScientistHims sci, Player player) {
        // A client-side scientist returns NOT_PILOT, the value used for any non-server level.
        if (!(sci.m_9236_() instanceof ServerLevel l)) return Result.NOT_PILOT;
        if (!ModServerConfig.b(ModServerConfig.SCIENTIST_GIFT_ENABLED)) {
            say(player, "message.hamstermod.gift.disabled");
            return Result.DISABLED;
        }
        // The gifted set comes from HamsterBase160's per-server data, so each player gets one
        // gift.
        var data = HamsterBase160.data(l.m_7654_());
        if (data.gifted(player.m_20148_())) {
            say(player, "message.hamstermod.gift.already");
            return Result.ALREADY;
        }
        // BUSY without a message when the scientist is already held by a scene.
        if (locks(sci)) return Result.BUSY;

        // Marked before the scene plays; since GiftScene.finish spawns a robot even when the scene
        // stops early, the gift is never handed out twice.
        data.markGifted(player.m_20148_());
        GiftScene s = new GiftScene(l, sci, player);
        // Anchored on the scientist, with the scientist and the player sent as the two actors.
        begin(s, sci, player, null, sci, player);
        ModLog.event("[gift] {} gets the Scientist gift", player.m_7755_().getString());
        return Result.STARTED;
    }

    /**
     * Scene 1, 200 ticks: the scientist greets, a robot owned by the player appears at 60, titles
     * follow at 100 and 150, and finish makes sure a live robot exists.
     */
    public static final class GiftScene extends Scene {
        public final ScientistHims sci;
        /**
         * Stored by UUID and looked up each time; a failed lookup only skips turning the scientist
         * and the final message.
         */
        public final UUID player;
        @Nullable
        public MiniHamsterRobot robot;
        /**
         * Computed once at construction from the scientist's and player's positions at that
         * moment.
         */
        private final Vec3 spot;

        GiftScene(ServerLevel l, ScientistHims sci, Player gifted) {
            super(1, l, 200);
            this.sci = sci;
            this.player = gifted.m_20148_();
            // Horizontal offset from scientist to player.
            Vec3 toward = gifted.m_20182_().m_82546_(sci.m_20182_()).m_82542_(1, 0, 1);
            // A player standing right on the scientist gives a zero vector; (0, 0, 1) is used
            // instead.
            Vec3 fwd = toward.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : toward.m_82541_();
            Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
            // 0.8 toward the player and 3 to the side.
            Vec3 want = sci.m_20182_().m_82549_(fwd.m_82490_(0.8)).m_82549_(side.m_82490_(3.0));
            // Snapped to ground with the scientist's height as the fallback.
            spot = new Vec3(want.f_82479_, groundY(l, want.f_82479_, want.f_82481_, sci.m_20186_()), want.f_82481_);
        }

        @Override
        boolean tick() {
            Player p = level.m_46003_(player);
            // First tick: hold the scientist and turn it to the player.
            if (t == 0) {
                lock(sci);
                if (p != null) hold(sci, sci.m_20182_(), yawTo(sci.m_20182_(), p.m_20182_()));
                orbit(sci, sci, 5.0, 1.6, 0.5f, 30f);
                text("cinematic.hamstermod.gift.hello", 0, 55);
                sound(sci.m_20182_(), ModSounds.REPAIR_TOOLS.get(), 0.8f, 1.3f);
            }
            // Particles over the spot where the robot will appear.
            if (t > 10 && t < 60 && t % 4 == 0) fx(ParticleTypes.f_123810_, spot.m_82520_(0, 0.8, 0), 2, 0.6, 0.02);
            // The robot arrives at 60, matching GIFT_SPAWN_T.
            if (t == 60) {
                // m_20615_ may return null; the effects below still play.
                MiniHamsterRobot m = ModEntities.MINI_HAMSTER_ROBOT.get().m_20615_(level);
                if (m != null) {
                    m.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, sci.m_146908_(), 0.0F);
                    m.setOwner(player);
                    level.m_7967_(m);
                    m.startUpgrade();
                    robot = m;
                    // Locked so it stays put during the orbit; release at end puts its flags back.
                    lock(m);
                    orbit(m, m, 4.5, 1.2, 0.8f, 200f);
                }
                sound(spot, ModSounds.GIFT_SPARKLE.get(), 1.5f, 1.0f);
                fx(ParticleTypes.f_123748_, spot.m_82520_(0, 1, 0), 14, 0.7, 0.1);
                fx(ParticleTypes.f_123747_, spot.m_82520_(0, 1, 0), 1, 0.0, 0.0);
                flash(8, 0.5f);
                emit("robot");
            }
            if (t == 100) text("cinematic.hamstermod.gift.title", 1, 90);
            if (t == 150) {
                text("cinematic.hamstermod.gift.ride", 0, 50);
                // If the spawn failed, robot is null here and the orbit is sent with look id −1.
                orbit(sci, robot, 6.5, 2.2, 0.4f, 120f);
            }
            // Never ends early; the full 200 ticks play unless tick throws.
            return true;
        }

        @Override
        void finish() {
            Player p = level.m_46003_(player);
            // Covers a spawn that failed, a scene ended before tick 60 (for example by
            // resetForTests), or a robot that no longer passes m_6084_.
            if (robot == null || !robot.m_6084_()) {
                // No live robot at the end: spawn one so the gift still
                // lands for the player.
                MiniHamsterRobot m = ModEntities.MINI_HAMSTER_ROBOT.get().m_20615_(level);
                if (m != null) {
                    m.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, 0.0F, 0.0F);
                    m.setOwner(player);
                    level.m_7967_(m);
                    m.startUpgrade();
                    robot = m;
                }
            }
            // Only a player found in this level gets the message; the robot is spawned either way.
            if (p != null)
                p.m_5661_(
                        Component.m_237115_("message.hamstermod.gift.received"),
                        false);
        }
    }

    // ═══ MINI — Flame Burst and Cling ════════════════════════════

    public static boolean tryMiniBurn(MiniHamsterRobot robot, Player driver) {
        return startMini(robot, driver, false) == Result.STARTED;
    }

    public static boolean tryCling(MiniHamsterRobot robot, Player driver) {
        return startMini(robot, driver, true) == Result.STARTED;
    }

    public static Result startMini(MiniHamsterRobot robot, Player driver, boolean cling) {
        if (!(robot.m_9236_() instanceof ServerLevel l)) return Result.NOT_PILOT;
        // Each variant has its own enable switch.
        if (!ModServerConfig.b(cling ? ModServerConfig.MINI_CLING_ENABLED : ModServerConfig.MINI_BURN_ENABLED)) {
            say(driver, "message.hamstermod.v160.disabled");
            return Result.DISABLED;
        }
        // BUSY without a message to the driver.
        if (busy(robot)) return Result.BUSY;
        // Only the burn checks the cooldown; the cling has none in this path.
        if (!cling && robot.v160TicksLeft(false) > 0) {
            // Ticks left are rounded up to seconds: 41 ticks show (41 + 19) / 20 = 3.
            say(driver, "message.hamstermod.v160.cooldown", (robot.v160TicksLeft(false) + 19L) / 20L);
            return Result.COOLDOWN;
        }

        // A cling reaches 24 blocks, a burn 5.
        double range = cling ? 24.0 : 5.0;
        Mob target = pickTarget(robot, driver, range);
        if (target == null) {
            say(driver, "message.hamstermod.v160.no_target");
            return Result.NO_TARGET;
        }

        // The driver leaves the seat before begin but is still passed as pilot, so finish can
        // reseat them.
        dismount(driver);
        Scene s = cling ? new ClingScene(l, robot, target) : new BurnScene(l, robot, target);
        // Anchored on the robot; the owner helps pick viewers, and robot and target are the two
        // actors.
        begin(s, robot, driver, robot.getOwner(), robot, target);
        // Locked right away so busy reports the robot held even before the first tick.
        s.lock(robot);
        // 160 is the burn's own length, so the configured cooldown in effect starts when the scene
        // ends.
        if (!cling) robot.setV160Cooldown(false, ModServerConfig.i(ModServerConfig.MINI_BURN_COOLDOWN) + 160);
        return Result.STARTED;
    }

    /**
     * Scene 2: the mini dashes to the target in 30 ticks, lifts it, burns it with nine pulses from
     * 40 to 120, releases it at 130, and finish lands whatever damage keep-alive held back.
     */
    public static final class BurnScene extends Scene {
        public final MiniHamsterRobot robot;
        public final Mob target;
        /**
         * Robot position at construction; the dash arc starts here.
         */
        private final Vec3 start;
        /**
         * Robot position at the grab; the lift is measured from it.
         */
        private Vec3 grabAt = Vec3.f_82478_;
        /**
         * burned is health actually lost, owed is damage requested; finish lands owed − burned.
         */
        public float burned, owed;
        /**
         * Set while dashing and fixed from the grab on.
         */
        private float yaw;

        BurnScene(ServerLevel level, MiniHamsterRobot r, Mob target) {
            super(2, level, 160);
            this.robot = r;
            this.target = target;
            this.start = r.m_20182_();
        }

        private Vec3 holdPos() {
            // Target point 0.9 plus half the target width in front of the robot along yaw, 0.6 up.
            Vec3 f = Vec3.m_82498_(0, yaw);
            return robot.m_20182_().m_82549_(f.m_82490_(0.9 + target.m_20205_() * 0.5)).m_82520_(0, 0.6, 0);
        }

        @Override
        boolean tick() {
            if (!robot.m_6084_()) return false;
            int t = this.t;
            if (t == 0) {
                lock(robot);
                Client.FLYING.add(robot.m_19879_());
                yaw = yawTo(start, target.m_20182_());
                sound(start, ModSounds.MINI_JET.get(), 1.2f, 1f);
                orbit(robot, target, 7, 2, 1, 140);
                emit("dash");
            }

            // подлёт к цели по дуге
            if (t < 30) {
                Vec3 tp = target.m_6084_() ? target.m_20182_() : start;
                Vec3 dir = tp.m_82546_(start).m_82542_(1, 0, 1);
                Vec3 goal = tp.m_82546_(dir.m_82556_() < 0.01 ? Vec3.f_82478_ : dir.m_82541_().m_82490_(1.0 + target.m_20205_() * 0.5));
                double k = ease((t + 1) / 30.0);
                Vec3 p = lerp(start, goal, k).m_82520_(0, Math.sin(k * Math.PI) * 3, 0);
                yaw = yawTo(p, tp);
                hold(robot, p, yaw);
                if (t % 2 == 0) fx(ParticleTypes.f_123745_, p.m_82520_(0, 0.8, 0), 2, 0.15, 0.02);
                return true;
            }

            if (t == 30) {
                if (!target.m_6084_()) return false;
                lock(target);
                keepAlive(target);
                grabAt = robot.m_20182_();
                sound(grabAt, ModSounds.MINI_GRAB.get(), 1.5f, 1f);
                orbit(target, target, 6, 1, -0.8f, 60);
                emit("grab");
            }

            // подъём после захвата и спуск к концу сцены
            double lift = ease((t - 30) / 20.0) * 3 - ease((t - 130) / 20.0) * 3;
            hold(robot, grabAt.m_82520_(0, lift, 0), yaw);
            if (t < 130 && target.m_6084_()) hold(target, holdPos(), yaw + 180);

            if (t == 40) {
                text("cinematic.hamstermod.mini_burn.title", 2, 50);
                sound(robot.m_20182_(), ModSounds.BLUE_FLAME.get(), 1.5f, 1f);
                ModNetwork.sendBlueFlame(target, 90);
                shake(0.25f, 10);
                emit("burn");
            }
            if (t >= 40 && t < 130 && target.m_6084_()) {
                Vec3 core = robot.corePos();
                Vec3 tp = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                for (int i = 0; i < 2; i++) {
                    Vec3 q = lerp(core, tp, level.f_46441_.m_188500_());
                    fx(ParticleTypes.f_123745_, q, 1, 0.08, 0.01);
                }
                if (t % 3 == 0) fx(ParticleTypes.f_123745_, tp, 3, target.m_20205_() * 0.4, 0.03);
                // урон каждые 10 тиков, всего 9 раз
                if ((t - 40) % 10 == 0) {
                    float dmg = ModServerConfig.miniBurnDamage() / 9f;
                    target.f_19802_ = 0;
                    float before = target.m_21223_();
                    target.m_6469_(ModDamageTypes.source(level, ModDamageTypes.CORE_SACRIFICE, robot, level.m_46003_(pilot == null ? new UUID(0, 0) : pilot)), dmg);
                    burned += Math.max(0, before - target.m_21223_());
                    owed += dmg;
                }
                if (t == 100) sound(robot.m_20182_(), ModSounds.BLUE_FLAME.get(), 1.2f, 1.15f);
            }

            if (t == 130) {
                if (target.m_6084_()) {
                    release(target);
                    target.m_20256_(Vec3.m_82498_(0, yaw).m_82490_(0.6).m_82520_(0, 0.3, 0));
                }
                Vec3 burnAt = (target.m_6084_() ? target.m_20182_() : robot.m_20182_()).m_82520_(0, 1, 0);
                fixedAt(clearView(level, burnAt, Vec3.m_82498_(0, yaw),
                        null, new double[]{7, 10, 5}), burnAt);
                emit("release");
            }
            return true;
        }

        @Override void finish() {
            // добиваем урон, который не прошёл во время сцены
            finishingBlow(this, target, ModDamageTypes.source(level, ModDamageTypes.CORE_SACRIFICE, robot, pilotPlayer()),
                    owed - burned, v -> burned += v);
            Client.FLYING.remove(robot.m_19879_());
            if (robot.m_6084_()) {
                Vec3 p = robot.m_20182_();
                robot.m_6034_(p.f_82479_, groundY(level, p.f_82479_, p.f_82481_, p.f_82480_), p.f_82481_);
                // пилот рядом и свободен — сажаем обратно
                Player pl = pilotPlayer();
                if (pl != null && pl.m_6084_() && !pl.m_20159_() && pl.m_20280_(robot) < 48 * 48) {
                    robot.seatDriver(pl);
                }
            }
        }
    }

    public static boolean isPinTarget(Entity e) {
        if (!(e instanceof Mob m) || !m.m_6084_() || m instanceof HamsterRobot) return false;
        // Не трогаем приручённых и чужих питомцев.
        if (m instanceof OwnableEntity o && o.m_21805_() != null) return false;
        if (m instanceof TamableAnimal ta && ta.m_21824_()) return false;
        if (m instanceof AbstractHorse h && h.m_30614_()) return false;
        String path = EntityType.m_20613_(m.m_6095_()).toString();
        if (path.startsWith("hamstermod:")) {
            if (path.contains("scientist") || path.contains("guard") || path.contains("army")
                    || path.contains("robot") || path.equals("hamstermod:hamster")) return false;
        }
        return true;
    }

    @Nullable
    public static Mob pickPinTarget(Entity robot, @Nullable Player driver, double range) {
        Vec3 look = driver != null ? driver.m_20154_() : robot.m_20154_();
        Vec3 eye = driver != null ? driver.m_146892_() : robot.m_20182_().m_82520_(0, robot.m_20206_() * 0.7, 0);
        Mob best = null; double bestScore = Double.MAX_VALUE;
        for (Mob m : robot.m_9236_().m_6443_(Mob.class,
                robot.m_20191_().m_82400_(range), Scenes160::isPinTarget)) {
            if (busy(m)) continue;
            Vec3 d = m.m_20182_().m_82520_(0, m.m_20206_() * 0.5, 0).m_82546_(eye);
            double dist = Math.max(0, d.m_82553_() - m.m_20205_() * 0.5);
            if (dist > range) continue;
            // цели вне взгляда получают большой штраф
            double dot = d.m_82556_() < 1e-4 ? 1 : d.m_82541_().m_82526_(look);
            double score = dot > 0.9 ? dist : dist + 1000;
            if (score < bestScore) { bestScore = score; best = m; }
        }
        return best;
    }

    public static boolean tryPin(MiniSpeakerHimsRobot r, Player driver) {
        return startPin(r, driver) == Result.STARTED;
    }

    public static Result startPin(MiniSpeakerHimsRobot r, @Nullable Player driver) {
        if (!(r.m_9236_() instanceof ServerLevel level)) return Result.NOT_PILOT;
        if (!ModServerConfig.b(ModServerConfig.MINI_PIN_ENABLED)) {
            say(driver, "message.hamstermod.v160.disabled");
            return Result.DISABLED;
        }
        if (busy(r)) return Result.BUSY;
        if (r.v160TicksLeft(false) > 0) {
            say(driver, "message.hamstermod.v160.cooldown", (r.v160TicksLeft(false) + 19) / 20);
            return Result.COOLDOWN;
        }
        Mob target = pickPinTarget(r, driver, 24);
        if (target == null) {
            say(driver, "message.hamstermod.mini_pin.no_target");
            return Result.NO_TARGET;
        }
        dismount(driver);
        PinScene s = new PinScene(level, r, target);
        begin(s, r, driver, r.getOwner(), r, target);
        s.lock(r);
        // КД из конфига плюс длина сцены
        r.setV160Cooldown(false,
                ModServerConfig.i(ModServerConfig.MINI_PIN_COOLDOWN) + 175);
        return Result.STARTED;
    }

    public static final class PinScene extends Scene {
        public final MiniSpeakerHimsRobot robot;
        public final Mob target;
        private final Vec3 start;
        private Vec3 pinAt = Vec3.f_82478_;
        private double ground;
        private float yaw;
        public float dealt;
        public int pulses, beams;
        public float owed;

        PinScene(ServerLevel level, MiniSpeakerHimsRobot r, Mob target) {
            super(6, level, 175);
            this.robot = r;
            this.target = target;
            this.start = r.m_20182_();
        }

        private Vec3 pressPos(Vec3 base, double lift) {
            Vec3 f = Vec3.m_82498_(0, yaw);
            double back = target.m_20205_() * 0.5 + 0.55;
            double y = Math.min(target.m_20206_() * 0.35, 1.6);
            return base.m_82546_(f.m_82490_(back)).m_82520_(0, y + lift, 0);
        }

        @Override
        boolean tick() {
            if (!robot.m_6084_()) return false;
            int t = this.t;
            if (t == 0) {
                lock(robot);
                Client.FLYING.add(robot.m_19879_());
                robot.setCinePose(2);
                yaw = yawTo(start, target.m_20182_());
                sound(start, ModSounds.MINI_JET.get(), 1.2f, 0.9f);
                orbit(robot, target, 7, 2, 1, 140);
                emit("dash");
            }

            if (t < 25) {
                Vec3 tp = target.m_6084_() ? target.m_20182_() : start;
                Vec3 dir = tp.m_82546_(start).m_82542_(1, 0, 1);
                Vec3 goal = tp.m_82546_(dir.m_82556_() < 0.01 ? Vec3.f_82478_
                        : dir.m_82541_().m_82490_(0.8 + target.m_20205_() * 0.5))
                        .m_82520_(0, Math.min(target.m_20206_() * 0.35, 1.6), 0);
                double k = ease((t + 1) / 25.0);
                Vec3 p = lerp(start, goal, k).m_82520_(0, Math.sin(k * Math.PI) * 3, 0);
                yaw = yawTo(p, tp);
                hold(robot, p, yaw);
                if (t % 2 == 0) fx(ParticleTypes.f_123744_, p.m_82520_(0, 0.8, 0), 2, 0.15, 0.02);
                return true;
            }

            if (t == 25) {
                if (!target.m_6084_()) return false;
                lock(target);
                keepAlive(target);
                Vec3 tp = target.m_20182_();
                pinAt = new Vec3(tp.f_82479_, tp.f_82480_, tp.f_82481_);
                ground = target.m_20096_() ? tp.f_82480_ : groundY(level, tp.f_82479_, tp.f_82481_, tp.f_82480_);
                sound(robot.m_20182_(), ModSounds.MINI_GRAB.get(), 1.5f, 0.9f);
                robot.setCinePose(3);
                orbit(target, target, 6 + target.m_20205_(), 1.5, -0.7f, 70);
                emit("grab");
            }

            // подброс моба до 42-го тика, затем прижатие к земле
            double g = ground, drop;
            if (t < 42) {
                drop = Math.sin(Math.min(1, (t - 25) / 17.0) * Math.PI) * 2.2;
            } else {
                drop = 0;
            }
            Vec3 tHold = new Vec3(pinAt.f_82479_, (t < 42 ? pinAt.f_82480_ : g - 0.05) + drop, pinAt.f_82481_);
            if (t < 158 && target.m_6084_()) hold(target, tHold, yaw + 180);

            Vec3 base = new Vec3(pinAt.f_82479_, t < 42 ? pinAt.f_82480_ : g, pinAt.f_82481_);
            // после удара робот плавно отходит назад
            double stepBack = t <= 42 ? 0 : ease(Math.min(1, (t - 42) / 16.0)) * 1.9;
            hold(robot, pressPos(base, drop).m_82546_(
                    Vec3.m_82498_(0, yaw).m_82490_(stepBack)), yaw);

            // удар в землю
            if (t == 42) {
                BlockState below = level.m_8055_(BlockPos.m_274561_(pinAt.f_82479_, g - 0.5, pinAt.f_82481_));
                if (!below.m_60795_()) fx(new BlockParticleOption(ParticleTypes.f_123794_, below),
                        new Vec3(pinAt.f_82479_, g + 0.2, pinAt.f_82481_), 30, target.m_20205_() * 0.6 + 0.5, 0.2);
                fx(ParticleTypes.f_123777_, new Vec3(pinAt.f_82479_, g + 0.3, pinAt.f_82481_), 6, 0.8, 0.02);
                sound(pinAt, ModSounds.TERRAIN_SMASH.get(), 1.4f, 1.1f);
                shake(0.5f, 10);
                text("cinematic.hamstermod.mini_pin.pin", 1, 30);
                emit("pin");
            }

            // зарядка ядра перед лучом
            if (t > 42 && t < 58) {
                Vec3 core = robot.corePos();
                fx(robot.coreSpark(), core, 2, 0.12, 0.03);
                if (t % 3 == 0) fx(ParticleTypes.f_123744_, core, 1, 0.05, 0);
                if (t == 44) { sound(core, ModSounds.MOTHERSHIP_CHARGE.get(), 0.8f, 1.7f); emit("charge"); }
            }

            if (t == 58) {
                text("cinematic.hamstermod.mini_pin.title", 2, 60);
                sound(robot.m_20182_(), ModSounds.MOTHERSHIP_FIRE.get(), 1, 1.5f);
                shake(0.3f, 12);
                // камера сбоку с видимостью центра луча, иначе запасной вид
                Vec3 c = lerp(robot.m_20182_(), target.m_20182_(), 0.5)
                        .m_82520_(0, Math.min(target.m_20206_() * 0.4, 1.2), 0);
                Vec3 fwd = Vec3.m_82498_(0, yaw);
                Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
                Vec3 cam = null;
                for (double d : new double[]{4.5 + target.m_20205_(), 6.5 + target.m_20205_()})
                    for (int sg : new int[]{1, -1}) {
                        Vec3 q = c.m_82549_(side.m_82490_(d * sg)).m_82549_(fwd.m_82490_(-0.8)).m_82520_(0, 1.4, 0);
                        if (cam == null && level.m_8055_(BlockPos.m_274446_(q)).m_60795_()
                                && sees(level, c, q)) { cam = q; }
                    }
                fixedAt(cam != null ? cam : clearView(level, c, fwd,
                        null, new double[]{5, 7, 4}), c);
                emit("laser");
            }
            if (t >= 58 && t < 158 && target.m_6084_()) {
                Vec3 core = robot.corePos();
                Vec3 tp = target.m_20182_().m_82520_(0, Math.min(target.m_20206_() * 0.4, 1.2), 0);
                ModNetwork.sendBeam(robot, core, tp, robot.coreBeamKind());
                beams++;
                if (t % 2 == 0) {
                    fx(ParticleTypes.f_123756_, tp, 1, 0.2, 0);
                    fx(ParticleTypes.f_123762_, tp, 2, target.m_20205_() * 0.3, 0.02);
                }
                // не больше 10 импульсов урона
                if ((t - 58) % 10 == 9 && pulses < 10) {
                    float dmg = ModServerConfig.miniPinDamage() / 10f;
                    target.f_19802_ = 0;
                    float before = target.m_21223_();
                    target.m_6469_(ModDamageTypes.source(level, ModDamageTypes.CORE_SACRIFICE, robot, pilotPlayer()), dmg);
                    dealt += Math.max(0, before - target.m_21223_());
                    owed += dmg; pulses++;
                }
            }

            if (t == 158) {
                robot.setCinePose(0);
                if (target.m_6084_()) {
                    release(target);
                    target.m_20256_(Vec3.m_82498_(0, yaw).m_82490_(0.5).m_82520_(0, 0.25, 0));
                }
                fx(ParticleTypes.f_123777_, pinAt.m_82520_(0, 0.5, 0), 5, 0.6, 0.02);
                emit("release");
            }
            return true;
        }

        @Override void finish() {
            // добиваем урон, который не прошёл во время сцены
            finishingBlow(this, target, ModDamageTypes.source(level,
                    ModDamageTypes.CORE_SACRIFICE, robot, pilotPlayer()),
                    owed - dealt, v -> dealt += v);
            Client.FLYING.remove(robot.m_19879_());
            robot.setCinePose(0);
            if (robot.m_6084_()) {
                Vec3 p = robot.m_20182_();
                robot.m_6034_(p.f_82479_, groundY(level, p.f_82479_, p.f_82481_, p.f_82480_), p.f_82481_);
                Player pl = pilotPlayer();
                if (pl != null && pl.m_6084_() && !pl.m_20159_() && pl.m_20280_(robot) < 48 * 48)
                    robot.seatDriver(pl);
            }
        }
    }

    public static boolean startRage(HamsterRobot friend, Vec3 fallenAt) {
        if (!(friend.m_9236_() instanceof ServerLevel level)) return false;
        if (busy(friend)) {
            // уже в сцене — только запускаем ярость
            friend.startRage(ModServerConfig.rageTicks());
            return true;
        }
        Player pilot = friend.m_6688_() instanceof Player p ? p : null;
        dismount(pilot);
        RageScene s = new RageScene(level, friend, fallenAt);
        begin(s, friend, pilot, friend.getOwner(), friend, null);
        s.lock(friend);
        return true;
    }

    // ---- THE RAGE ---------------------------------------------------------------------
    // The robot looks at where its friend fell, the camera turns to its face, and the rage
    // starts with red eyes.

    public static final class RageScene extends Scene {
        public final HamsterRobot robot;
        public final Vec3 fallenAt;
        private float yaw;

        RageScene(ServerLevel level, HamsterRobot r, Vec3 fallenAt) {
            super(7, level, 110);
            this.robot = r;
            this.fallenAt = fallenAt;
        }

        @Override
        boolean tick() {
            if (!robot.m_6084_()) return false;
            final int t = this.t;
            Vec3 at = robot.m_20182_();
            if (t == 0) {
                lock(robot);
                yaw = yawTo(at, fallenAt);
                hold(robot, at, yaw);
                // Over-the-shoulder shot toward the spot where the friend fell; 0.35 raises
                // the camera a little above the robot's line of sight.
                Vec3 back = Vec3.m_82498_(0f, yaw + 180f).m_82520_(0, 0.35, 0).m_82541_();
                Vec3 shoulder = at.m_82520_(0, robot.m_20206_() * 0.85, 0);
                fixedAt(clearView(level, shoulder, back, fallenAt,
                        new double[]{robot.m_20205_() + 2.5, robot.m_20205_() + 4, 3}),
                        fallenAt.m_82520_(0, 0.5, 0));
                fx(ParticleTypes.f_123755_, fallenAt.m_82520_(0, 0.5, 0), 8, 0.6, 0.02);
                emit("see");
            }
            hold(robot, at, yaw);
            // Heartbeats, pitched up from tick 40 on.
            if (t == 0 || t == 18 || t == 34 || t == 48 || t == 58) {
                sound(at, ModSounds.RAGE_HEARTBEAT.get(), 1.2f, t < 40 ? 0.9f : 1.05f);
            }
            if (t % 4 == 0 && t < 60) fx(ParticleTypes.f_123762_, fallenAt.m_82520_(0, 0.4, 0), 2, 0.4, 0.01);
            // Cut from over the shoulder to the robot's face, in front of the visor.
            if (t == 44) {
                Vec3 face = robot.visorPos();
                Vec3 fwd = Vec3.m_82498_(0f, yaw);
                Vec3 cam = null;
                for (double d : new double[]{robot.m_20205_() * 0.5 + 1.8, robot.m_20205_() * 0.5 + 3}) {
                    Vec3 q = face.m_82549_(fwd.m_82490_(d)).m_82520_(0, 0.2, 0);
                    if (cam == null && level.m_8055_(BlockPos.m_274446_(q)).m_60795_() && sees(level, face, q)) cam = q;
                }
                fixedAt(cam != null ? cam : clearView(level, face, fwd.m_82490_(-1), null, new double[]{3, 4.5}), face);
                emit("face");
            }
            if (t == 62) {
                robot.startRage(ModServerConfig.rageTicks() + 48);
                sound(at, ModSounds.RAGE_EYES.get(), 1.6f, 1f);
                shake(0.45f, 16);
                fx(new DustParticleOptions(new org.joml.Vector3f(1f, 0.05f, 0.05f), 2f), robot.visorPos(), 24, 0.5, 0.05);
                emit("rage");
            }
            if (t > 62 && t % 3 == 0)
                fx(new DustParticleOptions(new org.joml.Vector3f(1f, 0.05f, 0.05f), 1.6f),
                        at.m_82520_(0, robot.m_20206_() * 0.5, 0), 4, robot.m_20205_() * 0.6, 0.03);
            return true;
        }

        @Override
        void finish() {
            if (robot.m_6084_() && !events.contains("rage")) robot.startRage(ModServerConfig.rageTicks());
            // Put the pilot back in the seat if still alive, not riding and within 48 blocks.
            if (robot.m_6084_()) {
                Player pl = pilotPlayer();
                if (pl != null && pl.m_6084_() && !pl.m_20159_() && pl.m_20280_(robot) < 48 * 48)
                    robot.seatDriver(pl);
            }
        }
    }

    public static boolean startKing2(KingZombie2 king, @Nullable Player by) {
        return startKing2(king, by, null, king.m_20182_(), king.m_146908_());
    }

    public static boolean startKing2(KingZombie2 king, @Nullable Player by, @Nullable LivingEntity clone, Vec3 base,
            float yaw) {
        if (!(king.m_9236_() instanceof ServerLevel level) || cinematicRunning(level)) return false;
        King2Scene s = new King2Scene(level, king, by);
        s.clone = clone;
        s.base = base;
        s.yaw = yaw;
        // The clone, when there is one, anchors the opening instead of the king.
        begin(s, clone != null ? clone : king, by, null, clone != null ? clone : king, null);
        s.lock(king);
        if (clone != null) {
            s.lock(clone);
            s.keepAlive(clone);
        }
        return true;
    }

    static Vec3 dust(Vec3 v) {
        return v;
    }

    // ---- THE KING ---------------------------------------------------------------------
    // The king flies in, lands, shows his goggles, jetpack and cannons, gets his title card
    // and then brings out his army.

    // Gold dust for the goggles and the cannon muzzles.
    static DustParticleOptions yellow(float size) { return new DustParticleOptions(new org.joml.Vector3f(1f, 0.88f, 0.12f), size); }

    public static final class King2Scene extends Scene {
        public final KingZombie2 king;
        @Nullable final Player by;

        private Vec3 base;
        private float yaw;
        private float armyYaw;
        public final java.util.List<Mob> army = new java.util.ArrayList<>();
        @Nullable LivingEntity clone;

        // Where the king starts: high up, behind the landing spot.
        private Vec3 sky;

        King2Scene(ServerLevel level, KingZombie2 king, @Nullable Player by) {
            super(9, level, 326);
            this.king = king;
            this.by = by;
        }

        private Vec3 at(double ang, double dist, double h) {
            return base.m_82549_(net.minecraft.world.phys.Vec3.m_82498_(0f, yaw + (float) ang).m_82490_(dist)).m_82520_(0, h, 0);
        }

        private Vec3 cam(Vec3 want, Vec3 look) {
            // Tidied spot first, then the wanted spot if it is open and can see the target,
            // else the nearest clear view along the same direction.
            Vec3 tidy = tidyCam(level, want, look);
            if (tidy != null) return tidy;
            if (level.m_8055_(BlockPos.m_274446_(want)).m_60795_() && sees(level, look, want)) return want;
            return clearView(level, look, want.m_82546_(look).m_82541_(), null,
                    new double[]{want.m_82554_(look), want.m_82554_(look) * 0.7, 4});
        }

        @Override
        boolean tick() {
            if (!king.m_6084_()) return false;
            final int t = this.t;

            // ---- PROLOGUE: the clone is shown and removed, the real king flies in ---------
            if (t < 76) return prologue(t);
            if (t == 76) {
                armyYaw = by != null ? yawTo(base, by.m_20182_()) : yaw;
                fx(ParticleTypes.f_123746_, base.m_82520_(0, 2, 0), 20, 1.2, 0.02);
                sound(base, ModSounds.KING2_ROAR.get(), 1.2f, 0.55f);
                emit("arrived");
            }
            // Hover over the landing spot with a slow bob, then sink back down at the end.
            double lift = 2.6 + Math.sin((t - 76) * 0.15) * 0.18;
            if (t >= 246) lift = (2.6 + Math.sin(25.5) * 0.18) * (1 - ease((t - 216 - 30) / 16.0));
            if (t == 262) {
                // Touchdown.
                fx(ParticleTypes.f_123813_, base.m_82520_(0, 0.3, 0), 4, 1.5, 0);
                fx(ParticleTypes.f_123755_, base.m_82520_(0, 0.2, 0), 30, 2.5, 0.06);
                sound(base, SoundEvents.f_11913_, 1.6f, 0.6f);
                shake(0.55f, 12);
            }
            hold(king, base.m_82520_(0, Math.max(lift, 0), 0), yaw);

            // ---- THE BUILD ---------------------------------------------------------------
            // One piece per beat: goggles, jetpack, cannons, then the title.
            if (t == 106) {
                Vec3 g = king.goggleR().m_82549_(king.goggleL()).m_82490_(0.5);
                fixedAt(cam(at(0, 7.5, 5.0), g), g);
                emit("goggles-cam");
            }
            if (t == 110) {
                Vec3 g = king.goggleR().m_82549_(king.goggleL()).m_82490_(0.5);
                glide(cam(at(8, 3.6, 5.3), g), g);
                text("cinematic.hamstermod.king2.goggles", 0, 34);
            }
            if (t == 120) {
                king.setGoggles(true);
                sound(base, ModSounds.KING2_GOGGLES.get(), 1.8f, 1f);
                fx(yellow(1.6f), king.goggleR(), 14, 0.08, 0.03);
                fx(yellow(1.6f), king.goggleL(), 14, 0.08, 0.03);
                flash(5, 0.3f);
                shake(0.2f, 6);
                emit("goggles");
            }
            if (t == 140) {
                Vec3 look = base.m_82520_(0, 2.6, 0);
                fixedAt(cam(at(160, 8.5, 0.8), look), look);
            }
            if (t == 144) {
                king.setJet(true);
                sound(base, ModSounds.KING2_JETPACK.get(), 2.2f, 0.85f);
                fx(ParticleTypes.f_123744_, base.m_82520_(0, 0.3, 0), 40, 1.2, 0.08);
                fx(ParticleTypes.f_123755_, base.m_82520_(0, 0.2, 0), 30, 1.8, 0.04);
                shake(0.35f, 10);
                text("cinematic.hamstermod.king2.jet", 0, 34);
                emit("jet boost");
            }
            if (t == 154) {
                // Wide shot as he lifts.
                Vec3 look = base.m_82520_(0, 4, 0);
                glide(cam(at(170, 10, 3.0), look), look);
            }
            if (t > 144 && t < 256 && t % 28 == 0)
                sound(base, ModSounds.KING2_JETPACK.get(), 1.6f, 1f);

            if (t == 178) {
                Vec3 look = base.m_82520_(0, 8, 0);
                fixedAt(cam(at(-125, 6.0, 9.0), look), look);
            }
            if (t == 180) {
                sound(base, ModSounds.KING2_UNFOLD.get(), 2.2f, 1f);
                text("cinematic.hamstermod.king2.cannons", 0, 34);
                emit("cannons");
            }
            if (t >= 180 && t <= 204) {
                int u = t - 180;
                king.setUnfold(u <= 20 ? u : 20);
                if (u == 20) {
                    // Muzzle sparks once the cannons are fully unfolded.
                    fx(yellow(1.2f), king.muzzle(false), 10, 0.1, 0.05);
                    fx(yellow(1.2f), king.muzzle(true), 10, 0.1, 0.05);
                    sound(base, ModSounds.KING2_CANNON.get(), 1.2f, 1.6f);
                    shake(0.25f, 6);
                }
            }

            if (t == 196) {
                // Pan looking up at the cannons.
                Vec3 look = base.m_82520_(0, 7.6, 0);
                glide(cam(at(-60, 7.0, 8.0), look), look);
            }
            if (t == 216) {
                orbit(king, king, 12, 3.0, -0.7f, yaw + 25f);
                text("cinematic.hamstermod.king2.title", 2, 46);
                text("cinematic.hamstermod.king2.subtitle", 1, 46);
                sound(base, ModSounds.KING2_ROAR.get(), 3.0f, 0.85f);
                shake(0.7f, 22);
                flash(4, 0.25f);
                emit("title");
            }
            if (t == 260) king.setJet(false);
            if (t == 264) {
                army.addAll(King2Army.spawn(king, armyYaw, 22));
                // Wide shot from 30 blocks out on the army's side, looking back past it at the king.
                Vec3 fwd = Vec3.m_82498_(0f, armyYaw);
                Vec3 camAt = base.m_82549_(fwd.m_82490_(30)).m_82520_(0, 4, 0);
                fixedAt(cam(camAt, base.m_82520_(0, 3.0, 0)), base.m_82549_(fwd.m_82490_(10)).m_82520_(0, 2.0, 0));
                text("cinematic.hamstermod.king2.army", 1, 50);
                sound(camAt, SoundEvents.f_12355_.m_203334_(), 1f, 1.3f);
                emit("army");
            }
            if (t == 286) {
                // Closer pass, still centred on the king's head.
                Vec3 fwd = Vec3.m_82498_(0f, armyYaw);
                glide(cam(base.m_82549_(fwd.m_82490_(24)).m_82520_(0, 2.2, 0), base.m_82520_(0, 4, 0)),
                        base.m_82520_(0, 4, 0));
            }
            return true;
        }

        /**
         * Opening: the clone flickers, bursts and is removed, then the real king flies in from
         * the sky and lands on the base spot.
         */
        private boolean prologue(int t) {
            Vec3 fwd = Vec3.m_82498_(0f, yaw);
            if (t == 0) {
                sky = base.m_82549_(fwd.m_82490_(-26)).m_82520_(0, 26, 0);
                king.sleep();
                king.setJet(true);
                hold(king, sky, yaw);
                Vec3 face = clone != null ? clone.m_146892_() : base.m_82520_(0, 4, 0);
                // One fixed shot in front of the clone's face, slightly below it.
                fixedAt(cam(face.m_82549_(fwd.m_82490_(7)).m_82520_(0, -0.5, 0), face), face);
                sound(base, ModSounds.KING2_GOGGLES.get(), 1.4f, 0.5f);
                emit("start");
            }
            // Keep the king up in the sky until the fly-in moves him.
            if (t < 64) hold(king, sky, yaw);
            if (clone != null && t < 24) {
                hold(clone, base, yaw);
                if (t % 3 == 0)
                    fx(ParticleTypes.f_175830_, clone.m_20182_().m_82520_(0, clone.m_20206_() * 0.6, 0),
                            12, 0.8, 0.1);
                if (t == 8) {
                    text("cinematic.hamstermod.king2.clone", 2, 34);
                    sound(base, SoundEvents.f_12052_, 2f, 0.6f);
                    shake(0.3f, 8);
                    emit("clone");
                }
            }
            if (t == 24 && clone != null) {
                // The clone bursts and is removed; the camera turns up to the sky.
                Vec3 c = clone.m_20182_().m_82520_(0, clone.m_20206_() * 0.5, 0);
                fx(new net.minecraft.core.particles.BlockParticleOption(
                        ParticleTypes.f_123794_, net.minecraft.world.level.block.Blocks.f_50519_.m_49966_()), c, 120, 1.0, 0.2);
                fx(ParticleTypes.f_123759_, c, 40, 1.0, 0.05);
                sound(base, SoundEvents.f_12601_, 1.4f, 0.7f);
                letDie(clone);
                release(clone);
                clone.m_146870_();
                clone = null;
                Vec3 look = sky;
                fixedAt(cam(base.m_82549_(fwd.m_82490_(8)).m_82549_(Vec3.m_82498_(0f, yaw - 90f).m_82490_(7)).m_82520_(0, 2.5, 0), look), look);
                text("cinematic.hamstermod.king2.real", 1, 60);
                emit("clone gone");
            }
            if (t >= 30 && t < 76) {
                // Fly-in along an arc from the sky down to the landing spot.
                double k = ease((t - 30) / 42.0);
                Vec3 land = base.m_82520_(0, 2.6, 0);
                Vec3 p = lerp(sky, land, k).m_82520_(0, Math.sin(k * Math.PI) * 3, 0);
                hold(king, p, yaw);
                king.m_146926_((float) (25 * (1 - k)));
                // Jetpack exhaust behind him.
                fx(ParticleTypes.f_123744_, p.m_82549_(fwd.m_82490_(-1.2)).m_82520_(0, 2, 0), 6, 0.3, 0.05);
                fx(ParticleTypes.f_123755_, p.m_82549_(fwd.m_82490_(-1.5)).m_82520_(0, 1.5, 0), 4, 0.4, 0.02);
                if (t == 30) {
                    sound(base, ModSounds.KING2_JETPACK.get(), 2.6f, 0.8f);
                    emit("jet");
                    emit("fly-in");
                }
                if (t == 44) {
                    // Side-on view of the landing spot as he comes in.
                    glide(cam(base.m_82549_(fwd.m_82490_(10)).m_82549_(
                                    net.minecraft.world.phys.Vec3.m_82498_(0f, yaw + 90f).m_82490_(5)).m_82520_(0, 2, 0),
                            land.m_82520_(0, 2, 0)), land.m_82520_(0, 2, 0));
                }
                if (t % 14 == 0) sound(p, ModSounds.KING2_JETPACK.get(), 2f, 1f);
            }
            if (t == 72) {
                fx(ParticleTypes.f_123813_, base.m_82520_(0, 0.3, 0), 2, 1.5, 0);
                fx(ParticleTypes.f_123755_, base.m_82520_(0, 0.2, 0), 30, 2.5, 0.06);
                shake(0.45f, 10);
                orbit(king, king, 13, 2.2, 0.45f, yaw - 40f);
                text("cinematic.hamstermod.king2.wake", 0, 44);
            }
            return true;
        }

        @Override
        void finish() {
            if (clone != null && clone.m_6084_()) {
                letDie(clone);
                release(clone);
                clone.m_146870_();
            }
            if (king.m_6084_()) {
                king.setJet(false);
                king.setAwake(true);
                // Put him back down on the landing spot.
                if (base != null) king.m_6034_(base.f_82479_, base.f_82480_, base.f_82481_);
                // Spawn the army if the scene ended before it appeared.
                if (!events.contains("army")) army.addAll(King2Army.spawn(king, armyYaw, 16));
                if (by != null && by.m_6084_() && !by.m_7500_() && !by.m_5833_())
                    king.m_6710_(by);
                emit("awake");
            }
        }
    }

    public static boolean startKing2Finish(KingZombie2 king, ServerPlayer by) {
        if (!(king.m_9236_() instanceof ServerLevel level)) return false;
        King2FinishScene s = new King2FinishScene(level, king, by);
        begin(s, king, by, null, king, by);
        s.lock(king);
        s.keepAlive(king);
        return true;
    }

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

    /** Bekleyen lazer davetleri. */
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

    /* ==================================================================
       LAZER SAVAŞI — iki robot ışınlarını merkezde bir kürede toplar,
       küre hedefe fırlatılır.
       ================================================================== */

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

    public static boolean tryMeteor(HamsterRobot r, Player driver) {
        return startMeteor(r, driver) == Result.STARTED;
    }

    public static Result startMeteor(HamsterRobot r, Player driver) {
        if (r.m_9236_() instanceof ServerLevel level) {
            if (!ModServerConfig.b(ModServerConfig.METEOR_ENABLED)) {
                say(driver, "message.hamstermod.v160.disabled");
                return Result.DISABLED;
            }
            if (busy(r)) return Result.BUSY;
            if (r.v160TicksLeft(false) > 0L) {
                // remaining cooldown rounded up to whole seconds
                say(driver, "message.hamstermod.v160.cooldown", (r.v160TicksLeft(false) + 19L) / 20L);
                return Result.COOLDOWN;
            }
            Mob target = pickTarget(r, driver, 32.0);
            if (target == null) {
                say(driver, "message.hamstermod.v160.no_target");
                return Result.NO_TARGET;
            }
            dismount(driver);
            MeteorScene s = new MeteorScene(level, r, target);
            begin(s, r, driver, r.getOwner(), r, target);
            return Result.STARTED;
        }
        return Result.NOT_PILOT;
    }

    public static final class MeteorScene extends Scene {
        public final HamsterRobot robot;
        public final Mob target;
        private final Vec3 start, dir;
        private Vec3 grabAt = Vec3.f_82478_, dest = Vec3.f_82478_, top = Vec3.f_82478_;
        public Vec3 impact = Vec3.f_82478_;
        private float yaw;
        public int energy = 100;
        public int smashes = 0;
        public int impactHits = -1;
        public boolean targetKilled;
        public final List<ScientistHims> crew = new ArrayList<>();

        MeteorScene(ServerLevel level, HamsterRobot r, Mob target) {
            super(4, level, 520);
            this.robot = r;
            this.target = target;
            this.start = r.m_20182_();
            Vec3 d = target.m_20182_().m_82546_(start).m_82542_(1, 0, 1);
            this.dir = d.m_82556_() < 0.01 ? Vec3.m_82498_(0, r.m_146908_()) : d.m_82541_();
        }

        private Vec3 holdPos() {
            Vec3 d = dirHold.m_82556_() > 0 ? dirHold : dir;
            return robot.m_20182_().m_82549_(d.m_82490_(1.6 + target.m_20205_() * 0.5)).m_82520_(0, 2.2, 0);
        }

        private Vec3 setOrigin = Vec3.f_82478_, setDir = new Vec3(1, 0, 0), dirHold = Vec3.f_82478_;

        private Vec3 setExit() { return MeteorSet.path(setOrigin, setDir, 2, 1.0); }

        public Vec3 setOrigin() { return setOrigin; }

        private Vec3 smashSpot(int i) {
            Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            Vec3 p = dest.m_82549_(dir.m_82490_(i * 4.0)).m_82549_(side.m_82490_(i == 1 ? 3.0 : -1.5 * i));
            return new Vec3(p.f_82479_, Scenes160.groundY(level, p.f_82479_, p.f_82481_, dest.f_82480_), p.f_82481_);
        }

        private void holdTarget() {
            if (target.m_6084_() && locked.contains(target)) Scenes160.hold(target, holdPos(), yaw + 180f);
        }

        @Override
        boolean tick() {
            if (!robot.m_6084_()) return false;
            int t = this.t;
            Player pl = pilotPlayer();

            if (t == 0) {
                lock(robot);
                yaw = Scenes160.yawTo(start, target.m_20182_());
                Vec3 mid = start.m_82549_(target.m_20182_()).m_82490_(0.5).m_82520_(0, 1.5, 0);
                fixed(Scenes160.clearView(level, mid, Vec3.m_82498_(0, yaw),
                        robot.m_20182_().m_82520_(0, 3, 0), new double[]{14, 18, 10}), robot);
                text("cinematic.hamstermod.meteor.run", 0, 40); energy(100); emit("run");
            }
            if (t < 30) {
                Vec3 tp = target.m_6084_() ? target.m_20182_() : start;
                Vec3 goal = tp.m_82546_(dir.m_82490_(2.0 + target.m_20205_() * 0.5));
                Vec3 p = Scenes160.lerp(start, goal, Scenes160.ease((t + 1) / 30.0));
                p = new Vec3(p.f_82479_, Scenes160.groundY(level, p.f_82479_, p.f_82481_, p.f_82480_), p.f_82481_);
                Scenes160.hold(robot, p, yaw);
                if (t % 6 == 0) fx(ParticleTypes.f_123796_, p, 2, 0.4, 0.02);
            }
            if (t == 30) {
                if (!target.m_6084_()) return false;
                lock(target); keepAlive(target);
                grabAt = robot.m_20182_();
                Vec3 d = grabAt.m_82549_(dir.m_82490_(30));
                dest = new Vec3(d.f_82479_, Scenes160.groundY(level, d.f_82479_, d.f_82481_, grabAt.f_82480_), d.f_82481_);
                sound(grabAt, ModSounds.TERRAIN_SMASH.get(), 0.8f, 1.4f);
                shake(0.3f, 8); text("cinematic.hamstermod.meteor.grab", 2, 30);
                orbit(robot, robot, 13, 4, 1f, 90f); emit("grab");
            }
            if (t > 30 && t < 90) {
                robot.setCinePose(2);
                double k = Scenes160.ease((t - 30) / 60.0);
                Vec3 p = Scenes160.lerp(grabAt, dest, k);
                double alt = Math.max(grabAt.f_82480_, dest.f_82480_) + 18.0 * Math.min(1, k * 2.2);
                Scenes160.hold(robot, new Vec3(p.f_82479_, alt, p.f_82481_), yaw);
                holdTarget();
                for (int sd = -1; sd <= 1; sd += 2) {
                    Vec3 n = robot.jetNozzle(sd);
                    fx(ParticleTypes.f_123744_, n, 2, 0.08, 0.02);
                    if (t % 3 == 0) fx(ParticleTypes.f_123762_, n.m_82520_(0, -0.5, 0), 1, 0.1, 0.02);
                }
                if (t % 16 == 0) sound(robot.m_20182_(), ModSounds.MINI_JET.get(), 1.6f, 0.7f);
            }
            if (t == 90) {
                setDir = Scenes160.cardinal(dir);
                setOrigin = new Vec3(dest.f_82479_, MeteorSet.originY(dest.f_82480_, level.m_151558_()), dest.f_82481_);
                // the mountain set is sent to the audience and to every player near the drop point
                Set<ServerPlayer> to = new LinkedHashSet<>(audience);
                for (ServerPlayer sp : level.m_6907_()) if (sp.m_20238_(dest) < 160.0 * 160.0) to.add(sp);
                for (ServerPlayer sp : to) ModNetwork.sendScene(sp, new Scene160Packet(8,
                        type, id, robot.m_19879_(), 0, 180, setOrigin.f_82479_, setOrigin.f_82480_, setOrigin.f_82481_, Scenes160.yawOf(setDir), 0, ""));
                emit("mountain set at " + setOrigin);
            }
            if (t >= 90 && t < 150) {
                int lt = t - 90;
                double k = (lt + 1) / 60.0;
                yaw = Scenes160.yawOf(setDir); dirHold = setDir;
                Vec3 ground = MeteorSet.dragPoint(setOrigin, setDir, k);
                Scenes160.hold(robot, ground.m_82546_(setDir.m_82490_(1.4)).m_82520_(0, 0.6, 0), yaw);
                robot.setCinePose(1);
                if (target.m_6084_()) {
                    Vec3 mp = ground.m_82549_(setDir.m_82490_(0.6)).m_82520_(0, 0.05, 0);
                    target.m_6021_(mp.f_82479_, mp.f_82480_, mp.f_82481_);
                    target.m_146922_(yaw + 180f + (float) Math.sin(lt * 1.7) * 35f);
                    target.m_146926_((float) Math.sin(lt * 2.3) * 30f);
                    target.m_20256_(Vec3.f_82478_);
                    if (lt % 12 == 6) Scenes160.hurtKeepAlive(target,
                            ModDamageTypes.source(level, ModDamageTypes.JETPACK_SLAM, robot, pl), 2f);
                }
                if (lt == 0) {
                    Vec3 sd = MeteorSet.side(setDir);
                    fixed(ground.m_82549_(sd.m_82490_(11.0)).m_82549_(setDir.m_82490_(6.0)).m_82520_(0, 4.0, 0), robot);
                    text("cinematic.hamstermod.meteor.drag", 2, 40); emit("drag");
                }
                if (lt == 30) {
                    Vec3 sd = MeteorSet.side(setDir);
                    fixed(ground.m_82549_(sd.m_82490_(-9.0)).m_82549_(setDir.m_82490_(10.0)).m_82520_(0, 3.0, 0), robot);
                }
                BlockState dirt = MeteorSet.surfaceState(MeteorSet.dragKind(k));
                fx(new BlockParticleOption(ParticleTypes.f_123794_, dirt), ground.m_82546_(setDir.m_82490_(0.5)), 6, 0.6, 0.15);
                fx(ParticleTypes.f_123777_, ground.m_82546_(setDir.m_82490_(2.5)).m_82520_(0, 0.5, 0), 1, 0.4, 0.02);
                fx(ParticleTypes.f_175830_, ground.m_82520_(0, 0.3, 0), 4, 0.5, 0.25);
                if (lt % 3 == 0) fx(ParticleTypes.f_123796_, ground.m_82546_(setDir.m_82490_(3.0)).m_82520_(0, 0.8, 0), 2, 0.8, 0.03);
                for (int sdn = -1; sdn <= 1; sdn += 2) fx(ParticleTypes.f_123744_, robot.jetNozzle(sdn), 2, 0.06, 0.03);
                if (lt % 6 == 0) {
                    sound(ground, ModSounds.TERRAIN_SMASH.get(), 1.0f, 1.6f);
                    sound(ground, SoundEvents.f_11998_, 1.4f, 0.6f);
                }
                shake(0.25f, 3);
                if (t == 149) robot.setCinePose(2);
            }
            if (t >= 150 && t < 270) {
                int i = (t - 150) / 40; int lt = (t - 150) % 40;
                double[] mt = MeteorSet.MOUNTAINS[i];
                if (lt == 0) {
                    Vec3 camAt = MeteorSet.world(setOrigin, setDir, mt[0] - 4.0, 15.0, mt[1] + 17.0);
                    fixed(camAt, robot); emit("smash" + (i + 1) + " windup");
                }
                Vec3 p = MeteorSet.path(setOrigin, setDir, i, (lt + 1) / 40.0);
                yaw = Scenes160.yawOf(setDir);
                Scenes160.hold(robot, p, yaw); dirHold = setDir; holdTarget();
                for (int sd = -1; sd <= 1; sd += 2) fx(ParticleTypes.f_123744_, robot.jetNozzle(sd), 1, 0.08, 0.02);
                if (lt == 24) {
                    Vec3 spot = robot.m_20182_().m_82549_(setDir.m_82490_(2.0)).m_82520_(0, 2.0, 0);
                    smashes++; energy = 100 - 25 * smashes; energy(energy);
                    sound(spot, ModSounds.TERRAIN_SMASH.get(), 2.5f, 0.9f + 0.1f * i);
                    fx(ParticleTypes.f_123813_, spot, 3, 1.5, 0);
                    fx(ParticleTypes.f_123796_, spot, 10, 2.0, 0.1);
                    fx(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()), spot, 30, 1.8, 0.25);
                    shake(0.8f, 14); text("cinematic.hamstermod.meteor.smash" + (i + 1), 2, 22);
                    if (target.m_6084_()) Scenes160.hurtKeepAlive(target,
                            ModDamageTypes.source(level, ModDamageTypes.JETPACK_SLAM, robot, pl),
                            ModServerConfig.f(ModServerConfig.METEOR_SMASH_DAMAGE));
                    if (i == 2) robot.setDamaged(true);
                    emit("smash" + smashes + " energy=" + energy);
                }
                if (lt > 24 && lt % 4 == 0) sound(robot.m_20182_(), ModSounds.TERRAIN_SMASH.get(), 1.2f, 1.3f);
            }
            if (t == 270) {
                Vec3 b = setExit(); top = b.m_82520_(0, 170, 0);
                Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
                fixed(b.m_82549_(side.m_82490_(16)).m_82520_(0, 2.0, 0), robot);
                sound(b, ModSounds.MINI_JET.get(), 2.0f, 0.6f);
                text("cinematic.hamstermod.meteor.ascend", 0, 60); emit("ascend");
            }
            if (t > 270 && t < 350) {
                Vec3 b = setExit();
                double k = (t - 270) / 80.0;
                Scenes160.hold(robot, Scenes160.lerp(b, top, k * k * (2 - k)), yaw);
                holdTarget();
                fx(ParticleTypes.f_123744_, robot.m_20182_().m_82546_(dir.m_82490_(0.8)).m_82520_(0, 1.0, 0), 3, 0.25, 0.04);
                if (t % 20 == 0) sound(robot.m_20182_(), ModSounds.MINI_JET.get(), 1.5f, 0.6f);
                if (t == 310) orbit(robot, robot, 12, -4, 1.2f, 30f);
            }
            if (t >= 350 && t < 370) {
                Scenes160.hold(robot, top, yaw); holdTarget();
                if (t == 350) {
                    Vec3 sd = new Vec3(-setDir.f_82481_, 0, setDir.f_82479_);
                    fixed(robot.m_20182_().m_82549_(sd.m_82490_(8)).m_82549_(setDir.m_82490_(-5)).m_82520_(0, 9, 0), robot);
                    text("cinematic.hamstermod.meteor.space", 1, 30);
                    fx(ParticleTypes.f_123810_, top, 12, 6, 0); emit("space");
                }
            }
            if (t == 370) {
                Vec3 i = dest.m_82549_(dir.m_82490_(6));
                impact = new Vec3(i.f_82479_, Scenes160.groundY(level, i.f_82479_, i.f_82481_, i.f_82480_), i.f_82481_);
                Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
                fixed(impact.m_82549_(side.m_82490_(24)).m_82549_(dir.m_82490_(-8)).m_82520_(0, 14, 0), robot);
                sound(impact, ModSounds.REENTRY_ROAR.get(), 3.0f, 1.0f);
                text("cinematic.hamstermod.meteor.dive", 2, 30);
                robot.m_20254_(4); if (target.m_6084_()) target.m_20254_(10); emit("dive");
            }
            if (t > 370 && t < 410) {
                double k = (t - 370) / 40.0;
                Vec3 p = Scenes160.lerp(top, impact.m_82520_(0, 0.5, 0), k * k);
                Scenes160.hold(robot, p, yaw); holdTarget();
                energy = (int) Math.round(25 * (1 - k));
                if (t % 4 == 0) energy(energy);
                fx(ParticleTypes.f_123744_, p.m_82520_(0, 2, 0), 6, 0.6, 0.05);
                fx(ParticleTypes.f_123755_, p.m_82520_(0, 3.5, 0), 2, 0.4, 0.02);
                if (t % 3 == 0) fx(ParticleTypes.f_123756_, p.m_82520_(0, 1.5, 0), 1, 0.4, 0);
            }
            if (t == 410) {
                energy = 0; energy(0); Scenes160.hold(robot, impact, yaw);
                robot.setCinePose(0); holdTarget();
                double radius = ModServerConfig.get(ModServerConfig.METEOR_IMPACT_RADIUS);
                DamageSource src = ModDamageTypes.source(level, ModDamageTypes.CORE_IMPACT, robot, pl);
                release(target); letDie(target);
                impactHits = Scenes160.blastMobs(level, impact, radius,
                        ModServerConfig.f(ModServerConfig.METEOR_IMPACT_DAMAGE), src);
                targetKilled = Scenes160.finishOff(target, src, pl);
                ModNetwork.sendBigBlast(level, impact, (float) Math.min(radius * 1.6, 24), 60);
                ModNetwork.sendBlastFlash(level, impact, 160.0);
                ModNetwork.sendShake(level, impact, 96.0, 0.6f, 25);
                flash(20, 1.0f); shake(0.9f, 25);
                sound(impact, ModSounds.METEOR_IMPACT.get(), 4.0f, 1.0f);
                text("cinematic.hamstermod.meteor.title", 1, 70);
                robot.breakForRepair(ModServerConfig.i(ModServerConfig.METEOR_REPAIR_TICKS));
                robot.m_20095_(); emit("impact hits=" + impactHits);
            }
            if (t > 410 && t < 460 && t % 5 == 0) fx(ParticleTypes.f_123755_, impact.m_82520_(0, 1, 0), 3, 3.0, 0.03);
            if (t > 410) Scenes160.hold(robot, impact, yaw);
            if (t == 435) {
                energy(-1);
                orbit(robot, robot, 9, 3, 0.4f, 0f);
                text("cinematic.hamstermod.meteor.broken", 0, 50);
            }
            if (t == 460) {
                spawnCrew();
                orbit(robot, robot, 11, 4, 0.5f, 180f);
                text("cinematic.hamstermod.meteor.repair", 0, 60);
                emit("crew " + crew.size());
            }
            return true;
        }

        private void spawnCrew() {
            for (int i = 0; i < 3; i++) {
                ScientistHims s = ModEntities.SCIENTIST_HIMS.get().m_20615_(level);
                if (s == null) continue;
                double a = i * (Math.PI * 2 / 3);
                double x = impact.f_82479_ + Math.cos(a) * 9.0, z = impact.f_82481_ + Math.sin(a) * 9.0;
                s.m_7678_(x, Scenes160.groundY(level, x, z, impact.f_82480_), z, 0, 0);
                s.setCrewOf(robot.m_20148_());
                level.m_7967_(s);
                s.m_21573_().m_5624_(robot, 1.0);
                crew.add(s);
            }
            sound(impact, ModSounds.REPAIR_TOOLS.get(), 1.2f, 1.0f);
        }

        @Override
        void finish() {
            robot.setCinePose(0);
            if (robot.m_6084_() && !robot.isBroken() && t >= 30)
                robot.breakForRepair(ModServerConfig.i(ModServerConfig.METEOR_REPAIR_TICKS));
            if (robot.m_6084_() && crew.isEmpty()) {
                if (robot.isBroken()) {
                    if (impact == Vec3.f_82478_) impact = robot.m_20182_();
                    spawnCrew();
                }
            }
        }
    }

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
