/*
 * Listens for the config-sync packet, parses its JSON body into AntiMobSoulConfig.Data and swaps
 * that object into the shared AntiMobSoulConfig.DATA, so later reads see the synced settings.
 */
package better.torches.client;

import better.torches.AntiMobSoulConfig;
import better.torches.net.ConfigSyncPayload;

import com.google.gson.Gson;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class BetterSoulTorchesClient implements ClientModInitializer {
    private static final Gson GSON = new Gson();
    
    @Override
    public void onInitializeClient() {
        // Receive config sync from server
        ClientPlayNetworking.registerGlobalReceiver(ConfigSyncPayload.ID, (payload, context) -> {
            AntiMobSoulConfig.Data synced = GSON.fromJson(payload.json(), AntiMobSoulConfig.Data.class);
            if (synced == null) return;
            // A null parse result keeps the current settings; only the assignment is queued
            // through the client's execute.
            context.client().execute(() -> {
                AntiMobSoulConfig.DATA = synced;
            });
        });
    }
}
