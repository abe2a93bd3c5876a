// Stand-in for Minecraft's CompoundTag: only what the mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, while Minecraft's CompoundTag uses a HashMap, which does not
     * keep it.
     */
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public boolean m_128441_(String key) { return tags.containsKey(key); } // contains
    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); } // put
    public void m_128473_(String key) { tags.remove(key); } // remove

    public void m_128379_(String key, boolean v) { put(key, ByteTag.valueOf((byte) (v ? 1 : 0))); } // putBoolean
    public void m_128344_(String key, byte v) { put(key, ByteTag.valueOf(v)); } // putByte
    public void m_128405_(String key, int v) { put(key, IntTag.valueOf(v)); } // putInt
    public void m_128356_(String key, long v) { put(key, LongTag.valueOf(v)); } // putLong
    public void m_128350_(String key, float v) { put(key, FloatTag.m_128566_(v)); } // putFloat
    public void m_128347_(String key, double v) { put(key, DoubleTag.valueOf(v)); } // putDouble
    public void m_128359_(String key, String v) { put(key, new StringTag(v)); } // putString
    public void m_128362_(String key, UUID v) { put(key, NbtUtils.m_129226_(v)); } // putUUID

    public boolean m_128471_(String key) { return num(key).byteValue() != 0; } // getBoolean
    public byte m_128445_(String key) { return num(key).byteValue(); } // getByte
    public int m_128451_(String key) { return num(key).intValue(); } // getInt
    public long m_128454_(String key) { return num(key).longValue(); } // getLong
    public float m_128457_(String key) { return num(key).floatValue(); } // getFloat
    public double m_128459_(String key) { return num(key).doubleValue(); } // getDouble
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; } // getString
    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag a && a.value().length == 4; } // hasUUID
    public UUID m_128342_(String key) { return NbtUtils.m_129233_(tags.get(key)); } // getUUID

    public CompoundTag m_128469_(String key) { // getCompound: the stored one, or a fresh empty one
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }
    public ListTag m_128437_(String key, int type) { // getList: the stored list when its elements have that type
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
        return new ListTag();
    }

    private void put(String key, Tag tag) { tags.put(key, tag); }
    private Number num(String key) { return tags.get(key) instanceof NumericTag n ? n.number() : 0; }

    @Override public byte m_7060_() { return 10; }
    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Prints the map as {key=value, ...}, unlike Minecraft, which prints SNBT.
     */
    @Override public String toString() { return tags.toString(); }
}
