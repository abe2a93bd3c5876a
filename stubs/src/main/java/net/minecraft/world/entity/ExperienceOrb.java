// Stand-in for Minecraft's ExperienceOrb: only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An orb of experience: falls and lies until it despawns. */
public class ExperienceOrb extends Entity {
    public int f_20770_; // value
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }
    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.f_20570_, level);
        m_6034_(x, y, z);
        f_20770_ = value;
    }

    public static void m_147082_(ServerLevel level, Vec3 at, int amount) { // award
        while (amount > 0) {
            int v = amount >= 2477 ? 2477 : amount >= 37 ? 37 : amount >= 7 ? 7 : 1;
            amount -= v;
            level.m_7967_(new ExperienceOrb(level, at.f_82479_, at.f_82480_, at.f_82481_, v));
        }
    }

    @Override protected void m_8097_() {}
    @Override public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.03, 0));
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.98));
        if (++age >= 6000 && !m_9236_().f_46443_) m_146870_();
    }
    /**
     * Any damage that is not ignored removes the orb at once, whereas the game's orb loses health
     * and goes only when that reaches zero.
     */
    @Override public boolean m_6469_(net.minecraft.world.damagesource.DamageSource src, float amount) { if (!m_6673_(src)) m_146870_(); return true; }
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128405_("Value", f_20770_); tag.m_128405_("Age", age); }
    @Override protected void m_7378_(CompoundTag tag) { f_20770_ = tag.m_128451_("Value"); age = tag.m_128451_("Age"); }
}
