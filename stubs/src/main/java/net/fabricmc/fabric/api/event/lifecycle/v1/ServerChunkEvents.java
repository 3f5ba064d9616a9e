// Stand-in for Fabric API's ServerChunkEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class ServerChunkEvents {
    public static final Event<BiConsumer<class_3218, class_2818>> CHUNK_LOAD = new Event<>(ls -> (w, c) -> ls.forEach(l -> l.accept(w, c)));
    public static final Event<BiConsumer<class_3218, class_2818>> CHUNK_UNLOAD = new Event<>(ls -> (w, c) -> ls.forEach(l -> l.accept(w, c)));

    private ServerChunkEvents() {}
}
