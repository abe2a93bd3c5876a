/*
 * A crimson variant of the mini robot that changes its colours, beam kinds and dropped item, and
 * turns slot 10 into a Pin Beam in place of the parent's Burn. Slot 10 is the same number as the
 * parent's Burn slot, so each slot override checks for the Pin first and returns before the
 * parent's Burn handling can run. Slot 11 (Cling) is hidden and refuses use, and all other slots
 * go to the parent.
 */
package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.ModItems;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.event.Scenes160;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * Crimson variant of the mini robot: Pin Beam in slot 10, the Cling
 * Bomb slot hidden and locked.
 */
public class MiniSpeakerHimsRobot extends MiniHamsterRobot {

    /** Pin Beam ult slot. */
    public static final int SLOT_PIN = 10;

    public MiniSpeakerHimsRobot(EntityType<? extends MiniSpeakerHimsRobot> type, Level level) {
        super(type, level);
    }

    // Crimson energy colours.
    public static final Vector3f CRIMSON = new Vector3f(0.80f, 0.07f, 0.24f);
    public static final Vector3f CRIMSON_HOT = new Vector3f(1.0f, 0.25f, 0.38f);

    @Override
    public Vector3f energyColor() {
        return CRIMSON;
    }

    @Override
    public int energyTextColor() {
        return 0xD8203F; // crimson
    }

    /** Beam kinds: 9 arm, 8 visor, 10 core. */
    @Override
    public int armBeamKind() {
        return 9;
    }

    @Override
    public int visorBeamKind() {
        return 8;
    }

    @Override
    public int coreBeamKind() {
        return 10;
    }

    @Override
    public ParticleOptions jetFlame() {
        // A roll of nextInt(3) lands on 0 for about a third of flame particles, which get the
        // hotter shade.
        return new DustParticleOptions(
                f_19796_.m_188503_(3) == 0 ? CRIMSON_HOT : CRIMSON, 1.1f);
    }

    @Override
    public ParticleOptions coreSpark() {
        return new DustParticleOptions(CRIMSON_HOT, 0.7f);
    }

    @Override
    protected ItemStack robotItem() {
        return new ItemStack(ModItems.MINI_SPEAKER_HIMS_ITEM.get());
    }

    /** Pin in slot 10; Cling is locked. */
    @Override
    public boolean useExtraSlot(Player driver, int slot) {
        if (slot == SLOT_PIN) return Scenes160.tryPin(this, driver);
        // Returning false here keeps the call from reaching the parent, which would fire Cling.
        if (slot == SLOT_CLING) return false; // locked
        return super.useExtraSlot(driver, slot);
    }

    @Override
    public boolean slotHidden(int slot) {
        // This hides Cling in addition to the parent's always-hidden slots 6-9.
        return slot == SLOT_CLING || super.slotHidden(slot);
    }

    @Override
    public String slotIcon(int slot) {
        return slot == SLOT_PIN ? "robot_pin_laser" : super.slotIcon(slot);
    }

    @Override
    public boolean slotDisabled(int slot) {
        // Only slot 10's switch is replaced here, so Cling keeps reading the parent's flag.
        return slot == SLOT_PIN ? !ModServerConfig.b(ModServerConfig.MINI_PIN_ENABLED)
                : super.slotDisabled(slot);
    }

    @Override
    public float slotCooldown(int slot, float pt) {
        // The Pin shares the parent's timer with the false flag. Seconds left for slot 10 still
        // come from the inherited Burn logic, because only the cooldown fraction is overridden
        // here.
        if (slot == SLOT_PIN) return Scenes160.locks(this) ? 1f
                : v160Cooldown(false, ModServerConfig.i(ModServerConfig.MINI_PIN_COOLDOWN), pt);
        return super.slotCooldown(slot, pt);
    }
}
