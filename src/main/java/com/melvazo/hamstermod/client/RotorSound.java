package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterHelicopter;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Looping rotor sound bound to a helicopter while it flies or carries
 * passengers. It follows the helicopter, gets louder with speed and winds
 * down once the helicopter stops or is removed.
 */
final class RotorSound extends AbstractTickableSoundInstance {
    /**
     * Keyed by entity id, with at most one sound per helicopter id.
     */
    private static final Map<Integer, RotorSound> PLAYING = new HashMap<>();

    private final HamsterHelicopter heli;
    private int windDown;

    private RotorSound(HamsterHelicopter heli) {
        super(SoundEvents.f_11691_, SoundSource.NEUTRAL, RandomSource.m_216327_());
        this.heli = heli;
        this.f_119578_ = true; // looping
        this.f_119579_ = 0; // plays right away
        this.f_119574_ = 1.6f; // base pitch
        // Starts at the resting flight volume, matching the value the tick method sets at zero
        // speed.
        this.f_119573_ = 0.45f;
        this.f_119575_ = heli.m_20185_();
        this.f_119576_ = heli.m_20186_();
        this.f_119577_ = heli.m_20189_();
    }

    /** Keeps a rotor sound playing while the helicopter flies or carries passengers. */
    static void tick(HamsterHelicopter h) {
        if (!h.isFlying() && !h.m_20160_())
            return;
        RotorSound current = PLAYING.get(h.m_19879_());
        SoundManager sounds = Minecraft.m_91087_().m_91106_();
        /** (Re)start when there is no instance yet, it belongs to another
         *  helicopter object, it has stopped, or (checked once a second)
         *  the sound manager is not playing it. */
        if (current == null || current.heli != h || current.m_7801_()
                || (!sounds.m_120403_(current) && h.f_19797_ % 20 == 0)) {
            // The old instance is stopped before the new one replaces it in the map.
            if (current != null)
                sounds.m_120399_(current);
            RotorSound s = new RotorSound(h);
            PLAYING.put(h.m_19879_(), s);
            sounds.m_120367_(s);
        }
    }

    /** Stops and forgets every rotor sound. */
    static void reset() {
        SoundManager sounds = Minecraft.m_91087_().m_91106_();
        // Each sound is stopped before the map is cleared, so none keeps looping untracked.
        for (RotorSound s : PLAYING.values())
            sounds.m_120399_(s);
        PLAYING.clear();
    }

    @Override
    public void m_7788_() {
        if (heli.m_213877_() || (!heli.isFlying() && !heli.m_20160_())) {
            /** Wind down over 15 ticks instead of cutting off, then stop. */
            if (windDown++ >= 15 || (heli.m_213877_() && windDown > 15)) {
                // Removes only when the map still holds this instance, so a newer replacement is
                // kept.
                PLAYING.remove(heli.m_19879_(), this);
                m_119609_();
                return;
            }
            // Pitch drops linearly, from 1.6 at the first wind-down tick to 0 at the fifteenth.
            // The sound stops on the tick after that.
            f_119574_ = 1.6f * (1 - windDown / 15f);
            // Volume falls by 0.012 per tick but not below 0.2.
            f_119573_ = Math.max(0.2f, f_119573_ - 0.012f);
            return;
        }
        f_119575_ = heli.m_20185_();
        f_119576_ = heli.m_20186_() + 2; // rotor plane, not the skids
        f_119577_ = heli.m_20189_();
        /** Volume rises with speed, by at most 0.2. */
        f_119573_ = 0.45f + (float) Math.min(0.2, heli.m_20184_().m_82553_() * 0.3);
    }
}
