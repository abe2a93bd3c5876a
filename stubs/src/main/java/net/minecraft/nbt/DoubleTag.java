// Stand-in for Minecraft's DoubleTag: only what the mod calls.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double v) { return new DoubleTag(v); }

    @Override public Number number() { return value; }
    @Override public byte m_7060_() { return 6; }
}
