/*
 * Keeps, per server world, a map from chunk key to the positions of the three soul light block
 * kinds found in that chunk. A chunk is scanned in full when it loads, scanned again when the
 * block hooks ask, and dropped when it unloads. Chunks without sources have no entry. Readers get
 * the stored list through getSourcesInChunk, which first removes positions whose block is no
 * longer a source.
 */
package better.torches;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class SoulLightIndex {

    /**
     * The outer map is concurrent, but each per-world chunk map is a plain fastutil map.
     */
    private static final ConcurrentHashMap<class_3218, Long2ObjectOpenHashMap<List<class_2338>>> INDEX = new ConcurrentHashMap<>();

    private SoulLightIndex() {}

    public static void init() {
        // index chunk only when it loads, drop it on unload
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> indexChunk(world, chunk));
        ServerChunkEvents.CHUNK_UNLOAD.register((world, chunk) -> unindexChunk(world, chunk));
    }

    /**
     * Reads every block state in the chunk, 256 columns times the world height, so it is run on
     * load and rescan only and never per tick.
     */
    private static void indexChunk(class_3218 world, class_2818 chunk) {
        Long2ObjectOpenHashMap<List<class_2338>> map =
                INDEX.computeIfAbsent(world, w -> new Long2ObjectOpenHashMap<>());

        class_1923 cp = chunk.method_12004();
        long key = cp.method_8324();

        ObjectArrayList<class_2338> found = new ObjectArrayList<>();

        int minY = world.method_31607();
        // maxY is exclusive: the loop covers exactly the world height starting at the bottom Y.
        int maxY = minY + world.method_31605();

        int startX = cp.method_8326();
        int startZ = cp.method_8328();

        class_2338.class_2339 m = new class_2338.class_2339();

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int worldX = startX + x;
                int worldZ = startZ + z;

                for (int y = minY; y < maxY; y++) {
                    m.method_10103(worldX, y, worldZ);
                    class_2680 state = chunk.method_8320(m);
                    if (isSourceBlock(state)) {
                        found.add(m.method_10062());
                    }
                }
            }
        }

        // Replaces any earlier list, so a rescan drops stale positions, and a chunk that lost all
        // its sources loses its entry.
        if (!found.isEmpty()) map.put(key, found);
        else map.remove(key);
    }

    private static void unindexChunk(class_3218 world, class_2818 chunk) {
        Long2ObjectOpenHashMap<List<class_2338>> map = INDEX.get(world);
        if (map == null) return;
        // After unload, the chunk's sources are invisible to the repel code until it loads again.
        map.remove(chunk.method_12004().method_8324());
    }

    private static boolean isSourceBlock(class_2680 state) {
        return state.method_27852(class_2246.field_22092)
                || state.method_27852(class_2246.field_22093)
                || state.method_27852(class_2246.field_22110);
    }

    public static Long2ObjectOpenHashMap<List<class_2338>> getWorldIndex(class_3218 world) {
        return INDEX.get(world);
    }

    /** Used by block-break/place hooks to rebuild a chunk's source list. */
    public static void rescanChunk(class_3218 world, class_1923 cp) {
        // Load-if-needed, and update index.
        class_2818 chunk = world.method_8497(cp.field_9181, cp.field_9180);
        // Rebuilds the whole chunk's list, not just the changed position, so breaks and placements
        // need no position-level bookkeeping.
        indexChunk(world, chunk);
    }

    /** Returns live list reference; prunes invalid entries. Returns null if none remain. */
    public static List<class_2338> getSourcesInChunk(class_3218 world, long chunkKey) {
        // Null means no chunk of this world has been indexed yet.
        Long2ObjectOpenHashMap<List<class_2338>> map = getWorldIndex(world);
        if (map == null) return null;

        List<class_2338> list = map.get(chunkKey);
        // An empty list is handed back without pruning; indexChunk never stores one.
        if (list == null || list.isEmpty()) return list;

        // The pruning reads each stored position's current block, so a source replaced without a
        // rescan drops out the next time its chunk is queried.
        list.removeIf(pos -> {
            class_2680 s = world.method_8320(pos);
            return !s.method_27852(class_2246.field_22092) && !s.method_27852(class_2246.field_22093)
                    && !s.method_27852(class_2246.field_22110);
        });

        if (list.isEmpty()) {
            // Removing the emptied entry makes later lookups of this chunk return null directly.
            map.remove(chunkKey);
            return null;
        }
        return list;
    }
}
