/*
 * Plays the mod's music on the client through one shared MusicArbiter, whose backend turns a track
 * id into a sound instance, starts it, and later fades it, cuts it or checks whether it is still
 * live. Callers use request, release, tick and reset, which forward to the arbiter and log what it
 * decided, and the arbiter calls back into the backend. Each started sound is kept in a Handle
 * together with the game time it began. playing() uses that time so that a track counts as live
 * before the sound engine picks it up.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.sound.MusicArbiter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * Client-side music arbiter. Uses the {@link MusicArbiter} rules but actually plays the sounds,
 * and whenever something has to stop it is <b>faded out</b> ({@link FadingMusic} /
 * {@link HimsClientFx.BattleMusic}) instead of cut. Also silences the vanilla background music.
 *
 * <p>A track is considered still playing for 40 ticks (~2 seconds) after it was started, even
 * before {@code SoundEngine} reports it as active.
 */
public final class ClientMusic {
    /**
     * Track ids that callers pass to request and release. Backend.start switches on them, and any
     * id not matched there, BATTLE included, plays the battle music.
     */
    public static final String FAREWELL = "hero_farewell";
    public static final String BATTLE = "battle_music";
    public static final String BOSS = "boss_music";
    public static final String HANDSHAKE = "handshake_strike";
    public static final String HIMS_ARMY = "hims_army";
    public static final String SCIENTIST_GIFT = "scientist_gift";
    public static final String MINI_BLUE_BURN = "mini_blue_burn";
    public static final String MINI_CLING = "mini_cling";
    public static final String MINI_PIN = "mini_pin";
    public static final String RAGE = "rage";
    public static final String LAZER = "lazer_modu";
    public static final String KING2_CUTSCENE = "king_zombie2_cutscene";
    public static final String KING2_BOSS = "king_zombie2_boss";
    public static final String HIMS_ARMY_EXTENDED = "hims_army_extended";
    public static final String MINI_SPEAKER_RAGE = "mini_speaker_rage";
    public static final String ROBOT_METEOR = "robot_meteor";
    public static final String MOTHERSHIP_STRIKE = "mothership_strike";

    private ClientMusic() {}

    /**
     * Pairs the sound instance with the client game time at which it was started. playing()
     * measures its 40-tick grace window from startedAt.
     */
    static final class Handle {
        final SoundInstance sound;
        final long startedAt;

        Handle(SoundInstance sound, long startedAt) {
            this.sound = sound;
            this.startedAt = startedAt;
        }
    }

    /** Current game time of the client level, or 0 when no level is loaded. */
    private static long now() {
        // With no level loaded this returns 0. A handle started in one world can therefore carry a
        // larger startedAt than the time read later, which makes the age in playing() negative.
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
    }

    /**
     * The current track and key are read before ARBITER.request, because a REPLACED result changes
     * them and the log must name the track that was stopped. The default branch covers every other
     * result.
     */
    public static MusicArbiter.Result request(String track, String key) {
        String before = ARBITER.current();
        String beforeKey = ARBITER.currentKey();
        MusicArbiter.Result r = ARBITER.request(track, key);
        Minecraft mc = Minecraft.m_91087_();
        switch (r) {
            case DUPLICATE -> com.melvazo.hamstermod.ModLog.event(
                    "[music] client: {} for {} already playing, duplicate start ignored", track, key);
            case SUPERSEDED -> com.melvazo.hamstermod.ModLog.event(
                    "[music] client: {} for {} ignored, a newer scene's music replaced it", track, key);
            case REPLACED -> com.melvazo.hamstermod.ModLog.event(
                    "[music] client: {} ({}) stopped, {} for {} started on the {} slider ({}%)",
                    before, beforeKey, track, key, com.melvazo.hamstermod.ModSounds.MUSIC_SOURCE.m_12676_(),
                    Math.round(mc.f_91066_.m_92147_(com.melvazo.hamstermod.ModSounds.MUSIC_SOURCE) * 100f));
            default -> com.melvazo.hamstermod.ModLog.event(
                    "[music] client: {} for {} started on the {} slider ({}%)",
                    track, key, com.melvazo.hamstermod.ModSounds.MUSIC_SOURCE.m_12676_(),
                    Math.round(mc.f_91066_.m_92147_(com.melvazo.hamstermod.ModSounds.MUSIC_SOURCE) * 100f));
        }
        // Music diagnostic for the rage theme: log the master volume now and, 20 ticks later,
        // whether SoundEngine really plays it.
        if ("mini_speaker_rage".equals(track)) revengeCheck = 20;
        // Only the rage theme arms the 20-tick countdown that tick() consumes. A second request
        // for it within those ticks restarts the count.
        if ("mini_speaker_rage".equals(track)) {
            com.melvazo.hamstermod.HamsterMod.LOGGER.info(
                    "[music] revenge theme (rage music, extended): {} (master {}%)", r,
                    Math.round(mc.f_91066_.m_92147_(com.melvazo.hamstermod.ModSounds.MUSIC_SOURCE) * 100f));
        }
        return r;
    }

    /**
     * Logs only when the arbiter reports that it actually released the track.
     */
    public static void release(String track, int fadeTicks) {
        if (ARBITER.release(track, fadeTicks))
            com.melvazo.hamstermod.ModLog.event("[music] client: {} fading out over {} ticks", track, fadeTicks);
    }

    /**
     * One static arbiter holds all client music state, so request, release, tick and reset all act
     * on the same current track.
     */
    public static final MusicArbiter<Handle> ARBITER = new MusicArbiter<>(new MusicArbiter.Backend<>() {

        @Override
        public Handle start(String track) {
            // Three ids get the battle-music sound type: HIMS_ARMY_EXTENDED, KING2_BOSS and BOSS.
            // The default branch uses it too. Every other listed id gets FadingMusic.
            SoundInstance s = switch (track) {
                case FAREWELL -> new FadingMusic(ModSounds.HERO_FAREWELL.get());
                case HANDSHAKE -> new FadingMusic(ModSounds.HANDSHAKE_STRIKE.get());
                case HIMS_ARMY -> new FadingMusic(ModSounds.HIMS_ARMY.get());
                case SCIENTIST_GIFT -> new FadingMusic(ModSounds.SCIENTIST_GIFT.get());
                case MINI_BLUE_BURN -> new FadingMusic(ModSounds.MINI_BLUE_BURN.get());
                case MINI_CLING -> new FadingMusic(ModSounds.MINI_CLING.get());
                case MINI_PIN -> new FadingMusic(ModSounds.MINI_PIN.get());
                case RAGE -> new FadingMusic(ModSounds.RAGE_MUSIC.get());
                case LAZER -> new FadingMusic(ModSounds.LAZER_MUSIC.get());
                case KING2_CUTSCENE -> new FadingMusic(ModSounds.KING2_CUTSCENE.get());
                case MINI_SPEAKER_RAGE -> new FadingMusic(ModSounds.MINI_SPEAKER_RAGE.get());
                case HIMS_ARMY_EXTENDED -> new HimsClientFx.BattleMusic(ModSounds.HIMS_ARMY_EXTENDED.get());
                case KING2_BOSS -> new HimsClientFx.BattleMusic(ModSounds.KING2_BOSS.get());
                case ROBOT_METEOR -> new FadingMusic(ModSounds.ROBOT_METEOR.get());
                case MOTHERSHIP_STRIKE -> new FadingMusic(ModSounds.MOTHERSHIP_STRIKE.get());
                case BOSS -> new HimsClientFx.BattleMusic(ModSounds.BOSS_MUSIC.get());
                default -> new HimsClientFx.BattleMusic(ModSounds.BATTLE_MUSIC.get());
            };
            // The sound is handed to the sound manager first, and then the handle records the
            // current game time as its start.
            Minecraft.m_91087_().m_91106_().m_120367_(s);
            return new Handle(s, now());
        }

        // Both sound types that start() creates take the 50-tick default fade here. For sounds
        // created by start(), stop therefore never cuts; only a sound of another type reaches the
        // final line.
        @Override
        public void stop(Handle handle) {
            // Fading tracks fade out instead of being cut; any other sound is stopped at once.
            if (handle.sound instanceof FadingMusic fm) {
                fm.fadeOut(FadingMusic.FADE_TICKS);
                return;
            }
            if (handle.sound instanceof HimsClientFx.BattleMusic bm) {
                bm.fadeOut(FadingMusic.FADE_TICKS);
                return;
            }
            Minecraft.m_91087_().m_91106_().m_120399_(handle.sound);
        }

        @Override
        public void fadeOut(Handle handle, int ticks) {
            // The requested length is raised to at least FADE_TICKS. For example, 20 becomes 50
            // and 100 stays 100. A sound of any other type falls back to stop(), which cuts it.
            int t = Math.max(ticks, FadingMusic.FADE_TICKS);
            if (handle.sound instanceof HimsClientFx.BattleMusic bm) bm.fadeOut(t);
            else if (handle.sound instanceof FadingMusic fm) fm.fadeOut(t);
            else {
                stop(handle);
            }
        }

        // Sound types without a fade have nothing to undo, so they are left untouched.
        @Override
        public void cancelFade(Handle handle) {
            if (handle.sound instanceof HimsClientFx.BattleMusic bm) bm.cancelFade();
            else if (handle.sound instanceof FadingMusic fm) fm.cancelFade();
        }

        @Override
        public boolean playing(Handle handle) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return false; // left the world: gone, whatever the engine thinks
            // A stopped or fading track no longer counts as playing; a fresh one counts during its
            // first 40 ticks even before the engine reports it.
            if (handle.sound instanceof HimsClientFx.BattleMusic bm && bm.m_7801_()) return false;
            if (handle.sound instanceof FadingMusic fm && (fm.m_7801_() || fm.fading())) return false;
            // For example, a track started at time 1000 counts as playing at 1030 (age 30)
            // regardless of the engine. From 1040 on it counts only if the engine reports it
            // active. A negative age skips the grace window and relies on the engine alone.
            long age = now() - handle.startedAt;
            return (age >= 0 && age < 40) || mc.m_91106_().m_120403_(handle.sound);
        }

        @Override
        public void stopVanilla() {
            Minecraft.m_91087_().m_91397_().m_120186_();
        }
    });

    /** Ticks left until the revenge theme diagnostic check; -1 when none is pending. */
    private static int revengeCheck = -1;
    /**
     * The arbiter ticks before the countdown. Because of the prefix decrement, a count of 20 logs
     * on the 20th call, while -1 and 0 skip the check. A missing handle is logged as false.
     */
    public static void tick() {
        ARBITER.tick();
        if (revengeCheck > 0 && --revengeCheck == 0) {
            Minecraft mc = Minecraft.m_91087_();
            var h = ARBITER.handleFor(MINI_SPEAKER_RAGE);
            com.melvazo.hamstermod.HamsterMod.LOGGER.info(
                    "[music] SoundEngine playing the revenge theme: {} (master {}%)",
                    h != null && mc.m_91106_().m_120403_(h.sound),
                    Math.round(mc.f_91066_.m_92147_(com.melvazo.hamstermod.ModSounds.MUSIC_SOURCE) * 100f));
        }
    }

    /**
     * Clears the arbiter's state.
     */
    public static void reset() {
        ARBITER.reset();
    }

}
