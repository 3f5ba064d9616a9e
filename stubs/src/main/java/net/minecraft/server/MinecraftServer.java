// Stand-in for Minecraft's MinecraftServer: players join it.
package net.minecraft.server;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

public class MinecraftServer {
    /**
     * Only adds the player and fires JOIN; no login or networking takes place.
     */
    public void join(class_3222 player) {
        player.world.method_18456().add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new PacketSender() {}, this);
    }
}
