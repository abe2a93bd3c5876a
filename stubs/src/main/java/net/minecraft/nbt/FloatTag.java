// Stand-in for Minecraft's FloatTag: only what the mod calls.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public static FloatTag m_128566_(float v) { return new FloatTag(v); } // valueOf

    @Override public Number number() { return value; }
    @Override public byte m_7060_() { return 5; }
}
