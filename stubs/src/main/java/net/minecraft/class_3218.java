// Stand-in for Minecraft's ServerWorld: chunks of blocks that load and unload, entities, players and particles,
// firing Fabric's events where the game does.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public class class_3218 extends class_1937 implements class_5425 {
    public final class_5819 field_9229 = new class_5819();
    public final List<class_243> particles = new ArrayList<>();
    private final List<class_3222> players = new ArrayList<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final Map<Long, class_2818> chunks = new HashMap<>();
    private final Set<Long> loaded = new HashSet<>();

    /**
     * Fixed at the overworld's values, unlike Minecraft, which takes the bottom and height from
     * the dimension type.
     */
    public int method_31607() {
        return -64;
    }

    public int method_31605() {
        return 384;
    }

    private class_2818 chunk(int cx, int cz) {
        return chunks.computeIfAbsent(class_1923.method_8331(cx, cz), k -> new class_2818(new class_1923(cx, cz)));
    }

    public class_2818 method_8497(int cx, int cz) {
        class_2818 chunk = chunk(cx, cz);
        if (loaded.add(class_1923.method_8331(cx, cz))) ServerChunkEvents.CHUNK_LOAD.invoker().accept(this, chunk);
        return chunk;
    }

    public void unloadChunk(int cx, int cz) {
        if (loaded.remove(class_1923.method_8331(cx, cz))) ServerChunkEvents.CHUNK_UNLOAD.invoker().accept(this, chunk(cx, cz));
    }

    public class_2680 method_8320(class_2338 pos) {
        return chunk(pos.method_10263() >> 4, pos.method_10260() >> 4).method_8320(pos);
    }

    public void setBlock(class_2338 pos, class_2248 block) {
        chunk(pos.method_10263() >> 4, pos.method_10260() >> 4).set(pos, block);
    }

    public List<class_3222> method_18456() {
        return players;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(e -> box.intersects(e.method_5829()) && filter.test(e)).toList();
    }

    /**
     * Tests only each touched block's solid flag, unlike Minecraft, which also checks collision
     * shapes, other entities and the world border.
     */
    public boolean method_8587(class_1297 entity, class_238 box) {
        for (int x = (int) Math.floor(box.minX); x < box.maxX; x++) {
            for (int y = (int) Math.floor(box.minY); y < box.maxY; y++) {
                for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++) {
                    if (method_8320(new class_2338(x, y, z)).method_26204().solid) return false;
                }
            }
        }
        return true;
    }

    /**
     * Keeps only the position; the particle, count, spread and speed are ignored.
     */
    public void method_65096(Object particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new class_243(x, y, z));
    }

    public void spawn(class_1297 entity) {
        entities.add(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().accept(entity, this);
    }

    public void tick() {
        ServerTickEvents.END_WORLD_TICK.invoker().accept(this);
    }
}
