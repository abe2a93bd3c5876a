package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Boot;

/** An old server config is upgraded once at server start; custom values and new files stay. */
class ConfigMigrationTest {
    /**
     * The file has to exist before Boot.start reads it, so each test gets a fresh directory and
     * writes its config first.
     */
    @TempDir
    Path run;

    @AfterEach
    void stop() {
        Boot.stop();
    }

    /**
     * The TOML is written before the server starts, so it is read at startup the way an existing
     * install's file would be.
     */
    private void startWith(String toml) throws Exception {
        Path f = run.resolve("world/serverconfig/hamstermod-server.toml");
        Files.createDirectories(f.getParent());
        Files.writeString(f, toml);
        Boot.start(run);
    }

    @Test
    void oldDefaultsAreUpgradedAndCustomValuesKept() throws Exception {
        // Version 150 is older than 157. The checks expect radius 8.0 to become 24.0, the jetpack
        // cooldown 1200 to become 600 and the blast cooldown 1200 to become 2000, while the custom
        // damage 55.0 is kept.
        startWith("[general]\nconfigVersion = 150\n[robot]\njetpackGrabCooldownTicks = 1200\ncoreLaserCooldownTicks = 100\n"
                + "[speakerHims]\nspeakerBlastRadius = 8.0\nspeakerBlastDamage = 55.0\nspeakerBlastCooldownTicks = 1200\n");
        assertEquals(24.0, ModServerConfig.SPEAKER_BLAST_RADIUS.get());
        assertEquals(55.0, ModServerConfig.SPEAKER_BLAST_DAMAGE.get());
        assertEquals(600, ModServerConfig.JETPACK_GRAB_COOLDOWN.get());
        assertEquals(300, ModServerConfig.CORE_FLAME_COOLDOWN.get());
        assertEquals(2000, ModServerConfig.SPEAKER_BLAST_COOLDOWN.get());
        // The upgrade must also be written back, stamped 157, so the next start does not run it
        // again.
        String saved = Files.readString(run.resolve("world/serverconfig/hamstermod-server.toml"));
        assertTrue(saved.contains("configVersion = 157"), saved);
        assertTrue(saved.contains("speakerBlastRadius = 24.0"), saved);
    }

    @Test
    void currentVersionIsLeftAlone() throws Exception {
        // Same 1200 as above, but at the current version it counts as a chosen value and stays.
        startWith("[general]\nconfigVersion = 157\n[robot]\njetpackGrabCooldownTicks = 1200\n");
        assertEquals(1200, ModServerConfig.JETPACK_GRAB_COOLDOWN.get());
    }
}
