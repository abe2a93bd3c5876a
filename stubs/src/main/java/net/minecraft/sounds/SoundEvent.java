// Stand-in for Minecraft's SoundEvent: only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final Float fixedRange;

    private SoundEvent(ResourceLocation location, Float fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent m_262824_(ResourceLocation loc) { return new SoundEvent(loc, null); } // createVariableRangeEvent
    public static SoundEvent m_262856_(ResourceLocation loc, float range) { return new SoundEvent(loc, range); } // createFixedRangeEvent

    public ResourceLocation m_11660_() { return location; } // getLocation

    /** How far it is heard: the fixed range, else 16 blocks per unit of volume. */
    public float range(float volume) { return fixedRange != null ? fixedRange : volume > 1.0F ? 16.0F * volume : 16.0F; }

    @Override public String toString() { return location.toString(); }
}
