// Stand-in for Minecraft's LongTag: only what the mod calls.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long v) { return new LongTag(v); }

    @Override public Number number() { return value; }
    @Override public byte m_7060_() { return 4; }
}
