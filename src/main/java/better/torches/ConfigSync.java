/*
 * Sends the server's current settings as a JSON string to each joining player in a
 * server-to-client payload. registerPayload has to run before any send can use the payload type,
 * which is why the entry point calls it before initServer.
 */
package better.torches;

import better.torches.net.ConfigSyncPayload;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class ConfigSync {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ConfigSync() {}

    public static void registerPayload() {
        PayloadTypeRegistry.playS2C().register(ConfigSyncPayload.ID, ConfigSyncPayload.CODEC);
    }

    public static void initServer() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Checked on every join, so changing the flag in DATA affects only later joins.
            if (!AntiMobSoulConfig.DATA.syncConfigToClients) return;

            // Serializes whatever DATA holds at join time, including values changed since startup.
            String json = GSON.toJson(AntiMobSoulConfig.DATA);
            ServerPlayNetworking.send(handler.method_32311(), new ConfigSyncPayload(json));
        });
    }
}
