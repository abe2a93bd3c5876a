/*
 * Registers every entity type of the mod in one Forge DeferredRegister under the "hamstermod"
 * namespace, so the types are built only when Forge fires the entity-type registry event for that
 * register, not when this class loads. Each entry pairs a registry name with a supplier lambda
 * that starts an EntityType.Builder from a constructor reference and a MobCategory, chains
 * m_20699_ with two float values and m_20702_ with an int, and ends with m_20712_ given the full
 * "hamstermod:<name>" id. Some entries also chain m_20717_, m_20719_ or m_20716_. ModItems reads
 * several of these RegistryObject fields for its spawn eggs and vehicle or robot items.
 */
package com.melvazo.hamstermod;

import com.melvazo.hamstermod.entity.ArmyUnits;
import com.melvazo.hamstermod.entity.BaseGuard;
import com.melvazo.hamstermod.entity.Hamster;
import com.melvazo.hamstermod.entity.HamsterHelicopter;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.HamsterShot;
import com.melvazo.hamstermod.entity.HamsterTank;
import com.melvazo.hamstermod.entity.KingArm;
import com.melvazo.hamstermod.entity.KingZombie;
import com.melvazo.hamstermod.entity.KingZombie2;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.entity.MiniSpeakerHimsRobot;
import com.melvazo.hamstermod.entity.ScientistHims;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.entity.StrikeCraft;
import com.melvazo.hamstermod.entity.TitanRock;
import com.melvazo.hamstermod.entity.TitanZombie;
import com.melvazo.hamstermod.entity.WarriorHims;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Only a holder of static registry fields; every field is created in declaration order when the
 * class is first touched, which also fills ENTITIES with its suppliers.
 */
public final class ModEntities {

    /**
     * Private so the holder is never instantiated.
     */
    private ModEntities() {}

    /**
     * The namespace given here has to match the "hamstermod:" prefix passed to m_20712_ in each
     * entry and the namespace used by ModItems. Registered objects exist only after this register
     * has been attached to a mod event bus and registration has run.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "hamstermod");

    /**
     * The lambda runs during registration, not here, so calling HAMSTER.get() before then fails.
     * This is the only entry that passes 0.4F and 0.35F to m_20699_, and it is one of five
     * CREATURE entries together with WARRIOR_HIMS, SCIENTIST_HIMS and BASE_GUARD.
     */
    public static final RegistryObject<EntityType<Hamster>> HAMSTER = ENTITIES.register("hamster",
            () -> EntityType.Builder.<Hamster>m_20704_(Hamster::new, MobCategory.CREATURE)
                    .m_20699_(0.4F, 0.35F) // small hamster-sized hitbox
                    .m_20702_(8)
                    .m_20712_("hamstermod:hamster"));
    // Titan Zombie — giant, towering zombie
    public static final RegistryObject<EntityType<TitanZombie>> TITAN_ZOMBIE = ENTITIES.register("titan_zombie",
            () -> EntityType.Builder.<TitanZombie>m_20704_(TitanZombie::new, MobCategory.MONSTER)
                    .m_20699_(1.8F, 5.9F)         // hitbox ~3x a zombie
                    .m_20702_(10)
                    .m_20712_("hamstermod:titan_zombie"));

    // Titan's thrown rock
    public static final RegistryObject<EntityType<TitanRock>> TITAN_ROCK = ENTITIES.register("titan_rock",
            () -> EntityType.Builder.<TitanRock>m_20704_(TitanRock::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.9F)
                    .m_20702_(8)
                    .m_20717_(5)
                    .m_20712_("hamstermod:titan_rock"));

    // HIMS warrior — HIMS soldier
    public static final RegistryObject<EntityType<WarriorHims>> WARRIOR_HIMS = ENTITIES.register("warrior_hims",
            () -> EntityType.Builder.<WarriorHims>m_20704_(WarriorHims::new, MobCategory.CREATURE)
                    .m_20699_(0.75F, 0.6F) // compact soldier-hamster
                    .m_20702_(8)
                    .m_20712_("hamstermod:warrior_hims"));

    // HIMS Helicopter
    public static final RegistryObject<EntityType<HamsterHelicopter>> HAMSTER_HELICOPTER = ENTITIES.register("hamster_helicopter",
            () -> EntityType.Builder.<HamsterHelicopter>m_20704_(HamsterHelicopter::new, MobCategory.MISC)
                    .m_20699_(2.8F, 3.5F)
                    .m_20702_(10)
                    .m_20712_("hamstermod:hamster_helicopter"));

    // HIMS Tank
    public static final RegistryObject<EntityType<HamsterTank>> HAMSTER_TANK = ENTITIES.register("hamster_tank",
            () -> EntityType.Builder.<HamsterTank>m_20704_(HamsterTank::new, MobCategory.MISC)
                    .m_20699_(2.7F, 3.5F)
                    .m_20702_(10)
                    .m_20712_("hamstermod:hamster_tank"));

    /**
     * Passes 0.4F twice to m_20699_ and 2 to m_20717_, the same m_20717_ value as KING_ARM.
     * TITAN_ROCK, at 5, is the only other entry whose m_20717_ value is not 1.
     */
    public static final RegistryObject<EntityType<HamsterShot>> HAMSTER_SHOT = ENTITIES.register("hamster_shot",
            () -> EntityType.Builder.<HamsterShot>m_20704_(HamsterShot::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20702_(8)
                    .m_20717_(2)
                    .m_20712_("hamstermod:hamster_shot"));

    /**
     * Passes the same 2.75F and 6.0F to m_20699_ as SPEAKER_HIMS_ROBOT but has no m_20717_ call.
     * No item in ModItems passes this type to its constructor, because HAMSTER_ROBOT_ITEM uses the
     * one-argument HamsterRobotItem constructor.
     */
    public static final RegistryObject<EntityType<HamsterRobot>> HAMSTER_ROBOT = ENTITIES.register("hamster_robot",
            () -> EntityType.Builder.<HamsterRobot>m_20704_(HamsterRobot::new, MobCategory.MISC)
                    .m_20699_(2.75F, 6.0F)
                    .m_20702_(10)
                    .m_20719_()
                    .m_20712_("hamstermod:hamster_robot"));

    // Speaker HIMS Robot — giant mech
    public static final RegistryObject<EntityType<SpeakerHimsRobot>> SPEAKER_HIMS_ROBOT = ENTITIES.register("speaker_hims_robot",
            () -> EntityType.Builder.<SpeakerHimsRobot>m_20704_(SpeakerHimsRobot::new, MobCategory.MISC)
                    .m_20699_(2.75F, 6.0F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("hamstermod:speaker_hims_robot"));

    /**
     * A MONSTER entry with the value 12 for m_20702_, the same as KING_ZOMBIE2 and higher than the
     * 8 or 10 used by most other non-craft entries. It also carries m_20719_ and has its own spawn
     * egg in ModItems.
     */
    public static final RegistryObject<EntityType<KingZombie>> KING_ZOMBIE = ENTITIES.register("king_zombie",
            () -> EntityType.Builder.<KingZombie>m_20704_(KingZombie::new, MobCategory.MONSTER)
                    .m_20699_(2F, 6.2F)
                    .m_20702_(12)
                    .m_20719_()
                    .m_20712_("hamstermod:king_zombie"));
    // Upgraded King Zombie
    public static final RegistryObject<EntityType<KingZombie2>> KING_ZOMBIE2 = ENTITIES.register("king_zombie2",
            () -> EntityType.Builder.<KingZombie2>m_20704_(KingZombie2::new, MobCategory.MONSTER)
                    .m_20699_(2.2F, 6.4F)
                    .m_20702_(12)
                    .m_20719_()
                    .m_20712_("hamstermod:king_zombie2"));
    // The King Zombie's flying arm
    public static final RegistryObject<EntityType<KingArm>> KING_ARM = ENTITIES.register("king_arm",
            () -> EntityType.Builder.<KingArm>m_20704_(KingArm::new, MobCategory.MISC)
                    .m_20699_(1.2F, 1.2F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("hamstermod:king_arm"));

    // Strike-craft and motherships
    public static final RegistryObject<EntityType<StrikeCraft.HelicopterHims>> HELICOPTER_HIMS = ENTITIES.register("helicopter_hims",
            () -> EntityType.Builder.<StrikeCraft.HelicopterHims>m_20704_(StrikeCraft.HelicopterHims::new, MobCategory.MISC)
                    .m_20699_(2.8F, 2.8F).m_20702_(16).m_20717_(1).m_20716_().m_20719_()
                    .m_20712_("hamstermod:helicopter_hims"));
    /**
     * All three StrikeCraft nested types share the chain m_20702_(16), m_20717_(1), m_20716_(),
     * m_20719_() and differ only in their m_20699_ pair. Here the pair is 12.0F and 6.0F, against
     * 2.8F and 2.8F for HELICOPTER_HIMS and 20.0F and 8.0F for TRI_MOTHERSHIP.
     */
    public static final RegistryObject<EntityType<StrikeCraft.MothershipHims>> MOTHERSHIP_HIMS = ENTITIES.register("mothership_hims",
            () -> EntityType.Builder.<StrikeCraft.MothershipHims>m_20704_(StrikeCraft.MothershipHims::new, MobCategory.MISC)
                    .m_20699_(12.0F, 6.0F).m_20702_(16).m_20717_(1).m_20716_().m_20719_()
                    .m_20712_("hamstermod:mothership_hims"));
    // Tri-mothership
    public static final RegistryObject<EntityType<StrikeCraft.TriMothership>> TRI_MOTHERSHIP = ENTITIES.register("tri_mothership_hims",
            () -> EntityType.Builder.<StrikeCraft.TriMothership>m_20704_(StrikeCraft.TriMothership::new, MobCategory.MISC)
                    .m_20699_(20.0F, 8.0F).m_20702_(16).m_20717_(1).m_20716_().m_20719_()
                    .m_20712_("hamstermod:tri_mothership_hims"));

    // HIMS scientist
    public static final RegistryObject<EntityType<ScientistHims>> SCIENTIST_HIMS = ENTITIES.register("scientist_hims",
            () -> EntityType.Builder.<ScientistHims>m_20704_(ScientistHims::new, MobCategory.CREATURE)
                    .m_20699_(0.75F, 0.6F)
                    .m_20702_(8)
                    .m_20712_("hamstermod:scientist_hims"));
    // Base Guard
    public static final RegistryObject<EntityType<BaseGuard>> BASE_GUARD = ENTITIES.register("base_guard_hims",
            () -> EntityType.Builder.<BaseGuard>m_20704_(BaseGuard::new, MobCategory.CREATURE)
                    .m_20699_(0.75F, 0.6F)
                    .m_20702_(8)
                    .m_20712_("hamstermod:base_guard_hims"));
    // Mini forms of the robot + speaker
    public static final RegistryObject<EntityType<MiniHamsterRobot>> MINI_HAMSTER_ROBOT = ENTITIES.register("mini_hamster_robot",
            () -> EntityType.Builder.<MiniHamsterRobot>m_20704_(MiniHamsterRobot::new, MobCategory.MISC)
                    .m_20699_(1.3F, 2.6F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("hamstermod:mini_hamster_robot"));
    /**
     * Identical in every builder call to MINI_HAMSTER_ROBOT (1.3F, 2.6F, 10, 1 and m_20719_). Only
     * the factory and the id differ, so a change to one mini robot's values does not carry over to
     * the other.
     */
    public static final RegistryObject<EntityType<MiniSpeakerHimsRobot>> MINI_SPEAKER_HIMS_ROBOT = ENTITIES.register("mini_speaker_hims_robot",
            () -> EntityType.Builder.<MiniSpeakerHimsRobot>m_20704_(MiniSpeakerHimsRobot::new, MobCategory.MISC)
                    .m_20699_(1.3F, 2.6F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("hamstermod:mini_speaker_hims_robot"));

    // Army units
    public static final RegistryObject<EntityType<ArmyUnits.Warrior>> ARMY_WARRIOR = ENTITIES.register("army_warrior_hims",
            () -> EntityType.Builder.<ArmyUnits.Warrior>m_20704_(ArmyUnits.Warrior::new, MobCategory.MISC)
                    .m_20699_(0.75F, 0.6F).m_20702_(8).m_20716_()
                    .m_20712_("hamstermod:army_warrior_hims"));
    /**
     * Uses the same m_20699_ pair as HAMSTER_TANK (2.7F and 3.5F) and the same m_20702_ value of
     * 10, but adds m_20716_ and m_20719_. The field name ARMY_TANK differs from the id
     * "army_tank_hims", and ids such as this must stay in step with the string given to m_20712_.
     */
    public static final RegistryObject<EntityType<ArmyUnits.Tank>> ARMY_TANK = ENTITIES.register("army_tank_hims",
            () -> EntityType.Builder.<ArmyUnits.Tank>m_20704_(ArmyUnits.Tank::new, MobCategory.MISC)
                    .m_20699_(2.7F, 3.5F).m_20702_(10).m_20716_().m_20719_()
                    .m_20712_("hamstermod:army_tank_hims"));
    /**
     * Copies the m_20699_ pair of HAMSTER_HELICOPTER (2.8F and 3.5F) but passes 12 to m_20702_
     * instead of 10. It also adds m_20716_ and m_20719_, as the other two ArmyUnits entries do.
     */
    public static final RegistryObject<EntityType<ArmyUnits.Heli>> ARMY_HELICOPTER = ENTITIES.register("army_helicopter_hims",
            () -> EntityType.Builder.<ArmyUnits.Heli>m_20704_(ArmyUnits.Heli::new, MobCategory.MISC)
                    .m_20699_(2.8F, 3.5F).m_20702_(12).m_20716_().m_20719_()
                    .m_20712_("hamstermod:army_helicopter_hims"));
}
