// Stand-in for Minecraft's AbstractSoundInstance: only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected Sound sound;
    protected final SoundSource source;
    protected final ResourceLocation location;
    protected float f_119573_ = 1.0F; // volume
    protected float f_119574_ = 1.0F; // pitch
    protected double f_119575_; // x
    protected double f_119576_; // y
    protected double f_119577_; // z
    protected boolean f_119578_; // looping
    protected int f_119579_; // delay
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR; // attenuation
    protected boolean f_119582_; // relative
    protected final RandomSource random;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this(event.m_11660_(), source, random);
    }

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location;
        this.source = source;
        this.random = random;
    }

    public ResourceLocation m_7904_() { return location; }

    /**
     * Minecraft resolves to the event's weighted set, picking one sound at random and falling back
     * to an empty sound for an unknown event. This stub stores whatever lookup gives, possibly
     * null.
     */
    public Sound resolve(SoundManager manager) {
        sound = manager.lookup(location);
        return sound;
    }

    public Sound m_5891_() { return sound; }

    public SoundSource m_8070_() { return source; }

    public boolean isLooping() { return f_119578_; }

    public int getDelay() { return f_119579_; }

    public float m_7769_() { return f_119573_ * sound.getVolume(); }

    public float m_7783_() { return f_119574_ * sound.getPitch(); }

    public double m_7772_() { return f_119575_; }

    public double m_7780_() { return f_119576_; }

    public double m_7778_() { return f_119577_; }

    public SoundInstance.Attenuation m_7438_() { return f_119580_; }

    public boolean m_7796_() { return f_119582_; }

    @Override public String toString() { return "SoundInstance[" + location + "]"; }
}
