package com.melvazo.hamstermod.sound;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Music arbiter: at most one track of ours plays at once. The state machine is
 * parameterised over the player handle type {@code H}.
 *
 * Requests of the same track+key are idempotent (and cancel a pending fade).
 * Any other request replaces the current track. The replaced track+key is then
 * recorded as superseded for {@link #SUPERSEDED_TICKS}, and requests for it are
 * refused until that window lapses. While one of our tracks plays, vanilla music
 * is kept stopped.
 *
 * Backend handles must tolerate stop/cancelFade on an already-finished handle.
 */
public final class MusicArbiter<H> {

    /** Ticks a replaced track+key is refused before it may start again. */
    public static final int SUPERSEDED_TICKS = 400;
    /** Default fade-out length in ticks. */
    public static final int FADE_TICKS = 50;

    public interface Backend<H> {
        /** Start a track; the returned handle is owned by the arbiter. */
        H start(String track);
        void stop(H handle);
        void fadeOut(H handle, int ticks);
        void cancelFade(H handle);
        /** Whether the handle is still playing. */
        boolean playing(H handle);
        /** Stop any vanilla music still audible. */
        void stopVanilla();
    }

    public enum Result { STARTED, REPLACED, DUPLICATE, SUPERSEDED }

    private final Backend<H> backend;
    private final Map<String, Long> superseded = new HashMap<>();
    @Nullable private H handle;
    @Nullable private String track;
    @Nullable private String key;
    private boolean fading;
    private long clock;

    public MusicArbiter(Backend<H> backend) {
        this.backend = backend;
    }

    /** Ask for a track under the given key. */
    public Result request(String track, String key) {
        // Drop a handle that ended on its own first, so a finished track is neither a duplicate
        // nor recorded as superseded when requested again.
        forgetFinished();
        if (this.handle != null && track.equals(this.track) && key.equals(this.key)) {
            if (fading) { // requested again while fading out: keep it playing.
                backend.cancelFade(this.handle);
                fading = false;
            }
            return Result.DUPLICATE;
        }
        // Superseded entries are keyed per track and key, so the same track under another key is
        // not refused.
        String sk = track + "@" + key;
        Long until = superseded.get(sk);
        // The window is inclusive: replaced at clock 10, it is refused through clock 410 and
        // removed by tick at 411.
        if (until != null && clock <= until) {
            // Replaced recently: do not start it again yet.
            return Result.SUPERSEDED;
        }

        Result r = Result.STARTED;
        if (this.handle != null) {
            backend.stop(this.handle);
            // Keep the replaced track+key from restarting for SUPERSEDED_TICKS.
            superseded.put(this.track + "@" + this.key, clock + SUPERSEDED_TICKS);
            r = Result.REPLACED;
        }
        backend.stopVanilla(); // silence vanilla music before ours starts.
        this.handle = backend.start(track);
        this.track = track;
        this.key = key;
        fading = false;
        return r;
    }

    /**
     * Stop (fadeTicks<=0) or fade out the given track, if it's current.
     * Superseded entries are left untouched.
     */
    public boolean release(String track, int fadeTicks) {
        forgetFinished();
        if (this.handle == null || !track.equals(this.track)) return false;
        if (fadeTicks <= 0) {
            stopAll();
        } else if (!fading) {
            backend.fadeOut(this.handle, fadeTicks);
            fading = true;
        }
        return true;
    }

    public void stopAll() {
        if (handle != null) backend.stop(handle);
        clear();
    }

    /** The current handle when it is exactly {@code track}, else null. */
    @Nullable
    public H handleFor(String track) {
        return track.equals(this.track) ? this.handle : null;
    }

    /**
     * Forget every superseded entry, so those tracks may start again at once.
     */
    public void forgetSuperseded() {
        superseded.clear();
    }

    /** Stop the current track and forget every superseded entry. */
    public void reset() {
        stopAll();
        superseded.clear();
    }

    /** Per-tick housekeeping; call once every client tick. */
    public void tick() {
        clock++;
        if (!superseded.isEmpty()) {
            // Entries live while until >= clock, matching the inclusive check in request.
            superseded.values().removeIf(until -> until < clock);
        }
        forgetFinished();
        // Keep vanilla music silent while one of our tracks plays.
        if (handle != null) backend.stopVanilla();
    }

    /** The currently playing track id, or null. */
    @Nullable
    public String current() {
        forgetFinished();
        return track;
    }

    @Nullable
    public String currentKey() {
        return handle == null ? null : key;
    }

    /** Whether {@code track} is the one currently playing. */
    public boolean playing(String track) {
        return track.equals(current());
    }

    private void forgetFinished() {
        if (handle != null && !backend.playing(handle)) clear();
    }

    /**
     * Handle, track, key and fading are always set and cleared together, so a null track implies a
     * null handle.
     */
    private void clear() {
        handle = null;
        track = null;
        key = null;
        fading = false;
    }

    /**
     * Linear fade volume for {@code t} of {@code killAt} ticks left, clamped to [0, 1].
     */
    public static float fadeVolume(int t, int killAt) {
        // Dividing by at least 1 keeps killAt <= 0 from dividing by zero; t=25, killAt=50 gives
        // 0.5.
        return Math.max(0f, Math.min(1f, t / (float) Math.max(1, killAt)));
    }
}
