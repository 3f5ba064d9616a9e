/*
 * Mod entry point: loads the config, then registers the source index, the block hooks, the repel
 * handlers, the sync payload type and the join handler that sends it.
 */
package better.torches;

import net.fabricmc.api.ModInitializer;

public class BetterSoulTorches implements ModInitializer {
    public static final String MOD_ID = "better-soul-torches";

    @Override
    public void onInitialize() {
        AntiMobSoulConfig.loadOrCreate();

        SoulLightIndex.init();
        SoulLightBlockHooks.init();
        SoulLightRepel.init();

        ConfigSync.registerPayload();
        ConfigSync.initServer();
    }
}
