// Stand-in for Minecraft's ServerPlayerEntity: a player in a world who breaks and places blocks.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;

public class class_3222 extends class_1657 {
    public final class_3218 world;

    public class_3222(class_3218 world, double x, double y, double z) {
        super(x, y, z);
        this.world = world;
    }

    public void breakBlock(class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        world.setBlock(pos, class_2246.field_10124);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, this, pos, state, null);
    }

    public void useBlock(class_1268 hand, class_3965 hit) {
        class_1799 stack = method_5998(hand);
        // Places the block with no placement check and without shrinking the stack, unlike a block
        // item in Minecraft.
        if (UseBlockCallback.EVENT.invoker().interact(this, world, hand, hit) == class_1269.field_5811 && !stack.method_7960()) {
            world.setBlock(hit.method_17777().method_10093(hit.method_17780()), stack.method_7909().block);
        }
    }
}
