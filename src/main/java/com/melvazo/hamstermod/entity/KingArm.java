/*
 * Non-living entity that falls, lands once and drops loot. Until DATA_LANDED is set, each m_8119_
 * call applies gravity and drag and moves it. On the server it trails dust and, on ground contact
 * or after 100 ticks, sets DATA_LANDED, plays sounds, calls ModNetwork.sendShake and rolls the
 * KING_LOOT table. DATA_LANDED is synced data and is saved as Landed, so once set the falling
 * branch stops on every side and after a reload. After LIFETIME ticks the server removes the arm
 * whether or not it has landed.
 */
package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.network.ModNetwork;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** The falling arm from the king's ending — lands and drops loot. */
public class KingArm extends Entity {

    /**
     * Loot table id that dropEndingLoot looks up when the arm lands.
     */
    public static final ResourceLocation KING_LOOT = new ResourceLocation("hamstermod", "gameplay/king_ending");
    /**
     * Synced flag; false from m_8097_, set to true by the landing step and changed otherwise only
     * by loading a tag.
     */
    private static final EntityDataAccessor<Boolean> DATA_LANDED =
            SynchedEntityData.m_135353_(KingArm.class, EntityDataSerializers.f_135035_);

    /**
     * Compared with the f_19797_ age; the landing fallback at 100 ticks comes well before it.
     */
    public static final int LIFETIME = 800; // 40s

    public KingArm(EntityType<? extends KingArm> type, Level level) {
        super(type, level);
    }

    /**
     * Positions the arm with the given yaw and zero pitch, sets its velocity and adds it to the
     * level, then returns the spawned instance.
     */
    public static KingArm spawn(ServerLevel level, Vec3 at, Vec3 velocity, float yaw) {
        KingArm arm = new KingArm(ModEntities.KING_ARM.get(), level);
        arm.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
        arm.m_20256_(velocity);
        level.m_7967_(arm);
        return arm;
    }

    public boolean isLanded() { return this.f_19804_.m_135370_(DATA_LANDED); }

    @Override protected void m_8097_() { this.f_19804_.m_135372_(DATA_LANDED, false); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.isLanded()) {
            // Each step adds -0.06 to vertical speed and then scales by 0.98, so from rest the
            // first step gives -0.0588.
            Vec3 vel = this.m_20184_().m_82520_(0, -0.06, 0);
            this.m_20256_(vel.m_82490_(0.98));
            this.m_6478_(MoverType.SELF, this.m_20184_());
            // Dust and landing are server-only; clients only run the falling motion until
            // DATA_LANDED syncs.
            if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel server) {
                server.m_8767_(new DustParticleOptions(new Vector3f(0.45f, 0.05f, 0.05f), 1.5f),
                        this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 2, 0.2, 0.2, 0.2, 0);
                // Lands on ground contact or, as a fallback, once f_19797_ passes 100, so an arm
                // that never touches ground still drops its loot.
                if (this.m_20096_() || this.f_19797_ > 100) {
                    // The flag is set before the effects so this block runs once; later calls skip
                    // the whole falling branch.
                    this.f_19804_.m_135381_(DATA_LANDED, true);
                    this.m_20256_(Vec3.f_82478_);
                    ModSounds.play(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_11908_, SoundSource.HOSTILE, 3.0f, 0.5f);
                    ModSounds.play(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_11668_, SoundSource.HOSTILE, 0.8f, 0.4f);
                    server.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 20, 0.8, 0.1, 0.8, 0.05);
                    ModNetwork.sendShake(server, this.m_20182_(), 32, 0.5F, 8);
                    ModLog.event("[king] arm landed at {}", this.m_20183_());
                    dropEndingLoot(server);
                }
            }
        }
        // Runs whether or not the arm has landed, checking the side before the cast.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > LIFETIME) {
            ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.3,
                    this.m_20189_(), 10, 0.5, 0.2, 0.5, 0.02);
            this.m_146870_();
        }
    }

    private void dropEndingLoot(ServerLevel server) {
        // The table is rolled with only the arm's position as context, under parameter set
        // f_81411_.
        LootTable table = server.m_7654_().m_278653_().m_278676_(KING_LOOT);
        LootParams params = new LootParams.Builder(server)
                .m_287286_(LootContextParams.f_81460_, this.m_20182_())
                .m_287235_(LootContextParamSets.f_81411_);
        // Every rolled stack goes through m_5552_ with 0.5, then ExperienceOrb.m_147082_ gets 100
        // at half a block above the arm.
        for (ItemStack stack : table.m_287195_(params)) this.m_5552_(stack, 0.5F);
        ExperienceOrb.m_147082_(server, this.m_20182_().m_82520_(0, 0.5, 0), 100);
    }

    @Override public boolean m_6087_() { return false; }
    /**
     * Restoring Landed from the tag keeps a landed arm from falling again and rolling its loot a
     * second time after a reload.
     */
    @Override protected void m_7378_(CompoundTag tag) { this.f_19804_.m_135381_(DATA_LANDED, tag.m_128471_("Landed")); }
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128379_("Landed", this.isLanded()); }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }
}
