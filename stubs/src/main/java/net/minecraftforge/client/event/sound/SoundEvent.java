// Stand-in for Forge's SoundEvent: only what the mod calls.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

public abstract class SoundEvent extends Event {
    /** A sound whose source (channel) was just started. */
    public abstract static class SoundSourceEvent extends SoundEvent {
        private final SoundInstance sound;

        protected SoundSourceEvent(SoundInstance sound) { this.sound = sound; }

        public SoundInstance getSound() { return sound; }

        public String getName() { return sound.m_7904_().m_135815_(); }
    }
}
