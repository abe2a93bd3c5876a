// Stand-in for Minecraft's IntTag: only what the mod calls.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    public static IntTag valueOf(int v) { return new IntTag(v); }

    @Override public Number number() { return value; }
    @Override public byte m_7060_() { return 3; }
}
