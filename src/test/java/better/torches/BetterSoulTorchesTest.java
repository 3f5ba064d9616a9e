/*
 * Runs the mod against the stub game. launch, once per class, runs the mod's entrypoints and
 * registers its mixin head handlers. reset gives every test a fresh world and a fresh static
 * AntiMobSoulConfig.DATA, so config toggles set by one test never reach the next. Most tests place
 * a soul light with light, then act through the world, a player or the server, and check
 * ZoneCheck, SoulLightIndex or mob positions. Spawn rules go through canSpawn, which reaches the
 * mod only through handlers injected at the head of class_1317.method_20638.
 */
package better.torches;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import better.torches.util.ZoneCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1317;
import net.minecraft.class_1528;
import net.minecraft.class_1588;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_3965;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BetterSoulTorchesTest {
    /**
     * Puts chunk x 0 in the low 32 bits and z 0 in the high ones, giving 0. It is the index key
     * for blocks with x and z from 0 to 15, which holds every light here except the one at x 64.
     */
    private static final long CHUNK = class_1923.method_8331(0, 0);

    private class_3218 world;

    @BeforeAll
    static void launch() {
        // The loader ignores later calls, so entrypoints and mixin handlers are set up once per
        // process, before any canSpawn call needs them.
        FabricLoader.getInstance().launch();
    }

    @BeforeEach
    void reset() {
        // Tests change DATA in place, so each starts from a new default Data rather than what the
        // last test left.
        AntiMobSoulConfig.DATA = new AntiMobSoulConfig.Data();
        world = new class_3218();
    }

    /**
     * Sets the block at (x, 64, 0), then calls method_8497 on chunk column x >> 4. For example, x
     * 64 gives column 4 and x 0 gives column 0.
     */
    private void light(class_2248 block, int x) {
        world.setBlock(new class_2338(x, 64, 0), block);
        world.method_8497(x >> 4, 0);
    }

    private <T extends class_1297> T spawn(T entity) {
        world.spawn(entity);
        return entity;
    }

    /**
     * Horizontal distance to (0.5, 0.5), the centre of a light at x 0, with height ignored. A mob
     * spawned at x 3.5, z 0.5 measures exactly 3.0 while it stays put.
     */
    private static double distance(class_1297 entity) {
        return Math.hypot(entity.method_23317() - 0.5, entity.method_23321() - 0.5);
    }

    /**
     * Asks class_1317.method_20638 about block (x, 64, 0) for a type of the given group. The stub
     * answers true unless a head handler cancels, and then the handler's return value decides.
     */
    private boolean canSpawn(class_1311 group, class_3730 reason, int x) {
        return class_1317.method_20638(new class_1299<>(group), world, reason, new class_2338(x, 64, 0), world.field_9229);
    }

    @Test
    void startPlaysTheScene() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Console output is captured, and finally restores the old stream, so a failing Main.main
        // cannot leave later tests writing into the buffer.
        System.setOut(new PrintStream(out, true));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        // Takes the first "is now N blocks" figure and requires N past 8; the output must also
        // contain a refusal.
        Matcher moved = Pattern.compile("is now ([0-9.]+) blocks").matcher(out.toString());
        assertTrue(moved.find() && Double.parseDouble(moved.group(1)) > 8);
        assertTrue(out.toString().contains("is refused"));
    }

    @Test
    void configIsWrittenReadAndRewrittenWhenBroken() throws IOException {
        // getConfigDir is relative, so the file lives under the working directory. Deleting it
        // makes loadOrCreate write defaults.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("better-soul-torches.json");
        Files.deleteIfExists(file);
        AntiMobSoulConfig.loadOrCreate();
        assertTrue(Files.readString(file).contains("\"soulTorchRange\": 8"));

        // A file naming only the torch range keeps that value and fills the lantern range with its
        // default of 12.
        Files.writeString(file, "{\"soulTorchRange\": 3}");
        AntiMobSoulConfig.loadOrCreate();
        assertEquals(3, AntiMobSoulConfig.DATA.soulTorchRange);
        assertEquals(12, AntiMobSoulConfig.DATA.soulLanternRange);

        // Unparsable content falls back to defaults and the file is written again, so range 8
        // shows in DATA and on disk.
        Files.writeString(file, "{ not json");
        AntiMobSoulConfig.loadOrCreate();
        assertEquals(8, AntiMobSoulConfig.DATA.soulTorchRange);
        assertTrue(Files.readString(file).contains("\"soulTorchRange\": 8"));
    }

    @Test
    void chunkSourcesAreIndexedOnLoadAndDroppedOnUnload() {
        // The torch, the wall torch and the lantern at height 70 count but the stone does not,
        // giving 3 entries in chunk (0, 0).
        world.setBlock(new class_2338(1, 64, 1), class_2246.field_22092);
        world.setBlock(new class_2338(2, 64, 1), class_2246.field_22093);
        world.setBlock(new class_2338(3, 70, 1), class_2246.field_22110);
        world.setBlock(new class_2338(4, 64, 1), class_2246.field_10340);
        world.method_8497(0, 0);
        assertEquals(3, SoulLightIndex.getWorldIndex(world).get(CHUNK).size());

        // After unload the key is removed entirely rather than left with an empty entry.
        world.unloadChunk(0, 0);
        assertNull(SoulLightIndex.getWorldIndex(world).get(CHUNK));
    }

    @Test
    void zoneReachesTorchAndLanternRangesWithinHeightTolerance() {
        // The torch centre is x 0.5 and the lantern centre x 64.5. A point at 7.5 lies 7 away
        // (inside 8), 9.5 lies 9 (outside), and 75.5 lies 11 from the lantern (inside 12). A point
        // 7 above the torch's centre is outside, although its horizontal distance is 0.
        light(class_2246.field_22092, 0);
        light(class_2246.field_22110, 64);
        assertTrue(ZoneCheck.isInside(world, 7.5, 64.5, 0.5));
        assertFalse(ZoneCheck.isInside(world, 9.5, 64.5, 0.5));
        assertTrue(ZoneCheck.isInside(world, 75.5, 64.5, 0.5));
        assertFalse(ZoneCheck.isInside(world, 0.5, 71.5, 0.5));
    }

    @Test
    void placedTorchIsIndexedAfterTwoTicksAndBrokenOneGoneAfterOne() {
        world.setBlock(new class_2338(0, 63, 0), class_2246.field_10340);
        world.method_8497(0, 0);
        class_3222 player = new class_3222(world, 3, 64, 3);
        player.hands.put(class_1268.field_5808, new class_1799(class_2246.field_22092.method_8389()));

        // The hit is on the top face of the stone at (0, 63, 0), so the torch lands at (0, 64, 0).
        player.useBlock(class_1268.field_5808, new class_3965(new class_2338(0, 63, 0), class_2350.field_11036));
        // One tick after placing, a point 2 blocks away is not yet in the zone; after the second
        // tick it is.
        world.tick();
        assertFalse(ZoneCheck.isInside(world, 2.5, 64.5, 0.5));
        world.tick();
        assertTrue(ZoneCheck.isInside(world, 2.5, 64.5, 0.5));

        // Breaking the torch clears the chunk's entry within one tick.
        player.breakBlock(new class_2338(0, 64, 0));
        world.tick();
        assertNull(SoulLightIndex.getWorldIndex(world).get(CHUNK));
    }

    @Test
    void hostileMobInsideRangeIsTeleportedJustOutside() {
        light(class_2246.field_22092, 0);
        // A mob 3 blocks from the torch must end up between 8 and 9 away, just past the default
        // range.
        class_1588 mob = spawn(new class_1588(3.5, 64, 0.5));
        assertTrue(distance(mob) > 8 && distance(mob) < 9);
    }

    @Test
    void walledInMobIsPushedAwayInstead() {
        light(class_2246.field_22092, 0);
        // A stone column at x 9 from y 60 to 75. The mob must keep x 3.5 and get a positive x
        // velocity, away from the torch, instead of being teleported.
        for (int y = 60; y < 76; y++) world.setBlock(new class_2338(9, y, 0), class_2246.field_10340);
        class_1588 mob = spawn(new class_1588(3.5, 64, 0.5));
        assertEquals(3.5, mob.method_23317());
        assertTrue(mob.velocity().field_1352 > 0);
    }

    @Test
    void onlyDangerousMobsAreRepelled() {
        light(class_2246.field_22092, 0);
        class_1528 wither = spawn(new class_1528(3.5, 64, 0.5));
        class_1588 tagged = new class_1588(3.5, 64, 0.5);
        // The tag and the target are set before spawn because the mob is judged as it spawns.
        tagged.method_5752().add("boss");
        spawn(tagged);
        class_1308 calm = spawn(new class_1308(3.5, 64, 0.5));
        class_1308 angry = new class_1308(3.5, 64, 0.5);
        angry.target = new class_3222(world, 20, 64, 0);
        spawn(angry);
        // The wither, the tagged mob and the mob with no target keep 3.0; only the mob targeting a
        // player is moved past 8.
        assertEquals(3.0, distance(wither));
        assertEquals(3.0, distance(tagged));
        assertEquals(3.0, distance(calm));
        assertTrue(distance(angry) > 8);

        // With angry neutrals switched off, a class_1308 with the same target stays at 3.0.
        AntiMobSoulConfig.DATA.affectAngryNeutrals = false;
        class_1308 ignored = new class_1308(3.5, 64, 0.5);
        ignored.target = angry.target;
        assertEquals(3.0, distance(spawn(ignored)));
    }

    @Test
    void mobsWalkingInAreRepelledOnTicksNearPlayers() {
        light(class_2246.field_22092, 0);
        // Spawning no longer repels, and a tick with no player joined leaves the mob at 3.0.
        AntiMobSoulConfig.DATA.repelOnSpawnOrLoad = false;
        class_1588 mob = spawn(new class_1588(3.5, 64, 0.5));
        world.tick();
        assertEquals(3.0, distance(mob));

        // After a player joins at (0.5, -10.5), about 11.4 blocks from the mob, the next tick
        // moves it past 8.
        new MinecraftServer().join(new class_3222(world, 0.5, 64, -10.5));
        world.tick();
        assertTrue(distance(mob) > 8);
    }

    @Test
    void soulParticlesShowOnlyAtTheBorderAndWhenEnabled() {
        light(class_2246.field_22092, 0);
        // A chance of 1 takes randomness out of the check.
        AntiMobSoulConfig.DATA.enterParticlesChance = 1;
        // A mob 3 blocks in gives no particle. One at x 8.0 is 7.5 from the centre, just inside
        // range 8, and gives exactly one.
        spawn(new class_1588(3.5, 64, 0.5));
        assertTrue(world.particles.isEmpty());
        spawn(new class_1588(8.0, 64, 0.5));
        assertEquals(1, world.particles.size());

        // Disabled particles stay off even at the border.
        AntiMobSoulConfig.DATA.enterParticlesEnabled = false;
        spawn(new class_1588(8.0, 64, 0.5));
        assertEquals(1, world.particles.size());
    }

    @Test
    void naturalMonsterSpawnInsideZoneIsRefused() {
        light(class_2246.field_22092, 0);
        // A class_1311.field_6302 spawn with reason field_16459 at block x 2 is refused inside the
        // torch zone.
        assertFalse(canSpawn(class_1311.field_6302, class_3730.field_16459, 2));
    }

    @Test
    void spawnsOutsideZonesOfOtherGroupsAndFromSpawnersAreAllowed() {
        light(class_2246.field_22092, 0);
        // By default, x 20 outside the zone, group field_6294 inside it, and reason field_16469
        // are all allowed.
        assertTrue(canSpawn(class_1311.field_6302, class_3730.field_16459, 20));
        assertTrue(canSpawn(class_1311.field_6294, class_3730.field_16459, 2));
        assertTrue(canSpawn(class_1311.field_6302, class_3730.field_16469, 2));

        // affectSpawners extends refusal to field_16469; clearing preventNaturalSpawns then lets
        // field_16459 through again.
        AntiMobSoulConfig.DATA.affectSpawners = true;
        assertFalse(canSpawn(class_1311.field_6302, class_3730.field_16469, 2));
        AntiMobSoulConfig.DATA.preventNaturalSpawns = false;
        assertTrue(canSpawn(class_1311.field_6302, class_3730.field_16459, 2));
    }

    @Test
    void joiningPlayersClientAdoptsServerConfig() {
        // The stub sends the encoded payload straight to this process's client receiver, so both
        // sides share DATA. A different instance with range 5 shows the client swapped in the
        // decoded server config.
        AntiMobSoulConfig.Data server = AntiMobSoulConfig.DATA;
        server.soulTorchRange = 5;
        new MinecraftServer().join(new class_3222(world, 0, 64, 0));
        assertNotSame(server, AntiMobSoulConfig.DATA);
        assertEquals(5, AntiMobSoulConfig.DATA.soulTorchRange);
    }

    @Test
    void nothingIsSentWhenSyncIsOff() {
        // DATA staying the very same object shows no payload reached the client.
        AntiMobSoulConfig.Data server = AntiMobSoulConfig.DATA;
        server.syncConfigToClients = false;
        new MinecraftServer().join(new class_3222(world, 0, 64, 0));
        assertSame(server, AntiMobSoulConfig.DATA);
    }
}
