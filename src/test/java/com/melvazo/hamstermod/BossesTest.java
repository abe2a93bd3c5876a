/*
 * Runs the mod's boss fights end to end on one booted server that every test shares. Each test
 * spawns a boss by spawn egg or by the debug command, ticks the world forward, then checks health,
 * drops, tags, advancements and the counters and flags the boss classes expose. The boot runs once
 * before all tests and enables the debug command that the king tests call. One player is reused
 * throughout, so each test works at its own x offset (-200, -100, -40, 200, 300).
 */
package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.melvazo.hamstermod.entity.ArmyUnits;
import com.melvazo.hamstermod.entity.HamsterHelicopter;
import com.melvazo.hamstermod.entity.KingArm;
import com.melvazo.hamstermod.entity.KingZombie;
import com.melvazo.hamstermod.entity.KingZombie2;
import com.melvazo.hamstermod.entity.TitanRock;
import com.melvazo.hamstermod.entity.TitanZombie;
import com.melvazo.hamstermod.entity.WarriorHims;
import com.melvazo.hamstermod.event.Cutscenes;
import com.melvazo.hamstermod.event.King2Army;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Boot;

/** The bosses from the start: spawned by egg or command, fighting, raging, ending and awarding. */
class BossesTest {
    /**
     * JUnit creates this directory once for the whole class because the field is static, and the
     * boot runs from it.
     */
    @TempDir
    static Path run;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        Boot.start(run);
        level = Boot.server.m_129783_();
        // Set after the start so the "/hamsterrobot" commands are accepted; the tests expect a
        // result of 1 from each.
        ModServerConfig.ENABLE_DEBUG_COMMAND.set(true);
    }

    @AfterAll
    static void stop() {
        Boot.stop();
    }

    /**
     * Looks up the mod's advancement by its path under the mod id and reports whether the shared
     * player has completed it.
     */
    static boolean awarded(String path) {
        var adv = Boot.server.m_129889_().m_136041_(new ResourceLocation(HamsterMod.MOD_ID, path));
        return Boot.player.m_8960_().m_135996_(adv).isDone();
    }

    /**
     * Builds the damage source from the shared player, so the hit counts as the player's, which
     * the titan's defeat advancement depends on.
     */
    static void hitByDev(net.minecraft.world.entity.LivingEntity e, float amount) {
        e.m_6469_(Boot.player.m_269291_().m_269075_(Boot.player), amount);
    }

    @Test
    void titanStompsFlingsThrowsRocksRagesAndAwardsItsDefeat() {
        // The warrior spawns 3 blocks from the titan so the stomp reaches it, while the player
        // stands 25 blocks away.
        TitanZombie t = CreaturesTest.egg(ModItems.TITAN_ZOMBIE_SPAWN_EGG.get(), TitanZombie.class, -40.5, 0.5, level);
        WarriorHims w = CreaturesTest.egg(ModItems.WARRIOR_HIMS_SPAWN_EGG.get(), WarriorHims.class, -37.5, 0.5, level);
        Boot.player.m_6021_(-40.5, -60, 25.5);
        // Peak of the warrior's reading plus 60 over 100 ticks; the check needs it above 0.5
        // together with health below 40.
        double flung = 0;
        for (int i = 0; i < 100; i++) {
            Boot.tick(1);
            flung = Math.max(flung, w.m_20186_() + 60);
        }
        assertTrue(w.m_21223_() < 40 && flung > 0.5, "the stomp hurt and flung the warrior");
        w.m_146870_();
        Set<TitanRock> rocks = new HashSet<>();
        // Runs until the player's health has dropped below 20 and at least one rock has been seen,
        // capped at 300 ticks; the player is moved each tick because the titan moves.
        for (int i = 0; i < 300 && (Boot.player.m_21223_() == 20 || rocks.isEmpty()); i++) {
            Boot.player.m_6021_(t.m_20185_(), -60, t.m_20189_() + 14); // rock range, out of stomp reach
            Boot.tick(1);
            // Rocks gather in a set across ticks, so a rock that breaks later is still checked
            // below.
            rocks.addAll(level.m_45976_(TitanRock.class, t.m_20191_().m_82400_(40)));
        }
        assertTrue(Boot.player.m_21223_() < 20, "a rock hit Dev");
        t.m_21557_(true); // no more throws
        t.m_6710_(null);
        // The 60 quiet ticks give every collected rock time to land and break before the check.
        Boot.tick(60);
        assertTrue(!rocks.isEmpty() && rocks.stream().allMatch(TitanRock::m_213877_), "rocks break on impact"
                + rocks.stream().map(r -> r.m_20182_() + " v " + r.m_20184_() + " age " + r.f_19797_ + " " + r.m_213877_()).toList());
        Boot.player.m_21153_(20);
        // Damage equal to current health minus 60 leaves the titan at 60, the level at which rage
        // is expected.
        hitByDev(t, t.m_21223_() - 60);
        Boot.tick(2);
        // Reads the entity with the same id from the client side, so the rage flag must have been
        // synced, not only set on the server.
        assertTrue(((TitanZombie) Boot.client.f_91073_.m_6815_(t.m_19879_())).isRaging());
        assertFalse(awarded("defeat_titan"));
        // A 1000 blow, far past the remaining health, must kill it and grant the advancement
        // within one tick.
        hitByDev(t, 1000);
        Boot.tick(1);
        assertTrue(t.m_21224_() && awarded("defeat_titan"));
    }

    @Test
    void kingPlaysItsEndingDropsTheArmLootAndFlees() {
        Boot.player.m_6021_(200.5, -60, 0.5);
        Boot.player.m_146922_(0);
        assertEquals(1, Boot.command("/hamsterrobot king"));
        KingZombie k = level.m_45976_(KingZombie.class, Boot.player.m_20191_().m_82400_(30)).get(0);
        hitByDev(k, 10);
        assertTrue(k.m_21223_() < 600, "Dev's blow counts before the ending");
        // The next test leaves this tag off and gets King Zombie 2.0.
        k.m_20049_("hamstermod_test_no_king2"); // the ending instead of the 2.0 upgrade
        assertEquals(1, Boot.command("/hamsterrobot ending"));
        assertTrue(k.isEnding() && k.m_6084_() && awarded("king_ending"));
        // During the ending, health is pinned at max health times ENDING_HP, within 0.01, and the
        // blow below must leave it there.
        assertEquals(k.m_21233_() * KingZombie.ENDING_HP, k.m_21223_(), 0.01f);
        hitByDev(k, 100);
        assertEquals(k.m_21233_() * KingZombie.ENDING_HP, k.m_21223_(), 0.01f, "no damage in the ending");
        // Exactly two helicopters tagged as cutscene props are expected within 40 blocks of the
        // king.
        List<HamsterHelicopter> helis = level.m_6443_(HamsterHelicopter.class, k.m_20191_().m_82400_(40),
                h -> h.m_19880_().contains("hamstermod_cutscene"));
        assertEquals(2, helis.size());
        Vec3 at = k.m_20182_();
        KingArm arm = null;
        // Ticks up to 240 times while the king remains; the first arm seen is kept because the
        // king is gone by the time of the checks below.
        for (int i = 0; i < 240 && !k.m_213877_(); i++) {
            Boot.tick(1);
            if (arm == null) arm = level.m_45976_(KingArm.class, k.m_20191_().m_82400_(20)).stream().findFirst().orElse(null);
        }
        assertTrue(k.m_213877_() && k.m_20182_().m_82554_(at) > 10, "fled and vanished");
        assertTrue(arm != null && arm.isLanded());
        assertTrue(helis.stream().allMatch(HamsterHelicopter::isCrashing), "both swatted down");
        // Item ids are read from each drop's saved tag and sorted, so spawn order doesn't matter;
        // exactly a diamond and a golden apple must drop.
        List<String> drops = level.m_45976_(ItemEntity.class, arm.m_20191_().m_82400_(4)).stream()
                .map(d -> d.m_20240_(new CompoundTag()).m_128469_("Item").m_128461_("id")).sorted().toList();
        assertEquals(List.of("minecraft:diamond", "minecraft:golden_apple"), drops);
        Boot.tick(40); // the cutscene's last shots
    }

    @Test
    void kingDefeatedDuringACutsceneWaitsAsACloneAndStillBringsKing2() {
        Boot.player.m_6021_(300.5, -60, 0.5);
        Boot.player.m_146922_(0);
        assertEquals(1, Boot.command("/hamsterrobot king"));
        KingZombie k = level.m_45976_(KingZombie.class, Boot.player.m_20191_().m_82400_(30)).get(0);
        // Starting a cutscene around the king first means the lethal hit that follows is queued
        // instead of ending the fight.
        assertEquals(1, Cutscenes.start(level, k.m_20182_(), 64, k, 40, 0));
        hitByDev(k, 10_000);
        assertTrue(k.m_6084_() && k.m_21525_(), "queued behind the cutscene, frozen");
        // Health is set to 0 and death is triggered directly, to check that the waiting clone
        // survives that path too.
        k.m_21153_(0);
        k.m_6667_(Boot.player.m_269291_().m_269075_(Boot.player)); // killed outright while he waits
        assertTrue(k.m_6084_(), "the clone's death is cancelled");
        // Sixty ticks let the cutscene end and King Zombie 2.0 appear within 80 blocks; 330 more
        // play out its intro.
        Boot.tick(60);
        List<KingZombie2> k2 = level.m_45976_(KingZombie2.class, k.m_20191_().m_82400_(80));
        assertEquals(1, k2.size(), "King Zombie 2.0 came");
        Boot.tick(330);
        assertTrue(k2.get(0).isAwake(), "its intro played out");
    }

    @Test
    void king2FromTheEggFiresJetsSlamsAndGrabsDev() {
        KingZombie2 k = CreaturesTest.egg(ModItems.KING_ZOMBIE2_SPAWN_EGG.get(), KingZombie2.class, -100.5, 0.5, level);
        float lost = 0;
        boolean jetted = false;
        // Stops at the first slam or after 400 ticks; damage is summed per tick and health
        // refilled so the player never dies during the barrage.
        for (int i = 0; i < 400 && k.slams == 0; i++) {
            Boot.player.m_6021_(k.m_20185_(), -60, k.m_20189_() + 14); // out of reach: it jets over
            float hp = Boot.player.m_21223_();
            Boot.tick(1);
            lost += Math.max(0, hp - Boot.player.m_21223_());
            Boot.player.m_21153_(20);
            jetted |= k.isJetting();
        }
        assertTrue(k.goggleShots > 0 && k.cannonShots > 0 && lost > 0, "beams hit Dev");
        assertTrue(jetted && k.slams == 1);
        // Drops the boss to a quarter of its max health and puts the player 4 blocks away, then
        // waits up to 100 ticks for the grab.
        k.m_21153_(k.m_21233_() * 0.25f);
        Boot.player.m_6021_(k.m_20185_() + 4, k.m_20186_(), k.m_20189_());
        for (int i = 0; i < 100 && k.grabbedPlayer() == null; i++) {
            Boot.tick(1);
            Boot.player.m_21153_(20);
        }
        assertSame(Boot.player, k.grabbedPlayer());
        // Checked again 5 ticks later so the hold must last; the player must be above -58 and
        // within 3 blocks of model point (0, 2, -10.5).
        Boot.tick(5);
        assertSame(Boot.player, k.grabbedPlayer());
        assertTrue(Boot.player.m_20186_() > -58 && Boot.player.m_20182_().m_82554_(k.modelPoint(0, 2, -10.5)) < 3,
                "held up in its hand: " + Boot.player.m_20182_() + " " + k.modelPoint(0, 2, -10.5));
    }

    @Test
    void king2IntroBringsTheArmyThatFightsOnlyArmyTargetsAndLeaves() {
        Boot.player.m_6021_(-200.5, -60, 0.5);
        Boot.player.m_146922_(0);
        assertEquals(1, Boot.command("/hamsterrobot king2intro"));
        KingZombie2 k = level.m_45976_(KingZombie2.class, Boot.player.m_20191_().m_82400_(80)).get(0);
        assertFalse(k.isAwake());
        hitByDev(k, 50);
        // Max and current health are compared exactly, so all 50 damage must be ignored while it
        // sleeps.
        assertEquals(k.m_21233_(), k.m_21223_(), "asleep in its intro");
        Boot.tick(330);
        List<Mob> army = level.m_6443_(Mob.class, k.m_20191_().m_82400_(60), m -> m.m_19880_().contains(King2Army.TAG));
        // The tagged army must number WARRIORS plus TANKS, and every unit must also carry the
        // general army tag.
        assertEquals(King2Army.WARRIORS + King2Army.TANKS, army.size());
        assertTrue(army.stream().allMatch(m -> m.m_19880_().contains(ArmyUnits.TAG)));
        assertTrue(k.isAwake());
        // The first entry is cast to Warrior and the last is taken as a tank, so the lookup must
        // list warriors first.
        ArmyUnits.Warrior w = (ArmyUnits.Warrior) army.get(0);
        hitByDev(w, 5);
        // 40 is taken as the warrior's full health; any damage from the player would lower it.
        assertEquals(40f, w.m_21223_(), "friendly fire ignored");
        float kingHp = k.m_21223_();
        Boot.tick(100);
        assertTrue(k.m_21223_() < kingHp, "the army fights the king");
        assertSame(k, w.m_5448_());
        w.m_6710_(Boot.player);
        assertNotSame(Boot.player, w.m_5448_(), "Dev is no army target");
        Mob tank = army.get(army.size() - 1);
        tank.m_6469_(tank.m_269291_().m_287172_(), 10000);
        Boot.tick(25);
        // Twenty-five ticks after a 10000 hit, no item may lie within 4 blocks of the dead tank.
        assertTrue(tank.m_21224_() && level.m_45976_(ItemEntity.class, tank.m_20191_().m_82400_(4)).isEmpty(), "no loot");
        // Finishing the king with a null argument starts the army's countdown; LEAVE_AFTER_DEATH
        // plus 5 ticks later every unit must be removed.
        k.finishKill(null);
        Boot.tick((int) King2Army.LEAVE_AFTER_DEATH + 5);
        assertTrue(army.stream().allMatch(Mob::m_213877_), "dismissed: gone in a puff");
    }
}
