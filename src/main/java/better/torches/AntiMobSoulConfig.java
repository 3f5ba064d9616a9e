/*
 * Holds the mod's settings in one mutable static Data object and stores them as pretty-printed
 * JSON in the loader's config directory. loadOrCreate writes the defaults when the file is absent.
 * It replaces DATA with the parsed file when that succeeds. When reading or parsing fails, it
 * falls back to defaults and rewrites the file. The other classes read DATA directly at the moment
 * they need a value, so a load changes what they see from then on.
 */
package better.torches;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class AntiMobSoulConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "better-soul-torches.json";

    /**
     * loadOrCreate replaces this object instead of editing its fields, so callers should read DATA
     * each time rather than keep a reference to an older instance.
     */
    public static Data DATA = new Data();

    private AntiMobSoulConfig() {}

    public static void loadOrCreate() {
        Path dir = FabricLoader.getInstance().getConfigDir();
        Path file = dir.resolve(FILE_NAME);

        if (Files.notExists(file)) {
            save();
            return;
        }

        try {
            String json = Files.readString(file, StandardCharsets.UTF_8);
            DATA = GSON.fromJson(json, Data.class);
            // Gson yields null for an empty file, which would otherwise leave every reader of DATA
            // with a null object.
            if (DATA == null) DATA = new Data();
        } catch (IOException | JsonSyntaxException e) {
            BetterSoulTorchesLogger.warn("Failed to load config, using defaults: " + e.getMessage());
            DATA = new Data();
            // Overwrites the unreadable file with the defaults, so the next start loads cleanly
            // instead of failing again.
            save();
        }
    }

    public static void save() {
        try {
            Path dir = FabricLoader.getInstance().getConfigDir();
            // Creating the directory first lets the very first save succeed on a fresh install.
            Files.createDirectories(dir);
            Path file = dir.resolve(FILE_NAME);
            Files.writeString(file, GSON.toJson(DATA), StandardCharsets.UTF_8);
        } catch (IOException e) {
            BetterSoulTorchesLogger.warn("Failed to save config: " + e.getMessage());
        }
    }

    public static final class Data {
        /**
         * Ranges are in blocks; the repel code clamps the torch range to at least 1.
         */
        public int soulTorchRange = 8;
        /**
         * The repel code raises this to the torch range when it is smaller, e.g. torch 8 and
         * lantern 4 behaves as 8 and 8.
         */
        public int soulLanternRange = 12;

        /**
         * Largest allowed difference in block Y between a source and the mob's block, checked
         * before the spherical range test.
         */
        public int verticalRangeBlocks = 4;

        /** Base horizontal push strength. */
        public double repelStrength = 0.45;

        public boolean preventNaturalSpawns = true;
        public boolean affectSpawners = false;

        public boolean groupTorchesEnabled = true;
        /** Max sources allowed to combine into a single repulsion. */
        public int groupMaxSources = 5;

        /** Repel mobs near players every world tick. */
        public boolean repelOnEnter = true;
        /** When a mob spawns or loads, repel immediately. */
        public boolean repelOnSpawnOrLoad = true;

        public boolean affectAngryNeutrals = true;
        public boolean ignoreBosses = true;

        /** Particles only on pushes near the range border. */
        public boolean enterParticlesEnabled = true;
        /** 2 = ~50/50, 5 = rarer, 1 = always. */
        public int enterParticlesChance = 2;

        /**
         * Read at each player join, not once at startup.
         */
        public boolean syncConfigToClients = true;

        public boolean debugZonesEnabled = false;
        public int debugRenderDistance = 96;
    }
}
