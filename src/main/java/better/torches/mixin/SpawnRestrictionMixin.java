/*
 * Hooks the start of a static spawn-check method on class_1317 and makes it return false for
 * monster-category spawns whose position lies inside a soul-light zone. The checks run cheapest
 * first: the global config flag, the entity category, the spawner-reason gate, then the ZoneCheck
 * lookup, which only runs on class_3218 worlds.
 */
package better.torches.mixin;

import better.torches.AntiMobSoulConfig;
import better.torches.util.ZoneCheck;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1317;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_5425;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1317.class)
public class SpawnRestrictionMixin {
    /**
     * cancellable = true is required for the setReturnValue call below; without it Mixin throws
     * when the value is set.
     */
    @Inject(method = "method_20638", at = @At("HEAD"), cancellable = true)
    private static <T extends class_1308> void betterSoulTorches_blockMonsterSpawns(class_1299<T> type, class_5425 world, class_3730 reason, class_2338 pos, class_5819 random, CallbackInfoReturnable<Boolean> cir) {
        // Global gate
        if (!AntiMobSoulConfig.DATA.preventNaturalSpawns) return;
        // Only affect MONSTER category
        if (type.method_5891() != class_1311.field_6302) return;
        // Ignore spawner-specific placements unless explicitly enabled
        if (reason == class_3730.field_16469 && !AntiMobSoulConfig.DATA.affectSpawners) return;
        // If within any light zone, block spawn
        if (world instanceof class_3218 serverWorld) {
            if (ZoneCheck.isInside(serverWorld, pos)) {
                // Setting the return value skips the rest of the original method. When the
                // position is outside every zone, or the world is not a class_3218, nothing is set
                // and the normal rules decide.
                cir.setReturnValue(false);
            }
        }
    }
}
