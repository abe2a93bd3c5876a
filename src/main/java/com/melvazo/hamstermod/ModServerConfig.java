package com.melvazo.hamstermod;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Tunable gameplay values. All delays are in ticks unless noted (20 ticks = 1 second).
 */
public final class ModServerConfig {
    public static final ForgeConfigSpec SPEC;

    // general
    public static final ForgeConfigSpec.BooleanValue FREE_REMOTE_ON_FIRST_LOGIN;
    public static final ForgeConfigSpec.BooleanValue ENABLE_DEBUG_COMMAND;
    public static final ForgeConfigSpec.BooleanValue ROBOT_CAN_GRAB_PLAYERS;
    public static final ForgeConfigSpec.BooleanValue CARRY_PLAYERS;
    public static final ForgeConfigSpec.IntValue MEMORY_EVENT_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.IntValue WILD_WARRIOR_DESPAWN_MINUTES;
    /** Internal, never edited by hand: tells {@link #migrate()} which layout the file came from. */
    public static final ForgeConfigSpec.IntValue CONFIG_VERSION;
    public static final int CURRENT_CONFIG_VERSION = 157;

    // vehicles
    public static final ForgeConfigSpec.BooleanValue VEHICLE_OWNER_LOCK;
    public static final ForgeConfigSpec.DoubleValue VEHICLE_REPAIR_AMOUNT;
    public static final ForgeConfigSpec.BooleanValue HELICOPTER_EMERGENCY_EXIT;
    public static final ForgeConfigSpec.IntValue EMERGENCY_SLOW_FALLING_SECONDS;
    public static final ForgeConfigSpec.DoubleValue TANK_SHOT_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue HELICOPTER_SHOT_DAMAGE;
    public static final ForgeConfigSpec.IntValue TANK_FIRE_COOLDOWN;
    public static final ForgeConfigSpec.IntValue HELICOPTER_FIRE_COOLDOWN;

    // robots
    public static final ForgeConfigSpec.DoubleValue PUNCH_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue ARM_LASER_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue CORE_LASER_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SLASH_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue VISOR_LASER_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SHIELD_DAMAGE_FACTOR;
    public static final ForgeConfigSpec.DoubleValue UPGRADED_MAX_HEALTH;
    public static final ForgeConfigSpec.DoubleValue MOB_DAMAGE_FACTOR;
    public static final ForgeConfigSpec.IntValue PUNCH_COOLDOWN;
    public static final ForgeConfigSpec.IntValue ARM_LASER_COOLDOWN;
    public static final ForgeConfigSpec.IntValue CORE_LASER_COOLDOWN;
    public static final ForgeConfigSpec.IntValue CORE_FLAME_COOLDOWN;
    public static final ForgeConfigSpec.IntValue SLASH_COOLDOWN;
    public static final ForgeConfigSpec.IntValue SHIELD_DURATION;
    public static final ForgeConfigSpec.IntValue SHIELD_COOLDOWN;
    public static final ForgeConfigSpec.IntValue VISOR_LASER_COOLDOWN;
    public static final ForgeConfigSpec.BooleanValue CORE_FLAME_IGNITES_BLOCKS;

    public static final ForgeConfigSpec.BooleanValue JETPACK_GRAB_ENABLED;
    public static final ForgeConfigSpec.DoubleValue JETPACK_GRAB_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue JETPACK_GRAB_SLAM_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue JETPACK_GRAB_CUTSCENE;
    public static final ForgeConfigSpec.IntValue JETPACK_GRAB_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue JETPACK_GRAB_HEIGHT;

    // Speaker Hims Robot: Final Core Blast
    public static final ForgeConfigSpec.DoubleValue SPEAKER_BLAST_RADIUS;
    public static final ForgeConfigSpec.BooleanValue SPEAKER_BLAST_BREAKS_BLOCKS;
    public static final ForgeConfigSpec.DoubleValue SPEAKER_BLAST_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue SPEAKER_CUTSCENE;
    public static final ForgeConfigSpec.IntValue SPEAKER_BLAST_COOLDOWN;

    public static final ForgeConfigSpec.BooleanValue SPIN_LASER_ENABLED;
    public static final ForgeConfigSpec.DoubleValue SPIN_LASER_DAMAGE;
    public static final ForgeConfigSpec.IntValue SPIN_LASER_COOLDOWN;
    public static final ForgeConfigSpec.IntValue SPIN_LASER_HIT_COOLDOWN;
    public static final ForgeConfigSpec.BooleanValue DROPKICK_ENABLED;
    public static final ForgeConfigSpec.DoubleValue DROPKICK_DAMAGE;
    public static final ForgeConfigSpec.IntValue DROPKICK_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue DROPKICK_KNOCKBACK;
    public static final ForgeConfigSpec.BooleanValue DROPKICK_CUTSCENE;

    public static final ForgeConfigSpec.BooleanValue SPACE_ENABLED;
    public static final ForgeConfigSpec.DoubleValue SPACE_HEIGHT;
    public static final ForgeConfigSpec.DoubleValue SPACE_BLAST_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SPACE_BLAST_RADIUS;
    public static final ForgeConfigSpec.BooleanValue SPACE_BREAKS_BLOCKS;
    public static final ForgeConfigSpec.IntValue SPACE_COOLDOWN;
    public static final ForgeConfigSpec.BooleanValue SPACE_CUTSCENE;
    public static final ForgeConfigSpec.IntValue SPACE_HONOUR_HAMSTERS;

    // 1.5.7 robot terrain handling
    public static final ForgeConfigSpec.BooleanValue ROBOT_SWIM_ENABLED;
    public static final ForgeConfigSpec.BooleanValue DIG_MODE_ENABLED;
    public static final ForgeConfigSpec.DoubleValue DIG_MAX_HARDNESS;
    public static final ForgeConfigSpec.BooleanValue DIG_BREAKS_BLOCK_ENTITIES;

    // 1.5.7 Core Sacrifice (Hamster Robot ultimate)
    public static final ForgeConfigSpec.BooleanValue CORE_SACRIFICE_ENABLED;
    public static final ForgeConfigSpec.DoubleValue CORE_SACRIFICE_DAMAGE;
    public static final ForgeConfigSpec.IntValue CORE_SACRIFICE_COOLDOWN;
    public static final ForgeConfigSpec.BooleanValue CORE_SACRIFICE_CUTSCENE;
    // 1.5.9 landing blast when the robot with its victim hits the ground after the fall
    public static final ForgeConfigSpec.DoubleValue CORE_SACRIFICE_LANDING_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue CORE_SACRIFICE_BLAST_RADIUS;
    public static final ForgeConfigSpec.DoubleValue CORE_SACRIFICE_BLAST_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue CORE_SACRIFICE_BREAKS_BLOCKS;

    // 1.5.10 cinematics
    public static final ForgeConfigSpec.BooleanValue CUTSCENE_SHARE;

    // 1.5.11 Handshake Strike: cooperative ultimate
    public static final ForgeConfigSpec.BooleanValue HANDSHAKE_ENABLED;
    public static final ForgeConfigSpec.IntValue HANDSHAKE_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.DoubleValue HANDSHAKE_RANGE;
    public static final ForgeConfigSpec.DoubleValue HANDSHAKE_BLAST_RADIUS;
    public static final ForgeConfigSpec.DoubleValue HANDSHAKE_BLAST_DAMAGE;
    // 1.5.12 the blast also hits players who didn't run and other robots in the radius
    public static final ForgeConfigSpec.BooleanValue HANDSHAKE_BLAST_HITS_PLAYERS;
    public static final ForgeConfigSpec.DoubleValue HANDSHAKE_PLAYER_DAMAGE;

    // 1.5.13 Hims Army: second cooperative ultimate
    public static final ForgeConfigSpec.BooleanValue HIMS_ARMY_ENABLED;
    public static final ForgeConfigSpec.IntValue HIMS_ARMY_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.IntValue HIMS_ARMY_FIGHT_SECONDS;
    public static final ForgeConfigSpec.DoubleValue CUTSCENE_VIEWER_RANGE;
    public static final ForgeConfigSpec.BooleanValue CUTSCENE_MOB_SHIELD;

    // 1.6.0 Hamster Base, Scientist Hims, Mini Robot, Meteor Smash, Mothership Strike
    public static final ForgeConfigSpec.BooleanValue BASE_ENABLED;
    public static final ForgeConfigSpec.IntValue BASE_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue SCIENTIST_GIFT_ENABLED;
    public static final ForgeConfigSpec.BooleanValue MINI_BURN_ENABLED;
    public static final ForgeConfigSpec.BooleanValue MINI_PIN_ENABLED;
    public static final ForgeConfigSpec.BooleanValue RAGE_ENABLED;
    public static final ForgeConfigSpec.BooleanValue LAZER_ENABLED;
    public static final ForgeConfigSpec.DoubleValue LAZER_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue LAZER_RADIUS;
    public static final ForgeConfigSpec.DoubleValue LAZER_PARTNER_RANGE;
    public static final ForgeConfigSpec.IntValue LAZER_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue MINI_LASER_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue RAGE_RADIUS;
    public static final ForgeConfigSpec.DoubleValue RAGE_DAMAGE_MULT;
    public static final ForgeConfigSpec.IntValue RAGE_TICKS;
    public static final ForgeConfigSpec.DoubleValue MINI_PIN_DAMAGE;
    public static final ForgeConfigSpec.IntValue MINI_PIN_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue MINI_BURN_DAMAGE;
    public static final ForgeConfigSpec.IntValue MINI_BURN_COOLDOWN;
    // 1.6.1 Mini Robot carry and self-sacrifice
    public static final ForgeConfigSpec.BooleanValue MINI_CLING_ENABLED;
    public static final ForgeConfigSpec.BooleanValue MINI_CARRY_ENABLED;
    public static final ForgeConfigSpec.DoubleValue MINI_CLING_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue MINI_CLING_RADIUS;
    // 1.6.0 Hamster Robot ult: Meteor Smash (replaces Core Sacrifice)
    public static final ForgeConfigSpec.BooleanValue METEOR_ENABLED;
    public static final ForgeConfigSpec.DoubleValue METEOR_SMASH_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue METEOR_IMPACT_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue METEOR_IMPACT_RADIUS;
    public static final ForgeConfigSpec.IntValue METEOR_REPAIR_TICKS;
    public static final ForgeConfigSpec.IntValue METEOR_COOLDOWN;
    // 1.6.0 Speaker Hims ult: Mothership Strike (replaces the removed Drop Kick and
    // Final Core Blast)
    public static final ForgeConfigSpec.BooleanValue MOTHERSHIP_ENABLED;
    public static final ForgeConfigSpec.DoubleValue MOTHERSHIP_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue MOTHERSHIP_RADIUS;
    public static final ForgeConfigSpec.IntValue MOTHERSHIP_COOLDOWN;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("general");
        FREE_REMOTE_ON_FIRST_LOGIN = b
                .comment("Give every player one Hamster Robot Remote the first time they join.")
                .define("freeRemoteOnFirstLogin", true);
        ENABLE_DEBUG_COMMAND = b
                .comment("Enable the /hamsterrobot developer command (operators only, permission level 2). "
                        + "Players must rejoin after changing.")
                .define("enableDebugCommand", false);
        ROBOT_CAN_GRAB_PLAYERS = b
                .comment("Unused since 1.5.10 (replaced by carryPlayers, which is on by default). Kept so old files stay valid.")
                .define("robotCanGrabPlayers", false);
        CARRY_PLAYERS = b
                .comment("Let the pilot pick up other players (who are not riding anything) into the robot's hand, shoulder and head slots, like hamsters.",
                        "A carried player gets off with sneak at any time, takes no damage from being carried or set down, and is set down when the robot",
                        "dies, faints or starts a move/cutscene. The ultimate grabs never take players.")
                .define("carryPlayers", true);
        MEMORY_EVENT_COOLDOWN_SECONDS = b
                .comment("Cooldown per robot between two Hims memory events, in seconds.")
                .defineInRange("memoryEventCooldownSeconds", 600, 0, 86400);
        WILD_WARRIOR_DESPAWN_MINUTES = b
                .comment("Warrior Hims spawned from a spawn egg (not by the event) disappear after this many minutes. 0 = never.",
                        "They can always be dismissed by sneaking + right-clicking them with an empty hand.")
                .defineInRange("wildWarriorDespawnMinutes", 0, 0, 10080);
        CONFIG_VERSION = b
                .comment("Internal: version of this file's layout, used for one-time upgrades of old defaults. Do not edit.",
                        "1.5.2 (152): speakerBlastRadius 8 -> 16 and speakerBlastDamage 40 -> 150 if they were still the old defaults.",
                        "1.5.3 (153): jetpackGrabCooldownTicks 1200 -> 600 if it was still the old default 1200.",
                        "1.5.4 (154): new coreFlameCooldownTicks = 300 (15 s after the flame ends) if coreLaserCooldownTicks was still the old default 100; a custom coreLaserCooldownTicks X keeps the old flame timing (max(0, X - 93));",
                        "            speakerBlastRadius 16 -> 24 and speakerBlastDamage 150 -> 200 if they were still the 1.5.2-1.5.3 defaults.",
                        "1.5.6 (156): dropKickDamage 40 -> 70 if it was still the 1.5.5 default 40.")
                .defineInRange("configVersion", 0, 0, 100000);
        b.pop();

        b.push("vehicles");
        VEHICLE_OWNER_LOCK = b
                .comment("Tanks and helicopters can only be driven by their owner (the player who placed them) unless the owner shares them.")
                .define("vehicleOwnerLock", true);
        VEHICLE_REPAIR_AMOUNT = b
                .comment("Health restored when a vehicle or the robot is right-clicked with an iron ingot. 0 = repair disabled.")
                .defineInRange("vehicleRepairAmount", 20.0, 0.0, 1000.0);
        HELICOPTER_EMERGENCY_EXIT = b
                .comment("Allow bailing out of a flying helicopter by double-tapping sneak (gives Slow Falling).")
                .define("helicopterEmergencyExit", true);
        EMERGENCY_SLOW_FALLING_SECONDS = b
                .comment("Maximum seconds of Slow Falling after an emergency exit (removed automatically on landing; 60 s is enough from build height).")
                .defineInRange("emergencySlowFallingSeconds", 60, 1, 300);
        TANK_SHOT_DAMAGE = b.defineInRange("tankShotDamage", 10.0, 0.0, 1000.0);
        HELICOPTER_SHOT_DAMAGE = b.defineInRange("helicopterShotDamage", 5.0, 0.0, 1000.0);
        TANK_FIRE_COOLDOWN = b.comment("Ticks between shots (20 ticks = 1 second).")
                .defineInRange("tankFireCooldownTicks", 20, 1, 1200);
        HELICOPTER_FIRE_COOLDOWN = b.comment("Ticks between shots (20 ticks = 1 second).")
                .defineInRange("helicopterFireCooldownTicks", 8, 1, 1200);
        b.pop();

        b.push("robot");
        PUNCH_DAMAGE = b.defineInRange("punchDamage", 8.0, 0.0, 1000.0);
        ARM_LASER_DAMAGE = b.defineInRange("armLaserDamage", 20.0, 0.0, 1000.0);
        CORE_LASER_DAMAGE = b.comment("Core attack damage. Hamster Robot (1.5.1+): total of its 5 s blue flame, dealt in 10 pulses (plus burning).",
                        "Speaker Hims Robot: one hit of its red core laser.")
                .defineInRange("coreLaserDamage", 40.0, 0.0, 1000.0);
        SLASH_DAMAGE = b.defineInRange("energySlashDamage", 16.0, 0.0, 1000.0);
        VISOR_LASER_DAMAGE = b.defineInRange("visorLaserDamage", 14.0, 0.0, 1000.0);
        SHIELD_DAMAGE_FACTOR = b.comment("Fraction of damage the robot still takes while the shield is up (0.2 = 80% blocked).")
                .defineInRange("shieldDamageFactor", 0.2, 0.0, 1.0);
        UPGRADED_MAX_HEALTH = b.comment("1.5.12: max HP of an upgraded Hamster Robot / Speaker Hims (not upgraded: 100). Existing upgraded robots are raised",
                        "on load, keeping their HP fraction.")
                .defineInRange("upgradedRobotMaxHealth", 200.0, 1.0, 1024.0);
        MOB_DAMAGE_FACTOR = b.comment("1.5.12: passive armor: fraction of mob damage (melee and ranged) a robot still takes (0.75 = 25% blocked).",
                        "Does not apply to the Handshake Strike blast.")
                .defineInRange("robotMobDamageFactor", 0.75, 0.0, 1.0);
        b.comment("Cooldowns in ticks (20 ticks = 1 second).");
        PUNCH_COOLDOWN = b.defineInRange("punchCooldownTicks", 12, 1, 12000);
        ARM_LASER_COOLDOWN = b.comment("Extra wait after the 1.5 s arm-laser charge/fire sequence.")
                .defineInRange("armLaserCooldownTicks", 30, 0, 12000);
        CORE_LASER_COOLDOWN = b.comment("Wait after the 1 s core-laser charge (Speaker Hims Robot core laser; the Hamster Robot's core flame uses coreFlameCooldownTicks since 1.5.4).")
                .defineInRange("coreLaserCooldownTicks", 100, 0, 12000);
        CORE_FLAME_COOLDOWN = b.comment("1.5.4: Hamster Robot core flame (slot 7): ticks from the moment the 5 s flame ENDS until the core can be used again (300 = 15 s).")
                .defineInRange("coreFlameCooldownTicks", 300, 0, 12000);
        SLASH_COOLDOWN = b.defineInRange("energySlashCooldownTicks", 24, 1, 12000);
        SHIELD_DURATION = b.defineInRange("shieldDurationTicks", 100, 1, 12000);
        SHIELD_COOLDOWN = b.defineInRange("shieldCooldownTicks", 400, 1, 12000);
        VISOR_LASER_COOLDOWN = b.defineInRange("visorLaserCooldownTicks", 40, 1, 12000);
        CORE_FLAME_IGNITES_BLOCKS = b.comment("Whether the Hamster Robot's blue core flame sets blocks on fire where it hits. Off by default;",
                        "when true, the mobGriefing game rule must also be true. The flame never breaks blocks.")
                .define("coreFlameIgnitesBlocks", false);
        b.comment("Jetpack Grab, the Hamster Robot's ULTIMATE (1.5.2; Hamster Robot only since 1.5.3): sprints to the targeted hostile mob, grabs it, flies up with the jetpack,",
                "burns its head with the blue core flame for 5 s, hurls it into the ground (ground slam) and lands with jetpack braking.",
                "Players are never grabbed; friendly/neutral mobs and bosses are never targeted, except the King Zombie and the Titan Zombie (1.5.3).");
        JETPACK_GRAB_ENABLED = b.define("jetpackGrabEnabled", true);
        JETPACK_GRAB_DAMAGE = b.comment("Total core burn damage dealt to the held mob's head over the 5 s hover (10 pulses; the Hamster Robot's",
                        "blue flame also leaves it burning). Kept low so the mob usually lives to be slammed.")
                .defineInRange("jetpackGrabBurnDamage", 10.0, 0.0, 1000.0);
        JETPACK_GRAB_SLAM_DAMAGE = b.comment("Damage when the hurled mob hits the ground (ground slam; ignores armor; replaces its own fall damage).")
                .defineInRange("jetpackGrabSlamDamage", 120.0, 0.0, 10000.0);
        JETPACK_GRAB_COOLDOWN = b.comment("Ticks before the next Jetpack Grab (ultimate), counted from landing (20 ticks = 1 second).",
                        "1.5.3 default: 600 = 30 s (was 1200 = 60 s; an untouched old default is upgraded once, custom values are kept).")
                .defineInRange("jetpackGrabCooldownTicks", 600, 0, 72000);
        JETPACK_GRAB_CUTSCENE = b.comment("Show the pilot a short letterboxed cinematic of the Jetpack Grab (client-side camera only; sneak skips it;",
                        "the ability itself plays out exactly the same with or without it).")
                .define("jetpackGrabCutscene", true);
        JETPACK_GRAB_HEIGHT = b.comment("How high the jetpack climbs (blocks; less under a ceiling).")
                .defineInRange("jetpackGrabHeight", 10.0, 3.0, 24.0);
        b.pop();

        b.comment("Speaker Hims Robot: Final Core Blast (a sacrifice move: the robot shuts down afterwards; revive it with an iron block).")
                .push("speakerHims");
        SPEAKER_BLAST_RADIUS = b.comment("Explosion radius in blocks at the laser's impact point (damage area and visuals). 24 since 1.5.4 (16 in 1.5.2-1.5.3, 8 before).",
                        "Hostile mobs and mobs attacking the pilot/owner only.")
                .defineInRange("speakerBlastRadius", 24.0, 1.0, 32.0);
        SPEAKER_BLAST_BREAKS_BLOCKS = b.comment("Whether the explosion breaks blocks. Off by default to protect builds.",
                        "When true, blocks only break if the mobGriefing game rule is also true.")
                .define("speakerBlastBreaksBlocks", false);
        SPEAKER_BLAST_DAMAGE = b.comment("Damage of a direct laser hit and inside the blast core (the inner quarter of speakerBlastRadius, at least 2 blocks):",
                        "the full amount, ignoring armor and protection enchantments. Beyond the core it falls off linearly to 30% at the edge",
                        "(and is scaled by how much of the mob the explosion can see). 1.5.4 default: 200 (150 in 1.5.2-1.5.3, 40 before).",
                        "Since 1.5.2 only hostile mobs and mobs attacking the pilot/owner are hurt (never players, passive/neutral animals, hamsters,",
                        "Warrior Hims, robots, vehicles, tamed/owned animals, villagers, golems or armor stands).")
                .defineInRange("speakerBlastDamage", 200.0, 0.0, 1000.0);
        SPEAKER_CUTSCENE = b.comment("Show the farewell cinematic (letterbox camera) to the pilot and owner after the blast. Sneak skips it.")
                .define("speakerCutscene", true);
        SPEAKER_BLAST_COOLDOWN = b.comment("Ticks before the next Final Core Blast of the same robot (20 ticks = 1 second). 1.5.7: counted from the moment the",
                        "fallen robot is revived with an iron block (before 1.5.7: from the blast). 1.5.7 default: 2000 = 100 s (was 1200 = 60 s; an untouched",
                        "old default is upgraded once, custom values are kept).")
                .defineInRange("speakerBlastCooldownTicks", 2000, 0, 72000);
        SPIN_LASER_ENABLED = b.comment("Spin Laser (1.5.2): the speakers launch the robot ~7 blocks up, it spins twice in ~2 s sweeping a red laser",
                        "blade from its core down to the ground (cuts mobs ~2.5-15 blocks around it; hostile mobs and mobs attacking the pilot/owner only)",
                        "and lands safely (no fall damage).")
                .define("spinLaserEnabled", true);
        SPIN_LASER_DAMAGE = b.comment("Damage per laser hit.").defineInRange("spinLaserDamage", 10.0, 0.0, 1000.0);
        SPIN_LASER_COOLDOWN = b.comment("Ticks before the next Spin Laser, counted from landing.")
                .defineInRange("spinLaserCooldownTicks", 400, 0, 72000);
        SPIN_LASER_HIT_COOLDOWN = b.comment("Minimum ticks between two laser hits on the same mob.")
                .defineInRange("spinLaserHitCooldownTicks", 10, 1, 200);
        DROPKICK_ENABLED = b.comment("Drop Kick (1.5.5, slot 13, key Backspace): the speakers launch the robot at the mob in front (up to 12 blocks;",
                        "the mob under the crosshair first) and it drop-kicks it with both feet. Mobs only: never players, robots, vehicles, hamsters or",
                        "the pilot's/owner's own pets.")
                .define("dropKickEnabled", true);
        DROPKICK_DAMAGE = b.comment("Damage of the kick (ignores armor, like the other Speaker attacks). 1.5.6: default 70 (was 40).")
                .defineInRange("dropKickDamage", 70.0, 0.0, 1000.0);
        DROPKICK_COOLDOWN = b.comment("Ticks before the next Drop Kick, counted from landing (240 = 12 s).")
                .defineInRange("dropKickCooldownTicks", 240, 0, 72000);
        DROPKICK_KNOCKBACK = b.comment("Knockback strength of the kick (blocks/tick of push; reduced by the mob's knockback resistance; 0 = none).")
                .defineInRange("dropKickKnockback", 2.5, 0.0, 10.0);
        DROPKICK_CUTSCENE = b.comment("Show the pilot a letterboxed \"DROPKICK!\" cinematic (about 5 s, the length of the move) (client-side camera only; sneak skips it;",
                        "the move plays out exactly the same with or without it).")
                .define("dropKickCutscene", true);
        SPACE_ENABLED = b.comment("Space Sacrifice (1.5.5, slot 14, key Enter; the Speaker's second ULTIMATE, two presses to confirm): the robot sprints at a mob,",
                        "grabs it and its jetpack carries both up toward space, where the mob dies from lack of oxygen and Hims runs out of energy and faints. It falls back,",
                        "the impact explodes (hostile mobs only, never players or the pilot), the robot lies down (revive it with an iron block like after",
                        "the Final Core Blast) and the hamsters around come to bow to it (some are called in when none are near). Needs open sky above the grab spot.",
                        "Never grabs players, mobs carrying a player, the pilot's own robots/vehicles/pets, the Wither or the Ender Dragon.")
                .define("spaceSacrificeEnabled", true);
        SPACE_HEIGHT = b.comment("How high the robot climbs (blocks; the climb is refused if less than 60% of it is free above the grab spot).")
                .defineInRange("spaceSacrificeHeight", 280.0, 32.0, 400.0);
        SPACE_BLAST_DAMAGE = b.comment("Impact explosion damage inside its core (the inner quarter of the radius, at least 2 blocks), falling off to 30% at the edge;",
                        "ignores armor. Hostile mobs and mobs attacking the pilot/owner only.")
                .defineInRange("spaceSacrificeBlastDamage", 200.0, 0.0, 1000.0);
        SPACE_BLAST_RADIUS = b.comment("Impact explosion radius in blocks (damage area and the yellow blast visuals).")
                .defineInRange("spaceSacrificeBlastRadius", 16.0, 1.0, 32.0);
        SPACE_BREAKS_BLOCKS = b.comment("Whether the impact breaks blocks (off by default; when true the mobGriefing game rule must also be true).")
                .define("spaceSacrificeBreaksBlocks", false);
        SPACE_COOLDOWN = b.comment("Ticks before the next Space Sacrifice (20 ticks = 1 second). 1.5.7: counted from the moment the fallen robot is revived",
                        "with an iron block (before 1.5.7: from the impact). 1.5.7 default: 4000 = 200 s (was 1200 = 60 s; an untouched old default is upgraded",
                        "once, custom values are kept).")
                .defineInRange("spaceSacrificeCooldownTicks", 4000, 0, 72000);
        SPACE_CUTSCENE = b.comment("Show the pilot the Space Sacrifice cinematic (client-side camera only; sneak skips it; the move plays out the same).")
                .define("spaceSacrificeCutscene", true);
        SPACE_HONOUR_HAMSTERS = b.comment("Hamsters called in for the honour scene when none are within 24 blocks of the fallen robot (0 = none).")
                .defineInRange("spaceSacrificeHonourHamsters", 5, 0, 12);
        b.pop();

        b.comment("1.5.7: propeller swimming and dig mode (Hamster Robot and Speaker Hims Robot).").push("robotTerrain");
        ROBOT_SWIM_ENABLED = b.comment("In deep water the robots' feet turn into propellers: they float at the surface, steer like on land, rise with jump and",
                        "dive with the sprint key; riders on the robot do not run out of air. false = the old behaviour (the robot sinks).")
                .define("propellerSwimEnabled", true);
        DIG_MODE_ENABLED = b.comment("Dig mode (toggled with the swap-offhand key, F by default, while piloting): the robot breaks the blocks in its way",
                        "(3 wide, robot height) while the pilot walks forward. Blocks drop normally. Needs the mobGriefing game rule; never breaks",
                        "unbreakable blocks (bedrock, barriers, ...), blocks in spawn protection or blocks the pilot may not break (protection mods).")
                .define("digModeEnabled", true);
        DIG_MAX_HARDNESS = b.comment("Hardest block dig mode breaks (stone 1.5, deepslate 3, ores 3-4.5, ancient debris 30, obsidian 50).",
                        "Default 10: obsidian, crying obsidian, ancient debris and similar stay.")
                .defineInRange("digModeMaxHardness", 10.0, 0.0, 100.0);
        DIG_BREAKS_BLOCK_ENTITIES = b.comment("Whether dig mode also breaks blocks with stored data (chests, furnaces, signs, spawners...). Off by default to protect builds.")
                .define("digModeBreaksBlockEntities", false);
        b.pop();

        b.comment("1.5.7: Core Sacrifice, the Hamster Robot's second ULTIMATE (slot 12, key '=' by default; two presses to confirm): the robot sprints at a mob,",
                        "grabs it with both hands and burns it with its core at full power, then runs out of energy and faints (revive it with an iron block).",
                        "Same targets as the Jetpack Grab: never players, mobs carrying a player, the pilot's own robots/vehicles/pets, the Wither or the Ender Dragon.")
                .push("coreSacrifice");
        CORE_SACRIFICE_ENABLED = b.define("coreSacrificeEnabled", true);
        CORE_SACRIFICE_DAMAGE = b.comment("Total damage of the core burn (10 pulses spread over its 6 seconds; ignores armor and protection; bosses with more health survive it).")
                .defineInRange("coreSacrificeDamage", 200.0, 0.0, 1000.0);
        CORE_SACRIFICE_COOLDOWN = b.comment("Ticks before the next Core Sacrifice, counted from the moment the fainted robot is revived (2000 = 100 s).")
                .defineInRange("coreSacrificeCooldownTicks", 2000, 0, 72000);
        CORE_SACRIFICE_CUTSCENE = b.comment("Show the pilot the Core Sacrifice cinematic (client-side camera only; sneak skips it; the move plays out the same).")
                .define("coreSacrificeCutscene", true);
        CORE_SACRIFICE_LANDING_DAMAGE = b.comment("1.5.9: extra damage to the held target when the robot hits the ground after the fall (ignores armor; a target",
                        "that dies from it still leaves its skull). 0 = off.")
                .defineInRange("coreSacrificeLandingDamage", 20.0, 0.0, 1000.0);
        CORE_SACRIFICE_BLAST_RADIUS = b.comment("1.5.9: radius in blocks of the explosion when the robot hits the ground (the Speaker's yellow dome, smaller;",
                        "hostile mobs only, never players, the pilot or the held target).")
                .defineInRange("coreSacrificeBlastRadius", 8.0, 1.0, 24.0);
        CORE_SACRIFICE_BLAST_DAMAGE = b.comment("1.5.9: landing explosion damage inside its core (the inner quarter of the radius, at least 2 blocks), falling off",
                        "to 30% at the edge; ignores armor. 0 = no damage (the explosion is still shown).")
                .defineInRange("coreSacrificeBlastDamage", 60.0, 0.0, 1000.0);
        CORE_SACRIFICE_BREAKS_BLOCKS = b.comment("1.5.9: whether the landing explosion breaks blocks (off by default; when true the mobGriefing game rule must",
                        "also be true).")
                .define("coreSacrificeBreaksBlocks", false);
        b.pop();

        b.push("cutscenes");
        CUTSCENE_SHARE = b.comment("1.5.10: robot cinematics (Jetpack Grab, Core Sacrifice, Drop Kick, Space Sacrifice, Final Core Blast and the farewell)",
                        "also play for other players near the robot, not only for the pilot. Each player can skip them with sneak; that only ends their own view.")
                .define("shareCutscenesWithNearbyPlayers", true);
        CUTSCENE_VIEWER_RANGE = b.comment("1.5.10: players within this many blocks of the robot when a cinematic starts watch it too (also used for the King and Hims scenes).")
                .defineInRange("cutsceneViewerRange", 64.0, 8.0, 256.0);
        CUTSCENE_MOB_SHIELD = b.comment("1.5.10: while a robot cinematic runs, mobs cannot hurt the pilot or any player watching it (other damage still applies;",
                        "the robots' own moves never hurt players). A player who skips the cinematic is no longer shielded.")
                .define("cutsceneMobShield", true);
        b.pop();

        b.comment("1.5.11: Handshake Strike, the joint ultimate of a Hamster Robot and a Speaker Hims Robot standing side by side (key H).")
                .push("handshakeStrike");
        HANDSHAKE_ENABLED = b.define("handshakeStrikeEnabled", true);
        HANDSHAKE_COOLDOWN_SECONDS = b.comment("Seconds before the same robots can do it again (counted from the start, for both robots).")
                .defineInRange("handshakeStrikeCooldownSeconds", 180, 0, 86400);
        HANDSHAKE_RANGE = b.comment("Most blocks of space between the two robots' hitboxes.")
                .defineInRange("handshakeStrikeRange", 4.0, 0.5, 16.0);
        HANDSHAKE_BLAST_RADIUS = b.comment("Explosion radius in blocks. Hits hostile mobs (and, see below, players and other robots); never vehicles, hamsters,",
                        "tamed pets, the two strike robots or their pilots, and never breaks blocks.")
                .defineInRange("handshakeStrikeBlastRadius", 50.0, 4.0, 64.0);
        HANDSHAKE_BLAST_DAMAGE = b.comment("Explosion damage (ignores armor).")
                .defineInRange("handshakeStrikeBlastDamage", 200.0, 0.0, 10000.0);
        HANDSHAKE_BLAST_HITS_PLAYERS = b.comment("1.5.12: the blast also hits players who didn't run and every other Hamster Robot / Speaker Hims in the radius",
                        "(the two strike robots and their pilots are always safe).")
                .define("handshakeStrikeHitsPlayersAndRobots", true);
        HANDSHAKE_PLAYER_DAMAGE = b.comment("1.5.12: blast damage to those players and other robots (can kill).")
                .defineInRange("handshakeStrikePlayerDamage", 200.0, 0.0, 10000.0);
        b.pop();

        b.comment("1.5.13: Hims Army, the second joint ultimate of a Hamster Robot and a Speaker Hims Robot standing side by side (key J).",
                "5 Helicopter Hims, 10 Warrior Hims and 5 Tank Hims fight hostile mobs only (never players, robots, Hims/hamsters or pets), then leave.")
                .push("himsArmy");
        HIMS_ARMY_ENABLED = b.define("himsArmyEnabled", true);
        HIMS_ARMY_COOLDOWN_SECONDS = b.comment("Seconds before the same robots can call the army again (counted from the start, for both robots).")
                .defineInRange("himsArmyCooldownSeconds", 180, 0, 86400);
        HIMS_ARMY_FIGHT_SECONDS = b.comment("How long the army fights after the cinematic before it leaves.")
                .defineInRange("himsArmyFightSeconds", 35, 5, 120);
        b.pop();

        b.comment("1.6.0: Hamster Base, Scientist Hims gift, Mini Hamster Robot, Meteor Smash (Hamster Robot ult, key '=') and Mothership Strike (Speaker, key Backspace).",
                "Removed in 1.6.0: Core Sacrifice (replaced by Meteor Smash), Speaker Drop Kick and Final Core Blast. Their old settings above are kept only so",
                "existing files stay valid; they no longer do anything.")
                .push("v160");
        BASE_ENABLED = b.comment("Place one Hamster Base near the world spawn (once per world, on the first player join; also in existing worlds).")
                .define("hamsterBaseEnabled", true);
        BASE_DISTANCE = b.comment("Distance in blocks from the world spawn to the Hamster Base centre (always well within 200).")
                .defineInRange("hamsterBaseDistance", 72, 24, 180);
        SCIENTIST_GIFT_ENABLED = b.comment("Scientist Hims give every player one free (upgraded) Mini Hamster Robot, once per player.")
                .define("scientistGiftEnabled", true);
        MINI_BURN_ENABLED = b.define("miniBlueBurnEnabled", true);
        MINI_BURN_DAMAGE = b.comment("Mini Hamster Robot ULT (key '-'): total blue-flame damage to the grabbed mob (ignores armor).")
                .defineInRange("miniBlueBurnDamage", 40.0, 0.0, 10000.0);
        MINI_BURN_COOLDOWN = b.comment("Ticks before the next Blue Core Burn (20 ticks = 1 s).")
                .defineInRange("miniBlueBurnCooldownTicks", 900, 0, 72000);
        MINI_CLING_ENABLED = b.define("miniClingBombEnabled", true);
        MINI_LASER_DAMAGE = b.comment("1.6.3: hand laser damage per shot of the Mini Hamster Robot and the Mini Speaker Hims (the big robots use armLaserDamage).")
                .defineInRange("miniHandLaserDamage", 10.0, 0.0, 10000.0);
        LAZER_ENABLED = b.comment("1.6.3 HAMSTER ROBOT LAZER MODU: a Mini Hamster Robot and a Mini Speaker Hims merge their core lasers into an energy sphere (key H while piloting a Mini).")
                .define("lazerModuEnabled", true);
        LAZER_DAMAGE = b.comment("LAZER MODU: explosion damage to mobs (mobs only: never players, robots, pets or Hims; no block damage).")
                .defineInRange("lazerModuDamage", 120.0, 0.0, 10000.0);
        LAZER_RADIUS = b.comment("LAZER MODU: explosion radius in blocks.")
                .defineInRange("lazerModuRadius", 40.0, 1.0, 128.0);
        LAZER_PARTNER_RANGE = b.comment("LAZER MODU: the other Mini must be this close (blocks).")
                .defineInRange("lazerModuPartnerRange", 12.0, 2.0, 64.0);
        LAZER_COOLDOWN = b.comment("LAZER MODU: cooldown in ticks for both Minis (20 ticks = 1 s).")
                .defineInRange("lazerModuCooldownTicks", 3600, 0, 72000);
        RAGE_ENABLED = b.comment("1.6.2 RAGE: when a Mini Speaker Hims is destroyed, a nearby big Hamster Robot of the same owner enters Rage (and vice versa).")
                .define("rageEnabled", true);
        RAGE_RADIUS = b.comment("Rage: how close (blocks) the surviving robot must be.")
                .defineInRange("rageRadius", 32.0, 1.0, 256.0);
        RAGE_DAMAGE_MULT = b.comment("Rage: damage multiplier for the raging robot (and its pilot while riding it).")
                .defineInRange("rageDamageMultiplier", 1.5, 1.0, 10.0);
        RAGE_TICKS = b.comment("Rage: duration in ticks after the cutscene (20 ticks = 1 s).")
                .defineInRange("rageTicks", 800, 20, 72000);
        MINI_PIN_ENABLED = b.comment("1.6.2 Mini Speaker Hims ULT (key '-'): Core Pin Laser on any mob (never players, robots or pets).")
                .define("miniPinLaserEnabled", true);
        MINI_PIN_DAMAGE = b.comment("Core Pin Laser: total damage over the 5-second laser.")
                .defineInRange("miniPinLaserDamage", 70.0, 0.0, 10000.0);
        MINI_PIN_COOLDOWN = b.comment("Ticks before the next Core Pin Laser (20 ticks = 1 s).")
                .defineInRange("miniPinLaserCooldownTicks", 1200, 0, 72000);
        MINI_CARRY_ENABLED = b.comment("1.6.1: the Mini Hamster Robot may pick up small entities (players if carryPlayers is on, chickens, rabbits, cats, pigs, sheep, foxes...; never big mobs or its own pilot) with GRAB (key 1) into its hand, shoulder and head.")
                .define("miniCarryEnabled", true);
        MINI_CLING_DAMAGE = b.comment("Mini Hamster Robot self-sacrifice (key '='): explosion damage to mobs (mobs only, no block damage). The robot is destroyed.")
                .defineInRange("miniClingBombDamage", 80.0, 0.0, 10000.0);
        MINI_CLING_RADIUS = b.defineInRange("miniClingBombRadius", 5.0, 1.0, 16.0);
        METEOR_ENABLED = b.define("meteorSmashEnabled", true);
        METEOR_SMASH_DAMAGE = b.comment("Meteor Smash: damage of each of the 3 terrain smashes.")
                .defineInRange("meteorSmashHitDamage", 15.0, 0.0, 10000.0);
        METEOR_IMPACT_DAMAGE = b.comment("Meteor Smash: impact explosion damage (mobs only, no block damage, ignores armor).")
                .defineInRange("meteorSmashImpactDamage", 150.0, 0.0, 10000.0);
        METEOR_IMPACT_RADIUS = b.defineInRange("meteorSmashImpactRadius", 10.0, 2.0, 32.0);
        METEOR_REPAIR_TICKS = b.comment("Ticks the broken robot needs to be repaired (and upgraded) by the Scientist Hims (1200 = 1 minute).")
                .defineInRange("meteorSmashRepairTicks", 1200, 20, 72000);
        METEOR_COOLDOWN = b.comment("Ticks before the next Meteor Smash, counted from the repair (2000 = 100 s).")
                .defineInRange("meteorSmashCooldownTicks", 2000, 0, 72000);
        MOTHERSHIP_ENABLED = b.define("mothershipStrikeEnabled", true);
        MOTHERSHIP_DAMAGE = b.comment("Mothership Strike laser damage (mobs only, no block damage).")
                .defineInRange("mothershipStrikeDamage", 200.0, 0.0, 10000.0);
        MOTHERSHIP_RADIUS = b.comment("1.6.1: radius of the Mothership Strike explosion around the laser point; other hostile mobs inside take the same damage (mobs only, no block damage). Was 4 in 1.6.0.")
                .defineInRange("mothershipStrikeRadius", 14.0, 0.0, 64.0);
        MOTHERSHIP_COOLDOWN = b.comment("Ticks before the next Mothership Strike (6000 = 5 minutes).")
                .defineInRange("mothershipStrikeCooldownTicks", 6000, 0, 72000);
        b.pop();
        SPEC = b.build();
    }

    private ModServerConfig() {}

    /**
     * Upgrades old untouched defaults once, then stamps the file with the current config
     * version; a customised value (not the old default) is always kept.
     * @return true if values were changed.
     */
    public static synchronized boolean migrate() {
        int old = CONFIG_VERSION.get();
        if (old >= CURRENT_CONFIG_VERSION) return false;
        double r = SPEAKER_BLAST_RADIUS.get();
        double r2 = migratedRadius154(old, migratedRadius(old, r));
        if (r2 != r) {
            SPEAKER_BLAST_RADIUS.set(r2);
            HamsterMod.LOGGER.info(
                    "[config] speakerBlastRadius upgraded from the old default {} to {} (1.5.2/1.5.4)", r, r2);
        }
        double d = SPEAKER_BLAST_DAMAGE.get();
        double d2 = migratedDamage154(old, migratedDamage(old, d));
        if (d2 != d) {
            SPEAKER_BLAST_DAMAGE.set(d2);
            HamsterMod.LOGGER.info(
                    "[config] speakerBlastDamage upgraded from the old default {} to {} (1.5.2/1.5.4)", d, d2);
        }
        int cd = JETPACK_GRAB_COOLDOWN.get();
        if (migratedJetpackCooldown(old, cd) != cd) {
            JETPACK_GRAB_COOLDOWN.set(migratedJetpackCooldown(old, cd));
            HamsterMod.LOGGER.info("[config] jetpackGrabCooldownTicks upgraded from the old default 1200 to 600 (1.5.3)");
        }
        int flameCooldown = CORE_FLAME_COOLDOWN.get();
        int flameCooldownMigrated = migratedCoreFlameCooldown(old, CORE_LASER_COOLDOWN.get(), flameCooldown);
        if (flameCooldownMigrated != flameCooldown) {
            CORE_FLAME_COOLDOWN.set(flameCooldownMigrated);
            HamsterMod.LOGGER.info(
                    "[config] coreFlameCooldownTicks set to {} (1.5.4; kept the custom coreLaserCooldownTicks timing)",
                    flameCooldownMigrated);
        } else if (old < 154) {
            HamsterMod.LOGGER.info("[config] coreFlameCooldownTicks = {} (1.5.4: Hamster Robot core flame cooldown, counted from the end of the flame)", flameCooldown);
        }
        double kick = DROPKICK_DAMAGE.get();
        double kick2 = migratedDropKickDamage(old, kick);
        if (kick2 != kick) {
            DROPKICK_DAMAGE.set(kick2);
            HamsterMod.LOGGER.info(
                    "[config] dropKickDamage upgraded from the old default {} to {} (1.5.6)", kick, kick2);
        }
        int space = SPACE_COOLDOWN.get();
        int space2 = migratedSpaceCooldown(old, space);
        if (space2 != space) {
            SPACE_COOLDOWN.set(space2);
            HamsterMod.LOGGER.info("[config] spaceSacrificeCooldownTicks upgraded from the old default {} to {} (1.5.7)",
                    space, space2);
        }
        int blast = SPEAKER_BLAST_COOLDOWN.get();
        int blast2 = migratedBlastCooldown(old, blast);
        if (blast2 != blast) {
            SPEAKER_BLAST_COOLDOWN.set(blast2);
            HamsterMod.LOGGER.info("[config] speakerBlastCooldownTicks upgraded from the old default {} to {} (1.5.7)",
                    blast, blast2);
        }
        CONFIG_VERSION.set(CURRENT_CONFIG_VERSION);
        SPEC.save();
        return true;
    }

    public static double migratedRadius(int version, double value) {
        return version < 152 && Math.abs(value - 8.0) < 1.0e-9 ? 16.0 : value;
    }

    public static double migratedDamage(int version, double value) {
        return version < 152 && Math.abs(value - 40.0) < 1.0e-9 ? 150.0 : value;
    }

    public static double migratedRadius154(int version, double value) {
        return version < 154 && Math.abs(value - 16.0) < 1.0e-9 ? 24.0 : value;
    }

    public static double migratedDamage154(int version, double value) {
        return version < 154 && Math.abs(value - 150.0) < 1.0e-9 ? 200.0 : value;
    }

    public static double migratedDropKickDamage(int version, double value) {
        return version < 156 && Math.abs(value - 40.0) < 1.0e-9 ? 70.0 : value;
    }

    public static int migratedSpaceCooldown(int version, int value) {
        return version < 157 && value == 1200 ? 4000 : value;
    }

    public static int migratedBlastCooldown(int version, int value) {
        return version < 157 && value == 1200 ? 2000 : value;
    }

    public static int migratedJetpackCooldown(int version, int value) {
        return version < 153 && value == 1200 ? 600 : value;
    }

    public static float miniBurnDamage() {
        double v = get(MINI_BURN_DAMAGE);
        return (float) (Math.abs(v - 60.0) < 1.0e-6 || Math.abs(v - 50.0) < 1.0e-6 ? 40.0 : v);
    }

    public static int rageTicks() {
        int v = i(RAGE_TICKS);
        return v == 600 ? 800 : v;
    }

    public static float miniPinDamage() {
        return (float) (double) get(MINI_PIN_DAMAGE);
    }

    public static double spaceHeight() {
        double v = get(SPACE_HEIGHT);
        return Math.abs(v - 160.0) < 1.0e-6 ? 280.0 : v;
    }

    public static int migratedCoreFlameCooldown(int version, int laserCooldown, int value) {
        if (version >= 154) {
            return value;
        }
        return laserCooldown == 100 ? 300 : Math.max(0, laserCooldown - 93);
    }

    public static <T> T get(ForgeConfigSpec.ConfigValue<T> v) {
        try {
            return v.get();
        } catch (IllegalStateException notLoaded) {
            return v.getDefault();
        }
    }

    public static float f(ForgeConfigSpec.DoubleValue v) {
        return (float) (double) get(v);
    }

    public static int i(ForgeConfigSpec.IntValue v) {
        return get(v);
    }

    public static boolean b(ForgeConfigSpec.BooleanValue v) {
        return get(v);
    }
}
