package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.event.HandshakeStrike;
import com.melvazo.hamstermod.event.Scenes160;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;

/**
 * Scripted flying craft. Not living mobs: one base class does the flying
 * (client-side glide between server-sent positions) and the different craft
 * are the variations. The server removes a craft once no scene owns it.
 */
public abstract class StrikeCraft extends Entity {
    /** Tint colour, synced to the client. */
    private static final EntityDataAccessor<Integer> DATA_COLOR =
            SynchedEntityData.m_135353_(StrikeCraft.class, EntityDataSerializers.f_135028_);

    /** Colour palette for the craft. */
    public static final int[] COLORS = {0xE04040, 0x40A0FF, 0x50D050, 0xFFD030,
            0xB060FF, 0xFF8C30, 0x40E0D0, 0xFF70C0};

    /**
     * Client glide target: lerpSteps counts the ticks left to reach lx, ly, lz and lyaw. Zero
     * means no glide is pending.
     */
    private int lerpSteps;
    private double lx, ly, lz;
    private float lyaw;

    protected StrikeCraft(EntityType<? extends StrikeCraft> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.f_19811_ = true;
    }

    @Override
    protected void m_8097_() {
        // White is the default tint. Subclass constructors can override it because this entry is
        // registered during super().
        this.f_19804_.m_135372_(DATA_COLOR, 0xFFFFFF);
    }

    public int color() {
        return this.f_19804_.m_135370_(DATA_COLOR);
    }

    public void setColor(int rgb) {
        this.f_19804_.m_135381_(DATA_COLOR, rgb);
    }

    /**
     * Nothing is kept in the tag, so colour and glide state are not restored from it.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    // not meant to be killed:

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public PushReaction m_7752_() {
        return PushReaction.IGNORE;
    }

    // lets the client keep rendering it even when it is far away
    @Override
    public boolean m_6783_(double distanceSq) {
        // 256 * 256 = 65536, so the craft renders within 256 blocks. Comparing squares avoids a
        // square root.
        return distanceSq < 256 * 256;
    }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        this.lx = x;
        this.ly = y;
        this.lz = z;
        this.lyaw = yRot;
        // The steps and teleport arguments are ignored, so every update glides over exactly three
        // client ticks.
        this.lerpSteps = 3;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // client just glides to its positions
        if (this.m_9236_().f_46443_) {
            if (this.lerpSteps > 0) {
                // Each tick covers 1/lerpSteps of the remaining gap: a third, then a half, then
                // the rest, which lands exactly on target.
                double s = 1.0 / this.lerpSteps;
                this.m_6034_(this.m_20185_() + (this.lx - this.m_20185_()) * s,
                        this.m_20186_() + (this.ly - this.m_20186_()) * s,
                        this.m_20189_() + (this.lz - this.m_20189_()) * s);
                this.m_146922_(this.m_146908_() + Mth.m_14177_(this.lyaw - this.m_146908_()) * (float) s);
                this.lerpSteps--;
            }
            // The client never reaches the ownership check, so only the server removes craft.
            return;
        }

        // removed unless a scene owns it; a handshake strike only keeps it for a limited time
        if (!Scenes160.owns(this)
                && (!HandshakeStrike.owns(this)
                || this.f_19797_ > 1225)) {
            this.m_146870_();
        }
    }

    /**
     * Moves the craft to a new position and heading, keeping the previous
     * values for interpolation.
     */
    public void fly(double x, double y, double z, float yaw) {
        // The old values must be read before m_6034_ moves the craft, or previous and current
        // would match.
        this.f_19859_ = this.m_146908_();
        this.f_19854_ = this.m_20185_();
        this.f_19855_ = this.m_20186_();
        this.f_19856_ = this.m_20189_();
        this.m_6034_(x, y, z);
        this.m_146922_(yaw);
    }

    public static final class HelicopterHims extends StrikeCraft {
        public HelicopterHims(EntityType<? extends HelicopterHims> type,
                                 Level level) {
            super(type, level);
        }
    }

    public static final class MothershipHims extends StrikeCraft {
        public MothershipHims(EntityType<? extends MothershipHims> type,
                                   Level level) {
            super(type, level);
            // This must follow super(), which registers the colour entry.
            this.setColor(0x9AA3B5);
        }
    }

    public static final class TriMothership extends StrikeCraft {
        public TriMothership(EntityType<? extends TriMothership> type,
                                   Level level) {
            super(type, level);
            this.setColor(0x8C95AA);
        }
    }
}
