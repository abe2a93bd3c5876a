package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.sound.MusicArbiter;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;

/**
 * Ordinary music that can also <b>fade out</b> instead of stopping abruptly.
 */
public final class FadingMusic extends AbstractTickableSoundInstance {

    /** Default fade-out length in ticks (~2.5 seconds). */
    public static final int FADE_TICKS = 50;

    private int fadeLeft = -1; // -1: not fading
    private int fadeTotal;

    public FadingMusic(SoundEvent sound) {
        super(sound, ModSounds.MUSIC_SOURCE, RandomSource.m_216327_());
        // Not looping, no delay, relative to the listener, full volume, no attenuation.
        this.f_119578_ = false;
        this.f_119579_ = 0;
        this.f_119582_ = true;
        this.f_119573_ = 1.0f;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
    }

    /** Starts fading out over the given ticks (at least one); ignored while a fade is already running. */
    public void fadeOut(int ticks) {
        // A running fade is neither restarted nor shortened, so repeated stop or fade calls keep
        // the first length.
        if (fadeLeft < 0) {
            // A length of 0 or less is raised to 1, so the sound still fades for a step and stops.
            fadeLeft = Math.max(1, ticks);
            fadeTotal = fadeLeft;
        }
    }

    /** Cancels the fade-out and restores full volume. */
    public void cancelFade() {
        // Only the fade counter and the volume are reset; a sound already stopped by a finished
        // fade is not restarted here.
        fadeLeft = -1;
        this.f_119573_ = 1.0f;
    }

    public boolean fading() {
        return fadeLeft >= 0;
    }

    /** The same curve as {@link MusicArbiter#fadeVolume}. */
    public static float fadeVolume(int left, int total) {
        return MusicArbiter.fadeVolume(left, total);
    }

    @Override
    public void m_7788_() {
        // The volume is set before the counter drops, and the sound stops after the step at 0.
        // With fadeTotal 50 the curve is sampled at 50, 49, down to 0, which is 51 steps, and then
        // fadeLeft rests at -1.
        if (fadeLeft >= 0) {
            this.f_119573_ = fadeVolume(fadeLeft, fadeTotal);
            if (fadeLeft-- <= 0) {
                m_119609_(); // fade ended -> stopped
            }
        }
    }

    /** Stops immediately, without fading. */
    void halt() {
        m_119609_();
    }
}
