// Stand-in for Minecraft's SoundEvents: only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    private static final ResourceKey<Registry<SoundEvent>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("sound_event"));

    public static final SoundEvent f_144243_ = event("block.amethyst_block.chime"); // AMETHYST_BLOCK_CHIME
    public static final SoundEvent f_144245_ = event("block.amethyst_block.hit"); // AMETHYST_BLOCK_HIT
    public static final SoundEvent f_11665_ = event("block.anvil.destroy"); // ANVIL_DESTROY
    public static final SoundEvent f_11668_ = event("block.anvil.land"); // ANVIL_LAND
    public static final SoundEvent f_11670_ = event("block.anvil.step"); // ANVIL_STEP
    public static final SoundEvent f_11671_ = event("block.anvil.use"); // ANVIL_USE
    public static final SoundEvent f_11673_ = event("item.armor.equip_diamond"); // ARMOR_EQUIP_DIAMOND
    public static final SoundEvent f_11677_ = event("item.armor.equip_iron"); // ARMOR_EQUIP_IRON
    public static final SoundEvent f_11678_ = event("item.armor.equip_leather"); // ARMOR_EQUIP_LEATHER
    public static final SoundEvent f_11679_ = event("item.armor.equip_netherite"); // ARMOR_EQUIP_NETHERITE
    public static final SoundEvent f_11736_ = event("block.beacon.activate"); // BEACON_ACTIVATE
    public static final SoundEvent f_11737_ = event("block.beacon.ambient"); // BEACON_AMBIENT
    public static final SoundEvent f_11738_ = event("block.beacon.deactivate"); // BEACON_DEACTIVATE
    public static final SoundEvent f_11739_ = event("block.beacon.power_select"); // BEACON_POWER_SELECT
    public static final SoundEvent f_11691_ = event("entity.bee.loop"); // BEE_LOOP
    public static final SoundEvent f_11886_ = event("item.elytra.flying"); // ELYTRA_FLYING
    public static final SoundEvent f_11852_ = event("entity.enderman.teleport"); // ENDERMAN_TELEPORT
    public static final SoundEvent f_11894_ = event("entity.ender_dragon.growl"); // ENDER_DRAGON_GROWL
    public static final SoundEvent f_11928_ = event("entity.firework_rocket.blast"); // FIREWORK_ROCKET_BLAST
    public static final SoundEvent f_11930_ = event("entity.firework_rocket.large_blast"); // FIREWORK_ROCKET_LARGE_BLAST
    public static final SoundEvent f_11932_ = event("entity.firework_rocket.launch"); // FIREWORK_ROCKET_LAUNCH
    public static final SoundEvent f_11935_ = event("entity.firework_rocket.twinkle_far"); // FIREWORK_ROCKET_TWINKLE_FAR
    public static final SoundEvent f_11937_ = event("block.fire.extinguish"); // FIRE_EXTINGUISH
    public static final SoundEvent f_11915_ = event("entity.generic.hurt"); // GENERIC_HURT
    public static final SoundEvent f_11910_ = event("entity.generic.death"); // GENERIC_DEATH
    public static final SoundEvent f_11908_ = event("entity.generic.big_fall"); // GENERIC_BIG_FALL
    public static final SoundEvent f_11913_ = event("entity.generic.explode"); // GENERIC_EXPLODE
    public static final SoundEvent f_11914_ = event("entity.generic.extinguish_fire"); // GENERIC_EXTINGUISH_FIRE
    public static final SoundEvent f_11992_ = event("block.grass.step"); // GRASS_STEP
    public static final SoundEvent f_11998_ = event("block.grindstone.use"); // GRINDSTONE_USE
    public static final SoundEvent f_12052_ = event("entity.illusioner.mirror_move"); // ILLUSIONER_MIRROR_MOVE
    public static final SoundEvent f_12057_ = event("entity.iron_golem.attack"); // IRON_GOLEM_ATTACK
    public static final SoundEvent f_12058_ = event("entity.iron_golem.damage"); // IRON_GOLEM_DAMAGE
    public static final SoundEvent f_12009_ = event("entity.iron_golem.repair"); // IRON_GOLEM_REPAIR
    public static final SoundEvent f_12010_ = event("entity.iron_golem.step"); // IRON_GOLEM_STEP
    public static final SoundEvent f_12023_ = event("block.ladder.place"); // LADDER_PLACE
    public static final SoundEvent f_12024_ = event("block.ladder.step"); // LADDER_STEP
    public static final Holder.Reference<SoundEvent> f_12208_ = holder("block.note_block.basedrum"); // NOTE_BLOCK_BASEDRUM
    public static final Holder.Reference<SoundEvent> f_12209_ = holder("block.note_block.bass"); // NOTE_BLOCK_BASS
    public static final Holder.Reference<SoundEvent> f_12210_ = holder("block.note_block.bell"); // NOTE_BLOCK_BELL
    public static final Holder.Reference<SoundEvent> f_12170_ = holder("block.note_block.bit"); // NOTE_BLOCK_BIT
    public static final Holder.Reference<SoundEvent> f_12216_ = holder("block.note_block.pling"); // NOTE_BLOCK_PLING
    public static final SoundEvent f_12230_ = event("entity.phantom.flap"); // PHANTOM_FLAP
    public static final SoundEvent f_12313_ = event("entity.player.attack.crit"); // PLAYER_ATTACK_CRIT
    public static final SoundEvent f_12314_ = event("entity.player.attack.knockback"); // PLAYER_ATTACK_KNOCKBACK
    public static final SoundEvent f_12316_ = event("entity.player.attack.strong"); // PLAYER_ATTACK_STRONG
    public static final SoundEvent f_12317_ = event("entity.player.attack.sweep"); // PLAYER_ATTACK_SWEEP
    public static final SoundEvent f_12324_ = event("entity.player.hurt_drown"); // PLAYER_HURT_DROWN
    public static final SoundEvent f_12275_ = event("entity.player.levelup"); // PLAYER_LEVELUP
    public static final SoundEvent f_12352_ = event("entity.rabbit.death"); // RABBIT_DEATH
    public static final SoundEvent f_12353_ = event("entity.rabbit.hurt"); // RABBIT_HURT
    public static final Holder.Reference<SoundEvent> f_12355_ = holder("event.raid.horn"); // RAID_HORN
    public static final SoundEvent f_12357_ = event("entity.ravager.attack"); // RAVAGER_ATTACK
    public static final SoundEvent f_12363_ = event("entity.ravager.roar"); // RAVAGER_ROAR
    public static final SoundEvent f_12361_ = event("entity.ravager.step"); // RAVAGER_STEP
    public static final SoundEvent f_12347_ = event("item.shield.break"); // SHIELD_BREAK
    public static final SoundEvent f_12389_ = event("block.slime_block.break"); // SLIME_BLOCK_BREAK
    public static final SoundEvent f_12442_ = event("block.stone.break"); // STONE_BREAK
    public static final SoundEvent f_12496_ = event("ui.toast.challenge_complete"); // UI_TOAST_CHALLENGE_COMPLETE
    public static final SoundEvent f_12563_ = event("entity.wither.spawn"); // WITHER_SPAWN
    public static final SoundEvent f_12642_ = event("block.wool.place"); // WOOL_PLACE
    public static final SoundEvent f_12591_ = event("block.wool.step"); // WOOL_STEP
    public static final SoundEvent f_12598_ = event("entity.zombie.ambient"); // ZOMBIE_AMBIENT
    public static final SoundEvent f_12601_ = event("entity.zombie.break_wooden_door"); // ZOMBIE_BREAK_WOODEN_DOOR
    public static final SoundEvent f_12603_ = event("entity.zombie.death"); // ZOMBIE_DEATH
    public static final SoundEvent f_12608_ = event("entity.zombie.hurt"); // ZOMBIE_HURT

    private static SoundEvent event(String id) { return SoundEvent.m_262824_(new ResourceLocation(id)); }
    /**
     * The reference is built straight from its key and value, where the game's sound holders are
     * those bound when each event is registered in the sound-event registry.
     */
    private static Holder.Reference<SoundEvent> holder(String id) {
        return new Holder.Reference<>(ResourceKey.m_135785_(REGISTRY, new ResourceLocation(id)), event(id));
    }
}
