/*
 * Schedules rescans of the chunk source index when a player breaks a soul light or uses a soul
 * torch or soul lantern item on a block. Each rescan is delayed a few world ticks so that the
 * changed block is already in the world when the chunk is read. Pending rescans are kept per world
 * as chunk key to ticks remaining. Every end-of-world-tick flush counts them down and calls
 * SoulLightIndex.rescanChunk when one reaches zero. Repeated requests for one chunk keep the
 * longest delay.
 */
package better.torches;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

public final class SoulLightBlockHooks {
    private SoulLightBlockHooks() {}

    // queue rescans until blocks actually commit
    private static final WeakHashMap<class_3218, Long2IntOpenHashMap> QUEUE = new WeakHashMap<>();

    // normal placement: wait 2 ticks
    private static final int PLACE_RESCAN_DELAY_TICKS = 2;

    public static void init() {
        // Runs after each world's tick, so a rescan sees the blocks changed during that tick.
        ServerTickEvents.END_WORLD_TICK.register(SoulLightBlockHooks::flushWorldQueue);

        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (!(world instanceof class_3218 sw)) return;

            // fast path: if the broken state isn't a target source, don't queue anything
            if (!isSoulLight(state.method_26204())) return;

            // A delay of 1 becomes 0 at the first flush, so the chunk is rescanned at the end of
            // the same tick as the break.
            enqueue(sw, new class_1923(pos), 1);
        });

        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (!(world instanceof class_3218 sw)) return class_1269.field_5811;

            class_1799 stack = player.method_5998(hand);
            // Every path of this callback returns the same result, so it only observes the click
            // and never changes how the use is handled.
            if (stack.method_7960()) return class_1269.field_5811;

            // only soul torch/lantern placements can change our source set
            boolean isPlacingSoulLight = stack.method_7909() == class_2246.field_22092.method_8389()
                    || stack.method_7909() == class_2246.field_22110.method_8389();

            if (!isPlacingSoulLight) return class_1269.field_5811;

            class_2338 clicked = hit.method_17777();
            class_2338 placedCandidate = clicked.method_10093(hit.method_17780());

            // the new block lands either in the clicked block or next to it on the clicked side
            enqueue(sw, new class_1923(clicked), PLACE_RESCAN_DELAY_TICKS);
            // Both chunks are queued because the clicked block and the neighbouring position can
            // lie in different chunks; when they share a chunk, the second call just keeps the
            // existing delay.
            enqueue(sw, new class_1923(placedCandidate), PLACE_RESCAN_DELAY_TICKS);

            return class_1269.field_5811;
        });
    }

    /**
     * Keeps the longer delay for a chunk: a break queues 1, then a placement in the same chunk
     * raises it to 2, and a later request of 1 does not shorten it.
     */
    private static void enqueue(class_3218 world, class_1923 cp, int delay) {
        Long2IntOpenHashMap map = QUEUE.computeIfAbsent(world, w -> new Long2IntOpenHashMap());
        long key = cp.method_8324();

        int existing = map.getOrDefault(key, 0);
        if (delay > existing) {
            map.put(key, delay);
        }
    }

    private static void flushWorldQueue(class_3218 world) {
        Long2IntOpenHashMap map = QUEUE.get(world);
        if (map == null || map.isEmpty()) return;

        // The fastutil fast iterator allows removing the current entry during the loop, which is
        // how finished chunks leave the queue.
        ObjectIterator<Long2IntMap.Entry> it = map.long2IntEntrySet().fastIterator();
        while (it.hasNext()) {
            Long2IntMap.Entry e = it.next();
            // Example with delay 2: the first flush stores 1, the second flush reaches 0 and
            // rescans.
            int left = e.getIntValue() - 1;

            if (left <= 0) {
                long chunkLong = e.getLongKey();
                SoulLightIndex.rescanChunk(world, new class_1923(chunkLong));
                it.remove();
            } else {
                e.setValue(left);
            }
        }
    }

    /**
     * Checked only on breaks; placements are filtered by the held item instead, since the block is
     * not placed yet.
     */
    private static boolean isSoulLight(class_2248 block) {
        return block == class_2246.field_22092
                || block == class_2246.field_22093
                || block == class_2246.field_22110;
    }
}
