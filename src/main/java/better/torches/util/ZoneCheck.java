/*
 * Decides whether a point lies within reach of a soul light source listed in SoulLightIndex's
 * per-chunk lists. It scans each chunk within a radius derived from the largest range, reads every
 * source's block state to choose the lantern or torch range, and tests a horizontal circle plus a
 * fixed vertical band.
 */
package better.torches.util;

import better.torches.AntiMobSoulConfig;
import better.torches.SoulLightIndex;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public final class ZoneCheck {
    
    private static final int VERTICAL_TOLERANCE_BLOCKS = 6;

    private ZoneCheck() {}

    public static boolean isInside(class_3218 world, class_2338 pos) {
        // Shifts the block to its centre so distances line up with the +0.5 source centres below.
        return isInside(world, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    public static boolean isInside(class_3218 world, double x, double y, double z) {
        int torchRange = Math.max(1, AntiMobSoulConfig.DATA.soulTorchRange);
        // The lantern range is clamped to at least the torch range, which is at least 1, so
        // maxRange always equals lanternRange.
        int lanternRange = Math.max(torchRange, AntiMobSoulConfig.DATA.soulLanternRange);
        int maxRange = Math.max(torchRange, lanternRange);

        // Get cached index
        var index = SoulLightIndex.getWorldIndex(world);
        if (index == null || index.isEmpty()) return false;

        class_2338 center = class_2338.method_49637(x, y, z);
        // Example: range 20 gives 20/16+1 = 2, so a 5×5 chunk square around the centre chunk is
        // scanned; the +1 covers sources just across a chunk border.
        int chunkRadius = maxRange / 16 + 1;

        // Check chunks in range
        for (int cx = (center.method_10263() >> 4) - chunkRadius; cx <= (center.method_10263() >> 4) + chunkRadius; cx++) {
            for (int cz = (center.method_10260() >> 4) - chunkRadius; cz <= (center.method_10260() >> 4) + chunkRadius; cz++) {
                long chunkPos = class_1923.method_8331(cx, cz);
                var sources = SoulLightIndex.getSourcesInChunk(world, chunkPos);
                if (sources == null) continue;

                for (class_2338 src : sources) {
                    // Soul lanterns use their own range, everything else the torch range
                    class_2680 state = world.method_8320(src);
                    
                    // Any state other than field_22110 uses the torch range.
                    int range = state.method_27852(class_2246.field_22110) ? lanternRange : torchRange;
                    
                    // Use the center of the block to check distance
                    double sx = src.method_10263() + 0.5;
                    double sy = src.method_10264() + 0.5;
                    double sz = src.method_10260() + 0.5;
                    
                    double dx = x - sx;
                    double dz = z - sz;
                    // Euclidean distance in XZ plane
                    double horizDistSq = dx * dx + dz * dz;
                    
                    // Vertical tolerance
                    double dy = Math.abs(y - sy);
                    
                    // Example: range 10 with a source 6 blocks east and 8 south gives 36+64 = 100
                    // ≤ 100, inside; a dy of 7 still fails the 6-block band.
                    if (horizDistSq <= (double) range * range && dy <= VERTICAL_TOLERANCE_BLOCKS) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
