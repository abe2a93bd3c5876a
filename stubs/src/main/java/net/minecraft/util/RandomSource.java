// Stand-in for Minecraft's RandomSource: only what the mod calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** Seeds of the created sources: a fixed sequence, so that a run of the stand-in plays out the same way again. */
    Random SEEDS = new Random(1201L);

    static RandomSource m_216327_() { synchronized (SEEDS) { return m_216335_(SEEDS.nextLong()); } } // create
    static RandomSource m_216335_(long seed) { return new JavaRandom(new Random(seed)); } // create

    int m_188503_(int bound); // nextInt
    boolean m_188499_(); // nextBoolean
    float m_188501_(); // nextFloat
    double m_188500_(); // nextDouble
    double m_188583_(); // nextGaussian

    /** java.util.Random underneath. */
    record JavaRandom(Random random) implements RandomSource {
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public double m_188583_() { return random.nextGaussian(); }
    }
}
