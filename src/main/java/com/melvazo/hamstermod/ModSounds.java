/*
 * Declares the mod's sound events as static RegistryObject fields, all created through the one
 * DeferredRegister SOUNDS under the hamstermod namespace, and provides the server-side playback
 * path. Each registration stores a supplier, so the SoundEvent is built when the register invokes
 * it rather than when the field initializes. Playback funnels through play(Level, ...): the entity
 * overload and punch both delegate to it, so the optional tap observer and the ModLog line see
 * every sound they emit. The tap field is shared static state that any caller may set or clear.
 */
package com.melvazo.hamstermod;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Every custom {@link SoundEvent} the mod registers, plus the helpers that
 * play sounds server-side.
 */
public final class ModSounds {

    /**
     * Same constant as SoundSource.MASTER, which punch passes directly; changing this alias does
     * not change punch.
     */
    public static final SoundSource MUSIC_SOURCE = SoundSource.MASTER;

    /**
     * Must stay declared above every registration field: static initializers run in textual order,
     * so a field placed above it would call register on a null SOUNDS and fail class
     * initialization. The namespace string here is the same one every ResourceLocation below uses.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "hamstermod");

    /**
     * Inline registrations repeat their id in both the register name and the ResourceLocation
     * path, so the two literals must match; fixed and music160 guarantee this by reusing one id
     * argument. This m_262824_ form takes no range value, while m_262856_ below takes one as its
     * second argument.
     */
    public static final RegistryObject<SoundEvent> HAMSTER_AMBIENT = SOUNDS.register("entity.hamster.ambient",
        () -> SoundEvent.m_262824_(new ResourceLocation("hamstermod", "entity.hamster.ambient")));

    public static final RegistryObject<SoundEvent> BATTLE_MUSIC = SOUNDS.register("battle_music",
        () -> SoundEvent.m_262824_(new ResourceLocation("hamstermod", "battle_music")));

    /**
     * The trailing float, here 56.0F, is the range argument handed to m_262856_, the same factory
     * the fixed helper wraps.
     */
    public static final RegistryObject<SoundEvent> HIMS_SHOUT = SOUNDS.register("hims_shout",
            () -> SoundEvent.m_262856_(new ResourceLocation("hamstermod", "hims_shout"), 56.0F));

    public static final RegistryObject<SoundEvent> CORE_CHARGE = SOUNDS.register("core_charge",
            () -> SoundEvent.m_262856_(new ResourceLocation("hamstermod", "core_charge"), 64.0F));

    public static final RegistryObject<SoundEvent> CORE_FIRE = SOUNDS.register("core_fire",
            () -> SoundEvent.m_262856_(new ResourceLocation("hamstermod", "core_fire"), 80.0F));

    public static final RegistryObject<SoundEvent> CORE_FLAME = SOUNDS.register("core_flame",
            () -> SoundEvent.m_262856_(new ResourceLocation("hamstermod", "core_flame"), 48.0F));

    public static final RegistryObject<SoundEvent> ROBOT_LASER = SOUNDS.register("robot.laser",
        () -> SoundEvent.m_262824_(new ResourceLocation("hamstermod", "robot.laser")));

         public static final RegistryObject<SoundEvent> BOSS_MUSIC = SOUNDS.register("boss_music",
             () -> SoundEvent.m_262824_(new ResourceLocation("hamstermod", "boss_music")));
         public static final RegistryObject<SoundEvent> ENERGY_SLASH = SOUNDS.register("energy_slash",
             () -> SoundEvent.m_262856_(new ResourceLocation("hamstermod", "energy_slash"), 48.0F));

         /**
          * fixed(id, 64F) yields the same supplier as an inline m_262856_ registration with 64F,
          * so the two styles are interchangeable.
          */
         public static final RegistryObject<SoundEvent> SPEAKER_FINAL_CHARGE = fixed("speaker_hims.final_charge", 64F);
         public static final RegistryObject<SoundEvent> SPEAKER_FINAL_BLAST  = fixed("speaker_hims.final_blast", 96F);
         public static final RegistryObject<SoundEvent> SPEAKER_POWER_DOWN   = fixed("speaker_hims.power_down", 48F);
         public static final RegistryObject<SoundEvent> SPEAKER_EYES_CLOSE   = fixed("speaker_hims.eyes_close", 32F);
         public static final RegistryObject<SoundEvent> SPEAKER_COLLAPSE_THUD = fixed("speaker_hims.collapse_thud", 64F);
         public static final RegistryObject<SoundEvent> SPEAKER_STEP = SOUNDS.register("speaker_hims.step",
             () -> SoundEvent.m_262824_(new ResourceLocation("hamstermod", "speaker_hims.step")));

         public static final RegistryObject<SoundEvent> HERO_FAREWELL = SOUNDS.register("hero_farewell",
             () -> SoundEvent.m_262824_(new ResourceLocation("hamstermod", "hero_farewell")));

         public static final RegistryObject<SoundEvent> JETPACK_IGNITE = fixed("robot.jetpack_ignite", 48F);
         public static final RegistryObject<SoundEvent> JETPACK_LOOP = fixed("robot.jetpack_loop", 48F);
         public static final RegistryObject<SoundEvent> JETPACK_LAND = fixed("robot.jetpack_land", 48F);
         public static final RegistryObject<SoundEvent> FLAME_BURN = fixed("robot.flame_burn", 32F);

       public static final RegistryObject<SoundEvent> SPEAKER_LAUNCH = fixed("speaker_hims.launch", 64F);
       public static final RegistryObject<SoundEvent> SPIN_LASER = fixed("speaker_hims.spin_laser", 56F);
       public static final RegistryObject<SoundEvent> SPEAKER_BIG_BLAST = fixed("speaker_hims.big_blast", 128F);

      public static final RegistryObject<SoundEvent> HANDSHAKE_STRIKE = SOUNDS.register("handshake_strike",
          () -> SoundEvent.m_262824_(new ResourceLocation("hamstermod", "handshake_strike")));
      public static final RegistryObject<SoundEvent> HIMS_ARMY = SOUNDS.register("hims_army",
          () -> SoundEvent.m_262824_(new ResourceLocation("hamstermod", "hims_army")));
      public static final RegistryObject<SoundEvent> HANDSHAKE_ZAP = fixed("handshake_zap", 48F);

      /**
       * music160 passes only the id, producing the same m_262824_ registration as the inline
       * HAMSTER_AMBIENT form; no range value is involved.
       */
      public static final RegistryObject<SoundEvent> SCIENTIST_GIFT = music160("scientist_gift");
      public static final RegistryObject<SoundEvent> MINI_BLUE_BURN = music160("mini_blue_burn");
      public static final RegistryObject<SoundEvent> MINI_CLING = music160("mini_cling");
       public static final RegistryObject<SoundEvent> ROBOT_METEOR = music160("robot_meteor");
       public static final RegistryObject<SoundEvent> MINI_PIN = music160("mini_pin");

       public static final RegistryObject<SoundEvent> RAGE_MUSIC = music160("rage");
       public static final RegistryObject<SoundEvent> LAZER_MUSIC = music160("lazer_modu");
       public static final RegistryObject<SoundEvent> LAZER_CHARGE = fixed("lazer_charge", 64F);
       public static final RegistryObject<SoundEvent> LAZER_MERGE = fixed("lazer_merge", 64F);
       public static final RegistryObject<SoundEvent> LAZER_SPHERE = fixed("lazer_sphere", 64F);
       public static final RegistryObject<SoundEvent> LAZER_THROW = fixed("lazer_throw", 64F);
       public static final RegistryObject<SoundEvent> LAZER_BOOM = fixed("lazer_boom", 128F);

       public static final RegistryObject<SoundEvent> RAGE_EYES = fixed("rage_eyes", 48F);
       public static final RegistryObject<SoundEvent> RAGE_HEARTBEAT = fixed("rage_heartbeat", 32F);

       public static final RegistryObject<SoundEvent> KING2_CUTSCENE = music160("king_zombie2_cutscene");
       public static final RegistryObject<SoundEvent> KING2_BOSS = music160("king_zombie2_boss");
       public static final RegistryObject<SoundEvent> HIMS_ARMY_EXTENDED = music160("hims_army_extended");
       public static final RegistryObject<SoundEvent> KING2_LASER = fixed("king2_laser", 48F);
       public static final RegistryObject<SoundEvent> KING2_CANNON = fixed("king2_cannon", 64F);
       public static final RegistryObject<SoundEvent> KING2_JETPACK = fixed("king2_jetpack", 48F);
       public static final RegistryObject<SoundEvent> KING2_ROAR = fixed("king2_roar", 96F);
       public static final RegistryObject<SoundEvent> KING2_GOGGLES = fixed("king2_goggles", 48F);
       public static final RegistryObject<SoundEvent> KING2_UNFOLD = fixed("king2_unfold", 48F);

       public static final RegistryObject<SoundEvent> ROBOT_RAGE_ROAR = fixed("robot_rage_roar", 64F);
       public static final RegistryObject<SoundEvent> MINI_SPEAKER_DEATH = fixed("mini_speaker_death", 32F);
       public static final RegistryObject<SoundEvent> MINI_SPEAKER_RAGE = music160("mini_speaker_rage");
       public static final RegistryObject<SoundEvent> MOTHERSHIP_STRIKE = music160("mothership_strike");

       public static final RegistryObject<SoundEvent> GIFT_SPARKLE = fixed("gift_sparkle", 64F);
       public static final RegistryObject<SoundEvent> MINI_JET = fixed("mini_jet", 64F);
       public static final RegistryObject<SoundEvent> BLUE_FLAME = fixed("blue_flame", 64F);
       public static final RegistryObject<SoundEvent> CLING_BEEP = fixed("cling_beep", 64F);
       public static final RegistryObject<SoundEvent> MINI_BOOM = fixed("mini_boom", 64F);
       public static final RegistryObject<SoundEvent> MINI_GRAB = fixed("mini_grab", 48F);

      public static final RegistryObject<SoundEvent> TERRAIN_SMASH = fixed("terrain_smash", 64F);
      public static final RegistryObject<SoundEvent> REENTRY_ROAR = fixed("reentry_roar", 64F);
      public static final RegistryObject<SoundEvent> METEOR_IMPACT = fixed("meteor_impact", 64F);
      public static final RegistryObject<SoundEvent> REPAIR_TOOLS = fixed("repair_tools", 64F);
      public static final RegistryObject<SoundEvent> MOTHERSHIP_CHARGE = fixed("mothership_charge", 64F);
      public static final RegistryObject<SoundEvent> MOTHERSHIP_FIRE = fixed("mothership_fire", 64F);

      /** Registers a sound with variable (volume-based) range. */
      private static RegistryObject<SoundEvent> music160(String id) {
        // Captures id in the supplier so the registry name and the ResourceLocation path cannot
        // diverge; a duplicate id across two fields would register the same name twice in SOUNDS.
        return SOUNDS.register(id, () -> SoundEvent.m_262824_(new ResourceLocation("hamstermod", id)));
    }

      /** Registers a sound with a fixed audible range. */
      private static RegistryObject<SoundEvent> fixed(String id, float range) {
        // range is captured by the lambda and passed unchanged to m_262856_ when the supplier
        // runs.
        return SOUNDS.register(id, () -> SoundEvent.m_262856_(new ResourceLocation("hamstermod", id), range));
    }

    // ---------------------------------------------------------------------------
    // Punch SFX — fires the impact + whoosh set together.
    // boom=true adds two extra heavy layers.
    // ---------------------------------------------------------------------------
    public static void punch(Level level, double x, double y, double z,
                             boolean boom, float pitch) {
        // Both base layers play at volume 4.0F; the second uses 0.9 times the caller's pitch, so
        // pitch 1.2F gives 1.08F, keeping the two layers slightly apart.
        play(level, x, y, z, SoundEvents.f_12316_,
                SoundSource.MASTER, 4.0F, pitch);
        play(level, x, y, z, SoundEvents.f_12057_,
                SoundSource.MASTER, 4.0F, pitch * 0.9F);
        // The boom layers ignore the pitch argument and use fixed pitches 0.6F and 1.6F; with boom
        // set, four play calls run, so tap is notified and a log line written four times.
        if (boom) {
            play(level, x, y, z, SoundEvents.f_12313_,
                    SoundSource.MASTER, 4.0F, 0.6F);
            play(level, x, y, z, SoundEvents.f_11913_,
                    SoundSource.MASTER, 1.2F, 1.6F);
        }
    }

    /**
     * Not instantiable; every member is static.
     */
    private ModSounds() {}

    /**
     * The single sound dispatch. Client levels are skipped; on the server the
     * sound is played for nearby players. Everything routes through one
     * chokepoint so the {@link #tap} observer sees every event played.
     */
    public static void play(Level level, double x, double y, double z,
                            SoundEvent event, SoundSource source, float volume, float pitch) {
        // The check comes first, so a skipped call reaches neither tap nor the log line.
        if (level.f_46443_) return;
        // tap is read once per call without synchronization; setting it to null turns observation
        // off, and an exception thrown by the observer propagates out before the sound is played.
        if (tap != null) tap.accept(event);
        // null is passed as the first argument; position, source, volume and pitch go through
        // exactly as given.
        level.m_6263_(null, x, y, z, event, source, volume, pitch);
        // Coordinates are cast to int for the log only, truncating toward zero: x = -3.7 logs -3
        // while the sound itself plays at -3.7.
        ModLog.event("[sound] {} at ({}, {}, {}) vol={} pitch={}",
                event.m_11660_(), (int) x, (int) y, (int) z, volume, pitch);
    }

    /** Optional observer notified of every sound played through {@link #play}. */
    public static Consumer<SoundEvent> tap;

    /** Entity convenience: plays at the entity's centre on the entity's sound source. */
    public static void play(Entity at, SoundEvent event,
                            float volume, float pitch) {
        // Passes m_9236_ as the level and m_5720_ as the source, and lifts y by half of m_20206_:
        // an entity at y = 64.0 with m_20206_ of 1.8 plays at 64.9. x and z come unchanged from
        // m_20185_ and m_20189_.
        play(at.m_9236_(), at.m_20185_(), at.m_20186_() + at.m_20206_() * 0.5,
                at.m_20189_(), event, at.m_5720_(), volume, pitch);
    }

}
