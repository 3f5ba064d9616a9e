/*
 * Carries the whole config as one JSON string under the mod's config_sync identifier. CODEC writes
 * and reads that string with the buffer's string methods, and method_56479 returns ID so the
 * networking layer can route the payload to receivers registered for it.
 */
package better.torches.net;

import better.torches.BetterSoulTorches;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ConfigSyncPayload(String json) implements class_8710 {
    public static final class_8710.class_9154<ConfigSyncPayload> ID = new class_8710.class_9154<>(class_2960.method_60655(BetterSoulTorches.MOD_ID, "config_sync"));

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static void encode(ConfigSyncPayload payload, class_9129 buf) {
        buf.method_10814(payload.json());
    }

    private static ConfigSyncPayload decode(class_9129 buf) {
        // Must mirror encode exactly: one string written, one string read.
        return new ConfigSyncPayload(buf.method_19772());
    }

    public static final class_9139<class_9129, ConfigSyncPayload> CODEC = class_9139.method_56438(ConfigSyncPayload::encode, ConfigSyncPayload::decode);
}
