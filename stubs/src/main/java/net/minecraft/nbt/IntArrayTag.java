// Stand-in for Minecraft's IntArrayTag: only what the mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

public record IntArrayTag(int[] value) implements Tag {
    @Override public byte m_7060_() { return 11; }
    @Override public Tag m_6426_() { return new IntArrayTag(value.clone()); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.value, value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }
    /**
     * The game prints this tag as SNBT, such as [I;1,2,3]. Here it prints as [1, 2, 3].
     */
    @Override public String toString() { return Arrays.toString(value); }
}
