/*
 * Keeps hostile mobs, and if enabled mobs targeting a player, out of the radius of soul light
 * sources taken from the index. For each mob it gathers the in-range sources with the highest
 * weights. It then tries to teleport the mob just outside the strongest one's radius, at a height
 * where its box is free. If no such height is found, it applies a weighted push away from all
 * gathered sources. Checks run each world tick for mobs around every player, and when an entity
 * loads. A per-entity cooldown, shared by all worlds and counted down in each world's tick, stops
 * a mob from being handled again for a few ticks.
 */
package better.torches;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_7260;

public final class SoulLightRepel {
    /**
     * Weak keys let discarded entities be collected; the tick loop also drops entries for removed
     * entities.
     */
    private static final WeakHashMap<class_1297, Integer> COOLDOWN = new WeakHashMap<>();
    /**
     * Set after a repel; with a single world the counter drops 4, 3, 2, 1 over the following ticks
     * and the entry is removed on the fourth, so the mob can be handled again 4 ticks later.
     */
    private static final int COOLDOWN_TICKS = 4;

    /**
     * Constant upward component of every push, independent of the configured strength.
     */
    private static final double MIN_PUSH_Y = 0.06;

    /**
     * Teleport targets land this far beyond the source's range, so the mob ends up just outside
     * the radius.
     */
    private static final double OUTSIDE_PADDING = 0.75;

    // Safe-spawn search around target teleport position
    private static final int SAFE_Y_SEARCH_UP = 6;
    /**
     * The height search tries up to 6 blocks up before up to 2 down.
     */
    private static final int SAFE_Y_SEARCH_DOWN = 2;

    // "border band" width for particles
    private static final double BORDER_BAND = 0.85;

    private SoulLightRepel() {}

    /**
     * weight runs from 0.15 at the edge of the range to 1.0 at the source; distSq is kept so the
     * border test needs no new lookup.
     */
    private record SourceHit(class_2338 pos, int range, double distSq, double weight) {}

    public static void init() {
        ServerTickEvents.END_WORLD_TICK.register(SoulLightRepel::onWorldTick);

        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!(world instanceof class_3218 sw)) return;
            // The flag is read per load event, so turning it off stops further handling without a
            // restart.
            if (AntiMobSoulConfig.DATA.repelOnSpawnOrLoad) {
                repelIfNeeded(sw, entity);
            }
        });
    }

    private static void onWorldTick(class_3218 world) {
        if (!COOLDOWN.isEmpty()) {
            Iterator<Map.Entry<class_1297, Integer>> it = COOLDOWN.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<class_1297, Integer> e = it.next();
                class_1297 ent = e.getKey();
                // Removed entities are dropped whatever their remaining count.
                if (ent == null || ent.method_31481()) {
                    it.remove();
                    continue;
                }
                int t = e.getValue();
                // Entries never sit at 0: a count of 1 is removed rather than stored as 0.
                if (t <= 1) {
                    it.remove();
                } else {
                    e.setValue(t - 1);
                }
            }
        }

        if (!AntiMobSoulConfig.DATA.repelOnEnter) return;

        int torchRange = Math.max(1, AntiMobSoulConfig.DATA.soulTorchRange);
        // The lantern range is never below the torch range, so maxRange always equals
        // lanternRange, e.g. 12 with the defaults.
        int lanternRange = Math.max(torchRange, AntiMobSoulConfig.DATA.soulLanternRange);
        int maxRange = Math.max(torchRange, lanternRange);

        for (class_3222 player : world.method_18456()) {
            // The search box is wider than any source range; a mob near two players is scanned
            // twice, but after a repel the cooldown skips the second call.
            class_238 box = player.method_5829().method_1014(maxRange + 24);
            for (var mob : world.method_8390(class_1308.class, box, e -> e.method_5805() && !e.method_31481())) {
                repelIfNeeded(world, mob);
            }
        }
    }

    public static void repelIfNeeded(class_3218 world, class_1297 entity) {
        if (!(entity instanceof class_1309 living)) return;
        if (!isDangerToPlayers(living)) return;

        Integer cd = COOLDOWN.get(entity);
        // Any stored count above 0 means the mob was repelled in the last few ticks.
        if (cd != null && cd > 0) return;

        int torchRange = Math.max(1, AntiMobSoulConfig.DATA.soulTorchRange);
        int lanternRange = Math.max(torchRange, AntiMobSoulConfig.DATA.soulLanternRange);
        int maxRange = Math.max(torchRange, lanternRange);

        Long2ObjectOpenHashMap<List<class_2338>> index = SoulLightIndex.getWorldIndex(world);
        // Nothing to do until at least one chunk in this world has sources.
        if (index == null || index.isEmpty()) return;

        class_2338 mobBlockPos = living.method_24515();
        class_1923 mobChunk = new class_1923(mobBlockPos);
        // Because 16 × (maxRange / 16 + 1) always exceeds maxRange, the square covers the range
        // even for a mob on its chunk's edge: range 12 gives radius 1 (3×3 chunks), range 20 gives
        // radius 2 (5×5).
        int chunkRadius = (maxRange / 16) + 1;

        // With grouping off only one slot exists, so only the strongest source counts.
        int maxSources = AntiMobSoulConfig.DATA.groupTorchesEnabled
                ? Math.max(1, AntiMobSoulConfig.DATA.groupMaxSources)
                : 1;

        // Fixed-size top-N by weight; slots fill in discovery order, then the weakest is replaced.
        SourceHit[] best = new SourceHit[maxSources];
        int bestCount = 0;

        // Distances are measured from the mob's mid-height, not its feet.
        class_243 mobCenter = new class_243(living.method_23317(), living.method_23323(0.5), living.method_23321());

        for (int cx = mobChunk.field_9181 - chunkRadius; cx <= mobChunk.field_9181 + chunkRadius; cx++) {
            for (int cz = mobChunk.field_9180 - chunkRadius; cz <= mobChunk.field_9180 + chunkRadius; cz++) {
                long key = class_1923.method_8331(cx, cz);
                // This call also prunes stale positions from the chunk's stored list.
                List<class_2338> sources = SoulLightIndex.getSourcesInChunk(world, key);
                if (sources == null || sources.isEmpty()) continue;

                for (class_2338 src : sources) {
                    int range = getRangeForSource(world, src, torchRange, lanternRange);
                    // A range of 0 means the block at this position is no longer a soul light.
                    if (range <= 0) continue;

                    int dy = Math.abs(src.method_10264() - mobBlockPos.method_10264());
                    if (dy > AntiMobSoulConfig.DATA.verticalRangeBlocks) continue;

                    double sx = src.method_10263() + 0.5;
                    double sy = src.method_10264() + 0.5;
                    double sz = src.method_10260() + 0.5;

                    double distSq = mobCenter.method_1028(sx, sy, sz);
                    double rSq = (double) range * range;
                    // Spherical test from the mob's center to the block center.
                    if (distSq > rSq) continue;

                    double dist = Math.sqrt(distSq);

                    // Example: range 8 at distance 2 gives depth (8 − 2) / 8 = 0.75, so weight
                    // 0.15 + 0.85 × 0.75 = 0.7875.
                    double depth01 = class_3532.method_15350((range - dist) / Math.max(1.0, range), 0.0, 1.0);
                    double weight = 0.15 + 0.85 * depth01;

                    SourceHit hit = new SourceHit(src, range, distSq, weight);

                    if (bestCount < maxSources) {
                        best[bestCount++] = hit;
                        continue;
                    }

                    int weakest = 0;
                    for (int i = 1; i < bestCount; i++) {
                        if (best[i].weight < best[weakest].weight) weakest = i;
                    }
                    // Strictly greater only, so on ties the source found first stays.
                    if (hit.weight > best[weakest].weight) {
                        best[weakest] = hit;
                    }
                }
            }
        }

        if (bestCount == 0) return;

        // Primary = strongest
        SourceHit primary = best[0];
        // Strongest weight wins; on ties the earlier slot stays primary.
        for (int i = 1; i < bestCount; i++) {
            if (best[i].weight > primary.weight) primary = best[i];
        }

        // Border-band check based on primary
        double primaryDist = Math.sqrt(primary.distSq);
        // Distance never exceeds range here, so this means within 0.85 blocks of the edge: range 8
        // at 7.5 is border, at 7.0 it is not.
        boolean hitBorder = Math.abs(primary.range - primaryDist) <= BORDER_BAND;

        // Teleport (safe) and exit early
        if (tryTeleportOutside(world, living, primary.pos, primary.range)) {
            // particles only on the border band, throttled by chance
            if (shouldDoBorderParticles(world, hitBorder)) {
                spawnBorderParticles(world, living);
            }
            // The cooldown applies after a teleport as well as after a push.
            COOLDOWN.put(entity, COOLDOWN_TICKS);
            return;
        }

        // Fallback: weighted combined push away
        final double mobY = living.method_23318();

        // Source points take the mob's Y, so every direction, and hence the push, is horizontal.
        class_243 mobPos = new class_243(living.method_23317(), living.method_23318(), living.method_23321());
        class_243 sumDir = class_243.field_1353;
        double sumWeight = 0.0;

        for (int i = 0; i < bestCount; i++) {
            SourceHit h = best[i];
            class_243 srcPos = new class_243(h.pos.method_10263() + 0.5, mobY, h.pos.method_10260() + 0.5);
            class_243 dir = mobPos.method_1020(srcPos);
            // Skips a source almost straight above or below the mob, where no horizontal direction
            // exists.
            if (dir.method_1027() < 1.0e-6) continue;
            class_243 norm = dir.method_1029();

            // Sum of unit directions scaled by weight, so nearer, deeper sources dominate.
            sumDir = sumDir.method_1019(norm.method_1021(h.weight));
            sumWeight += h.weight;
        }

        // Opposite sources can cancel, e.g. two equal weights on either side; then no push is
        // applied and no cooldown set.
        if (sumDir.method_1027() < 1.0e-6) return;

        class_243 finalDir = sumDir.method_1029();

        double baseStrength = AntiMobSoulConfig.DATA.repelStrength;
        double avgWeight = sumWeight / Math.max(1.0, bestCount);
        // Average weight sets the strength, raised to at least 0.60: three sources all at weight
        // 0.15 still push at 0.45 × 0.60 = 0.27.
        double stackBoost = class_3532.method_15350(avgWeight, 0.60, 1.35);
        double strength = baseStrength * stackBoost;

        // Vertical velocity is always MIN_PUSH_Y; only the horizontal part scales with strength.
        class_243 push = new class_243(finalDir.field_1352 * strength, MIN_PUSH_Y, finalDir.field_1350 * strength);
        living.method_5762(push.field_1352, push.field_1351, push.field_1350);

        // same rule for pushback
        if (shouldDoBorderParticles(world, hitBorder)) {
            spawnBorderParticles(world, living);
        }

        COOLDOWN.put(entity, COOLDOWN_TICKS);
    }

    /** Particles only on push, only on border band, and throttled by chance. */
    private static boolean shouldDoBorderParticles(class_3218 world, boolean hitBorder) {
        if (!AntiMobSoulConfig.DATA.enterParticlesEnabled) return false;
        if (!hitBorder) return false;

        int chance = Math.max(1, AntiMobSoulConfig.DATA.enterParticlesChance);
        // 1 in chance: the default 2 fires about half the time, 1 always.
        return world.field_9229.method_43048(chance) == 0;
    }

    private static boolean tryTeleportOutside(class_3218 world, class_1309 living, class_2338 src, int range) {
        class_243 srcCenter = new class_243(src.method_10263() + 0.5, src.method_10264() + 0.5, src.method_10260() + 0.5);
        class_243 mobCenter = new class_243(living.method_23317(), living.method_23323(0.5), living.method_23321());

        class_243 dir = mobCenter.method_1020(srcCenter);
        if (dir.method_1027() < 1.0e-6) return false;
        class_243 norm = dir.method_1029();

        // The target is placed along the 3D direction, so when the mob is above or below the
        // source its horizontal distance is less than targetDist, e.g. range 8 gives 8.75 only for
        // a mob level with the source.
        double targetDist = range + OUTSIDE_PADDING;
        double tx = srcCenter.field_1352 + norm.field_1352 * targetDist;
        double tz = srcCenter.field_1350 + norm.field_1350 * targetDist;

        // The height search starts at the mob's current Y, not at the source's.
        double baseY = living.method_23318();

        // Null when none of the tried heights is free; the caller then falls back to pushing.
        Double safeY = findSafeY(world, living, tx, baseY, tz);
        if (safeY == null) return false;

        living.method_5859(tx, safeY, tz);
        living.method_18799(class_243.field_1353);
        living.field_6017 = 0.0;

        return true;
    }

    /**
     * Tries at most 9 heights in order: the given Y, then 1 to 6 blocks up, then 1 to 2 down; the
     * first free one is returned.
     */
    private static Double findSafeY(class_3218 world, class_1309 living, double x, double y, double z) {
        if (isSpaceFree(world, living, x, y, z)) return y;

        for (int dy = 1; dy <= SAFE_Y_SEARCH_UP; dy++) {
            double yy = y + dy;
            if (isSpaceFree(world, living, x, yy, z)) return yy;
        }
        for (int dy = 1; dy <= SAFE_Y_SEARCH_DOWN; dy++) {
            double yy = y - dy;
            if (isSpaceFree(world, living, x, yy, z)) return yy;
        }
        return null;
    }

    /**
     * Moves the mob's current box by the offset to the candidate point and tests that box against
     * the world.
     */
    private static boolean isSpaceFree(class_3218 world, class_1309 living, double x, double y, double z) {
        class_238 bb = living.method_5829();
        double dx = x - living.method_23317();
        double dy = y - living.method_23318();
        double dz = z - living.method_23321();

        class_238 moved = bb.method_989(dx, dy, dz);

        return world.method_8587(living, moved);
    }

    private static void spawnBorderParticles(class_3218 world, class_1309 living) {
        // Three particles at 0.4 of the mob's height, spread 0.15 on each axis.
        world.method_65096(
                class_2398.field_22246,
                living.method_23317(), living.method_23323(0.4), living.method_23321(),
                3,
                0.15, 0.15, 0.15,
                0.01
        );
    }

    /**
     * Lanterns use the lantern range, both torch blocks the torch range; 0 for anything else.
     */
    private static int getRangeForSource(class_3218 world, class_2338 src, int torchRange, int lanternRange) {
        class_2680 state = world.method_8320(src);
        if (state.method_27852(class_2246.field_22110)) return lanternRange;
        if (state.method_27852(class_2246.field_22092)) return torchRange;
        if (state.method_27852(class_2246.field_22093)) return torchRange;
        return 0;
    }

    /**
     * The boss check comes first, so a boss is skipped even if it is hostile or targets a player.
     */
    private static boolean isDangerToPlayers(class_1309 e) {
        if (AntiMobSoulConfig.DATA.ignoreBosses && isBossLike(e)) return false;

        if (e instanceof class_1588) return true;

        if (AntiMobSoulConfig.DATA.affectAngryNeutrals && e instanceof class_1308 mob) {
            // Only counts while the mob's current target is a player.
            return mob.method_5968() instanceof class_1657;
        }

        return false;
    }

    private static boolean isBossLike(class_1309 e) {
        if (e instanceof class_1510) return true;
        if (e instanceof class_1528) return true;
        if (e instanceof class_7260) return true;

        // generic: entities carrying the "boss" tag
        return e.method_5752().contains("boss");
    }
}
