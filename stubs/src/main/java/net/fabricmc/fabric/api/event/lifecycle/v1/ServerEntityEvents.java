// Stand-in for Fabric API's ServerEntityEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

public final class ServerEntityEvents {
    public static final Event<BiConsumer<class_1297, class_3218>> ENTITY_LOAD = new Event<>(ls -> (e, w) -> ls.forEach(l -> l.accept(e, w)));

    private ServerEntityEvents() {}
}
