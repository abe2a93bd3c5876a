/*
 * Checks the mod's resources against what a booted client and server actually read. Every
 * translation key found in the Java sources, the registries and sounds.json must be in both the
 * English and Turkish tables, and every texture path a renderer or the HUD binds must be a
 * classpath file. Other tests cover the Turkish choice in the config screen reaching chat and the
 * HUD, death messages for each mod damage type, the King Zombie ending's loot and advancement, and
 * range-limited advancement awards. All tests share one boot, so a robot Dev rides can carry over
 * from one test to the next. Messages to Dev and log lines are read from the console through
 * printed.
 */
package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.melvazo.hamstermod.client.ModLanguageOverride;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.KingArm;
import com.melvazo.hamstermod.entity.KingZombie;
import com.melvazo.hamstermod.network.LaserBeamPacket;
import com.melvazo.hamstermod.network.RobotActionPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Boot;

/** The mod's resources as its code reads them: lang tables, damage types, loot, advancements, textures. */
class ResourcesTest {
    /**
     * Static, so the single boot below uses one world folder for the whole class.
     */
    @TempDir
    static Path run;

    @BeforeAll
    static void boot() {
        Boot.start(run);
    }

    @AfterAll
    static void stop() {
        Boot.stop();
    }

    @AfterEach
    void gameLanguageAgain() {
        // The config is set back to AUTO before apply() runs, so apply() restores the game
        // language and not the Turkish choice a test may have left.
        ModClientConfig.MOD_LANGUAGE.set(ModLang.Mode.AUTO);
        ModLanguageOverride.apply();
    }

    /** What the action prints (messages to Dev, the log). */
    static String printed(Runnable action) {
        // The original streams are kept so that finally can restore them even when the action
        // throws.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        // System.out is already the buffering stream here, so stderr writes into the same buffer,
        // and log lines and messages are captured together in the order they were written.
        System.setErr(System.out);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // Echoes the captured text to the real stdout after restoring it, so the output still
        // shows in the test run and the caller also gets it as a string.
        out.print(buf);
        return buf.toString();
    }

    static void rightClick() {
        Boot.client.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        Boot.tick(2);
    }

    /** Dev places a Hamster Robot on the ground in front of him and boards it with the remote (hotbar slot 0). */
    static HamsterRobot ride() {
        // Reuses a robot Dev already rides, so repeated calls within the shared boot do not place
        // a second one.
        if (Boot.player.m_20202_() instanceof HamsterRobot r) return r;
        Minecraft mc = Boot.client;
        // Only slot 1 is filled here; the second click after selectSlot(0) relies on slot 0
        // already holding the remote.
        Boot.player.m_150109_().f_35974_.set(1, new ItemStack(ModItems.HAMSTER_ROBOT_ITEM.get()));
        mc.selectSlot(1);
        // The vertical turn is 60 minus the player's current value, so the player ends at 60
        // whatever it was before: from 20 the turn is 40. The horizontal turn is 0.
        mc.mouseHandler.turn(0, 60 - Boot.player.m_146909_());
        Boot.tick(1);
        rightClick();
        mc.selectSlot(0);
        rightClick();
        // Boarding gets 60 ticks before the cast. The cast gives null if Dev rides nothing, and it
        // throws if Dev rides something other than a HamsterRobot.
        Boot.tick(60);
        return (HamsterRobot) Boot.player.m_20202_();
    }

    static List<String> hudTexts() {
        // Flattens the texts of every GUI draw recorded for the frame, so tests can look for one
        // exact string anywhere on screen.
        return Boot.client.f_91063_.frameGui.stream().flatMap(g -> g.texts().stream()).toList();
    }

    /** The mod's Java sources, all in one string (tests run in mod/). */
    static String sources() throws IOException {
        StringBuilder all = new StringBuilder();
        // The path is relative to the working directory, which is why these tests must run from
        // mod/.
        try (Stream<Path> files = Files.walk(Path.of("../src/main/java"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).toList()) all.append(Files.readString(f));
        }
        return all.toString();
    }

    @Test
    void everyKeyTheCodeUsesIsInBothTables() throws Exception {
        Set<String> keys = new TreeSet<>(), prefixes = new TreeSet<>();
        // Group 1 is a quoted key that has hamstermod as one of its dotted segments. Group 2 is
        // set when a + follows, which makes group 1 a prefix completed at run time. Group 3 is a
        // quoted string ending in a dot that is joined to HamsterMod.MOD_ID.
        Matcher m = Pattern.compile("\"([A-Za-z]+(?:\\.\\w+)*\\.hamstermod(?:\\.\\w+)*)\"(\\s*\\+)?"
                + "|\"([\\w.]+\\.)\"\\s*\\+\\s*HamsterMod\\.MOD_ID").matcher("");
        m.reset(sources());
        while (m.find()) {
            // A string such as "death.attack." + HamsterMod.MOD_ID becomes the full key
            // "death.attack." followed by the id. Other matches go to prefixes when a + follows
            // and to keys otherwise.
            if (m.group(3) != null) keys.add(m.group(3) + HamsterMod.MOD_ID);
            else (m.group(2) != null ? prefixes : keys).add(m.group(1));
        }
        // Without this floor, a regex that matched nothing would make the table checks below pass
        // on empty sets.
        assertTrue(keys.size() > 150, keys.toString());
        // Adds keys the code never spells out: the description id of each mod entity type,
        // item.hamstermod.<path> for each mod item, and the subtitle of each sounds.json entry.
        for (ResourceLocation k : ForgeRegistries.ENTITY_TYPES.getKeys())
            if (k.m_135827_().equals(HamsterMod.MOD_ID)) keys.add(ForgeRegistries.ENTITY_TYPES.getValue(k).m_20675_());
        for (ResourceLocation k : ForgeRegistries.ITEMS.getKeys())
            if (k.m_135827_().equals(HamsterMod.MOD_ID)) keys.add("item.hamstermod." + k.m_135815_());
        // An entry without "subtitle" gives null from get, so getAsString throws and the test
        // fails.
        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(
                ModLang.class.getResourceAsStream("/assets/hamstermod/sounds.json"))).getAsJsonObject().entrySet())
            keys.add(e.getValue().getAsJsonObject().get("subtitle").getAsString());
        for (Map<String, String> table : List.of(ModLang.english(), ModLang.load(ModLang.TR))) {
            // Comparing against an empty list makes a failure print exactly the keys that are
            // missing.
            assertEquals(List.of(), keys.stream().filter(k -> !table.containsKey(k)).toList());
            // A prefix is covered when at least one key in the table starts with it.
            assertEquals(List.of(), prefixes.stream().filter(p -> table.keySet().stream().noneMatch(k -> k.startsWith(p))).toList());
        }
    }

    /** Mods list -> Hamster Mod -> Config: clicks the language button (Auto -> English -> Turkish -> Auto) and closes. */
    static String clickLanguage(int times) {
        Minecraft mc = Boot.client;
        // orElseThrow fails the test if the mod registered no config screen factory; the screen
        // opens with no parent.
        mc.m_91152_(ModLoadingContext.get().getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class)
                .orElseThrow().screenFunction().apply(mc, null));
        for (int i = 0; i < times; i++) {
            AbstractWidget language = (AbstractWidget) mc.f_91080_.children.get(0);
            double s = mc.m_91268_().m_85449_();
            // Widget coordinates are multiplied by s to place the pointer 5 units inside the
            // button's corner: with s = 2 and the button at (100, 40), the pointer goes to (210,
            // 90).
            mc.mouseHandler.moveTo((language.m_252754_() + 5) * s, (language.m_252907_() + 5) * s);
            mc.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        }
        // The label is read before the screen closes, so it reflects the last click. Starting from
        // Auto, two clicks land on Turkish.
        String label = ((AbstractWidget) mc.f_91080_.children.get(0)).m_6035_().getString();
        mc.f_91080_.m_7379_();
        // The 25 ticks after closing let the new language show up in messages and the HUD before
        // callers check.
        Boot.tick(25);
        return label;
    }

    @Test
    void turkishChosenInTheConfigScreenShowsInMessagesAndTheHud() {
        // Dismounts and removes any robot a previous test left, so that the right-click reports
        // that no robot is nearby.
        if (Boot.player.m_20202_() instanceof HamsterRobot r) {
            Boot.player.m_8127_();
            r.m_146870_();
        }
        Boot.tick(25);
        assertTrue(printed(ResourcesTest::rightClick).contains("[Dev|actionbar] No robot nearby."));
        assertEquals("Mod dili: Türkçe", clickLanguage(2));
        assertTrue(printed(ResourcesTest::rightClick).contains("[Dev|actionbar] Yakında robot yok."));
        assertTrue(hudTexts().contains("Yakında robot yok."), hudTexts().toString());
        ride();
        Boot.tick(1);
        // One tick after boarding draws a frame, so the HUD's speed line is there to read in
        // Turkish.
        assertTrue(hudTexts().contains("Hız: 0.0"), hudTexts().toString());
        // back to Auto: the game language (English) shows again
        assertEquals("Mod language: Auto (game language)", clickLanguage(1));
        assertTrue(hudTexts().contains("Speed: 0.0"), hudTexts().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    void killingWithEachModDamageTypeGivesItsDeathMessage() throws Exception {
        ServerLevel level = Boot.server.m_129783_();
        // Each public field must be a static ResourceKey: f.get(null) fails on an instance field,
        // and the cast fails on any other type.
        for (Field f : ModDamageTypes.class.getFields()) {
            // A new hamster is made for each type because the previous one is dead. Its name fills
            // the first placeholder of the death text and Dev fills the second.
            LivingEntity mob = ModEntities.HAMSTER.get().m_20615_(level);
            mob.m_6034_(4, -60, 4);
            mob.m_6593_(Component.m_237113_("Hammy"));
            level.m_7967_(mob);
            DamageSource src = ModDamageTypes.source(level, (ResourceKey<DamageType>) f.get(null), Boot.player, Boot.player);
            // 1000 damage is enough that the mob dies, which the next line checks; the death line
            // comes out on the captured console.
            String log = printed(() -> mob.m_6469_(src, 1000.0F));
            assertTrue(mob.m_21224_(), f.getName());
            String text = ModLang.english().get("death.attack." + src.m_19385_());
            assertNotNull(text, src.m_19385_());
            assertTrue(log.contains("died: " + String.format(text, "Hammy", "Dev")), f.getName() + ": " + log);
        }
        // An unknown damage type key must throw IllegalStateException; the last argument is null
        // here.
        assertThrows(IllegalStateException.class, () -> ModDamageTypes.source(level, ResourceKey.m_135785_(
                Registries.f_268580_, new ResourceLocation(HamsterMod.MOD_ID, "no_such_type")), Boot.player, null));
    }

    @Test
    void kingZombieEndingDropsTheKingLootAndAwardsDev() {
        ServerLevel level = Boot.server.m_129783_();
        KingZombie king = ModEntities.KING_ZOMBIE.get().m_20615_(level);
        king.m_20049_("hamstermod_test_no_king2"); // the mod's tag (/tag) for a King without the 2.0 sequel
        king.m_6034_(10, -60, 10);
        level.m_7967_(king);
        // Lethal damage from Dev's attack puts the King into its ending. The test then waits 300
        // ticks and takes the first landed KingArm within 30 blocks; get(0) throws if none has
        // landed.
        king.m_6469_(Boot.player.m_269291_().m_269075_(Boot.player), 100000.0F);
        assertTrue(king.isEnding());
        Boot.tick(300);
        KingArm arm = level.m_6443_(KingArm.class, king.m_20191_().m_82400_(30), KingArm::isLanded).get(0);
        // Dev gets 20 ticks on the arm's spot to pick up the drops.
        Boot.player.m_6021_(arm.m_20185_(), arm.m_20186_(), arm.m_20189_()); // Dev walks over to pick the loot up
        Boot.tick(20);
        List<ItemStack> inv = Boot.player.m_150109_().f_35974_;
        // Diamonds are summed over every stack, so the 3 to 6 range holds however the drop is
        // split.
        int diamonds = inv.stream().filter(s -> s.m_150930_(Items.f_42415_)).mapToInt(ItemStack::m_41613_).sum();
        assertTrue(diamonds >= 3 && diamonds <= 6, inv.toString());
        assertTrue(inv.stream().anyMatch(s -> s.m_150930_(Items.byId(new ResourceLocation("golden_apple")))), inv.toString());
        assertTrue(Boot.player.m_8960_().m_135996_(Boot.server.m_129889_()
                .m_136041_(new ResourceLocation(HamsterMod.MOD_ID, ModAdvancements.KING_ENDING))).isDone());
    }

    @Test
    void eachAdvancementIsAwardedToDevThroughItsDoneCriterion() {
        ServerLevel level = Boot.server.m_129783_();
        for (String id : List.of(ModAdvancements.ROBOT_UPGRADE, ModAdvancements.DEFEAT_TITAN)) { // king_ending: see the King test
            var progress = Boot.player.m_8960_().m_135996_(Boot.server.m_129889_()
                    .m_136041_(new ResourceLocation(HamsterMod.MOD_ID, id)));
            // Awarding 200 blocks away along x with a 64-block radius must leave Dev's progress
            // undone.
            ModAdvancements.awardNear(level, Boot.player.m_20182_().m_82520_(200, 0, 0), 64.0, id); // too far: nothing
            assertFalse(progress.isDone(), id);
            // The same call at Dev's own position completes the advancement, and the chat
            // announcement is captured to check the title.
            String said = printed(() -> ModAdvancements.awardNear(level, Boot.player.m_20182_(), 64.0, id));
            assertTrue(progress.isDone(), id);
            String title = ModLang.english().get("advancements.hamstermod." + id + ".title");
            assertTrue(said.contains("[Dev] Dev has made the advancement " + title), said);
        }
        // Passes as long as an unknown id returns without throwing.
        ModAdvancements.award(Boot.player, "no_such_advancement"); // no file: nothing to award
    }

    @Test
    void everyTextureARendererOrTheHudBindsIsAFile() throws IOException {
        Minecraft mc = Boot.client;
        Set<String> bound = new TreeSet<>();
        // Every quoted textures/...png literal in the sources counts as a hamstermod texture.
        for (Matcher m = Pattern.compile("\"(textures/[\\w/]+\\.png)\"").matcher(sources()); m.find(); )
            bound.add("hamstermod:" + m.group(1));
        for (String beam : LaserBeamPacket.TEXTURES) bound.add("hamstermod:textures/entity/" + beam + ".png");
        for (ResourceLocation k : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            if (!k.m_135827_().equals(HamsterMod.MOD_ID)) continue;
            // Each mod entity is created on the client level and rendered once into a fresh buffer
            // that is never drawn. Every texture used during that render is collected, along with
            // the texture its renderer reports.
            Entity e = ForgeRegistries.ENTITY_TYPES.getValue(k).m_20615_(mc.f_91073_);
            e.m_6034_(2, -60, 2);
            var renderer = mc.m_91290_().m_114382_(e);
            assertNotNull(renderer, k + " has a renderer");
            bound.add(renderer.m_5478_(e).toString());
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            mc.m_91290_().render(e, 0, 0, 0, 0.0F, 1.0F, new PoseStack(), buffers, 0xF000F0);
            buffers.verticesByTexture().keySet().forEach(t -> bound.add(t.toString()));
            if (e instanceof HamsterRobot robot)
                for (int i = 0; i < robot.slotCount(); i++) {
                    bound.add("hamstermod:textures/item/" + robot.slotIcon(i) + ".png");
                    if (RobotActionPacket.needsUpgrade(i)) bound.add("hamstermod:textures/gui/locked/" + robot.slotIcon(i) + "_gray.png");
                }
        }
        // Riding puts the robot panel on the HUD, so one frame's blit draws add the GUI textures.
        ride();
        Boot.tick(1);
        Boot.client.f_91063_.frameGui.forEach(g -> g.drawn.stream().filter(d -> d.kind().equals("blit")).forEach(d -> bound.add(d.what())));
        // Proves the HUD frame was actually captured, so an empty blit list cannot slip through.
        assertTrue(bound.contains("hamstermod:textures/gui/robot_panel.png"), bound.toString());
        // substring(11) drops the 11-character "hamstermod:" prefix, leaving the path under
        // /assets/hamstermod/. Textures of other namespaces are not checked.
        assertEquals(List.of(), bound.stream().filter(t -> t.startsWith("hamstermod:")).filter(t -> ResourcesTest.class
                .getResource("/assets/hamstermod/" + t.substring(11)) == null).toList());
    }
}
