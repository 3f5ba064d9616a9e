// Stand-in for Minecraft's SpawnRestriction: canSpawn runs the handlers that mixins inject at its head.
package net.minecraft;

import net.fabricmc.loader.api.FabricLoader;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class class_1317 {
    private class_1317() {}

    public static <T extends class_1297> boolean method_20638(class_1299<T> type, class_5425 world, class_3730 reason, class_2338 pos, class_5819 random) {
        // True unless a handler cancels; Minecraft checks the type's spawn rules.
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("method_20638", true);
        return !FabricLoader.getInstance().injectHead(class_1317.class, "method_20638", cir, type, world, reason, pos, random)
                || cir.getReturnValue();
    }
}
